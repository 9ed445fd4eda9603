package com.l99.liveshow.normal_gift;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * The animators of a gift frame: the sender and gift sliding in, the combo number's pulse and the
 * frame's move out and back.
 */
public class AnimatorUtils {

    /** Slides the view horizontally from fromX to toX. */
    public static ObjectAnimator createFlyInAnimator(View target, float fromX, float toX, int duration, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", fromX, toX);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        return animator;
    }

    /** The combo count grows and shrinks back once. */
    public static ObjectAnimator createNumberAnimator(View target) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.7f, 0.8f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.7f, 0.8f, 1f);
        return ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
    }

    /** Moves the view vertically from fromY to toY, fading it when it moves up and out. */
    public static ObjectAnimator createTranslationAnimator(View target, float fromY, float toY, int duration, int startDelay) {
        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", fromY, toY);
        PropertyValuesHolder alpha = toY < fromY ? PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                : PropertyValuesHolder.ofFloat("alpha", 1f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, translation, alpha);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }
}
