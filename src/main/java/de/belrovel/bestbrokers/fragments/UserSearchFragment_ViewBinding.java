/*
 * Connects a UserSearchFragment to its layout. On construction it assigns the five view fields by
 * id and attaches click listeners that forward clicks on the back arrow and on the root view to
 * the fragment's handlers; unbind undoes all of this. The two clicked views are kept in fields so
 * their listeners can be removed later.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.belrovel.bestbrokers.R;

public class UserSearchFragment_ViewBinding implements Unbinder {
  private UserSearchFragment target;

  private View view2131296366;

  private View view2131296709;

  /**
   * Every lookup is required, so a missing id fails here with the quoted field or method name in
   * the message.
   */
  public UserSearchFragment_ViewBinding(final UserSearchFragment target, View source) {
    this.target = target;

    View view;
    target.searchBar = Utils.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.searchText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'searchText'", EditText.class);
    target.resultWrapper = Utils.findRequiredView(source, R.id.search_results_card, "field 'resultWrapper'");
    target.results = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'results'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", CircularProgressView.class);
    view = Utils.findRequiredView(source, R.id.back_arrow, "method 'backArrowClicked'");
    view2131296366 = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // calls backArrowClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backArrowClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.root, "method 'backgroundClicked'");
    view2131296709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backgroundClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserSearchFragment target = this.target;
    // Calling unbind twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBar = null;
    target.searchText = null;
    target.resultWrapper = null;
    target.results = null;
    target.progressBar = null;

    // Removing the listeners stops the views from keeping a reference to the fragment.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
    view2131296709.setOnClickListener(null);
    view2131296709 = null;
  }
}
