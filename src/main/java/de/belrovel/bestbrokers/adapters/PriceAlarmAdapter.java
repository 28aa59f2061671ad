/*
 * Shows price alarms in a list and reports a tapped row as the PriceAlarm it displays. After every
 * change that adds or removes alarms, the list is re-sorted before the view is notified. Each row
 * reuses the stock_item layout, and its holder is stored as the row's tag, which both getView and
 * the single click listener read back. A row shows the target price and when the alarm was created
 * or reached. For alarms not yet reached, it also shows how far the target lies from the stock's
 * current mid price.
 */
package de.belrovel.bestbrokers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.PriceAlarm;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.views.ChangeIndicatorView;
import de.belrovel.bestbrokers.views.ChangeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PriceAlarmAdapter extends BaseAdapter {
    private List<PriceAlarm> alarmList;
    private ClickListener clickListener;
    /**
     * One listener serves all rows. It reaches the alarm through the ViewHolder in the tapped
     * view's tag, and does nothing when no ClickListener was given.
     */
    private View.OnClickListener alarmClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickListener != null)
                clickListener.onClick(((ViewHolder)view.getTag()).alarm);
        }
    };

    /**
     * The passed list is kept as is, not copied, and sorted in place. The caller's list is
     * therefore reordered, and later add, remove and clear change it too.
     */
    public PriceAlarmAdapter(List<PriceAlarm> alarmList, ClickListener clickListener) {
        this.alarmList = alarmList;
        sort();
        this.clickListener = clickListener;
    }

    public PriceAlarmAdapter(ClickListener clickListener) {
        this(new ArrayList<PriceAlarm>(), clickListener);
    }

    public void add(List<PriceAlarm> alarms) {
        alarmList.addAll(alarms);
        sort();
        notifyDataSetChanged();
    }

    public void set(List<PriceAlarm> alarms) {
        // Unlike add, this copies the given list, so sorting and later changes leave the caller's
        // list alone.
        alarmList = new ArrayList<>(alarms);
        sort();
        notifyDataSetChanged();
    }

    public void clear() {
        alarmList.clear();
        notifyDataSetChanged();
    }

    // open alarms first, each group by price descending
    private void sort() {
        Collections.sort(alarmList, new Comparator<PriceAlarm>() {
            @Override
            public int compare(PriceAlarm o1, PriceAlarm o2) {
                if((o1.getReached_at() == null) && (o2.getReached_at() == null)) {
                    // Negating the ascending comparison puts higher prices first. For example,
                    // prices 200 and 100 give -(1) = -1, so 200 sorts before 100. Equal prices
                    // keep their order, since Collections.sort is stable.
                    return -((o1.getPrice() < o2.getPrice()) ? -1 : ((o1.getPrice() == o2.getPrice()) ? 0 : 1));
                } else if((o1.getReached_at() != null) && (o2.getReached_at() != null)) {
                    return -((o1.getPrice() < o2.getPrice()) ? -1 : ((o1.getPrice() == o2.getPrice()) ? 0 : 1));
                }
                else {
                    // In a mixed pair, the alarm with no reached time sorts first, whichever
                    // argument it is.
                    return (o1.getReached_at() == null) ? -1 : 1;
                }
            }
        });
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows already carry their bound holder in the tag, so a row view is inflated and
        // bound only once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_item, parent, false);
            holder = new ViewHolder(view);
            holder.rootView.setTag(holder);
        }
        holder.setPriceAlarm(alarmList.get(position));
        return holder.rootView;
    }

    public void remove(PriceAlarm alarm) {
        // List.remove matches via PriceAlarm.equals and removes only the first match.
        alarmList.remove(alarm);
        sort();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.change_percent)
        ChangeTextView changePercent;
        @BindView(R.id.change_indicator)
        ChangeIndicatorView changeIndicator;
        @BindView(R.id.change_absolute)
        ChangeTextView changeTextView;
        @BindView(R.id.isin)
        TextView isin;

        private PriceAlarm alarm;
        View rootView;
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            rootView = view;
            rootView.setOnClickListener(alarmClickedListener);
        }

        public void setPriceAlarm(PriceAlarm alarm) {
            this.alarm = alarm;
            name.setText(alarm.getHumanPrice());
            // The same TextView shows an ISIN in stock rows. Here it shows a date text, which
            // setAllCaps(false) leaves in its own case.
            isin.setAllCaps(false);

            if(alarm.getReached_at() != null) {
                isin.setText(isin.getContext().getText(R.string.alarm_reached_at) + " " + Backend.DATE_TIME_FORMAT_SHORT.format(alarm.getReached_at()));
                // Every change view is zeroed, including the indicator, which is not hidden here,
                // so a recycled row that showed an open alarm keeps no old values.
                changePercent.setChangePercent(0);
                changeIndicator.setChangePercent(0);
                changeTextView.setChangeAbsolute(0);

                changeTextView.setVisibility(View.GONE);
                changePercent.setVisibility(View.GONE);
            } else {
                isin.setText(isin.getContext().getText(R.string.alarm_created_at) + " " + Backend.DATE_TIME_FORMAT_SHORT.format(alarm.getCreated_at()));
                Stock stock = alarm.getStock();
                // prices are stored scaled by 10000; mid price is the mean of bid and ask
                double priceNow = ((stock.getBid() + stock.getAsk())/20000d);
                double targetPrice = alarm.getPrice() / Backend.EURO_FACTOR;
                // Example: bid 1000000 and ask 1020000 give priceNow 101.0. A price of 1111000
                // gives a target of 111.1, a changeValue of 0.1 and a change of 101000 (10.1).
                double changeValue = targetPrice / priceNow - 1;
                // The result stays in the stored scaled units, because priceNow is scaled back up
                // by EURO_FACTOR before subtracting.
                double change = alarm.getPrice() - priceNow * Backend.EURO_FACTOR;

                changePercent.setChangePercent(changeValue);
                changeIndicator.setChangePercent(changeValue);
                changeTextView.setChangeAbsolute(change);

                // Visibility is restored explicitly because a recycled row may have hidden these
                // views for a reached alarm.
                changeTextView.setVisibility(View.VISIBLE);
                changePercent.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Receives the alarm behind a tapped row. It is set once in the constructor and may be null.
     */
    public interface ClickListener {
        void onClick(PriceAlarm alarm);
    }
}
