/*
 * Binds CurrentUserDetailView's details field to R.id.details once the superclass has bound its
 * own views, and nulls the field on unbind.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;

import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class CurrentUserDetailView_ViewBinding extends ChartSwipeRefreshLayout_ViewBinding {
  private CurrentUserDetailView target;

  public CurrentUserDetailView_ViewBinding(CurrentUserDetailView target) {
    // Uses the view itself as the source to search.
    this(target, target);
  }

  public CurrentUserDetailView_ViewBinding(CurrentUserDetailView target, View source) {
    super(target, source);

    this.target = target;

    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", DetailView.class);
  }

  @Override
  public void unbind() {
    CurrentUserDetailView target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.details = null;

    super.unbind();
  }
}
