/*
 * Receives text shared from another app and saves it to a note, either as a new file or appended
 * to an existing one in a chosen folder. onCreate looks for the text in EXTRA_TEXT, then
 * EXTRA_PROCESS_TEXT, then a stream or data URI read as UTF-8, and finishes early if none is
 * found. It then wires two spinners whose adapters are built lazily: choosing a folder refreshes
 * the file list and the suggested name. A save writes through the view model's FileOperations,
 * shows the result, and on success can open the editor before finishing. The last mode, folder and
 * appended file are stored in AppPreferences and restored on the next launch.
 */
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
import android.util.TypedValue;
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

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

import org.koin.viewmodel.GetViewModelKt;

import org.koin.core.scope.Scope;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import viewmodel.AppViewModel;

import eu.eltator.simpletext.dropbox.R;
import eu.eltator.simpletext.dropbox.ui.activities.editor.TextEditorActivity;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SnippetActivity extends AppCompatActivity {
    /**
     * Set only after text was found in onCreate; every helper that reads the spinners or the name
     * field needs it.
     */
    private SnippetBinding binding;
    /**
     * Starts from the stored preference; onModeChanged updates it when the radio selection
     * changes.
     */
    private boolean appendMode;
    /**
     * Null when the intent carries no EXTRA_SUBJECT.
     */
    private String subject;
    private final boolean skipSubject;
    /**
     * Assigned once in onCreate, and never null once the UI has been built.
     */
    private String passedText;
    /**
     * Resolved through Koin on first access; NONE mode does no locking, so it must only be read
     * from the main thread.
     */
    private final Lazy viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> {
        ViewModelStore store = getViewModelStore();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Scope scope = AndroidKoinScopeExtKt.getKoinScope(this);
        KClass modelClass = Reflection.getOrCreateKotlinClass(AppViewModel.class);
        return GetViewModelKt.resolveViewModel(modelClass, store, null, extras, null, scope, null);
    });
    /**
     * Restored from the last append; onCreate clears it when the stored folder no longer exists,
     * so a file from another folder is not preselected.
     */
    private String selectedFileName = AppPreferences.getString("old_file_name_selection_move_dialog");
    /**
     * Held without slashes, with "" meaning the root folder.
     */
    private String selectedFolder;
    private final Lazy fileNameAdapter;
    private final Lazy folderAdapter;
    private final Lazy emptyFolderText;

    public SnippetActivity() {
        // A missing preference falls back to "", which later maps to the "/" root entry.
        String folder = AppPreferences.getString("old_folder_selection_append");
        selectedFolder = folder == null ? "" : folder;
        appendMode = AppPreferences.getBoolean("was_last_time_append");
        // The subject is prepended to the text only while "include_snippet_subject" is set.
        skipSubject = !AppPreferences.getBoolean("include_snippet_subject");
        // Stays empty until refreshFileList fills it for the selected folder.
        fileNameAdapter = LazyKt.lazy(() -> createSpinnerAdapter());
        folderAdapter = LazyKt.lazy(() -> {
            ArrayAdapter adapter = createSpinnerAdapter();
            Iterable<String> folders = getViewModel().getFileOperations().listAllFolders();
            // The folder count, or 10 when it is unknown, is only the list's starting capacity.
            Collection<String> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(folders, 10));
            Iterator<String> iterator = folders.iterator();
            while (iterator.hasNext()) {
                // Each folder is listed with a leading "/", which is why lookups use "/" +
                // selectedFolder. Callers strip the slash again with StringsKt.trim when they read the
                // selection.
                collection.add("/" + iterator.next());
            }
            adapter.addAll(collection);
            return adapter;
        });
        // The padded text is the placeholder item shown when a folder has no files.
        // updateButtonVisibility detects it by comparing item 0 with this exact string.
        emptyFolderText = LazyKt.lazy(() -> " " + getString(R.string.new_file) + " ");
    }

    /**
     * Both the closed spinner view and its drop-down rows use 16sp text and may wrap onto several
     * lines, so long names stay readable in either.
     */
    private final ArrayAdapter createSpinnerAdapter() {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                TextView text = dropDownView.findViewById(android.R.id.text1);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                text.setSingleLine(false);
                return dropDownView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(android.R.id.text1);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                text.setSingleLine(false);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * In append mode the spinner item is used as it is, and it may be the empty-folder
     * placeholder, although updateButtonVisibility hides the save buttons in that case. In
     * new-file mode a blank name falls back to the hint that refreshFileList set.
     */
    private final String getFileNameInput() {
        if (appendMode) {
            return binding.fileNameSpinner.getSelectedItem().toString();
        } else {
            String name = binding.fileNameInput.getText().toString();
            if (!StringsKt.isBlank(name)) {
                return name;
            }
            return binding.fileNameInput.getHint().toString();
        }
    }

    private final String getFolderPath() {
        // Removes the leading slash the folder adapter adds, e.g. "/notes" gives "notes" and "/"
        // gives "".
        return StringsKt.trim(binding.folderSpinner.getSelectedItem().toString(), '/');
    }

    private final String getFullPath() {
        // Trimming drops the slash left by an empty folder: folder "" and name "a.txt" give
        // "a.txt", while folder "notes" gives "notes/a.txt".
        return StringsKt.trim(getFolderPath() + "/" + getFileNameInput(), '/');
    }

    private final ArrayAdapter getFileNameAdapter() {
        return (ArrayAdapter) fileNameAdapter.getValue();
    }

    private final ArrayAdapter getFolderAdapter() {
        return (ArrayAdapter) folderAdapter.getValue();
    }

    private final String getEmptyFolderText() {
        return (String) emptyFolderText.getValue();
    }

    private final AppViewModel getViewModel() {
        return (AppViewModel) viewModel.getValue();
    }


    /**
     * The subject line goes in front of the passed text only when three things hold: the subject
     * is non-blank, the file name field is non-blank, and skipSubject is false. For example,
     * subject "S" with text "T" gives "S\nT". saveAndOpen uses this when creating a file.
     */
    private final String getTextForSave() {
        if (subject != null) {
            if (!StringsKt.isBlank(subject)) {
                Editable editable = binding.fileNameInput.getText();
                if (editable != null) {
                    if (!StringsKt.isBlank(editable) &&
                            !skipSubject) {
                        return subject + "\n" + passedText;
                    }
                }
            }
        }
        return passedText;
    }


    /**
     * This works like getTextForSave but does not look at the file name field. saveAndOpen uses
     * it when appending.
     */
    private final String getTextForAppend() {
        if (subject != null) {
            if (!StringsKt.isBlank(subject) &&
                    !skipSubject) {
                return subject + "\n" + passedText;
            }
        }
        return passedText;
    }

    private final void updateModeVisibility() {
        // Exactly one of the two layouts is shown at any time.
        binding.newFileLayout.setVisibility(appendMode ? View.GONE : View.VISIBLE);
        binding.appendLayout.setVisibility(appendMode ? View.VISIBLE : View.GONE);
        // The save buttons depend on the mode, so they are re-checked on every switch.
        updateButtonVisibility();
    }

    private static final void onCancelClick(SnippetActivity snippetActivity, View view) {
        snippetActivity.finish();
    }

    private static final void onSaveAndOpenClick(SnippetActivity snippetActivity, View view) {
        // Preferences are stored before the save, so the selection is remembered even when the
        // save fails.
        snippetActivity.savePreferences();
        snippetActivity.saveAndOpen(true);
    }

    private static final void onSaveClick(SnippetActivity snippetActivity, View view) {
        snippetActivity.savePreferences();
        snippetActivity.saveAndOpen(false);
    }

    private static final void onModeChanged(SnippetActivity snippetActivity, RadioGroup radioGroup, int checkedId) {
        // Checking the append radio switches to append mode; any other id switches to new-file
        // mode.
        snippetActivity.appendMode = (checkedId == R.id.append_radio);
        snippetActivity.updateModeVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ends up holding the shared text, or null when no source supplied any.
        String text;
        super.onCreate(savedInstanceState);

        Bundle analyticsParams = new Bundle();

        CharSequence charSequenceExtra = getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT);
        subject = (charSequenceExtra != null) ? charSequenceExtra.toString() : null;
        // An empty subject string counts as having no subject.
        analyticsParams.putBoolean("has_text_subject", !(subject == null || subject.length() == 0));
        try {
            charSequenceExtra = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
            text = (charSequenceExtra != null) ? charSequenceExtra.toString() : null;
            if (text == null) {
                CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                text = (processText != null) ? processText.toString() : null;
                if (text != null) {
                    analyticsParams.putString("text_source", "cse_ept");
                } else {
                    // Fall back to a stream reference passed in one of several extras.
                    Bundle extras = getIntent().getExtras();
                    // Bundle.get reads the stream extra whatever its type, and toString turns a
                    // Uri into its string form.
                    CharSequence streamExtra = (extras != null && extras.get(Intent.EXTRA_STREAM) != null) ? extras.get(Intent.EXTRA_STREAM).toString() : null;
                    if (streamExtra != null) {
                        analyticsParams.putString("text_source", "egs_es");
                    } else {
                        streamExtra = getIntent().getCharSequenceExtra(Intent.EXTRA_STREAM);
                        if (streamExtra != null) {
                            analyticsParams.putString("text_source", "cse_es");
                        } else {
                            streamExtra = getIntent().getStringExtra(Intent.EXTRA_STREAM);
                            if (streamExtra != null) {
                                analyticsParams.putString("text_source", "gse_es");
                            } else {
                                streamExtra = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
                                if (streamExtra != null) {
                                    analyticsParams.putString("text_source", "cse_et");
                                } else {
                                    streamExtra = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                                    if (streamExtra != null) {
                                        analyticsParams.putString("text_source", "gse_et");
                                    }
                                }
                            }
                        }
                    }
                    // Whichever extra matched is parsed as a URI; when none did, the intent's data
                    // URI is used instead.
                    Uri uri = (streamExtra != null) ? Uri.parse(streamExtra.toString()) : null;
                    if (uri == null) {
                        uri = getIntent().getData();
                        if (uri != null) {
                            analyticsParams.putString("text_source", "id");
                        }
                    }
                    // URIs that point at the app's own storage are not read, which leaves text
                    // null and leads to the no-text exit below.
                    if (uri != null && !isOwnDataUri(uri)) {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        if (inputStream != null) {
                            try {
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                                // Lines are rejoined with "\n" and the limit of -1 means no
                                // truncation, so "\r\n" endings become "\n" and a trailing newline
                                // is dropped.
                                text = SequencesKt.joinToString(TextStreamsKt.lineSequence(
                                        new BufferedReader(inputStreamReader, 8192)
                                ), "\n", "", "",
                                        -1, "...", null);
                            } catch (Throwable th) {
                                // Closes the stream while keeping the original exception, then
                                // rethrows it to the catch blocks below.
                                CloseableKt.closeFinally(inputStream, th);
                                throw th;
                            }
                            // Closes the stream on the success path.
                            CloseableKt.closeFinally(inputStream, null);
                        }
                    }
                }
            }
        } catch (IOException | SecurityException ioError) {
            Toast.makeText(this, R.string.io_error, Toast.LENGTH_SHORT).show();
            analyticsParams.putString("text_missing", "io_err");
            AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
            finish();
            return;
        } catch (NullPointerException unused) {
            Toast.makeText(this, R.string.npe, Toast.LENGTH_SHORT).show();
            analyticsParams.putString("text_missing", "npe");
            AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
            finish();
            return;
        }

        // Reached when every source was empty or an own-data URI was skipped.
        if (text == null) {
            Toast.makeText(this, R.string.no_text, Toast.LENGTH_SHORT).show();
            analyticsParams.putString("text_missing", "no_extras");
            AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
            finish();
            return;
        }
        passedText = text;

        binding = SnippetBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.cancelButton.setOnClickListener(view -> onCancelClick(this, view));
        binding.saveAndOpenButton.setOnClickListener(view -> onSaveAndOpenClick(this, view));
        binding.saveButton.setOnClickListener(view -> onSaveClick(this, view));
        // The adapter must be attached before a folder position can be selected.
        binding.folderSpinner.setAdapter(getFolderAdapter());

        // Stored folders lack the slash the adapter entries carry, so "notes" is looked up as
        // "/notes".
        int folderPosition = getFolderAdapter().getPosition("/" + selectedFolder);
        if (folderPosition >= 0) {
            binding.folderSpinner.setSelection(folderPosition);
        } else {
            selectedFileName = null;
            // The stored folder is gone, so the root entry is selected instead.
            binding.folderSpinner.setSelection(getFolderAdapter().getPosition("/"));
        }
        binding.folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the same slash-free form that savePreferences writes and listFolder
                // receives.
                selectedFolder = StringsKt.trim(binding.folderSpinner.getSelectedItem().toString(), '/');
                refreshFileList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Must run before the stored file name is looked up, so the adapter already holds the
        // current folder's files.
        refreshFileList();

        binding.fileNameSpinner.setAdapter(getFileNameAdapter());
        String fileName = selectedFileName;
        if (fileName != null) {
            // A name no longer in the folder gives -1, leaving the spinner on its first item.
            int position = getFileNameAdapter().getPosition(fileName);
            if (position >= 0) {
                binding.fileNameSpinner.setSelection(position);
            }
        }
        binding.fileNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFileName = binding.fileNameSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set before the listener is registered, so restoring the mode does not call
        // onModeChanged; updateModeVisibility is then called directly.
        binding.appendRadio.setChecked(appendMode);
        binding.modeRadioGroup.setOnCheckedChangeListener(
                (radioGroup, checkedId) -> onModeChanged(this, radioGroup, checkedId));
        updateModeVisibility();

        // Logged only on the success path, since every early exit above logs and returns first.
        analyticsParams.putBoolean("append_mode", appendMode);
        AnalyticsTracker.INSTANCE.logEvent("snippet_on_create", analyticsParams);
    }

    /**
     * Returns true when the URI refers to the app's own data, and also when it cannot be checked:
     * a file URI with no path, a path that fails to resolve, or a content URI with no authority.
     * Other schemes return false.
     */
    private boolean isOwnDataUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return true;
            }
            try {
                // Canonical paths resolve ".." and symlinks; e.g. with data dir "/data/data/p",
                // the path "/data/data/p/../p/f" becomes "/data/data/p/f" and matches.
                String canonical = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                // Adding the separator keeps a sibling such as "/data/data/p2" from matching the
                // prefix "/data/data/p".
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
            // A provider that cannot be resolved counts as foreign, so the URI is read.
            return info != null && getPackageName().equals(info.packageName);
        }
        return false;
    }

    /**
     * Rebuilds the file list and the suggested name for the selected folder. An empty folder gets
     * the placeholder item, so the spinner always has an item 0 for updateButtonVisibility to
     * read.
     */
    private final void refreshFileList() {
        String folder = selectedFolder;
        if (folder == null) {
            folder = "";
        }
        // The value that createNoteFile returns for the subject and folder becomes the name used
        // when the field is left blank.
        binding.fileNameInput.setHint(getViewModel().getFileOperations().createNoteFile(subject, folder));
        getFileNameAdapter().clear();
        getFileNameAdapter().addAll(getViewModel().getFileOperations().listFolder(selectedFolder));
        if (getFileNameAdapter().isEmpty()) {
            getFileNameAdapter().add(getEmptyFolderText());
        }
        updateButtonVisibility();
    }

    private final void savePreferences() {
        AppPreferences.putBoolean("was_last_time_append", appendMode);
        AppPreferences.putString("old_folder_selection_append",
                StringsKt.trim(binding.folderSpinner.getSelectedItem().toString(), '/'));
        // The file name is only stored for appends; in new-file mode the previously stored name is
        // kept.
        if (appendMode) {
            AppPreferences.putString("old_file_name_selection_move_dialog",
                    binding.fileNameSpinner.getSelectedItem().toString());
        }
    }

    /**
     * Appends or creates at the current full path, and continues only when the result is OK. The
     * error callback posts to the UI thread and shows a sync message whose action starts the
     * Dropbox login.
     */
    private final void saveAndOpen(boolean openEditor) {
        if (appendMode) {
            FileOperations.Result result = getViewModel().getFileOperations().appendToNote(
                    getFullPath(),
                    getTextForAppend(),
                    error -> {
                        runOnUiThread(() -> ResultMessages.showSyncResult(
                                this,
                                error,
                                false,
                                () -> {
                                    getViewModel().getDropboxLogin().startLogin(this);
                                    return Unit.INSTANCE;
                                }
                        ));
                        return Unit.INSTANCE;
                    }
            );
            // Shows the outcome in every case, including OK.
            ResultMessages.showFileResult(this, result);
            if (result != FileOperations.Result.OK) return;
        } else {
            FileOperations.Result result = getViewModel().getFileOperations().createFile(
                    getFullPath(),
                    getTextForSave(),
                    error -> {
                        runOnUiThread(() -> ResultMessages.showSyncResult(
                                this,
                                error,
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

    /**
     * The editor receives the same relative path that was written, read again from the unchanged
     * widgets; the activity finishes whether or not the editor is opened.
     */
    private static final void openEditorAndFinish(boolean openEditor, SnippetActivity activity) {
        if (openEditor) {
            Bundle params = new Bundle();
            params.putString("source", "snippet");
            params.putBoolean("appended", activity.appendMode);
            AnalyticsTracker.INSTANCE.logEvent("editor_on_create", params);
            Intent intent = new Intent(activity, TextEditorActivity.class);
            intent.putExtra("RelFilePath", activity.getFullPath());
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * The save buttons are hidden only in append mode when the folder shows just the placeholder,
     * since there is no file to append to. INVISIBLE keeps their space in the layout.
     */
    private final void updateButtonVisibility() {
        boolean onlyPlaceholder = false;
        // Because of the short-circuit, item 0 is read only in append mode.
        if (appendMode && Intrinsics.areEqual(getFileNameAdapter().getItem(0), getEmptyFolderText())) {
            onlyPlaceholder = true;
        }
        binding.saveAndOpenButton.setVisibility(onlyPlaceholder ? View.INVISIBLE : View.VISIBLE);
        binding.saveButton.setVisibility(onlyPlaceholder ? View.INVISIBLE : View.VISIBLE);
    }
}
