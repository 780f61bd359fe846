/*
 * Settings screen for backups that builds its preferences from pref_backup and wires a backup-now
 * button, a periodic-backup switch and a delete-all action to the shared view model's
 * BackupManager. It fills the "k_backups" category with one entry per backup, and each entry opens
 * a dialog that either shares that backup's zip through a FileProvider or deletes it. Every
 * synchronous create or delete is followed by refreshBackupList, so the list and the enabled state
 * of delete-all follow the manager. The keys used with !! must exist in the XML, or the lookups
 * throw.
 */
package eu.eltator.simpletext.dropbox.ui.settings.fragment

import android.content.DialogInterface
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
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import simple.text.dropbox.R
import util.Analytics
import util.Prefs
import viewmodel.BackupViewModel

class BackupSettingsFragment : PreferenceFragmentCompat() {

    /**
     * sharedViewModel scopes BackupViewModel to the host activity, so this fragment reaches the
     * same backupManager as other fragments of that activity.
     */
    private val viewModel: BackupViewModel by sharedViewModel()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_backup, rootKey)

        findPreference<Preference>("k_backup_now")!!.setOnPreferenceClickListener {
            onBackupNowClicked(it)
        }

        findPreference<SwitchPreference>("k_backup_on")!!.apply {
            // The switch is set from the stored "backups_enabled" value each time the preferences
            // are built.
            isChecked = Prefs["backups_enabled"]
            setOnPreferenceChangeListener { preference, newValue ->
                onBackupPeriodicChanged(preference, newValue)
            }
        }

        findPreference<Preference>("k_backup_delete_all")!!.setOnPreferenceClickListener {
            onDeleteAllClicked(it)
        }

        // First fill of the list; later calls rebuild it after backups are created or deleted.
        refreshBackupList()
    }

    private fun onBackupNowClicked(preference: Preference): Boolean {
        Analytics.logEvent("backup_now")

        viewModel.backupManager.apply {
            // GlobalScope is not tied to the fragment, so the backup keeps running after the
            // screen closes; the UI work below therefore goes through activity?, and runs only
            // while the fragment is still added when the posted work comes.
            GlobalScope.launch {
                val backupName = createBackup(true)
                // No new backup was written
                if (backupName.isNullOrBlank()) {
                    activity?.runOnUiThread {
                        if (isAdded) Toast.makeText(requireContext(), R.string.backup_exist, Toast.LENGTH_LONG)
                            .show()
                    }

                } else {
                    activity?.runOnUiThread{
                        if (isAdded) refreshBackupList()
                    }
                }
            }

            // schedule runs right after the coroutine is launched, without waiting for the backup
            // to finish.
            schedule(requireContext())
        }

        return true
    }

    private fun onBackupPeriodicChanged(preference: Preference, newValue: Any?): Boolean {
        // A SwitchPreference hands its proposed state over as a Boolean; returning true below lets
        // the switch take that state.
        val isOn = newValue as Boolean
        Analytics.logEvent("backup_periodic", bundleOf("on" to isOn))
        // The flag is stored before schedule is called, so it already holds the new state when
        // scheduling runs.
        Prefs["backups_enabled"] = isOn

        viewModel.backupManager.apply {
            schedule(requireContext())
        }
        return true
    }

    private fun onDeleteAllClicked(preference: Preference): Boolean {
        showDeleteAllDialog()
        return true
    }

    private fun showDeleteAllDialog() =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete_all_backups)
            .setMessage(R.string.delete_all_backups_mgs)
            .setPositiveButton(R.string.delete) { dialog, _ ->
                Analytics.logEvent("backup_delete", bundleOf("all" to true))
                // Deletion runs on the UI thread before the list is rebuilt, so the refresh sees
                // the emptied backup set.
                viewModel.backupManager.deleteAll()
                refreshBackupList()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

    private fun refreshBackupList() {
        viewModel.backupManager.backups().apply {
            val category = findPreference<PreferenceCategory>("k_backups")!!
            // Clearing first keeps repeated refreshes from adding duplicate entries.
            category.removeAll()

            forEach {
                Preference(requireContext()).apply {
                    // The date is shown as the title and is also the key later passed to
                    // getBackupFile and delete.
                    title = it.date
                    summary = it.label
                    setOnPreferenceClickListener { preference ->
                        onBackupItemClicked(it, preference)
                    }
                    category.addPreference(this)
                }
            }
            // Delete-all is enabled only while at least one backup is listed; for example, after
            // deleting the last backup it turns disabled.
            findPreference<Preference>("k_backup_delete_all")?.isEnabled = isNotEmpty()
        }
    }

    /**
     * let { true } makes the click handler return true, marking the click as handled.
     */
    private fun onBackupItemClicked(item: BackupManager.BackupItem, preference: Preference) =
        showBackupDialog(item.date).let { true }

    private fun showBackupDialog(date: String) =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.backup)
            .setMessage(date)
            .setPositiveButton(R.string.download) { dialog, _ ->
                downloadBackup(date, dialog)
            }
            .setNeutralButton(R.string.delete) { dialog, _ ->
                onDeleteBackupClicked(date, dialog)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

    private fun downloadBackup(date: String, dialog: DialogInterface) {
        Analytics.logEvent("backup_download")

        viewModel.backupManager.getBackupFile(date).run {
            // The authority must match a FileProvider declared for the app; otherwise
            // getUriForFile throws IllegalArgumentException.
            val contentUri = FileProvider.getUriForFile(
                requireActivity(),
                "simple.text.dropbox.authority",
                this
            )

            Intent(Intent.ACTION_SEND).apply {
                type = "application/zip"
                putExtra(Intent.EXTRA_STREAM, contentUri)
                // The read grant lets the receiving app open the content URI without access to the
                // app's own files.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.run {
                // A null chooser title leaves the title to the system.
                startActivity(Intent.createChooser(this, null))
            }
        }
    }

    private fun onDeleteBackupClicked(date: String, dialog: DialogInterface) {
        showDeleteBackupDialog(date)
    }

    private fun showDeleteBackupDialog(date: String) =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete_backup)
            .setMessage(date)
            .setPositiveButton(R.string.delete) { dialog, _ ->
                Analytics.logEvent("backup_delete", bundleOf("all" to false))
                // The backup is deleted by its date, the same key used for downloading.
                viewModel.backupManager.delete(date)
                refreshBackupList()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
}
