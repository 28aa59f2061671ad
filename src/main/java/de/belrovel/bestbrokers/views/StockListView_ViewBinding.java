/*
 * Assigns the list and empty view of a StockListView from a source view and clears them on unbind.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class StockListView_ViewBinding implements Unbinder {
  private StockListView target;

  public StockListView_ViewBinding(StockListView target) {
    this(target, target);
  }

  public StockListView_ViewBinding(StockListView target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    // The empty view is looked up without a type check, since the field is a plain View; a missing
    // id still throws.
    target.emptyview = Utils.findRequiredView(source, R.id.emptyview, "field 'emptyview'");
  }

  @Override
  public void unbind() {
    StockListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.emptyview = null;
  }
}
