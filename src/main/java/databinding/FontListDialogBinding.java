/*
 * Binds the font list dialog. Its layout is a single ListView, so rootView and fontList are the
 * same list.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.eltator.simpletext.dropbox.R;

/** View binding of layout font_list_dialog. */
public final class FontListDialogBinding {
    private final ListView rootView;
    public final ListView fontList;

    private FontListDialogBinding(ListView rootView) {
        this.rootView = rootView;
        fontList = rootView;
    }

    public ListView getRoot() {
        return rootView;
    }

    public static FontListDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast comes after addView, so a root of another type is already attached to parent
        // when the cast throws.
        View root = inflater.inflate(R.layout.font_list_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FontListDialogBinding((ListView) root);
    }
}
