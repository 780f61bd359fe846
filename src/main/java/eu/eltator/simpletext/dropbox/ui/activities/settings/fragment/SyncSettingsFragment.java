package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment;

import settings.AppPreferences;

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

    private final Lazy viewModelDelegate;

    public SyncSettingsFragment() {
        viewModelDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new SyncViewModelLazy(this, null, new SyncActivityProvider(this), null, null));
    }


    @Override
    public void onDestroy() {
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.SYNC);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(2132082698, rootKey);
        getViewModel().showTab(SettingsViewModel.SettingsTab.SYNC);

        ListPreference opt = (ListPreference) findPreference("sync_frequency");
        Preference syncToDefault = findPreference("sync_to_default");
        Preference sing_in = findPreference("sing_in");
        Preference sing_out = findPreference("sing_out");
        Preference restore_app = findPreference("sync_to_default");
        if (syncToDefault != null) {
            syncToDefault.setOnPreferenceClickListener(pref -> resetSyncPreferencesOnClick(opt, this, pref));
        }

        if (opt != null) {
            opt.setOnPreferenceChangeListener((pref, newValue) -> {
                AppPreferences.putString("sync_frequency", (String) newValue);
                getViewModel().getFileOps().initScheduler(requireContext());
                return true;
            });
        }

        if (sing_in != null) {
            sing_in.setOnPreferenceClickListener(pref -> onSignInClicked(this, pref));
        }
        if (sing_out != null) {
            sing_out.setOnPreferenceClickListener(pref -> onSignOutClicked(this, pref));
        }

        if (restore_app != null) {
            restore_app.setOnPreferenceClickListener(pref -> onSyncDefaultClicked(this, pref));
        }

        if (AppPreferences.getBoolean("connected")) {
            if (sing_in != null) {
                getPreferenceScreen().removePreference(sing_in);
            }
        } else {
            if (opt != null) {
                opt.setEnabled(false);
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
            if (sing_out != null) {
                getPreferenceScreen().removePreference(sing_out);
            }
        }

    }

    private static final boolean resetSyncPreferencesOnClick(ListPreference opt, SyncSettingsFragment target, Preference it) {


        if (opt != null) {
            opt.setValue(target.getString(2131886488));
            // setValue calls no change listener, so the sync is rescheduled here.
            target.getViewModel().getFileOps().initScheduler(target.requireContext());
        }


        SwitchPreference sync_on_start = (SwitchPreference) target.findPreference("sync_on_app_start");
        if (sync_on_start != null) {
            sync_on_start.setChecked(Intrinsics.areEqual("true", target.getString(2131886491)));
        }
        SwitchPreference swipeToSync = (SwitchPreference) target.findPreference("swipe_to_sync");
        if (swipeToSync != null) {
            swipeToSync.setChecked(Intrinsics.areEqual("true", target.getString(2131886486)));
        }
        SwitchPreference syncLocalChanges = (SwitchPreference) target.findPreference("sync_local_changes");
        if (syncLocalChanges != null) {
            syncLocalChanges.setChecked(Intrinsics.areEqual("true", target.getString(2131886490)));
        }
        return false;
    }

    private static final boolean onSignOutClicked(SyncSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        File files = this$0.getViewModel().getFileOps().resolveFile("");
        Intrinsics.checkNotNull(files);
        String[] list = files.list();
        Intrinsics.checkNotNull(list);
        this$0.showSyncResultDialog(list.length != 0);
        return true;
    }

    private static final boolean onSignInClicked(SyncSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        File files = this$0.getViewModel().getFileOps().resolveFile("");
        Intrinsics.checkNotNull(files);
        String[] list = files.list();
        Intrinsics.checkNotNull(list);
        if (list.length == 0) {
            this$0.finishSync(false);
        } else {
            this$0.createSyncDialog();
        }
        return true;
    }



    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelDelegate.getValue();
    }

    private void clearSyncData(boolean clearLocalFiles) {
        getViewModel().getDropboxLogin().logout();
        if (clearLocalFiles) {
            getViewModel().getFileOps().clearCache();
        }
        requireActivity().finish();
    }

    private void finishSync(boolean withRestore) {
        if (withRestore) {
            getViewModel().getFileOps().clearCache();
        }
        getViewModel().getDropboxLogin().startLogin(this.requireContext());
        requireActivity().finish();
    }



    private final MaterialAlertDialogBuilder showSyncResultDialog(boolean clear) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        dialogBuilder.setTitle(2131886422);
        if (clear) {
            dialogBuilder.setMessage(2131886187);
            dialogBuilder.setPositiveButton(2131886186, (dialog, which) -> onSyncResultOk(this, dialog, which));
            dialogBuilder.setNeutralButton(2131886185, (dialog, which) -> onSyncResultDeleteYes(this, dialog, which));
        } else {
            dialogBuilder.setPositiveButton(2131886184, (dialog, which) -> onSyncResultYes(this, dialog, which));
        }
        dialogBuilder.setNegativeButton(2131886133, null);
        dialogBuilder.show();
        return dialogBuilder;
    }

    private AlertDialog showSyncSetupDialog() {
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(2131886426)
                .setMessage(2131886427)
                .setPositiveButton(2131886429, (dialog1, which) -> resetSyncPreferences(this, dialog1, which))
                .setNegativeButton(2131886428, (dialog1, which) -> ignoreDialogClick(dialog1, which))
                .show();
        return dialog;
    }


    private AlertDialog createSyncDialog() {
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(2131886421)
                .setMessage(2131886166)
                .setPositiveButton(2131886166, (dialog1, which) -> onSyncConfirmed(this, dialog1, which))
                .setNeutralButton(2131886165, (dialog1, which) -> onSyncAlternativeConfirmed(this, dialog1, which))
                .setNegativeButton(2131886133, null)
                .show();
        return dialog;
    }


    private static final void resetSyncPreferences(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ListPreference opt = (ListPreference) this$0.findPreference("sync_frequency");
        if (opt != null) {
            opt.setValue(this$0.getString(2131886488));
            // setValue calls no change listener, so the sync is rescheduled here.
            this$0.getViewModel().getFileOps().initScheduler(this$0.requireContext());
        }

        SwitchPreference sync_on_start = (SwitchPreference) this$0.findPreference("sync_on_app_start");
        if (sync_on_start != null) {
            sync_on_start.setChecked(Intrinsics.areEqual("true", this$0.getString(2131886491)));
        }

        SwitchPreference swipeToSync = (SwitchPreference) this$0.findPreference("swipe_to_sync");
        if (swipeToSync != null) {
            swipeToSync.setChecked(Intrinsics.areEqual("true", this$0.getString(2131886486)));
        }

        SwitchPreference syncLocalChanges = (SwitchPreference) this$0.findPreference("sync_local_changes");
        if (syncLocalChanges != null) {
            syncLocalChanges.setChecked(Intrinsics.areEqual("true", this$0.getString(2131886490)));
        }
    }

    private static final void ignoreDialogClick(DialogInterface dialog, int which) {
        // Cancelling only closes the dialog.
    }

    private static final void onSyncResultOk(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.clearSyncData(false);
    }

    private static final void onSyncResultDeleteYes(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.clearSyncData(true);
    }

    private static final void onSyncResultYes(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.clearSyncData(false);
    }

    private static final void onSyncAlternativeConfirmed(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finishSync(true);
    }


    private static final void onSyncConfirmed(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finishSync(false);
    }

    private static final boolean onSyncDefaultClicked(SyncSettingsFragment this$0, Preference it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        this$0.showSyncSetupDialog();
        return true;
    }

}
