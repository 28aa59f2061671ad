/*
 * Feeds a RecyclerView with news rows. setItems copies the given items into the adapter's own
 * list, sorts them with the latest date first and asks for a full rebind. Each row is a
 * NewsItemView built in onCreateViewHolder with the one click listener passed to the constructor,
 * and onBindViewHolder hands it the item at its position. NewsItem holds the article data: its
 * ordering drives the sort, and its equality looks only at url and title.
 */
package de.belrovel.bestbrokers.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.belrovel.bestbrokers.views.NewsItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Adapter for the news list, newest first. Each row is a NewsItemView tagged with its item, so the
 * shared click listener can get it from the clicked view.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    /**
     * Owned by the adapter and filled only through setItems, so later changes to the caller's
     * collection do not reach this list.
     */
    private List<NewsItem> items = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public NewsAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsItemView view = new NewsItemView(parent.getContext());
        // A view built in code has no layout params of its own; these make the row as wide as the
        // list and as tall as its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(onClickListener);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        ((NewsItemView) holder.itemView).setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<NewsItem> news) {
        // The list is cleared, filled, then sorted. The sort is stable, so items with equal dates
        // keep the order they were given in. An empty collection leaves no rows.
        items.clear();
        items.addAll(news);
        Collections.sort(items);

        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public static class NewsHolder extends RecyclerView.ViewHolder {
        public NewsHolder(View view) {
            super(view);
        }
    }

    /**
     * One article of a feed. Equal (and of equal hash) when link and title match, so a fetched
     * copy and a cached one merge; ordered newest first.
     */
    public static class NewsItem implements Comparable<NewsItem> {
        private String source;
        private String title;
        private String description;
        private String summary;
        private String url;
        private String imageUrl;
        private String author;
        private Date date;
        private boolean unread;

        public NewsItem(String source, String title, String description, String summary, String url, String imageUrl, String author, Date date, boolean unread) {
            this.source = source;
            this.title = title;
            this.description = description;
            this.summary = summary;
            this.url = url;
            this.imageUrl = imageUrl;
            this.author = author;
            this.date = date;
            this.unread = unread;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }

        public Date getDate() {
            return date;
        }

        public boolean isUnread() {
            return unread;
        }

        public void setUnread(boolean unread) {
            this.unread = unread;
        }

        @Override
        public int compareTo(NewsItem other) {
            // The comparison is reversed so the latest item comes first. For example, with this
            // item at time 100 and other at 200 the result is positive, so this item sorts after
            // other. A null date on either side throws NullPointerException.
            return other.date.compareTo(date);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NewsItem)) return false;
            NewsItem other = (NewsItem) o;
            // Objects.equals treats two null urls or two null titles as equal. Unread, date and
            // the other fields are ignored, so setUnread never changes equality or the hash.
            return Objects.equals(url, other.url) && Objects.equals(title, other.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, title);
        }
    }
}
