/*
 * Creates the empty Rect behind MyEditText's lazy rect field; the lazy delegate calls the single
 * INSTANCE on first access.
 */
package eu.eltator.simpletext.dropbox.ui.editor;

import android.graphics.Rect;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RectFactory extends Lambda<Rect> implements Function0<Rect> {

    static final RectFactory INSTANCE = new RectFactory();

    RectFactory() {
        super(0);
    }

    @Override // Function0
    public final Rect invoke() {
        return new Rect();
    }
}
