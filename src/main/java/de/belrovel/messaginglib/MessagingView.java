package de.belrovel.messaginglib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.malinskiy.superrecyclerview.OnMoreListener;

import de.belrovel.messaginglib.models.Message;

import java.util.Date;
import java.util.List;

/**
 * Messaging UI for the list of messages and the sending functionality.
 * Please set a MessagingListener before using the view.
 */
public class MessagingView extends FrameLayout {

    private MessageList messageList;

    private EditText newMessage;
    private View sendButton;
    private ProgressBar progress;

    private MessagingListener messagingListener;

    /**
     * Blank or whitespace-only input is dropped: nothing is added and the field keeps its text.
     * The field is cleared only after the trimmed text has been handed to sendMessage.
     */
    private final View.OnClickListener sendClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = newMessage.getText().toString().trim();
            if (text.isEmpty()) return;
            sendMessage(text);

            newMessage.setText("");
        }
    };

    public MessagingView(Context context) {
        super(context);
        init();
    }

    public MessagingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessagingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Add a listener that is called when a message in the list is clicked.
     */
    public void addMessageClickedListener(View.OnClickListener listener) {
        messageList.addItemClickedListener(listener);
    }

    /**
     * Set the the listener for the send() -> sendingDone() lifecycle, as well as the loadMore lifecycle.
     */
    public void setMessagingListener(final MessagingListener messagingListener) {
        this.messagingListener = messagingListener;

        // The listener is read again on each request, so a later setMessagingListener takes effect
        // without setting this up again. A null listener makes the request a no-op.
        messageList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (MessagingView.this.messagingListener != null) {
                    MessagingView.this.messagingListener.loadMessages(overallItemsCount, itemsBeforeMore, maxLastVisiblePosition, MessagingView.this);
                }
            }
        }, 10);

        /**
         * If a message in error state is clicked, we resend the message.
         */
        messageList.addItemClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on each item view carrying its Message as the tag. Every call to
                // setMessagingListener adds one more of these resend listeners.
                Message message = (Message) v.getTag();
                if (messageList.hasError(message)) {
                    // The retry is appended as a new pending message before the failed entry is
                    // removed, so the failed text shows once, at the end.
                    sendMessage(message.getText());
                    messageList.remove(message);
                }
            }
        });
    }

    /**
     * Set the initial messages for this messageList.
     */
    public void setInitialMessages(List<Message> initialData) {
        // Replaces what the list holds, so a new conversation shows alone.
        messageList.setItems(initialData);
    }

    /**
     * Call this method when you have reached the highest point of messages.
     * This removes the loadMore-listener
     */
    public void noMoreMessages() {
        messageList.removeMoreListener();
    }

    private void init() {
        // Inflated without attaching and then added explicitly, so the layout gets its params from
        // this FrameLayout.
        final View messagingView = LayoutInflater.from(getContext()).inflate(R.layout.view_messaging, this, false);
        addView(messagingView);

        this.messageList = messagingView.findViewById(R.id.list_message);

        newMessage = messagingView.findViewById(R.id.et_new_message);
        sendButton = messagingView.findViewById(R.id.btn_send);
        progress = messagingView.findViewById(R.id.progress);

        sendButton.setOnClickListener(sendClickedListener);
    }

    /**
     * You must call this, when the message was successfully sent or failed to send.
     * This removes the spinner and marks the message as sent or failed.
     *
     * @param message        the sent message
     * @param success        true, if sending was successful
     * @param serverResponse (optional) the message from the server
     */
    public void sendingDone(final Message message, boolean success, final Message serverResponse) {
        // On success, pending is cleared and the optional server response is handed to the list.
        // On failure, the message is only marked as an error. In both cases the send button
        // returns.
        if (success) {
            messageList.setPending(message, false, serverResponse);
        } else {
            messageList.setError(message, true);
        }
        unsetSending();
    }

    private void sendMessage(final String text) {
        // getID is null and equals is not overridden, so the list can match this message only by
        // reference. getTime returns the time it was sent.
        final Date sent = new Date();
        Message newMessage = new Message() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public Date getTime() {
                return sent;
            }

            @Override
            public boolean fromMe() {
                return true;
            }

            @Override
            public Object getID() {
                return null;
            }

            @Override
            public boolean hasAttachment() {
                return false;
            }

            @Override
            public View renderAttachment(Context context) {
                return null;
            }
        };

        // Add, mark pending and show the spinner before calling out, so a sendingDone that arrives
        // synchronously finds the item present and pending.
        messageList.addItem(newMessage);
        messageList.setPending(newMessage, true, null);
        setSending();

        if (messagingListener != null) {
            messagingListener.sendMessage(newMessage, this);
        } else {
            // Without a listener, sendingDone never comes, so the message stays pending and the
            // spinner stays shown.
            Log.wtf("MessagingView", "SendMessageListener not set!");
        }
    }

    private void setSending() {
        // INVISIBLE keeps the button's space, so the input row does not shift while sending.
        sendButton.setVisibility(View.INVISIBLE);
        progress.setVisibility(VISIBLE);
    }

    private void unsetSending() {
        sendButton.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Add messages to the view, starting at the given position.
     */
    public void addMessages(int firstPos, List<Message> messages) {
        messageList.addMessages(firstPos, messages);
    }

    /**
     * The last message
     */
    public Message getLastMessage() {
        return messageList.getLastMessage();
    }

    /**
     * The first message in the list
     */
    public Message getFirstMessage() {
        return messageList.getFirstMessage();
    }

    /**
     * The message count
     */
    public int getMessageCount() {
        return messageList.getMessageCount();
    }

    public interface MessagingListener {
        /**
         * Called, when a message should be sent.
         * The MessagingView will provide you with the message itself and will expect you to call sendingDone(...).
         */
        void sendMessage(Message message, MessagingView messagingView);

        /**
         * Called, when the MessageList requests more messages.
         */
        void loadMessages(int overallItemCount, int itemsBeforeMore, int lastVisiblePosition, MessagingView messagingView);
    }
}
