/*
 * Adapts a string list to a spinner with the platform's simple spinner item layout. For both the
 * closed view and each drop-down row, it restyles the standard text1 TextView to 16sp and lets its
 * text wrap.
 */
package app.ui.textinput;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter whose entries wrap over several lines instead of being cut off.
 */
public final class FolderSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * ArrayAdapter keeps the given list as its backing store, so add, clear and addAll on this
     * adapter change that list.
     */
    FolderSpinnerAdapter(Context context, ArrayList<String> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public View getDropDownView(
            final int position,
            View convertView,
            final ViewGroup parent
    ) {
        // The superclass inflates or reuses the row and binds the string; the styling is reapplied
        // on every call because a recycled convertView may come from any earlier row.
        final View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // This call must follow setInputType, because setInputType can switch single-line mode
        // back on for an input type without a text class.
        textView.setSingleLine(false);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.setSingleLine(false);

        return view;
    }
}
