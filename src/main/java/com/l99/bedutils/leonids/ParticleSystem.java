/*
 * Runs a pooled particle effect over a parent view. The constructor fills a free pool with
 * maxParticles particles that share one bitmap, and the set* builders fix the random ranges.
 * emitWithGravity or oneShot then pick an emitter area and start a main-thread frame loop. Each
 * frame, onUpdate moves particles from the pool to the active list as the rate allows, advances
 * them, returns expired ones to the pool, and asks the ParticleField overlay to redraw. The loop
 * ends by itself for a one-shot or a stopped, drained emission, or through cancel; either way the
 * overlay is removed and every particle goes back to the pool.
 */
package com.l99.bedutils.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.l99.bedutils.leonids.modifiers.IntRangeModifier;
import com.l99.bedutils.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Particle effects (Leonids): up to maxParticles copies of a drawable, each living timeToLive ms,
 * drawn in a layer over the parent view. Particles start at an emitter view, either all at once
 * (oneShot) or a number per second (emitWithGravity) until stopEmitting; speed, angle,
 * acceleration, rotation, scale and fade-out are set before emitting.
 */
public class ParticleSystem {

    private final ViewGroup mParentView;
    private final int mMaxParticles;
    private final Random mRandom = new Random();
    private final long mTimeToLive;
    private final float mDpToPxScale;
    /**
     * Free pool; particles are taken from the front and appended back when they expire or on
     * cleanup.
     */
    private final ArrayList<Particle> mParticles = new ArrayList<>();
    /**
     * Particles in flight; the ParticleField draws this same list object.
     */
    private final ArrayList<Particle> mActiveParticles = new ArrayList<>();
    private final List<ParticleModifier> mModifiers = new ArrayList<>();
    private final int[] mParentLocation = new int[2];

    private ParticleField mDrawingView;
    private static final long FRAME_MS = 16;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStartTime;
    private boolean mRunning;
    private long mCurrentTime = 0;
    /**
     * Emission rate in particles per ms; 0 for a one-shot or after stopEmitting.
     */
    private float mParticlesPerMilisecond;
    /**
     * Counts activations since the current start, not particles alive; onUpdate compares it with
     * rate times elapsed time.
     */
    private int mActivatedParticles;
    /**
     * -1 while emitting continuously; for a one-shot, the elapsed time at which the loop stops.
     */
    private long mEmitingTime = -1;

    private float mSpeedMin, mSpeedMax;
    private int mMinAngle = 0, mMaxAngle = 360;
    private float mRotationSpeedMin, mRotationSpeedMax;
    private float mAcceleration;
    private int mAccelerationAngle;
    private float mScaleMin = 1f, mScaleMax = 1f;

    private int mEmiterXMin, mEmiterXMax, mEmiterYMin, mEmiterYMax;

