/*
 * Moves a particle's alpha from a start value to an end value over a time window. Before the
 * window it holds the start value, and after the window it holds the end value.
 */
package com.l99.bedutils.leonids.modifiers;

import android.view.animation.Interpolator;

import com.l99.bedutils.leonids.Particle;

/**
 * 百分比 (数值范围) 动画效果的粒子调整器
 */
public class IntRangeModifier implements ParticleModifier {

    private long startTime;
    private long endTime;
    private Interpolator interpolator;
    private int startValue;
    private int endValue;
    private float duration;
    private float delta;

    public IntRangeModifier(int startValue, int endValue, long startTime, long endTime,
                            Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = this.endTime - this.startTime;
        this.delta = this.endValue - this.startValue;
        this.interpolator = interpolator;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (miliseconds < startTime) {
            particle.alpha = startValue;
            return;
        }
        if (miliseconds > endTime) {
            particle.alpha = endValue;
            return;
        }
        // Turns elapsed time into a fraction from 0 to 1 and lets the interpolator reshape it. For
        // example, start 255, end 0, window 0 to 1000 and an interpolator that returns its input
        // give 0.5 at 500 ms, so alpha is 255 - 127.5, truncated to 127.
        float value = interpolator.getInterpolation((float) (miliseconds - startTime) * 1f / duration);
        particle.alpha = (int) (startValue + (delta * value));
    }
}
