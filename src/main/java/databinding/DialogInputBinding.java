/*
 * Binds the one-line dialog input: a FrameLayout root holding the EditText with id input. It does
 * not implement ViewBinding, so it cannot serve as the binding type of BaseFragment.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import eu.eltator.simpletext.dropbox.R;

/** View binding of {@code dialog_input.xml}: the one-line text input of a dialog. */
public final class DialogInputBinding {
    private final FrameLayout rootView;
    public final EditText input;

    private DialogInputBinding(FrameLayout rootView) {
        this.rootView = rootView;
        input = rootView.findViewById(R.id.input);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DialogInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.dialog_input, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) parent.addView(root);
        return new DialogInputBinding(root);
    }
}
