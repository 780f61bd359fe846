/*
 * Declares the storage operations a sync client needs over paths relative to a remote root, with
 * FileInfo as the value type for listed files. Boolean methods report success, and string methods
 * return a server modification time as text. In DropboxStorage that text is Date.toString, and
 * null means the request produced no result. FileInfo's relPath is mutable so an implementation
 * can rewrite path spelling after listing.
 */
package dropbox;

import java.io.File;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public interface CloudStorage {
    boolean moveFile(String fromPath, String toPath);

    /**
     * The first list holds files with their change times, the second holds folder paths;
     * DropboxStorage gives both without a leading slash.
     */
    Pair<List<FileInfo>, List<String>> listFiles();

    String uploadFile(File file, String relPath);

    String downloadFile(File file, String relPath);

    String getFileMetadata(String filePath);

    boolean createFolder(String folderPath);

    boolean deleteFileOrFolder(String path);

    boolean deleteEmptyFolder(String relPath);

    public final class FileInfo {
        private String relPath;
        private final String lastChange;

        public FileInfo(String relPath, String lastChange) {
            Intrinsics.checkNotNullParameter(relPath, "relPath");
            Intrinsics.checkNotNullParameter(lastChange, "lastChange");
            this.relPath = relPath;
            this.lastChange = lastChange;
        }

        public final String getLastChange() {
            return this.lastChange;
        }

        public final String getRelPath() {
            return this.relPath;
        }

        /**
         * Changing relPath changes hashCode, so an instance must not be changed while it sits in a
         * hash-based collection.
         */
        public final void setRelPath(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            this.relPath = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FileInfo)) {
                return false;
            }
            FileInfo fileInfo = (FileInfo) obj;
            if (!Intrinsics.areEqual(this.relPath, fileInfo.relPath)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.lastChange, fileInfo.lastChange)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (this.relPath.hashCode() * 31) + this.lastChange.hashCode();
        }

        @Override
        public String toString() {
            return "FileInfo(relPath=" + this.relPath + ", lastChange=" + this.lastChange + ')';
        }
    }
}
