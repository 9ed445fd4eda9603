/*
 * Runs an endless, linear, horizontal slide on a view group. It makes the group visible, then
 * moves it from one full own width right of its place to one full width left, over the given
 * duration. Each cycle restarts from the right. The callback gets onCycle(1) on every repeat and
 * again when the animation ends.
 */
package com.l99.bedutils.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.l99.interfaces.AnimationCallback;

/**
 * 平移帮助类，循环地从右向左平移视图
 *
 */
public class LoopTranslateHelper {
    public static void startLoopAnimation(final ViewGroup viewGroup,int durationMillis,final AnimationCallback animationCallback) {
        viewGroup.setVisibility(View.VISIBLE);
        // Offsets are relative to the view's own size, so the view travels two of its widths per
        // cycle: a 300-pixel-wide group goes from +300 to -300 pixels, with both Y values 0 so it
        // never moves vertically.
        Animation transAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        transAnimation.setDuration(durationMillis);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        transAnimation.setInterpolator(linearInterpolator);
        transAnimation.setRepeatCount(Animation.INFINITE);
        transAnimation.setRepeatMode(Animation.RESTART);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationCallback.onCycle(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                animationCallback.onCycle(1);
            }
        });
        viewGroup.startAnimation(transAnimation);
    }

}
