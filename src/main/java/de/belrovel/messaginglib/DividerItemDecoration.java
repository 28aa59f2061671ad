package de.belrovel.messaginglib;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin line under each visible row except the last, inset from the left by 72dp.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 72dp converted to pixels with the system display metrics, e.g. 216 px at density 3.
     */
    float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, Resources.getSystem().getDisplayMetrics());
    private final Paint paint = new Paint();


    public DividerItemDecoration() {
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // draw the lines on the bottom of every view (except last one)
        int childCount = parent.getChildCount();
        int width = parent.getRight();

        // Stops at childCount - 1 so no line is drawn below the last visible child; with a single
        // child, none is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            int y = child.getBottom();

            c.drawLine(padding, y, width, y, paint);
        }
    }
}
