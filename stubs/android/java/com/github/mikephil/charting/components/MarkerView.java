// Small replacement for the unserved MPAndroidChart library: a view from a layout drawn at a highlighted entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each draw with the highlighted entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Pixels from the entry's position to the marker's left edge. */
    public abstract int getXOffset();

    /** Pixels from the entry's position to the marker's top edge. */
    public abstract int getYOffset();

    public void draw(Canvas canvas, float posX, float posY) {
        posX += getXOffset();
        posY += getYOffset();
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.translate(-posX, -posY);
    }
}
