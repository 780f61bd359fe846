/*
 * Builds the sync settings screen from R.xml.pref_sync and wires its entries to the shared
 * SettingsViewModel, which SyncViewModelLazy fetches on first use. onCreatePreferences marks the
 * SYNC tab shown, and onDestroy marks it left. Sign-in and sign-out first list the directory that
 * getFileOps().resolveFile returns. If it holds entries, a dialog asks whether to keep or clear
 * them. Then the login object starts login or logs out, and the host activity finishes. The stored
 * connected flag decides which of the two sign entries stays and whether the sync options are
 * enabled.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import settings.AppPreferences;

import eu.eltator.simpletext.dropbox.R;

import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class SyncSettingsFragment extends PreferenceFragmentCompat {

    /**
     * LazyThreadSafetyMode.NONE takes no lock, so getViewModel must be called from one thread
     * only. Here that is the thread that runs the lifecycle and click callbacks.
     */
    private final Lazy viewModelDelegate;

    public SyncSettingsFragment() {
        // Resolution is put off because requireActivity throws before the fragment is attached.
        // The first getViewModel call, in onCreatePreferences, runs SyncViewModelLazy with the
        // activity as store owner and with no qualifier, extras or parameters.
        viewModelDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new SyncViewModelLazy(this, null, new SyncActivityProvider(this), null, null));
    }


    @Override
    public void onDestroy() {
        // Pairs with the showTab call in onCreatePreferences, so the view model sees the SYNC tab
        // left when this fragment is destroyed.
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.SYNC);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every findPreference below searches the screen inflated here. A key that is not in the
        // XML gives null, and each use below checks for that.
        setPreferencesFromResource(R.xml.pref_sync, rootKey);
        getViewModel().showTab(SettingsViewModel.SettingsTab.SYNC);

        ListPreference syncFrequency = (ListPreference) findPreference("sync_frequency");
        Preference syncToDefault = findPreference("sync_to_default");
        Preference signInPref = findPreference("sing_in");
        Preference signOutPref = findPreference("sing_out");
        // Same key as syncToDefault, so both variables hold the same preference object.
        Preference syncToDefaultButton = findPreference("sync_to_default");
        if (syncToDefault != null) {
            // A Preference keeps only one click listener, and the one set on syncToDefaultButton
            // further down is installed after this one and replaces it.
            syncToDefault.setOnPreferenceClickListener(pref -> resetSyncPreferencesOnClick(syncFrequency, this, pref));
        }

        if (syncFrequency != null) {
            // The change listener runs before the preference stores the new value, which it does
            // only after the listener returns true. So the value is written to AppPreferences
            // first, and only then is the scheduler initialised again.
            syncFrequency.setOnPreferenceChangeListener((pref, newValue) -> {
                AppPreferences.putString("sync_frequency", (String) newValue);
                getViewModel().getFileOps().initScheduler(requireContext());
                return true;
            });
        }

        if (signInPref != null) {
            signInPref.setOnPreferenceClickListener(pref -> onSignInClicked(this, pref));
        }
        if (signOutPref != null) {
            signOutPref.setOnPreferenceClickListener(pref -> onSignOutClicked(this, pref));
        }

        // Because this listener is set last, it handles clicks on sync_to_default. The reset
        // therefore happens only after the user confirms in the dialog.
        if (syncToDefaultButton != null) {
            syncToDefaultButton.setOnPreferenceClickListener(pref -> onSyncDefaultClicked(this, pref));
        }

        // When connected, only the sign-in entry is removed and the sync options stay enabled.
        // Otherwise every sync option is disabled and the sign-out entry is removed, so at most
        // one of the two sign entries stays on the screen.
        if (AppPreferences.getBoolean("connected")) {
            if (signInPref != null) {
                getPreferenceScreen().removePreference(signInPref);
            }
        } else {
            if (syncFrequency != null) {
                syncFrequency.setEnabled(false);
            }
            SwitchPreference sync_on_start = (SwitchPreference) findPreference("sync_on_app_start");
            if (sync_on_start != null) {
                sync_on_start.setEnabled(false);
            }
            SwitchPreference swipeToSync = (SwitchPreference) findPreference("swipe_to_sync");
            if (swipeToSync != null) {
                swipeToSync.setEnabled(false);
            }
            SwitchPreference syncLocalChanges = (SwitchPreference) findPreference("sync_local_changes");
            if (syncLocalChanges != null) {
                syncLocalChanges.setEnabled(false);
            }
            Preference sync_to_default = findPreference("sync_to_default");
            if (sync_to_default != null) {
                sync_to_default.setEnabled(false);
            }
            if (signOutPref != null) {
                getPreferenceScreen().removePreference(signOutPref);
            }
        }

    }

    /**
     * Restores the defaults from string resources: the frequency by its value, and each switch as
     * checked only when its default string is exactly "true". For example, "True" or "1" leaves
     * the switch unchecked. Both setValue and setChecked save the new value. Returning false
     * reports the click as not handled to the preference framework.
     */
    private static final boolean resetSyncPreferencesOnClick(ListPreference syncFrequency, SyncSettingsFragment target, Preference it) {


        if (syncFrequency != null) {
            syncFrequency.setValue(target.getString(R.string.sync_frequency_default));
            // setValue calls no change listener, so the sync is rescheduled here.
            target.getViewModel().getFileOps().initScheduler(target.requireContext());
        }


        SwitchPreference sync_on_start = (SwitchPreference) target.findPreference("sync_on_app_start");
        if (sync_on_start != null) {
            sync_on_start.setChecked(Intrinsics.areEqual("true", target.getString(R.string.sync_on_app_start_default)));
        }
        SwitchPreference swipeToSync = (SwitchPreference) target.findPreference("swipe_to_sync");
        if (swipeToSync != null) {
            swipeToSync.setChecked(Intrinsics.areEqual("true", target.getString(R.string.swipe_to_sync_default)));
        }
        SwitchPreference syncLocalChanges = (SwitchPreference) target.findPreference("sync_local_changes");
        if (syncLocalChanges != null) {
            syncLocalChanges.setChecked(Intrinsics.areEqual("true", target.getString(R.string.sync_local_changes_default)));
        }
        return false;
    }

    /**
     * File.list returns null when the resolved file is not a directory or cannot be read, and
     * checkNotNull then throws NullPointerException. A non-empty list, for example one entry,
     * makes the dialog offer to keep or clear those files.
     */
    private static final boolean onSignOutClicked(SyncSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        File files = this$0.getViewModel().getFileOps().resolveFile("");
        Intrinsics.checkNotNull(files);
        String[] list = files.list();
        Intrinsics.checkNotNull(list);
        this$0.showSignOutDialog(list.length != 0);
        return true;
    }

    /**
     * Same listing as for sign-out. An empty directory gives length 0, so there is nothing to
     * clear and login starts at once with deleteLocal false. Otherwise the dialog lets the user
     * keep or clear the files first.
     */
    private static final boolean onSignInClicked(SyncSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        File files = this$0.getViewModel().getFileOps().resolveFile("");
        Intrinsics.checkNotNull(files);
        String[] list = files.list();
        Intrinsics.checkNotNull(list);
        if (list.length == 0) {
            this$0.signInAndFinish(false);
        } else {
            this$0.showSignInDialog();
        }
        return true;
    }



    /**
     * The first call runs the lazy resolution, and later calls return that same instance.
     */
    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelDelegate.getValue();
    }

    /**
     * Logs out first and clears the file cache only when asked. It then finishes the host
     * activity, so the settings screen closes after any disconnect choice.
     */
    private void disconnectAndFinish(boolean deleteLocal) {
        getViewModel().getDropboxLogin().logout();
        if (deleteLocal) {
            getViewModel().getFileOps().clearCache();
        }
        requireActivity().finish();
    }

    /**
     * The cache is cleared before startLogin, so it is already empty when login begins. The host
     * activity is finished as soon as startLogin returns.
     */
    private void signInAndFinish(boolean deleteLocal) {
        if (deleteLocal) {
            getViewModel().getFileOps().clearCache();
        }
        getViewModel().getDropboxLogin().startLogin(this.requireContext());
        requireActivity().finish();
    }



    /**
     * With files, the positive button disconnects and keeps the cache, and the neutral button
     * disconnects and clears it. With no files, a single Disconnect button disconnects without
     * clearing. Cancel has no listener, so it only dismisses the dialog. The builder returned is
     * the one already shown.
     */
    private final MaterialAlertDialogBuilder showSignOutDialog(boolean hasFiles) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        dialogBuilder.setTitle(R.string.pref_title_sign_out);
        if (hasFiles) {
            dialogBuilder.setMessage(R.string.disconnect_warning);
            dialogBuilder.setPositiveButton(R.string.disconnect_keep_btn, (dialog, which) -> onSignOutKeepClicked(this, dialog, which));
            dialogBuilder.setNeutralButton(R.string.disconnect_delete_btn, (dialog, which) -> onSignOutDeleteClicked(this, dialog, which));
        } else {
            dialogBuilder.setPositiveButton(R.string.disconnect, (dialog, which) -> onDisconnectClicked(this, dialog, which));
        }
        dialogBuilder.setNegativeButton(R.string.action_cancel, null);
        dialogBuilder.show();
        return dialogBuilder;
    }

    /**
     * Confirmation before resetting the sync settings. Yes runs resetSyncPreferences, and No does
     * nothing beyond the dismissal that a button click brings.
     */
    private AlertDialog showSyncToDefaultDialog() {
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.pref_title_sync_to_default)
                .setMessage(R.string.pref_title_sync_to_default_aux)
                .setPositiveButton(R.string.pref_title_sync_to_default_yes, (dialog, which) -> resetSyncPreferences(this, dialog, which))
                .setNegativeButton(R.string.pref_title_sync_to_default_no, (dialog, which) -> ignoreDialogClick(dialog, which))
                .show();
    }


    /**
     * Opened only when the directory has entries. Keep starts login and leaves the files, the
     * neutral button clears the cache before login, and Cancel only closes the dialog.
     */
    private AlertDialog showSignInDialog() {
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.pref_title_sign_in)
                .setMessage(R.string.connect_keep_btn)
                .setPositiveButton(R.string.connect_keep_btn, (dialog, which) -> onSignInKeepClicked(this, dialog, which))
                .setNeutralButton(R.string.connect_delete_btn, (dialog, which) -> onSignInDeleteClicked(this, dialog, which))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }


    /**
     * Does the same resets as resetSyncPreferencesOnClick, but it looks up the frequency
     * preference itself because a dialog callback receives no preference.
     */
    private static final void resetSyncPreferences(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ListPreference syncFrequency = (ListPreference) this$0.findPreference("sync_frequency");
        if (syncFrequency != null) {
            syncFrequency.setValue(this$0.getString(R.string.sync_frequency_default));
            // setValue calls no change listener, so the sync is rescheduled here.
            this$0.getViewModel().getFileOps().initScheduler(this$0.requireContext());
        }

        SwitchPreference sync_on_start = (SwitchPreference) this$0.findPreference("sync_on_app_start");
        if (sync_on_start != null) {
            sync_on_start.setChecked(Intrinsics.areEqual("true", this$0.getString(R.string.sync_on_app_start_default)));
        }

        SwitchPreference swipeToSync = (SwitchPreference) this$0.findPreference("swipe_to_sync");
        if (swipeToSync != null) {
            swipeToSync.setChecked(Intrinsics.areEqual("true", this$0.getString(R.string.swipe_to_sync_default)));
        }

        SwitchPreference syncLocalChanges = (SwitchPreference) this$0.findPreference("sync_local_changes");
        if (syncLocalChanges != null) {
            syncLocalChanges.setChecked(Intrinsics.areEqual("true", this$0.getString(R.string.sync_local_changes_default)));
        }
    }

    private static final void ignoreDialogClick(DialogInterface dialog, int which) {
        // Cancelling only closes the dialog.
    }

    /**
     * Keep choice of the sign-out dialog when files exist: it logs out and leaves the cache as it
     * is.
     */
    private static final void onSignOutKeepClicked(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.disconnectAndFinish(false);
    }

    private static final void onSignOutDeleteClicked(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.disconnectAndFinish(true);
    }

    /**
     * The only confirm button when there are no files, so there is no cache choice to pass.
     */
    private static final void onDisconnectClicked(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.disconnectAndFinish(false);
    }

    /**
     * Neutral choice of the sign-in dialog: the cache is cleared before login starts.
     */
    private static final void onSignInDeleteClicked(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.signInAndFinish(true);
    }


    private static final void onSignInKeepClicked(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.signInAndFinish(false);
    }

    /**
     * Returns true to mark the click as handled. The reset itself waits for the dialog's Yes.
     */
    private static final boolean onSyncDefaultClicked(SyncSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        this$0.showSyncToDefaultDialog();
        return true;
    }

}
