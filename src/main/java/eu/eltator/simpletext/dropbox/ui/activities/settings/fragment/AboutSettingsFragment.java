package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;

import ads.AdsManager;

import eu.eltator.simpletext.dropbox.R;
import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import j4.f_2;
import j4.j_2;
import j4.k_2;
import j4.r_2;

import settings.AnalyticsTracker;

import w4.a_2;
import w4.p_2;

import x4.l_2;
import x4.m_2;

/** Fragment handling the `About`-page of the settings screen. */
public final class AboutSettingsFragment extends androidx.preference.h_2 {
    public static final class Companion {
        private Companion() {}

        public Companion(x4.g_2 marker) {
            this();
        }
    }
    /**
     * Stateless holder; the marker argument is always null here.
     */
    public static final eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutSettingsFragment.Companion companion = new eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutSettingsFragment.Companion(null);

    private final f_2 viewModel;

    public static final SettingsViewModel viewModelOf(AboutSettingsFragment fragment) {
        return fragment.getViewModel();
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModel.getValue();
    }

    /**
     * Shows the purchase dialog for removing ads and routes its two outcomes through the callbacks
     * defined below.
     */
    private final void showPurchaseDialog() {
        AdsManager adsManager = getViewModel().getAdds();
        Context context = x1();
        l_2.d(context, "requireContext(...)");

        final class PurchaseResultCallback extends m_2 implements p_2 {
            @Override // w4.p_2
            public Object i(Object obj, Object obj2) {
                // Unboxes the two Boolean arguments; a null argument would throw here.
                invoke(((Boolean) obj).booleanValue(), ((Boolean) obj2).booleanValue());
                return r_2.a;
            }

            /**
             * When the user confirms, the purchase flow is launched from the hosting activity.
             * Otherwise the activity gets result code 14 and keeps running.
             */
            public final void invoke(boolean ok, boolean shouldPurchase) {
                if (shouldPurchase) {
                    AdsManager purchaseAdsManager = eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutSettingsFragment.
                        viewModelOf(AboutSettingsFragment.this).getAdds();
                    androidx.fragment.app.i_2 activity = AboutSettingsFragment.this.v1();
                    l_2.d(activity, "requireActivity(...)");
                    purchaseAdsManager.launchPurchase(activity);
                } else {
                    AboutSettingsFragment.this.v1().setResult(14);
                }
            }

            PurchaseResultCallback() {
                super(2);
            }
        }
        final class PlayServiceErrorCallback extends m_2 implements a_2 {
            @Override // w4.a_2
            public Object b() {
                invoke();
                return r_2.a;
            }

            public final void invoke() {
                // Long toast shown when the store service cannot be reached.
                Toast.makeText(AboutSettingsFragment.this.x1(), R.string.cant_connect_to_play_service, 1).show();
            }

            PlayServiceErrorCallback() {
                super(0);
            }
        }
        // The 8 and the trailing null make the call use the default for the argument that is left
        // out.
        AdsManager.AdsManagerCompanion.showPurchaseDialog(adsManager, context, new PurchaseResultCallback(), new PlayServiceErrorCallback(), null, 8, null);
    }

    @Override // androidx.fragment.app.Fragment
    public void C0() {
        // Leaves ABOUT before the fragment is torn down; leaveTab does nothing if another page is
        // already current.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.ABOUT);
        super.C0();
    }

