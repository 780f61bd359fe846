package settings

import android.util.Log

/** The steps a sync passes, for tracing it; written to the Android log. */
object SyncAnalytics {
    private const val TAG = "SyncAnalytics"

    @JvmStatic
    fun step(name: String, step: Int) {
        // For example, step("upload", 2) logs "upload 2".
        Log.d(TAG, "$name $step")
    }

    @JvmStatic
    fun info(name: String, value: String) {
        Log.i(TAG, "$name: $value")
    }
}
