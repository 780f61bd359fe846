/*
 * Splits AdsManager in two: consent goes to the Google consent SDK, keyed by the app's AdMob
 * publisher id, while the ad-free state, its flow, the purchase and restoring all go to the
 * BillingController passed in. The consent calls are asynchronous: checkConsent and
 * showConsentForm return at once and report only through their listener callbacks. showConsentForm
 * first loads the form and shows it only when loading has finished.
 */
package ads

import android.app.Activity
import android.content.Context
import app.billing.BillingController
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import eu.eltator.simpletext.dropbox.R
import kotlinx.coroutines.flow.Flow
import logging.AppLog
import java.net.URL

/** Consent through the consent SDK; the "remove ads" purchase and the ad-free state through [billing]. */
class AdsManagerImpl(private val context: Context, private val billing: BillingController) : AdsManager {

    /**
     * The ad-free answer is the billing controller's isSyncEnabled flag, so the two always agree.
     */
    override fun isAdFree(): Boolean = billing.isSyncEnabled

    override fun adFreeState(): Flow<Boolean> = billing.proState

    override fun removeAds(activity: Activity) = billing.launchPurchaseFlow(activity)

    override fun checkConsent(activity: Activity, onConsentStatus: (ConsentStatus) -> Unit) {
        val publisherIds = arrayOf(context.getString(R.string.admob_publisher_id))
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) = onConsentStatus(consentStatus)

            // A failed update only logs the reason, and onConsentStatus is not called at all, so a
            // caller must not wait on it.
            override fun onFailedToUpdateConsentInfo(reason: String) = AppLog.debug(reason)
        })
    }

    override fun isConsentRequired(): Boolean = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown

    override fun showConsentForm(
        activity: Activity,
        onConsent: (personalized: Boolean, adFree: Boolean) -> Unit,
        onError: () -> Unit,
        onClosed: () -> Unit,
    ) {
        // lateinit lets the listener refer to the form that the builder is still making. The
        // listener only runs after form.load(), and by then the assignment is done.
        lateinit var form: ConsentForm
        form = ConsentForm.Builder(activity, URL(PRIVACY_POLICY_URL))
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() = form.show()

                override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                    // Only PERSONALIZED gives true; NON_PERSONALIZED and UNKNOWN both give false.
                    // onConsent always runs before onClosed.
                    onConsent(consentStatus == ConsentStatus.PERSONALIZED, userPrefersAdFree)
                    onClosed()
                }

                override fun onConsentFormError(reason: String) {
                    AppLog.debug(reason)
                    onError()
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()
        // The form appears from onConsentFormLoaded. If loading fails, onError runs instead.
        form.load()
    }

    override fun update() = billing.restorePurchases()

    override fun isRemoveAdsAvailable(): Boolean = billing.isPurchaseAvailable

    private companion object {
        const val PRIVACY_POLICY_URL = "https://vendor.example/apps/notes/privacy-policy"
    }
}
