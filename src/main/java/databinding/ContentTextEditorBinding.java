/*
 * Wraps an editor content view that is already inflated; it inflates nothing itself. bind casts
 * the given view to LinearLayout and looks up the body text, title, toolbar and unfocused bar by
 * id under it. ActivityTextEditorBinding calls bind with the included view.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import eu.eltator.simpletext.dropbox.R;
import eu.eltator.simpletext.dropbox.ui.editor.MyEditText;

/**
 * View binding of content_text_editor.xml, the editor's content that activity_text_editor.xml includes.
 */
public final class ContentTextEditorBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MyEditText textBody;
    public final TextView textTitle;
    /**
     * toolbar and unfocusedBar are typed as plain View, so callers must cast them to use anything
     * more specific.
     */
    public final View toolbar;
    public final View unfocusedBar;

    private ContentTextEditorBinding(LinearLayout rootView) {
        this.rootView = rootView;
        textBody = rootView.findViewById(R.id.text_body);
        textTitle = rootView.findViewById(R.id.text_title);
        toolbar = rootView.findViewById(R.id.toolbar);
        unfocusedBar = rootView.findViewById(R.id.unfocused_bar);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws ClassCastException if rootView is not a LinearLayout. If it is null, the constructor
     * throws NullPointerException.
     */
    public static ContentTextEditorBinding bind(View rootView) {
        return new ContentTextEditorBinding((LinearLayout) rootView);
    }
}
