/*
 * Implements CloudStorage on the Dropbox v2 files API, taking the client from DropboxLogin on each
 * call. Every operation packs its request into a Function1 class and passes it to
 * executeFilesAction. That method supplies the DbxUserFilesRequests, turns four expected Dropbox
 * error types into a logged false and lets all other exceptions propagate. Because
 * Function1.invoke declares no checked exceptions, actions rethrow them through sneakyThrow.
 * Actions hand results back through Ref holders that the outer method reads after the call.
 */
package dropbox;

import app.dropbox.DropboxLogin;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import logging.AppLog;

import settings.FileUtils;

public final class DropboxStorage implements CloudStorage {
    private final DropboxLogin login;

    public DropboxStorage(DropboxLogin dropboxLogin) {
        Intrinsics.checkNotNullParameter(dropboxLogin, "dropboxLogin");
        this.login = dropboxLogin;
    }

    /**
     * Static accessor the local action classes call with DropboxStorage.this to reach the private
     * normalizePath.
     */
    public static final String toRemotePath(DropboxStorage dropboxStorage, String path) {
        return dropboxStorage.normalizePath(path);
    }

    /**
     * Returns true only when a client and its files requests exist and the action finishes without
     * throwing. A missing client or files object gives false without running the action, and a
     * caught expected error gives false after logging. Callers that need more than success, such
     * as uploadFile or deleteEmptyFolder, read a Ref set inside the action instead.
     */
    private final boolean executeFilesAction(Function1 action) {
        boolean success = false;

        DbxClientV2 client = this.login.getClient();
        if (client != null) {
            DbxUserFilesRequests files = client.files();
            if (files != null) {
                try {
                    action.invoke(files);
                    success = true;
                } catch (Exception e) {
                    // The actions do not declare the Dropbox exceptions they throw
                    if (e instanceof GetMetadataErrorException
                            || e instanceof RelocationErrorException
                            || e instanceof DeleteErrorException
                            || e instanceof CreateFolderErrorException) {
                        // Missing paths, failed moves, failed deletes and folders that cannot be
                        // created (e.g. already there) count as ordinary failures reported by the
                        // false result.
                        AppLog.error(e);
                    } else {
                        // Other exceptions are rethrown unchanged and reach the caller of the
                        // public method unchecked; only the DbxException ones are logged first.
                        if (e instanceof DbxException) {
                            AppLog.error(e);
                        }
                        throw e;
                    }
                }
            }
        }

        return success;
    }

    /**
     * Strips all leading slashes and adds exactly one, so "a/b" and "//a/b" both become "/a/b";
     * trailing slashes are kept.
     */
    private final String normalizePath(String path) {
        return "/" + StringsKt.trimStart(path, '/');
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets call sites write throw sneakyThrow(e), so the
        // compiler sees the branch end. The cast to the erased T means the checked exception is
        // thrown as it is.
        throw (T) thrown;
    }

    @Override
    public boolean moveFile(final String fromPath, final String toPath) {
        Intrinsics.checkNotNullParameter(fromPath, "fromPath");
        Intrinsics.checkNotNullParameter(toPath, "toPath");
        AppLog.debug("moveFile: " + fromPath + " " + toPath);

        // Local class that captures fromPath and toPath; invoke wraps the checked execute so it
        // fits Function1.
        class MoveAction extends Lambda implements Function1 {
            MoveAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                try {
                    execute((DbxUserFilesRequests) obj);
                } catch (DbxException e) {
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) throws DbxException {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                // Both paths are normalized; a failed move raises RelocationErrorException, which
                // executeFilesAction reports as false.
                files.move(DropboxStorage.toRemotePath(DropboxStorage.this, fromPath), DropboxStorage.toRemotePath(DropboxStorage.this, toPath));
            }
        }

        return executeFilesAction(new MoveAction());
    }

