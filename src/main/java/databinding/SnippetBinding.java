/*
 * Holds the views of the snippet screen. These are the mode radio group and append button, a
 * folder spinner, a new-file section with its name field, an append section with its note spinner,
 * and the Cancel, Save and Save-and-open buttons. Each view is looked up once by id, so a missing
 * id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import eu.eltator.simpletext.dropbox.R;

/** The views of layout snippet that SnippetActivity uses. */
public final class SnippetBinding {
    private final LinearLayout rootView;
    public final RadioGroup modeRadioGroup;
    public final RadioButton appendRadio;
    public final Spinner folderSpinner;
    public final LinearLayout newFileLayout;
    public final EditText fileNameInput;
    public final LinearLayout appendLayout;
    public final Spinner fileNameSpinner;
    public final Button cancelButton;
    public final Button saveAndOpenButton;
    public final Button saveButton;

    private SnippetBinding(LinearLayout rootView) {
        this.rootView = rootView;
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
        appendRadio = rootView.findViewById(R.id.append_radio);
        folderSpinner = rootView.findViewById(R.id.folder_spinner);
        newFileLayout = rootView.findViewById(R.id.new_file_layout);
        fileNameInput = rootView.findViewById(R.id.file_name_input);
        appendLayout = rootView.findViewById(R.id.append_layout);
        fileNameSpinner = rootView.findViewById(R.id.file_name_spinner);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        saveAndOpenButton = rootView.findViewById(R.id.save_and_open_button);
        saveButton = rootView.findViewById(R.id.save_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout_ attributes are not turned into layout params. The
     * root must be a LinearLayout, or the cast throws ClassCastException.
     */
    public static SnippetBinding inflate(LayoutInflater inflater) {
        return new SnippetBinding((LinearLayout) inflater.inflate(R.layout.snippet, null, false));
    }
}
