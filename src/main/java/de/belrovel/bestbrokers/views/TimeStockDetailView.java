/*
 * Shows a StockSeries as a line chart above a list of past orders, grouped by calendar day, inside
 * a swipe-to-refresh layout. Every constructor runs init, which inflates the layout and binds the
 * views, before any update. A pull calls the Refreshable passed in. Both updateDisplay overloads
 * end the refresh indicator once they have drawn. The series overload skips this when it returns
 * early.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.StockSeries;
import de.belrovel.global.interfaces.Refreshable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeStockDetailView extends ChartSwipeRefreshLayout {

    Refreshable refreshable = null;

    @BindView(R.id.past_orders)
    LinearLayout lvOrderLogs;
    @BindView(R.id.emptyview)
    View emptyview;

    public TimeStockDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The field is set before init, though the listener reads it only when a pull happens.
     */
    public TimeStockDetailView(Context context, Refreshable refreshable) {
        super(context);
        this.refreshable = refreshable;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_time, this, true);

        ButterKnife.bind(this);
        styleChart();

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshable != null) {
                    refreshable.refresh();
                }
            }
        });
    }

    /**
     * Plots the first series only, reversed so the last list value sits at x 0 and each value
     * keeps its own date label.
     */
    public void updateDisplay(StockSeries.SeriesList series) {
        List<StockSeries> data = series.getSeries();
        if (data.size() == 0) return;

        List<StockSeries.ChartValue> serie = data.get(0).getValues();
        if (serie.size() == 0) return;

        // The flagged copy of the first value is inserted before the chart null check, so the list
        // grows even when nothing is drawn; two calls on the same list add two copies.
        serie.add(0, new StockSeries.ChartValue(serie.get(0), true));
        double top = 0;
        double bottom = Double.MAX_VALUE;

        List<String> labels = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        for (int i = serie.size() - 1; i >= 0; i--) {
            StockSeries.ChartValue value = serie.get(i);
            labels.add(Backend.SHORT_DATE_FORMAT.format(value.getTime()));
            entries.add(new Entry((float) value.getValue(), serie.size() - i - 1));
            bottom = Math.min(value.getValue(), bottom);
            top = Math.max(value.getValue(), top);
        }
        // Without a chart, the labels and entries are built and then dropped, and the refresh
        // indicator is left as it was.
        if (chart == null) return;
        YAxis axis = chart.getAxisLeft();
        // Adds 0.05% above the highest value and below the lowest, for example 50 and 80 give
        // 49.975 and 80.04.
        axis.setAxisMaxValue((float) top * 1.0005f);
        axis.setAxisMinValue((float) bottom * 0.9995f);


        LineDataSet dataSet = getStyledLineDataSet(entries, "");
        LineData lineData = new LineData(labels, dataSet);

        lineData.setDrawValues(false);
        chart.setScaleXEnabled(true);
        chart.setData(lineData);
        chart.invalidate();
        revealChart();
        setRefreshing(false);
    }

    /**
     * Groups consecutive logs that share a local calendar date into one HeaderCardView each; a log
     * on a new date closes the current card and opens another. Rows here get no click listener.
     */
    public void updateDisplay(List<OrderLog> orderLogs) {
        lvOrderLogs.removeAllViews();
        Date last = null;
        HeaderCardView current = null;
        Calendar left = Calendar.getInstance();
        Calendar right = Calendar.getInstance();

        for (OrderLog log : orderLogs) {
            boolean newElem = false;
            if (last != null) {
                left.setTime(log.getTime());
                right.setTime(last);
                newElem = right.get(Calendar.DAY_OF_MONTH) != left.get(Calendar.DAY_OF_MONTH) ||
                        right.get(Calendar.MONTH) != left.get(Calendar.MONTH) ||
                        right.get(Calendar.YEAR) != left.get(Calendar.YEAR);
            } else {
                newElem = true;
            }
            if (newElem) {
                 if (current != null) {
                    lvOrderLogs.addView(current);
                }
                current = new HeaderCardView(getContext());
                current.setHeader(Backend.DATE_FORMAT.format(log.getTime()));
            }
            current.addView(new OrderLogListItem(getContext(), log));
            last = log.getTime();
        }
        if (current != null) {
            lvOrderLogs.addView(current);
        }
        // No logs means no cards, so the empty view takes the list's place.
        if (lvOrderLogs.getChildCount() == 0) {
            emptyview.setVisibility(VISIBLE);
        } else {
            emptyview.setVisibility(GONE);

        }
        setRefreshing(false);
    }
}
