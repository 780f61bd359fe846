/*
 * Looks up the settings view model through Koin for the advanced editor page, the first time the
 * fragment's lazy is read. The owner comes from ownerProducer; in the caller here that is the host
 * activity, so this page shares its instance with the other settings pages.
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

public final class EditorAdvancedViewModelLazy extends Lambda implements Function0 {
    final Function0 extrasProducer;
    final Fragment fragment;
    final Function0 ownerProducer;
    final Function0 parameters;
    final Qualifier qualifier;

    @Override
    public final ViewModel invoke() {
        // ownerProducer is invoked now, which requires the fragment to be attached at the first
        // read.
        ViewModelStoreOwner owner = (ViewModelStoreOwner) ownerProducer.invoke();
        ViewModelStore store = owner.getViewModelStore();
        CreationExtras extras;
        // Extras come from the producer when it is set and returns non-null. Otherwise they come
        // from the owner activity's defaults, and if those are missing, from the fragment's
        // defaults.
        if (extrasProducer == null || (extras = (CreationExtras) extrasProducer.invoke()) == null) {
            extras = owner instanceof ComponentActivity ? ((ComponentActivity) owner).getDefaultViewModelCreationExtras() : null;
            if (extras == null) {
                extras = fragment.getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(extras, "<get-defaultViewModelCreationExtras>(...)");
            }
        }
        // The scope comes from the fragment; the qualifier and parameters are null in the callers
        // here.
        Scope scope = AndroidKoinScopeExtKt.getKoinScope(fragment);
        // With a null key, the class alone selects the store entry, so an existing
        // SettingsViewModel in the activity's store is returned rather than a new one.
        return GetViewModelKt.resolveViewModel(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), store, null, extras, qualifier, scope, parameters);
    }

    public EditorAdvancedViewModelLazy(final Fragment fragment, Qualifier qualifier, Function0 ownerProducer, Function0 extrasProducer, Function0 parameters) {
        super(0);
        this.fragment = fragment;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.extrasProducer = extrasProducer;
        this.parameters = parameters;
    }
}
