package dropbox;

import auth.DropboxLogin;

import base.UnitValue;
import base.ValuePair;

import client.DropboxClient;

import collections.ListUtils;
import collections.PrimitiveIntIterator;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.RelocationErrorException;

import comparisons.CompareUtils;

import functions.TextSubmitListener;

import io.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

import ranges.RangeUtils;

import remote.EntryMetadata;
import remote.FileEntry;
import remote.FileRequests;
import remote.FolderEntry;
import remote.FolderListing;
import remote.UploadMode;

import runtime.BooleanHolder;
import runtime.LambdaBase;
import runtime.NullChecks;
import runtime.ObjectHolder;

import settings.DebugLog;
import settings.FileUtils;

import text.StringUtils;

public final class DropboxStorage implements CloudStorage {
    private final DropboxLogin login;

    public DropboxStorage(DropboxLogin dropboxLogin) {
        NullChecks.checkParameter(dropboxLogin, "dropboxLogin");
        this.login = dropboxLogin;
    }

    public static final String toRemotePath(DropboxStorage dropboxStorage, String path) {
        return dropboxStorage.normalizePath(path);
    }

    /**
     * Runs one request against the files client. Returns false when no client or files object is
     * available, or when a known Dropbox error is logged and swallowed; other failures are
     * rethrown.
     */
    private final boolean executeFilesAction(TextSubmitListener textSubmitListener) {
        boolean success = false;

        DropboxClient client = this.login.getClient();
        if (client != null) {
            FileRequests files = client.files();
            if (files != null) {
                try {
                    textSubmitListener.invoke(files);
                    success = true;
                } catch (Exception e) {
                    // The actions do not declare the Dropbox exceptions they throw
                    if (e instanceof GetMetadataErrorException
                            || e instanceof RelocationErrorException
                            || e instanceof DeleteErrorException) {
                        // Missing paths, failed moves and failed deletes count as ordinary
                        // failures reported by the false result.
                        Logger.tree.error(e);
                    } else {
                        if (e instanceof DbxException) {
                            Logger.tree.error(e);
                        }
                        // Any other exception, including a generic DbxException after logging,
                        // reaches the caller.
                        throw e;
                    }
                }
            }
        }

        return success;
    }

    private final String normalizePath(String path) {
        // Exactly one leading slash, e.g. "//a/b" and "a/b" both become "/a/b"; the empty path
        // becomes "/".
        return "/" + StringUtils.trimStart(path, '/');
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions cross interfaces that do not declare them;
        // the return type only lets callers write throw.
        throw (T) thrown;
    }

    @Override
    public boolean moveFile(final String fromPath, final String toPath) {
        NullChecks.checkParameter(fromPath, "fromPath");
        NullChecks.checkParameter(toPath, "toPath");
        Logger.tree.debug("moveFile: " + fromPath + " " + toPath);

        class MoveAction extends LambdaBase implements TextSubmitListener {
            MoveAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                files.move(DropboxStorage.toRemotePath(DropboxStorage.this, fromPath), DropboxStorage.toRemotePath(DropboxStorage.this, toPath));
            }
        }

