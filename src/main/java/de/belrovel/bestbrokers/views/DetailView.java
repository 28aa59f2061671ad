/*
 * Builds a vertical list of label/value rows, with divider lines drawn by the container instead of
 * by the rows. After its children draw, DetailView paints a line after each visible child except
 * the last. Children that implement Dividable can skip their line or choose its ends. DetailItem
 * is the basic row, inflated from detail_item. The heading, colour and change variants swap the
 * layout or restyle the value.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;

public class DetailView extends LinearLayout {

    /**
     * Used for every divider. A stroke width of 0 draws a one-pixel hairline whatever the canvas
     * scale.
     */
    private Paint dividerPaint;

    /**
     * This inset is used at both ends for children that are not Dividable. It stays 0, so those
     * children get a full-length line.
     */
    private int defaultDividerPadding = 0;

    public DetailView(Context context) {
        super(context);
        init();
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void add(DetailItem item) {
        addView(item);
    }


    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(0);
        dividerPaint.setAntiAlias(false);

        // In the layout editor preview, plain gray is used instead of the divider colour resource.
        if (!isInEditMode()) {
            dividerPaint.setColor(getContext().getResources().getColor(R.color.divider));
        } else {
            dividerPaint.setColor(Color.GRAY);
        }
    }




    /**
     * Lines are drawn after super.dispatchDraw so they lie on top of the children. The loop stops
     * one short of the last child, so no line follows the final row. Vertical layouts get a line
     * along each child's bottom, and horizontal ones get a line down its right edge.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (getOrientation() == VERTICAL) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;

                int startX = defaultDividerPadding;
                int endX = getWidth() - defaultDividerPadding;
                // A Dividable child overrides the defaults. drawDivider false skips its line, and
                // its offsets set the start point and the gap kept from the far edge.
                if (child instanceof Dividable) {
                    Dividable item = (Dividable) child;
                    if (!item.drawDivider()) continue;
                    startX = item.getDividerOffsetLeft(getPaddingLeft());
                    endX = getWidth() - item.getDividerOffsetRight(getPaddingRight());
                }

                canvas.drawLine(startX, child.getBottom(), endX, child.getBottom(), dividerPaint);
            }
        } else if (getOrientation() == HORIZONTAL) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;

                int startY = defaultDividerPadding;
                int endY = getHeight() - defaultDividerPadding;
                if (child instanceof Dividable) {
                    Dividable item = (Dividable) child;
                    if (!item.drawDivider()) continue;
                    startY = item.getDividerOffsetTop(getPaddingTop());
                    endY = getHeight() - item.getDividerOffsetBottom(getPaddingBottom());
                }

                canvas.drawLine(child.getRight(), startY, child.getRight(), endY, dividerPaint);
            }
        }
    }




    /**
     * Lets a child of DetailView control the divider after it. Each offset method gets the
     * parent's padding on that side, which it may use or ignore.
     */
    public interface Dividable {

        boolean drawDivider(); // true to draw a divider below this item
        int getDividerOffsetLeft(int default_);
        int getDividerOffsetTop(int default_);
        int getDividerOffsetRight(int default_);
        int getDividerOffsetBottom(int default_);
    }




    /**
     * A basic row with title and content text and an optional icon. Subclasses override init to
     * inflate another layout. init runs from this constructor, before the subclass constructor
     * body runs.
     */
    public static class DetailItem extends RelativeLayout implements Dividable {

        boolean hasImage = false;

        @BindView(R.id.icon)
        ImageView iconView;

        @BindView(R.id.content)
        TextView content;

        @BindView(R.id.title)
        TextView title;


        public DetailItem(Context context, String title, String content) {
            super(context);
            init(title, content);
        }

        public DetailItem(Context context, int iconResource, String title, String content) {
            this(context, title, content);
            iconView.setImageResource(iconResource);
            hasImage = true;
        }

        protected void init(String title, String contentText) {
            LayoutInflater.from(getContext()).inflate(R.layout.detail_item, this, true);
            ButterKnife.bind(this);

            content.setText(contentText);
            this.title.setText(title);
        }




        @Override
        public int getDividerOffsetLeft(int default_) {
            return content.getLeft();
        }

        @Override
        public boolean drawDivider() {
            return true;
        }

        @Override
        public int getDividerOffsetTop(int default_) {
            return 0;
        }

        @Override
        public int getDividerOffsetRight(int default_) {
            return 0;
        }

        @Override
        public int getDividerOffsetBottom(int default_) {
            return 0;
        }


    }








    /**
     * A section heading row. content holds the heading text, and drawDivider false keeps a line
     * from being drawn under it.
     */
    public static class HeadingDetailItem extends DetailItem {

        public HeadingDetailItem(Context context, String heading) {
            super(context, "", heading);
        }

        @Override
        protected void init(String title, String contentText) {
            LayoutInflater.from(getContext()).inflate(R.layout.detail_item_heading, this, true);
            content = findViewById(R.id.content);
            content.setText(contentText);
        }

        @Override
        public boolean drawDivider() {
            return false;
        }
    }







    public static class ColorDetailItem extends DetailItem {

        public ColorDetailItem(Context context, String title, String content, int color) {
            super(context, title, content);
            this.content.setTextColor(color);
            this.title.setText(title);
            this.content.setText(content);
        }

        public ColorDetailItem(Context context, int iconResource, String title, String content, int color) {
            this(context, title, content, color);
            iconView.setImageResource(iconResource);
            hasImage = true;
        }
    }







    public static class ChangeDetailItem extends DetailItem {

        /**
         * Passes an empty content string, then sets the number through ChangeTextView. The cast
         * requires detail_change_item to supply a ChangeTextView as R.id.content.
         */
        public ChangeDetailItem(Context context, String title, double change, boolean percent) {
            super(context, title, "");
            if (percent) {
                ((ChangeTextView) this.content).setChangePercent(change);
            } else {
                ((ChangeTextView) this.content).setChangeAbsolute(change);
            }
        }

        public ChangeDetailItem(Context context, int iconResource, String title, double change, boolean percent) {
            this(context, title, change, percent);
            iconView.setImageResource(iconResource);
            hasImage = true;
        }

        @Override
        protected void init(String title, String contentText) {
            LayoutInflater.from(getContext()).inflate(R.layout.detail_change_item, this, true);
            ButterKnife.bind(this);

            this.title.setText(title);
            content.setText(title);
        }
    }


}
