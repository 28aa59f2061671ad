/*
 * Binds TimeStockDetailView's order list and empty view by ID after the superclass binding has
 * handled the inherited fields. unbind nulls them, then delegates upward, and throws if the
 * binding was already cleared.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class TimeStockDetailView_ViewBinding extends ChartSwipeRefreshLayout_ViewBinding {
  private TimeStockDetailView target;

  public TimeStockDetailView_ViewBinding(TimeStockDetailView target) {
    // The view is used as its own lookup root.
    this(target, target);
  }

  public TimeStockDetailView_ViewBinding(TimeStockDetailView target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView variants fail at bind time when the ID is absent, naming the field in the
    // message.
    target.lvOrderLogs = Utils.findRequiredViewAsType(source, R.id.past_orders, "field 'lvOrderLogs'", LinearLayout.class);
    target.emptyview = Utils.findRequiredView(source, R.id.emptyview, "field 'emptyview'");
  }

  @Override
  public void unbind() {
    TimeStockDetailView target = this.target;
    // A second unbind sees a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvOrderLogs = null;
    target.emptyview = null;

    super.unbind();
  }
}
