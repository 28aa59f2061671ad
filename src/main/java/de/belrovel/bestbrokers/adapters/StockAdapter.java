/*
 * Shows stocks in a list in the order they were given, and reports a tapped row as the Stock it
 * displays. Rows use the stock_item layout, and each row view keeps its ViewHolder as the tag.
 * getView reads that tag to reuse a row, and the shared click listener reads it to find the stock.
 * The holder fills in the name, the ISIN and the percent and absolute change straight from the
 * Stock.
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
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.views.ChangeIndicatorView;
import de.belrovel.bestbrokers.views.ChangeTextView;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends BaseAdapter {
    private List<Stock> stockList;
    private ClickListener clickListener;
    private View.OnClickListener stockClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing when the adapter was built without a ClickListener.
            if (clickListener != null)
                clickListener.onClick(((ViewHolder)view.getTag()).stock);
        }
    };

    public StockAdapter(List<Stock> stockList, ClickListener clickListener) {
        // The caller's list itself is kept, so add and clear change that list, while set replaces
        // it with a copy.
        this.stockList = stockList;
        this.clickListener = clickListener;
    }

    public StockAdapter(ClickListener clickListener) {
        this(new ArrayList<Stock>(), clickListener);
    }

    public void add(List<Stock> stocks) {
        stockList.addAll(stocks);
        notifyDataSetChanged();
    }

    public void set(List<Stock> stocks) {
        stockList = new ArrayList<>(stocks);
        notifyDataSetChanged();
    }

    public void clear() {
        stockList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stockList.size();
    }

    @Override
    public Object getItem(int position) {
        return stockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are added, cleared or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its bound holder in the tag. New rows are inflated, bound
        // once and tagged.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_item, parent, false);
            holder = new ViewHolder(view);
            holder.rootView.setTag(holder);
        }
        holder.setStock(stockList.get(position));
        return holder.rootView;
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

        private Stock stock;
        View rootView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            rootView = view;
            rootView.setOnClickListener(stockClickedListener);
        }

        public void setStock(Stock stock) {
            this.stock = stock;
            name.setText(stock.getName());
            isin.setText(stock.getISIN());

            // The same change value drives both the percent text and the indicator.
            changePercent.setChangePercent(stock.getChangeValue());
            changeIndicator.setChangePercent(stock.getChangeValue());
            changeTextView.setChangeAbsolute(stock.getAbsoluteChange());
        }
    }

    public interface ClickListener {
        void onClick(Stock stock);
    }

}
