/*
 * A chart MarkerView base that can also draw itself mirrored vertically at a point; subclasses
 * supply the layout.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.components.MarkerView;

public abstract class FlippableMarker extends MarkerView {
    public FlippableMarker(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    public void drawFlipped(Canvas c, float posX, float posY) {

        // take offsets into consideration
        posX += getXOffset();
        posY -= getYOffset();

        // translate to the correct position and draw
        c.translate(posX, posY);
        // save comes after translate, so restore removes only the flip, and the final translate
        // undoes the move.
        c.save();
        // Flips y around the anchor; example: content at local y=10 draws 10 pixels above posY.
        c.scale(1, -1);
        draw(c);
        c.restore();
        c.translate(-posX, -posY);
    }

}
