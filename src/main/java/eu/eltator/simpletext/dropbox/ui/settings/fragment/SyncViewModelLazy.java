package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import ext.FragmentExt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import qualifier.Qualifier;

import viewmodel.SettingsViewModel;

/**
 * Lazily asks for the SettingsViewModel on behalf of a fragment.
 */
public final class SyncViewModelLazy extends Lambda implements Function0 {

    final Fragment fragment;
    final Function0 ownerProducer;
    final Function0 parameters;
    final Qualifier qualifier;

    /**
     * The argument order differs from the field order. SyncSettingsFragment passes (this, null,
     * SyncActivityProvider, null), so qualifier and parameters are null.
     */
    public SyncViewModelLazy(Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 parameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.parameters = parameters;
    }

    @Override
    public final ViewModel invoke() {
        // The class is always SettingsViewModel. The owner producer decides whose store holds it,
        // and null qualifier and parameters are passed through unchanged.
        return FragmentExt.getViewModel(fragment, qualifier, Reflection.getOrCreateKotlinClass(SettingsViewModel.class), ownerProducer, parameters);
    }
}
