package app.notes;

import java.io.File;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

/**
 *  Diese Helperklasse wird verwendet um die Verzeichnisse der App zu erstellen und zu verwalten
 */
public final class AppDirectory {
    private File simpleTextDir;
    private File filesToSyncDir;
    private File dateValuesDir;
    private File folderStructDir;
    private File simpleTextBackupDir;
    private File shareDir;

    /**
     * Initialisierung der Objekt Instanz
     * @param filesDir
     *
     * Speichert Pfadpointer auf die Verzeichnisse, so wie verzeichnet bzw. erstellt diese falls noch nicht vorhanden
     */
    public AppDirectory(File filesDir) {
        Intrinsics.checkNotNullParameter(filesDir, "filesDir");
        File simpleTextDirTmp = new  File(filesDir, "SimpleText");
        simpleTextDirTmp.mkdirs();
        simpleTextDir = simpleTextDirTmp;

        File filesToSyncDirTmp = new  File(filesDir, "FilesToSync");
        filesToSyncDirTmp.mkdirs();
        filesToSyncDir = filesToSyncDirTmp;

        File dateValuesDirTmp = new  File(filesDir, "DateValues");
        dateValuesDirTmp.mkdirs();
        dateValuesDir = dateValuesDirTmp;

        File folderStructDirTmp = new  File(filesDir, "FolderStruct");
        folderStructDirTmp.mkdirs();
        folderStructDir = folderStructDirTmp;

        File simpleTextBackupDirTmp = new  File(filesDir, "SimpleTextBackup");
        simpleTextBackupDirTmp.mkdirs();
        simpleTextBackupDir = simpleTextBackupDirTmp;

        File shareDirTmp = new  File(filesDir, "share");
        FilesKt.deleteRecursively(shareDirTmp); // erase old content
        shareDirTmp.mkdirs(); // always new empty dir
        shareDir = shareDirTmp;
    }

    /**
     * Erstellt die enzelnen Verzeichnisse im App spezifischen Pfad
     */
    public final void createDirectories() {
        File tmp = simpleTextDir;
        FilesKt.deleteRecursively(tmp);
        tmp.mkdir();
        tmp = filesToSyncDir;
        FilesKt.deleteRecursively(tmp);
        tmp.mkdir();
        tmp = dateValuesDir;
        FilesKt.deleteRecursively(tmp);
        tmp.mkdir();
        tmp = folderStructDir;
        FilesKt.deleteRecursively(tmp);
        tmp.mkdir();
        tmp = shareDir;
        FilesKt.deleteRecursively(tmp);
        tmp.mkdir(); // always new empty dir
    }

    public final File getSimpleTextBackupDir() {
        return simpleTextBackupDir;
    }

    public final File getSimpleTextDir() {
        return simpleTextDir;
    }

    public final File getFolderStructDir() {
        return folderStructDir;
    }

    public final File getShareDir() {
        return shareDir;
    }

    public final File getDateValuesDir() {
        return dateValuesDir;
    }

    public final File getFilesToSyncDir() {
        return filesToSyncDir;
    }
}
