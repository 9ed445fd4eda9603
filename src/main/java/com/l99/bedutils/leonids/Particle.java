/*
 * Holds one reusable sprite's motion state and draws it. The caller sets the public speed,
 * acceleration, rotation and scale fields, then calls configure to place the sprite and activate
 * to stamp its start time and modifiers. After that, update recomputes the position from elapsed
 * time alone, and draw renders the sprite with the current rotation, scale and alpha.
 */
package com.l99.bedutils.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.l99.bedutils.leonids.modifiers.ParticleModifier;

import java.util.List;

/**
 * One particle (Leonids): a bitmap that moves from its start point with a speed and an
 * acceleration (pixels per millisecond), turns, scales and fades while it lives.
 */
public class Particle {

    protected Bitmap mImage;

    public float mCurrentX;
    public float mCurrentY;
    public float mScale = 1f;
    public int alpha = 255;
    public float mInitialRotation = 0f;
    public float mRotationSpeed = 0f;
    public float mSpeedX = 0f;
    public float mSpeedY = 0f;
    public float mAccelerationX;
    public float mAccelerationY;

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint();
    private float mInitialX;
    private float mInitialY;
    private float mRotation;
    private long mTimeToLive;
    protected long mStartingMilisecond;
    private int mBitmapHalfWidth;
    private int mBitmapHalfHeight;
    private List<ParticleModifier> mModifiers;

    public Particle(Bitmap bitmap) {
        mImage = bitmap;
    }

    /**
     * Resets what modifiers change, so a particle reused from a pool starts opaque at scale 1; any
     * scale set before this call is lost.
     */
    public void init() {
        mScale = 1f;
        alpha = 255;
    }

    /**
     * Offsets the start point by half the bitmap, so the bitmap's centre (not its corner) sits on
     * the emitter point; e.g. a 20x20 bitmap at (100, 50) starts at (90, 40).
     */
    public void configure(long timeToLive, float emiterX, float emiterY) {
        mBitmapHalfWidth = mImage.getWidth() / 2;
        mBitmapHalfHeight = mImage.getHeight() / 2;
        mInitialX = emiterX - mBitmapHalfWidth;
        mInitialY = emiterY - mBitmapHalfHeight;
        mCurrentX = mInitialX;
        mCurrentY = mInitialY;
        mTimeToLive = timeToLive;
    }

    /** Moves the particle to its place at the given time; false once its life is over. */
    public boolean update(long miliseconds) {
        // Time is counted from the start stamped by activate, so the position comes from a closed
        // formula rather than per-frame steps; e.g. speed 0.2, acceleration 0.001 at 100 ms gives
        // x0 + 20 + 10 px.
        long realMiliseconds = miliseconds - mStartingMilisecond;
        if (realMiliseconds > mTimeToLive) {
            return false;
        }
        mCurrentX = mInitialX + mSpeedX * realMiliseconds + mAccelerationX * realMiliseconds * realMiliseconds;
        mCurrentY = mInitialY + mSpeedY * realMiliseconds + mAccelerationY * realMiliseconds * realMiliseconds;
        // Rotation speed is in degrees per second, hence the division by 1000.
        mRotation = mInitialRotation + mRotationSpeed * realMiliseconds / 1000;
        if (mModifiers != null) {
            for (ParticleModifier modifier : mModifiers) {
                modifier.apply(this, realMiliseconds);
            }
        }
        return true;
    }

    public void draw(Canvas c) {
        mMatrix.reset();
        // Rotation and scale pivot on the bitmap centre before the translate moves the top-left
        // corner to the current position.
        mMatrix.postRotate(mRotation, mBitmapHalfWidth, mBitmapHalfHeight);
        mMatrix.postScale(mScale, mScale, mBitmapHalfWidth, mBitmapHalfHeight);
        mMatrix.postTranslate(mCurrentX, mCurrentY);
        mPaint.setAlpha(alpha);
        c.drawBitmap(mImage, mMatrix, mPaint);
    }

    /**
     * The modifier list is kept as given, not copied, so later additions to it reach particles
     * already active.
     */
    public Particle activate(long startingMilisecond, List<ParticleModifier> modifiers) {
        mStartingMilisecond = startingMilisecond;
        mModifiers = modifiers;
        return this;
    }
}
