/*
 * A placeholder view built from the view_empty layout: a message TextView plus an optional action
 * label. The message and action text can come from the emptyText and emptyAction XML attributes.
 * The action label is shown only when emptyAction is present and is hidden for the code-only
 * constructors. The setText overloads replace the message later.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.belrovel.bestbrokers.R;

public class EmptyView extends FrameLayout {
    private TextView textView;
    private TextView btnAction;

    public EmptyView(@NonNull Context context, int resid) {
        super(context);
        // init must run before setText, since it binds textView.
        init(null);
        setText(resid);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    public EmptyView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated without attaching, then added with addView as this FrameLayout's only child.
        View root = inflater.inflate(R.layout.view_empty, this, false);
        textView = root.findViewById(R.id.tv_emptyText);
        btnAction = root.findViewById(R.id.tv_emptyAction);
        addView(root);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView);
            try {
                // A missing emptyText attribute yields null, which leaves the message empty.
                textView.setText(array.getString(R.styleable.EmptyView_emptyText));
                if (array.hasValue(R.styleable.EmptyView_emptyAction)) {
                    btnAction.setText(array.getString(R.styleable.EmptyView_emptyAction));
                    btnAction.setVisibility(View.VISIBLE);
                } else {
                    btnAction.setVisibility(View.GONE);
                }
            } finally {
                array.recycle();
            }
        } else {
            btnAction.setVisibility(View.GONE);
        }
    }
}
