/*
 * Shows one holding in the stock_item layout. init adds and binds the layout, and setStockInfo
 * writes the stock name, the percentage and absolute change, and a count-and-value line. The inner
 * root is tagged with the StockInfo and receives the clicks. getStock returns the stock from the
 * last setStockInfo call, or null if none has been made.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;

public class StockListItem extends FrameLayout implements Dividable{
    @BindView(R.id.change_indicator)
    ChangeIndicatorView changeIndicatorView;
    @BindView(R.id.name)
    TextView tvName;
    @BindView(R.id.change_percent)
    ChangeTextView tvChangePercent;
    @BindView(R.id.change_absolute)
    ChangeTextView tvChangeAbsolute;
    @BindView(R.id.isin)
    TextView countAndMoney;// the isin view shows count and value



    private View root;


    public StockListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StockListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private boolean isMyStock =false;

    public StockListItem(Context context) {
        super(context);
        init();
    }

    public StockListItem(Context context, User.StockInfo stockInfo,boolean isMyStock) {
        super(context);
        init();
        // The ownership flag is passed to the indicator before the stock info is applied.
        this.isMyStock=isMyStock;
        changeIndicatorView.setMyStock(isMyStock);
        setStockInfo(stockInfo);
    }

    Stock stock;

    /**
     * Needs the fields bound in init; a null stockInfo or stock throws a NullPointerException.
     */
    public void setStockInfo(User.StockInfo stockInfo){
        this.stock = stockInfo.getStock();
        root.setTag(stockInfo);
        tvName.setText(stockInfo.getStock().getName());
       changeIndicatorView.setChangePercent(stockInfo.getChangePercent());
       tvChangeAbsolute.setChangeAbsolute(stockInfo.getChange());
        // Turns off all-caps so the line shows in the case it is given.
        countAndMoney.setAllCaps(false);

        // The value is count times stock value divided by EURO_FACTOR: e.g. a count of 10 and a
        // value of 500 give "10x " followed by 10 × (500 / EURO_FACTOR) in PRICE_FORMAT.
        countAndMoney.setText(stockInfo.getCount()+"x "+Backend.PRICE_FORMAT.format((stockInfo.getCount()*(stockInfo.getStock().getValue() / Backend.EURO_FACTOR))));
        tvChangePercent.setChangePercent(stockInfo.getChangePercent());
    }

    private void init(){
        root = LayoutInflater.from(getContext()).inflate(R.layout.stock_item, this, false);
        addView(root);
        ButterKnife.bind(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        root.setOnClickListener(l);
    }

    @Override
    public int getDividerOffsetLeft(int parentPadding) {
        // The divider starts at the name's left edge inside its parent; returns 0 before layout.
        return tvName.getLeft();
    }

    @Override
    public int getDividerOffsetRight(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetTop(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetBottom(int parentPadding) {
        return 0;
    }

    public Stock getStock() {
        return stock;
    }

    @Override
    public boolean drawDivider() {
        return true;
    }
}
