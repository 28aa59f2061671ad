package de.belrovel.messaginglib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A {@link ImageView} with {@link ImageView.ScaleType#CENTER_CROP} which cuts a circle out of its
 * contents and can draw a border around that circle. Please make sure to make it either
 * {@code wrap_content} or give it exactly the same {@code width} and {@code height}.
 */
public class CircleImageView extends AppCompatImageView {

    private Paint borderPaint;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // On API 11 to 17, hardware-accelerated canvases do not support clipPath, so the view
        // draws in software on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(1);
        // Border is black at 64/255 alpha (about 25% opacity) and one pixel wide.
        borderPaint.setColor(Color.argb(64, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // get the circular path for the contents and clip it
        Path clip = new Path();
        // Radius is half the shorter side, using integer division. For example, a 100×80 view
        // gives radius 40 centred at (50, 40).
        clip.addCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth() / 2, getHeight() / 2), Path.Direction.CW);

        // draw the contents
        canvas.save();
        // Set only after clipping succeeds, so the unclipped fallback draws no ring.
        boolean clipped = false;
        try {
            canvas.clipPath(clip);
            clipped = true;
        } catch (UnsupportedOperationException e) {
            // clipping unsupported: draw the contents unclipped and without border
        }
        super.onDraw(canvas);
        // Restored before the border is drawn, so the clip does not apply to the stroke.
        canvas.restore();

        // draw the border
        if (clipped)
            canvas.drawPath(clip, borderPaint);
    }
}
