// Small replacement for the unserved MPAndroidChart library: maps chart values (x index, y value) to pixels of the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mDeltaX = 1f, mYMin, mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xMin, float deltaX, float yMin, float deltaY) {
        mXMin = xMin;
        mDeltaX = deltaX > 0 ? deltaX : 1f;
        mYMin = yMin;
        mDeltaY = deltaY > 0 ? deltaY : 1f;
    }

    /** Converts (x, y) pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + mViewPortHandler.getTransX() + (pts[i] - mXMin) / mDeltaX * r.width() * mViewPortHandler.getScaleX();
            pts[i + 1] = r.bottom - (pts[i + 1] - mYMin) / mDeltaY * r.height();
        }
    }

    public float pixelToXValue(float x) {
        RectF r = mViewPortHandler.getContentRect();
        return mXMin + (x - r.left - mViewPortHandler.getTransX()) / (r.width() * mViewPortHandler.getScaleX()) * mDeltaX;
    }
}
