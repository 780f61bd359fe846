/*
 * An EditText that can paint paragraph numbers down its left edge and forwards each selection
 * change to an optional (start, end) callback. setLineNumbersEnabled sets the flag that onDraw
 * reads and invalidates, so the change shows on the next draw. The number paint and the rect come
 * from lazy delegates backed by PaintFactory and RectFactory, and setNumTextColor and
 * setNumTextSize write into that same paint.
 */
package eu.eltator.simpletext.dropbox.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MyEditText extends AppCompatEditText {
    /**
     * Off until setLineNumbersEnabled turns the numbers on.
     */
    private boolean showLineNumbers;
    /**
     * Lazy so the Rect and Paint are only allocated when first used.
     */
    private final Lazy rect = LazyKt.lazy(RectFactory.INSTANCE);
    private final Lazy paint = LazyKt.lazy(PaintFactory.INSTANCE);
    /**
     * Receives (selStart, selEnd) on every selection change; null means no one is told.
     */
    private Function2<? super Integer, ? super Integer, Unit> selectionListener;


    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Rect getRect() {
        return (Rect) rect.getValue();
    }

    private final Paint getNumPaint() {
        return (Paint) paint.getValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showLineNumbers) {
            int baseline = getBaseline();
            int lineCount = getLineCount();
            int count = 0;
            for (int line = 0; line < lineCount; line++) {
                // Only lines that start a new paragraph get a number; wrapped lines stay blank.
                if (line == 0 || getText().charAt(getLayout().getLineStart(line) - 1) == '\n') {
                    count++;
                    // Left-pads so the numbers roughly right-align: 7 becomes five spaces then 7,
                    // 42 becomes three spaces then 42, and 123 becomes one space then 123.
                    String padding = count < 10 ? "     " : count < 100 ? "   " : " ";
                    // The x position is the rect's left edge; a fresh Rect has left 0 and nothing
                    // here changes it.
                    canvas.drawText(padding + count, getRect().left, baseline, getNumPaint());
                }
                // Advanced for every visual line, numbered or not, so each number stays level with
                // the first line of its paragraph.
                baseline += getLineHeight();
            }
        }

        // Called after the numbers are drawn, so the text is painted over them.
        super.onDraw(canvas);
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Function2<? super Integer, ? super Integer, Unit> listener = selectionListener;
        if (listener != null) {
            listener.invoke(selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    public final void setLineNumbersEnabled(boolean enabled) {
        showLineNumbers = enabled;
        invalidate();
    }

    /**
     * Applied whether numbers are on or not, so the order of the calls does not matter.
     */
    public final void setNumTextColor(Integer color) {
        // The Integer is unboxed for setColor, so null must not be passed.
        getNumPaint().setColor(color);
    }

    public final void setNumTextSize(int size) {
        getNumPaint().setTextSize(size);
    }

    public final Function2<Integer, Integer, Unit> getOnSelectionChangedListener() {
        return (Function2<Integer, Integer, Unit>) selectionListener;
    }

    public final void setOnSelectionChangedListener(Function2<? super Integer, ? super Integer, Unit> listener) {
        selectionListener = listener;
    }
}
