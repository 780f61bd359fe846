package ads

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.ads.consent.ConsentStatus
import eu.eltator.simpletext.dropbox.R
import kotlinx.coroutines.flow.Flow

/** The banner ad's consent and the "remove ads" purchase. */
interface AdsManager {
    /** True once "remove ads" was bought. */
    fun isAdFree(): Boolean

    /**
     * The ad-free state as a flow, for watching it change; isAdFree reads it once.
     */
    fun adFreeState(): Flow<Boolean>

    /** Starts the "remove ads" purchase. */
    fun removeAds(activity: Activity)

    /**
     * Hands [onConsentStatus] the consent status once it is fetched; when fetching fails it may
     * never be called.
     */
    fun checkConsent(activity: Activity, onConsentStatus: (ConsentStatus) -> Unit)

    /**
     * Whether a consent form has to be shown before ads run.
     */
    fun isConsentRequired(): Boolean

    /**
     * Asks for consent. [onConsent] gets whether ads may be personalised and whether the person chose the ad-free
     * version; [onError] runs when the form cannot be shown, [onClosed] after the form is gone.
     */
    fun showConsentForm(
        activity: Activity,
        onConsent: (personalized: Boolean, adFree: Boolean) -> Unit,
        onError: () -> Unit,
        onClosed: () -> Unit,
    )

    /** Restores purchases and refreshes the state. */
    fun update()

    /** True when the store is reached and offers "remove ads". */
    fun isRemoveAdsAvailable(): Boolean

    /**
     * Helpers that only need the AdsManager interface.
     */
    companion object AdsManagerCompanion {
        /**
         * Asks whether to buy "remove ads". [onResult] gets whether the store answered and whether the person chose
         * to buy; [onError] runs when the store cannot be reached.
         */
        fun showPurchaseDialog(
            adsManager: AdsManager,
            context: Context,
            onResult: (Boolean, Boolean) -> Unit,
            onError: () -> Unit,
        ) {
            // Without a store offer no dialog is shown: onError runs and onResult never does.
            if (!adsManager.isRemoveAdsAvailable()) return onError()
            AlertDialog.Builder(context)
                .setTitle(R.string.purchase_dialog_title)
                .setMessage(R.string.purchase_dialog_message)
                .setPositiveButton(R.string.purchase_dialog_buy) { _, _ -> onResult(true, true) }
                .setNegativeButton(R.string.action_cancel) { _, _ -> onResult(true, false) }
                .show()
        }
    }
}
