/*
 * Wraps a ListView of stocks with an empty-state view. init inflates the stocklist layout into
 * this frame, binds it and sets up a StockAdapter that calls back onClick. display hands the list
 * to the adapter and shows the empty view only when the adapter ends up empty. A click opens the
 * stock's detail screen through IntentFactory.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.adapters.StockAdapter;
import de.belrovel.bestbrokers.backend.models.Stock;

import java.util.List;

public class StockListView extends FrameLayout implements StockAdapter.ClickListener {
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.emptyview)
    View emptyview;

    private StockAdapter stockAdapter;

    public StockListView(Context context) {
        super(context);
        init();
    }

    public StockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Attached directly, so bind can find the list and the empty view right away.
        LayoutInflater.from(getContext()).inflate(R.layout.stocklist, this, true);
        ButterKnife.bind(this);
        stockAdapter = new StockAdapter(this);
        // Hidden until display reports an empty result.
        emptyview.setVisibility(GONE);
        list.setAdapter(stockAdapter);
    }

    public void display(List<Stock> stocks){
        stockAdapter.set(stocks);
        if(stockAdapter.isEmpty())
            emptyview.setVisibility(VISIBLE);
        else
            emptyview.setVisibility(GONE);
    }

    @Override
    public void onClick(Stock stock) {
        Intent intent = IntentFactory.createStockDetailIntent(getContext(), stock);
        getContext().startActivity(intent);
    }

    public void clearState() {
        // Neither this nor displayLoading changes the empty view, so it stays as the last display
        // call left it.
        stockAdapter.clear();
    }

    public void displayLoading() {
        stockAdapter.clear();
    }

    public void notifyDataSetChanged(){
        stockAdapter.notifyDataSetChanged();
    }
}
