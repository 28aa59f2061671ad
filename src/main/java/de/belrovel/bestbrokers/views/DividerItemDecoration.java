package de.belrovel.bestbrokers.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line under each attached child except the last and a Dividable that asks for none, from
 * the left padding to the parent's right edge.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;

    public DividerItemDecoration() {
        // 72 dp in pixels from the system display metrics, e.g. 144 px at density 2.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, Resources.getSystem().getDisplayMetrics());
        paint = new Paint();
        // No color is set, so the paint draws in its default black.
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
    }

    public DividerItemDecoration(float padding) {
        this.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, Resources.getSystem().getDisplayMetrics());
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
    }

    float padding;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float left = padding;
        int count = parent.getChildCount();
        float right = parent.getRight();
        // Only children attached right now count. The last attached child gets no line even if the
        // adapter has more items.
        for (int i = 0; i < count - 1; i++) {
            View view = parent.getChildAt(i);

            if (view instanceof Dividable) {
                // A Dividable view may ask for no line, and otherwise picks the start x itself; 0
                // is passed as parent padding.
                if (!((Dividable) view).drawDivider()) continue;
                left = ((Dividable) view).getDividerOffsetLeft(0);
            } else {
                left = padding;
            }

            float y = view.getBottom();
            c.drawLine(left, y, right, y, paint);
        }


    }
}
