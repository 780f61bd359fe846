/*
 * Builds the About settings page from XML, marks ABOUT as the current tab, and wires page entries
 * by key to actions: a feedback email, a store rating page, sharing the store link, a privacy
 * policy page and a remove-ads purchase. Each entry is looked up by key and wired only when the
 * inflated preferences contain it. The settings view model is shared with the other pages through
 * the host activity and supplies the ads manager, which decides whether the remove-ads entry
 * appears. On destroy the page hands the tab back to MAIN, unless another page has already taken
 * it.
 */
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

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.Unit;

import settings.AnalyticsTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Fragment handling the `About`-page of the settings screen. */
public final class AboutSettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    public static final class Companion {
        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
    public static final eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutSettingsFragment.Companion companion = new eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutSettingsFragment.Companion(null);

    /**
     * Created on first read by AboutViewModelLazy and kept in the activity's store, so it outlives
     * this fragment.
     */
    private final Lazy viewModel;

    /**
     * Static accessor that lets the local callback classes in showPurchaseDialog reach the private
     * getViewModel.
     */
    public static final SettingsViewModel viewModelOf(AboutSettingsFragment fragment) {
        return fragment.getViewModel();
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModel.getValue();
    }

    /**
     * Opens the ads manager's purchase dialog with two callbacks: one for the dialog's result and
     * one for when the store service cannot be reached.
     */
    private final void showPurchaseDialog() {
        AdsManager adsManager = getViewModel().getAdds();
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");

        final class PurchaseResultCallback extends Lambda implements Function2 {
            @Override // Function2
            public Object invoke(Object obj, Object obj2) {
                // Both arguments are unboxed, so anything other than non-null Booleans throws
                // ClassCastException or NullPointerException here.
                invoke(((Boolean) obj).booleanValue(), ((Boolean) obj2).booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean ok, boolean shouldPurchase) {
                // Only shouldPurchase picks the branch. True starts ad removal on the host
                // activity; false sets result code 14 on the host activity.
                if (shouldPurchase) {
                    AdsManager purchaseAdsManager = eu.eltator.simpletext.dropbox.ui.activities.settings.fragment.AboutSettingsFragment.
                        viewModelOf(AboutSettingsFragment.this).getAdds();
                    androidx.fragment.app.FragmentActivity activity = AboutSettingsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
                    purchaseAdsManager.removeAds(activity);
                } else {
                    AboutSettingsFragment.this.requireActivity().setResult(14);
                }
            }

            PurchaseResultCallback() {
                // Arity 2 matches Function2's two arguments.
                super(2);
            }
        }
        final class PlayServiceErrorCallback extends Lambda implements Function0 {
            @Override // Function0
            public Object invoke() {
                invoke2();
                return Unit.INSTANCE;
            }

            public final void invoke2() {
                // A duration of 1 equals Toast.LENGTH_LONG.
                Toast.makeText(AboutSettingsFragment.this.requireContext(), R.string.cant_connect_to_play_service, 1).show();
            }

            PlayServiceErrorCallback() {
                super(0);
            }
        }
        AdsManager.AdsManagerCompanion.showPurchaseDialog(adsManager, context, new PurchaseResultCallback(), new PlayServiceErrorCallback());
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Runs before super.onDestroy. leaveTab acts only if ABOUT is still current, so a page
        // shown after this one keeps its tab.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.ABOUT);
        super.onDestroy();
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(eu.eltator.simpletext.dropbox.R.xml.settings_preferences_about, rootKey);
        // Marks ABOUT current every time the preferences are built, including after the fragment
        // is recreated.
        getViewModel().showTab(SettingsViewModel.SettingsTab.ABOUT);

        // findPreference returns null when the XML has no entry with that key, so each listener
        // below is attached only if its entry exists.
        Preference version = findPreference("k_version");
        if(version != null) {
            // The summary is set in code and overrides any summary given in the XML.
            version.setSummary("2.4.9");
        }

        Preference sendFeedback = findPreference("k_mail");
        if(sendFeedback != null) {
            sendFeedback.setOnPreferenceClickListener((preference) -> AboutSettingsFragment.sendFeedbackEmail(this, preference));
        }

        Preference review = findPreference("k_review");
        if(review != null) {
            review.setOnPreferenceClickListener((preference) -> AboutSettingsFragment.openStoreRating(this, preference));
        }

        Preference share = findPreference("k_share");
        if(share != null) {
            share.setOnPreferenceClickListener((preference) -> AboutSettingsFragment.shareApp(this, preference));
        }

        Preference privacyPolicy = findPreference("k_privacy_policy");
        if(privacyPolicy != null) {
            privacyPolicy.setOnPreferenceClickListener((preference) -> AboutSettingsFragment.openPrivacyPolicy(this, preference));
        }

        Preference removeAds = findPreference("k_adds");
        // Three cases: if the user is already ad-free, the entry is hidden. If removal is on
        // offer, a click opens the purchase dialog. Otherwise the entry is hidden too.
        if(getViewModel().getAdds().isAdFree()) {
            if(removeAds != null) {
                removeAds.setVisible(false);
            }
        } else if(getViewModel().getAdds().isRemoveAdsAvailable()) {
            // Returning early skips nothing, because this branch is the method's last step.
            if(removeAds == null) {
                return;
            }
            removeAds.setOnPreferenceClickListener((preference) -> AboutSettingsFragment.onRemoveAdsClicked(this, preference));
        } else {
            if(removeAds == null) {
                return;
            }
            removeAds.setVisible(false);
        }
    }

    /**
     * Returns false only when no app can take the mail intent, after showing a long toast; returns
     * true once an app has started.
     */
    private static final boolean sendFeedbackEmail(AboutSettingsFragment this$0, Preference preference) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");

        try {
            Intent feedbackIntent = new Intent("android.intent.action.SENDTO");
            // SENDTO with a mailto: data URI limits the match to mail clients. Recipient and
            // subject come from string resources.
            feedbackIntent.setData(Uri.parse("mailto:"));
            feedbackIntent.putExtra("android.intent.extra.EMAIL", new String[]{this$0.getString(R.string.dialog_about_app_mail)});
            feedbackIntent.putExtra("android.intent.extra.SUBJECT", this$0.getString(R.string.dialog_about_app_mail_subject));

            this$0.startActivity(feedbackIntent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(this$0.getContext(), this$0.getString(R.string.no_mail_client_available), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Always returns true, so the click counts as handled even when no store app is installed.
     */
    private static final boolean openStoreRating(AboutSettingsFragment this$0, Preference preference) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        try {
            Uri uri = Uri.parse("market://details?id=simple.text.dropbox");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The event is logged before startActivity, so it is recorded even if the start then
            // fails.
            AnalyticsTracker.logEvent("link_to_rate_app");
            this$0.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fallback when no app handles the store link: a long toast plus a second event
            // carrying rate=true.
            Toast.makeText(this$0.requireContext(), R.string.no_google_play_installed, Toast.LENGTH_LONG).show();
            AnalyticsTracker.INSTANCE.logEvent("licence_gp_not_installed", androidx.core.os.BundleKt.bundleOf(new Pair("rate", Boolean.valueOf(true))));
        }
        return true;
    }

    /**
     * Logs the event, then hands the store page address as plain text to an app accepting
     * ACTION_SEND; returns true.
     */
    private static final boolean shareApp(AboutSettingsFragment this$0, Preference preference) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        AnalyticsTracker.logEvent("link_to_app");

        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=simple.text.dropbox");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
        this$0.startActivity(intent);

        return true;
    }


    /**
     * Logs the event, then opens the policy address in an app that can view it; returns true.
     */
    private static final boolean openPrivacyPolicy(AboutSettingsFragment this$0, Preference preference) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        AnalyticsTracker.logEvent("link_pp");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://vendor.example/apps/notes/privacy-policy"));
        this$0.startActivity(intent);

        return true;
    }

    /** Called when the user wants to remove ads. */
    private static final boolean onRemoveAdsClicked(AboutSettingsFragment this$0, Preference preference) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(preference, "<anonymous parameter 0>");
        // Returning true tells the preference framework the click was handled.
        this$0.showPurchaseDialog();
        return true;
    }

    public AboutSettingsFragment() {
        // The activity provider passed as owner producer is what places the view model in the
        // activity's store.
        AboutActivityProvider activityProvider;
        activityProvider = new AboutActivityProvider(this);
        // NONE mode resolves the view model once, on the first getValue, without locking; nothing
        // is created in the constructor.
        this.viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE,new AboutViewModelLazy(this, null, activityProvider, null, null));
    }
}
