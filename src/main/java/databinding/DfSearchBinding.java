/*
 * Binds the find-in-note dialog's layout. inflate inflates df_search with parent for its layout
 * params, adds it to parent if asked, then looks up the results container and the toolbar.
 * background is the root itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import eu.eltator.simpletext.dropbox.R;

/**
 * View binding of df_search.xml, the find-in-note dialog.
 */
public final class DfSearchBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout background;
    public final LinearLayout resultsContainer;
    public final Toolbar toolbar;

    private DfSearchBinding(LinearLayout rootView) {
        this.rootView = rootView;
        background = rootView;
        resultsContainer = rootView.findViewById(R.id.results_container);
        toolbar = rootView.findViewById(R.id.toolbar);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DfSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding afterwards returns the layout's own root rather than
        // parent, which the LinearLayout cast needs. parent must be non-null when attachToParent
        // is true.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.df_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DfSearchBinding(root);
    }
}
