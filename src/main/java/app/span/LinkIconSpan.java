/*
 * An ImageSpan that places its drawable vertically from the given line height instead of the font
 * baseline.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws its drawable centred in the line, leaving out the line's extra spacing.
 */
public class LinkIconSpan extends ImageSpan {
    private int lineHeight;
    private int spacingExtra;

    public LinkIconSpan(Drawable drawable, int lineHeight, int spacingExtra) {
        super(drawable);
        this.lineHeight = lineHeight;
        this.spacingExtra = spacingExtra;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Example: lineHeight 60, spacingExtra 10 and a 30px-high drawable give top + (60 - 10 -
        // 30) / 2 = top + 10; integer division drops any odd remainder.
        canvas.translate(x, top + (lineHeight - spacingExtra - drawable.getBounds().height()) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
