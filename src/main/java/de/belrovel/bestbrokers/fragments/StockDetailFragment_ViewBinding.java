/*
 * Binds StockDetailFragment to its layout: the constructor looks up the tab layout and the pager
 * by id, stores them in the fragment's fields, and sends buy-button clicks to buyStocks through a
 * debouncing listener. unbind clears those fields and the listener, and a second call throws
 * because target is already null.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import de.belrovel.bestbrokers.R;

public class StockDetailFragment_ViewBinding implements Unbinder {
  private StockDetailFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View view7f09007c;

  public StockDetailFragment_ViewBinding(final StockDetailFragment target, View source) {
    this.target = target;

    View view;
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.listPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'listPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_stocks, "method 'buyStocks'");
    view7f09007c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyStocks();
      }
    });
  }

  @Override
  public void unbind() {
    StockDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.listPager = null;

    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
  }
}
