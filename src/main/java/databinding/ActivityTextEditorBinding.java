/*
 * Binds the editor screen. It inflates activity_text_editor with no parent, keeps its LinearLayout
 * root, and builds the nested ContentTextEditorBinding from the view carrying the include's id.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import eu.eltator.simpletext.dropbox.R;

/**
 * View binding of activity_text_editor.xml.
 */
public final class ActivityTextEditorBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ContentTextEditorBinding contentScrollingLayout;
    public final LinearLayout scheming;
    public final Toolbar toolBar;

    private ActivityTextEditorBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // A missing content_scrolling_layout view makes the nested constructor throw
        // NullPointerException. A root that is not a LinearLayout throws ClassCastException.
        contentScrollingLayout = ContentTextEditorBinding.bind(rootView.findViewById(R.id.content_scrolling_layout));
        // scheming is the root itself, the same object that getRoot returns.
        scheming = rootView;
        toolBar = rootView.findViewById(R.id.tool_bar);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityTextEditorBinding inflate(LayoutInflater inflater) {
        return new ActivityTextEditorBinding((LinearLayout) inflater.inflate(R.layout.activity_text_editor, null, false));
    }
}
