/*
 * Shows the user's message threads in a ConversationList and opens a conversation when a thread is
 * tapped or a contact is picked through the new-message action. refresh asks the backend for
 * threads, overriding only the failure case. The list itself is filled by got, which replaces the
 * items with each thread list it receives from the event bus. refresh runs on view creation, on
 * every resume and on swipe-to-refresh.
 */
package de.belrovel.bestbrokers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.SelectContactActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.MessageThread;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.MessageThreadCallback;
import de.belrovel.global.fragments.ContainedFragment;
import de.belrovel.global.interfaces.Refreshable;
import de.belrovel.messaginglib.ConversationList;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class MessageListFragment extends ContainedFragment implements Refreshable {
    /**
     * This code marks the contact-picker result in onActivityResult.
     */
    private static final int REQUEST_SELECT_USER = 1;
    ConversationList conversationList = null;
    private Backend.BestBrokers client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.messages, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_message) {
            startActivityForResult(IntentFactory.createSelectUserIntent(getLifecycleActivity()), REQUEST_SELECT_USER);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick does nothing. Results for other request codes go to the superclass.
        if (requestCode == REQUEST_SELECT_USER) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker must return the chosen User under SelectContactActivity.RESULT_USER.
                User selectedUser = (User) data.getSerializableExtra(SelectContactActivity.RESULT_USER);
                startActivity(IntentFactory.createMessageIntent(getLifecycleActivity(), selectedUser));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout must be a ConversationList, or this cast throws.
        this.conversationList = (ConversationList) inflater.inflate(R.layout.view_message_list, container, false);
        conversationList.setItemClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag is expected to be a MessageThread, and its receiver is the person
                // the conversation opens with.
                MessageThread thread = (MessageThread) v.getTag();

                startActivity(IntentFactory.createMessageIntent(getLifecycleActivity(), thread.getReceiver()));
            }
        });
        conversationList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return conversationList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.client = Backend.getInstance(getLifecycleActivity()).getClient();
        // onResume follows onViewCreated when the fragment first starts, so the first display
        // sends two thread requests.
        refresh();
    }

    @Override
    public void refresh() {
        // No success handling is written here; the list only changes when got receives threads.
        client.getMessageThreads(new MessageThreadCallback() {
            @Override
            protected boolean handleFailure(RetrofitError error) {
                // Unlike the other callbacks in these fragments, this failure handler returns
                // false.
                return false;
            }
        });
    }

    @Subscribe
    public void got(ArrayList<MessageThread> messageThreads) {
        // A new list is handed to the view, not the list received from the bus.
        conversationList.setItems(new ArrayList<>(messageThreads));
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
