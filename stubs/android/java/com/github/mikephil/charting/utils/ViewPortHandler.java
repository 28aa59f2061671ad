// Small replacement for the unserved MPAndroidChart library: the chart's content area and its zoom and scroll along x.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private float mScaleX = 1f, mTransX;

    public void setContent(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
        translateX(0);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getTransX() {
        return mTransX;
    }

    /** Zooms x by factor (total between 1 and maxScale) keeping the pixel focusX in place. */
    public void zoomX(float factor, float focusX, float maxScale) {
        float scale = Math.max(1f, Math.min(mScaleX * factor, maxScale)), x = focusX - mContentRect.left;
        mTransX = x - (x - mTransX) * scale / mScaleX;
        mScaleX = scale;
        translateX(0);
    }

    /** Scrolls by dx pixels, no further than the zoomed content reaches. */
    public void translateX(float dx) {
        mTransX = Math.min(0, Math.max(mTransX + dx, mContentRect.width() * (1 - mScaleX)));
    }

    public boolean isInBoundsLeft(float x) {
        return x >= mContentRect.left - .01f;
    }

    public boolean isInBoundsRight(float x) {
        return x <= mContentRect.right + .01f;
    }

    public boolean isInBoundsTop(float y) {
        return y >= mContentRect.top - .01f;
    }

    public boolean isInBoundsBottom(float y) {
        return y <= mContentRect.bottom + .01f;
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsLeft(x) && isInBoundsRight(x) && isInBoundsTop(y) && isInBoundsBottom(y);
    }
}
