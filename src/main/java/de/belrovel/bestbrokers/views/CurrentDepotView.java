/*
 * Depot page that shows the user's money figures, lists open orders and owned stocks in two cards,
 * and shows an empty view when both lists have no rows. Pulling to refresh, and finishing a sell
 * or delete action, call the Refreshable given to the constructor. updateDisplay rebuilds the
 * lists and stops the refresh spinner. Tapping a row opens an action dialog that can open details,
 * start a sell, sell the whole holding, or delete an order through the backend client. refreshable
 * and networkActivity are set only by the three-argument constructor; with the attribute
 * constructor they stay null and refresh calls are skipped.
 */
package de.belrovel.bestbrokers.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Order;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.bestbrokers.events.SwitchPageEvent;
import de.belrovel.global.activities.NetworkActivity;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.interfaces.Refreshable;

import retrofit.RetrofitError;

public class CurrentDepotView extends SwipeRefreshLayout {
    @BindView(R.id.tv_money)
    TextView money;

    @BindView(R.id.tv_available_money)
    TextView availableMoney;

    @BindView(R.id.tv_stock_money)
    TextView stockMoney;

    @BindView(R.id.card_open_orders)
    CardView cardOpenOrders;

    @BindView(R.id.card_own_stocks)
    CardView cardOwnStocks;

    @BindView(R.id.emptyview)
    View emptyView;

    @OnClick(R.id.emptyview)
    public void goToMarket() {
        // Posts on the shared bus a request to switch to the markets page.
        Backend.bus.post(new SwitchPageEvent(R.id.nav_markets));
    }

    @OnClick(R.id.more_money)
    public void moreMoney() {
        networkActivity.startActivity(IntentFactory.createIAPIntent(networkActivity));
    }

    LinearLayout lvOpenOrders;
    LinearLayout lvOwnStocks;

    Backend.BestBrokers client;

    Refreshable refreshable;

    NetworkActivity networkActivity;

    public CurrentDepotView(Context context, Refreshable refreshable, NetworkActivity activity) {
        super(context);
        // init runs before refreshable is assigned; this works because the refresh listener reads
        // the field only when a refresh happens.
        init();

        this.refreshable = refreshable;
        networkActivity = activity;
    }

    public CurrentDepotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout must be inflated into this view before binding, because ButterKnife looks the
        // ids up among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.depot_current, this, true);
        ButterKnife.bind(this);

        lvOpenOrders = cardOpenOrders.findViewById(R.id.open_orders);
        // Requires both cards to carry a LayoutTransition from the layout; CHANGING makes a card
        // animate its size when rows are added or removed.
        cardOpenOrders.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        cardOwnStocks.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        lvOwnStocks = cardOwnStocks.findViewById(R.id.own_stocks);

        client = Backend.getInstance(getContext()).getClient();

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshable != null) refreshable.refresh();
            }
        });
    }

    /**
     * Each call clears both lists and rebuilds them from the user, so repeated calls do not
     * duplicate rows.
     */
    public void updateDisplay(User user) {
        money.setText(user.getHumanMoney());
        availableMoney.setText(user.getHumanAvailableMoney());
        stockMoney.setText(user.getHumanStockMoney());

        // Open Orders
        lvOpenOrders.removeAllViews();
        // When getOrders() returns null the list is emptied but the card keeps whatever visibility
        // it had before, unlike the stock card, which is always updated.
        if (user.getOrders() != null) {
            for (Order openOrder : user.getOrders()) {
                OrderListItem item = new OrderListItem(getContext(), openOrder, user);
                // orderClickedListener later reads the Order back from the clicked view's tag.
                item.setOnClickListener(orderClickedListener);
                lvOpenOrders.addView(item);
            }
            if (lvOpenOrders.getChildCount() == 0)
                cardOpenOrders.setVisibility(GONE);
            else
                cardOpenOrders.setVisibility(VISIBLE);
        }

        // Own Stocks
        lvOwnStocks.removeAllViews();
        if (user.getCurrent_stocks() != null) {
            for (User.StockInfo info : user.getCurrent_stocks()) {
                StockListItem item = new StockListItem(getContext(), info, true);
                item.setOnClickListener(stockClickedListener);
                lvOwnStocks.addView(item);
            }
        }
        if (lvOwnStocks.getChildCount() == 0)
            cardOwnStocks.setVisibility(GONE);
        else
            cardOwnStocks.setVisibility(VISIBLE);

        // The empty view appears only when both lists are empty: for example, with 0 orders and 2
        // stocks it stays hidden.
        if (lvOpenOrders.getChildCount() == 0
                && lvOwnStocks.getChildCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        setRefreshing(false);
    }

    /**
     * Dialog choice 0 opens the stock details, 1 opens the sell-order screen, and 2 immediately
     * sends a SELL order for the whole held count. Other choices do nothing. After the order call,
     * the page is refreshed whether it succeeds or fails.
     */
    private OnClickListener stockClickedListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            final User.StockInfo stockInfo = (User.StockInfo) view.getTag();
            DialogFactory.getOwnStocksActionsDialog(getContext(), new DialogFactory.DialogCallback<Integer>() {
                @Override
                public void selected(Integer which) {
                    if (which == 0)
                        getContext().startActivity(IntentFactory.createStockDetailIntent(getContext(), stockInfo.getStock()));
                    else if (which == 1)
                        getContext().startActivity(IntentFactory.createSellOrderIntent(getContext(), stockInfo.getStock()));
                    else if (which == 2)
                        client.createOrder("SELL", stockInfo.getStock().getISIN(), stockInfo.getCount(), -1L, -1L, true, new ManagedCallback<Order>(networkActivity) {
                            @Override
                            protected void handleSuccess(Response<Order> data, retrofit.client.Response response) {
                                if (refreshable != null) refreshable.refresh();
                            }

                            @Override
                            protected boolean handleFailure(RetrofitError error) {
                                if (refreshable != null) refreshable.refresh();
                                return true;
                            }
                        });
                }
            }).show();
        }
    };

    /**
     * Dialog choice 0 opens the details of the order's stock, and any other choice deletes the
     * order. The delete callback casts the context to NetworkActivity, so this view must live in
     * one. On success, the clicked view's parent is removed from the list and the card is hidden
     * once no rows remain. On failure, a toast is shown and a full refresh is requested.
     */
    private OnClickListener orderClickedListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            DialogFactory.getOrderActionsDialog(getContext(), new DialogFactory.DialogCallback<Integer>() {
                @Override
                public void selected(Integer which) {
                    if (which == 0)
                        getContext().startActivity(IntentFactory.createStockDetailIntent(getContext(), ((Order) view.getTag()).getStock()));
                    else {
                        Backend.getInstance(getContext()).getClient().deleteOrder(((Order) view.getTag()).getID(), new ManagedCallback<Void>((NetworkActivity) getContext()) {
                            @Override
                            protected void handleSuccess(Response<Void> data, retrofit.client.Response response) {
                                lvOpenOrders.removeView((View) view.getParent());
                                if (lvOpenOrders.getChildCount() == 0) cardOpenOrders.setVisibility(GONE);
                            }

                            @Override
                            protected boolean handleFailure(RetrofitError error) {
                                Toast.makeText(getContext(), R.string.errorDeletingOrder, Toast.LENGTH_LONG).show();
                                if (refreshable != null) refreshable.refresh();
                                return true;
                            }
                        });
                    }
                }
            }).show();
        }
    };
}
