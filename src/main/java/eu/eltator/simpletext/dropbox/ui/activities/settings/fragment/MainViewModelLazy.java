package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.activity.h_2;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Q_2;
import androidx.lifecycle.V_2;
import androidx.lifecycle.W_2;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import w4.a_2;

import x4.l_2;
import x4.m_2;
import x4.w_2;

/**
 * Resolves SettingsViewModel from the activity's store, so the main page uses the shared instance.
 */
public final class MainViewModelLazy extends m_2 implements a_2 {
    final a_2 $extrasProducer;
    final Fragment $this_activityViewModels;
    final a_2 $ownerProducer;
    final a_2 $parameters;
    final h5.a_2 $qualifier;

    @Override
    public final Q_2 b() {
        Fragment fragment = $this_activityViewModels;
        h5.a_2 qualifier = $qualifier;
        a_2 ownerProducer = $ownerProducer;
        a_2 extrasProducer = $extrasProducer;
        a_2 parameters = $parameters;

        W_2 owner = (W_2) ownerProducer.b();
        V_2 store = owner.t();
        Y.a_2 extras;
        // Extras fallback order: the producer's result, then the owner's defaults, then the
        // fragment's defaults.
        if (extrasProducer == null || (extras = (Y.a_2) extrasProducer.b()) == null) {
            extras = owner instanceof h_2 ? ((h_2) owner).o() : null;
            if (extras == null) {
                extras = fragment.o();
                l_2.d(extras, "<get-defaultViewModelCreationExtras>(...)");
            }
        }
        // The scope comes from the fragment; the qualifier and parameters are null in the shown
        // callers.
        j5.a_2 scope = T4.a_2.a(fragment);
        // The argument 4 marks the null after the store as a defaulted argument.
        return V4.a_2.c(w_2.b(SettingsViewModel.class), store, null, extras, qualifier, scope, parameters, 4, null);
    }

    public MainViewModelLazy(final Fragment fragment, h5.a_2 qualifier, a_2 ownerProducer, a_2 extrasProducer, a_2 parameters) {
        super(0);
        $this_activityViewModels = fragment;
        $qualifier = qualifier;
        $ownerProducer = ownerProducer;
        $extrasProducer = extrasProducer;
        $parameters = parameters;
    }
}
