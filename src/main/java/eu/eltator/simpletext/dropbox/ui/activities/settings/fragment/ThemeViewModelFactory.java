package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import w4.a_2;

import x4.l_2;
import x4.m_2;
import x4.w_2;

// Resolves the activity-scoped settings view model.
public final class ThemeViewModelFactory extends m_2 implements a_2 {
    final Fragment fragment;
    final a_2 extrasProducer;
    final a_2 ownerProducer;
    final a_2 parametersProducer;
    final h5.a_2 qualifier;

    public ThemeViewModelFactory(Fragment $fragment, h5.a_2 $qualifier, a_2 $ownerProducer, a_2 $extrasProducer, a_2 $parametersProducer) {
        super(0);
        this.fragment = $fragment;
        this.qualifier = $qualifier;
        this.ownerProducer = $ownerProducer;
        this.extrasProducer = $extrasProducer;
        this.parametersProducer = $parametersProducer;
    }

    @Override
    public final ViewModel b() {
        Fragment fragment = this.fragment;
        h5.a_2 qualifier = this.qualifier;
        a_2 owner = this.ownerProducer;
        a_2 extras = this.extrasProducer;
        a_2 parameters = this.parametersProducer;
        ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) owner.b();
        ViewModelStore store = storeOwner.t();
        Y.a_2 creationExtras;
        if (extras == null || (creationExtras = (Y.a_2) extras.b()) == null) {
            creationExtras = storeOwner instanceof ComponentActivity ? ((ComponentActivity) storeOwner).o() : null;
            if (creationExtras == null) {
                creationExtras = fragment.o();
                l_2.d(creationExtras, "<get-defaultViewModelCreationExtras>(...)");
            }
        }
        j5.a_2 scope = T4.a_2.a(fragment);
        return V4.a_2.c(w_2.b(SettingsViewModel.class), store, null, creationExtras, qualifier, scope, parameters, 4, null);
    }
}
