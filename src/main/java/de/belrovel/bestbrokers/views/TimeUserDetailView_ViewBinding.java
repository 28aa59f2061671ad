/*
 * Assigns TimeUserDetailView's order list and empty view from views found by ID, after the
 * superclass binding has bound the inherited fields. unbind reverses this in the opposite order,
 * its own fields first, and is allowed once.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class TimeUserDetailView_ViewBinding extends ChartSwipeRefreshLayout_ViewBinding {
  private TimeUserDetailView target;

  public TimeUserDetailView_ViewBinding(TimeUserDetailView target) {
    // The target view doubles as the root for the ID lookups.
    this(target, target);
  }

  public TimeUserDetailView_ViewBinding(TimeUserDetailView target, View source) {
    super(target, source);

    this.target = target;

    // Binding fails here, naming the field, if the layout lacks the ID.
    target.lvOrderLogs = Utils.findRequiredViewAsType(source, R.id.past_orders, "field 'lvOrderLogs'", LinearLayout.class);
    target.emptyview = Utils.findRequiredView(source, R.id.emptyview, "field 'emptyview'");
  }

  @Override
  public void unbind() {
    TimeUserDetailView target = this.target;
    // Nulling target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvOrderLogs = null;
    target.emptyview = null;

    super.unbind();
  }
}
