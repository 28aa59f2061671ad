/*
 * Fills the chart field of a ChartSwipeRefreshLayout from a required view found by id, and clears
 * that field on unbind.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class ChartSwipeRefreshLayout_ViewBinding implements Unbinder {
  private ChartSwipeRefreshLayout target;

  public ChartSwipeRefreshLayout_ViewBinding(ChartSwipeRefreshLayout target) {
    // Uses the layout itself as the view tree to search.
    this(target, target);
  }

  public ChartSwipeRefreshLayout_ViewBinding(ChartSwipeRefreshLayout target, View source) {
    this.target = target;

    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", BetterChart.class);
  }

  @Override
  public void unbind() {
    ChartSwipeRefreshLayout target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chart = null;
  }
}
