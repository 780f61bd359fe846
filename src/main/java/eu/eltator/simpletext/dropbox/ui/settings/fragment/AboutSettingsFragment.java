/*
 * About screen: it inflates pref_about, shows a fixed version string, and wires the mail, rate,
 * share, privacy-policy and remove-ads entries to intents or to the billing flow. The
 * BillingViewModel is created lazily with LazyThreadSafetyMode.NONE, so it is read without
 * locking. A remove-ads click calls launchPurchase, which hands Billing a PurchaseCallback and an
 * ErrorCallback. The purchase result arrives through one of these, as two booleans or as an error
 * toast.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import billing.Billing;

import bundles.BundleHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import model.BillingViewModel;

import simple.text.dropbox.R;

import utils.Analytics;

public final class AboutSettingsFragment extends PreferenceFragmentCompat {
    public static final Companion Companion = new Companion(null);
    /**
     * NONE skips synchronisation, so the first read must not race with another thread.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new AboutViewModelLazy(this, null, new AboutActivityProvider(this), null));

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Starts a purchase through the view model's Billing. The outcome comes back through
     * PurchaseCallback (two booleans) or ErrorCallback (a toast).
     */
    private final void launchPurchase() {
        Billing billing = getViewModel().getBilling();
        Context context = q1();
        // Mask 8 leaves the last argument at its default value.
        Billing.DefaultImpls.purchaseWithCallbacks$default(billing, context,
                new PurchaseCallback(),
                new ErrorCallback(),
                null, 8, null);
    }

    private final BillingViewModel getViewModel() {
        return (BillingViewModel) viewModel$delegate.getValue();
    }

    /**
     * SENDTO with a bare mailto: URI limits the choice to email apps, and the recipient and
     * subject come from string resources. If no app can handle it, a toast is shown and false is
     * returned, so the click is not treated as handled.
     */
    private static final boolean openMailIntent(AboutSettingsFragment fragment, Preference pref) {
        boolean showedAction;
        try {
            Intent emailIntent = new Intent("android.intent.action.SENDTO");
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{fragment.getString(R.string.dev_mail)});
            emailIntent.putExtra("android.intent.extra.SUBJECT", fragment.getString(R.string.msg_to_dev));
            fragment.startActivity(emailIntent);
            showedAction = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.no_mail_app_configured), Toast.LENGTH_LONG).show();
            showedAction = false;
        }
        return showedAction;
    }

    /**
     * The market: URI opens the store app directly. The event is logged before the launch, so it
     * is recorded even when the store is missing. Missing-store failures are logged again with
     * rate=true, and true is returned either way.
     */
    private static final boolean openRateApp(AboutSettingsFragment fragment, Preference pref) {
        try {
            Uri rateAppUri = Uri.parse("market://details?id=simple.text.dropbox");
            Intent gotoStoreForRates = new Intent("android.intent.action.VIEW", rateAppUri);
            // Mask 2 leaves the second argument at its default, so the null passed in its place is
            // not used.
            Analytics.logEvent$default(Analytics.INSTANCE, "link_to_rate_app", null, 2, null);
            fragment.startActivity(gotoStoreForRates);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.requireContext(), R.string.google_play_not_found, Toast.LENGTH_LONG).show();
            Analytics analytics = Analytics.INSTANCE;
            analytics.logEvent("licence_gp_not_installed", BundleHelper.bundleOf(new Pair<>("rate", Boolean.TRUE)));
        }
        return true;
    }

    /**
     * Logs the event, then offers the web store link as plain text to any app that accepts
     * ACTION_SEND.
     */
    private static final boolean shareApp(AboutSettingsFragment fragment, Preference pref) {
        Analytics.logEvent$default(Analytics.INSTANCE, "link_to_app", null, 2, null);
        Uri link = Uri.parse("https://play.google.com/store/apps/details?id=simple.text.dropbox");
        Intent sendShareAppIntent = new Intent("android.intent.action.SEND");
        sendShareAppIntent.setType("text/plain");
        sendShareAppIntent.putExtra("android.intent.extra.TEXT", link.toString());
        fragment.startActivity(sendShareAppIntent);
        return true;
    }

    /**
     * Logs the event, then opens the policy page with a VIEW intent.
     */
    private static final boolean openPrivacyPolicy(AboutSettingsFragment fragment, Preference pref) {
        Analytics.logEvent$default(Analytics.INSTANCE, "link_pp", null, 2, null);
        Intent browse = new Intent("android.intent.action.VIEW");
        browse.setData(Uri.parse("https://privacy.example/policy"));
        fragment.startActivity(browse);
        return true;
    }

    private static final boolean onRemoveAdsClicked(AboutSettingsFragment p, Preference pref) {
        p.launchPurchase();
        return true;
    }

    /**
     * findPreference returns null when a key is absent from the XML, so each handler is attached
     * only when its entry exists.
     */
    @Override // PreferenceFragmentCompat
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_about, rootKey);
        Preference versionPref = findPreference("k_version");
        if (versionPref != null) {
            // A literal string, not read from the package at run time.
            versionPref.setSummary("2.4.7");
        }
        Preference mailPref = findPreference("k_mail");
        if (mailPref != null) {
            mailPref.setOnPreferenceClickListener(pref -> AboutSettingsFragment.openMailIntent(this, pref));
        }
        Preference reviewPref = findPreference("k_review");
        if (reviewPref != null) {
            reviewPref.setOnPreferenceClickListener(pref -> AboutSettingsFragment.openRateApp(this, pref));
        }
        Preference sharePref = findPreference("k_share");
        if (sharePref != null) {
            sharePref.setOnPreferenceClickListener(pref -> AboutSettingsFragment.shareApp(this, pref));
        }
        Preference privacyPolicyPref = findPreference("k_privacy_policy");
        if (privacyPolicyPref != null) {
            privacyPolicyPref.setOnPreferenceClickListener(pref -> AboutSettingsFragment.openPrivacyPolicy(this, pref));
        }
        Preference adsPref = findPreference("k_adds");
        // The purchased state decides the remove-ads entry: when it is true, B0(false) is applied
        // to the entry; otherwise v0 gets a handler that starts the purchase.
        if (getViewModel().getBilling().isPurchased()) {
            if (adsPref != null) {
                adsPref.B0(false);
            }
        } else if (adsPref != null) {
            adsPref.v0(pref -> AboutSettingsFragment.onRemoveAdsClicked(this, pref));
        }
    }

    /**
     * Wraps the error path as a no-argument function returning Unit, which is what the billing
     * call takes.
     */
    private final class ErrorCallback extends Lambda implements Function0 {
        ErrorCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            showError();
            return Unit.INSTANCE;
        }

        public final void showError() {
            Toast.makeText(q1(), R.string.store_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Two-argument function given to Billing. invoke casts and unboxes both arguments, so both
     * must be non-null Booleans.
     */
    private final class PurchaseCallback extends Lambda implements Function2 {
        PurchaseCallback() {
            super(2);
        }

        /**
         * Only the second flag decides the branch: when it is true, the purchase is launched on
         * o1(); otherwise a fixed result code is set on o1().
         */
        public final void onResult(boolean ready, boolean purchasable) {
            if (purchasable) {
                Billing billing = getViewModel().getBilling();
                FragmentActivity activity = o1();
                billing.purchase(activity);
                return;
            }
            o1().setResult(14);
        }

        @Override
        public Object invoke(Object o, Object o1) {
            onResult((Boolean) o, (Boolean) o1);
            return Unit.INSTANCE;
        }
    }
}