    @Override // androidx.preference.h_2
    public void V1(Bundle savedInstanceState, String rootKey) {
        d2(eu.eltator.simpletext.dropbox.R.xml.settings_preferences_about, rootKey);
        // Marks ABOUT as current as soon as its preferences are inflated.
        getViewModel().showTab(SettingsViewModel.SettingsTab.ABOUT);

        Preference version = d("k_version");
        if(version != null) {
            // The version label is fixed text here, not read from package info.
            version.F0("2.4.9");
        }

        Preference sendFeedback = d("k_mail");
        if(sendFeedback != null) {
            sendFeedback.D0((preference) -> AboutSettingsFragment.sendFeedbackEmail(this, preference));
        }

        Preference rwaView = d("k_review");
        if(rwaView != null) {
            rwaView.D0((preference) -> AboutSettingsFragment.openStoreRating(this, preference));
        }

        Preference share = d("k_share");
        if(share != null) {
            share.D0((preference) -> AboutSettingsFragment.shareApp(this, preference));
        }

        Preference privacyPolicy = d("k_privacy_policy");
        if(privacyPolicy != null) {
            privacyPolicy.D0((preference) -> AboutSettingsFragment.openPrivacyPolicy(this, preference));
        }

        Preference removeAds = d("k_adds");
        // When ads are already removed, or removal cannot be offered, the entry is hidden.
        // Otherwise it opens the purchase dialog.
        if(getViewModel().getAdds().isAdsRemoved()) {
            if(removeAds != null) {
                removeAds.J0(false);
            }
        } else if(getViewModel().getAdds().isRemoveAdsAvailable()) {
            if(removeAds == null) {
                // This return only skips the remaining steps, and there are none left.
                return;
            }
            removeAds.D0((preference) -> AboutSettingsFragment.onRemoveAdsClicked(this, preference));
        } else {
            if(removeAds == null) {
                return;
            }
            removeAds.J0(false);
        }
    }

    private static final boolean sendFeedbackEmail(AboutSettingsFragment this$0, Preference preference) {
        l_2.e(this$0, "this$0");
        l_2.e(preference, "it");

        // With SENDTO and a mailto: URI, only mail apps can handle the intent; if none is
        // installed a toast is shown and false is returned.
        try {
            Intent feedbackIntent = new Intent("android.intent.action.SENDTO");
            feedbackIntent.setData(Uri.parse("mailto:"));
            feedbackIntent.putExtra("android.intent.extra.EMAIL", new String[]{this$0.Y(R.string.dialog_about_app_mail)});
            feedbackIntent.putExtra("android.intent.extra.SUBJECT", this$0.Y(R.string.dialog_about_app_mail_subject));

            this$0.K1(feedbackIntent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(this$0.q(), this$0.Y(R.string.no_mail_client_available), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private static final boolean openStoreRating(AboutSettingsFragment this$0, Preference preference) {
        l_2.e(this$0, "this$0");
        l_2.e(preference, "it");
        try {
            Uri uri = Uri.parse("market://details?id=simple.text.dropbox");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The event is logged before the store opens, so it is recorded even if no store app
            // is found.
            AnalyticsTracker.logEvent$default(AnalyticsTracker.INSTANCE, "link_to_rate_app", null, 2, null);
            this$0.K1(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this$0.x1(), R.string.no_google_play_installed, Toast.LENGTH_LONG).show();
            AnalyticsTracker.INSTANCE.logEvent("licence_gp_not_installed", androidx.core.os.c_2.a(new k_2("rate", Boolean.valueOf(true))));
        }
        return true;
    }

    private static final boolean shareApp(AboutSettingsFragment this$0, Preference preference) {
        l_2.e(this$0, "this$0");
        l_2.e(preference, "it");
        AnalyticsTracker.logEvent$default(AnalyticsTracker.INSTANCE, "link_to_app", null, 2, null);

        // The share text is the store web link, which works without a store app installed.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=simple.text.dropbox");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
        // Not wrapped in a try; this relies on some app being able to handle a plain-text send.
        this$0.K1(intent);

        return true;
    }


    private static final boolean openPrivacyPolicy(AboutSettingsFragment this$0, Preference preference) {
        l_2.e(this$0, "this$0");
        l_2.e(preference, "it");
        AnalyticsTracker.logEvent$default(AnalyticsTracker.INSTANCE, "link_pp", null, 2, null);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://vendor.example/apps/notes/privacy-policy"));
        this$0.K1(intent);

        return true;
    }

    /** Called when the user wants to remove ads. */
    private static final boolean onRemoveAdsClicked(AboutSettingsFragment this$0, Preference preference) {
        l_2.e(this$0, "this$0");
        l_2.e(preference, "<anonymous parameter 0>");
        this$0.showPurchaseDialog();
        return true;
    }

    public AboutSettingsFragment() {
        eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutActivityProvider activityProvider;
        activityProvider = new eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutActivityProvider(this);
        // The view model is created lazily on first access; NONE means no synchronization, so
        // access it only from the main thread.
        this.viewModel = j4.g_2.a(j_2.NONE,new eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutViewModelLazy(this, null, activityProvider, null, null));
    }
}
