/*
 * Shows the current user's account as a pull-to-refresh panel. setUser fills rows for money,
 * changes and dates, and updateDisplay draws the user's value history as a line chart. A pull
 * calls the Refreshable given to the constructor, which is expected to load new data and pass it
 * to these two methods. Each method stops the spinner when it runs to its end.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.backend.models.UserSeries;
import de.belrovel.global.interfaces.Refreshable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class CurrentUserDetailView extends ChartSwipeRefreshLayout {

    @BindView(R.id.details)
    DetailView details;
    /**
     * Set only by the Context/Refreshable constructor. Views inflated from XML keep null here and
     * ignore pulls.
     */
    Refreshable refreshable;

    private User user;


    public CurrentUserDetailView(Context context, Refreshable refreshable) {
        super(context);
        init();
        this.refreshable = refreshable;
    }

    public CurrentUserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.current_user_detail, this, true);
        ButterKnife.bind(this);
        styleChart();
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshable != null) refreshable.refresh();
            }
        });
    }

    /**
     * Removes earlier rows before adding six new ones, so repeated calls replace the list. user
     * must not be null, because every row reads from it.
     */
    public void setUser(User user) {
        this.user = user;

        details.removeAllViews();

        details.add(new DetailView.DetailItem(getContext(), R.drawable.userdetail, getContext().getString(R.string.all_money), user.getHumanMoney()));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_money), user.getHumanStockMoney()));
        details.add(new DetailView.ChangeDetailItem(getContext(), getContext().getString(R.string.relative_change_since_start), user.getChange(), true));
        details.add(new DetailView.ChangeDetailItem(getContext(), getContext().getString(R.string.absolute_change_since_start), user.getAbsoluteChange(), false));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.registered), user.getHumanRegistered(getContext())));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.last_request), user.getHumanLastAction(getContext())));

        setRefreshing(false);
    }

    /**
     * Uses the same chart steps as the stock view. It checks chart before touching the data and
     * labels the data set with an empty string. Only the first series is drawn, and an empty
     * series or value list returns early.
     */
    public void updateDisplay(UserSeries.SeriesList data) {
        if (chart == null) return;

        List<UserSeries> seriesCollection = data.getSeries();
        if (seriesCollection.size() == 0) return;
        UserSeries series = seriesCollection.get(0);

        List<UserSeries.ChartValue> values = series.getValues();
        if (values.size() == 0) return;

        // we always want an entry at index 0
        values.add(0, new UserSeries.ChartValue(values.get(0), true));

        // add values to chart
        final DateFormat format = Backend.SHORT_TIME_FORMAT;
        List<String> labels = new ArrayList<String>();
        List<Entry> entries = new ArrayList<Entry>();

        double min = Double.MAX_VALUE;
        double max = 0;

        // In this reversed walk, list index i becomes x = size - i - 1. With three values [c, a,
        // b], b lands at x 0, a at x 1 and the inserted copy c at x 2.
        for (int i = values.size() - 1; i >= 0; i--) {
            UserSeries.ChartValue value = values.get(i);
            labels.add(format.format(value.getTime()));
            entries.add(new Entry((float) value.getValue(), values.size() - i - 1)); // index has to be >= 0 and ascending
            min = Math.min(value.getValue(), min);
            max = Math.max(value.getValue(), max);
        }

        YAxis axis = chart.getAxisLeft();
        // Adds 0.05% headroom each way: max 50 gives 50.025, min 40 gives 39.98.
        axis.setAxisMaxValue((float) max * 1.0005f);
        axis.setAxisMinValue((float) min * 0.9995f);

        LineDataSet dataSet = getStyledLineDataSet(entries, "");

        // Label k and entry x = k come from the same iteration, so the two lists stay aligned.
        LineData chartData = new LineData(labels, dataSet);
        chartData.setDrawValues(false);
        chart.setScaleXEnabled(true);
        chart.setData(chartData);
        chart.invalidate();

        revealChart();

        setRefreshing(false);
    }

}
