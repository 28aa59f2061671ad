/*
 * Binds a list of conversations to RecyclerView rows inflated from the message_thread layout.
 * setItems replaces the whole list and redraws every row. Each row shares the one click listener
 * passed to the constructor and carries its conversation as the view tag, so the listener can read
 * it back from the clicked view. Unread conversations show in bold, and each row's verified badge
 * is shown or hidden.
 */
package de.belrovel.messaginglib;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.squareup.picasso.Picasso;

import de.belrovel.messaginglib.models.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationHolder> {

    private List<Conversation> conversationList = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public ConversationAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ConversationHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_thread, parent, false);
        // The same listener serves every row; it tells rows apart through the tag set in
        // setConversation.
        view.setOnClickListener(onClickListener);

        return new ConversationHolder(view);
    }

    @Override
    public void onBindViewHolder(final ConversationHolder holder, final int position) {
        holder.setConversation(conversationList.get(position));
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed collection
     * don't show until setItems is called again.
     */
    public void setItems(Collection<Conversation> conversations) {
        conversationList.clear();
        conversationList.addAll(conversations);

        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, so binding a recycled row doesn't search for them
     * again.
     */
    public static class ConversationHolder extends RecyclerView.ViewHolder {

        ImageView avatar, verified;
        TextView lastMessage, userName;
        RelativeTimeTextView time;

        public ConversationHolder(final View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_avatar);
            verified = view.findViewById(R.id.iv_verified);
            lastMessage = view.findViewById(R.id.tv_last_message);
            userName = view.findViewById(R.id.tv_name);
            time = view.findViewById(R.id.tv_time);
        }

        public void setConversation(Conversation conversation) {
            Picasso.with(itemView.getContext())
                    .load(conversation.getAvatarUrl())
                    .placeholder(R.drawable.avatar)
                    .into(avatar);
            lastMessage.setText(conversation.getLastMessage());
            userName.setText(conversation.getUserName());
            time.setReferenceTime(conversation.getTime().getTime());

            // The tag lets the shared click listener find which conversation was tapped.
            itemView.setTag(conversation);

            // unread conversations are shown in bold
            userName.setTypeface(null, conversation.unread() ? Typeface.BOLD : Typeface.NORMAL);
            // Every bind sets the typeface either way, so a recycled row that was bold turns
            // normal for a read conversation.
            lastMessage.setTypeface(null, conversation.unread() ? Typeface.BOLD : Typeface.NORMAL);
            time.setTypeface(null, conversation.unread() ? Typeface.BOLD : Typeface.NORMAL);

            // INVISIBLE rather than GONE keeps the badge's space, so the layout doesn't shift
            // between verified and unverified rows.
            verified.setVisibility(conversation.isVerified() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
