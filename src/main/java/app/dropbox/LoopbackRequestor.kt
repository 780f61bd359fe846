/*
 * Sends every Dropbox SDK request to base. It swaps the URL's scheme and host and passes the
 * request to the SDK's standard requestor with the same headers.
 */
package app.dropbox

import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.StandardHttpRequestor

/** Sends the SDK's requests for https://<any Dropbox host>/... to [base] instead, e.g. http://127.0.0.1:8080. */
class LoopbackRequestor(private val base: String) : HttpRequestor() {
	private val http = StandardHttpRequestor.INSTANCE
	private fun local(url: String) = url.replaceFirst(Regex("^https://[^/]+"), base)
	override fun doGet(url: String, headers: Iterable<Header>): Response = http.doGet(local(url), headers)
	override fun startPost(url: String, headers: Iterable<Header>): Uploader = http.startPost(local(url), headers)
	override fun startPostInStreamingMode(url: String, headers: Iterable<Header>): Uploader = http.startPostInStreamingMode(local(url), headers)
	override fun startPut(url: String, headers: Iterable<Header>): Uploader = http.startPut(local(url), headers)
}
