/*
 * Finds the tabs and pager views by ID in the inflated layout and stores them in the fragment's
 * fields; unbind sets both fields back to null. findRequiredViewAsType throws if a view is missing
 * or has another type, so the layout must contain both.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import de.belrovel.bestbrokers.R;

public class MultipleStocklistsFragment_ViewBinding implements Unbinder {
  private MultipleStocklistsFragment target;

  public MultipleStocklistsFragment_ViewBinding(MultipleStocklistsFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.listPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'listPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MultipleStocklistsFragment target = this.target;
    // A second unbind throws, because the first one sets target to null before it clears the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.listPager = null;
  }
}