    public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive, int parentViewId) {
        this((ViewGroup) a.findViewById(parentViewId), maxParticles, a.getResources().getDrawable(drawableRedId), timeToLive);
    }

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        mParentView = parentView;
        mMaxParticles = maxParticles;
        mTimeToLive = timeToLive;
        Context context = parentView.getContext();
        // Uses the horizontal physical dpi over 160 as the dp scale; e.g. xdpi 320 gives 2, so 0.1
        // dp per ms becomes 0.2 px per ms.
        mDpToPxScale = context.getResources().getDisplayMetrics().xdpi / 160f;
        Bitmap bitmap = toBitmap(drawable);
        for (int i = 0; i < mMaxParticles; i++) {
            mParticles.add(new Particle(bitmap));
        }
    }

    /**
     * Reuses a BitmapDrawable's own bitmap. Other drawables are drawn once into a new ARGB bitmap
     * at their intrinsic size, or at 16x16 when the intrinsic width is not positive.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        if (drawable.getIntrinsicWidth() <= 0) {
            w = h = 16;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public float dpToPx(float dp) {
        return dp * mDpToPxScale;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        // Speeds are given in dp per ms and stored in px per ms. Angles are in degrees: 0 points
        // right and 90 points down, since screen y grows downward.
        mSpeedMin = dpToPx(speedMin);
        mSpeedMax = dpToPx(speedMax);
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return setRotationSpeedRange(rotationSpeed, rotationSpeed);
    }

    /**
     * Kept in degrees per second, the unit Particle divides by 1000.
     */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        mRotationSpeedMin = minRotationSpeed;
        mRotationSpeedMax = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        // One fixed acceleration vector for all particles, converted from dp to px like the
        // speeds.
        mAcceleration = dpToPx(acceleration);
        mAccelerationAngle = angle;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mScaleMin = minScale;
        mScaleMax = maxScale;
        return this;
    }

    public ParticleSystem setFadeOut(long milisecondsBeforeEnd) {
        return setFadeOut(milisecondsBeforeEnd, new LinearInterpolator());
    }

    public ParticleSystem setFadeOut(long milisecondsBeforeEnd, Interpolator interpolator) {
        // Adds an IntRangeModifier with values 255 to 0 over times mTimeToLive minus
        // milisecondsBeforeEnd to mTimeToLive; e.g. a lifetime of 1000 and 300 give 700 to 1000
        // ms. Each call adds another modifier.
        mModifiers.add(new IntRangeModifier(255, 0, mTimeToLive - milisecondsBeforeEnd, mTimeToLive, interpolator));
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /** Emits particlesPerSecond from the side of the emitter that gravity names, until stopEmitting. */
    public void emitWithGravity(View emiter, int gravity, int particlesPerSecond) {
        configureEmiter(emiter, gravity);
        startEmiting(particlesPerSecond);
    }

    public void emit(View emiter, int particlesPerSecond) {
        emitWithGravity(emiter, Gravity.CENTER, particlesPerSecond);
    }

    /** Launches numParticles at once from the centre of the emitter. */
    public void oneShot(View emiter, int numParticles) {
        configureEmiter(emiter, Gravity.CENTER);
        // Every particle starts now with start time 0. A rate of 0 keeps onUpdate from adding
        // more, and mEmitingTime equal to the lifetime ends the loop once they expire.
        mActivatedParticles = 0;
        mParticlesPerMilisecond = 0;
        mEmitingTime = mTimeToLive;
        // Capped at the pool size, so asking for more than maxParticles launches maxParticles.
        for (int i = 0; i < numParticles && i < mMaxParticles; i++) {
            activateParticle(0);
        }
        attachField();
        startFrames();
    }

    private void startEmiting(int particlesPerSecond) {
        mActivatedParticles = 0;
        // E.g. 50 per second becomes 0.05 per ms, so by 100 ms up to 5 particles have been
        // activated.
        mParticlesPerMilisecond = particlesPerSecond / 1000f;
        mEmitingTime = -1;
        attachField();
        startFrames();
    }

    /**
     * Drives the particles from the main thread, one frame every FRAME_MS: a one-shot ends when its
     * particles' life is over; an emission runs until cancel, or until stopEmitting and the last
     * particle is gone.
     */
    private void startFrames() {
        // Elapsed time restarts at 0; removing a pending frame first keeps a restart from running
        // two loops.
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        mHandler.removeCallbacks(mFrame);
        mHandler.post(mFrame);
    }

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long miliseconds = SystemClock.uptimeMillis() - mStartTime;
            // For a one-shot the time is clamped to mEmitingTime, so the last frame updates at
            // exactly the lifetime; for an emission mEmitingTime is -1 and the time passes through
            // unchanged.
            onUpdate(Math.min(miliseconds, mEmitingTime > 0 ? mEmitingTime : miliseconds));
            // An emission ends only after stopEmitting has set the rate to 0 and every active
            // particle has expired.
            boolean oneShotOver = mEmitingTime > 0 && miliseconds >= mEmitingTime;
            boolean emissionOver = mEmitingTime == -1 && mParticlesPerMilisecond == 0 && mActiveParticles.isEmpty();
            if (oneShotOver || emissionOver) {
                mRunning = false;
                cleanupAnimation();
                return;
            }
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    private void attachField() {
        // Added once and kept until cleanupAnimation; the overlay gets the live active list.
        if (mDrawingView == null) {
            mDrawingView = new ParticleField(mParentView.getContext());
            mParentView.addView(mDrawingView);
            mDrawingView.setParticles(mActiveParticles);
        }
    }

    private void configureEmiter(View emiter, int gravity) {
        // Emitter bounds are in the parent's coordinates, from the difference of both views'
        // window locations.
        int[] location = new int[2];
        emiter.getLocationInWindow(location);
        mParentView.getLocationInWindow(mParentLocation);
        int left = location[0] - mParentLocation[0];
        int top = location[1] - mParentLocation[1];
        int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // LEFT or RIGHT pins x to that edge; CENTER_HORIZONTAL pins it to the middle only when a
        // vertical gravity is also set; otherwise x spans the full width. y follows the same rules
        // below, so e.g. TOP alone emits along the top edge at a random x.
        if (hg == Gravity.LEFT) {
            mEmiterXMin = mEmiterXMax = left;
        } else if (hg == Gravity.RIGHT) {
            mEmiterXMin = mEmiterXMax = left + emiter.getWidth();
        } else if (hg == Gravity.CENTER_HORIZONTAL && vg != 0) {
            mEmiterXMin = mEmiterXMax = left + emiter.getWidth() / 2;
        } else {
            mEmiterXMin = left;
            mEmiterXMax = left + emiter.getWidth();
        }
        if (vg == Gravity.TOP) {
            mEmiterYMin = mEmiterYMax = top;
        } else if (vg == Gravity.BOTTOM) {
            mEmiterYMin = mEmiterYMax = top + emiter.getHeight();
        } else if (vg == Gravity.CENTER_VERTICAL && hg != 0) {
            mEmiterYMin = mEmiterYMax = top + emiter.getHeight() / 2;
        } else {
            mEmiterYMin = top;
            mEmiterYMax = top + emiter.getHeight();
        }
        // Plain CENTER overrides both axes to the single centre point.
        if (gravity == Gravity.CENTER) {
            mEmiterXMin = mEmiterXMax = left + emiter.getWidth() / 2;
            mEmiterYMin = mEmiterYMax = top + emiter.getHeight() / 2;
        }
    }

    /**
     * Uniform in [min, max); returns min when both are equal.
     */
    private float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private int random(int min, int max) {
        // Includes max, e.g. (0, 360) can return 360; an equal or reversed range returns min.
        return max <= min ? min : min + mRandom.nextInt(max - min + 1);
    }

    /**
     * Does nothing once the pool is empty, so no more than maxParticles are ever alive at once.
     */
    private void activateParticle(long delay) {
        if (mParticles.isEmpty()) {
            return;
        }
        Particle p = mParticles.remove(0);
        // init runs before the random scale is set because it resets the scale to 1.
        p.init();
        float speed = random(mSpeedMin, mSpeedMax);
        double angle = Math.toRadians(random(mMinAngle, mMaxAngle));
        p.mSpeedX = (float) (speed * Math.cos(angle));
        p.mSpeedY = (float) (speed * Math.sin(angle));
        double accAngle = Math.toRadians(mAccelerationAngle);
        p.mAccelerationX = (float) (mAcceleration * Math.cos(accAngle));
        p.mAccelerationY = (float) (mAcceleration * Math.sin(accAngle));
        p.mRotationSpeed = random(mRotationSpeedMin, mRotationSpeedMax);
        p.mScale = random(mScaleMin, mScaleMax);
        p.configure(mTimeToLive, random(mEmiterXMin, mEmiterXMax), random(mEmiterYMin, mEmiterYMax));
        // delay is the current elapsed time, used as the particle's start so its own clock begins
        // at 0.
        p.activate(delay, mModifiers);
        mActiveParticles.add(p);
        mActivatedParticles++;
    }

    private void onUpdate(long miliseconds) {
        mCurrentTime = miliseconds;
        // Activates until the count catches up with rate times elapsed time, so after a slow frame
        // several particles start at once with the same start time.
        while (((mEmitingTime > 0 && miliseconds < mEmitingTime) || mEmitingTime == -1)
                && !mParticles.isEmpty()
                && mActivatedParticles < mParticlesPerMilisecond * miliseconds) {
            activateParticle(miliseconds);
        }
        // Walks backwards so that removing index i does not skip the next particle.
        for (int i = mActiveParticles.size() - 1; i >= 0; i--) {
            Particle p = mActiveParticles.get(i);
            if (!p.update(miliseconds)) {
                mActiveParticles.remove(i);
                mParticles.add(p);
            }
        }
        if (mDrawingView != null) {
            mDrawingView.postInvalidate();
        }
    }

    /** Starts no more particles; the ones flying finish their lives. */
    public void stopEmitting() {
        // The frame loop keeps running until the active particles expire.
        mParticlesPerMilisecond = 0;
    }

    /** Stops everything and takes the particle layer away. */
    public void cancel() {
        // Clearing mRunning makes a frame already running return; removing callbacks drops the
        // queued one.
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
        cleanupAnimation();
    }

    private void cleanupAnimation() {
        if (mDrawingView != null) {
            mParentView.removeView(mDrawingView);
            mDrawingView = null;
        }
        // Moves in-flight particles back to the pool so a later start can reuse them.
        mParticles.addAll(mActiveParticles);
        mActiveParticles.clear();
    }

    public int getActiveParticleCount() {
        return mActiveParticles.size();
    }

    /** The layer the particles are drawn in. */
    static class ParticleField extends View {
        private List<Particle> mParticles;

        ParticleField(Context context) {
            super(context);
        }

        void setParticles(List<Particle> particles) {
            mParticles = particles;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mParticles == null) {
                return;
            }
            // Draws in list order, so later particles appear on top.
            synchronized (mParticles) {
                for (int i = 0; i < mParticles.size(); i++) {
                    mParticles.get(i).draw(canvas);
                }
            }
        }
    }
}
