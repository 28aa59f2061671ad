/*
 * Shows a value series as a line chart above a list of past orders, grouped into one card per
 * calendar day, inside a swipe-to-refresh layout. Every constructor runs init, which inflates the
 * layout and binds the views, so either updateDisplay overload can be called once the view exists.
 * A pull calls back the Refreshable given to the constructor. The caller then passes the loaded
 * data to the updateDisplay overloads. Only the series overload ends the refresh indicator.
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
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.UserSeries;
import de.belrovel.global.interfaces.Refreshable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeDepotView extends ChartSwipeRefreshLayout {
    /**
     * Receives pull-to-refresh callbacks. It stays null when the view is built from XML, and then
     * a pull calls nothing back.
     */
    Refreshable refreshable;
    @BindView(R.id.past_orders)
    LinearLayout lvOrderLogs;
    @BindView(R.id.emptyview)
    View emptyview;
    /**
     * init runs before this field is set, which works because the refresh listener reads the field
     * only when a pull happens, not when the listener is registered.
     */
    public TimeDepotView(Context context, Refreshable refreshable) {
        super(context);
        init();
        this.refreshable = refreshable;
    }

    public TimeDepotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates into this view itself, so ButterKnife.bind must come after it to find
        // lvOrderLogs and emptyview among the new children.
        LayoutInflater.from(getContext()).inflate(R.layout.depot_time, this, true);

        ButterKnife.bind(this);
        styleChart();

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TimeDepotView.this.refreshable != null) {
                    TimeDepotView.this.refreshable.refresh();
                }
            }
        });
    }

    /**
     * Opens the stock detail screen for the clicked row; the cast requires each row's tag to hold
     * its OrderLog.
     */
    private View.OnClickListener orderClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(IntentFactory.createStockDetailIntent(getContext(), ((OrderLog) v.getTag()).getStock()));
        }
    };


    /**
     * Rebuilds the list from scratch and starts a new HeaderCardView whenever a log's day, month
     * or year differs from the previous log's, so only consecutive logs share a card. For example,
     * logs at 3 May 10:00, 3 May 09:00 and 2 May give two cards, the first with two rows, while
     * the same dates in mixed order would split 3 May over two cards.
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
                // Both dates go through Calendar in the default time zone, so the day boundary is
                // the device's local midnight.
                left.setTime(log.getTime());
                right.setTime(last);
                newElem = right.get(Calendar.DAY_OF_MONTH) != left.get(Calendar.DAY_OF_MONTH) ||
                        right.get(Calendar.MONTH) != left.get(Calendar.MONTH) ||
                        right.get(Calendar.YEAR) != left.get(Calendar.YEAR);
            } else {
                newElem = true;
            }
            if (newElem) {
                 // A card is attached only when the next one starts; the last card is attached
                 // after the loop.
                 if (current != null) {
                    lvOrderLogs.addView(current);
                }
                current = new HeaderCardView(getContext());
                current.setHeader(Backend.DATE_FORMAT.format(log.getTime()));
            }
            OrderLogListItem toAdd = new OrderLogListItem(getContext(), log);
            toAdd.setOnClickListener(orderClickedListener);
            current.addView(toAdd);
            last = log.getTime();
        }
        if (current != null) {
            lvOrderLogs.addView(current);
        }
        // An empty input list leaves no cards, so the empty view is shown instead of the list.
        if (lvOrderLogs.getChildCount() == 0) {
            emptyview.setVisibility(VISIBLE);
        } else {
            emptyview.setVisibility(GONE);

        }
    }


    /**
     * Plots only the first series and returns early, leaving the chart unchanged, when there is no
     * chart, no series or no values.
     */
    public void updateDisplay(UserSeries.SeriesList rawSeries) {
        if (chart == null) return;
        List<UserSeries> series = rawSeries.getSeries();
        if (series.size() == 0) return;

        List<UserSeries.ChartValue> serie = series.get(0).getValues();
        if (serie.size() == 0) return;

        // Inserts at the front a copy of the first value, built with the extra true flag, which
        // grows the caller's list by one on every call.
        serie.add(0, new UserSeries.ChartValue(serie.get(0), true));
        double top = 0;
        double bottom = Double.MAX_VALUE;

        List<String> labels = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        // Walks backwards, so the last list element gets x 0. With three values plus the copy,
        // index 3 maps to x 0 and the copy at index 0 to x 3.
        for (int i = serie.size() - 1; i >= 0; i--) {
            UserSeries.ChartValue value = serie.get(i);
            labels.add(Backend.SHORT_DATE_FORMAT.format(value.getTime()));
            entries.add(new Entry((float) value.getValue(), serie.size() - i - 1));
            bottom = Math.min(value.getValue(), bottom);
            top = Math.max(value.getValue(), top);
        }
        YAxis axis = chart.getAxisLeft();
        // Pads the axis by 0.05% each way: values from 100 to 200 give an axis from 99.95 to
        // 200.1. top starts at 0, so it never ends below 0.
        axis.setAxisMaxValue((float) top * 1.0005f);
        axis.setAxisMinValue((float) bottom * 0.9995f);

        LineDataSet dataSet = getStyledLineDataSet(entries, "TODO");
        LineData lineData = new LineData(labels, dataSet);

        lineData.setDrawValues(false);
        chart.setScaleXEnabled(true);
        chart.setData(lineData);
        chart.invalidate();
        revealChart();
        setRefreshing(false);
    }
}