    @Override
    public Pair<List<FileInfo>, List<String>> listFiles() {
        AppLog.debug(
                "listAllFilesAndFolders");
        // Filled by ListAllAction and then corrected in place; the returned Pair holds these same
        // two lists.
        final ArrayList<FileInfo> files = new ArrayList<>();
        final List folders = new ArrayList();

        // Orders folder paths by depth, counting slashes, so "a" (0) sorts before "a/b" (1). Equal
        // depths compare equal, and the stable sort keeps such paths in listing order.
        class PathDepthComparator implements Comparator<String> {
            @Override
            public final int compare(String first, String second) {
                int firstDepth = 0;
                for (int i = 0; i < first.length(); i++) {
                    if (first.charAt(i) == '/') {
                        firstDepth++;
                    }
                }
                int secondDepth = 0;
                for (int i = 0; i < second.length(); i++) {
                    if (second.charAt(i) == '/') {
                        secondDepth++;
                    }
                }
                return ComparisonsKt.compareValues(firstDepth, secondDepth);
            }
        }

        // Without a client nothing is listed; empty lists would read as everything deleted.
        if (!executeFilesAction(new ListAllAction(files, folders))) {
            throw sneakyThrow(new DbxException("No Dropbox client"));
        }
        // Sorting puts every parent before its deeper paths, which the loop below needs: a folder
        // corrected by its parent then carries the corrected spelling to its own descendants.
        if (folders.size() > 1) {
            CollectionsKt.sortWith(folders, new PathDepthComparator());
        }

        // For each folder in depth order, its spelling replaces the case-insensitively matching
        // prefix of every deeper folder and every file under it. This costs time proportional to
        // folders times folders plus files.
        Iterator indexIterator = CollectionsKt.getIndices(folders).iterator();
        while (indexIterator.hasNext()) {
            int index = ((IntIterator) indexIterator).nextInt();
            String parent = (String) folders.get(index);
            // Only later indexes are checked: a match needs the parent plus a slash as prefix, so
            // it is strictly deeper and, after the sort, later in the list.
            Iterator laterIterator = RangesKt.until(index + 1, folders.size()).iterator();
            while (laterIterator.hasNext()) {
                int later = ((IntIterator) laterIterator).nextInt();
                // The prefix test, up to the slash, ignores case; the parent spelling replaces the
                // child's matching prefix, e.g. "Docs" turns "docs/x" into "Docs/x".
                if (StringsKt.startsWith((String) folders.get(later), parent + "/", true)) {
                    // The match is character by character, so the replaced prefix has the parent's
                    // length, and substring keeps the child's slash and remainder.
                    folders.set(later, parent + ((String) folders.get(later)).substring(parent.length()));
                }
            }

            // Example: with folders "Docs" and "docs/Sub" and file "docs/sub/a.txt", the "Docs"
            // pass gives "Docs/Sub" and "Docs/sub/a.txt", then the "Docs/Sub" pass gives
            // "Docs/Sub/a.txt".
            for (FileInfo fileInfo : files) {
                if (StringsKt.startsWith(fileInfo.getRelPath(), parent + "/", true)) {
                    fileInfo.setRelPath(parent + fileInfo.getRelPath().substring(parent.length()));
                }
            }
        }

        return new Pair<List<FileInfo>, List<String>>(files, folders);
    }

    /**
     * Inner class rather than local so listFiles can pass in the lists it fills; it only appends
     * and leaves ordering and spelling fixes to listFiles.
     */
    class ListAllAction extends Lambda implements Function1 {
        List files;
        List folders;

        ListAllAction(List files, List folders) {
            super(1);
            this.files = files;
            this.folders = folders;
        }

        @Override
        public Object invoke(Object obj) {
            try {
                execute((DbxUserFilesRequests) obj);
            } catch (DbxException e) {
                throw sneakyThrow(e);
            }
            return Unit.INSTANCE;
        }

        public final void execute(DbxUserFilesRequests requests) throws DbxException {
            String relPath;
            Intrinsics.checkNotNullParameter(requests, "$this$files");
            // A recursive listing of the whole root, so one pass returns every file and folder at
            // every depth, page by page.
            ListFolderResult listing = requests.listFolderBuilder("").withRecursive(Boolean.TRUE).start();
            while (true) {
                // Only file and folder entries are kept, and other metadata kinds are skipped.
                // Leading slashes are stripped so paths are relative, and each file's lastChange
                // is its server modification Date as toString.
                for (Metadata entry : listing.getEntries()) {
                    if (entry instanceof FileMetadata) {
                        String path = entry.getPathDisplay();
                        if (path != null && (relPath = StringsKt.trimStart(path, '/')) != null) {
                            files.add(new FileInfo(relPath, ((FileMetadata) entry).getServerModified().toString()));
                        }
                    } else if (entry instanceof FolderMetadata) {
                        String folderPath = entry.getPathDisplay();
                        if (folderPath != null) {
                            String folderRelPath = StringsKt.trimStart(folderPath, '/');
                            if (folderRelPath != null) {
                                folders.add(folderRelPath);
                            }
                        }
                    }
                }
                // The cursor of the last page fetches the next one; the loop ends when the service
                // reports no more entries.
                if (!listing.getHasMore()) {
                    return;
                }
                listing = requests.listFolderContinue(listing.getCursor());
            }
        }
    }

    @Override
    public String uploadFile(final File file, final String relPath) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(relPath, "relPath");
        AppLog.debug("uploadFile: " + relPath);
        // Holds the FileMetadata the upload returns, because the action's invoke can only return
        // Unit.
        final Ref.ObjectRef result = new Ref.ObjectRef();

