/*
 * Obtains a ViewModel from a ViewModelStore through ViewModelProvider, using a ViewModelFactory
 * built from the class, scope, qualifier and parameters. The store key comes from resolveKey, and
 * a null key falls back to the provider's class-based default. The variant that takes a mask
 * clears selected arguments before delegating.
 */
package app.viewmodel;

import app.viewmodel2.ViewModelFactory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import lib.viewmodel.CreationExtras;

import lib.jvm.JvmClassMappingKt;
import lib.reflect.KClass;
import lib.functions.Function0;

import lib.qualifier.Qualifier;
import lib.scope.Scope;

public abstract class ViewModelHelper {
    /**
     * Returns null only for a null qualifier, a null key and a root scope. Otherwise it
     * concatenates the qualifier value, the key and, for a non-root scope, the scope id. For
     * example, a null qualifier, key "k" and non-root scope id "s" give "ks".
     */
    public static final String resolveKey(Qualifier qualifier, Scope scope, String str) {
        if (qualifier == null && str == null && scope.isRoot()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String empty = "";
        String value = qualifier == null ? null : qualifier.getValue();
        sb.append(value == null ? empty : value);
        if (str == null) {
            str = empty;
        }
        sb.append(str);
        if (!scope.isRoot()) {
            empty = scope.getId();
        }
        sb.append(empty);
        return sb.toString();
    }

    public static final ViewModel resolveViewModel(KClass vmClass, ViewModelStore viewModelStore, String key,
            CreationExtras extras, Qualifier qualifier, Scope scope, Function0 parameters) {
        Class javaClass = JvmClassMappingKt.getJavaClass(vmClass);
        ViewModelFactory factory = new ViewModelFactory(vmClass, scope, qualifier, parameters);
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        String resolvedKey = resolveKey(qualifier, scope, key);
        // A non-null key separates instances of the same class in one store; with null, the
        // provider picks its default key for the class.
        return resolvedKey != null ? provider.get(resolvedKey, javaClass) : provider.get(javaClass);
    }

    // Bits in mask mark the arguments that fall back to null.
    public static ViewModel resolveViewModelWithDefaults(KClass vmClass, ViewModelStore viewModelStore, String key,
            CreationExtras extras, Qualifier qualifier, Scope scope, Function0 parameters, int mask, Object marker) {
        // Bit 4 clears key, 0x10 clears qualifier and 0x40 clears parameters; mask 0x14, for
        // example, keeps only parameters. Extras and scope always pass through, and marker is not
        // read.
        return resolveViewModel(vmClass, viewModelStore, (mask & 4) != 0 ? null : key, extras,
                (mask & 0x10) != 0 ? null : qualifier, scope, (mask & 0x40) != 0 ? null : parameters);
    }
}
