/*
 * Binds the tab strip and pager of a UserDetailFragment by looking each up by id in the given root
 * view, and clears both fields again on unbind.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import de.belrovel.bestbrokers.R;

public class UserDetailFragment_ViewBinding implements Unbinder {
  private UserDetailFragment target;

  public UserDetailFragment_ViewBinding(UserDetailFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.listPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'listPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UserDetailFragment target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.listPager = null;
  }
}
