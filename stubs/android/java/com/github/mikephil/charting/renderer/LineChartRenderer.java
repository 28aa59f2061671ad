// Small replacement for the unserved MPAndroidChart library: draws a line chart's data sets, circles, values and highlight lines.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.LineBuffer;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer {
    protected final LineDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Only dashed lines are drawn here; this replacement has none, so it stays unset. */
    protected Canvas mBitmapCanvas;
    protected LineBuffer[] mLineBuffers;
    /** First and last visible x index. */
    protected int mMinX, mMaxX;
    private final float mDensity = Resources.getSystem().getDisplayMetrics().density;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public void initBuffers() {
        LineData data = mChart.getLineData();
        mLineBuffers = new LineBuffer[data.getDataSetCount()];
        for (int i = 0; i < mLineBuffers.length; i++) mLineBuffers[i] = new LineBuffer(Math.max(0, data.getDataSetByIndex(i).getYVals().size() * 4 - 4));
    }

    public void drawData(Canvas c) {
        mMinX = mChart.getLowestVisibleXIndex();
        mMaxX = mChart.getHighestVisibleXIndex();
        // Unlike the library, which skips sets that are not visible or have no entries, this stub
        // hands every set to drawLinear.
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            mRenderPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            drawLinear(c, set, set.getYVals());
        }
    }

    protected void drawLinear(Canvas c, LineDataSet dataSet, List<Entry> entries) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        int from = Math.max(dataSet.getEntryPosition(dataSet.getEntryForXIndex(mMinX)), 0);
        int to = Math.min(dataSet.getEntryPosition(dataSet.getEntryForXIndex(mMaxX)) + 1, entries.size());
        LineBuffer buffer = mLineBuffers[mChart.getLineData().getIndexOfDataSet(dataSet)];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.limitFrom(from);
        buffer.limitTo(to);
        buffer.feed(entries);
        trans.pointValuesToPixel(buffer.buffer);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(dataSet.getColor());
        c.drawLines(buffer.buffer, 0, Math.max(0, (to - from) * 4 - 4), mRenderPaint);
        if (dataSet.isDrawFilledEnabled() && entries.size() > 0) drawLinearFill(c, dataSet, entries, from, to, trans);
    }

    /** Fills below the line of entries from..to (exclusive) down to the content's bottom. */
    protected void drawLinearFill(Canvas c, LineDataSet dataSet, List<Entry> entries, int from, int to, Transformer trans) {
        float[] pts = new float[(to - from) * 2];
        for (int i = from; i < to; i++) {
            pts[(i - from) * 2] = entries.get(i).getXIndex();
            pts[(i - from) * 2 + 1] = entries.get(i).getVal() * mAnimator.getPhaseY();
        }
        trans.pointValuesToPixel(pts);
        Path p = new Path();
        float bottom = mViewPortHandler.getContentRect().bottom;
        p.moveTo(pts[0], bottom);
        for (int i = 0; i < pts.length; i += 2) p.lineTo(pts[i], pts[i + 1]);
        p.lineTo(pts[pts.length - 2], bottom);
        p.close();
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setAlpha(85);
        c.drawPath(p, mRenderPaint);
        mRenderPaint.setAlpha(255);
    }

    /** Circles and value labels of the visible entries. */
    public void drawExtras(Canvas c) {
        // The library's drawExtras draws only the circles and leaves value labels to a separate
        // drawValues; this stub draws both here.
        LineData data = mChart.getLineData();
        float[] p = new float[2];
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setTextAlign(Paint.Align.CENTER);
        mRenderPaint.setTextSize(9 * mDensity);
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isDrawCirclesEnabled() && !data.isDrawValuesEnabled()) continue;
            for (Entry e : set.getYVals()) {
                p[0] = e.getXIndex();
                p[1] = e.getVal() * mAnimator.getPhaseY();
                mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
                if (!mViewPortHandler.isInBounds(p[0], p[1])) continue;
                float r = set.getCircleSize() * mDensity;
                if (set.isDrawCirclesEnabled()) {
                    mRenderPaint.setColor(set.getCircleColor());
                    c.drawCircle(p[0], p[1], r, mRenderPaint);
                    mRenderPaint.setColor(Color.WHITE);
                    if (set.isDrawCircleHoleEnabled()) c.drawCircle(p[0], p[1], r / 2, mRenderPaint);
                }
                mRenderPaint.setColor(set.getColor());
                if (data.isDrawValuesEnabled()) c.drawText(mChart.getAxis(set.getAxisDependency()).getFormattedLabel(e.getVal()), p[0], p[1] - r - 4 * mDensity, mRenderPaint);
            }
        }
    }

    /** Cross lines through the highlighted entries of sets that draw highlight indicators. */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        RectF r = mViewPortHandler.getContentRect();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(mDensity);
        for (Highlight h : indices) {
            LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            Entry e = data.getEntryForHighlight(h);
            // The library also skips an entry whose x index differs from the highlighted one,
            // while this stub takes the closest entry from getEntryForXIndex.
            if (e == null || !set.isDrawHighlightIndicatorsEnabled()) continue;
            float[] p = {e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            // The library colours these lines with the set's highlight colour, not its line colour
            // as this stub does.
            mRenderPaint.setColor(set.getColor());
            c.drawLine(p[0], r.top, p[0], r.bottom, mRenderPaint);
            c.drawLine(r.left, p[1], r.right, p[1], mRenderPaint);
        }
    }
}
