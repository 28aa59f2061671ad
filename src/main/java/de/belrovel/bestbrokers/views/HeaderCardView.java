/*
 * A card made of a header TextView and a container ViewGroup, inflated from view_header_card.
 * Children added with the single-argument addView go to the container instead of this FrameLayout,
 * and so do removeAllViews calls, so the header stays in place.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;

public class HeaderCardView extends FrameLayout {
    @BindView(R.id.tv_header)
    TextView header;
    @BindView(R.id.container)
    ViewGroup container;

    public HeaderCardView(@NonNull Context context) {
        super(context);
        init();
    }

    public HeaderCardView(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public HeaderCardView(@NonNull Context ctx, @Nullable AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    public void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_header_card, this, false);

        // super.addView bypasses the override below, which would route into container while it is
        // still null before binding.
        super.addView(v);
        ButterKnife.bind(this);
    }

    public void setHeader(String text) {
        header.setText(text);
    }

    @Override
    public void addView(@NonNull View child) {
        // Other addView overloads are not redirected.
        container.addView(child);
    }

    @Override public void removeAllViews() {
        container.removeAllViews();
    }
}
