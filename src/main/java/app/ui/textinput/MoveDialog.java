/*
 * Lets the user pick a target folder and either type a new file name or, in append mode, pick an
 * existing file in that folder, then reports the choice through a callback. The constructor
 * restores the last folder, file and mode from AppPreferences, builds and shows the dialog, and
 * wires the spinners and mode group. Switching folder or mode goes through saveSelection, which
 * stores the folder spinner's pick in the field for the active mode; restoreSelection and
 * refreshFileList then reload the spinners. confirmMove builds a path relative to the root,
 * invokes the callback and saves the choices for next time.
 */
package app.ui.textinput;

import databinding.DialogMoveBinding;

import eu.eltator.simpletext.dropbox.R;

import settings.AppPreferences;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dialog that picks a target folder and either a new file name or an existing file to append to.
 */
public final class MoveDialog {
    private final DialogMoveBinding binding;
    private final View rootView;
    private final AlertDialog dialog;

    /**
     * Folder remembered for rename mode, kept in the same display form as the spinner entries so
     * getPosition can find it.
     */
    private String currentFolder;
    /**
     * Folder remembered for append mode, loaded from preferences and saved again only after an
     * append is confirmed.
     */
    private String selectedFolder;
    /**
     * File remembered for append mode; set to null when the file spinner has no selection.
     */
    private String selectedFile;
    private final Lazy folderAdapter;
    private final Lazy fileAdapter;
    private boolean appendMode;
    private String sourceFileName;
    /**
     * Receives the target path relative to the root and whether the move appends to an existing
     * file.
     */
    private final Function2<String, Boolean, Unit> moveListener;

    /**
     * Maps a folder string, with trailing '~' removed, to the file names in it; used only to fill
     * the file spinner.
     */
    private final Function1<String, List<String>> fileList;

    public MoveDialog(
            View view,
            final List<String> folderList,
            final Function1<String, List<String>> fileList,
            String sourceFolder,
            String sourceFileName,
            Function2<String, Boolean, Unit> onMoveRequest
    ) {

        rootView = view;
        this.fileList = fileList;
        moveListener = onMoveRequest;
        this.sourceFileName = sourceFileName;
        selectedFolder = AppPreferences.getString("old_folder_selection_append");
        selectedFile = AppPreferences.getString("old_file_name_selection_move_dialog");
        // Display form of a folder: leading slashes are stripped, and an empty result is padded to
        // "~". For example, "/docs" gives "docs" and "/" gives "~".
        currentFolder = StringsKt.padStart(
                StringsKt.trimStart(sourceFolder, '/'), 1, '~'
        );
        appendMode = AppPreferences.getBoolean("was_last_time_append");

        // Folder entries get the same display form as currentFolder, so remembered folders can be
        // matched by equality.
        folderAdapter = LazyKt.lazy(() -> {
            Collection<String> folders = new ArrayList<>(folderList.size());
            for (String n : folderList) {
                folders.add(StringsKt.padStart(
                        StringsKt.trimStart(n, '/'),
                        1,
                        '~'
                ));
            }
            return createAdapter(new ArrayList<>(folders));
        });

        // Starts empty; refreshFileList fills it when append mode is on.
        fileAdapter = LazyKt.lazy(() -> createAdapter(new ArrayList<>()));

        final LayoutInflater inflater = LayoutInflater.from(view.getContext());
        binding = DialogMoveBinding.inflate(inflater);

        // show() creates the dialog here, so the later getButton calls can reach the positive
        // button.
        dialog = new MaterialAlertDialogBuilder(view.getContext())
                .setTitle(R.string.title_move_dialog)
                .setView(binding.getRoot())
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.action_confirm_move, this::onPositiveClick)
                .show();

        binding.fileSpinner.setAdapter(getFileAdapter());
        binding.folderSpinner.setAdapter(getFolderAdapter());

        // Selects the remembered folder for the current mode and, in append mode, loads that
        // folder's files.
        restoreSelection();

