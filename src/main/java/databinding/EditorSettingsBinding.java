/*
 * Binds the number-picker dialog: a sample text, the NumberPicker, and the OK and Cancel buttons,
 * all found by id under a LinearLayout root. inflate uses parent for layout params and adds the
 * view to it only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import eu.eltator.simpletext.dropbox.R;

/** View binding of layout editor_settings: the number picker dialog with its sample text. */
public final class EditorSettingsBinding {
    private final LinearLayout rootView;
    public final TextView sampleNumPickTest;
    public final NumberPicker prefNumPicker;
    public final Button okbutton;
    public final Button cancelbutton;

    private EditorSettingsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        sampleNumPickTest = rootView.findViewById(R.id.sample_num_pick_test);
        prefNumPicker = rootView.findViewById(R.id.pref_num_picker);
        okbutton = rootView.findViewById(R.id.okbutton);
        cancelbutton = rootView.findViewById(R.id.cancelbutton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static EditorSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated as a plain View and cast only when the binding is built. A root of
        // another type is therefore already attached to parent when ClassCastException is thrown.
        View root = inflater.inflate(R.layout.editor_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new EditorSettingsBinding((LinearLayout) root);
    }
}
