/*
 * Draws a ruled line under each text line before letting EditText draw the text over it.
 */
package belrivan.com.reminder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that rules a line under each line of its text, like a notepad page.
 */
public class LinedEditText extends EditText {
    private Rect lineBounds = new Rect();
    private Paint paint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(150, 170, 210));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int line = 0; line < getLineCount(); line++) {
            // getLineBounds fills the line's rectangle and returns its baseline; the rule sits one
            // pixel below that baseline and spans the rectangle's width.
            int baseline = getLineBounds(line, lineBounds);
            canvas.drawLine(lineBounds.left, baseline + 1, lineBounds.right, baseline + 1, paint);
        }
        super.onDraw(canvas);
    }
}
