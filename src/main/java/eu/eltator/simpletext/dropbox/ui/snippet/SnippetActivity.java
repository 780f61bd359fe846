/*
 * Takes text shared from or selected in another app and saves it as a note, either as a new file
 * or appended to an existing file in a chosen folder, then optionally opens the editor. onCreate
 * pulls the text from intent extras in a fixed fallback order, reading a stream or data URI as
 * UTF-8 when no plain text is given, and finishes at once if nothing usable is found. The folder
 * spinner's selection drives updateAdapters, which refills the lazily built file adapter, while
 * the mode radio group switches sections through updateVisibility. The last mode, folder and file
 * are read from Prefs in the constructor and written back by savePreferences before every save
 * attempt.
 */
package eu.eltator.simpletext.dropbox.ui.snippet;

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

import common.Analytics;
import common.FileEntry;
import common.Prefs;

import databinding.ActivitySnippetBinding;

import dialogs.Dialogs;

import eu.eltator.simpletext.dropbox.ui.editor.TextEditorActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import storage.NoteStorage;

import viewmodel.MainViewModel;

public final class SnippetActivity extends AppCompatActivity {
    /**
     * Inverted "include_snippet_subject" preference; when true, neither getTextForAppend nor
     * getTextForSave prepends the subject.
     */
    private final boolean skipSubject;

    /**
     * LazyThreadSafetyMode.NONE does no synchronization on first access, unlike the default mode
     * used by the other lazies.
     */
    private final Lazy viewModel;
    private final Lazy fileAdapter;
    private final Lazy folderAdapter;
    /**
     * Placeholder item for an empty folder; updateSpinnerVisibility detects it by equality, so its
     * text must stay identical between the add and the check.
     */
    private final Lazy emptyFolderText;

    private String subject;
    /**
     * Set in onCreate; every path that leaves it null finishes the activity before the layout is
     * built, so later methods see a non-null value.
     */
    private String passedText;
    private ActivitySnippetBinding binding;

    /**
     * Stored without leading or trailing slashes, so the root folder is the empty string.
     */
    private String selectedFolder;
    /**
     * May be null when no preference exists or when onCreate finds the remembered folder missing.
     */
    private String selectedFileName;
    private boolean appendMode;