        binding.folderSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id
                    ) {
                        // Each folder change is stored for the active mode, and in append mode the
                        // file list is rebuilt for the new folder.
                        saveSelection();
                        if (appendMode) refreshFileList();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // The checkbox is set before the mode listener is attached, so this initial state does not
        // call setAppendMode.
        binding.appendCheckBox.setChecked(appendMode);
        updateNoteVisibility();
        binding.modeGroup.setOnCheckedChangeListener(
                (group, id) -> onModeChanged(this, binding, group, id)
        );
        binding.fileNameEdit.setText(sourceFileName);
        // Long names wrap over up to ten lines instead of scrolling sideways.
        binding.fileNameEdit.setMaxLines(10);
        binding.fileNameEdit.setHorizontallyScrolling(false);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        confirmMove();
    }

    /**
     * Stores the folder pick in the field of the active mode, so each mode keeps its own folder;
     * in append mode the file pick is kept as well.
     */
    private void saveSelection() {
        String folder = binding.folderSpinner.getSelectedItem().toString();
        if (appendMode) selectedFolder = folder;
        else currentFolder = folder;

        if (appendMode) {
            Object fileItem = binding.fileSpinner.getSelectedItem();
            selectedFile = fileItem != null ? fileItem.toString() : null;
        }
    }

    /**
     * The items are copied so each adapter owns its list; drop-down rows use the platform
     * drop-down item layout.
     */
    private FolderSpinnerAdapter createAdapter(ArrayList<String> items) {
        FolderSpinnerAdapter adapter = new FolderSpinnerAdapter(
                rootView.getContext(), new ArrayList<>(items)
        );
        int layoutId = android.R.layout.simple_spinner_dropdown_item;
        adapter.setDropDownViewResource(layoutId);
        return adapter;
    }

    private FolderSpinnerAdapter getFileAdapter() {
        return (FolderSpinnerAdapter) fileAdapter.getValue();
    }

    private FolderSpinnerAdapter getFolderAdapter() {
        return (FolderSpinnerAdapter) folderAdapter.getValue();
    }

    private static void onModeChanged(
            final MoveDialog moveDialog,
            final DialogMoveBinding viewBinding,
            final RadioGroup group,
            final int id
    ) {
        // Append mode is on exactly when the checked button is appendCheckBox; any other id in the
        // group means rename mode.
        boolean isAppend = id == viewBinding.appendCheckBox.getId();
        moveDialog.setAppendMode(isAppend);
    }

    private void confirmMove() {
        String folder = binding.folderSpinner.getSelectedItem().toString();
        // The root's entry "~" gives "", another folder's entry is its path.
        String name = StringsKt.trimStart(StringsKt.trimEnd(folder, '~'), '/');

        String targetName;
        if (appendMode) {
            // In append mode the picked file is the target; refreshFileList hides the positive
            // button when the folder has no files.
            targetName = binding.fileSpinner.getSelectedItem().toString();
        } else {
            targetName = binding.fileNameEdit.getText().toString();
            // Whitespace-only text such as "  " is treated as empty.
            if (StringsKt.isBlank(targetName)) targetName = null;

            // An empty name falls back to the hint.
            if (targetName == null) {
                targetName = binding.fileNameEdit.getHint().toString();
            }
        }

        String fullTargetPath = name + "/" + targetName;
        // The path from the notes folder: "docs" + "/" + "a.txt" gives "docs/a.txt", the root's
        // "" + "/" + "a.txt" gives "a.txt".
        String finalPath = StringsKt.trimStart(fullTargetPath, '/');
        moveListener.invoke(finalPath, appendMode);

        // Folder and file are saved only for append mode, where they are restored next time; the
        // mode itself is saved either way.
        if (appendMode) {
            AppPreferences.putString("old_folder_selection_append",
                    binding.folderSpinner.getSelectedItem().toString()
            );
            AppPreferences.putString("old_file_name_selection_move_dialog",
                    binding.fileSpinner.getSelectedItem().toString()
            );
        }
        AppPreferences.putBoolean("was_last_time_append", appendMode);
    }

    /**
     * Order matters: saveSelection runs while appendMode still holds the old value, so the
     * outgoing mode's folder lands in its own field before restoreSelection selects the incoming
     * mode's folder. For example, switching to append stores the current pick in currentFolder and
     * then selects selectedFolder.
     */
    private void setAppendMode(boolean enabled) {
        saveSelection();
        appendMode = enabled;
        updateNoteVisibility();
        restoreSelection();
    }

    private void refreshFileList() {
        FolderSpinnerAdapter adapter = getFileAdapter();
        // The file list is rebuilt from scratch for the folder now selected.
        adapter.clear();

        String folder = binding.folderSpinner.getSelectedItem().toString();
        // The root's entry "~" becomes "", while "docs" passes unchanged.
        String folderWithoutCount = StringsKt.trimEnd(folder, new char[]{'~'});
        List<String> files = (List<String>) fileList.invoke(folderWithoutCount);

        // Confirming is only possible when the folder has files to append to.
        boolean isValidFolder = !files.isEmpty();
        View positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton may return null, so the visibility change is guarded.
        if (positiveBtn != null) positiveBtn.setVisibility(isValidFolder ? View.VISIBLE : View.INVISIBLE);

        // An empty folder gets one placeholder entry from the new_file string, so the spinner
        // still shows an item.
        if (files.isEmpty()) {
            adapter.add(dialog.getContext().getString(R.string.new_file));
        } else {
            adapter.addAll(files);
        }

        // Reselects the remembered file only if it is in the new list; otherwise the spinner keeps
        // its default position.
        if (selectedFile != null) {
            int index = getFileAdapter().getPosition(selectedFile);
            if (index != -1) binding.fileSpinner.setSelection(index);
        }
    }

    private void restoreSelection() {
        FolderSpinnerAdapter adapter;
        String selection;

        // Both branches use the folder adapter; only the remembered folder differs by mode. A
        // folder missing from the list makes getPosition return -1 and leaves the spinner as it
        // is.
        if (appendMode) {
            adapter = getFolderAdapter();
            selection = selectedFolder;
        } else {
            adapter = getFolderAdapter();
            selection = currentFolder;
        }

        int index = adapter.getPosition(selection);
        if (index != -1) binding.folderSpinner.setSelection(index);
        if (appendMode) refreshFileList();
    }

    private void updateNoteVisibility() {
        // Shows the positive button on each call; in setAppendMode, restoreSelection runs
        // afterwards and can hide it again for a folder with no files. Exactly one of the two
        // notes is visible.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        View renameNote = binding.noteRename;
        renameNote.setVisibility(appendMode ? View.GONE : View.VISIBLE);
        View selectNote = binding.noteSelect;
        selectNote.setVisibility(appendMode ? View.VISIBLE : View.GONE);
    }
}
