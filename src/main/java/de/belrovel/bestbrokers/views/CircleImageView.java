/*
 * ImageView that center-crops its image, clips it to the largest circle fitting its bounds, and
 * then outlines that circle with a thin, translucent black stroke.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private Paint borderPaint;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // On API 11 to 17, hardware-accelerated canvases do not support clipPath, so this view
        // draws in software there.
        if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(1f);
        borderPaint.setColor(Color.argb(64, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean clipped = true;
        Path p = new Path();
        // The circle uses integer halves: in a 200x100 view the center is (100,50) and the radius
        // is min(100,50) = 50.
        p.addCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth() / 2, getHeight() / 2), Path.Direction.CW);
        canvas.save();

        try {
            // If clipping is unsupported, the image is drawn unclipped and the border is skipped,
            // so no circle is drawn over a square image.
            canvas.clipPath(p);
        } catch (UnsupportedOperationException e) {
            clipped = false;
        }

        super.onDraw(canvas);

        // The canvas is restored before the border is drawn so the stroke is not cut in half by
        // the clip.
        canvas.restore();
        if (clipped) canvas.drawPath(p, borderPaint);
    }
}
