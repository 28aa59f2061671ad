// Small replacement for the unserved MPAndroidChart library: a view drawing LineData as lines over labelled axes, highlighting the touched entry with a marker; pinch zooms x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Extends View directly, while MPAndroidChart's LineChart is a ViewGroup through its base classes,
 * so child views cannot be added here.
 */
public class LineChart extends View implements LineDataProvider {
    protected LineData mData;
    protected LineChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected MarkerView mMarkerView;
    protected boolean mDrawMarkerViews = true;
    protected Highlight[] mIndicesToHightlight;
    /** Highest x index. */
    protected float mDeltaX = 1f;
    private XAxis mXAxis;
    private YAxis mAxisLeft, mAxisRight;
    private Legend mLegend;
    private Transformer mLeftTransformer, mRightTransformer;
    /**
     * The description starts empty here, while MPAndroidChart's default text is "Description", so
     * a chart that never sets one shows nothing.
     */
    private String mDescription = "", mNoDataText = "No chart data available.";
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mHighlightPerDrag = true, mScaleXEnabled = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;
    private GestureDetector mGestures;
    private ScaleGestureDetector mScaleGestures;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLegend = new Legend();
        mLeftTransformer = new Transformer(mViewPortHandler);
        mRightTransformer = new Transformer(mViewPortHandler);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        // Only taps, drags and pinches are handled; a double tap does not zoom in as it does by
        // default in MPAndroidChart.
        mGestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on the highlighted entry clears the highlight.
                Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
                highlightValue(h != null && valuesToHighlight() && h.equalTo(mIndicesToHightlight[0]) ? null : h);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // With highlight per drag on, a drag never scrolls here, even when zoomed in;
                // MPAndroidChart drags a zoomed-in chart instead.
                if (mHighlightPerDrag) {
                    highlightValue(getHighlightByTouchPoint(e2.getX(), e2.getY()));
                } else if (!mScaleGestures.isInProgress()) {
                    mViewPortHandler.translateX(-dx);
                    invalidate();
                }
                return true;
            }
        });
        // Only x is scaled; MPAndroidChart also scales y on a pinch by default.
        mScaleGestures = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // At most zoomed in to show two x steps.
                mViewPortHandler.zoomX(detector.getScaleFactor(), detector.getFocusX(), Math.max(1f, mDeltaX / 2));
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        mData = data;
        // A null data object throws here, while MPAndroidChart's setData logs and ignores it.
        mDeltaX = data.getXValCount() - 1;
        mIndicesToHightlight = null;
        mRenderer.initBuffers();
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightTransformer : mLeftTransformer;
    }

    @Override
    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    @Override
    public int getLowestVisibleXIndex() {
        return Math.max(0, (int) Math.floor(mLeftTransformer.pixelToXValue(mViewPortHandler.getContentRect().left)));
    }

    @Override
    public int getHighestVisibleXIndex() {
        return Math.min((int) mDeltaX, (int) Math.ceil(mLeftTransformer.pixelToXValue(mViewPortHandler.getContentRect().right)));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    /** Switches highlighting for all data sets the chart holds now. */
    public void setHighlightEnabled(boolean enabled) {
        if (mData != null) mData.setHighlightEnabled(enabled);
    }

    /** Whether a drag moves the highlight (true) or scrolls a zoomed chart (false). */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    protected boolean valuesToHighlight() {
        return mIndicesToHightlight != null && mIndicesToHightlight.length > 0 && mIndicesToHightlight[0] != null;
    }

    public void highlightValue(Highlight highlight) {
        mIndicesToHightlight = highlight == null ? null : new Highlight[]{highlight};
        invalidate();
    }

    /** The highlightable entry at the touched x index nearest to y, or null. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        int xIndex = Math.round(mLeftTransformer.pixelToXValue(x));
        Highlight best = null;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null || !set.isHighlightEnabled()) continue;
            float d = Math.abs(pixel(e, set)[1] - y);
            if (d < distance) {
                distance = d;
                best = new Highlight(e.getXIndex(), i);
            }
        }
        return best;
    }

    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        return pixel(e, mData.getDataSetByIndex(highlight.getDataSetIndex()));
    }

    private float[] pixel(Entry e, LineDataSet set) {
        float[] p = {e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
        getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) return false;
        if (mScaleXEnabled) mScaleGestures.onTouchEvent(event);
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (mData == null) {
            text(mLegend).setTextAlign(Paint.Align.CENTER);
            c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float min = mData.getYBound(false), max = mData.getYBound(true), margin = 10 * mDensity, xHeight = 0, legendHeight = 0;
        mAxisLeft.calculate(min, max);
        mAxisRight.calculate(min, max);
        if (mXAxis.isEnabled()) xHeight = text(mXAxis).getFontSpacing() + 4 * mDensity;
        if (mLegend.isEnabled()) legendHeight = text(mLegend).getFontSpacing() + 4 * mDensity;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mViewPortHandler.setContent(margin + labelWidth(mAxisLeft), margin + (top ? xHeight : 0),
                getWidth() - margin - labelWidth(mAxisRight), getHeight() - margin - (top ? 0 : xHeight) - legendHeight);
        mLeftTransformer.prepareMatrixValuePx(0, mDeltaX, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        mRightTransformer.prepareMatrixValuePx(0, mDeltaX, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum);
        RectF r = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mGridBackgroundColor);
        c.drawRect(r, mPaint);
        drawYAxis(c, mAxisLeft, mLeftTransformer, r.left - 5 * mDensity, Paint.Align.RIGHT);
        drawYAxis(c, mAxisRight, mRightTransformer, r.right + 5 * mDensity, Paint.Align.LEFT);
        drawXAxis(c, r, top);
        int save = c.save();
        c.clipRect(r);
        mRenderer.drawData(c);
        if (valuesToHighlight()) mRenderer.drawHighlighted(c, mIndicesToHightlight);
        c.restoreToCount(save);
        mRenderer.drawExtras(c);
        drawMarkers(c);
        if (mLegend.isEnabled()) {
            text(mLegend).setTextAlign(Paint.Align.LEFT);
            float x = r.left, size = mPaint.getTextSize(), y = getHeight() - margin;
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                c.drawRect(x, y - size, x + size, y, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                c.drawText(set.getLabel(), x + size * 1.5f, y, mPaint);
                x += size * 3 + mPaint.measureText(set.getLabel());
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(9 * mDensity);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mDescription, getWidth() - margin, getHeight() - margin, mPaint);
    }

    protected void drawMarkers(Canvas c) {
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight()) return;
        for (Highlight h : mIndicesToHightlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null || e.getXIndex() != h.getXIndex()) continue;
            float[] pos = getMarkerPosition(e, h);
            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) continue;
            mMarkerView.refreshContent(e, h);
            mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
            mMarkerView.draw(c, pos[0], pos[1]);
        }
    }

    private Paint text(ComponentBase component) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(component.getTextColor());
        mPaint.setTextSize(component.getTextSize() * mDensity);
        return mPaint;
    }

    private Paint line(int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(mDensity);
        return mPaint;
    }

    /** Room the axis' labels need beside the content. */
    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0;
        float width = 0;
        for (float v : axis.mEntries) width = Math.max(width, text(axis).measureText(axis.getFormattedLabel(v)));
        return width + 5 * mDensity;
    }

    private void drawYAxis(Canvas c, YAxis axis, Transformer trans, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        float[] p = new float[2];
        for (float v : axis.mEntries) {
            p[1] = v;
            trans.pointValuesToPixel(p);
            if (axis.isDrawGridLinesEnabled()) c.drawLine(r.left, p[1], r.right, p[1], line(axis.getGridColor()));
            text(axis).setTextAlign(align);
            c.drawText(axis.getFormattedLabel(v), x, p[1] + mPaint.getTextSize() / 3, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) c.drawLine(x, r.top, x, r.bottom, line(axis.getGridColor()));
    }

    /** Labels as many x values as fit without overlapping. */
    private void drawXAxis(Canvas c, RectF r, boolean top) {
        if (!mXAxis.isEnabled()) return;
        List<String> labels = mData.getXVals();
        Paint paint = text(mXAxis);
        float width = 0, y = top ? r.top - 4 * mDensity - paint.descent() : r.bottom + 4 * mDensity - paint.ascent();
        for (String s : labels) width = Math.max(width, paint.measureText(s));
        float[] p = {0, 0, 1, 0};
        mLeftTransformer.pointValuesToPixel(p);
        int skip = Math.max(1, (int) Math.ceil((width + 4 * mDensity) / Math.max(p[2] - p[0], 1e-3f)));
        for (int i = getLowestVisibleXIndex(); i <= getHighestVisibleXIndex() && i < labels.size(); i++) {
            p = new float[]{i, 0};
            mLeftTransformer.pointValuesToPixel(p);
            if (i % skip != 0 || !mViewPortHandler.isInBoundsLeft(p[0]) || !mViewPortHandler.isInBoundsRight(p[0])) continue;
            if (mXAxis.isDrawGridLinesEnabled()) c.drawLine(p[0], r.top, p[0], r.bottom, line(mXAxis.getGridColor()));
            float half = text(mXAxis).measureText(labels.get(i)) / 2;
            if (mXAxis.isAvoidFirstLastClippingEnabled()) p[0] = Math.max(half, Math.min(p[0], getWidth() - half));
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(labels.get(i), p[0], y, mPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) c.drawLine(r.left, top ? r.top : r.bottom, r.right, top ? r.top : r.bottom, line(mXAxis.getGridColor()));
    }
}
