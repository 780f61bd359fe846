/*
 * Builds the sync settings screen from pref_sync and attaches the click and change handlers for
 * signing in, signing out, resetting options and changing the sync frequency. The stored
 * "connected" flag decides the screen's state. When connected, only sign-out stays. When not
 * connected, only sign-in stays and the sync options are greyed out. Sign-in and sign-out first
 * list the local files folder, then either ask about existing files in a dialog or go straight to
 * authenticate or disconnect. Each of those paths ends by finishing the host activity. All Dropbox
 * and sync work goes through the one lazily created SettingsViewModel reached by getViewModel.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dropbox.DropboxHelper;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

import pref.SharedPref;

import simple.text.dropbox.R;

import sync.SyncHelper;

import viewmodel.SettingsViewModel;

public final class SyncSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Built through SyncViewModelLazy, which asks for SettingsViewModel.class; getViewModel casts
     * the result to that type.
     */
    private final Lazy viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE,
            new SyncViewModelLazy(this, null, new SyncActivityProvider(this), null));

    /**
     * Offers keep or delete only when the local folder has files. With files, keep disconnects and
     * leaves them and delete disconnects then removes them. With no files there is a single
     * disconnect button. Every choice except cancel finishes the activity. The builder is returned
     * after show has already displayed the dialog.
     */
    private final MaterialAlertDialogBuilder showSignOutDialog(boolean hasFiles) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(R.string.pref_title_sign_out);
        if (hasFiles) {
            builder.setMessage(R.string.disconnect_warning);
            // The handlers are static, so the fragment is captured here and passed to them
            // explicitly.
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            builder.setPositiveButton(R.string.disconnect_keep_btn, (dialog, which) -> onSignOutKeepClicked(fragment, dialog, which));
            builder.setNeutralButton(R.string.disconnect_delete_btn, (dialog, which) -> onSignOutDeleteClicked(fragment, dialog, which));
        } else {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            builder.setPositiveButton(R.string.disconnect, (dialog, which) -> onDisconnectClicked(fragment, dialog, which));
        }
        // A null listener just dismisses the dialog, leaving the connection and files untouched.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
        return builder;
    }

    private static final void onSignOutKeepClicked(SyncSettingsFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.disconnectAndFinish(false);
    }

    private static final void onSignOutDeleteClicked(SyncSettingsFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.disconnectAndFinish(true);
    }

    private static final void onDisconnectClicked(SyncSettingsFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.disconnectAndFinish(false);
    }

    /**
     * Only the yes button changes anything; the no handler is empty, so declining simply closes
     * the dialog.
     */
    private final androidx.appcompat.app.AlertDialog showSyncToDefaultDialog() {
        final SyncSettingsFragment fragment = SyncSettingsFragment.this;
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.pref_title_sync_to_default)
                .setMessage(R.string.pref_title_sync_to_default_aux)
                .setPositiveButton(R.string.pref_title_sync_to_default_yes, (dialog, which) -> onSyncToDefaultConfirmed(fragment, dialog, which))
                .setNegativeButton(R.string.pref_title_sync_to_default_no, (dialog, which) -> onSyncToDefaultCancelled(dialog, which))
                .show();
    }

    /**
     * Restores each sync option to the default held in string resources. A switch is checked only
     * when its default string is exactly "true", so any other text, such as "True", turns it off.
     * Each preference is null-checked because findPreference returns null for a key missing from
     * the XML. ListPreference.setValue does not run the change listener, so onSyncFrequencyChange
     * and its reschedule are not triggered by this reset.
     */
    private static final void onSyncToDefaultConfirmed(SyncSettingsFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ListPreference syncFrequencyPref = (ListPreference) fragment.findPreference("sync_frequency");
        if (syncFrequencyPref != null) {
            syncFrequencyPref.setValue(fragment.getString(R.string.sync_frequency_default));
        }
        SwitchPreference syncOnAppStartPref = (SwitchPreference) fragment.findPreference("sync_on_app_start");
        if (syncOnAppStartPref != null) {
            syncOnAppStartPref.setChecked(Intrinsics.areEqual("true", fragment.getString(R.string.sync_on_app_start_default)));
        }
        SwitchPreference swipeToSyncPref = (SwitchPreference) fragment.findPreference("swipe_to_sync");
        if (swipeToSyncPref != null) {
            swipeToSyncPref.setChecked(Intrinsics.areEqual("true", fragment.getString(R.string.swipe_to_sync_default)));
        }
        SwitchPreference syncLocalChangesPref = (SwitchPreference) fragment.findPreference("sync_local_changes");
        if (syncLocalChangesPref != null) {
            syncLocalChangesPref.setChecked(Intrinsics.areEqual("true", fragment.getString(R.string.sync_local_changes_default)));
        }
    }

    private static final void onSyncToDefaultCancelled(DialogInterface dialog, int which) {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_sync, rootKey);

        // Kept as a local so the sync-to-default lambda below can reset it without looking it up
        // again.
        final ListPreference listPreference = (ListPreference) findPreference("sync_frequency");
        Preference syncToDefault = findPreference("sync_to_default");
        if (syncToDefault != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            syncToDefault.setOnPreferenceClickListener(clicked -> onSyncToDefaultPreferenceClick(listPreference, fragment, clicked));
        }
        if (listPreference != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            // The frequency value is not read here; any change simply makes the sync helper
            // reschedule.
            listPreference.setOnPreferenceChangeListener((changedPreference, newValue) -> onSyncFrequencyChange(fragment, changedPreference, newValue));
        }

        final Preference signInPref = findPreference("sing_in");
        final Preference signOutPref = findPreference("sing_out");
        // This is the same "sync_to_default" preference as above. A Preference holds one click
        // listener, so the listener set on it later replaces the direct reset, and a click opens
        // the confirmation dialog instead.
        final Preference syncToDefaultButton = findPreference("sync_to_default");
        if (signInPref != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            signInPref.setOnPreferenceClickListener(clicked -> onSignInClick(fragment, clicked));
        }
        if (signOutPref != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            signOutPref.setOnPreferenceClickListener(clicked -> onSignOutClick(fragment, clicked));
        }
        if (syncToDefaultButton != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            syncToDefaultButton.setOnPreferenceClickListener(clicked -> onResetSyncClick(fragment, clicked));
        }
        // Example: with "connected" false, sign-out is removed and the four sync options plus
        // reset are disabled, leaving sign-in as the only active entry. With it true, sign-in is
        // removed and everything else stays enabled.
        if (SharedPref.getBoolean("connected")) {
            if (signInPref != null) {
                getPreferenceScreen().removePreference(signInPref);
            }
        } else {
            ListPreference syncFrequencyPref = (ListPreference) findPreference("sync_frequency");
            if (syncFrequencyPref != null) {
                syncFrequencyPref.setEnabled(false);
            }
            SwitchPreference syncOnAppStartPref = (SwitchPreference) findPreference("sync_on_app_start");
            if (syncOnAppStartPref != null) {
                syncOnAppStartPref.setEnabled(false);
            }
            SwitchPreference swipeToSyncPref = (SwitchPreference) findPreference("swipe_to_sync");
            if (swipeToSyncPref != null) {
                swipeToSyncPref.setEnabled(false);
            }
            SwitchPreference syncLocalChangesPref = (SwitchPreference) findPreference("sync_local_changes");
            if (syncLocalChangesPref != null) {
                syncLocalChangesPref.setEnabled(false);
            }
            Preference syncToDefaultPref = findPreference("sync_to_default");
            if (syncToDefaultPref != null) {
                syncToDefaultPref.setEnabled(false);
            }
            if (signOutPref != null) {
                getPreferenceScreen().removePreference(signOutPref);
            }
        }
    }

    /**
     * Returning true lets the ListPreference store newValue. The change listener runs before that
     * value is persisted, so rescheduleSync is called while the old frequency is still saved.
     */
    private static final boolean onSyncFrequencyChange(SyncSettingsFragment fragment, Preference preference, Object newValue) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        SyncHelper syncHelper = fragment.getViewModel().getSyncHelper();
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        syncHelper.rescheduleSync(requireContext);
        return true;
    }

    /**
     * Local files are deleted before authentication starts. The activity finishes right after
     * authenticate is called, so nothing here waits for the sign-in result.
     */
    private final void signInAndFinish(boolean deleteLocal) {
        if (deleteLocal) {
            getViewModel().getSyncHelper().deleteLocalFiles();
        }
        DropboxHelper dropboxHelper = getViewModel().getDropboxHelper();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        dropboxHelper.authenticate(requireContext);
        requireActivity().finish();
    }

    /**
     * The order is disconnect, then optional deletion, then closing the settings activity; keep
     * callers pass false so local files survive.
     */
    private final void disconnectAndFinish(boolean deleteLocal) {
        getViewModel().getDropboxHelper().disconnect();
        if (deleteLocal) {
            getViewModel().getSyncHelper().deleteLocalFiles();
        }
        requireActivity().finish();
    }

    /**
     * The first call builds the view model through the Lazy field; later calls return the same
     * instance.
     */
    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModel.getValue();
    }

    /**
     * Resets the same options as onSyncToDefaultConfirmed without asking. Returning false reports
     * the click as unhandled.
     */
    private static final boolean onSyncToDefaultPreferenceClick(ListPreference listPreference, SyncSettingsFragment fragment, Preference preference) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        if (listPreference != null) {
            listPreference.setValue(fragment.getString(R.string.sync_frequency_default));
        }
        SwitchPreference syncOnAppStartPref = (SwitchPreference) fragment.findPreference("sync_on_app_start");
        if (syncOnAppStartPref != null) {
            syncOnAppStartPref.setChecked(Intrinsics.areEqual("true", fragment.getString(R.string.sync_on_app_start_default)));
        }
        SwitchPreference swipeToSyncPref = (SwitchPreference) fragment.findPreference("swipe_to_sync");
        if (swipeToSyncPref != null) {
            swipeToSyncPref.setChecked(Intrinsics.areEqual("true", fragment.getString(R.string.swipe_to_sync_default)));
        }
        SwitchPreference syncLocalChangesPref = (SwitchPreference) fragment.findPreference("sync_local_changes");
        if (syncLocalChangesPref != null) {
            syncLocalChangesPref.setChecked(Intrinsics.areEqual("true", fragment.getString(R.string.sync_local_changes_default)));
        }
        return false;
    }

    /**
     * File.list() returns null when the path is not a readable directory. A non-empty listing asks
     * the user about the files; an empty one goes straight to signInAndFinish(false).
     */
    private static final boolean onSignInClick(SyncSettingsFragment fragment, Preference preference) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        // Intrinsics.checkNotNull throws a NullPointerException if the helper returns no File or
        // the listing is null, so the click handler fails instead of guessing.
        File file = fragment.getViewModel().getSyncHelper().getLocalFile("");
        Intrinsics.checkNotNull(file);
        String[] list = file.list();
        Intrinsics.checkNotNull(list);
        // Example: a listing of three names opens the keep/delete dialog, while a listing of zero
        // names signs in at once and keeps nothing to delete.
        if (!(list.length == 0)) {
            fragment.showSignInDialog();
            return true;
        }
        fragment.signInAndFinish(false);
        return true;
    }

    /**
     * Unlike sign-in, this always shows a dialog. The file count only chooses between the
     * keep/delete form and the plain disconnect form.
     */
    private static final boolean onSignOutClick(SyncSettingsFragment fragment, Preference preference) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        File file = fragment.getViewModel().getSyncHelper().getLocalFile("");
        Intrinsics.checkNotNull(file);
        String[] list = file.list();
        Intrinsics.checkNotNull(list);
        fragment.showSignOutDialog(list.length != 0);
        return true;
    }

    /**
     * Opens the confirmation dialog; the reset itself happens only in onSyncToDefaultConfirmed.
     */
    private static final boolean onResetSyncClick(SyncSettingsFragment fragment, Preference preference) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(preference, "it");
        fragment.showSyncToDefaultDialog();
        return true;
    }

    /**
     * Keep calls signInAndFinish(false); delete calls signInAndFinish(true), which removes local
     * files before authenticating.
     */
    private final androidx.appcompat.app.AlertDialog showSignInDialog() {
        final SyncSettingsFragment fragment = SyncSettingsFragment.this;
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.pref_title_sign_in)
                .setMessage(R.string.connect_keep_btn)
                .setPositiveButton(R.string.connect_keep_btn, (dialog, which) -> onSignInKeepClicked(fragment, dialog, which))
                .setNeutralButton(R.string.connect_delete_btn, (dialog, which) -> onSignInDeleteClicked(fragment, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static final void onSignInKeepClicked(SyncSettingsFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.signInAndFinish(false);
    }

    private static final void onSignInDeleteClicked(SyncSettingsFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.signInAndFinish(true);
    }
}
