/*
 * Draws a one-pixel divider under each row except the adapter's last item, in a color resolved
 * from the current theme.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramemex.app.wowtu.R;

/**
 * A 1px line in the theme's divider color under every row but the last (the footer).
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();

    public ListDivider(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.jd_divider_color, value, true);
        // resolveAttribute with resolveRefs true follows references, so value.data holds the final
        // color value.
        paint.setColor(value.data);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row, the last included, reserves one pixel below it; onDraw fills that pixel only
        // for rows that are not last.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: with 10 items the last position is 9, so rows 0 to 8 get a line; a row
            // being removed reports NO_POSITION (-1) and still gets one.
            if (parent.getChildAdapterPosition(child) >= lastPosition) continue;
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
