package base

import android.app.Application
import androidx.work.Configuration

/**
 * The Application the app's own one builds on. It hands WorkManager its configuration, so the schedulers that
 * the app's onCreate runs find WorkManager ready wherever the start-up provider has not run.
 */
open class BaseApplication : Application(), Configuration.Provider {
    /**
     * A default configuration, built afresh on every read.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
