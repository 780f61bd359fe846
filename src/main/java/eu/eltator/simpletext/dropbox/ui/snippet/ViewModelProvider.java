/*
 * Lazily builds the screen's MainViewModel: invoke hands the stored owner, qualifier, owner
 * producer and parameters, together with MainViewModel's Kotlin class, to k9.a_2.a and returns its
 * result as a ViewModel. SnippetActivity creates it with a null qualifier, null parameters and an
 * OwnerProvider as the producer.
 */
package eu.eltator.simpletext.dropbox.ui.snippet;

import android.content.ComponentCallbacks;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;

import viewmodel.MainViewModel;

public final class ViewModelProvider extends Lambda implements Function0 {
    final ComponentCallbacks owner;
    final Qualifier qualifier;
    final Function0 ownerProducer;
    final Function0 parameters;

    public ViewModelProvider(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 ownerProducer, Function0 parameters) {
        super(0);
        this.owner = componentCallbacks;
        this.qualifier = qualifier;
        this.ownerProducer = ownerProducer;
        this.parameters = parameters;
    }

    @Override
    public final ViewModel invoke() {
        // Reflection.getOrCreateKotlinClass turns the Java class object into the KClass this call
        // takes.
        return k9.a_2.a(this.owner, this.qualifier, Reflection.getOrCreateKotlinClass(MainViewModel.class), this.ownerProducer, this.parameters);
    }
}
