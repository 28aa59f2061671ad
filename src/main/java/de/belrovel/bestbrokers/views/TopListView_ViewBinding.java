/*
 * Fills TopListView's two card fields by looking up their ids in a source view, and clears them
 * again on unbind. The one-argument constructor uses the view itself as the source.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class TopListView_ViewBinding implements Unbinder {
  private TopListView target;

  public TopListView_ViewBinding(TopListView target) {
    this(target, target);
  }

  public TopListView_ViewBinding(TopListView target, View source) {
    this.target = target;

    target.friendsCard = Utils.findRequiredViewAsType(source, R.id.card_friends, "field 'friendsCard'", HeaderCardView.class);
    target.allCard = Utils.findRequiredViewAsType(source, R.id.card_all, "field 'allCard'", HeaderCardView.class);
  }

  @Override
  public void unbind() {
    TopListView target = this.target;
    // A second unbind is rejected, because the first one already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.friendsCard = null;
    target.allCard = null;
  }
}
