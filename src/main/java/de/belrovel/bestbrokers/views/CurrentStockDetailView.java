/*
 * Shows one stock as a pull-to-refresh panel. setStock builds a list of detail rows, and a
 * Retrofit callback fills a price line chart. A pull calls the Refreshable passed to the
 * constructor, which is expected to fetch fresh data. setStock, failure and a success that reaches
 * the chart each stop the spinner. success reads the stock stored by setStock to label the chart,
 * so setStock must run first.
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
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.StockSeries;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.Response;
import de.belrovel.global.interfaces.Refreshable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class CurrentStockDetailView extends ChartSwipeRefreshLayout implements Callback<Response<StockSeries.SeriesList>> {

    @BindView(R.id.details)
    DetailView details;
    /**
     * Only the Context/Refreshable constructor sets this. A view inflated from XML keeps null
     * here, and a pull then does nothing.
     */
    Refreshable refreshable;

    /**
     * Set by setStock and read by success for the data set label, so a success before any setStock
     * would fail on null.
     */
    private Stock stock;


    public CurrentStockDetailView(Context context, Refreshable refreshable) {
        super(context);
        init();
        this.refreshable = refreshable;
    }

    public CurrentStockDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates with attachToRoot true so that ButterKnife.bind can then find R.id.details among
     * this view's children; binding before inflating would fail.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.stock_detail, this, true);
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
     * Starts by removing all previous rows, so calling it again replaces the list instead of
     * appending. Then it adds the stock rows, a colour-coded quote time, change and high/low rows,
     * and last the owner section.
     */
    public void setStock(Stock stock, User currentUser) {
        this.stock = stock;

        details.removeAllViews();

        details.add(new DetailView.HeadingDetailItem(getContext(), getContext().getString(R.string.stock_details)));
        details.add(new DetailView.DetailItem(getContext(), R.drawable.stockdetail, getContext().getString(R.string.isin), stock.getISIN()));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.wkn), stock.getWKN()));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_detail_value), stock.getHumanValue()));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_detail_bid), stock.getHumanBid()));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_detail_ask), stock.getHumanAsk()));
        details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_detail_spread), stock.getHumanSpread()));

        // res is inherited from the superclass. The time stays dark gray when it is null or
        // between 10 minutes and one day old. An age of 600000 ms or less gives change_up, and
        // 86400000 ms or more gives change_down, so a 3-hour-old quote (10800000 ms) stays gray.
        int valueTimeColor = res.getColor(R.color.text_dark_gray);
        final Date time = stock.getTime();
        if (time != null) {
            final Date now = new Date();
            if (now.getTime() - time.getTime() <= 1000 * 60 * 10) {
                // time is at most 10 minutes ago
                valueTimeColor = res.getColor(R.color.change_up);
            } else if (now.getTime() - time.getTime() >= 1000 * 60 * 60 * 24) {
                // time is at least 1 day ago
                valueTimeColor = res.getColor(R.color.change_down);
            }
        }
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.value_time), stock.getHumanTime(), valueTimeColor));

        // The boolean picks the format in ChangeDetailItem: true for a percent change, false for
        // an absolute one.
        details.add(new DetailView.ChangeDetailItem(getContext(), getContext().getString(R.string.stock_detail_change_percent), stock.getChangeYesterday(), true));
        details.add(new DetailView.ChangeDetailItem(getContext(), getContext().getString(R.string.stock_detail_change_absolute), stock.getAbsoluteChange(), false));
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.stock_detail_24_high), stock.getHumanHigh_day(), res.getColor(R.color.primary)));
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.stock_detail_24_low), stock.getHumanLow_day(), res.getColor(R.color.change_down)));
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.stock_detail_week_high), stock.getHumanHigh_week(), res.getColor(R.color.primary)));
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.stock_detail_week_low), stock.getHumanLow_week(), res.getColor(R.color.change_down)));
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.stock_detail_month_high), stock.getHumanHigh_month(), res.getColor(R.color.primary)));
        details.add(new DetailView.ColorDetailItem(getContext(), getContext().getString(R.string.stock_detail_month_low), stock.getHumanLow_month(), res.getColor(R.color.change_down)));

        // The depot section appears only when a user is given, owns the stock and has StockInfo
        // for it. If any of these fails, only the stock rows show.
        if (currentUser != null) {
            User.StockInfo stockInfo = currentUser.getStockInfo(stock);
            if (currentUser.owns(stock) && stockInfo != null) {
                details.add(new DetailView.HeadingDetailItem(getContext(), getContext().getString(R.string.depot_details)));

                details.add(new DetailView.DetailItem(getContext(), R.drawable.userdetail, getContext().getString(R.string.stock_detail_time_of_purchase), Backend.DATE_TIME_FORMAT.format(stockInfo.getBuy_time())));
                details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_detail_amount), Long.toString(stockInfo.getCount())));
                details.add(new DetailView.DetailItem(getContext(), getContext().getString(R.string.stock_detail_ask_at_purchase), stockInfo.getHumanBuyAsk()));

                details.add(new DetailView.ChangeDetailItem(getContext(), getContext().getString(R.string.stock_detail_change_percent_since_purchase), stockInfo.getChangePercent(), true));
                details.add(new DetailView.ChangeDetailItem(getContext(), getContext().getString(R.string.stock_detail_change_absolute_since_purchase), stockInfo.getChange(), false));
            }
        }

        setRefreshing(false);
    }


    /**
     * Only the first series is used. An empty series list or value list returns before the chart
     * or the spinner is touched.
     */
    @Override
    public void success(Response<StockSeries.SeriesList> response, retrofit.client.Response clientResponse) {
        List<StockSeries> seriesCollection = response.getData().getSeries();
        if (seriesCollection.size() == 0) return;
        StockSeries series = seriesCollection.get(0);

        List<StockSeries.ChartValue> values = series.getValues();
        if (values.size() == 0) return;

        // we always want an entry at index 0
        values.add(0, new StockSeries.ChartValue(values.get(0), true));


        // add values to chart
        final DateFormat format = Backend.SHORT_TIME_FORMAT;
        List<String> labels = new ArrayList<String>();
        List<Entry> entries = new ArrayList<Entry>();

        // min starts at Double.MAX_VALUE so the first value replaces it. max starts at 0, so it
        // only tracks values above 0.
        double min = Double.MAX_VALUE;
        double max = 0;

        // Walks from the last list element to the first, so list index i lands at x = size - i -
        // 1. With [c, v0, v1, v2] after the insert above, v2 goes to x 0, v1 to x 1, v0 to x 2 and
        // the copy c to x 3.
        for (int i = values.size() - 1; i >= 0; i--) {
            StockSeries.ChartValue value = values.get(i);
            labels.add(format.format(value.getTime()));
            entries.add(new Entry((float) value.getValue(), values.size() - i - 1)); // index has to be >= 0 and ascending
            min = Math.min(value.getValue(), min);
            max = Math.max(value.getValue(), max);
        }

        // With no chart, the entries built above are simply dropped.
        if (chart == null) return;

        YAxis axis = chart.getAxisLeft();
        // Adds 0.05% headroom on each side so the extreme points do not sit on the chart edge. For
        // example, max 200 gives a top of 200.1 and min 100 a bottom of 99.95.
        axis.setAxisMaxValue((float) max * 1.0005f);
        axis.setAxisMinValue((float) min * 0.9995f);

        LineDataSet dataSet = getStyledLineDataSet(entries, stock.getISIN());


        // Labels and entries come from the same loop iterations, so label k names the entry at x =
        // k.
        LineData chartData = new LineData(labels, dataSet);
        chartData.setDrawValues(false);
        chart.setScaleXEnabled(true);
        chart.setData(chartData);
        chart.invalidate();

        revealChart();

        setRefreshing(false);
    }


    /**
     * A failed request only stops the spinner; the rows and any earlier chart stay as they were.
     */
    @Override
    public void failure(RetrofitError error) {
        setRefreshing(false);
    }

}
