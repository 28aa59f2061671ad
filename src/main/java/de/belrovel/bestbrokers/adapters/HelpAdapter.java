/*
 * Feeds help entries to a list view as two kinds of row. Entries with a title become collapsible
 * ExpandableView rows. Entries without a title become VideoView rows, whose clicks go to the
 * listener passed in. List rows are recycled, so the open state of collapsible rows is kept
 * outside the views, in the opened set, keyed by the position stored in each row's tag.
 */
package de.belrovel.bestbrokers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.belrovel.bestbrokers.fragments.HelpFragment;
import de.belrovel.bestbrokers.views.ExpandableView;
import de.belrovel.bestbrokers.views.VideoView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HelpAdapter extends BaseAdapter {

    List<HelpFragment.HelpItem> items;
    private final View.OnClickListener videoClickedListener;
    /**
     * Positions of collapsible rows that were open when their view was last recycled. getView
     * updates it from the outgoing row before reusing the view, so an entry scrolled away comes
     * back in the same state.
     */
    Set<Integer> opened = new HashSet<>();

    public HelpAdapter(List<HelpFragment.HelpItem> items, View.OnClickListener videoClickedListener) {
        this.items = items;
        this.videoClickedListener = videoClickedListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null title gives type 0 (collapsible) and a null title gives type 1 (video). This
        // matches the count of 2 above, so the list only offers a recycled view of the same kind.
        return items.get(position).getTitle() != null ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = new ExpandableView(parent.getContext());
            }else {
                // remember the open state of the item the recycled view showed before
                if(((ExpandableView) convertView).isOpened()){
                    opened.add((Integer) convertView.getTag());
                }else{
                    opened.remove(convertView.getTag());
                }
            }
            HelpFragment.HelpItem item = items.get(position);
            ((ExpandableView) convertView).setHeader(item.getTitle());
            ((ExpandableView) convertView).setContent(item.getContent());
            ((ExpandableView) convertView).setState(opened.contains(position));
            // This must come after the old tag is read above, because the next recycling uses it
            // to know whose open state to save.
            convertView.setTag(position);

        } else {
            if (convertView == null) {
                convertView = new VideoView(parent.getContext());
            }
            HelpFragment.HelpItem item = items.get(position);
            ((VideoView) convertView).setVideo(item.getVideo());
            // The shared listener receives only the view, so the tag is what tells it which entry
            // was tapped.
            convertView.setTag(position);
            convertView.setOnClickListener(videoClickedListener);
        }

        return convertView;
    }
}
