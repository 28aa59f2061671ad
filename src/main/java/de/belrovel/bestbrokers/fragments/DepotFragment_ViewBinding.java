/*
 * Connects DepotFragment's tabs and listPager fields to the views with ids tabs and pager in the
 * inflated layout. The lookup fails if either view is missing or has another type. unbind clears
 * both fields again.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import de.belrovel.bestbrokers.R;

public class DepotFragment_ViewBinding implements Unbinder {
  private DepotFragment target;

  public DepotFragment_ViewBinding(DepotFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.listPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'listPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DepotFragment target = this.target;
    // unbind may run only once. A second call throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.listPager = null;
  }
}
