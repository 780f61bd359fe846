package app.notes;

import content.FileContent;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import enums.EnumEntryList;
import enums.EnumEntryLists;
import functions.ParametersSupplier;
import functions.TextSubmitListener;
import functions.WriteCallback;

public abstract interface FileOperations {
    public abstract boolean isInitialized();

    public abstract void init(Context context);

    public abstract String sanitizeName(String name);

    public abstract void setDebug(boolean debug);

    public abstract void flush();

    public abstract File getRootDir();

    public abstract ArrayList listRoots();

    public abstract boolean canAccess(boolean read, boolean write, boolean exec,
                                      TextSubmitListener job);

    public abstract File getFile(String name);

    public abstract String getFileDisplayName(String folderStructPath,
                                              String name);

    public abstract ArrayList listFolders(String folderStructPath);

    public abstract ArrayList listFiles(String folderStructPath);

    public abstract NameCheckResult createFolder(String name,
                                                 TextSubmitListener job);

    public abstract NameCheckResult newFile(String name, String fileTopic,
                                            TextSubmitListener job);

    public abstract NameCheckResult duplicateFile(String nameSource,
                                                  String nameCopy,
                                                  TextSubmitListener job);

    public abstract NameCheckResult renameFile(String nameSource,
                                               String nameDest,
                                               TextSubmitListener job);

    public abstract NameCheckResult moveFile(String nameSource, String folderDest,
                                             TextSubmitListener job);

    public abstract NameCheckResult copyFile(String nameSource, String nameDest,
                                             TextSubmitListener job);

    public abstract void setParameters(ParametersSupplier listener);

    public abstract void writeFile(String name, String fileName, boolean mainFile,
                                   FileContent content, WriteCallback callback);

    public abstract NameCheckResult deleteFile(String name,
                                               TextSubmitListener job);

    public abstract NameCheckResult deleteFolder(String name,
                                                 TextSubmitListener job);

    public static abstract class FileStoreApiDefaults {
        public static NameCheckResult newFileWithDefaults(FileOperations fileStore, String name, String fileTopic,
                                                          TextSubmitListener job, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: newFile");
            } else {
                if ((i & 2) != 0) {
                    fileTopic = null;
                }

                return fileStore.newFile(name, fileTopic, job);
            }
        }
    }

    public static enum NameCheckResult {
        OK,
        NAME_CONFLICT,
        NAME_CONFLICT_LOWERCASE,
        BLANK_NAME,
        SAME_NAME,
        FOLDER_NOT_EMPTY,
        IO_EXCEPTION,
        FILE_MISSING,
        FOLDER_MISSING,
        CONTAINS_LEADING_SLASH;

        private static final EnumEntryList ALL_VALUES = EnumEntryLists.of(values());
    }
}
