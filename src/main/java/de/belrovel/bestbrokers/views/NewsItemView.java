/*
 * Shows one news entry: init adds the item_news layout as the only child and binds the headline
 * and summary fields, then setItem writes an item's title, relative date and summary into them.
 * Unread items get a highlighted background and a left divider offset of about 3dp. Clicks are
 * forwarded to the inner root.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.adapters.NewsAdapter;

public class NewsItemView extends FrameLayout implements Dividable{
    @BindView(R.id.tv_headline)
    TextView title;
    @BindView(R.id.tv_summary)
    TextView summary;
    private View root;
    private NewsAdapter.NewsItem item;
    private float unreadPadding;

    public NewsItemView(Context context) {
        super(context);
        init();
        // 3 dp in pixels from the system display metrics; at density 1.5 that is 4.5, which the
        // int cast in getDividerOffsetLeft truncates to 4.
        unreadPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Resources.getSystem().getDisplayMetrics());
    }

    public void setItem(NewsAdapter.NewsItem item){
        this.item = item;
        // Both views carry the item as tag because clicks land on root, so a listener can read the
        // item from the view it receives.
        setTag(item);
        root.setTag(item);

        title.setText(item.getTitle() == null? "N/A": item.getTitle());


        if(item.isUnread())
            root.setBackgroundDrawable(root.getContext().getResources().getDrawable(R.drawable.news_unread));
        else
            root.setBackground(null);

        // Dates within a week show as relative times at minute resolution, and older ones show as
        // a date.
        String dateStr = DateUtils.getRelativeDateTimeString(summary.getContext(), item.getDate().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0) + ": ";


        summary.setText(dateStr + item.getSummary());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        root.setOnClickListener(l);
    }

    private void init(){
        // Inflated without attaching and then added as a child, so that ButterKnife.bind can find
        // the ids under this view.
        root = LayoutInflater.from(getContext()).inflate(R.layout.item_news, this, false);
        addView(root);
        ButterKnife.bind(this);
    }

    @Override
    public int getDividerOffsetLeft(int parentPadding) {
        if(item.isUnread())
            return (int)unreadPadding;
        else return 0;
    }

    @Override
    public int getDividerOffsetRight(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetTop(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetBottom(int parentPadding) {
        return 0;
    }

    @Override
    public boolean drawDivider() {
        return false;
    }
}
