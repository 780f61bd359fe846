package logging

import android.util.Log

/** The app's logger: writes to the Android log. */
object AppLog {
    private const val TAG = "SimpleText"

    /**
     * JvmStatic lets Java call AppLog.debug without INSTANCE.
     */
    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
