/*
 * Shows the backup settings screen: a list of backups from the activity's shared settings view
 * model, plus controls to back up now, turn periodic backups on or off, share or delete one
 * backup, or delete all of them. onCreatePreferences inflates the XML, attaches listeners to the
 * three fixed preferences, then calls refreshBackups to build the dynamic list. Each action that
 * changes stored backups ends by calling refreshBackups, so the rows and the "delete all" entry
 * stay in step. Single-backup actions pass the entry's date string through the dialogs to pick the
 * backup.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import backup.BackupManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import eu.eltator.simpletext.dropbox.R
import eu.eltator.simpletext.dropbox.ui.activities.settings.SettingsViewModel
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import settings.AnalyticsTracker
import settings.AppPreferences

class BackupSettingsFragment : PreferenceFragmentCompat() {
    /**
     * Scoped to the activity, so this fragment shares one SettingsViewModel instance with the
     * activity and any other fragment that obtains it the same way.
     */
    private val viewModel: SettingsViewModel by activityViewModel()

    /**
     * Clears the k_backups category before adding one row per entry, so repeated calls never
     * duplicate rows; it needs the XML already inflated by onCreatePreferences, or the !! lookup
     * throws.
     */
    private fun refreshBackups() {

        val backups = viewModel.backup.listBackups()
        val category = findPreference<PreferenceCategory>("k_backups")!!
        category.removeAll()

        for (backup in backups) {
            val preference = Preference(requireContext()).apply {
                title = backup.date
                summary = backup.summary
                // The lambda captures this iteration's backup, so each row opens the dialog for
                // its own entry.
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    onBackupItemClick(backup, it)
                }
            }
            category.addPreference(preference)
        }

        // The "delete all" entry is only shown while there are backups
        findPreference<Preference>("k_backup_delete_all")?.isVisible = backups.isNotEmpty()
    }

    /**
     * Returning true marks the click as handled.
     */
    private fun onBackupItemClick(backup: BackupManager.BackupEntry, preference: Preference): Boolean {
        showBackupOptionsDialog(backup.date)
        return true
    }

    /**
     * Share goes straight to shareBackup, while Delete opens a second confirmation dialog instead
     * of deleting at once; Cancel has a null listener and only dismisses.
     */
    private fun showBackupOptionsDialog(date: String) = MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.backup)
        .setMessage(date)
        .setPositiveButton(R.string.share) { _, _ ->
            shareBackup(date)
        }
        .setNeutralButton(R.string.delete) { _, _ ->
            onDeleteOptionClick(date)
        }
        .setNegativeButton(R.string.action_cancel, null)
        .show()

    private fun onDeleteOptionClick(date: String) {
        showDeleteDialog(date)
    }

    /**
     * FileProvider turns the zip file into a content URI under the given authority; if no provider
     * with that authority is declared, getUriForFile throws IllegalArgumentException.
     */
    private fun shareBackup(date: String) {
        AnalyticsTracker.logEvent("backup_download")
        val backupFile: File = viewModel.backup.getZipFile(date)
        val uri = FileProvider.getUriForFile(requireActivity(), "simple.text.dropbox.authority", backupFile)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/zip"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Grants the receiving app read access to the URI, which it could not open otherwise.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, null))
    }

    private fun showDeleteDialog(date: String) = MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.backup_delete_title)
        .setMessage(date)
        .setPositiveButton(R.string.delete) { _, _ ->
            deleteBackup(date)
        }
        .setNegativeButton(R.string.action_cancel, null)
        .show()

    private fun deleteBackup(date: String) {
        // The "all" flag is false here and true in deleteAllBackups, telling the two delete paths
        // apart in the same event.
        AnalyticsTracker.logEvent("backup_delete", bundleOf("all" to false))
        viewModel.backup.deleteBackup(date)
        refreshBackups()
    }

    private fun showDeleteAllDialog()= MaterialAlertDialogBuilder(requireContext())
        .setTitle(R.string.backup_confirm_delete_all_title)
        .setMessage(R.string.backup_confirm_delete_all_text)
        .setPositiveButton(R.string.delete) { _, _ ->
            deleteAllBackups()
        }
        .setNegativeButton(R.string.action_cancel, null)
        .show()

    private fun deleteAllBackups() {
        AnalyticsTracker.logEvent("backup_delete", bundleOf("all" to true))
        viewModel.backup.clearAll()
        refreshBackups()
    }

    //////////////////////////////////////////////////////////////////////////////
    // Listeners
    //////////////////////////////////////////////////////////////////////////////

    private fun onBackupNowClick(preference: Preference): Boolean {
        AnalyticsTracker.logEvent("backup_now")
        // MainScope is not tied to this fragment's lifecycle, so the backup can still finish after
        // the screen closes; activity?. then skips the UI step if the fragment is detached.
        MainScope().launch {
            val path = viewModel.backup.createBackup(true)
            // A null or blank path from createBackup is the only failure signal; it shows a toast
            // instead of refreshing the list.
            if(!path.isNullOrBlank()) {
                activity?.runOnUiThread {
                    refreshBackups()
                }
            } else {
                activity?.runOnUiThread {
                    Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                }
            }
        }
        // Runs right after launch and does not wait for createBackup to finish.
        viewModel.backup.scheduleBackups(requireContext())
        return true
    }

    private fun onBackupEnabledChange(preference: Preference, newValue: Any?): Boolean {
        // SwitchPreference delivers its new value as a Boolean; any other type would make this
        // cast throw.
        val on = newValue as Boolean
        AnalyticsTracker.logEvent("backup_periodic", bundleOf("on" to on))
        // The stored flag is written before scheduleBackups so the scheduler reads the new state;
        // returning true lets the switch take the new value.
        AppPreferences.putBoolean("backups_enabled", on)
        viewModel.backup.scheduleBackups(requireContext())
        return true
    }

    private fun onDeleteAllClick(preference: Preference): Boolean {
        showDeleteAllDialog()
        return true
    }

    /**
     * Pairs with showTab in onCreatePreferences; leaveTab runs before super.onDestroy.
     */
    override fun onDestroy() {
        viewModel.leaveTab(SettingsViewModel.SettingsTab.BACKUP)
        super.onDestroy()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_backup, rootKey)
        viewModel.showTab(SettingsViewModel.SettingsTab.BACKUP)

        findPreference<Preference>("k_backup_now")!!.apply {
            onPreferenceClickListener =  Preference.OnPreferenceClickListener {
                onBackupNowClick(it)
            }
        }

        findPreference<SwitchPreference>("k_backup_on")!!.apply {
            // The switch starts from the backups_enabled flag in AppPreferences, the same key
            // onBackupEnabledChange writes, not from the preference's own stored value.
            isChecked = AppPreferences.getBoolean("backups_enabled")
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener {
                preference, newValue -> onBackupEnabledChange(preference, newValue)
            }
        }

        findPreference<Preference>("k_backup_delete_all")!!.apply {
            onPreferenceClickListener =  Preference.OnPreferenceClickListener {
                onDeleteAllClick(it)
            }
        }

        // Fills the list once at creation; after that, only the create and delete actions refresh
        // it.
        refreshBackups()
    }
}
