package app.dropbox

import android.content.Context
import com.dropbox.core.v2.DbxClientV2

/** The Dropbox sign-in: starts it, takes the credential when the person comes back, signs out. */
interface DropboxLogin {
    fun applyStoredToken(onGotNewCredentialCallback: () -> Unit)

    fun startLogin(context: Context)

    fun logout()

    /**
     * Nullable, so every caller must handle having no client.
     */
    fun getClient(): DbxClientV2?
}
