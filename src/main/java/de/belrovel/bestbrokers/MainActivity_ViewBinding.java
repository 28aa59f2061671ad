/*
 * Connects MainActivity's annotated view fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view. Each lookup fails with an error
 * naming the field if the view is missing or, for typed lookups, has the wrong type. unbind nulls
 * those six fields and works once; a second call finds target cleared and throws.
 */
package de.belrovel.bestbrokers;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", Toolbar.class);
    target.nav = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'nav'", NavigationView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", FrameLayout.class);
    // Looked up without a type because the field is a plain View.
    target.snackbarCoordinator = Utils.findRequiredView(source, R.id.snackbar_coordinator, "field 'snackbarCoordinator'");
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", AdView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.actionBar = null;
    target.nav = null;
    target.adContainer = null;
    target.snackbarCoordinator = null;
    target.bannerView = null;
  }
}
