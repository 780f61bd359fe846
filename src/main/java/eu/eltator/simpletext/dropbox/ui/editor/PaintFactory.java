/*
 * Builds the Paint behind MyEditText's lazy paint field: filled style, black, text size 35,
 * created once when the editor first reads the paint.
 */
package eu.eltator.simpletext.dropbox.ui.editor;

import android.graphics.Color;
import android.graphics.Paint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PaintFactory extends Lambda<Paint> implements Function0<Paint> {

    static final PaintFactory INSTANCE = new PaintFactory();

    PaintFactory() {
        super(0);
    }

    @Override // Function0
    public final Paint invoke() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Black until setNumTextColor overrides it.
        paint.setColor(Color.BLACK);
        // Pixel size, which stays in effect until setNumTextSize replaces it.
        paint.setTextSize(35f);
        return paint;
    }
}
