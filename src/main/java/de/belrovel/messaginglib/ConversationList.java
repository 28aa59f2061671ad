/*
 * Shows conversations in a vertical, divided list through a ConversationAdapter that each
 * constructor creates. Row clicks go through a fixed wrapper to one replaceable listener, so the
 * listener can be set or changed after the adapter exists.
 */
package de.belrovel.messaginglib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.belrovel.messaginglib.models.Conversation;

import java.util.Collection;

public class ConversationList extends SuperRecyclerView {

    private View.OnClickListener listener;
    /**
     * The adapter keeps this wrapper for good; it forwards to the current listener and ignores
     * clicks while none is set.
     */
    protected final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onClick(v);
        }
    };

    private ConversationAdapter adapter;

    public ConversationList(Context context) {
        super(context);
        init();
    }

    public ConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setItemClickedListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    protected void init() {
        adapter = new ConversationAdapter(itemClickListener);
        setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        setLayoutManager(layoutManager);
        addItemDecoration(new DividerItemDecoration());
    }

    public void setItems(Collection<Conversation> conversations) {
        adapter.setItems(conversations);
    }
}
