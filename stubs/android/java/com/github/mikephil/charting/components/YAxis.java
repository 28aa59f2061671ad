// Small replacement for the unserved MPAndroidChart library: a y axis, its range and its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public float[] mEntries = new float[0];
    public float mAxisMinimum, mAxisMaximum;
    private float mCustomMin = Float.NaN, mCustomMax = Float.NaN, mSpaceTop = 10f, mSpaceBottom = 10f;
    private boolean mStartAtZero = true, mForceLabels;
    private int mLabelCount = 6;
    private YAxisValueFormatter mFormatter = (value, axis) -> new DecimalFormat("#,##0.##").format(value);

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    /** About count labels at round steps, or exactly count evenly spaced ones if force. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    /** Space above the data in percent of its range, unless the maximum is set. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
    }

    public void setAxisMinValue(float min) {
        mCustomMin = min;
    }

    public String getFormattedLabel(float value) {
        return mFormatter.getFormattedValue(value, this);
    }

    /** Sets the axis range for data between min and max, and the label values in it. */
    public void calculate(float min, float max) {
        if (mStartAtZero) {
            min = Math.min(0, min);
            max = Math.max(0, max);
        }
        float range = max - min;
        mAxisMinimum = Float.isNaN(mCustomMin) ? min - range * mSpaceBottom / 100 : mCustomMin;
        mAxisMaximum = Float.isNaN(mCustomMax) ? max + range * mSpaceTop / 100 : mCustomMax;
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum += 1;
            mAxisMinimum -= 1;
        }
        range = mAxisMaximum - mAxisMinimum;
        if (mForceLabels) {
            mEntries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) mEntries[i] = mAxisMinimum + i * range / Math.max(mLabelCount - 1, 1);
            return;
        }
        double raw = range / Math.max(mLabelCount, 1), magnitude = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / magnitude;
        double step = (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * magnitude, first = Math.ceil(mAxisMinimum / step) * step;
        mEntries = new float[Math.max(0, (int) Math.floor((mAxisMaximum - first) / step + 1e-6) + 1)];
        for (int i = 0; i < mEntries.length; i++) mEntries[i] = (float) (first + i * step);
    }
}
