/*
 * Holds which settings page is current and hands out the file, login, ads and backup objects it
 * was built with, so every page sharing one instance reads the same objects. Pages call showTab
 * when they build their preferences and leaveTab when they are destroyed. leaveTab steps back only
 * if the named page is still current, so the next page's showTab is never undone by the older
 * page's teardown.
 */
package eu.eltator.simpletext.dropbox.ui.activities.settings;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import ads.AdsManager;

import androidx.lifecycle.ViewModel;

import app.notes.FileOperations;

import backup.BackupManager;

import app.dropbox.DropboxLogin;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsViewModel extends ViewModel {
    public enum SettingsTab { MAIN, ABOUT, BACKUP, EDITOR, EDITOR_ADVANCED,SYNC, THEME }

    /**
     * Current page, starting at MAIN. getTabState exposes it read-only, so only showTab and
     * leaveTab change it.
     */
    private final MutableStateFlow<SettingsTab> tabState;
    private final FileOperations fileOps;
    private final DropboxLogin dropboxLogin;
    private final AdsManager adds;
    private final BackupManager backup;

    public SettingsViewModel(final FileOperations fileOps, final DropboxLogin dropboxLogin, final AdsManager adds, final BackupManager backup) {
        super();
        Intrinsics.checkNotNullParameter(fileOps, "fileOps");
        Intrinsics.checkNotNullParameter(dropboxLogin, "dropboxLogin");
        Intrinsics.checkNotNullParameter(adds, "adds");
        Intrinsics.checkNotNullParameter(backup, "backup");
        this.fileOps = fileOps;
        this.dropboxLogin = dropboxLogin;
        this.adds = adds;
        this.backup = backup;
        tabState = StateFlowKt.MutableStateFlow(SettingsTab.MAIN);
    }

    public final StateFlow<SettingsTab> getTabState() {
        return tabState;
    }

    public final AdsManager getAdds() {
        return adds;
    }

    public final BackupManager getBackup() {
        return backup;
    }

    public final DropboxLogin getDropboxLogin() {
        return dropboxLogin;
    }

    public final FileOperations getFileOps() {
        return fileOps;
    }

    /** Leave a subpage if we actually entered it. */
    public final void leaveTab(final SettingsTab activeTab) {
        Intrinsics.checkNotNullParameter(activeTab, "activeTab");
        // Guard for out-of-order teardown: with the tab at EDITOR_ADVANCED, leaveTab(ABOUT)
        // changes nothing.
        if(this.tabState.getValue() != activeTab) {
            return;
        }

        SettingsTab newTab;
        // EDITOR_ADVANCED sits under EDITOR, so leaving it returns there, for example
        // EDITOR_ADVANCED to EDITOR. Every other page returns to MAIN, and leaving MAIN keeps
        // MAIN.
        switch (activeTab) {
            case EDITOR_ADVANCED:
                newTab = SettingsTab.EDITOR;
                break;

            case ABOUT:
            case BACKUP:
            case EDITOR:
            case SYNC:
            case THEME:
            case MAIN:
            default:
                newTab = SettingsTab.MAIN;
                break;
        }
        tabState.setValue(newTab);
    }

    /** Switch to the given subpage. */
    public final void showTab(final SettingsTab activeTab) {
        Intrinsics.checkNotNullParameter(activeTab, "activeTab");
        // The current value is not checked; the flow simply holds the page named last.
        tabState.setValue(activeTab);
    }
}
