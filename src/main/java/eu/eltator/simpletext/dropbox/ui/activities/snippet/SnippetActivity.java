package eu.eltator.simpletext.dropbox.ui.activities.snippet;

import kotlin.sequences.SequencesKt;

import databinding.SnippetBinding;

import app.notes.FileOperations;

import settings.AnalyticsTracker;
import settings.AppPreferences;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelStore;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;

import messages.ResultMessages;

import app.sync.SyncStatus;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

import org.koin.viewmodel.GetViewModelKt;

import org.koin.core.scope.Scope;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import viewmodel.AppViewModel;

import eu.eltator.simpletext.dropbox.ui.activities.editor.TextEditorActivity;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SnippetActivity extends AppCompatActivity {
    private SnippetBinding binding;
    private boolean appendMode;
    private String subject;
    private final boolean includeSubject;
    private String passedText;
    private final Lazy viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> {
        ViewModelStore store = getViewModelStore();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(extras, "<get-defaultViewModelCreationExtras>(...)");
        Scope scope = AndroidKoinScopeExtKt.getKoinScope(this);
        KClass modelClass = Reflection.getOrCreateKotlinClass(AppViewModel.class);
        Intrinsics.checkNotNull(store);
        return GetViewModelKt.resolveViewModel(modelClass, store, null, extras, null, scope, null);
    });
    /**
     * This is the file name remembered from the last append. onCreate clears it when the
     * remembered folder is no longer listed, so a name from another folder is never preselected.
     */
    private String selectedFileName = AppPreferences.getString("old_file_name_selection_move_dialog");
    private String selectedFolder;
    private final Lazy fileNameAdapter;
    private final Lazy folderAdapter;
    private final Lazy newFileHint;

    public SnippetActivity() {
        // A missing preference becomes "", so the lookup "/" + selectedFolder resolves to the root
        // entry "/".
        String s = AppPreferences.getString("old_folder_selection_append");
        selectedFolder = s == null ? "" : s;
        appendMode = AppPreferences.getBoolean("was_last_time_append");
        // includeSubject holds the inverse of the stored "include_snippet_subject" flag. The
        // subject is prepended to the text only while this field is false.
        includeSubject = !AppPreferences.getBoolean("include_snippet_subject");
        fileNameAdapter = LazyKt.lazy(() -> createSpinnerAdapter());
        folderAdapter = LazyKt.lazy(() -> {
            ArrayAdapter adapter = createSpinnerAdapter();
            Iterable iterable = getViewModel().getFileOperations().listAllFolders();
            Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                // Each folder is listed with a leading "/", which is why lookups use "/" +
                // selectedFolder. Callers strip the slash again with trimChar when they read the
                // selection.
                collection.add("/" + (String) iterator.next());
            }
            adapter.addAll(collection);
            return adapter;
        });
        // The padded hint is the placeholder item shown when a folder has no files.
        // updateButtonVisibility detects it by comparing item 0 with this exact string.
        newFileHint = LazyKt.lazy(() -> " " + getString(2131886349) + " ");
    }

    /**
     * Both the closed spinner and its drop-down rows use 16sp text that wraps over several lines,
     * so long paths and names stay readable.
     */
    private final ArrayAdapter createSpinnerAdapter() {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View dropDownView = super.getDropDownView(position, convertView, parent);
                TextView text = dropDownView.findViewById(android.R.id.text1);
                text.setTextSize(2, 16.0F);
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                text.setSingleLine(false);
                Intrinsics.checkNotNull(dropDownView);
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Intrinsics.checkNotNullParameter(parent, "parent");
                View view1 = super.getView(position, convertView, parent);
                Intrinsics.checkNotNullExpressionValue(view1, "getView(...)");
                TextView text = view1.findViewById(android.R.id.text1);
                text.setTextSize(2, 16.0F);
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                text.setSingleLine(false);
                return view1;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * In append mode the target is the file chosen in the spinner. Otherwise it is the typed name,
     * and a blank entry falls back to the suggested name shown as the input's hint.
     */
    private final String getFileNameInput() {
        boolean isAppend = appendMode;
        SnippetBinding b = null;
        if (isAppend) {
            SnippetBinding b1 = binding;
            if (b1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                b = b1;
            }
            return b.fileNameSpinner.getSelectedItem().toString();
        } else {
            String s;
            SnippetBinding b1 = binding;
            if (b1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                b1 = null;
            }
            s = b1.fileNameInput.getText().toString();
            if (!StringsKt.isBlank(s)) {
            } else {
                s = null;
            }
            if (s != null) {
                return s;
            }
            SnippetBinding b2 = binding;
            if (b2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                b = b2;
            }
            return b.fileNameInput.getHint().toString();
        }
    }

    private final String getFolderPath() {
        SnippetBinding b = binding;
        if (b == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b = null;
        }
        return StringsKt.trim(b.folderSpinner.getSelectedItem().toString(), '/');
    }

    /**
     * Slashes are trimmed from both ends, so a root folder does not leave a leading slash. For
     * example, folder "" with file "a.txt" gives "/a.txt", which becomes "a.txt", and folder
     * "docs" gives "docs/a.txt".
     */
    private final String getFullPath() {
        return StringsKt.trim(getFolderPath() + "/" + getFileNameInput(), '/');
    }

    private final ArrayAdapter getFileNameAdapter() {
        return (ArrayAdapter) fileNameAdapter.getValue();
    }

    private final ArrayAdapter getFolderAdapter() {
        return (ArrayAdapter) folderAdapter.getValue();
    }

    private final String getNewFileHint() {
        return (String) newFileHint.getValue();
    }

    private final AppViewModel getViewModel() {
        return (AppViewModel) viewModel.getValue();
    }


    /**
     * The subject line goes in front of the passed text only when three things hold: the subject
     * is non-blank, the file name field is non-blank, and includeSubject is false. For example,
     * subject "S" with text "T" gives "S\nT". saveAndOpen uses this when creating a file.
     */
    private final String getAppendedText() {
        String m;
        String s;
        String s1 = subject;
        SnippetBinding b = null;
        if (s1 != null) {
            if (!StringsKt.isBlank(s1)) {
                SnippetBinding b2 = binding;
                if (b2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                } else {
                    b = b2;
                }
                Editable editable = b.fileNameInput.getText();
                if (editable != null) {
                    if (!StringsKt.isBlank(editable) &&
                            !includeSubject) {
                        m = s1;
                        s = passedText;
                        if (s == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("passedText");
                            s = null;
                        }
                        return m + "\n" + s;
                    }
                }
            }
        }
        s = passedText;
        if (s == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passedText");
            s = null;
        }
        return s;
    }


    /**
     * This works like getAppendedText but does not look at the file name field. saveAndOpen uses
     * it when appending.
     */
    private final String getNewFileText() {
        String m;
        String s;
        String s1 = subject;
        if (s1 != null) {
            if (!StringsKt.isBlank(s1) &&
                    !includeSubject) {
                m = s1;
                s = passedText;
                if (s == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("passedText");
                    s = null;
                }
                return m + "\n" + s;
            }
        }
        m = passedText;
        if (m == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passedText");
            m = null;
        }
        return m;
    }

    private final void updateModeVisibility() {
        byte b;
        SnippetBinding b2 = binding;
        SnippetBinding b3 = null;
        if (b2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b2 = null;
        }
        View newFileLayout = b2.newFileLayout;

        boolean isAppend = appendMode;
        // Visibility codes used here are 0 for VISIBLE, 4 for INVISIBLE and 8 for GONE. Exactly
        // one of the two layouts is shown at any time.
        byte b1 = 0;
        if (isAppend) {
            b = 8;
        } else {
            b = 0;
        }
        newFileLayout.setVisibility(b);
        SnippetBinding b4 = binding;
        if (b4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            b3 = b4;
        }
        View appendLayout = b3.appendLayout;

        if (!appendMode) {
            b1 = 8;
        }
        appendLayout.setVisibility(b1);
        updateButtonVisibility();
    }

    private static final void onCancelClick(SnippetActivity snippetActivity, View view) {
        Intrinsics.checkNotNullParameter(snippetActivity, "this$0");
        snippetActivity.finish();
    }

    private static final void onAppendClick(SnippetActivity snippetActivity, View view) {
        Intrinsics.checkNotNullParameter(snippetActivity, "this$0");
        snippetActivity.savePreferences();
        snippetActivity.saveAndOpen(true);
    }

    private static final void onNewFileClick(SnippetActivity snippetActivity, View view) {
        Intrinsics.checkNotNullParameter(snippetActivity, "this$0");
        snippetActivity.savePreferences();
        snippetActivity.saveAndOpen(false);
    }

    private static final void onModeChanged(SnippetActivity snippetActivity, RadioGroup radioGroup, int i) {
        Intrinsics.checkNotNullParameter(snippetActivity, "this$0");
        // appendMode is true only when the newly checked radio id equals this constant. Any other
        // id switches to new-file mode.
        snippetActivity.appendMode = (i == 2131296681);
        snippetActivity.updateModeVisibility();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String text;
        super.onCreate(bundle);

        Bundle analyticsParams = new Bundle();

        // The subject is read before the text so that the analytics record whether a subject was
        // present, even when the activity finishes early.
        CharSequence charSequenceExtra = getIntent().getCharSequenceExtra("android.intent.extra.SUBJECT");
        subject = (charSequenceExtra != null) ? charSequenceExtra.toString() : null;
        String subjectText = subject;
        analyticsParams.putBoolean("has_text_subject", !(subjectText == null || subjectText.length() == 0));
        try {
            // Text sources are tried in a fixed order: the TEXT extra, then PROCESS_TEXT, then a
            // stream reference from several extras, then the intent data URI. The first one found
            // wins, and "text_source" records which branch supplied it.
            charSequenceExtra = getIntent().getCharSequenceExtra("android.intent.extra.TEXT");
            text = (charSequenceExtra != null) ? charSequenceExtra.toString() : null;
            if (text == null) {
                CharSequence processText = getIntent().getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
                text = (processText != null) ? processText.toString() : null;
                if (text != null) {
                    analyticsParams.putString("text_source", "cse_ept");
                } else {
                    // Fall back to a stream reference passed in one of several extras.
                    Bundle extras = getIntent().getExtras();
                    CharSequence streamExtra = (extras != null && extras.get("android.intent.extra.STREAM") != null) ? extras.get("android.intent.extra.STREAM").toString() : null;
                    if (streamExtra != null) {
                        analyticsParams.putString("text_source", "egs_es");
                    } else {
                        streamExtra = getIntent().getCharSequenceExtra("android.intent.extra.STREAM");
                        if (streamExtra != null) {
                            analyticsParams.putString("text_source", "cse_es");
                        } else {
                            streamExtra = getIntent().getStringExtra("android.intent.extra.STREAM");
                            if (streamExtra != null) {
                                analyticsParams.putString("text_source", "gse_es");
                            } else {
                                streamExtra = getIntent().getCharSequenceExtra("android.intent.extra.TEXT");
                                if (streamExtra != null) {
                                    analyticsParams.putString("text_source", "cse_et");
                                } else {
                                    streamExtra = getIntent().getStringExtra("android.intent.extra.TEXT");
                                    if (streamExtra != null) {
                                        analyticsParams.putString("text_source", "gse_et");
                                    }
                                }
                            }
                        }
                    }
                    // Here streamExtra may hold plain TEXT, because the last fallbacks try the
                    // TEXT extras again. Any such value is parsed as a URI.
                    Uri uri = (streamExtra != null) ? Uri.parse(streamExtra.toString()) : null;
                    if (uri == null) {
                        uri = getIntent().getData();
                        if (uri != null) {
                            analyticsParams.putString("text_source", "id");
                        }
                    }
                    // URIs that point into this app's own data directory or own content provider
                    // are never read. text then stays null, and the activity ends with the
                    // "no_extras" message.
                    if (uri != null && !isOwnDataUri(uri)) {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        if (inputStream != null) {
                            try {
                                Charset charset = Charsets.UTF_8;
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                                // Lines are joined with "\n", so line endings come out as "\n" and
                                // a final line terminator is dropped. For example, "a\r\nb\n"
                                // becomes "a\nb".
                                text = SequencesKt.joinToString(TextStreamsKt.lineSequence(
                                        ((Object) inputStreamReader instanceof BufferedReader)
                                                ? (BufferedReader) (Object) inputStreamReader
                                                : new BufferedReader(inputStreamReader, 8192)
                                ), "\n", "", "",
                                        -1, "...", null);
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(inputStream, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(inputStream, null);
                        }
                    }
                }
            }
        } catch (IOException | SecurityException ioError) {
            Toast.makeText(this, 2131886226, Toast.LENGTH_SHORT).show();
            analyticsParams.putString("text_missing", "io_err");
            AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
            finish();
            return;
        } catch (NullPointerException unused) {
            Toast.makeText(this, 2131886358, Toast.LENGTH_SHORT).show();
            analyticsParams.putString("text_missing", "npe");
            AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
            finish();
            return;
        }

        // An early return here also means passedText is never read while unset.
        if (text == null) {
            Toast.makeText(this, 2131886350, Toast.LENGTH_SHORT).show();
            analyticsParams.putString("text_missing", "no_extras");
            AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
            finish();
            return;
        }
        passedText = text;

        SnippetBinding b = SnippetBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(b, "inflate(...)");
        binding = b;
        if (b == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b = null;
        }
        setContentView(b.getRoot());

        SnippetBinding b2 = binding;
        if (b2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b2 = null;
        }
        b2.cancelButton.setOnClickListener(view -> onCancelClick(this, view));

        SnippetBinding b3 = binding;
        if (b3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b3 = null;
        }
        b3.saveAndOpenButton.setOnClickListener(view -> onAppendClick(this, view));

        SnippetBinding b4 = binding;
        if (b4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b4 = null;
        }
        b4.saveButton.setOnClickListener(view -> onNewFileClick(this, view));

        SnippetBinding b5 = binding;
        if (b5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b5 = null;
        }
        b5.folderSpinner.setAdapter(getFolderAdapter());

        // This restores the last folder. If that folder is gone, the root is selected and the
        // remembered file name is dropped.
        int i = getFolderAdapter().getPosition("/" + selectedFolder);
        if (i >= 0) {
            SnippetBinding b7 = binding;
            if (b7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                b7 = null;
            }
            b7.folderSpinner.setSelection(i);
        } else {
            selectedFileName = null;
            SnippetBinding b8 = binding;
            if (b8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                b8 = null;
            }
            b8.folderSpinner.setSelection(getFolderAdapter().getPosition("/"));
        }
        SnippetBinding b8 = binding;
        if (b8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b8 = null;
        }
        b8.folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SnippetActivity snippetActivity = SnippetActivity.this;
                SnippetBinding b = snippetActivity.binding;
                if (b == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    b = null;
                }
                snippetActivity.selectedFolder = StringsKt.trim(b.folderSpinner.getSelectedItem().toString(), '/');
                refreshFileList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The file adapter is filled here before it is attached to fileNameSpinner, so the
        // remembered-name lookup below sees the current folder's files.
        refreshFileList();

        SnippetBinding b9 = binding;
        if (b9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b9 = null;
        }
        b9.fileNameSpinner.setAdapter(getFileNameAdapter());

        // The remembered name is selected only if it exists in the current folder's list.
        // Otherwise the spinner stays on its first entry.
        String fileName = selectedFileName;
        if (fileName != null) {
            int position = getFileNameAdapter().getPosition(fileName);
            if (position >= 0) {
                SnippetBinding b11 = binding;
                if (b11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    b11 = null;
                }
                b11.fileNameSpinner.setSelection(position);
            }
        }
        SnippetBinding b11 = binding;
        if (b11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b11 = null;
        }
        b11.fileNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SnippetActivity snippetActivity = SnippetActivity.this;
                SnippetBinding b = snippetActivity.binding;
                if (b == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    b = null;
                }
                snippetActivity.selectedFileName = b.fileNameSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        SnippetBinding b12 = binding;
        if (b12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b12 = null;
        }
        // The radio state is set before the change listener is attached. updateModeVisibility is
        // then called explicitly to apply the initial mode.
        b12.appendRadio.setChecked(appendMode);

        SnippetBinding b13 = binding;
        if (b13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b13 = null;
        }
        b13.modeRadioGroup.setOnCheckedChangeListener(
                (radioGroup, checkedId) -> onModeChanged(this, radioGroup, checkedId));
        updateModeVisibility();

        analyticsParams.putBoolean("append_mode", appendMode);
        AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
    }

    /**
     * Returns true to mean "do not read". Unresolvable cases count as true: a file URI without a
     * path, a canonicalization failure, or a content URI without an authority. Schemes other than
     * file and content return false.
     */
    private boolean isOwnDataUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return true;
            }
            try {
                String canonical = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                // Canonical paths resolve ".." and symlinks before the prefix test. The separator
                // suffix prevents a sibling like "dataDirX" from matching.
                return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return true;
            }
        }
        if ("content".equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return true;
            }
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            return info != null && getPackageName().equals(info.packageName);
        }
        return false;
    }

    /**
     * This refreshes the name suggestion and the file list for selectedFolder. An empty folder
     * gets the placeholder item, so getItem(0) in updateButtonVisibility always has an entry.
     */
    private final void refreshFileList() {
        SnippetBinding b = binding;
        if (b == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b = null;
        }
        TextView hintView = b.fileNameInput;
        FileOperations fileOps = getViewModel().getFileOperations();
        String subject = this.subject;
        String str = selectedFolder;
        if (str == null) {
            str = "";
        }
        hintView.setHint(fileOps.createNoteFile(subject, str));
        getFileNameAdapter().clear();
        getFileNameAdapter().addAll(getViewModel().getFileOperations().listFolder(selectedFolder));
        if (getFileNameAdapter().isEmpty()) {
            getFileNameAdapter().add(getNewFileHint());
        }
        updateButtonVisibility();
    }

    /**
     * The folder is always remembered. The file name is remembered only in append mode, because
     * only then does it come from the spinner.
     */
    private final void savePreferences() {
        AppPreferences.putBoolean("was_last_time_append", appendMode);
        SnippetBinding b = binding;
        SnippetBinding b2 = null;
        if (b == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b = null;
        }
        AppPreferences.putString("old_folder_selection_append",
                StringsKt.trim(b.folderSpinner.getSelectedItem().toString(), '/'));
        if (appendMode) {
            SnippetBinding b3 = binding;
            if (b3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                b2 = b3;
            }
            AppPreferences.putString("old_file_name_selection_move_dialog",
                    b2.fileNameSpinner.getSelectedItem().toString());
        }
    }

    /**
     * The status is shown whatever the result. The editor opens, and the activity finishes, only
     * when the status is OK. Error callbacks are posted to the UI thread before a dialog is shown.
     */
    private final void saveAndOpen(boolean openEditor) {
        if (appendMode) {
            FileOperations.Result result = getViewModel().getFileOperations().appendToNote(
                    getFullPath(),
                    getNewFileText(),
                    error -> {
                        runOnUiThread(() -> ResultMessages.showSyncResult(
                                this,
                                (SyncStatus) error,
                                false,
                                () -> {
                                    getViewModel().getDropboxLogin().startLogin(this);
                                    return Unit.INSTANCE;
                                }
                        ));
                        return Unit.INSTANCE;
                    }
            );
            ResultMessages.showFileResult(this, result);
            if (result != FileOperations.Result.OK) return;
        } else {
            FileOperations.Result result = getViewModel().getFileOperations().createFile(
                    getFullPath(),
                    getAppendedText(),
                    error -> {
                        runOnUiThread(() -> ResultMessages.showSyncResult(
                                this,
                                (SyncStatus) error,
                                false,
                                () -> {
                                    getViewModel().getDropboxLogin().startLogin(this);
                                    return Unit.INSTANCE;
                                }
                        ));
                        return Unit.INSTANCE;
                    }
            );
            ResultMessages.showFileResult(this, result);
            if (result != FileOperations.Result.OK) return;
        }
        openEditorAndFinish(openEditor, this);
    }

    private static final void openEditorAndFinish(boolean openEditor, SnippetActivity activity) {
        if (openEditor) {
            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            Bundle p = new Bundle();
            p.putString("source", "snippet");
            p.putBoolean("appended", activity.appendMode);
            Unit unit = Unit.INSTANCE;
            tracker.logEvent("editor_on_create", p);
            Intent intent = new Intent(activity, TextEditorActivity.class);
            // The path is read again from the current spinner and input state. It matches the
            // saved file only while the UI has not changed since the save.
            intent.putExtra("RelFilePath", activity.getFullPath());
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * In append mode, if the only list entry is the new-file placeholder, both save buttons become
     * INVISIBLE. They keep their space, and nothing can be appended to the placeholder name.
     */
    private final void updateButtonVisibility() {
        boolean sameItem = false;
        if (appendMode && Intrinsics.areEqual(getFileNameAdapter().getItem(0), getNewFileHint())) {
            sameItem = true;
        }
        SnippetBinding b = binding;
        SnippetBinding b2 = null;
        if (b == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            b = null;
        }
        b.saveAndOpenButton.setVisibility(sameItem ? 4 : 0);
        SnippetBinding b3 = binding;
        if (b3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            b2 = b3;
        }
        b2.saveButton.setVisibility(sameItem ? 4 : 0);
    }
}
