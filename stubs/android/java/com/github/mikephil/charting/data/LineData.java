// Small replacement for the unserved MPAndroidChart library: x labels and the data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;
    private boolean mDrawValues = true;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        mXVals = xVals;
        mDataSets = Collections.singletonList(dataSet);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getIndexOfDataSet(LineDataSet dataSet) {
        return mDataSets.indexOf(dataSet);
    }

    /**
     * A set index past the last set throws here, where the library's ChartData returns null.
     */
    public Entry getEntryForHighlight(Highlight highlight) {
        return mDataSets.get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
    }

    public void setDrawValues(boolean enabled) {
        // The library's ChartData passes this flag on to each data set; this stub keeps one flag
        // on the data instead.
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        for (LineDataSet set : mDataSets) set.setHighlightEnabled(enabled);
    }

    /** Smallest (max false) or largest (max true) value of all sets. */
    public float getYBound(boolean max) {
        float bound = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getYVals()) bound = max ? Math.max(bound, e.getVal()) : Math.min(bound, e.getVal());
        }
        return bound;
    }
}
