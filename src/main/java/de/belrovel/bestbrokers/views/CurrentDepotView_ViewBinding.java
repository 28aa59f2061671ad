/*
 * Binds CurrentDepotView's three text fields, two cards and empty view from the source by id, and
 * routes clicks on the empty view and the more-money view to goToMarket and moreMoney. Clicks go
 * through ButterKnife's debouncing listener, which drops rapid repeat clicks. Both clickable views
 * are also kept here so unbind can detach their listeners after nulling the target's fields.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class CurrentDepotView_ViewBinding implements Unbinder {
  private CurrentDepotView target;

  private View emptyViewView;

  private View moreMoneyView;

  public CurrentDepotView_ViewBinding(CurrentDepotView target) {
    // Uses the view itself as the tree to search.
    this(target, target);
  }

  public CurrentDepotView_ViewBinding(final CurrentDepotView target, View source) {
    this.target = target;

    View view;
    target.money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'money'", TextView.class);
    target.availableMoney = Utils.findRequiredViewAsType(source, R.id.tv_available_money, "field 'availableMoney'", TextView.class);
    target.stockMoney = Utils.findRequiredViewAsType(source, R.id.tv_stock_money, "field 'stockMoney'", TextView.class);
    target.cardOpenOrders = Utils.findRequiredViewAsType(source, R.id.card_open_orders, "field 'cardOpenOrders'", CardView.class);
    target.cardOwnStocks = Utils.findRequiredViewAsType(source, R.id.card_own_stocks, "field 'cardOwnStocks'", CardView.class);
    // One lookup serves as both the emptyView field and the goToMarket click target.
    view = Utils.findRequiredView(source, R.id.emptyview, "field 'emptyView' and method 'goToMarket'");
    target.emptyView = view;
    emptyViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMarket();
      }
    });
    // more_money is only a click target and is not assigned to any field.
    view = Utils.findRequiredView(source, R.id.more_money, "method 'moreMoney'");
    moreMoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreMoney();
      }
    });
  }

  @Override
  public void unbind() {
    CurrentDepotView target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.money = null;
    target.availableMoney = null;
    target.stockMoney = null;
    target.cardOpenOrders = null;
    target.cardOwnStocks = null;
    target.emptyView = null;

    // The listeners are detached so these views no longer call into the released target.
    emptyViewView.setOnClickListener(null);
    emptyViewView = null;
    moreMoneyView.setOnClickListener(null);
    moreMoneyView = null;
  }
}
