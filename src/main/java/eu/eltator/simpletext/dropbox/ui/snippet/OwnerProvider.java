/*
 * Wraps a ComponentCallbacks so that each invoke passes it to a_2.c.a as a ViewModelStoreOwner,
 * and also as a SavedStateRegistryOwner when it implements that interface, else null.
 */
package eu.eltator.simpletext.dropbox.ui.snippet;

import android.content.ComponentCallbacks;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;

import j9.a_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OwnerProvider extends Lambda<a_2> implements Function0<a_2> {

    final ComponentCallbacks owner;

    public OwnerProvider(ComponentCallbacks cc) {
        super(0);
        owner = cc;
    }

    @Override
    public final a_2 invoke() {
        // The cast throws ClassCastException unless owner implements ViewModelStoreOwner, which an
        // AppCompatActivity such as SnippetActivity does.
        return a_2.c.a((ViewModelStoreOwner) owner, owner instanceof SavedStateRegistryOwner ? (SavedStateRegistryOwner) owner : null);
    }
}
