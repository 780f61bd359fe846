/*
 * Binds one hit line of the find-in-note dialog. The whole layout is a single MaterialButton, so
 * rootView and itemText are the same button.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import eu.eltator.simpletext.dropbox.R;

/**
 * View binding of df_search_item.xml, one hit line of the find-in-note dialog.
 */
public final class DfSearchItemBinding implements ViewBinding {
    private final MaterialButton rootView;
    public final MaterialButton itemText;

    private DfSearchItemBinding(MaterialButton rootView) {
        this.rootView = rootView;
        itemText = rootView;
    }

    @Override
    public MaterialButton getRoot() {
        return rootView;
    }

    public static DfSearchItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding afterwards keeps the returned view the button itself.
        // parent may be null only when attachToParent is false.
        MaterialButton root = (MaterialButton) inflater.inflate(R.layout.df_search_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DfSearchItemBinding(root);
    }
}
