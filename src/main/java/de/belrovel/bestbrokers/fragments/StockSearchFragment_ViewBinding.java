/*
 * Connects a StockSearchFragment to its views. The constructor looks up five views in source by id
 * and stores them in the fragment's fields. It also wires the back button and the content view to
 * the fragment's backArrowClicked and backgroundClicked. unbind undoes this once, clearing the
 * fragment fields and the two click listeners; a second call throws IllegalStateException.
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

public class StockSearchFragment_ViewBinding implements Unbinder {
  private StockSearchFragment target;

  /**
   * Kept only so that unbind can remove the listeners set on these two views.
   */
  private View viewBtnBack;

  private View viewContent;

  public StockSearchFragment_ViewBinding(final StockSearchFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is absent from source, and the quoted text names the field or
    // method in that error.
    target.searchBar = Utils.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.resultWrapper = Utils.findRequiredView(source, R.id.search_results_card, "field 'resultWrapper'");
    target.results = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'results'", ListView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'searchText'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", CircularProgressView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'backArrowClicked'");
    viewBtnBack = view;
    // DebouncingOnClickListener may drop a click that follows another too closely, before doClick
    // is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backArrowClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.content, "method 'backgroundClicked'");
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backgroundClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StockSearchFragment target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBar = null;
    target.resultWrapper = null;
    target.results = null;
    target.searchText = null;
    target.progressBar = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
  }
}
