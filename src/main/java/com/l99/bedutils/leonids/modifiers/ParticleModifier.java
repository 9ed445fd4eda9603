package com.l99.bedutils.leonids.modifiers;

import com.l99.bedutils.leonids.Particle;

/**
 * Changes a particle as it lives (alpha, scale ...); miliseconds is the time since the particle
 * started.
 */
public interface ParticleModifier {
    void apply(Particle particle, long miliseconds);
}
