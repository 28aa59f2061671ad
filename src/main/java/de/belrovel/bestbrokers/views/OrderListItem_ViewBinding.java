/*
 * Assigns the indicator, name, price, limit and count views of an OrderListItem by looking them up
 * by id under a source view; unbind clears them again.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class OrderListItem_ViewBinding implements Unbinder {
  private OrderListItem target;

  public OrderListItem_ViewBinding(OrderListItem target) {
    // The one-argument form searches the item itself, which works only after its layout was added
    // as a child.
    this(target, target);
  }

  public OrderListItem_ViewBinding(OrderListItem target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type, so the layout
    // must contain all five ids.
    target.orderIndicatorView = Utils.findRequiredViewAsType(source, R.id.order_indicator, "field 'orderIndicatorView'", OrderIndicatorView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvPriceAbsolute = Utils.findRequiredViewAsType(source, R.id.price_absolute, "field 'tvPriceAbsolute'", TextView.class);
    target.limit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'limit'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderListItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderIndicatorView = null;
    target.tvName = null;
    target.tvPriceAbsolute = null;
    target.limit = null;
    target.count = null;
  }
}
