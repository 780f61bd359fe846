/*
 * Returns the ViewModel kept in a ViewModelStore under a key. When the key is empty or holds
 * another type, it creates one through the factory and stores it.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import providers.ViewModelProviders
import kotlin.reflect.KClass

class ViewModelProviderImpl
    @PublishedApi
    internal constructor(private val store: ViewModelStore,
                            private val factory: ViewModelProvider.Factory,
                            private val extras: CreationExtras) {

    fun <T : ViewModel> getViewModel(modelClass: KClass<T>,
                     key: String = ViewModelProviders.getDefaultKey(modelClass)): T {
        // An instance of a different class under the same key is skipped and then replaced.
        store[key]
            ?.takeIf(modelClass::isInstance)
            ?.let {
                @Suppress("UNCHECKED_CAST")
                return@getViewModel it as T
            }

        // Copies the extras so the key can be passed to the factory without changing the shared
        // extras.
        val mutableExtras = MutableCreationExtras(extras).apply {
            set(ViewModelProviders.ViewModelKey, key)
        }

        val vm = createViewModel(factory, modelClass, mutableExtras)
        store.put(key, vm)
        return vm
    }
}
