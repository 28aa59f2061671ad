package de.belrovel.messaginglib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.belrovel.messaginglib.models.Message;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link SuperRecyclerView} which can render message attachments.
 */
public class MessageList extends SuperRecyclerView {

    /**
     * Any number of listeners may be added; each receives every row click, in the order added.
     */
    private List<View.OnClickListener> listeners = new LinkedList<>();
    private MessageAdapter adapter;
    protected final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (View.OnClickListener listener: listeners)
                listener.onClick(v);
        }
    };

    public MessageList(Context context) {
        super(context);
        init();
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void addItemClickedListener(View.OnClickListener listener) {
        listeners.add(listener);
    }

    protected void init() {
        // In layout preview the method returns here, so no adapter exists in edit mode.
        if (isInEditMode())
            return;

        adapter = new MessageAdapter(itemClickListener);

        // With reverseLayout true, adapter index 0 (the newest message) is drawn at the bottom and
        // the list fills upward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                true);
        setLayoutManager(layoutManager);
    }

    /**
     * Call this method to set a list of messages to the adapter.
     * Please note that your messages have to be <b>sorted</b> from
     * newest to oldest.
     *
     * @param messages a list of messages sorted by date
     */
    public void setItems(Collection<Message> messages) {
        // The adapter is attached on the first data call rather than in init.
        if (getAdapter() == null)
            setAdapter(adapter);

        adapter.setItems(messages);
    }

    /**
     * Call this method to append a message to the bottom of the list.
     * <b>Please note that this message has to be the newest</b> (i.e. it
     * has to be appended to the bottom).
     *
     * @param message the message to append
     */
    public void addItem(Message message) {
        if (getAdapter() == null)
            setAdapter(adapter);

        adapter.addItem(message);

        // Position 0 is the bottom in the reversed layout, so this scrolls to the new message.
        getRecyclerView().smoothScrollToPosition(0);
    }

    public void setPending(Message message, boolean pending, Message serverResponse) {
        adapter.setPending(message, pending, serverResponse);
    }

    public void setError(Message message, boolean error) {
        adapter.setError(message, error);
    }

    /**
     * Adds messages at the given position. <b>Attention: the message list in
     * the adapter is reversely sorted! Thus, the top item index 0 has the
     * newest date!</b>
     *
     * @param location the index to insert at; larger values append at the end
     * @param messages a list of messages
     */
    public void addMessages(int location, List<Message> messages) {
        if (getAdapter() == null)
            setAdapter(adapter);

        adapter.addItems(location, messages);
    }

    public boolean hasError(Message message) {
        return adapter.hasError(message);
    }

    /**
     * Removes this message from the adapter
     *
     * @param message the message to remove
     */
    public void remove(Message message) {
        adapter.remove(message);
    }

    /**
     * @return the oldest message
     */
    public Message getLastMessage() {
        return adapter.getLastMessage();
    }

    /**
     * The newest message, or null when the list is empty.
     */
    public Message getFirstMessage() {
        return adapter.getFirstMessage();
    }

    /**
     * Number of messages currently held by the adapter.
     */
    public int getMessageCount() {
        return adapter.getItemCount();
    }
}
