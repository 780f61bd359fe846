/*
 * A no-argument function that, on each invoke, asks FragmentExt.getViewModel for the fragment's
 * BillingViewModel. It passes along the qualifier, owner producer and parameters producer it was
 * built with. It caches nothing itself, so a caller that wants one instance must keep the result.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import ext.FragmentExt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import model.BillingViewModel;

import qualifier.Qualifier;

public final class AboutViewModelLazy extends Lambda implements Function0 {
    final Fragment fragment;
    final Qualifier qualifier;
    final Function0 ownerProducer;
    final Function0 parameters;
    public AboutViewModelLazy(Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 parameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.parameters = parameters;
    }

    @Override // Function0
    public final ViewModel invoke() {
        // Reflection supplies the KClass of BillingViewModel, which the Java call must pass
        // explicitly.
        return FragmentExt.getViewModel(fragment, qualifier, Reflection.getOrCreateKotlinClass(BillingViewModel.class), ownerProducer, parameters);
    }
}
