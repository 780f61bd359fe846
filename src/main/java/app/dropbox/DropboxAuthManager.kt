package app.dropbox

import android.content.Context
import com.dropbox.core.DbxException
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLog
import settings.AnalyticsTracker
import settings.AppPreferences
import settings.TokenStore

/**
 * Dropbox 인증 및 클라이언트 관리.
 */
class DropboxAuthManager(
	private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : app.dropbox.DropboxLogin {

	private var cachedClient: DbxClientV2? = null
	private var cachedAccessToken: String? = null
	private var cachedCredential: DbxCredential? = null

	/**
	 * Built on first use; SupervisorJob keeps one failed revoke from cancelling later launches.
	 */
	private val scope by lazy {
		CoroutineScope(ioDispatcher + SupervisorJob())
	}

	/**
	 * The system property [SERVER_PROPERTY], when set, sends every request to that address
	 * (the stand-in server); unset, the SDK talks to Dropbox itself.
	 */
	private fun requestConfig(): DbxRequestConfig =
		DbxRequestConfig.newBuilder("simple.text.dropbox/2.4.9").apply {
			System.getProperty(SERVER_PROPERTY)?.let { withHttpRequestor(LoopbackRequestor(it)) }
		}.build()

	/**
	 * 저장된 자격 증명으로 클라이언트 반환
	 */
	private fun getCredentialClient(): DbxClientV2? {
		val credential = TokenStore.getCredential()
			?: return null

		// Reuse the cached client only while the stored access token matches the credential it was
		// built from.
		return cachedClient?.takeIf {
			credential.accessToken == cachedCredential?.accessToken
		} ?: DbxClientV2(
			requestConfig(),
			credential
		).also {
			cachedCredential = credential
			cachedClient = it
		}
	}

	/**
	 * 저장된 액세스 토큰으로 클라이언트 반환
	 */
	private fun getTokenClient(): DbxClientV2? {
		val token = TokenStore.getAccessToken() ?: return null

		// Same reuse rule, keyed on the raw token string.
		return cachedClient?.takeIf {
			token == cachedAccessToken
		} ?: DbxClientV2(
			requestConfig(),
			token
		).also {
			cachedAccessToken = token
			cachedClient = it
		}
	}

	/**
	 * OAuth 응답 처리
	 */
	override fun applyStoredToken(onGotNewCredentialCallback: () -> Unit) {
		val hasValidToken =
			TokenStore.hasAccessToken() || TokenStore.hasCredential()
		// A new credential is pulled only when nothing is stored or the connected flag is off.
		if (!hasValidToken || !AppPreferences.getBoolean("connected")) {
			AnalyticsTracker.logEvent("dbx_apply_token")
			// On null, nothing is saved and the callback is not called.
			Auth.getDbxCredential()?.let {
				TokenStore.saveCredential(it)
				AppPreferences.putBoolean("connected", true)
				AppPreferences.putBoolean("use_without_connection", false)
				onGotNewCredentialCallback()
			}
		}
	}

	/**
	 * OAuth 인증 시작
	 */
	override fun startLogin(context: Context) {
		AnalyticsTracker.logEvent("dbx_login_request")
		Auth.startOAuth2PKCE(
			context,
			"YOUR_DROPBOX_APP_KEY",
			requestConfig(),
			listOf(
				"account_info.read",
				"files.content.read",
				"files.content.write",
				"files.metadata.read",
				"files.metadata.write"
			)
		)
	}

	/**
	 * 로그아웃
	 */
	override fun logout() {
		// 서버 측 토큰 폐기는 백그라운드에서 수행
		// The client is taken before the store below is cleared, or the revoke finds none.
		val client = getClient()
		scope.launch {
			try {
				client?.auth()?.tokenRevoke()
			} catch (e: DbxException) {
				AppLog.error(e)
			}
		}

		TokenStore.clearCredential()
		TokenStore.clearAccessToken()
		// The SDK keeps the last sign-in's result, which applyStoredToken would take up again.
		AuthActivity.result = null
		AppPreferences.putBoolean("connected", false)

		AnalyticsTracker.logEvent("dbx_revoke_token")
	}

	/**
	 * Dropbox 클라이언트 반환
	 */
	override fun getClient(): DbxClientV2? =
		getTokenClient() ?: getCredentialClient()

	companion object {
		const val SERVER_PROPERTY = "dropbox.server"
	}
}
