package settings

import android.os.Bundle
import android.util.Log

/** Usage events; written to the Android log. */
object AnalyticsTracker {
    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null) {
        Log.i("Analytics", if (params == null) name else "$name $params")
    }
}
