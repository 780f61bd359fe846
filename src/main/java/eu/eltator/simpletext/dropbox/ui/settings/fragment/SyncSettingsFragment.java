package eu.eltator.simpletext.dropbox.ui.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import dropbox.DropboxHelper;

import h8.j_2;

import j5.b_2;

import java.io.File;

import pref.SharedPref;

import simple.text.dropbox.R;

import sync.SyncHelper;

import t8.i_2;

import viewmodel.SettingsViewModel;

/**
 * Settings screen for the sync account and sync options. Every preference is looked up by key and
 * null-checked, so a key missing from pref_sync leaves that entry without handlers rather than
 * failing.
 */
public final class SyncSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Built through the $2 factory, which asks for SettingsViewModel.class; getViewModel casts the
     * result to that type.
     */
    private final h8.f_2 viewModel = h8.g_2.a(j_2.NONE,
            new SyncSettingsFragment$special$$inlined$sharedViewModel$default$2(this, null, new SyncSettingsFragment$special$$inlined$sharedViewModel$default$1(this), null));

    /**
     * With hasFiles true the user chooses between keeping and deleting local files. Otherwise the
     * single button disconnects and keeps local files (deleteLocal false). Cancel has no listener.
     */
    private final b_2 showSignOutDialog(boolean hasFiles) {
        b_2 builder = new b_2(requireContext());
        builder.q(R.string.pref_title_sign_out);
        if (hasFiles) {
            builder.f(R.string.disconnect_warning);
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            builder.m(R.string.disconnect_keep_btn, (dialog, which) -> onSignOutKeepClicked(fragment, dialog, which));
            builder.D(R.string.disconnect_delete_btn, (dialog, which) -> onSignOutDeleteClicked(fragment, dialog, which));
        } else {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            builder.m(R.string.disconnect, (dialog, which) -> onDisconnectClicked(fragment, dialog, which));
        }
        builder.k(R.string.cancel, null);
        builder.t();
        return builder;
    }

    /**
     * Keep path: disconnect only, local files stay.
     */
    private static final void onSignOutKeepClicked(SyncSettingsFragment fragment, DialogInterface noName_0, int noName_1) {
        i_2.d(fragment, "this$0");
        fragment.disconnectAndFinish(false);
    }

    /**
     * Delete path: disconnect, then delete local files, then finish.
     */
    private static final void onSignOutDeleteClicked(SyncSettingsFragment fragment, DialogInterface noName_0, int noName_1) {
        i_2.d(fragment, "this$0");
        fragment.disconnectAndFinish(true);
    }

    private static final void onDisconnectClicked(SyncSettingsFragment fragment, DialogInterface noName_0, int noName_1) {
        i_2.d(fragment, "this$0");
        fragment.disconnectAndFinish(false);
    }

    private final androidx.appcompat.app.AlertDialog showSyncToDefaultDialog() {
        final SyncSettingsFragment fragment = SyncSettingsFragment.this;
        return new b_2(requireContext())
                .q(R.string.pref_title_sync_to_default)
                .f(R.string.pref_title_sync_to_default_aux)
                .m(R.string.pref_title_sync_to_default_yes, (dialog, which) -> onSyncToDefaultConfirmed(fragment, dialog, which))
                .k(R.string.pref_title_sync_to_default_no, (dialog, which) -> onSyncToDefaultCancelled(dialog, which))
                .t();
    }

    /**
     * Resets the same four settings as onSyncToDefaultPreferenceClick; keep both lists in step
     * when adding a sync setting. Defaults come from string resources, so the switches compare the
     * resource text against the literal "true".
     */
    private static final void onSyncToDefaultConfirmed(SyncSettingsFragment fragment, DialogInterface noName_0, int noName_1) {
        i_2.d(fragment, "this$0");
        ListPreference syncFrequencyPref = (ListPreference) fragment.findPreference("sync_frequency");
        if (syncFrequencyPref != null) {
            syncFrequencyPref.T0(fragment.U(R.string.sync_frequency_default));
        }
        SwitchPreference syncOnAppStartPref = (SwitchPreference) fragment.findPreference("sync_on_app_start");
        if (syncOnAppStartPref != null) {
            syncOnAppStartPref.I0(i_2.a("true", fragment.U(R.string.sync_on_app_start_default)));
        }
        SwitchPreference swipeToSyncPref = (SwitchPreference) fragment.findPreference("swipe_to_sync");
        if (swipeToSyncPref != null) {
            swipeToSyncPref.I0(i_2.a("true", fragment.U(R.string.swipe_to_sync_default)));
        }
        SwitchPreference syncLocalChangesPref = (SwitchPreference) fragment.findPreference("sync_local_changes");
        if (syncLocalChangesPref != null) {
            syncLocalChangesPref.I0(i_2.a("true", fragment.U(R.string.sync_local_changes_default)));
        }
    }

    private static final void onSyncToDefaultCancelled(DialogInterface noName_0, int noName_1) {
    }

    /**
     * Wires the click and change handlers, then branches on the stored "connected" flag to decide
     * which entries are touched.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        setPreferencesFromResource(R.xml.pref_sync, str);

        final ListPreference listPreference = (ListPreference) findPreference("sync_frequency");
        Preference syncToDefault = findPreference("sync_to_default");
        if (syncToDefault != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            syncToDefault.v0(clicked -> onSyncToDefaultPreferenceClick(listPreference, fragment, clicked));
        }
        // The frequency handler is only attached when the list entry exists in the layout.
        if (listPreference != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            listPreference.u0((changedPreference, newValue) -> onSyncFrequencyChange(fragment, changedPreference, newValue));
        }

        // The keys really are spelled "sing_in" and "sing_out" and must match pref_sync exactly.
        // Otherwise the lookup returns null and the entry gets no click handler.
        final Preference signInPref = findPreference("sing_in");
        final Preference signOutPref = findPreference("sing_out");
        // Same key as syncToDefault above, looked up a second time and given its own handler.
        final Preference syncToDefaultButton = findPreference("sync_to_default");
        if (signInPref != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            signInPref.v0(clicked -> onSignInClick(fragment, clicked));
        }
        if (signOutPref != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            signOutPref.v0(clicked -> onSignOutClick(fragment, clicked));
        }
        if (syncToDefaultButton != null) {
            final SyncSettingsFragment fragment = SyncSettingsFragment.this;
            syncToDefaultButton.v0(clicked -> onResetSyncClick(fragment, clicked));
        }
        // When connected, only the sign-in entry is affected. When not connected, the four sync
        // settings, the reset entry and the sign-out entry are.
        if (SharedPref.getBoolean("connected")) {
            if (signInPref != null) {
                N1().R0(signInPref);
            }
        } else {
            ListPreference syncFrequencyPref = (ListPreference) findPreference("sync_frequency");
            if (syncFrequencyPref != null) {
                syncFrequencyPref.n0(false);
            }
            SwitchPreference syncOnAppStartPref = (SwitchPreference) findPreference("sync_on_app_start");
            if (syncOnAppStartPref != null) {
                syncOnAppStartPref.n0(false);
            }
            SwitchPreference swipeToSyncPref = (SwitchPreference) findPreference("swipe_to_sync");
            if (swipeToSyncPref != null) {
                swipeToSyncPref.n0(false);
            }
            SwitchPreference syncLocalChangesPref = (SwitchPreference) findPreference("sync_local_changes");
            if (syncLocalChangesPref != null) {
                syncLocalChangesPref.n0(false);
            }
            Preference syncToDefaultPref = findPreference("sync_to_default");
            if (syncToDefaultPref != null) {
                syncToDefaultPref.n0(false);
            }
            if (signOutPref != null) {
                N1().R0(signOutPref);
            }
        }
    }

    /**
     * The new value is not passed on; rescheduling gets only the context.
     */
    private static final boolean onSyncFrequencyChange(SyncSettingsFragment fragment, Preference noName_0, Object noName_1) {
        i_2.d(fragment, "this$0");
        SyncHelper syncHelper = fragment.getViewModel().getSyncHelper();
        Context requireContext = fragment.requireContext();
        i_2.c(requireContext, "requireContext()");
        syncHelper.rescheduleSync(requireContext);
        return true;
    }

    /**
     * Local files are deleted before authenticate runs, and the activity is finished last, so
     * nothing on this screen runs after the hand-off.
     */
    private final void signOutAndFinish(boolean deleteLocal) {
        if (deleteLocal) {
            getViewModel().getSyncHelper().deleteLocalFiles();
        }
        DropboxHelper dropboxHelper = getViewModel().getDropboxHelper();
        Context requireContext = requireContext();
        i_2.c(requireContext, "requireContext()");
        dropboxHelper.authenticate(requireContext);
        requireActivity().finish();
    }

    /**
     * Disconnects before deleting, so local files are removed only after the account link is
     * dropped.
     */
    private final void disconnectAndFinish(boolean deleteLocal) {
        getViewModel().getDropboxHelper().disconnect();
        if (deleteLocal) {
            getViewModel().getSyncHelper().deleteLocalFiles();
        }
        requireActivity().finish();
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModel.getValue();
    }

    /**
     * Resets the sync settings to their resource defaults straight away, without the confirmation
     * dialog.
     */
    private static final boolean onSyncToDefaultPreferenceClick(ListPreference listPreference, SyncSettingsFragment fragment, Preference noName_1) {
        i_2.d(fragment, "this$0");
        i_2.d(noName_1, "it");
        if (listPreference != null) {
            listPreference.T0(fragment.U(R.string.sync_frequency_default));
        }
        SwitchPreference syncOnAppStartPref = (SwitchPreference) fragment.findPreference("sync_on_app_start");
        if (syncOnAppStartPref != null) {
            syncOnAppStartPref.I0(i_2.a("true", fragment.U(R.string.sync_on_app_start_default)));
        }
        SwitchPreference swipeToSyncPref = (SwitchPreference) fragment.findPreference("swipe_to_sync");
        if (swipeToSyncPref != null) {
            swipeToSyncPref.I0(i_2.a("true", fragment.U(R.string.swipe_to_sync_default)));
        }
        SwitchPreference syncLocalChangesPref = (SwitchPreference) fragment.findPreference("sync_local_changes");
        if (syncLocalChangesPref != null) {
            syncLocalChangesPref.I0(i_2.a("true", fragment.U(R.string.sync_local_changes_default)));
        }
        return false;
    }

    /**
     * File.list() returns null when the path is not a readable directory. A non-empty listing asks
     * the user about the files; an empty one goes straight to signOutAndFinish(false).
     */
    private static final boolean onSignInClick(SyncSettingsFragment fragment, Preference noName_1) {
        i_2.d(fragment, "this$0");
        i_2.d(noName_1, "it");
        File file = fragment.getViewModel().getSyncHelper().getLocalFile("");
        i_2.b(file);
        String[] list = file.list();
        i_2.b(list);
        if (!(list.length == 0)) {
            fragment.showSignInDialog();
            return true;
        }
        fragment.signOutAndFinish(false);
        return true;
    }

    private static final boolean onSignOutClick(SyncSettingsFragment fragment, Preference noName_1) {
        i_2.d(fragment, "this$0");
        i_2.d(noName_1, "it");
        // Lists the same directory as onSignInClick.
        File file = fragment.getViewModel().getSyncHelper().getLocalFile("");
        i_2.b(file);
        String[] list = file.list();
        i_2.b(list);
        fragment.showSignOutDialog(list.length != 0);
        return true;
    }

    private static final boolean onResetSyncClick(SyncSettingsFragment fragment, Preference noName_1) {
        i_2.d(fragment, "this$0");
        i_2.d(noName_1, "it");
        fragment.showSyncToDefaultDialog();
        return true;
    }

    /**
     * Keep calls signOutAndFinish(false); delete calls signOutAndFinish(true), which removes local
     * files before authenticating.
     */
    private final androidx.appcompat.app.AlertDialog showSignInDialog() {
        final SyncSettingsFragment fragment = SyncSettingsFragment.this;
        return new b_2(requireContext())
                .q(R.string.pref_title_sign_in)
                .f(R.string.connect_keep_btn)
                .m(R.string.connect_keep_btn, (dialog, which) -> onSignInKeepClicked(fragment, dialog, which))
                .D(R.string.connect_delete_btn, (dialog, which) -> onSignInDeleteClicked(fragment, dialog, which))
                .k(R.string.cancel, null)
                .t();
    }

    private static final void onSignInKeepClicked(SyncSettingsFragment fragment, DialogInterface noName_0, int noName_1) {
        i_2.d(fragment, "this$0");
        fragment.signOutAndFinish(false);
    }

    private static final void onSignInDeleteClicked(SyncSettingsFragment fragment, DialogInterface noName_0, int noName_1) {
        i_2.d(fragment, "this$0");
        fragment.signOutAndFinish(true);
    }
}
