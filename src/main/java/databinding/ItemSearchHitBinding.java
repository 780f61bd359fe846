/*
 * Binds one hit line of a note. Its layout is a single MaterialButton, so rootView and
 * snippetButton are the same button.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;

import eu.eltator.simpletext.dropbox.R;

/** View binding of {@code item_search_hit.xml}: one hit line of a note, as a button. */
public final class ItemSearchHitBinding {
    private final MaterialButton rootView;
    public final MaterialButton snippetButton;

    private ItemSearchHitBinding(MaterialButton rootView) {
        this.rootView = rootView;
        snippetButton = rootView;
    }

    public MaterialButton getRoot() {
        return rootView;
    }

    public static ItemSearchHitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast happens before addView, so a root of the wrong type throws before anything is
        // added. parent must be non-null when attachToParent is true.
        MaterialButton root = (MaterialButton) inflater.inflate(R.layout.item_search_hit, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemSearchHitBinding(root);
    }
}
