/*
 * Shows a user search bar whose typed text goes to the backend after a short pause, lists the
 * returned users, and on a tap either opens that user's detail screen or hands the user back to
 * the calling activity as a result. A text watcher collects keystrokes and posts a delayed run on
 * a Handler, and the keyboard's search key skips the delay. Each request gets a callback numbered
 * from a shared static counter. Only the callback holding the latest number updates the views, so
 * slower stale responses are dropped.
 */
package de.belrovel.bestbrokers.fragments;

import android.animation.Animator;
import android.app.Activity;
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
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.UserSearchActivity;
import de.belrovel.bestbrokers.adapters.UserAdapter;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.NetworkFragment;

import java.util.List;

import retrofit.RetrofitError;

public class UserSearchFragment extends NetworkFragment implements UserAdapter.ClickListener {


    /**
     * Both the back arrow and a tap on the surrounding root view close the screen through the
     * activity's back handling.
     */
    @OnClick(R.id.back_arrow)
    public void backArrowClicked(View v) {
       getLifecycleActivity().onBackPressed();
    }
    @OnClick(R.id.root)
    public void backgroundClicked(View v) {
       getLifecycleActivity().onBackPressed();
    }
    @BindView(R.id.search_bar)  View searchBar;
    @BindView(R.id.et_search)   EditText searchText;
    @BindView(R.id.search_results_card) View resultWrapper;
    @BindView(R.id.search_results)      ListView results;
    @BindView(R.id.progress) CircularProgressView progressBar;

    // used to see which request is newer
    static int requestID = 0;

    private UserAdapter                                 resultAdapter;
    private SearchTextWatcher searchWatcher =           new SearchTextWatcher();
    Backend.BestBrokers client;

    /**
     * When true, a tapped user is sent back to the calling activity as RESULT_OK instead of
     * opening the detail screen, so it must be set before the user taps.
     */
    private boolean doReturn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        client = Backend.getInstance(getLifecycleActivity()).getClient();
        final View rootView = inflater.inflate(R.layout.fragment_stock_search,container,false);
        ButterKnife.bind(this, rootView);
        searchText.setHint(R.string.search_user_hint);


        // Below Lollipop there is no circular reveal, so the bar is shown at once; on newer
        // versions this fragment does not call reveal itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            reveal(0,0);

        resultAdapter = new UserAdapter(this);
        results.setAdapter(resultAdapter);
        searchText.addTextChangedListener(searchWatcher);

        // The keyboard search action runs the query at once and marks it forced, so the first hit
        // is opened automatically; other actions return false and keep their default handling.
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


        return rootView;
    }

    /**
     * The circle is centered near the bar's right edge, inset by search_reveal_offset, at a third
     * of its height, and grows from radius 0 to the bar's full width; e.g. a 1080 px bar with an
     * 80 px offset gives cx 1000.
     */
    public void reveal(int posX, int posY) {
        // Check if the runtime version is at least Lollipop
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = (int) (searchBar.getWidth() - getResources().getDimension(R.dimen.search_reveal_offset));
            int cy = searchBar.getHeight() / 3;

            // get the final radius for the clipping circle
            int finalRadius = searchBar.getWidth();

                Animator anim = ViewAnimationUtils.createCircularReveal(searchBar, cx, cy, 0, finalRadius);


                anim.start();
        }
        // make the view visible
        searchBar.setVisibility(View.VISIBLE);
    }



    @Override
    public void onClick(User user) {
        if (!doReturn)
            startActivity(IntentFactory.createUserDetailIntent(getLifecycleActivity(), user));
        else {
            Intent intent = new Intent();
            intent.putExtra(UserSearchActivity.RESULT_USER, user);
            // The chosen user travels as an extra under RESULT_USER, and finish closes the
            // activity so the caller receives it.
            getLifecycleActivity().setResult(Activity.RESULT_OK,intent);
            getLifecycleActivity().finish();
        }
    }

    public void setDoReturn(boolean doReturn) {
        this.doReturn = doReturn;
    }

    /**
     * Acts both as the text listener and as the task posted to its own Handler; searchTerm and
     * isForced are read when run fires, so they hold whatever was set last.
     */
    private class SearchTextWatcher implements TextWatcher, Runnable {
        private Handler handler = new Handler();
        long delayBetweenKeystrokes = 300; // 300ms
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
            // The spinner shows as soon as the text changes, before the request is sent; the
            // result callback hides it again.
            if (progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);
            searchTerm = s.toString();
            isForced = false;
            // Removing the pending run before posting restarts the 300 ms wait, so typing "abc"
            // quickly sends one request for "abc" instead of three.
            handler.removeCallbacks(this);
            handler.postDelayed(this, delayBetweenKeystrokes);
        }

        @Override
        public void run() {
            // Each call creates a new ResultCallback, which bumps the shared counter and so makes
            // every earlier in-flight request stale; the term is trimmed, so surrounding spaces do
            // not change the query.
            client.searchUsers(searchTerm.trim(),new ResultCallback(isForced));
        }

        public void searchNow(String term) {
            isForced = true;
            searchTerm = term;
            // Cancels a pending delayed search so the same term is not also sent again unforced.
            handler.removeCallbacks(this);
            run();
        }
    }

    private class ResultCallback extends ManagedCallback<List<User>> {
        /**
         * The initializer runs when the callback is built, so the newest callback holds the
         * current counter; e.g. with callbacks 3 and 4 in flight, only 4 matches requestID and 3
         * is discarded.
         */
        private final int myID = ++UserSearchFragment.requestID;
        private final boolean openFirstUser;

        // if openFirstUser is set, we open the first returned user
        public ResultCallback(boolean openFirstUser) {
            super(getNetworkActivity());
            this.openFirstUser = openFirstUser;
        }

        @Override
        public void handleSuccess(Response<List<User>> data, retrofit.client.Response response) {
            if(myID != requestID){
                Log.d("ResultCallback", "Discarded; ID:"+myID);
                return;
            }
            Log.d("ResultCallback", "Setting Result; ID:"+myID);


            List<User> list = data.getData();
            resultAdapter.set(list);

            // An empty list hides the card with INVISIBLE, which keeps its space, while the
            // failure path below uses GONE.
            boolean showResults = list.size() > 0;
            if (showResults && resultWrapper.getVisibility() != View.VISIBLE)
                resultWrapper.setVisibility(View.VISIBLE);
            else if (!showResults && resultWrapper.getVisibility() == View.VISIBLE)
                resultWrapper.setVisibility(View.INVISIBLE);

            progressBar.setVisibility(View.GONE);

            // Only a forced search with at least one hit opens the first user, and it goes through
            // onClick so doReturn still decides between the detail screen and returning.
            if (openFirstUser && list.size() > 0) {
                UserSearchFragment.this.onClick(list.get(0));
            }

        }

        @Override
        public boolean handleFailure(RetrofitError retrofitError) {
            // A stale failure leaves the views as the newer request set them.
            if(myID != requestID){
                Log.d("ResultCallback", "Discarded; ID:"+myID);
                return true;
            }
            // When the latest request fails, the list is cleared and both the card and the spinner
            // are hidden.
            resultAdapter.clear();
            resultWrapper.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return true;
        }
    }
}
