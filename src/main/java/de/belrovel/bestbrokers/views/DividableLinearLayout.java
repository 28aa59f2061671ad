/*
 * Draws thin divider lines between the children of a LinearLayout. In vertical orientation it
 * draws horizontal lines under each child, and in horizontal orientation vertical lines at each
 * child's right edge. Lines are painted in dispatchDraw after the children, so they sit on top of
 * them. Both line ends are inset by defaultDividerPadding, unless a child implements Dividable;
 * such a child can skip its line or supply its own offsets.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.belrovel.bestbrokers.R;

public class DividableLinearLayout extends LinearLayout {
    protected Paint dividerPaint;
    /**
     * Inset in pixels at both ends of each line for children that are not Dividable; 0 unless set
     * by attribute or setter.
     */
    private int defaultDividerPadding = 0;

    public DividableLinearLayout(Context context) {
        super(context);
        // No AttributeSet is read here, so the padding stays 0 until a setter is called.
        defaultDividerPadding = 0;
        init();
    }

    public DividableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        readAttributes(context, attrs);
    }

    public DividableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DividableLinearLayout);

        try {
            defaultDividerPadding = array.getDimensionPixelSize(R.styleable.DividableLinearLayout_defaultDividerPadding, 0);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading the attribute
            // throws.
            array.recycle();
        }
    }

    public int getDefaultDividerPadding() {
        return defaultDividerPadding;
    }

    public void setDefaultDividerPadding(int defaultDividerPadding) {
        // Nothing here triggers a redraw; the new inset shows on the next draw pass.
        this.defaultDividerPadding = defaultDividerPadding;
    }

    public void setDefaultDividerPaddingRes(int paddingRes) {
        setDefaultDividerPadding(getContext().getResources().getDimensionPixelSize(paddingRes));
    }

    private void init() {
        dividerPaint = new Paint();
        // Width 0 gives a hairline, one pixel wide whatever the canvas scale.
        dividerPaint.setStrokeWidth(0);
        dividerPaint.setAntiAlias(false);
        // Black at runtime; card_gray only in the layout editor preview.
        if (!isInEditMode())
            dividerPaint.setColor(Color.BLACK);
        else
            dividerPaint.setColor(getResources().getColor(R.color.card_gray));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int startX = 0;
        int endX = 0;
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Stops one before the last child, so no line follows the final child.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() == View.VISIBLE) {
                    // Example: width 400 and padding 16 give a line from x=16 to x=384 at the
                    // child's bottom.
                    startX = defaultDividerPadding;
                    endX = getWidth() - defaultDividerPadding;
                    if (child instanceof Dividable) {
                        // A Dividable child that returns false gets no line. Otherwise its left
                        // offset is the absolute start x, and its right offset is subtracted from
                        // the width.
                        if (!((Dividable) child).drawDivider()) continue;

                        startX = ((Dividable) child).getDividerOffsetLeft(getPaddingLeft());
                        endX = getWidth() - ((Dividable) child).getDividerOffsetRight(getPaddingRight());
                    }
                    canvas.drawLine(startX, child.getBottom(), endX, child.getBottom(), dividerPaint);
                }
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int startY = 0;
            int endY = 0;
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() == View.VISIBLE) {
                    startY = defaultDividerPadding;
                    endY = getHeight() - defaultDividerPadding;
                    if (child instanceof Dividable) {
                        if (!((Dividable) child).drawDivider()) continue;

                        startY = ((Dividable) child).getDividerOffsetTop(getPaddingTop());
                        endY = getHeight() - ((Dividable) child).getDividerOffsetBottom(getPaddingBottom());
                    }
                    // Vertical line along the child's right edge, spanning startY to endY.
                    canvas.drawLine(child.getRight(), startY, child.getRight(), endY, dividerPaint);
                }
            }
        }
    }
}
