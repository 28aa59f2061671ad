/*
 * Abstract swipe-to-refresh container that holds a chart view and gives subclasses shared helpers
 * for it. The chart field is filled by the companion binding class. Subclasses can then style it
 * once with styleChart, build uniformly styled line data with getStyledLineDataSet, and animate it
 * in with revealChart. destroy releases the chart and clears the field, after which styleChart
 * returns early. revealChart reads the chart without a null check, so it needs a bound chart.
 */
package de.belrovel.bestbrokers.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewAnimationUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import de.belrovel.bestbrokers.R;

import java.util.List;

public abstract class ChartSwipeRefreshLayout extends SwipeRefreshLayout {
    @BindView(R.id.chart)
    BetterChart chart;
    /**
     * Resolved once during construction, after the superclass constructor has run, so getResources
     * already works; every color below is read through this field.
     */
    final Resources res = getResources();

    public ChartSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ChartSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The line and circle colors both use accent2, but circle drawing is switched off, so the
     * circle size and hole settings only take effect if circles are turned back on. Highlighting
     * stays enabled on the set while the crosshair indicator lines are hidden.
     */
    protected LineDataSet getStyledLineDataSet(List<Entry> values, String label) {
        LineDataSet lineDataSet = new LineDataSet(values, label);
        lineDataSet.setColor(res.getColor(R.color.accent2));
        lineDataSet.setCircleColor(res.getColor(R.color.accent2));
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setCircleSize(1.5f);
        lineDataSet.setLineWidth(3f);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawHighlightIndicators(false);

        return lineDataSet;
    }

    /**
     * Returns without effect while no chart is bound, either before binding or after destroy. The
     * left axis does not start at zero, shows four labels without forcing exact counts, and keeps
     * 5 percent padding above and below the data range.
     */
    protected void styleChart() {
        if (chart == null) return;
        chart.setMarkerView(new ChartMarkerView(getContext(), R.layout.chart_marker));
        chart.setHighlightEnabled(false);
        chart.setHighlightPerDragEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDescription("");
        chart.setNoDataText("");
        chart.setGridBackgroundColor(res.getColor(R.color.card_gray));

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(res.getColor(R.color.accent2));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextSize(16);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis y = chart.getAxisLeft();
        y.setStartAtZero(false);
        y.setEnabled(true);
        y.setDrawAxisLine(false);
        y.setGridColor(res.getColor(R.color.accent2));
        y.setTextSize(16);
        y.setTextColor(res.getColor(R.color.accent2));
        y.setLabelCount(4, false);
        y.setSpaceTop(5f);
        y.setSpaceBottom(5f);
        y.setValueFormatter(new YValueFormatter());
    }

    /**
     * Animates only when the view is on screen and the platform is API 21 or newer, where circular
     * reveal exists; otherwise the chart just appears. The radius is the larger side, measured
     * from the center: for a 400x300 chart the center is (200,150) and the radius is 400, which
     * exceeds the 250 distance to each corner, so the whole chart ends up revealed.
     */
    protected void revealChart() {
        if (isShown() && Build.VERSION.SDK_INT >= 21) {
            float maxRadius = Math.max(chart.getWidth(), chart.getHeight());

            Animator reveal = ViewAnimationUtils.createCircularReveal(chart,
                    chart.getWidth() / 2,
                    chart.getHeight() / 2,
                    0,
                    maxRadius);

            reveal.start();
        }
    }

    /**
     * A second call does nothing because the field is nulled after the chart's own destroy runs.
     */
    public void destroy() {
        if (chart != null) {
            chart.destroy();
            chart = null;
        }
    }
}
