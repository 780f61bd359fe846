package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import s8.a_2;

import t8.j_2;
import t8.o_2;

import viewmodel.SettingsViewModel;

/**
 * Factory that asks for a SettingsViewModel on behalf of a fragment.
 */
public final class SyncSettingsFragment$special$$inlined$sharedViewModel$default$2 extends j_2 implements a_2 {

    final Fragment fragment;
    final a_2 parameters;
    final a_2 defaultParameters;
    final v9.a_2 qualifier;

    /**
     * The argument order differs from the field order. SyncSettingsFragment passes (this, null,
     * $1, null), so qualifier and defaultParameters are null and $1 is the parameters supplier.
     */
    public SyncSettingsFragment$special$$inlined$sharedViewModel$default$2(Fragment fragment, v9.a_2 qualifier, a_2 parameters, a_2 defaultParameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.parameters = parameters;
        this.defaultParameters = defaultParameters;
    }

    @Override
    public final ViewModel a() {
        return k9.b_2.a(fragment, qualifier, o_2.b(SettingsViewModel.class), parameters, defaultParameters);
    }
}
