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

import j4.f_2;
import j4.j_2;

import java.io.File;

import x4.l_2;

public final class SyncSettingsFragment extends PreferenceFragmentCompat {

    private final f_2 viewModelDelegate;

    public SyncSettingsFragment() {
        viewModelDelegate = j4.g_2.a(j_2.NONE, new SyncViewModelFactory(this, null, new SyncActivityOwner(this), null, null));
    }


    @Override
    public void C0() {
        getViewModel().leaveTab(SettingsViewModel.SettingsTab.SYNC);
        super.C0();
    }

    @Override
    public void V1(Bundle savedInstanceState, String rootKey) {
        d2(2132082698, rootKey);
        getViewModel().showTab(SettingsViewModel.SettingsTab.SYNC);

        ListPreference opt = (ListPreference) d("sync_frequency");
        Preference syncToDefault = d("sync_to_default");
        Preference sing_in = d("sing_in");
        Preference sing_out = d("sing_out");
        Preference restore_app = d("sync_to_default");
        if (syncToDefault != null) {
            syncToDefault.D0(pref -> resetSyncPreferencesOnClick(opt, this, pref));
        }

        if (opt != null) {
            opt.C0((pref, newValue) -> {
                getViewModel().getFileOps().scheduleSync(x1());
                return true;
            });
        }

        if (sing_in != null) {
            sing_in.D0(pref -> onSignInClicked(this, pref));
        }
        if (sing_out != null) {
            sing_out.D0(pref -> onSignOutClicked(this, pref));
        }

        if (restore_app != null) {
            restore_app.D0(pref -> onSyncDefaultClicked(this, pref));
        }

        if (AppPreferences.getBoolean2("connected")) {
            if (sing_in != null) {
                R1().Z0(sing_in);
            }
        } else {
            if (opt != null) {
                opt.v0(false);
            }
            SwitchPreference sync_on_start = (SwitchPreference) d("sync_on_app_start");
            if (sync_on_start != null) {
                sync_on_start.v0(false);
            }
            SwitchPreference swipeToSync = (SwitchPreference) d("swipe_to_sync");
            if (swipeToSync != null) {
                swipeToSync.v0(false);
            }
            SwitchPreference syncLocalChanges = (SwitchPreference) d("sync_local_changes");
            if (syncLocalChanges != null) {
                syncLocalChanges.v0(false);
            }
            Preference sync_to_default = d("sync_to_default");
            if (sync_to_default != null) {
                sync_to_default.v0(false);
            }
            if (sing_out != null) {
                R1().Z0(sing_out);
            }
        }

    }

    private static final boolean resetSyncPreferencesOnClick(ListPreference opt, SyncSettingsFragment target, Preference it) {


        if (opt != null) {
            opt.b1(target.Y(2131886488));
        }


        SwitchPreference sync_on_start = (SwitchPreference) target.d("sync_on_app_start");
        if (sync_on_start != null) {
            sync_on_start.Q0(l_2.a("true", target.Y(2131886491)));
        }
        SwitchPreference swipeToSync = (SwitchPreference) target.d("swipe_to_sync");
        if (swipeToSync != null) {
            swipeToSync.Q0(l_2.a("true", target.Y(2131886486)));
        }
        SwitchPreference syncLocalChanges = (SwitchPreference) target.d("sync_local_changes");
        if (syncLocalChanges != null) {
            syncLocalChanges.Q0(l_2.a("true", target.Y(2131886490)));
        }
        return false;
    }

    private static final boolean onSignOutClicked(SyncSettingsFragment this$0, Preference it) {
        l_2.e(this$0, "this$0");
        l_2.e(it, "it");
        File files = this$0.getViewModel().getFileOps().getFile("");
        l_2.b(files);
        String[] list = files.list();
        l_2.b(list);
        this$0.showSyncResultDialog(list.length == 0);
        return true;
    }

