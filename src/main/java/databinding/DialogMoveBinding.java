/*
 * Holds the views of the move-or-append dialog. These are the target folder spinner, the mode
 * radio group with its append button, the rename section with its name field, and the note-select
 * section with its note spinner. inflate uses no parent, so the root's layout_ attributes give no
 * layout params.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import eu.eltator.simpletext.dropbox.R;

/** View binding of {@code dialog_move.xml}: move a note, or append it to another note. */
public final class DialogMoveBinding {
    private final LinearLayout rootView;
    public final Spinner folderSpinner;
    public final RadioGroup modeGroup;
    /**
     * This is a RadioButton, read through isChecked or through modeGroup's checked id.
     */
    public final RadioButton appendCheckBox;
    public final LinearLayout noteRename;
    public final EditText fileNameEdit;
    public final LinearLayout noteSelect;
    public final Spinner fileSpinner;

    private DialogMoveBinding(LinearLayout rootView) {
        this.rootView = rootView;
        folderSpinner = rootView.findViewById(R.id.folderSpinner);
        modeGroup = rootView.findViewById(R.id.modeGroup);
        appendCheckBox = rootView.findViewById(R.id.appendCheckBox);
        noteRename = rootView.findViewById(R.id.noteRename);
        fileNameEdit = rootView.findViewById(R.id.fileNameEdit);
        noteSelect = rootView.findViewById(R.id.noteSelect);
        fileSpinner = rootView.findViewById(R.id.fileSpinner);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws ClassCastException if the layout's root is not a LinearLayout. Any view whose id is
     * missing leaves its field null.
     */
    public static DialogMoveBinding inflate(LayoutInflater inflater) {
        return new DialogMoveBinding((LinearLayout) inflater.inflate(R.layout.dialog_move, null, false));
    }
}
