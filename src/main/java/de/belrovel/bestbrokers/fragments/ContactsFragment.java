/*
 * Shows the user's contacts in a UserListWrapper filled from the backend contacts call. The list
 * refreshes when the view is created, on resume and on swipe. Tapping a row passes the User stored
 * in that row's tag to itemClickListener, which opens the user detail screen by default but can be
 * replaced by a host through setItemClickedListener. The menu offers search, which is started for
 * a result once setReturnSearch(true) has been called, and share, which logs an analytics event
 * before sharing the cached user. The client is obtained in onCreate, so refresh cannot run before
 * that.
 */
package de.belrovel.bestbrokers.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.belrovel.bestbrokers.BestBrokersApplication;
import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.UserSearchActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.ContainedFragment;
import de.belrovel.messaginglib.UserList;
import de.belrovel.messaginglib.UserListWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class ContactsFragment extends ContainedFragment {

    /**
     * Request code for starting search for a result; the call goes through the activity, so the
     * hosting activity receives the result, not this fragment.
     */
    public static final int REQUEST_SEARCH_USER = 1;
    private Backend.BestBrokers client;
    UserListWrapper list;
    /**
     * Default behaviour opens the detail screen for the tapped user.
     */
    private ContactClickedListener itemClickListener = new ContactClickedListener() {
        @Override
        public void onClick(User user) {
            ContactsFragment.this.startActivity(IntentFactory.createUserDetailIntent(getLifecycleActivity(), user));
        }
    };
    /**
     * When true, search is started for a result with REQUEST_SEARCH_USER; the flag is also passed
     * to the search activity as EXTRA_DO_RETURN.
     */
    private boolean returnSearch = false;

    public ContactsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        client = Backend.getInstance(getNetworkActivity()).getClient();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is created here, so list stays null until the view exists, and
        // setItemClickedListener checks for that.
        list = new UserListWrapper(getLifecycleActivity());
        list.setEmptyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the clicked view is a UserList, sharing happens only when it has no adapter
                // or zero items, and that share is logged to analytics. Any other view shares
                // every time without logging.
                if (v instanceof UserList) {
                    UserList l = (UserList) v;
                    if (l.getAdapter() == null || l.getAdapter().getItemCount() == 0) {
                        FirebaseAnalytics firebase = getAnalytics();
                        if (firebase != null) {
                            Bundle firebaseBundle = new Bundle();
                            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SHARE");
                            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SHARE EMPTY LIST");

                            firebase.logEvent(FirebaseAnalytics.Event.SHARE, firebaseBundle);
                        }
                        BestBrokersApplication.share(getContext(), Backend.cachedUser());
                    }
                } else {
                    BestBrokersApplication.share(getContext(), Backend.cachedUser());
                }
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Combined with the call in onViewCreated, a newly created view fetches contacts twice:
        // once after creation and again on resume.
        refresh();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {
            // API 21 and later use a scene transition animation; older versions fall back to a
            // fade through overridePendingTransition.
            if (Build.VERSION.SDK_INT >= 21) {
                Intent i = new Intent(getLifecycleActivity(), UserSearchActivity.class);
                i.putExtra(UserSearchActivity.EXTRA_DO_RETURN, returnSearch);
                if (returnSearch) {
                    getLifecycleActivity().startActivityForResult(i,
                            REQUEST_SEARCH_USER,
                            ActivityOptions
                                    .makeSceneTransitionAnimation(getLifecycleActivity()).toBundle());
                } else {
                    getLifecycleActivity().startActivity(i,
                            ActivityOptions
                                    .makeSceneTransitionAnimation(getLifecycleActivity()).toBundle());
                }
            } else {
                Intent i = new Intent(getLifecycleActivity(), UserSearchActivity.class);
                i.putExtra(UserSearchActivity.EXTRA_DO_RETURN, returnSearch);

                if (returnSearch) {
                    getLifecycleActivity().startActivityForResult(i, REQUEST_SEARCH_USER);
                } else {
                    getLifecycleActivity().startActivity(i);
                }

                getLifecycleActivity().overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        } else if (item.getItemId() == R.id.action_share) {

            FirebaseAnalytics firebase = getAnalytics();
            if (firebase != null) {
                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SHARE");
                firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SHARE BUTTON");

                firebase.logEvent(FirebaseAnalytics.Event.SHARE, firebaseBundle);
            }

            BestBrokersApplication.share(getLifecycleActivity(), Backend.cachedUser());

        }
        // Both handled actions still fall through to the superclass instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();

        // Each row view's tag must hold its User, or this cast throws ClassCastException.
        list.setItemClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick((User) v.getTag());
            }
        });
        list.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {

        client.getContacts(new ManagedCallback<List<User>>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(Response<List<User>> data, retrofit.client.Response response) {
                // The response data is copied into a new ArrayList before it is handed to the list
                // view.
                list.setItems(new ArrayList<>(data.getData()));
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                // On failure no items are set, so the list keeps what it showed before; the false
                // return value goes back to ManagedCallback.
                return false;
            }
        });
    }

    /**
     * Works whether or not the view exists yet. The field is read at click time, and when list is
     * non-null a row listener that forwards to it is installed.
     */
    public void setItemClickedListener(ContactClickedListener itemClickedListener) {

        this.itemClickListener = itemClickedListener;

        if (list != null) {
            list.setItemClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick((User) v.getTag());
                }
            });
        }

    }

    public void setReturnSearch(boolean returnSearch) {
        this.returnSearch = returnSearch;
    }

    /**
     * Receives the User behind a tapped row.
     */
    public interface ContactClickedListener {
        void onClick(User user);
    }
}
