/*
 * Prepares the application process at start-up. It binds the preference helpers to their
 * SharedPreferences, starts Koin with one module of singletons and view models, and runs stepwise
 * migrations keyed on a stored "app_version" number. It then has the file store and backup manager
 * schedule their background work. The migrations read AppPreferences and TokenStore, so both are
 * bound before them.
 */
package eu.eltator.simpletext.dropbox

import android.content.Context
import androidx.preference.PreferenceManager
import backup.BackupManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.notes.FileOperations
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import settings.AppPreferences
import settings.TokenStore

class SimpleTextApplication : base.BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        AppPreferences.init(prefs)

        // Initialize the Dropbox credential store with its preferences
        TokenStore.setPreferences(getSharedPreferences("com.example.sample.dropboxintegration", MODE_PRIVATE))

        // The Koin instance is kept so onCreate and the migrations can fetch singletons directly.
        val koin = startKoin {
            androidContext(this@SimpleTextApplication)
            modules(createKoinApp(this@SimpleTextApplication))
        }.koin

        // The two checks run in order, and each step writes its own version number: a stored 1
        // runs both steps and ends at 3, while a stored 2 runs only the second.
        if (AppPreferences.getInt("app_version") < 2) {
            launchInitialSync(koin)
        }

        if (AppPreferences.getInt("app_version") < 3) {
            updateConnectedState()
        }

        // These singletons, and the dependencies their constructors need, are built on first
        // lookup, so here during start-up.
        koin.get<FileOperations>().initScheduler(this)
        koin.get<BackupManager>().scheduleBackups(this)
    }

    private fun launchInitialSync(koin: Koin) {
        // The backup runs in a coroutine, so the version write below happens as soon as launch
        // returns, not when the backup finishes.
        MainScope().launch {
            koin.get<BackupManager>().createBackup(true)
        }
        AppPreferences.putInt("app_version", 2)
    }

    // Lógica de migração para o campo connected
    private fun updateConnectedState() {
        // Connected stays true only if it was already true and TokenStore holds a credential or an
        // access token; true with neither stored becomes false, and false stays false.
        val connected = if (AppPreferences.getBoolean("connected")) {
            TokenStore.hasCredential() || TokenStore.hasAccessToken()
        } else {
            false
        }
        AppPreferences.putBoolean("connected", connected)
        AppPreferences.putInt("app_version", 3)
    }

    companion object {
        /**
         * Each get() is resolved by type from this same module; single entries are shared across
         * the process, while viewModel entries give one instance per owner.
         */
        fun createKoinApp(context: Context): Module = module {

            // Core
            single { app.notes.AppDirectory(context.filesDir) }
            single { fonts.FontRepository() }
            single { app.notifications.InAppNotifications(get()) }
            single<app.billing.BillingController> { app.billing.PlayBillingController(get(), get()) }
            single<ads.AdsManager> { ads.AdsManagerImpl(get(), get()) }

            // Dropbox
            single<app.dropbox.DropboxLogin> { app.dropbox.DropboxAuthManager() }
            single<dropbox.CloudStorage> { dropbox.DropboxStorage(get()) }
            single<app.sync.SyncActions> { app.sync.SyncManager(get(), get()) }
            single { app.sync.SyncScheduler() }
            single<app.notes.FileOperations> { app.notes.DropboxNoteStore(get(), get(), get()) }

            // Settings
            single { worker.BackupWorkScheduler() }
            single<backup.BackupManager> { backup.BackupManagerImpl(get(), get()) }

            // ViewModels
            // One instance, so the editor's search text reaches the find dialog.
            single { model.SearchViewModel() }
            viewModel { explorer.ExplorerViewModel(get(), get(), get()) }
            viewModel { viewmodel.AppViewModel(get(), get()) }
            viewModel { viewmodel.FileViewModel(get(), get(), get()) }
            viewModel { eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel(get(), get(), get(), get()) }
        }
    }
}
