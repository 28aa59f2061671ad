/*
 * A chart marker that shows the highlighted entry's value with two decimals and a euro sign,
 * centered horizontally above the touched point through its x and y offsets.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import de.belrovel.bestbrokers.R;

import java.text.DecimalFormat;

public class ChartMarkerView extends FlippableMarker {
    DecimalFormat format  = new DecimalFormat("#0.00 €");
    @BindView(R.id.tv_marker)
    TextView marker;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        ButterKnife.bind(this);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        marker.setText(format.format(e.getVal()));
    }

    @Override
    public void drawFlipped(Canvas canvas, float posX, float posY) {

        // The text is mirrored vertically only while the parent's drawFlipped runs and is restored
        // right after, so later normal draws show it upright.
        marker.setScaleY(-1);
        super.drawFlipped(canvas, posX, posY);
        marker.setScaleY(1);
    }

    /**
     * Shifting left by half the width centers the marker on the point; e.g. a 120 px wide marker
     * moves 60 px left, and the y offset lifts it by its full height.
     */
    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        return -getHeight();
    }
}
