/*
 * Stock search screen: each keystroke restarts a 300 ms wait before searchStocks runs, while the
 * keyboard search action searches at once and opens the first hit. Every request gets a callback
 * with a new number from the static requestID. A response is applied only if its number is still
 * the latest, so slow older answers cannot overwrite newer ones. Results fill a StockAdapter list,
 * and a click opens StockDetailActivity with the stock under StockDetailFragment.ARGUMENT_STOCK.
 * The back arrow and a tap on the background both call onBackPressed.
 */
package de.belrovel.bestbrokers.fragments;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.StockDetailActivity;
import de.belrovel.bestbrokers.adapters.StockAdapter;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.NetworkFragment;

import java.util.List;

import retrofit.RetrofitError;

public class StockSearchFragment extends NetworkFragment implements StockAdapter.ClickListener {

    private SearchTextWatcher searchWatcher = new SearchTextWatcher();
    @BindView(R.id.search_bar)
    View searchBar;
    @BindView(R.id.search_results_card)
    View resultWrapper;
    @BindView(R.id.search_results)
    ListView results;
    @BindView(R.id.et_search)
    EditText searchText;
    @BindView(R.id.progress)
    CircularProgressView progressBar;

    Backend.BestBrokers client;

    private StockAdapter resultAdapter;

    @OnClick(R.id.btn_back)
    public void backArrowClicked(View v) {
        getLifecycleActivity().onBackPressed();
    }

    @OnClick(R.id.content)
    public void backgroundClicked(View v) {
        getLifecycleActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        client = Backend.getInstance(getLifecycleActivity()).getClient();
        View root = inflater.inflate(R.layout.fragment_stock_search, container, false);
        ButterKnife.bind(this, root);

        // Below Lollipop, reveal skips the animation and only makes the search bar visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            reveal(0, 0); // Dont care on older versions
        }

        resultAdapter = new StockAdapter(this);
        results.setAdapter(resultAdapter);

        searchText.addTextChangedListener(searchWatcher);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWatcher.searchNow(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        return root;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void reveal(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circle grows from radius 0 to the bar's width, centred search_reveal_offset in
            // from the right edge and one third of the way down.
            int finalRadius = searchBar.getWidth();
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(
                            searchBar,
                            (int) (searchBar.getWidth() - getResources().getDimension(R.dimen.search_reveal_offset)),
                            searchBar.getHeight() / 3,
                            0.0f,
                            finalRadius);

            anim.start();
        }
        searchBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(Stock stock) {
        Intent intent = new Intent(getLifecycleActivity(), StockDetailActivity.class);
        intent.putExtra(StockDetailFragment.ARGUMENT_STOCK, stock);
        getLifecycleActivity().startActivity(intent);
    }

    private class SearchTextWatcher implements TextWatcher, Runnable {

        private Handler handler = new Handler();
        /**
         * The quiet period, in milliseconds, that must pass after the last keystroke before a
         * search starts.
         */
        long delayBetweenKeystrokes = 300;
        private String searchTerm = "";
        private boolean isForced = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The spinner appears on the first keystroke; ResultCallback hides it when the latest
            // answer arrives.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            searchTerm = s.toString();
            // Typing clears forced mode, so a search started by the delay never opens a stock on
            // its own.
            isForced = false;

            // Removing and reposting restarts the wait on each change: keys at 0, 100 and 200 ms
            // give one search at 500 ms.
            handler.removeCallbacks(this);
            handler.postDelayed(this, delayBetweenKeystrokes);
        }

        @Override
        public void run() {
            // Each run creates a new ResultCallback, which takes a new ID and so makes any request
            // still in flight stale.
            client.searchStocks(searchTerm.trim(), new ResultCallback(isForced));
        }

        public void searchNow(String term) {
            isForced = true;
            searchTerm = term;

            // Cancels a pending delayed search; otherwise it would run later with a newer ID and
            // cause the forced result to be discarded.
            handler.removeCallbacks(this);
            run();
        }

    }

    /**
     * Static, so the counter is shared by all callbacks; the field initializer of ResultCallback
     * raises it once for each request.
     */
    static int requestID = 0;

    private class ResultCallback extends ManagedCallback<List<Stock.StockListItem>> {

        /**
         * The ID is fixed when the callback is built. If callbacks 5 and 6 exist and 5 answers
         * last, it sees requestID 6 and drops its result.
         */
        private final int myID = ++requestID;
        private final boolean openFirstStock;

        public ResultCallback(boolean openFirstStock) {
            super(getNetworkActivity());
            this.openFirstStock = openFirstStock;
        }

        @Override
        public void handleSuccess(Response<List<Stock.StockListItem>> data, retrofit.client.Response basic) {
            if (myID != requestID) {
                Log.d("ResultCallback", "Discarded; ID:" + myID);
                return;
            }
            Log.d("ResultCallback", "Setting Result; ID:" + myID);
            // Only the stocks of the first element in the returned list are shown.
            List<Stock> result = data.getData().get(0).getStocks();
            resultAdapter.set(result);
            // An empty result makes the card INVISIBLE, which keeps its space, while a failure
            // below sets it to GONE.
            boolean show = result.size() > 0;
            if (show && resultWrapper.getVisibility() != View.VISIBLE) {
                resultWrapper.setVisibility(View.VISIBLE);
            } else if (!show && resultWrapper.getVisibility() == View.VISIBLE) {
                resultWrapper.setVisibility(View.INVISIBLE);
            }
            progressBar.setVisibility(View.GONE);

            // Only a forced search from the keyboard action opens the first hit directly.
            if (openFirstStock && result.size() > 0) {
                StockSearchFragment.this.onClick(result.get(0));
            }
        }

        @Override
        public boolean handleFailure(RetrofitError error) {
            // Stale failures are ignored, so they cannot clear the results of a newer search.
            if (myID != requestID) {
                Log.d("ResultCallback", "Discarded; ID:" + myID);
                return true;
            }
            resultAdapter.clear();
            resultWrapper.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return true;
        }
    }

}
