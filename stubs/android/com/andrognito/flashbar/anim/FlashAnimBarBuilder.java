// Stand-in for Flashbar's FlashAnimBarBuilder (not served here): how a bar slides in or out.
package com.andrognito.flashbar.anim;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Collects the slide direction, interpolator, fade and duration through chained setters, then
 * start() runs a ViewPropertyAnimator: entering puts the bar one screen width left, or its height
 * above or below, and animates it back to zero.
 */
public final class FlashAnimBarBuilder {

    private static final long DEFAULT_DURATION = 500;

    private long duration = DEFAULT_DURATION;
    private boolean slideFromLeft;
    private boolean alpha;
    private TimeInterpolator interpolator = new DecelerateInterpolator();

    FlashAnimBarBuilder() {
    }

    public FlashAnimBarBuilder duration(long millis) {
        this.duration = millis;
        return this;
    }

    public FlashAnimBarBuilder slideFromLeft() {
        this.slideFromLeft = true;
        return this;
    }

    public FlashAnimBarBuilder overshoot() {
        this.interpolator = new OvershootInterpolator();
        return this;
    }

    public FlashAnimBarBuilder accelerate() {
        this.interpolator = new AccelerateInterpolator();
        return this;
    }

    public FlashAnimBarBuilder alpha() {
        this.alpha = true;
        return this;
    }

    /**
     * Runs the animation on the bar. Entering, the bar comes from the left edge (slideFromLeft) or
     * from its own screen edge; leaving, it goes the same way. endAction runs when it ends.
     */
    public void start(View bar, boolean enter, boolean fromTop, Runnable endAction) {
        float offsetX = 0;
        float offsetY = 0;
        if (slideFromLeft) {
            offsetX = -bar.getResources().getDisplayMetrics().widthPixels;
        } else {
            int height = bar.getHeight() > 0 ? bar.getHeight() : bar.getResources().getDisplayMetrics().heightPixels / 4;
            offsetY = fromTop ? -height : height;
        }
        if (enter) {
            bar.setTranslationX(offsetX);
            bar.setTranslationY(offsetY);
            if (alpha) {
                bar.setAlpha(0f);
            }
        }
        ViewPropertyAnimator animator = bar.animate()
                .translationX(enter ? 0 : offsetX)
                .translationY(enter ? 0 : offsetY)
                .alpha(enter || !alpha ? 1f : 0f)
                .setDuration(duration)
                .setInterpolator(interpolator);
        if (endAction != null) {
            animator.withEndAction(endAction);
        }
        animator.start();
    }
}
