/*
 * Full-screen, title-less dialog that loads one image from a URL with Picasso, showing the avatar
 * drawable until the load finishes. On API 21 and later the image starts invisible. After layout
 * it flies in from the given start point while fading in and expanding in a circular reveal.
 * dismiss() plays the reverse reveal and fade first and then closes the window once the animation
 * duration has passed. The start point and pixel padding are fixed in the constructor, and the
 * image field is bound in onCreate.
 */
package de.belrovel.bestbrokers.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.R;

public class ImageDialog extends Dialog {
    private final String imageURL;

    /**
     * Start point of the enter animation, measured in the image view's own pixel coordinates.
     */
    private final int startX;
    private final int startY;

    /**
     * PADDING_DP converted to pixels with the density of the given Context, used to shrink the
     * reveal circle.
     */
    private final double paddingPx;

    @BindView(R.id.image)
    ImageView image;

    /**
     * Shared by the animations and by the delayed super.dismiss(), which keeps the window open for
     * the length of the exit animation.
     */
    private static final long ANIM_DURATION = 300;
    private static final float PADDING_DP = 32f;

    public ImageDialog(Context ctx, String imageURL, int startX, int startY) {
        super(ctx);
        this.imageURL = imageURL;
        paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                ctx.getResources().getDisplayMetrics());
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * API 21 is where ViewAnimationUtils.createCircularReveal becomes available.
     */
    private boolean canAnimate() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);

        // Binding must come after setContentView, because it looks up R.id.image in the inflated
        // layout.
        ButterKnife.bind(this);

        Picasso.with(getContext()).load(imageURL)
                .placeholder(R.drawable.avatar)
                .into(image);

        if (canAnimate()) {
            // Hidden until the reveal starts, so the image does not flash at full size first.
            image.setVisibility(View.INVISIBLE);

            // post() defers the reveal until the view has been laid out, because enterReveal reads
            // the pivot, width and height, which are zero before layout.
            image.post(new Runnable() {
                @Override
                public void run() {
                    enterReveal(image);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Transparent window background, so only the image appears over the dimmed screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void dismiss() {
        if (canAnimate()) {
            exitReveal(image);

            // Handler() uses the calling thread's Looper, so this runs on the thread that called
            // dismiss(). The delay equals ANIM_DURATION so the exit animation finishes before the
            // window is removed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageDialog.super.dismiss();
                }
            }, ANIM_DURATION);
        } else {
            super.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void enterReveal(View v) {
        if (canAnimate()) {
            // previously invisible view
            float tX = image.getPivotX() - startX;
            float tY = image.getPivotY() - startY;

            image.setTranslationX(-tX);
            image.setTranslationY(-tY);
            image.setVisibility(View.VISIBLE);
            image.setAlpha(0.0f);

            // Moves back to zero translation and fades from 0 to 1 over the same duration as the
            // reveal.
            ObjectAnimator moveAnim = ViewPropertyObjectAnimator.animate(image).translationX(0f).translationY(0f)
                    .setDuration(ANIM_DURATION).alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                    .get();

            // smaller side of the view, minus the padding on both sides
            int viewWidth = Math.min(image.getWidth(), image.getHeight());
            // The compound assignment truncates to int. For example, a 1080 x 1920 view at density
            // 3 has 96 px padding, giving 1080 - 192 = 888. hypot(888, 888) / 2 is about 627.9,
            // the radius of the circle around an 888-pixel square.
            viewWidth -= 2 * paddingPx;
            double finalRadius = Math.hypot(viewWidth, viewWidth) / 2;

            // The reveal circle is centered on the view's center, not on the start point.
            int cx = image.getWidth() / 2;
            int cy = image.getHeight() / 2;

            Animator circularReveal = ViewAnimationUtils.createCircularReveal(image, cx, cy, 0, (float) finalRadius);
            circularReveal.setDuration(ANIM_DURATION);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(circularReveal, moveAnim);
            animSet.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void exitReveal(View v) {
        if (canAnimate()) {
            // Fades only. The view is not moved back toward the start point.
            ObjectAnimator moveAnim = ViewPropertyObjectAnimator.animate(image).setDuration(ANIM_DURATION)
                    .alpha(0f).setInterpolator(new AccelerateDecelerateInterpolator())
                    .get();

            // smaller side of the view, minus the padding on both sides
            int viewWidth = Math.min(image.getWidth(), image.getHeight());
            viewWidth -= 2 * paddingPx;
            double initialRadius = Math.hypot(viewWidth, viewWidth) / 2;

            int cx = image.getWidth() / 2;
            int cy = image.getHeight() / 2;

            Animator circularReveal = ViewAnimationUtils.createCircularReveal(image, cx, cy, (float) initialRadius, 0);
            circularReveal.setDuration(ANIM_DURATION);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(circularReveal, moveAnim);
            // If the animation is cancelled, the image is hidden at once, so it does not stay
            // visible during the delayed dismiss.
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    image.setVisibility(View.INVISIBLE);
                }
            });
            animSet.start();
        }
    }
}