        class UploadAction extends Lambda implements Function1 {
            UploadAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((DbxUserFilesRequests) obj);
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // OVERWRITE replaces a remote file at the same path instead of failing on
                        // it.
                        result.element = files.uploadBuilder(DropboxStorage.toRemotePath(DropboxStorage.this, relPath)).withMode(WriteMode.OVERWRITE).uploadAndFinish(fileInputStream);
                    } catch (Throwable e) {
                        // closeFinally closes the stream and attaches any close failure to the
                        // original as suppressed, and the original is then rethrown.
                        CloseableKt.closeFinally(fileInputStream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                } catch (Throwable failure) {
                    // Any failure, including a local file that cannot be opened, leaves the action
                    // unchecked and propagates unless it is one of the four types
                    // executeFilesAction catches.
                    throw sneakyThrow(failure);
                }
            }
        }

        // The boolean is ignored; a null return is how a missing client or a caught error shows.
        executeFilesAction(new UploadAction());
        FileMetadata metadata = (FileMetadata) result.element;
        if (metadata != null) {
            Date modified = metadata.getServerModified();
            if (modified != null) {
                return modified.toString();
            }
        }
        return null;
    }

    @Override
    public String downloadFile(final File file, final String relPath) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(relPath, "relPath");
        AppLog.debug("downloadFile: " + relPath);
        final Ref.ObjectRef result = new Ref.ObjectRef();

        class DownloadAction extends Lambda implements Function1 {
            DownloadAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((DbxUserFilesRequests) obj);
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                try {
                    // Parent directories are created first, and the output stream then creates or
                    // truncates the local file before the request starts.
                    FileUtils.createParentDirs(file);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        result.element = files.download(DropboxStorage.toRemotePath(DropboxStorage.this, relPath)).download(fileOutputStream);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(fileOutputStream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable failure) {
                    throw sneakyThrow(failure);
                }
            }
        }

        executeFilesAction(new DownloadAction());
        FileMetadata metadata = (FileMetadata) result.element;
        if (metadata != null) {
            Date modified = metadata.getServerModified();
            if (modified != null) {
                return modified.toString();
            }
        }
        return null;
    }

    @Override
    public String getFileMetadata(final String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        AppLog.debug("getFileMetadata " + filePath);
        final Ref.ObjectRef result = new Ref.ObjectRef();

        class GetMetadataAction extends Lambda implements Function1 {
            GetMetadataAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                try {
                    execute((DbxUserFilesRequests) obj);
                } catch (DbxException e) {
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) throws DbxException {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                result.element = files.getMetadata(DropboxStorage.toRemotePath(DropboxStorage.this, filePath));
            }
        }

        // A missing path raises GetMetadataErrorException, which is logged and leaves result null,
        // so the method returns null.
        executeFilesAction(new GetMetadataAction());
        FileMetadata metadata = (FileMetadata) result.element;
        if (metadata != null) {
            Date modified = metadata.getServerModified();
            if (modified != null) {
                return modified.toString();
            }
        }
        return null;
    }

    @Override
    public boolean createFolder(final String folderPath) {
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        AppLog.debug("createFolder: " + folderPath);

        class CreateFolderAction extends Lambda implements Function1 {
            CreateFolderAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                try {
                    execute((DbxUserFilesRequests) obj);
                } catch (DbxException e) {
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) throws DbxException {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                files.createFolder(DropboxStorage.toRemotePath(DropboxStorage.this, folderPath));
            }
        }

        return executeFilesAction(new CreateFolderAction());
    }

    @Override
    public boolean deleteFileOrFolder(final String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        AppLog.debug("deleteFileOrFolder: " + path);

        class DeleteAction extends Lambda implements Function1 {
            DeleteAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                try {
                    execute((DbxUserFilesRequests) obj);
                } catch (DbxException e) {
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) throws DbxException {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                // A delete that fails raises DeleteErrorException, which executeFilesAction turns
                // into false.
                files.delete(DropboxStorage.toRemotePath(DropboxStorage.this, path));
            }
        }

        return executeFilesAction(new DeleteAction());
    }

    @Override
    public boolean deleteEmptyFolder(final String relPath) {
        Intrinsics.checkNotNullParameter(relPath, "relPath");
        AppLog.debug(
                "deleteEmptyFolder: " + relPath);
        // A separate flag is needed because executeFilesAction reports true even when the folder
        // had entries and nothing was deleted; the flag records whether the delete actually ran.
        Ref.BooleanRef deleted = new Ref.BooleanRef();

        class DeleteEmptyFolderAction extends Lambda implements Function1 {
            DeleteEmptyFolderAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                try {
                    execute((DbxUserFilesRequests) obj);
                } catch (DbxException e) {
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            }

            public final void execute(DbxUserFilesRequests files) throws DbxException {
                Intrinsics.checkNotNullParameter(files, "$this$files");
                String remotePath = DropboxStorage.toRemotePath(DropboxStorage.this, relPath);
                // A non-recursive listing of the folder. Only when it has no entries at all is the
                // folder deleted, so a folder holding only empty subfolders stays.
                if (files.listFolder(remotePath).getEntries().isEmpty()) {
                    files.delete(remotePath);
                    deleted.element = true;
                }
            }
        }

        executeFilesAction(new DeleteEmptyFolderAction());
        // False when there is no client, the folder is not empty or the delete fails with a caught
        // error.
        return deleted.element;
    }
}
