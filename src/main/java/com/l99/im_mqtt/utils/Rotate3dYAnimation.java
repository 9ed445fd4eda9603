package com.l99.im_mqtt.utils;

import android.graphics.Camera;

/**
 * Turns a view about the Y axis from one angle to another around a centre point, moved away by
 * depthZ (back towards the viewer when reverse is false, away when true).
 */
public class Rotate3dYAnimation extends Rotate3dXAnimation {

    public Rotate3dYAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                              float depthZ, boolean reverse) {
        super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
    }

    @Override
    protected void rotate(Camera camera, float degrees) {
        camera.rotateY(degrees);
    }
}
