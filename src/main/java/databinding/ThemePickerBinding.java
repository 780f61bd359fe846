/*
 * Binds the theme picker's eight buttons, theme_button_1 to theme_button_8, each found by its own
 * id under a LinearLayout root and exposed in the same order as themeButton1 to themeButton8. They
 * are separate fields rather than an array, so code that treats them alike must name all eight.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.eltator.simpletext.dropbox.R;

/** View binding of layout theme_picker. */
public final class ThemePickerBinding {
    private final LinearLayout rootView;
    public final Button themeButton1;
    public final Button themeButton2;
    public final Button themeButton3;
    public final Button themeButton4;
    public final Button themeButton5;
    public final Button themeButton6;
    public final Button themeButton7;
    public final Button themeButton8;

    private ThemePickerBinding(LinearLayout rootView) {
        this.rootView = rootView;
        themeButton1 = rootView.findViewById(R.id.theme_button_1);
        themeButton2 = rootView.findViewById(R.id.theme_button_2);
        themeButton3 = rootView.findViewById(R.id.theme_button_3);
        themeButton4 = rootView.findViewById(R.id.theme_button_4);
        themeButton5 = rootView.findViewById(R.id.theme_button_5);
        themeButton6 = rootView.findViewById(R.id.theme_button_6);
        themeButton7 = rootView.findViewById(R.id.theme_button_7);
        themeButton8 = rootView.findViewById(R.id.theme_button_8);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent supplies the layout params. With attachToParent true, the view is added to parent
     * before the LinearLayout cast, so parent must then be non-null.
     */
    public static ThemePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.theme_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ThemePickerBinding((LinearLayout) root);
    }
}