    private static final boolean onSignInClicked(SyncSettingsFragment this$0, Preference it) {
        l_2.e(this$0, "this$0");
        l_2.e(it, "it");
        File files = this$0.getViewModel().getFileOps().getFile("");
        l_2.b(files);
        String[] list = files.list();
        l_2.b(list);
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
            getViewModel().getFileOps().deleteLocalFiles();
        }
        v1().finish();
    }

    private void finishSync(boolean withRestore) {
        if (withRestore) {
            getViewModel().getFileOps().deleteLocalFiles();
        }
        getViewModel().getDropboxLogin().login(this.x1());
        v1().finish();
    }



    private final A2.b_2 showSyncResultDialog(boolean clear) {
        A2.b_2 dialogBuilder = new A2.b_2(x1());
        dialogBuilder.q(2131886422);
        if (clear) {
            dialogBuilder.f(2131886187);
            dialogBuilder.m(2131886186, (dialog, which) -> onSyncResultOk(this, dialog, which));
            dialogBuilder.D(2131886185, (dialog, which) -> onSyncResultDeleteYes(this, dialog, which));
        } else {
            dialogBuilder.m(2131886184, (dialog, which) -> onSyncResultYes(this, dialog, which));
        }
        dialogBuilder.k(2131886133, null);
        dialogBuilder.t();
        return dialogBuilder;
    }

    private AlertDialog showSyncSetupDialog() {
        AlertDialog dialog = new A2.b_2(x1())
                .q(2131886426)
                .f(2131886427)
                .m(2131886429, (dialog1, which) -> resetSyncPreferences(this, dialog1, which))
                .k(2131886428, (dialog1, which) -> ignoreDialogClick(dialog1, which))
                .t();
        return dialog;
    }


    private AlertDialog createSyncDialog() {
        AlertDialog dialog = new A2.b_2(x1())
                .q(2131886421)
                .f(2131886166)
                .m(2131886166, (dialog1, which) -> onSyncConfirmed(this, dialog1, which))
                .D(2131886165, (dialog1, which) -> onSyncAlternativeConfirmed(this, dialog1, which))
                .k(2131886133, null)
                .t();
        return dialog;
    }


    private static final void resetSyncPreferences(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        l_2.e(this$0, "this$0");
        ListPreference opt = (ListPreference) this$0.d("sync_frequency");
        if (opt != null) {
            opt.b1(this$0.Y(2131886488));
        }

        SwitchPreference sync_on_start = (SwitchPreference) this$0.d("sync_on_app_start");
        if (sync_on_start != null) {
            sync_on_start.Q0(l_2.a("true", this$0.Y(2131886491)));
        }

        SwitchPreference swipeToSync = (SwitchPreference) this$0.d("swipe_to_sync");
        if (swipeToSync != null) {
            swipeToSync.Q0(l_2.a("true", this$0.Y(2131886486)));
        }

        SwitchPreference syncLocalChanges = (SwitchPreference) this$0.d("sync_local_changes");
        if (syncLocalChanges != null) {
            syncLocalChanges.Q0(l_2.a("true", this$0.Y(2131886490)));
        }
    }

    private static final void ignoreDialogClick(DialogInterface dialog, int which) {
        // Cancelling only closes the dialog.
    }

    private static final void onSyncResultOk(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        l_2.e(this$0, "this$0");
        this$0.clearSyncData(false);
    }

    private static final void onSyncResultDeleteYes(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        l_2.e(this$0, "this$0");
        this$0.clearSyncData(true);
    }

    private static final void onSyncResultYes(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        l_2.e(this$0, "this$0");
        this$0.clearSyncData(false);
    }

    private static final void onSyncAlternativeConfirmed(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        l_2.e(this$0, "this$0");
        this$0.finishSync(true);
    }


    private static final void onSyncConfirmed(SyncSettingsFragment this$0, DialogInterface dialog, int which) {
        l_2.e(this$0, "this$0");
        this$0.finishSync(false);
    }

    private static final boolean onSyncDefaultClicked(SyncSettingsFragment this$0, Preference it) {
        l_2.e(this$0, "this$0");
        l_2.e(it, "it");
        this$0.showSyncSetupDialog();
        return true;
    }

}
