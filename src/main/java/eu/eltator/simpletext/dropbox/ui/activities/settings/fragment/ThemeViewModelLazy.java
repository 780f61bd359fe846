/*
 * Function0 that resolves SettingsViewModel through Koin into the ViewModelStore of the owner from
 * ownerProducer. ThemeSettingsFragment wraps it in a lazy, so invoke runs once, when the model is
 * first needed. Creation extras are taken from extrasProducer when it gives a value. Otherwise
 * they come from the owner's defaults if it is a ComponentActivity, and failing that from the
 * fragment's defaults. The Koin scope always comes from the fragment itself, not from the owner.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;
import org.koin.viewmodel.GetViewModelKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

// Resolves the activity-scoped settings view model.
public final class ThemeViewModelLazy extends Lambda implements Function0 {
    final Fragment fragment;
    final Function0 extrasProducer;
    final Function0 ownerProducer;
    final Function0 parametersProducer;
    final Qualifier qualifier;

    public ThemeViewModelLazy(Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 extrasProducer, Function0 parametersProducer) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.extrasProducer = extrasProducer;
        this.parametersProducer = parametersProducer;
    }

    @Override
    public final ViewModel invoke() {
        // With ThemeActivityProvider as producer this owner is the host activity, so the model is
        // stored with the activity rather than the fragment.
        ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) ownerProducer.invoke();
        ViewModelStore store = storeOwner.getViewModelStore();
        CreationExtras creationExtras;
        // Trace for ThemeSettingsFragment: extrasProducer is null, and the owner is a
        // FragmentActivity, which is a ComponentActivity. So the activity's default extras are
        // used, and the fragment fallback is skipped.
        if (extrasProducer == null || (creationExtras = (CreationExtras) extrasProducer.invoke()) == null) {
            creationExtras = storeOwner instanceof ComponentActivity ? ((ComponentActivity) storeOwner).getDefaultViewModelCreationExtras() : null;
            if (creationExtras == null) {
                creationExtras = fragment.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(creationExtras, "<get-defaultViewModelCreationExtras>(...)");
            }
        }
        Scope scope = AndroidKoinScopeExtKt.getKoinScope(fragment);
        // Both the qualifier and parametersProducer are null when ThemeSettingsFragment builds
        // this object.
        return GetViewModelKt.resolveViewModel(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), store, null, creationExtras, qualifier, scope, parametersProducer);
    }
}
