/*
 * Binds CurrentStockDetailView's details field to R.id.details after the superclass has bound its
 * own views, and nulls the field again on unbind.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;

import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class CurrentStockDetailView_ViewBinding extends ChartSwipeRefreshLayout_ViewBinding {
  private CurrentStockDetailView target;

  public CurrentStockDetailView_ViewBinding(CurrentStockDetailView target) {
    this(target, target);
  }

  public CurrentStockDetailView_ViewBinding(CurrentStockDetailView target,
      View source) {
    super(target, source);

    this.target = target;

    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", DetailView.class);
  }

  @Override
  public void unbind() {
    CurrentStockDetailView target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.details = null;

    super.unbind();
  }
}
