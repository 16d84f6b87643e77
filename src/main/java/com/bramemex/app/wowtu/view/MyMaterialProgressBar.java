/*
 * Progress bar with animated helpers. Progress moves toward a target with a decelerating
 * animation, and fadeOutAndHide fills the bar, fades it out and hides it. reset shows it again,
 * fully opaque at zero.
 */
package com.bramemex.app.wowtu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MyMaterialProgressBar extends MaterialProgressBar {

    private ObjectAnimator animator = null;
    private ObjectAnimator extraAnimator = null;
    private boolean fadingOut = false;

    public MyMaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cancels both animators so that a new animation never competes with a running one.
     */
    private void cancelAnimations() {
        if (null != animator) {
            animator.cancel();
        }

        if (null != extraAnimator) {
            extraAnimator.cancel();
        }
    }

    /**
     * Needed to show the bar again after fadeOutAndHide, which leaves it gone with progress 0.
     */
    public void reset() {
        cancelAnimations();
        setProgress(0);
        setAlpha(1.0f);
        setVisibility(View.VISIBLE);
    }

    /**
     * Animates the progress property from its current value to pos. Any running animation,
     * including a fade, is cancelled first.
     */
    public void animateProgress(int pos, int duration) {
        cancelAnimations();

        animator = ObjectAnimator.ofInt(this, "progress", pos);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void fadeOutAndHide() {
        // Calls made while a fade is running are ignored. The end listener clears the flag.
        if (fadingOut) {
            return;
        }
        fadingOut = true;

        cancelAnimations();
        setProgress(getMax());

        animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                setProgress(0);
                fadingOut = false;
            }
        });
        animator.start();
    }

    public void setProgressWithAnimation(int pos) {
        // Animates with a fixed duration of 1300 ms.
        animateProgress(pos, 1300);
    }
}
