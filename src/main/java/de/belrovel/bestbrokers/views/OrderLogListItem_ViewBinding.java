/*
 * Binds the same five ids as the order-item binding to an OrderLogListItem's fields by looking
 * them up under a source view; unbind sets them to null.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class OrderLogListItem_ViewBinding implements Unbinder {
  private OrderLogListItem target;

  public OrderLogListItem_ViewBinding(OrderLogListItem target) {
    this(target, target);
  }

  /**
   * With the one-argument constructor the source is the item itself, so its layout must already be
   * added as a child. Any missing or mistyped id makes the lookup throw.
   */
  public OrderLogListItem_ViewBinding(OrderLogListItem target, View source) {
    this.target = target;

    target.orderIndicatorView = Utils.findRequiredViewAsType(source, R.id.order_indicator, "field 'orderIndicatorView'", OrderIndicatorView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvPriceAbsolute = Utils.findRequiredViewAsType(source, R.id.price_absolute, "field 'tvPriceAbsolute'", TextView.class);
    target.limit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'limit'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderLogListItem target = this.target;
    // Unbinding twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderIndicatorView = null;
    target.tvName = null;
    target.tvPriceAbsolute = null;
    target.limit = null;
    target.count = null;
  }
}
