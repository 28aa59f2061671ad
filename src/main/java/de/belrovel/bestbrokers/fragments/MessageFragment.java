/*
 * Shows a one-to-one conversation with another user in a MessagingView and keeps it in step with
 * the backend. onViewCreated reads the partner from the fragment arguments and passes it to
 * setUser. setUser resets the newest-message marker, sets the title, fetches the user name if it
 * is missing and loads the first page of messages. Only after that first load returns, on success
 * or failure, is the fragment set as the view's listener, so sendMessage and loadMessages can only
 * be called after it. Event-bus pushes and successful sends both run loadNewMessages, which asks
 * for messages after mostCurrentID.
 */
package de.belrovel.bestbrokers.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.MessageActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Message;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.events.MessagePush;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.ContainedFragment;
import de.belrovel.messaginglib.MessagingView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class MessageFragment extends ContainedFragment implements MessagingView.MessagingListener {
    private Handler handler = new Handler();
    private MessagingView messageList;
    private Backend backend;
    private Backend.BestBrokers client;
    private User other;
    /**
     * Stays "-1" until a load returns at least one message of the current conversation (setUser
     * starts again from "-1"). New-message requests ask for messages after this ID.
     */
    private String mostCurrentID = "-1";

    /**
     * Acts only on taps whose tag is a Message with a stock attachment; any other tap is ignored.
     * The stock is fetched fresh by its ISIN before the detail screen opens, and a failed fetch
     * only shows a toast.
     */
    private View.OnClickListener messageClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Message) {
                final Message tag = (Message) v.getTag();
                if (tag.hasAttachment() && tag.getStockAttachment() != null) {
                    client.getStock(tag.getStockAttachment().getISIN(), new Callback<Response<Stock>>() {
                        @Override
                        public void success(Response<Stock> stockResponse, retrofit.client.Response response) {
                            startActivity(IntentFactory.createStockDetailIntent(getLifecycleActivity(), stockResponse.getData()));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(getLifecycleActivity(), R.string.error_fetching_stock, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_user_detail) {
            // other is set by setUser from onViewCreated, so the menu relies on that having run
            // first.
            startActivity(IntentFactory.createUserDetailIntent(getContext(), other));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code rather than from a layout. Only the tap listener is attached
        // here; the messaging listener is attached later, in setUser.
        this.messageList = new MessagingView(getLifecycleActivity());
        messageList.addMessageClickedListener(messageClickedListener);
        return messageList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // backend and client must be set before setUser runs, because setUser uses client at once.
        this.backend = Backend.getInstance(getNetworkActivity());
        this.client = backend.getClient();
        // The arguments must hold a User under MessageActivity.EXTRA_USER.
        setUser((User) getArguments().getSerializable(MessageActivity.EXTRA_USER));
    }

    /**
     * Every MessagePush on the bus triggers a fetch, whatever conversation it belongs to; the
     * request is always for the current partner.
     */
    @Subscribe
    public void got(MessagePush pushMessage) {
        loadNewMessages();
    }

    private void loadNewMessages() {
        // The server is asked for messages newer than mostCurrentID, and the first returned
        // element is taken as the newest. Example: with the marker at "42" and a reply of 45, 44,
        // 43, the marker becomes "45". An empty reply keeps the marker and still passes an empty
        // list to the view.
        client.getNewMessages(other.getID(), mostCurrentID, new ManagedCallback<List<Message>>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(de.belrovel.global.backend.Response<List<Message>> listResponse, retrofit.client.Response response) {
                if (listResponse.getData().size() > 0) {
                    mostCurrentID = listResponse.getData().get(0).getID();
                }
                messageList.addMessages(0, new ArrayList<de.belrovel.messaginglib.models.Message>(listResponse.getData()));
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                return true;
            }
        });
    }

    @Override
    public void sendMessage(final de.belrovel.messaginglib.models.Message message, final MessagingView v) {
        client.sendMessage(other.getID(), message.getText(), new ManagedCallback<Message>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(de.belrovel.global.backend.Response<Message> messageResponse, retrofit.client.Response response) {
                v.sendingDone(message, true, messageResponse.getData());
                loadNewMessages();
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                v.sendingDone(message, false, null);
                return true;
            }
        });
    }

    @Override
    public void loadMessages(final int numberOfItems, int startPosition, int endPosition, final MessagingView v) {
        // The ID of the oldest message the view holds is the cursor for the older page.
        // String.valueOf lets the ID be of any type.
        String lastId = String.valueOf(v.getLastMessage().getID());

        client.getMessages(other.getID(), lastId, new ManagedCallback<List<Message>>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(de.belrovel.global.backend.Response<List<Message>> listResponse, retrofit.client.Response response) {
                // A non-empty page is added with numberOfItems. An empty page and a failed request
                // end the same way: an empty add, then noMoreMessages, so the view stops asking
                // for older pages.
                if (listResponse.getData().size() > 0) {
                    v.addMessages(numberOfItems, new ArrayList<de.belrovel.messaginglib.models.Message>(listResponse.getData()));
                } else {
                    v.addMessages(0, new ArrayList<de.belrovel.messaginglib.models.Message>());
                    v.noMoreMessages();
                }
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                v.addMessages(0, new ArrayList<de.belrovel.messaginglib.models.Message>());
                v.noMoreMessages();
                return true;
            }
        });
    }

    public void setUser(User user) {
        // The partner's ID is written to a static field of MessageActivity, which is shared by the
        // whole process.
        MessageActivity.currentUserID = user.getID();
        this.other = user;
        // Without this reset, new-message requests would use the cursor left by the previous
        // conversation.
        mostCurrentID = "-1";
        // The name may be null here; in that case the title is set again once getUser returns.
        setActivityTitle(other.getUserName());
        if (this.other.getUserName() == null) {
            client.getUser(this.other.getID(), new ManagedCallback<User>(getNetworkActivity()) {
                @Override
                protected void handleSuccess(de.belrovel.global.backend.Response<User> userResponse, retrofit.client.Response response) {
                    setActivityTitle(userResponse.getData().getUserName());
                    // The fetched name is stored on the shared User, so the user-detail screen
                    // opened from the menu gets it as well.
                    other.setUserName(userResponse.getData().getUserName());
                }

                @Override
                protected boolean handleFailure(RetrofitError error) {
                    return true;
                }
            });
        }
        // "-1" is the same value the marker is reset to, and here it asks for the latest page.
        client.getMessages(this.other.getID(), "-1", new ManagedCallback<List<Message>>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(de.belrovel.global.backend.Response<List<Message>> listResponse, retrofit.client.Response response) {
                if (listResponse.getData().size() > 0) {
                    mostCurrentID = listResponse.getData().get(0).getID();
                }
                messageList.setInitialMessages(new ArrayList<de.belrovel.messaginglib.models.Message>(listResponse.getData()));
                // The fragment starts to receive the view's send and load-more requests only once
                // the first page is in place.
                messageList.setMessagingListener(MessageFragment.this);
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                // On a failed first load the listener is still set, so the view is not left
                // without one.
                messageList.setMessagingListener(MessageFragment.this);
                return true;
            }
        });
    }
}
