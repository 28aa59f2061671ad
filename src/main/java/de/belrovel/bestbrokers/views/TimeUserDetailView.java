/*
 * Shows a UserSeries as a line chart above a list of past orders, grouped into day cards, inside a
 * swipe-to-refresh layout. Each constructor runs init to inflate the layout, bind the views and
 * register the pull listener. A pull calls the stored Refreshable. The caller passes the results
 * to the updateDisplay overloads, which redraw the chart or the list and end the refresh
 * indicator. Tapping an order row opens the stock detail screen for that order's stock.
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

public class TimeUserDetailView extends ChartSwipeRefreshLayout {

    /**
     * Stays null for the XML constructor, in which case a pull calls nothing back.
     */
    Refreshable refreshable = null;

    @BindView(R.id.past_orders)
    LinearLayout lvOrderLogs;
    @BindView(R.id.emptyview)
    View emptyview;

    public TimeUserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeUserDetailView(Context context, Refreshable refreshable) {
        super(context);
        this.refreshable = refreshable;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_detail_time, this, true);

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
     * Returns without changing anything when there is no series or no chart, and also when the
     * first series has no values.
     */
    public void updateDisplay(UserSeries.SeriesList series) {
        List<UserSeries> data = series.getSeries();
        if (data.size() == 0 || chart == null) return;

        List<UserSeries.ChartValue> serie = data.get(0).getValues();
        if (serie.size() == 0) return;

        // The copy of the first value, made with the true flag, goes to index 0 of the model's own
        // list, so repeated calls keep adding copies.
        serie.add(0, new UserSeries.ChartValue(serie.get(0), true));
        double top = 0;
        double bottom = Double.MAX_VALUE;

        List<String> labels = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        // Reverse order puts the last list element at x 0. For a list of four after the insert,
        // index 3 maps to x 0, index 2 to x 1, and so on.
        for (int i = serie.size() - 1; i >= 0; i--) {
            UserSeries.ChartValue value = serie.get(i);
            labels.add(Backend.SHORT_DATE_FORMAT.format(value.getTime()));
            entries.add(new Entry((float) value.getValue(), serie.size() - i - 1));
            bottom = Math.min(value.getValue(), bottom);
            top = Math.max(value.getValue(), top);
        }
        YAxis axis = chart.getAxisLeft();
        // Pads the axis by 0.05% each way. top starts at 0 and bottom at Double.MAX_VALUE, so the
        // first value always replaces bottom.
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
     * The cast requires the clicked row's tag to hold an OrderLog; its stock picks the detail
     * screen to open.
     */
    private OnClickListener orderClickedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(IntentFactory.createStockDetailIntent(getContext(), ((OrderLog) v.getTag()).getStock()));
        }
    };


    /**
     * Clears and rebuilds the list. Consecutive logs on the same local day, month and year share
     * one HeaderCardView. For example, 4 June 14:00, 4 June 08:00 and 1 June give two cards, with
     * two rows and then one.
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
                // The previous card is attached only when a new date begins; the final card is
                // attached after the loop.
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
        // Zero cards, as from an empty list, shows the empty view instead.
        if (lvOrderLogs.getChildCount() == 0) {
            emptyview.setVisibility(VISIBLE);
        } else {
            emptyview.setVisibility(GONE);

        }
        setRefreshing(false);
    }
}
