// Small replacement for the unserved MPAndroidChart library: a line's entries (ascending x index) and its style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mCircleSize = 4f, mLineWidth = 1f;
    private boolean mDrawCircles = true, mDrawCircleHole = true, mHighlightEnabled = true, mDrawHighlightIndicators = true;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        mColors.add(mCircleColor);
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    /** Radius in dp. */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return mDrawHighlightIndicators;
    }

    /** Every set of this replacement belongs to the left axis. */
    public YAxis.AxisDependency getAxisDependency() {
        // The library's set returns whatever setAxisDependency stored, LEFT by default; this stub
        // has no such setter.
        return YAxis.AxisDependency.LEFT;
    }

    /** This replacement draws neither dashed lines nor fills. */
    public boolean isDashedLineEnabled() {
        return false;
    }

    public boolean isDrawFilledEnabled() {
        // The library's set returns the flag stored by setDrawFilled, off by default; this stub
        // has no such setter.
        return false;
    }

    /** The entry whose x index is closest to xIndex, or null if there are none. */
    public Entry getEntryForXIndex(int xIndex) {
        int lo = 0, hi = mYVals.size() - 1;
        if (hi < 0) return null;
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            if (mYVals.get(mid).getXIndex() < xIndex) lo = mid + 1;
            else hi = mid;
        }
        if (lo > 0 && xIndex - mYVals.get(lo - 1).getXIndex() < mYVals.get(lo).getXIndex() - xIndex) lo--;
        return mYVals.get(lo);
    }

    public int getEntryPosition(Entry e) {
        return mYVals.indexOf(e);
    }
}
