/*
 * Animates a view's layout height between two pixel values and sets its final visibility when the
 * animation ends.
 */
package com.cyrofen.cams.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimatorUtil {

    /**
     * 高度由 fromPx 变到 toPx，结束时 visible 为 false 则隐藏
     */
    public static void animHeightToView(final View view, int fromPx, int toPx, final boolean visible, long ms) {
        ValueAnimator animator = ValueAnimator.ofInt(fromPx, toPx);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each frame writes the animated height into the existing layout params and sets
                // them again, so the view is laid out at the new height; the view must already
                // have layout params.
                params.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only at the end, so a collapse with visible false stays on
                // screen until it finishes, and a GONE view being expanded must be shown first.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        animator.setDuration(ms);
        animator.start();
    }
}
