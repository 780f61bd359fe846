package ads

import android.app.Activity
import com.google.ads.consent.ConsentStatus
import kotlinx.coroutines.flow.Flow

/** The banner ad's consent and the "remove ads" purchase. */
interface AdsManager {
    /** True once "remove ads" was bought. */
    fun isAdFree(): Boolean

    fun adFreeState(): Flow<Boolean>

    /** Starts the "remove ads" purchase. */
    fun removeAds(activity: Activity)

    fun checkConsent(activity: Activity, onConsentStatus: (ConsentStatus) -> Unit)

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
}