    /**
     * Runs before onCreate, so Prefs must already be readable when the activity object is
     * constructed.
     */
    public SnippetActivity() {
        this.selectedFileName = Prefs.getString("old_file_name_selection_move_dialog");
        String oldFolder = Prefs.getString("old_folder_selection_append");
        this.selectedFolder = oldFolder == null ? "" : oldFolder;
        this.appendMode = Prefs.getBoolean("was_last_time_append");
        this.skipSubject = !Prefs.getBoolean("include_snippet_subject");
        // No qualifier and no parameters are passed; OwnerProvider supplies the owner wrapper from
        // this activity.
        this.viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelProvider(this, null, new OwnerProvider(this), null));
        this.fileAdapter = LazyKt.lazy(new Function0<ArrayAdapter<String>>() {
            @Override
            public final ArrayAdapter<String> invoke() {
                // Starts empty; updateAdapters fills it after every folder change.
                return createFileAdapter();
            }
        });
        this.folderAdapter = LazyKt.lazy(new Function0<ArrayAdapter<String>>() {
            @Override
            public final ArrayAdapter<String> invoke() {
                // Folder entries carry a leading "/", and the root folder is presumably the "/"
                // entry that onCreate falls back to. Readers strip the slash again with StringsKt.trim before
                // using the value as a path.
                ArrayAdapter<String> adapter = createFileAdapter();
                Iterable<String> dirs = getRepository().getStorage().listFolders();
                // collectionSizeOrDefault uses the real size when dirs is a Collection and 10
                // otherwise, only as the initial capacity.
                Collection<String> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dirs, 10));
                for (String item : dirs) {
                    destination.add(Intrinsics.stringPlus("/", item));
                }
                adapter.addAll(destination);
                return adapter;
            }
        });
        this.emptyFolderText = LazyKt.lazy(new Function0<String>() {
            @Override
            public final String invoke() {
                // The spaces are part of the stored value and of the equality check in
                // updateSpinnerVisibility.
                return " " + getString(simple.text.dropbox.R.string.no_notes_in_folder) + " ";
            }
        });
    }

    // Spinner adapter whose entries may wrap over several lines
    private ArrayAdapter<String> createFileAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getDropDownView(int position, View view, ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, view, parent);
                TextView text = (TextView) dropDownView.findViewById(android.R.id.text1);
                // Both the dropdown rows and the collapsed spinner view use 16sp so they match.
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                // Together with setSingleLine(false), the multi-line input type lets long names
                // wrap instead of being cut off.
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                text.setSingleLine(false);
                return dropDownView;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View itemView = super.getView(position, view, parent);
                TextView text = (TextView) itemView.findViewById(android.R.id.text1);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                text.setSingleLine(false);
                return itemView;
            }
        };
        // The dropdown rows use the platform dropdown layout while getView keeps
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Folder and file are joined with "/" and then passed through StringsKt.trim with '/', so an empty root
     * folder does not leave a stray leading slash.
     */
    private final String getFullPath() {
        return StringsKt.trim(getFolderPath() + "/" + getFileName(), '/');
    }

    // Whether the URI points into this app's own data directory or content providers
    private boolean isOwnPrivateUri(Uri uri) {
        // Used by onCreate to drop stream or data URIs that point at this app's own files before
        // reading them.
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            // A file URI with no path, or one whose path cannot be canonicalized, counts as own so
            // the caller does not read it.
            if (path == null) {
                return true;
            }
            try {
                // getCanonicalPath resolves "." , ".." and symbolic links, so the comparison uses
                // where the path really points.
                String canonical = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                // The added separator keeps a sibling such as "dir-other" from matching a data dir
                // of "dir".
                return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return true;
            }
        }
        if ("content".equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return false;
            }
            // Resolves which installed provider serves the authority; an authority with no
            // provider yields null and so false.
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            return info != null && getPackageName().equals(info.packageName);
        }
        // Any other scheme is treated as foreign and may be read.
        return false;
    }

    private void updateVisibility() {
        // Exactly one of the two input sections is shown.
        binding.llNewFile.setVisibility(appendMode ? View.GONE : View.VISIBLE);
        binding.llAppend.setVisibility(appendMode ? View.VISIBLE : View.GONE);
        updateSpinnerVisibility();
    }

    private final String getFileName() {
        if (appendMode) {
            // In append mode the name comes from the selected spinner item; the save buttons are
            // hidden when that item is the empty-folder placeholder.
            return binding.spinnerFileName.getSelectedItem().toString();
        }
        String obj = binding.etFileName.getText().toString();
        if (!StringsKt.isBlank(obj)) {
            return obj;
        }
        // Falls back to the suggested name shown as hint
        return binding.etFileName.getHint().toString();
    }

    private final String getFolderPath() {
        // Strips the slash from the spinner entry: "/Work" becomes "Work" and "/" becomes "".
        return StringsKt.trim(binding.spinnerFolder.getSelectedItem().toString(), '/');
    }

    private ArrayAdapter<String> getFileAdapter() {
        return (ArrayAdapter<String>) this.fileAdapter.getValue();
    }

    private ArrayAdapter<String> getFolderAdapter() {
        return (ArrayAdapter<String>) this.folderAdapter.getValue();
    }

    private String getEmptyFolderText() {
        return (String) this.emptyFolderText.getValue();
    }

    private MainViewModel getRepository() {
        return (MainViewModel) this.viewModel.getValue();
    }

    private static final void closeScreen(SnippetActivity snippetActivity, View view) {
        snippetActivity.finish();
    }

    private static final void saveAndOpen(SnippetActivity snippetActivity, View view) {
        // Preferences are stored before saving, so the choices are remembered even when the save
        // fails.
        snippetActivity.savePreferences();
        snippetActivity.saveSnippet(true);
    }

    private static final void saveOnly(SnippetActivity snippetActivity, View view) {
        snippetActivity.savePreferences();
        snippetActivity.saveSnippet(false);
    }

    private static final void onAppendModeChanged(SnippetActivity snippetActivity, RadioGroup radioGroup, int checkedId) {
        // Any checked button other than rbtAppendId means new-file mode.
        snippetActivity.appendMode = checkedId == simple.text.dropbox.R.id.rbtAppendId;
        snippetActivity.updateVisibility();
    }

    private void updateAdapters() {
        // Requires binding to exist, so it is only called from onCreate after inflation and from
        // the folder listener.
        binding.etFileName.setHint(getRepository().getStorage().suggestFileName(this.subject, this.selectedFileName == null ? "" : this.selectedFileName));
        getFileAdapter().clear();
        // selectedFolder must already be trimmed, matching the form listFiles is given everywhere.
        getFileAdapter().addAll(getRepository().getStorage().listFiles(this.selectedFolder));
        if (getFileAdapter().isEmpty()) {
            getFileAdapter().add(getEmptyFolderText());
        }
        // Refreshed here because the placeholder may have been added or removed by the refill.
        updateSpinnerVisibility();
    }

    /**
     * finish runs whether or not the editor is opened, so the activity is always closed after a
     * successful save.
     */
    private static final void openEditorAndFinish(boolean openEditor, SnippetActivity activity) {
        if (openEditor) {
            Bundle bundle = new Bundle();
            bundle.putString("source", "snippet");
            bundle.putBoolean("appended", activity.appendMode);
            Analytics.INSTANCE.logEvent("editor_on_create", bundle);
            Intent intent = new Intent(activity, TextEditorActivity.class);
            // The editor gets the same slash-trimmed relative path that was just written.
            intent.putExtra("RelFilePath", activity.getFullPath());
            activity.startActivity(intent);
        }
        activity.finish();
    }

    // Save buttons are hidden when appending into a folder without notes
    private void updateSpinnerVisibility() {
        // Item 0 equals the placeholder only when the folder has no files. INVISIBLE keeps the
        // layout space.
        final boolean flag = !appendMode || !Intrinsics.areEqual(getFileAdapter().getItem(0), getEmptyFolderText());
        binding.btnSaveAndOpen.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        binding.btnSave.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Example: subject "Hi" and text "body" give "Hi\nbody"; a null or blank subject, or
     * skipSubject, yields the text alone.
     */
    private String getTextForAppend() {
        String subjectText;
        if (subject != null && !StringsKt.isBlank(subject) && !skipSubject) {
            subjectText = new StringBuilder().append(subject).append('\n').append(passedText).toString();
        } else {
            subjectText = passedText;
        }
        return subjectText;
    }

    private void savePreferences() {
        Prefs.putBoolean("was_last_time_append", appendMode);
        // Stored in the same trimmed form that the constructor reads back into selectedFolder.
        Prefs.putString("old_folder_selection_append", StringsKt.trim(binding.spinnerFolder.getSelectedItem().toString(), '/'));
        // The file name is only remembered in append mode, so a new-file save keeps the previous
        // remembered name.
        if (appendMode) {
            Prefs.putString("old_file_name_selection_move_dialog", binding.spinnerFileName.getSelectedItem().toString());
        }
    }

    // The subject is only prepended when the user typed an own file name
    private String getTextForSave() {
        // Unlike getTextForAppend, a non-blank subject alone is not enough; a blank name field
        // with only the hint leaves the subject out.
        if (subject != null && !StringsKt.isBlank(subject)) {
            Editable text = binding.etFileName.getText();
            if (text != null && !StringsKt.isBlank(text) && !skipSubject) {
                return new StringBuilder().append(subject).append('\n').append(passedText).toString();
            }
        }
        return passedText;
    }

    /**
     * Both branches pass the full path, the text and a callback to storage; only an OK result goes
     * on to openEditorAndFinish, otherwise the activity stays open for another try.
     */
    private void saveSnippet(final boolean openEditor) {
        NoteStorage.Result result;
        Dialogs dialogs = Dialogs.INSTANCE;
        if (appendMode) {
            final SnippetActivity snippetActivity = this;
            result = getRepository().getStorage().appendToFile(getFullPath(), getTextForAppend(), new Function1<FileEntry, Unit>() {
                private void openFile(FileEntry file) {
                    Dialogs.showFileDialog$default(Dialogs.INSTANCE, snippetActivity, file, false, false, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // Once the file dialog calls back, a sync is requested through the
                            // view model's sync manager.
                            snippetActivity.getRepository().getSyncManager().requestSync(snippetActivity);
                            return Unit.INSTANCE;
                        }
                    }, 12, null);
                }

                @Override
                public Unit invoke(FileEntry file) {
                    // runOnUiThread ensures the dialog is shown on the main thread whichever
                    // thread storage calls back on.
                    snippetActivity.runOnUiThread(() -> openFile(file));
                    return Unit.INSTANCE;
                }
            });
            // showResult is called for every outcome, including OK.
            dialogs.showResult(this, result);
            if (result != NoteStorage.Result.OK) {
                return;
            }
        } else {
            final SnippetActivity snippetActivity = this;
            result = getRepository().getStorage().createFile(getFullPath(), getTextForSave(), new Function1<FileEntry, Unit>() {
                private void openFile(FileEntry file) {
                    Dialogs.showFileDialog$default(Dialogs.INSTANCE, snippetActivity, file, false, false, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            snippetActivity.getRepository().getSyncManager().requestSync(snippetActivity);
                            return Unit.INSTANCE;
                        }
                    }, 12, null);
                }

                @Override
                public Unit invoke(FileEntry file) {
                    snippetActivity.runOnUiThread(() -> openFile(file));
                    return Unit.INSTANCE;
                }
            });
            dialogs.showResult(this, result);
            if (result != NoteStorage.Result.OK) {
                return;
            }
        }
        openEditorAndFinish(openEditor, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Collects analytics parameters through all of onCreate; each exit path logs
        // "snippet_on_create" with it exactly once.
        Bundle b = new Bundle();
        final SnippetActivity snippetActivity = this;
        super.onCreate(savedInstanceState);

        CharSequence tmpString = getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT);
        this.subject = (tmpString == null) ? null : tmpString.toString();

        // Counts a null or empty subject as absent; a blank but non-empty one counts as present.
        b.putBoolean("has_text_subject", !(subject == null || subject.length() == 0));

        String tmpPassText;
        try {
            // EXTRA_TEXT is tried first, then EXTRA_PROCESS_TEXT, which the text-selection action
            // uses.
            tmpString = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
            tmpPassText = (tmpString == null) ? null : tmpString.toString();
            if (tmpPassText == null) {
                tmpString = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                tmpPassText = ((tmpString == null) ? null : tmpString.toString());
                if (tmpPassText != null) {
                    b.putString("text_source", "cse_ept");
                }
            }
            // Only when neither plain-text extra exists is a URI considered.
            if (tmpPassText == null) {
                // No plain text was shared: look for a stream or data URI to read the text from
                Bundle extras = getIntent().getExtras();
                // The raw EXTRA_STREAM value, usually a Uri, is turned into a string here and
                // parsed back at the Uri.parse step.
                tmpString = (extras == null || extras.get(Intent.EXTRA_STREAM) == null) ? null : extras.get(Intent.EXTRA_STREAM).toString();
                if (tmpString != null) {
                    b.putString("text_source", "egs_es");
                }
                if (tmpString == null) {
                    tmpString = getIntent().getCharSequenceExtra(Intent.EXTRA_STREAM);
                    if (tmpString != null) {
                        b.putString("text_source", "cse_es");
                    }
                    if (tmpString == null) {
                        tmpString = getIntent().getStringExtra(Intent.EXTRA_STREAM);
                        if (tmpString != null) {
                            b.putString("text_source", "gse_es");
                        }
                        if (tmpString == null) {
                            tmpString = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
                            if (tmpString != null) {
                                b.putString("text_source", "cse_et");
                            }
                            if (tmpString == null) {
                                tmpString = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                                if (tmpString != null) {
                                    b.putString("text_source", "gse_et");
                                }
                            }
                        }
                    }
                }
                // "text_source" holds whichever lookup last succeeded, so it names the source
                // actually used.
                Uri tmpUri = tmpString == null ? null : Uri.parse(tmpString.toString());
                if (tmpUri == null) {
                    // The intent's data URI is the last resort when no stream extra was found.
                    tmpUri = getIntent().getData();
                    if (tmpUri != null) {
                        b.putString("text_source", "id");
                    }
                }
                // Dropping the URI here makes the later null check report missing text instead of
                // reading the app's own files.
                if (tmpUri != null && isOwnPrivateUri(tmpUri)) {
                    tmpUri = null;
                }
                if (tmpUri != null) {
                    // openInputStream may throw FileNotFoundException or SecurityException, both
                    // handled by the catch below.
                    InputStream tmpIS = getContentResolver().openInputStream(tmpUri);
                    if (tmpIS != null) {
                        Throwable failure = null;
                        try {
                            InputStreamReader tmpReader = new InputStreamReader(tmpIS, Charsets.UTF_8);
                            // Lines are split on any line terminator and rejoined with "\n", so
                            // "a\r\nb\n" becomes "a\nb" and the trailing newline is lost.
                            tmpPassText = SequencesKt.joinToString$default(TextStreamsKt.lineSequence(new BufferedReader(tmpReader, 8192)), "\n", null, null, 0, null, null, 62, null);
                        } catch (Throwable t) {
                            failure = t;
                            throw t;
                        } finally {
                            // Closes the stream in every case; when reading already failed, a
                            // close failure is attached to that exception rather than replacing
                            // it.
                            CloseableKt.closeFinally(tmpIS, failure);
                        }
                    }
                }

                // Reached when no text, no readable URI, or only an own private URI was found.
                if (tmpPassText == null) {
                    Toast.makeText(snippetActivity, simple.text.dropbox.R.string.no_text, Toast.LENGTH_SHORT).show();
                    b.putString("text_missing", "no_extras");
                    Analytics.INSTANCE.logEvent("snippet_on_create", b);
                    finish();
                    return;
                }
            }
        } catch (IOException | SecurityException iOException) {
            Toast.makeText(snippetActivity, simple.text.dropbox.R.string.io_error, Toast.LENGTH_SHORT).show();
            b.putString("text_missing", "io_err");
            Analytics.INSTANCE.logEvent("snippet_on_create", b);
            finish();
            return;
        } catch (NullPointerException n) {
            Toast.makeText(snippetActivity, simple.text.dropbox.R.string.npe, Toast.LENGTH_SHORT).show();
            b.putString("text_missing", "npe");
            Analytics.INSTANCE.logEvent("snippet_on_create", b);
            finish();
            return;
        }

        // From here on passedText is non-null, which getTextForAppend and getTextForSave depend
        // on.
        this.passedText = tmpPassText;
        ActivitySnippetBinding snippetBinding = ActivitySnippetBinding.inflate(getLayoutInflater());
        this.binding = snippetBinding;
        setContentView(snippetBinding.getRoot());
        binding.btnCancel.setOnClickListener(view -> closeScreen(snippetActivity, view));
        binding.btnSaveAndOpen.setOnClickListener(view -> saveAndOpen(snippetActivity, view));
        binding.btnSave.setOnClickListener(view -> saveOnly(snippetActivity, view));
        binding.spinnerFolder.setAdapter(getFolderAdapter());
        // The adapter holds folders with a leading slash, so the remembered trimmed folder gets
        // one before the lookup.
        final int position = getFolderAdapter().getPosition(Intrinsics.stringPlus("/", selectedFolder));
        if (position >= 0) {
            binding.spinnerFolder.setSelection(position);
        } else {
            // The remembered folder is gone, so the remembered file name no longer applies
            selectedFileName = null;
            binding.spinnerFolder.setSelection(getFolderAdapter().getPosition("/"));
        }
        binding.spinnerFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps selectedFolder trimmed, the same form savePreferences and listFiles use.
                selectedFolder = StringsKt.trim(binding.spinnerFolder.getSelectedItem().toString(), '/');
                updateAdapters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the file adapter before it is attached and before the remembered name is looked
        // up, so getPosition can find it.
        updateAdapters();
        binding.spinnerFileName.setAdapter(getFileAdapter());
        final String lastFileName = selectedFileName;
        if (lastFileName != null) {
            int filePosition = getFileAdapter().getPosition(lastFileName);
            // A remembered name missing from this folder leaves the spinner on its first item.
            if (filePosition >= 0) {
                binding.spinnerFileName.setSelection(filePosition);
            }
        }
        binding.spinnerFileName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Feeds the next hint suggestion in updateAdapters.
                selectedFileName = binding.spinnerFileName.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set before the change listener is attached, so no callback fires; updateVisibility below
        // applies the initial mode explicitly.
        binding.rbtAppendId.setChecked(appendMode);
        binding.rgMode.setOnCheckedChangeListener((radioGroup, checkedId) -> onAppendModeChanged(snippetActivity, radioGroup, checkedId));
        updateVisibility();
        // Logged at the end so the bundle also carries the text source and subject flags gathered
        // above.
        b.putBoolean("append_mode", appendMode);
        Analytics.INSTANCE.logEvent("snippet_on_create", b);
    }
}
