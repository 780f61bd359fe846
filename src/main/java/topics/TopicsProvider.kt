/*
 * Wraps the privacy-sandbox TopicsManager behind an abstract provider that returns topics as a
 * ListenableFuture for callers that cannot call suspend functions. The companion builds the only
 * implementation from a Context and returns null when no TopicsManager can be obtained.
 */
package topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {
    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    private class ManagerTopicsProvider(private val mTopicsManager: TopicsManager) : TopicsProvider() {
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> =
            CoroutineScope(Dispatchers.Default).async {
                mTopicsManager.getTopics(request)
            }.asListenableFuture()
    }

    companion object {
        // Returns null when the topics API is not available on this device
        @JvmStatic
        fun fromContext(context: Context): TopicsProvider? =
            TopicsManager.obtain(context)?.let { ManagerTopicsProvider(it) }
    }
}
