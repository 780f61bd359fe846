/*
 * Keeps the Dropbox credential in serialized form under "credential" in the SharedPreferences
 * given to setPreferences. A separate "access-token" entry is only read, checked and cleared here.
 * Because preferences is lateinit, any call before setPreferences throws.
 */
package settings

import android.content.SharedPreferences
import com.dropbox.core.oauth.DbxCredential

/** The Dropbox credential, kept in its own preferences file; setPreferences must run first. */
object TokenStore {
    private lateinit var preferences: SharedPreferences

    @JvmStatic
    fun setPreferences(sharedPreferences: SharedPreferences) {
        preferences = sharedPreferences
    }

    @JvmStatic
    fun getCredential(): DbxCredential? =
        preferences.getString("credential", null)?.let { DbxCredential.Reader.readFully(it) }

    @JvmStatic
    fun getAccessToken(): String? = preferences.getString("access-token", null)

    @JvmStatic
    fun hasCredential() = preferences.contains("credential")

    @JvmStatic
    fun hasAccessToken() = preferences.contains("access-token")

    @JvmStatic
    fun saveCredential(credential: DbxCredential) =
        preferences.edit().putString("credential", DbxCredential.Writer.writeToString(credential)).apply()

    @JvmStatic
    fun clearCredential() = preferences.edit().remove("credential").apply()

    @JvmStatic
    fun clearAccessToken() = preferences.edit().remove("access-token").apply()
}
