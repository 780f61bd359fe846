/*
 * Tests the ads manager that the app's Koin module builds, under Robolectric. The tests cover
 * consent for personalised ads, the banner request after a non-personalised answer, and the
 * remove-ads purchase with its store connection. Each call to adsManager starts Koin afresh, so a
 * second call in one test reads back what the first instance stored, as a restart would. Dialogs
 * and toasts are checked through Robolectric shadows, and idle drains the main looper so posted
 * billing callbacks run before the assertions.
 */
package ads

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.SimpleTextApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import settings.AppPreferences

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsManagerImplTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A real Activity taken through its lifecycle, passed wherever the manager needs one for
     * dialogs or purchases.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun preferences() = AppPreferences.init(PreferenceManager.getDefaultSharedPreferences(context))

    @After
    fun tearDown() = stopKoin()

    /** A new start of the app's Koin module, and the ads manager it builds. */
    private fun adsManager(): AdsManager {
        // Stopping Koin first lets this helper be called twice in one test; startKoin fails while
        // a Koin context is already running.
        stopKoin()
        return startKoin { androidContext(context); modules(SimpleTextApplication.createKoinApp(context)) }.koin.get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun consentStatus(ads: AdsManager): ConsentStatus? {
        var status: ConsentStatus? = null
        // The status is read only if the callback has run by the time checkConsent returns.
        // Otherwise the helper returns null and the equality check fails.
        ads.checkConsent(activity) { status = it }
        return status
    }

    private fun lastDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun consentIsAskedOnceAndItsAnswerKept() {
        val ads = adsManager()
        assertEquals(ConsentStatus.UNKNOWN, consentStatus(ads))
        assertTrue(ads.isConsentRequired())
        var closed = false
        ads.showConsentForm(activity, { _, _ -> }, {}, { closed = true })
        // The test expects item 1 to store NON_PERSONALIZED, which it checks on a freshly started
        // manager.
        shadowOf(lastDialog()).clickOnItem(1)
        assertTrue(closed)
        assertEquals(ConsentStatus.NON_PERSONALIZED, consentStatus(adsManager()))
    }

    @Test
    fun bannerLoadsNonPersonalisedAfterConsent() {
        val adView = AdView(activity, null)
        adsManager().showConsentForm(activity, { personalized, _ ->
            MobileAds.initialize(activity)
            val extras = Bundle().apply { putString("npa", "1") }
            // The non-personalised branch adds the npa extra to the AdMob adapter's bundle, and
            // the assertion reads that extra back from the loaded request.
            adView.loadAd((if (personalized) AdRequest.Builder() else AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)).build())
        }, {}, {})
        shadowOf(lastDialog()).clickOnItem(1)
        assertEquals("1", adView.loadedRequest.getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
    }

    @Test
    fun removeAdsStartsThePurchaseWhichTheStoreAnswersUnpaid() {
        val ads = adsManager()
        // Idling first lets the store connection answer, so the product is available. The next
        // test calls removeAds without idling.
        idle()
        assertTrue(ads.isRemoveAdsAvailable())
        ads.removeAds(activity)
        idle()
        // Declining the purchase dialog must leave the manager not ad-free and show no toast.
        lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(ads.isAdFree())
        assertFalse(runBlocking { ads.adFreeState().first() })
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun removeAdsBeforeTheStoreAnswersTellsSoThenStillOpensThePurchase() {
        val ads = adsManager()
        // Before any idle the product is not loaded, so removeAds shows two toasts and still opens
        // the purchase dialog once the looper runs.
        assertFalse(ads.isRemoveAdsAvailable())
        ads.removeAds(activity)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.store_not_connected)))
        assertTrue(ShadowToast.showedToast(context.getString(R.string.store_product_loading)))
        idle()
        assertTrue(lastDialog().isShowing)
    }

    @Test
    fun recordedPurchaseMakesItAdFreeAcrossARestart() {
        val ads = adsManager()
        idle()
        assertFalse(ads.isAdFree())
        // Records a purchase of "pro_version" with the billing client; update and idle then let
        // the manager see it.
        BillingClient.recordPurchase(context, "pro_version")
        ads.update()
        idle()
        assertTrue(runBlocking { ads.adFreeState().first() })
        // The new Koin start is ad-free before update is called, so that state comes from what the
        // first instance stored. update then confirms it.
        val restarted = adsManager()
        assertTrue(restarted.isAdFree())
        restarted.update()
        idle()
        assertTrue(runBlocking { restarted.adFreeState().first() })
    }
}