        return executeFilesAction(new MoveAction());
    }

    @Override
    public ValuePair listFiles() {
        Logger.tree.debug(
                "listAllFilesAndFolders");
        final ArrayList<FileInfo> arrayList = new ArrayList<>();
        final List folders = new ArrayList();

        // Orders by slash count, so parents sort before their descendants; e.g. "a" has depth 0
        // and "a/b" has depth 1.
        class PathDepthComparator implements Comparator<String> {
            @Override
            public final int compare(String first, String second) {
                int i = 0;
                for (int i2 = 0; i2 < first.length(); i2++) {
                    if (first.charAt(i2) == '/') {
                        i++;
                    }
                }
                Integer firstDepth = (i);
                int i3 = 0;
                for (int i4 = 0; i4 < second.length(); i4++) {
                    if (second.charAt(i4) == '/') {
                        i3++;
                    }
                }
                return CompareUtils.compareValues(firstDepth, (i3));
            }
        }

        executeFilesAction(new ListAllAction(arrayList, folders));
        // Sorting must come first: the prefix pass below relies on each parent being processed
        // before its children.
        if (folders.size() > 1) {
            ListUtils.sortWith(folders, new PathDepthComparator());
        }

        Iterator indexIterator = ListUtils.indices(folders).iterator();
        while (indexIterator.hasNext()) {
            int index = ((PrimitiveIntIterator) indexIterator).nextInt();
            String parent = (String) folders.get(index);
            Iterator laterIterator = RangeUtils.until(index + 1, folders.size()).iterator();
            while (laterIterator.hasNext()) {
                int i2 = ((PrimitiveIntIterator) laterIterator).nextInt();
                // The prefix test ignores case; the parent spelling replaces the child's matching
                // prefix, e.g. "Docs" turns "docs/x" into "Docs/x".
                if (StringUtils.startsWith((String) folders.get(i2), parent, true)) {
                    folders.set(i2, parent + ((String) folders.get(i2)).substring(parent.length()));
                }
            }

            // Files are fixed by every folder in depth order, so the deepest matching folder's
            // spelling wins last.
            for (FileInfo fileInfo : arrayList) {
                if (StringUtils.startsWith(fileInfo.getRelPath(), parent, true)) {
                    fileInfo.setRelPath(parent + fileInfo.getRelPath().substring(parent.length()));
                }
            }
        }

        return new ValuePair(arrayList, folders);
    }

    class ListAllAction extends LambdaBase implements TextSubmitListener {
        List files;
        List folders;

        ListAllAction(List list, List folders) {
            super(1);
            this.files = list;
            this.folders = folders;
        }

        @Override
        public Object invoke(Object obj) {
            execute((FileRequests) obj);
            return UnitValue.INSTANCE;
        }

        public final void execute(FileRequests requests) {
            String relPath;
            NullChecks.checkParameter(requests, "$this$files");
            // A recursive listing from the root; the results are paged.
            FolderListing listing = requests.listFolderBuilder("").withRecursive(Boolean.TRUE).start();
            while (true) {
                for (EntryMetadata entry : (List<EntryMetadata>) listing.getEntries()) {
                    if (entry instanceof FileEntry) {
                        String path = entry.getPath();
                        if (path != null && (relPath = StringUtils.trimStart(path, '/')) != null) {
                            files.add(new FileInfo(relPath, ((FileEntry) entry).getServerModified().toString()));
                        }
                    } else if (entry instanceof FolderEntry) {
                        String folderPath = entry.getPath();
                        if (folderPath != null) {
                            String folderRelPath = StringUtils.trimStart(folderPath, '/');
                            if (folderRelPath != null) {
                                folders.add(folderRelPath);
                            }
                        }
                    }
                }
                // Keeps following the cursor until the server reports no more pages, otherwise
                // large trees come back truncated.
                if (!listing.hasMore()) {
                    return;
                }
                listing = requests.listFolderContinue(listing.getCursor());
            }
        }
    }

    @Override
    public String uploadFile(final File file, final String relPath) {
        NullChecks.checkParameter(file, "file");
        NullChecks.checkParameter(relPath, "relPath");
        Logger.tree.debug("uploadFile: " + relPath);
        final ObjectHolder result = new ObjectHolder();

        class UploadAction extends LambdaBase implements TextSubmitListener {
            UploadAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // OVERWRITE replaces an existing remote file instead of failing or
                        // renaming.
                        result.element = files.uploadBuilder(DropboxStorage.toRemotePath(DropboxStorage.this, relPath)).withMode(UploadMode.OVERWRITE).uploadAndFinish(fileInputStream);
                    } catch (Throwable e) {
                        // Closes the stream while keeping the original failure as the one
                        // rethrown.
                        CloseUtils.closeFinally(fileInputStream, e);
                        throw e;
                    }
                    CloseUtils.closeFinally(fileInputStream, null);
                } catch (Throwable failure) {
                    throw sneakyThrow(failure);
                }
            }
        }

        executeFilesAction(new UploadAction());
        // Null when the upload did not complete, so the method returns null.
        FileEntry metadata = (FileEntry) result.element;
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
        NullChecks.checkParameter(file, "file");
        NullChecks.checkParameter(relPath, "relPath");
        Logger.tree.debug("downloadFile: " + relPath);
        final ObjectHolder result = new ObjectHolder();

        class DownloadAction extends LambdaBase implements TextSubmitListener {
            DownloadAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                try {
                    // Parent directories must exist before FileOutputStream can create the file.
                    FileUtils.createParentDirs(file);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        result.element = files.download(DropboxStorage.toRemotePath(DropboxStorage.this, relPath)).downloadTo(fileOutputStream);
                    } catch (Throwable e) {
                        CloseUtils.closeFinally(fileOutputStream, e);
                        throw e;
                    }
                    CloseUtils.closeFinally(fileOutputStream, null);
                } catch (Throwable failure) {
                    throw sneakyThrow(failure);
                }
            }
        }

        executeFilesAction(new DownloadAction());
        FileEntry metadata = (FileEntry) result.element;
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
        NullChecks.checkParameter(filePath, "filePath");
        DebugLog.INSTANCE.log("getFileMetadata " + filePath);
        final ObjectHolder result = new ObjectHolder();

        class GetMetadataAction extends LambdaBase implements TextSubmitListener {
            GetMetadataAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                result.element = files.getMetadata(DropboxStorage.toRemotePath(DropboxStorage.this, filePath));
            }
        }

        executeFilesAction(new GetMetadataAction());
        // The cast assumes the path names a file; metadata of a folder would throw
        // ClassCastException here.
        FileEntry metadata = (FileEntry) result.element;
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
        NullChecks.checkParameter(folderPath, "folderPath");
        Logger.tree.debug("createFolder: " + folderPath);

        class CreateFolderAction extends LambdaBase implements TextSubmitListener {
            CreateFolderAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                files.createFolder(DropboxStorage.toRemotePath(DropboxStorage.this, folderPath));
            }
        }

        return executeFilesAction(new CreateFolderAction());
    }

    @Override
    public boolean deleteFileOrFolder(final String path) {
        NullChecks.checkParameter(path, "path");
        Logger.tree.debug("deleteFileOrFolder: " + path);

        class DeleteAction extends LambdaBase implements TextSubmitListener {
            DeleteAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                files.delete(DropboxStorage.toRemotePath(DropboxStorage.this, path));
            }
        }

        return executeFilesAction(new DeleteAction());
    }

    @Override
    public boolean deleteEmptyFolder(final String relPath) {
        NullChecks.checkParameter(relPath, "relPath");
        Logger.tree.debug(
                "deleteEmptyFolder: " + relPath);
        // Reports whether a delete happened, unlike the action result, which only says the call
        // did not fail.
        BooleanHolder deleted = new BooleanHolder();

        class DeleteEmptyFolderAction extends LambdaBase implements TextSubmitListener {
            DeleteEmptyFolderAction() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                execute((FileRequests) obj);
                return UnitValue.INSTANCE;
            }

            public final void execute(FileRequests files) {
                NullChecks.checkParameter(files, "$this$files");
                String remotePath = DropboxStorage.toRemotePath(DropboxStorage.this, relPath);
                BooleanHolder deletedFlag = deleted;
                // Only the first page is checked; a folder with any entries is left untouched.
                if (files.listFolder(remotePath).getEntries().isEmpty()) {
                    files.delete(remotePath);
                    deletedFlag.element = true;
                }
            }
        }

        executeFilesAction(new DeleteEmptyFolderAction());
        return deleted.element;
    }
}
