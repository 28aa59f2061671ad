/*
 * A LineChart that swaps in its own line renderer and its own marker placement. The renderer draws
 * a single-color data set as one connected Path and a multi-color set segment by segment, each
 * segment in its own color. drawMarkers shows markers only at highlighted x positions the
 * animation has reached. When a marker would stick out above the top, it either draws a
 * FlippableMarker flipped or pushes the marker down.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.LineBuffer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BetterChart extends LineChart {
    public BetterChart(Context context) {
        super(context);
    }

    public BetterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replacing mRenderer after super.init() overrides the renderer the parent created, so drawing
     * goes through BetterLineChartRenderer.
     */
    @Override
    protected void init() {
        super.init();

        mRenderer = new BetterLineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void drawMarkers(Canvas c) {
        // if there is no marker view or drawing marker is disabled
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight())
            return;

        for (int i = 0; i < mIndicesToHightlight.length; i++) {

            Highlight highlight = mIndicesToHightlight[i];

            int xIndex = highlight.getXIndex(); // get the x-position
            highlight.getDataSetIndex();

            // A highlight is drawn only if its x index lies within mDeltaX and within the part
            // revealed by the horizontal animation phase; e.g. with mDeltaX 100 and phase 0.5, x
            // index 60 is skipped until the animation passes it.
            if(xIndex <= mDeltaX && xIndex <= mDeltaX * mAnimator.getPhaseX()) {

                Entry e = mData.getEntryForHighlight(mIndicesToHightlight[i]);

                // Skips highlights whose entry is missing or sits at a different x index than the
                // highlight.
                if (e == null || e.getXIndex() != mIndicesToHightlight[i].getXIndex())
                    continue;

                float[] pos = getMarkerPosition(e, highlight);

                // check bounds
                if (!mViewPortHandler.isInBounds(pos[0], pos[1]))
                    continue;

                // callbacks to update the content
                mMarkerView.refreshContent(e, highlight);

                // measure the marker-view
                mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                // Laying out at the measured size gives getWidth and getHeight real values, which
                // the marker offsets and the top-edge test below rely on.
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(),
                        mMarkerView.getMeasuredHeight());

                // The marker would be cut off at the top; e.g. pos[1] 30 with a 50 px marker gives
                // dif 20, so the unflippable marker is drawn at y 50 instead.
                if (pos[1] - mMarkerView.getHeight() <= 0) {
                    if (mMarkerView instanceof FlippableMarker) {
                        ((FlippableMarker) mMarkerView).drawFlipped(c, pos[0], pos[1]);
                    } else {
                        float dif = mMarkerView.getHeight() - pos[1];
                        mMarkerView.draw(c, pos[0], pos[1] + dif);
                    }
                } else {
                    mMarkerView.draw(c, pos[0], pos[1]);
                }
            }
        }
    }

    /**
     * Replaces only the linear line drawing; all other drawing is inherited.
     */
    private class BetterLineChartRenderer extends LineChartRenderer {
        public BetterLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        protected void drawLinear(Canvas c, LineDataSet dataSet, List<Entry> entries) {

            int dataSetIndex = mChart.getLineData().getIndexOfDataSet(dataSet);

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            float phaseX = mAnimator.getPhaseX();
            float phaseY = mAnimator.getPhaseY();

            mRenderPaint.setStyle(Paint.Style.STROKE);

            Canvas canvas = null;

            if (dataSet.isDashedLineEnabled()) {
                canvas = mBitmapCanvas; // if drawing dashed lines is enabled, use the software rendered Bitmap Canvas
            } else {
                canvas = c;
            }

            // The entries at the lowest and highest visible x index bound the buffer range, and
            // entryCount is capped at the size of the entry list.
            Entry from = dataSet.getEntryForXIndex(mMinX);
            Entry to = dataSet.getEntryForXIndex(mMaxX);

            final int startingIndex = dataSet.getEntryPosition(from);

            int entryCount = Math.min(dataSet.getEntryPosition(to) + 1, entries.size());
            // Each segment takes four floats (x1, y1, x2, y2), one segment fewer than points; e.g.
            // entries 0 to 9 give 10 points, 9 segments and numValues 36.
            int numValues = (entryCount - startingIndex) * 4 - 4;

            LineBuffer lineBuffer = mLineBuffers[dataSetIndex];

            lineBuffer.setPhases(phaseX, phaseY);
            lineBuffer.limitFrom(startingIndex);
            lineBuffer.limitTo(entryCount);
            lineBuffer.feed(entries);

            trans.pointValuesToPixel(lineBuffer.buffer);

            final int colors = dataSet.getColors().size();

            if (colors > 1) {
                // Segments run left to right, so once one starts past the right edge all later
                // ones do too, which is why this breaks instead of continuing.
                for (int j = 0; j < numValues; j += 4) {

                    if (!mViewPortHandler.isInBoundsRight(lineBuffer.buffer[j]))
                        break;

                    // A segment that ends left of the view, or whose y ends fail both the top and
                    // the bottom test, is skipped.
                    if (!mViewPortHandler.isInBoundsLeft(lineBuffer.buffer[j + 2])
                            || (!mViewPortHandler.isInBoundsTop(lineBuffer.buffer[j + 1])
                            && !mViewPortHandler.isInBoundsBottom(lineBuffer.buffer[j + 3])))
                        continue;
                    if (!mViewPortHandler.isInBoundsTop(lineBuffer.buffer[j + 1])
                            && !mViewPortHandler.isInBoundsBottom(lineBuffer.buffer[j + 3]))
                        continue;

                    // make sure the lines don't do shitty things outside bounds

                    // get the color that is set for this line-segment
                    mRenderPaint.setColor(dataSet.getColor(j / 4 + startingIndex));
                    canvas.drawLine(lineBuffer.buffer[j], lineBuffer.buffer[j + 1],
                            lineBuffer.buffer[j + 2], lineBuffer.buffer[j + 3], mRenderPaint);
                }

            } else { // only one color per dataset
                mRenderPaint.setColor(dataSet.getColor());
                // The path starts at the first segment's start point and then follows each
                // segment's end point at indices 2, 6, 10 and so on; the loop bound keeps i + 1
                // inside both the buffer and the visible range.
                if (lineBuffer.buffer.length > 1) {
                    Path p = new Path();
                    p.moveTo(lineBuffer.buffer[0],lineBuffer.buffer[1]);
                    for (int i = 2; i < Math.min(lineBuffer.buffer.length-1, numValues-1); i += 4) {
                        p.lineTo(lineBuffer.buffer[i],lineBuffer.buffer[i+1]);


                    }
                    // The whole set is stroked as one path rather than as separate lines.
                    canvas.drawPath(p, mRenderPaint);
                }
            }

            // Resets the shared paint's path effect before the fill and any later drawing.
            mRenderPaint.setPathEffect(null);


            // The fill goes to the canvas that was passed in, not to the bitmap canvas chosen for
            // dashed lines.
            if (dataSet.isDrawFilledEnabled() && entries.size() > 0) {
                drawLinearFill(c, dataSet, entries, startingIndex, entryCount, trans);
            }
        }


    }

    public void destroy() {
    }
}
