package de.belrovel.messaginglib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import de.belrovel.messaginglib.models.Message;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter holds all messages and renders them, including their
 * attachments.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    /**
     * addItem inserts at index 0, so index 0 holds the newest message. Two sets mark messages as
     * pending or failed, which picks the own-side bubble background, and the state methods redraw
     * the affected rows. A row shows a date header when its calendar day differs from the message
     * at the previous index, and carries its message as the view tag for the constructor's click
     * listener.
     */
    private List<Message> messageList = new ArrayList<>();
    /**
     * Lookups use Message's equals and hashCode, so pending and error state follow equal messages,
     * not only the same instance.
     */
    private Set<Message> pendingMessages = new HashSet<>();
    private Set<Message> errorMessages = new HashSet<>();

    /**
     * Two calendars reused on every bind to compare the days of adjacent messages without
     * allocating.
     */
    private Calendar calendar = Calendar.getInstance(), previousCalendar = Calendar.getInstance();
    private View.OnClickListener onClickListener;

    /**
     * Created lazily from the first parent's context, using the device's date format.
     */
    private DateFormat dateFormat;

    public MessageAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public MessageHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (dateFormat == null)
            dateFormat = android.text.format.DateFormat.getDateFormat(parent.getContext());

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        view.setOnClickListener(onClickListener);

        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, final int position) {
        Message message = messageList.get(position);
        holder.setMessage(message);

        boolean showHeader = false;

        // Row 0 never has a header; other rows compare day, month and year with the previous
        // index, e.g. row 5 on 3 March after row 4 on 2 March shows one.
        if (position > 0) {
            calendar.setTime(message.getTime());
            previousCalendar.setTime(messageList.get(position - 1).getTime());

            showHeader = previousCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)
                    || previousCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
                    || previousCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR);
        }

        // Always called, so a recycled row that had a header hides it when showHeader is false.
        holder.setShowHeader(message, showHeader);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public void setItems(Collection<Message> messages) {
        messageList.clear();
        messageList.addAll(messages);

        notifyDataSetChanged();
    }

    public void addItem(Message message) {
        messageList.add(0, message);

        notifyItemInserted(0);
    }

    /**
     * When serverResponse is given, it takes the exact index of message. message must be in the
     * list; otherwise indexOf gives -1 and remove(-1) throws.
     */
    public void setPending(Message message, boolean pending, Message serverResponse) {
        if (pending) {
            pendingMessages.add(message);
            notifyItemChanged(messageList.indexOf(message));
        } else {
            pendingMessages.remove(message);

            // The server copy replaces the local message at the same index, keeping its place; the
            // error set is left untouched.
            if (serverResponse != null) {
                int index = messageList.indexOf(message);
                messageList.remove(index);
                messageList.add(index, serverResponse);
                notifyItemChanged(index);
            } else {
                notifyItemChanged(messageList.indexOf(message));
            }
        }
    }

    /**
     * Clears pending first, so after this call the message is no longer in the pending set.
     */
    public void setError(Message message, boolean error) {
        setPending(message, false, null);

        if (error)
            errorMessages.add(message);
        else
            errorMessages.remove(message);
        // A second redraw is needed because the error set changes after setPending has already
        // notified.
        notifyItemChanged(messageList.indexOf(message));
    }

    /**
     * Equal messages are removed first, so re-adding a shown message moves it instead of
     * duplicating it; location is then clamped to the new size, e.g. 10 with 4 left inserts at
     * index 4.
     */
    public void addItems(int location, List<Message> newMessages) {
        messageList.removeAll(newMessages);

        // Add the item at the given position; otherwise at the end
        messageList.addAll(Math.min(messageList.size(), location), newMessages);
        // A full refresh, because removal and insertion can shift many positions at once.
        notifyDataSetChanged();
    }

    public boolean hasError(Message message) {
        return errorMessages.contains(message);
    }

    /**
     * Clears error and pending state before removing, so neither set keeps an entry for a message
     * no longer listed.
     */
    public void remove(Message message) {
        setError(message, false);
        setPending(message, false, null);

        // The index is read before removal because notifyItemRemoved needs the old position.
        int index = messageList.indexOf(message);

        messageList.remove(message);

        notifyItemRemoved(index);
    }

    /**
     * The last index holds the oldest message since the newest sits at 0; null when empty.
     */
    public Message getLastMessage() {
        if (messageList.size() > 0)
            return messageList.get(messageList.size() - 1);

        return null;
    }

    public Message getFirstMessage() {
        if (messageList.size() > 0)
            return messageList.get(0);

        return null;
    }

    /**
     * Inner rather than static so it can read the adapter's pending and error sets and its date
     * format.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {

        TextView messageMe, messageOther, header;
        RelativeTimeTextView timeMe, timeOther;

        FrameLayout attachmentOther, attachmentMe;
        View containerMe, containerOther;

        public MessageHolder(View view) {
            super(view);
            messageMe = view.findViewById(R.id.tv_message_me);
            messageOther = view.findViewById(R.id.tv_message_other);
            header = view.findViewById(R.id.header);

            timeMe = view.findViewById(R.id.tv_time_me);
            timeOther = view.findViewById(R.id.tv_time_other);

            attachmentOther = view.findViewById(R.id.frame_attachment_other);
            attachmentMe = view.findViewById(R.id.frame_attachment_me);

            containerMe = view.findViewById(R.id.layout_message_me);
            containerOther = view.findViewById(R.id.layout_message_other);
        }

        /**
         * Resets each piece of row state, since RecyclerView reuses holders for different
         * messages.
         */
        public void setMessage(Message message) {
            // Old attachment views must go before one is added, or a recycled row would show
            // several.
            attachmentOther.removeAllViews();
            attachmentMe.removeAllViews();

            containerMe.setVisibility(message.fromMe() ? View.VISIBLE : View.GONE);
            timeMe.setVisibility(message.fromMe() ? View.VISIBLE : View.GONE);

            containerOther.setVisibility(message.fromMe() ? View.GONE : View.VISIBLE);
            timeOther.setVisibility(message.fromMe() ? View.GONE : View.VISIBLE);

            // Both text views get the text; only the side made visible above shows it.
            if (!message.getText().isEmpty()) {
                messageMe.setText(message.getText());
                messageOther.setText(message.getText());

                messageMe.setVisibility(View.VISIBLE);
                messageOther.setVisibility(View.VISIBLE);
            } else {
                messageMe.setVisibility(View.GONE);
                messageOther.setVisibility(View.GONE);
            }

            // Only own messages show pending or error; when both sets hold the message, the error
            // bubble wins.
            if (message.fromMe()) {
                timeMe.setReferenceTime(message.getTime().getTime());

                // Set "error" or "pending" background if the message has an error or is
                // pending
                messageMe.setBackgroundResource(errorMessages.contains(message) ? R.drawable.bubble_error : pendingMessages
                        .contains(message) ?
                        R.drawable.bubble_pending : R.drawable.bubble_blue);
            } else
                timeOther.setReferenceTime(message.getTime().getTime());

            // With an attachment only the frame on the message's side is made visible; without
            // one, both frames are hidden.
            if (message.hasAttachment())
                if (message.fromMe()) {
                    attachmentMe.addView(message.renderAttachment(attachmentOther.getContext()));
                    attachmentMe.setVisibility(View.VISIBLE);
                } else {
                    attachmentOther.addView(message.renderAttachment(attachmentOther.getContext()));
                    attachmentOther.setVisibility(View.VISIBLE);
                }
            else {
                attachmentMe.setVisibility(View.GONE);
                attachmentOther.setVisibility(View.GONE);
            }

            itemView.setTag(message);
        }

        public void setShowHeader(Message message, boolean showHeader) {
            this.header.setVisibility(showHeader ? View.VISIBLE : View.GONE);

            // Text is set only when shown; a hidden header may keep an older date.
            if (showHeader)
                this.header.setText(dateFormat.format(message.getTime()));
        }
    }
}
