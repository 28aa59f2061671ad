/*
 * A collapsible section: clicking a header TextView shows or hides a content TextView. init
 * inflates view_expandable, adds it as a child and binds header and content through ButterKnife,
 * then starts collapsed. The binding attaches the header click to toggle.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.belrovel.bestbrokers.R;

public class ExpandableView extends FrameLayout {
    /**
     * Kept in step with the content's visibility only through setState.
     */
    boolean isOpened = false;

    @BindView(R.id.tv_header)
    TextView header;
    @BindView(R.id.content)
    TextView content;
    private ViewGroup root;

    @OnClick(R.id.tv_header)
    public void toggle() {
        setState(!isOpened);
    }

    public ExpandableView(@NonNull Context context) {
        super(context);
        init();
    }

    public ExpandableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_expandable, this, false);

        super.addView(root);
        // Binding must come before setState, since setState uses content and it is null until
        // bound.
        ButterKnife.bind(this);
        setState(false);
    }

    public void setState(boolean opened) {
        // Collapsed content uses GONE, so it takes no space.
        isOpened = opened;
        if (opened) {
            content.setVisibility(VISIBLE);
        } else {
            content.setVisibility(GONE);
        }
    }

    public void setHeader(String text) {
        header.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public boolean isOpened() {
        return isOpened;
    }

}
