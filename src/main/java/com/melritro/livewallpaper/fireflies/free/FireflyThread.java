/*
 * Runs the firefly wallpaper's animation loop on its own thread. Each pass measures the elapsed
 * milliseconds and advances the scroll state. It then shifts the background and four lamp layers
 * by the scroll delta times each layer's travel, and swings the first lamp of each layer like a
 * damped pendulum. Next it steers every simulated fly toward a random target or the last touch
 * point, has the engine draw, and sleeps out the rest of a 40 ms frame. Setters called from
 * outside (touch, scroll offset, dimensions, auto-scroll, speed, colour) write the same fields the
 * loop reads on every pass. The constructor builds all geometry and particles before the thread
 * starts, and shutdown ends and joins the loop.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.res.Resources;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.util.Random;

final class FireflyThread extends Thread {

    public static final double TWO_PI = Math.toRadians(360.0);
    public static final double PI = Math.toRadians(180.0);

    /** Speed the flies accelerate towards in the current frame. */
    float mTargetSpeed;
    /**
     * Cruise speed in pixels per millisecond at full brightness, set by setSpeedFactor from the
     * short screen side: a 480 px side at 100 % gives 480 / 12160 ≈ 0.0395, about 1.6 px per 40 ms
     * frame.
     */
    float mBaseSpeed;
    /**
     * Cruise speed while a touch steers the flies, 1.7 times mBaseSpeed.
     */
    float mTouchSpeed;
    /**
     * Speed change per elapsed millisecond toward mTargetSpeed; mAccelStepTouch is four times it
     * and is used while touching.
     */
    float mAccelStep;
    float mAccelStepTouch;
    float mTurnRate;
    /**
     * Last touch point in the flies' coordinates; in landscape Y has mHalfHeight added, matching
     * the offset used when flies respawn.
     */
    short mTouchX;
    short mTouchY;
    /**
     * Milliseconds left during which flies keep chasing the touch point after a touch; run counts
     * it down only while it is positive.
     */
    long mTouchTimer;
    /**
     * Scratch value shared by atanApprox, which writes its partial result here, and run, which
     * then overwrites it with the wrapped heading difference.
     */
    double mAngleDiff;
    double mSwayPush;
    int mLampCount;
    float mSpeedScale;
    /**
     * Equals 2 minus mSpeedScale and multiplies the respawn and touch timers, so faster settings
     * shorten them: 100 % gives 1, 50 % gives 1.5, 150 % gives 0.5.
     */
    float mTimerFactor;
    int mCircleDx;
    int mCircleDy;
    int mCircleR;
    /**
     * Per-frame horizontal shift of the background layer; mDxSwing is the rope layer's extra shift
     * over it, applied to each fly in proportion to its brightness.
     */
    float mDxFrame;
    float mDxSwing;
    /**
     * Speed added per frame while a fly is at or below mTargetSpeed; mDecelFrame is the amount
     * taken off above it. Both are scaled by the frame length.
     */
    float mAccelFrame;
    float mDecelFrame;
    double mAbsY;
    double mAtanRatio;
    /**
     * Wall-clock time in ms at which the current frame started; the frame length and the sleep at
     * the end of run are both measured from it.
     */
    public long mStartLastUpdate;
    /**
     * Milliseconds since the previous frame, capped at 200; every time-based step multiplies by
     * it.
     */
    public double mFrameLen;
    boolean mIsPreview = false;
    /** Used to signal the thread whether it should be running or not.
     * Setting it to false shuts the thread down. */
    boolean mRun = true;
    /** Keeps the thread sleeping while true. */
    boolean mPaused = false;
    /**
     * π/4 and 3π/4 (next line), the base angles of the arctangent approximation in atanApprox.
     */
    final double mAngleStep = 0.7853981633974483;
    final double mTurnStep = 2.356194490192345;
    boolean mIsTouching = false;
    /** Target frame duration in milliseconds. */
    short mDelay = 40;
    /**
     * Scroll position, target, delta, velocity and direction, shared between the scroll setters
     * and the loop; mPosition is clamped to 0..1.
     */
    final MotionState mScrollState = new MotionState();
    /**
     * Supplies the float noise for depth, turning and speed; integer positions and targets come
     * from FastRandom.
     */
    final Random r = new Random();
    boolean mLandscape = false;
    /**
     * Number of mMesh entries moved and coloured; it must not exceed the 30 particles the
     * constructor creates.
     */
    short mFlies = 30;
    boolean mTouchEnabled = true;
    FireflyParticle[] mMesh = new FireflyParticle[30];
    byte[] mBuff = new byte[5];
    /**
     * Lowest brightness a fly is spawned with; new flies get a value in [0.2, 1.0). Brightness
     * also scales a fly's speed and parallax.
     */
    float mMinDepth = 0.2F;
    /**
     * Turn rate per ms before scaling by mSpeedScale; mTurnFactorTouch is the faster rate used
     * while touching.
     */
    float mTurnFactor = 0.00026315788F;
    float mTurnFactorTouch = 0.0006842105F;
    /**
     * Heading errors within ±20° leave a fly's heading unchanged.
     */
    double mTurnThreshold = Math.toRadians(20.0);
    /**
     * Milliseconds until every fly picks a new random target and depth drift; it starts at 400 and
     * is refilled from mRespawnCap once it expires.
     */
    long mRespawnTimer = 400L;
    int mRespawnCap = 700;
    boolean mLampTouchEnabled = true;
    boolean mAnimSway = true;
    final float mDensityBase = 9.1F;
    /**
     * mSwayFactor scales how hard a scroll delta pushes a lamp, and mSwayDamping scales its
     * restoring pull per ms. Lamp velocity is multiplied by mSwayFriction once per frame, whatever
     * the frame length.
     */
    final float mSwayFactor = 0.005263158F;
    final float mSwayDamping = 0.021052632F;
    final float mSwayFriction = 0.95F;
    Resources mResources;
    FireflyEngine mEngine;
    /** current width of the surface/canvas. */
    short mSWidth;
    /** current height of the surface/canvas. */
    short mSHeight;
    /**
     * Shorter surface side from the constructor and the basis of every speed in setSpeedFactor;
     * setDimensions does not update it.
     */
    int mShortSide;
    /**
     * Half the difference between width and height, 160 for 800×480; in landscape it is added to Y
     * for touches, targets and respawns.
     */
    final short mHalfHeight;
    /**
     * Longer side divided by 854, which scales all resource sizes; 1280 px gives about 1.5.
     */
    final float mScale;
    /**
     * Horizontal distance a layer moves as the scroll position goes from 0 to 1, equal to the
     * layer width minus the surface width.
     */
    float mBackgroundTravel;
    /**
     * The lamp layers are 1.15, 1.3, 1.45 and 1.6 times the background width, so each travels
     * further per scroll step than the one before.
     */
    final float mSkyWidth;
    float mSkyTravel;
    final float mTrafficWidth;
    float mTrafficTravel;
    final float mReflectorWidth;
    float mReflectorTravel;
    final float mRopeWidth;
    float mRopeTravel;
    final float mTouchDist;
    Position mBackground;
    /**
     * Flies wrap only after moving one fly width past an edge, so they leave the screen fully
     * before reappearing.
     */
    final short mFlyWidth;
    short mMaxX;
    short mMinX;
    /**
     * Random targets cover the surface plus 20 % on each side horizontally and 10 % above and
     * below, so flies also head off-screen.
     */
    short mTargetMinX;
    short mTargetRangeX;
    short mTargetMinY;
    short mTargetRangeY;
    /**
     * Lamp layers; only element 0 of each swings, and its angle, length and radius are used to
     * hit-test every lamp of that layer.
     */
    Lamp[] mRopeMesh;
    Lamp[] mReflectorMesh;
    Lamp[] mTrafficMesh;
    Lamp[] mSkyMesh;

    public FireflyThread(FireflyEngine engine, Resources res, int width, int height) {
        // get handles to some important objects
        mResources = res;
        mEngine = engine;

        mSWidth = (short) width;
        mSHeight = (short) height;

        // Orientation is fixed here; width equal to height counts as landscape.
        short longSide;
        if (mSHeight > mSWidth) {
            mShortSide = (short) width;
            longSide = (short) height;
            mLandscape = false;
        } else {
            mShortSide = (short) height;
            longSide = (short) width;
            mLandscape = true;
        }
        mHalfHeight = (short) (Math.abs(mSWidth - mSHeight) / 2.0F);

        // Must follow the mShortSide assignment, since the speeds derive from it; mMesh is still
        // empty here, which setSpeedFactor's null check allows.
        setSpeedFactor(100);

        mScale = longSide / 854.0F;
        DensityScale.density = mScale;

        final int[] background = mResources.getIntArray(R.array.background);
        // Element 2 of the background array, scaled, serves as the base layer width: a base of
        // 1200 on a 480 px surface gives 720 px of travel.
        mBackgroundTravel = background[2] * mScale - width;
        mSkyWidth = background[2] * mScale * 1.15F;
        mSkyTravel = mSkyWidth - width;
        mTrafficWidth = background[2] * mScale * 1.3F;
        mTrafficTravel = mTrafficWidth - width;
        mReflectorWidth = background[2] * mScale * 1.45F;
        mReflectorTravel = mReflectorWidth - width;
        mRopeWidth = background[2] * mScale * 1.6F;
        mRopeTravel = mRopeWidth - width;
        mTouchDist = 20.0F * mScale;
        mBackground = new Position(0.0F, 107.0F * mScale);
        mFlyWidth = (short) (mResources.getIntArray(R.array.fly)[2] * mScale);
        mMaxX = (short) (mSWidth + mFlyWidth);
        mMinX = (short) -mFlyWidth;
        // For width 480 this gives mTargetMinX −96 and mTargetRangeX 672.
        mTargetMinX = (short) (-mSWidth * 0.2F);
        mTargetRangeX = (short) (mSWidth + mSWidth * 0.4F);
        mTargetMinY = (short) (-mSHeight * 0.1F);
        mTargetRangeY = (short) (mSHeight + mSHeight * 0.2F);

        final int[] lamp1 = mResources.getIntArray(R.array.lamp1);
        final int[] lamp1Glow = mResources.getIntArray(R.array.lamp1_glow);
        // Only the first lamp of each layer gets full geometry from its lamp and glow arrays; the
        // others get at most an x offset.
        mRopeMesh = new Lamp[1];
        mRopeMesh[0] = new Lamp(0.0F,
                (lamp1[2] - lamp1Glow[2] * 0.64F) * mScale,
                (lamp1[3] - lamp1Glow[3] * 0.628F) * mScale,
                (lamp1[3] - lamp1Glow[3] * 0.16F) * mScale,
                lamp1[2] * 0.5F * mScale);

        final int[] lamp2 = mResources.getIntArray(R.array.lamp2);
        final int[] lamp2Glow = mResources.getIntArray(R.array.lamp2_glow);
        mReflectorMesh = new Lamp[2];
        mReflectorMesh[0] = new Lamp(0.0F,
                (lamp2[2] - lamp2Glow[2] * 0.63F) * mScale,
                (lamp2[3] - lamp2Glow[3] * 0.628F) * mScale,
                (lamp2[3] - lamp2Glow[3] * 0.16F) * mScale,
                lamp2[2] * 0.5F * mScale);
        mReflectorMesh[1] = new Lamp();

        final int[] lamp3 = mResources.getIntArray(R.array.lamp3);
        final int[] lamp3Glow = mResources.getIntArray(R.array.lamp3_glow);
        mTrafficMesh = new Lamp[4];
        mTrafficMesh[0] = new Lamp(-65.0F * mScale,
                (lamp3[2] - lamp3Glow[2] * 0.63F) * mScale,
                (lamp3[3] - lamp3Glow[3] * 0.628F) * mScale,
                (lamp3[3] - lamp3Glow[3] * 0.16F) * mScale,
                lamp3[2] * 0.5F * mScale);
        mTrafficMesh[1] = new Lamp();
        mTrafficMesh[2] = new Lamp(-55.0F * mScale);
        mTrafficMesh[3] = new Lamp();

        final int[] lamp4 = mResources.getIntArray(R.array.lamp4);
        final int[] lamp4Glow = mResources.getIntArray(R.array.lamp4_glow);
        mSkyMesh = new Lamp[4];
        mSkyMesh[0] = new Lamp(0.0F,
                (lamp4[2] - lamp4Glow[2] * 0.638F) * mScale,
                (lamp4[3] - lamp4Glow[3] * 0.628F) * mScale,
                (lamp4[3] - lamp4Glow[3] * 0.16F) * mScale,
                lamp4[2] * 0.5F * mScale);
        mSkyMesh[1] = new Lamp(-40.0F * mScale);
        mSkyMesh[2] = new Lamp(-35.0F * mScale);
        mSkyMesh[3] = new Lamp();

        // All 30 particles start at a random point with brightness in [0.2, 1.0), a random
        // whole-degree heading converted to radians, and the base speed.
        for (int i = 0; i < 30; i++) {
            mMesh[i] = new FireflyParticle(FastRandom.nextInt(mSWidth), FastRandom.nextInt(mSHeight),
                    mMinDepth + 0.8F * r.nextFloat(), (float) Math.toRadians(FastRandom.nextInt(360)), mBaseSpeed);
        }
    }

    /**
     * Stops the loop and blocks until run returns. Clearing mPaused and interrupting the thread
     * ends both the frame sleep and the pause wait at once. A call from this thread itself would
     * join forever.
     */
    public final void shutdown() throws InterruptedException {
        mRun = false;
        mPaused = false;
        // interrupt causes sleeps taking place in the rendering thread to exit immediately
        interrupt();
        join();
        mEngine = null;
        mResources = null;
    }

    /**
     * Derives all speed values from a percentage. At 100 with a 480 px short side: base ≈ 0.0395,
     * touch ≈ 0.0671, step ≈ 3.8e-6, timer factor 1. Each existing particle's speed is reset to
     * the new base.
     */
    public final void setSpeedFactor(final int percent) {
        mSpeedScale = percent * 0.01F;
        mBaseSpeed = mShortSide / 12160.0F * mSpeedScale;
        mTouchSpeed = mBaseSpeed * 1.7F;
        mAccelStep = mBaseSpeed / 10450.0F;
        mAccelStepTouch = mAccelStep * 4.0F;
        mTimerFactor = 2.0F - mSpeedScale;

        for (int i = 0; i < 30; i++) {
            if (mMesh[i] != null) {
                mMesh[i].speed = mBaseSpeed;
            }
        }
    }

    /**
     * colour definition
     * @param red red level from 0 .. 255
     * @param green green level from 0 .. 255
     * @param blue blue level from 0 .. 255
     */
    public final void setFireflyColor(final int red, final int green, final int blue) {
        // Maps 0..255 channels to 0..1 floats: 255 gives 1.0, 128 about 0.502.
        final float redf = red / 255.0F;
        final float greenf = green / 255.0F;
        final float bluef = blue / 255.0F;

        for (int i = 0; i < mFlies; i++) {
            if (mMesh[i] != null) {
                mMesh[i].red = redf;
                mMesh[i].green = greenf;
                mMesh[i].blue = bluef;
            }
        }
    }

    @Override
    public final void run() {
        // Primes the frame stamp: mStartLastUpdate starts at 0, so this call yields the 200 cap,
        // and the loop's first call then measures a real frame.
        updateFrameTime();

        while (mRun) {
            updateFrameTime();
            // The respawn timer may go negative; it is refilled only after every fly has seen it
            // expire.
            mRespawnTimer = (long) (mRespawnTimer - mFrameLen);
            if (mTouchTimer > 0L) {
                mTouchTimer = (long) (mTouchTimer - mFrameLen);
            }

            // Wakes any thread waiting on this thread object's monitor, once per frame.
            synchronized (this) {
                notify();
            }

            Thread.yield();

            MotionState scroll = mScrollState;
            double frameLen = mFrameLen;
            if (scroll.mAutoScroll) {
                // auto-scrolling: accelerate and slow down near both ends, then reverse
                scroll.mVelocity = (float) (scroll.mVelocity + 9.0E-5F * (frameLen / 200.0));
                if (scroll.mVelocity > 0.006F) {
                    scroll.mVelocity = 0.006F;
                }

                // Eases the motion out over the last 15 % before the end being approached, using
                // the position from before this frame's step.
                float smooth = 1.0F;
                if (scroll.mReverse && scroll.mPosition > 0.85F) {
                    smooth = 1.0F - (scroll.mPosition - 0.85F) / 0.15F;
                } else if (!scroll.mReverse && scroll.mPosition < 0.15F) {
                    smooth = scroll.mPosition / 0.15F;
                }

                if (smooth > 1.0F) {
                    smooth = 1.0F;
                } else if (smooth <= 0.0F) {
                    smooth = 0.0F;
                }

                // Forward moves mPosition toward 0 (a positive delta is subtracted) and reverse
                // moves it toward 1. At the cap with 40 ms frames a step is 0.0012, about 833
                // frames for a full sweep.
                if (scroll.mReverse) {
                    scroll.mDelta = (float) (frameLen / 200.0 * (-scroll.mVelocity * smooth));
                } else {
                    scroll.mDelta = (float) (frameLen / 200.0 * (scroll.mVelocity * smooth));
                }
                scroll.mPosition -= scroll.mDelta;

                if (scroll.mPosition > 1.0F) {
                    scroll.mPosition = 1.0F;
                } else if (scroll.mPosition < 0.0F) {
                    scroll.mPosition = 0.0F;
                }

                // Near an end the direction flips and velocity restarts from zero; forward at
                // position 0.0075 gives smooth 0.05 and triggers it.
                if (smooth <= 0.05) {
                    scroll.mReverse = !scroll.mReverse;
                    scroll.mVelocity = 0.0F;
                }
            } else {
                // ease the position towards the scroll target
                double distance = -(scroll.mTarget - scroll.mPosition);
                scroll.mDelta = (float) (frameLen / 200.0 * scroll.mEasing * distance);
                scroll.mPosition -= scroll.mDelta;

                if (scroll.mPosition > 1.0F) {
                    scroll.mPosition = 1.0F;
                } else if (scroll.mPosition < 0.0F) {
                    scroll.mPosition = 0.0F;
                }
            }

            // Delta is the drop in mPosition, so adding delta × travel keeps each layer at its
            // resetLampPositions offset minus position × travel.
            mBackground.posX += mScrollState.mDelta * mBackgroundTravel;
            mRopeMesh[0].posX += mScrollState.mDelta * mRopeTravel;
            for (Lamp reflectorMesh : mReflectorMesh) {
                reflectorMesh.posX += mScrollState.mDelta * mReflectorTravel;
            }
            for (Lamp trafficMesh : mTrafficMesh) {
                trafficMesh.posX += mScrollState.mDelta * mTrafficTravel;
            }
            for (Lamp skyMesh : mSkyMesh) {
                skyMesh.posX += mScrollState.mDelta * mSkyTravel;
            }

            if (mAnimSway) {
                // lamps swing like pendulums pushed by the scrolling
                mSwayPush = mScrollState.mDelta * (mFrameLen * mSwayFactor);

                // For each swinging lamp, the scroll pushes velocity against the delta and a pull
                // of −k·sin(angle) restores it. Friction 0.95 damps it and the angle is clamped to
                // ±π/2. Larger k in later layers gives faster swings.
                mRopeMesh[0].velocity -= mSwayPush;
                mRopeMesh[0].accel = -0.030333335F * Math.sin(mRopeMesh[0].angle);
                mRopeMesh[0].velocity += mRopeMesh[0].accel * (mFrameLen * mSwayDamping);
                mRopeMesh[0].velocity *= mSwayFriction;
                mRopeMesh[0].angle += mRopeMesh[0].velocity;
                if (mRopeMesh[0].angle > 1.5707963267948966) {
                    mRopeMesh[0].angle = 1.5707963267948966;
                } else if (mRopeMesh[0].angle < -1.5707963267948966) {
                    mRopeMesh[0].angle = -1.5707963267948966;
                }

                mReflectorMesh[0].velocity -= mSwayPush;
                mReflectorMesh[0].accel = -0.03421053F * Math.sin(mReflectorMesh[0].angle);
                mReflectorMesh[0].velocity += mReflectorMesh[0].accel * (mFrameLen * mSwayDamping);
                mReflectorMesh[0].velocity *= mSwayFriction;
                mReflectorMesh[0].angle += mReflectorMesh[0].velocity;
                if (mReflectorMesh[0].angle > 1.5707963267948966) {
                    mReflectorMesh[0].angle = 1.5707963267948966;
                } else if (mReflectorMesh[0].angle < -1.5707963267948966) {
                    mReflectorMesh[0].angle = -1.5707963267948966;
                }

                mTrafficMesh[0].velocity -= mSwayPush;
                mTrafficMesh[0].accel = -0.039055794F * Math.sin(mTrafficMesh[0].angle);
                mTrafficMesh[0].velocity += mTrafficMesh[0].accel * (mFrameLen * mSwayDamping);
                mTrafficMesh[0].velocity *= mSwayFriction;
                mTrafficMesh[0].angle += mTrafficMesh[0].velocity;
                if (mTrafficMesh[0].angle > 1.5707963267948966) {
                    mTrafficMesh[0].angle = 1.5707963267948966;
                } else if (mTrafficMesh[0].angle < -1.5707963267948966) {
                    mTrafficMesh[0].angle = -1.5707963267948966;
                }

                mSkyMesh[0].velocity -= mSwayPush;
                mSkyMesh[0].accel = -0.045500003F * Math.sin(mSkyMesh[0].angle);
                mSkyMesh[0].velocity += mSkyMesh[0].accel * (mFrameLen * mSwayDamping);
                mSkyMesh[0].velocity *= mSwayFriction;
                mSkyMesh[0].angle += mSkyMesh[0].velocity;
                if (mSkyMesh[0].angle > 1.5707963267948966) {
                    mSkyMesh[0].angle = 1.5707963267948966;
                } else if (mSkyMesh[0].angle < -1.5707963267948966) {
                    mSkyMesh[0].angle = -1.5707963267948966;
                }
            }

            mDxFrame = mScrollState.mDelta * mBackgroundTravel;
            // A fly at brightness 1 moves with the rope layer and one at 0 would move with the
            // background; 0.5 lands halfway between.
            mDxSwing = mScrollState.mDelta * (mRopeTravel - mBackgroundTravel);

            // Idle flies cruise at base speed. During a touch, or while mTouchTimer runs, they aim
            // for touch speed with four times the acceleration and faster turning.
            if (!mIsTouching && mTouchTimer <= 0L) {
                mAccelFrame = (float) (mAccelStep * mFrameLen);
                mTargetSpeed = mBaseSpeed;
                mTurnRate = mTurnFactor * mSpeedScale;
                mDecelFrame = (float) (mAccelStep * 0.4 * mFrameLen);
            } else {
                mAccelFrame = (float) (mAccelStepTouch * mFrameLen);
                mTargetSpeed = mTouchSpeed;
                mTurnRate = mTurnFactorTouch * mSpeedScale;
                mDecelFrame = (float) (mAccelStep * 0.3 * mFrameLen);
            }

            for (int i = 0; i < mFlies; i++) {
                // parallax: nearer flies move further with the scrolling
                mMesh[i].posX += mDxFrame + mDxSwing * mMesh[i].brightness;

                if (!mIsTouching && mTouchTimer <= 0L) {
                    // atanApprox gives the direction to the aim point as an approximate atan2, and
                    // wrapAngle turns it into a signed turn in (−π, π].
                    mAngleDiff = wrapAngle(mMesh[i].angle,
                            atanApprox(mMesh[i].targetY - mMesh[i].posY, mMesh[i].targetX - mMesh[i].posX));
                } else {
                    // Make particle curve towards the touch point
                    mAngleDiff = wrapAngle(mMesh[i].angle,
                            atanApprox(mTouchY - mMesh[i].posY, mTouchX - mMesh[i].posX));
                }

                // Outside the dead zone a fly turns by a random share of up to 5 × turn rate ×
                // frameLen, about 0.053 rad at 100 % and 40 ms. It also loses a little speed, and
                // its heading stays in [0, 2π).
                if (mAngleDiff < -mTurnThreshold) {
                    mMesh[i].angle -= mTurnRate * r.nextFloat() * 5.0F * mFrameLen;
                    mMesh[i].speed -= mAccelStep * r.nextFloat() * 0.5 * mFrameLen;
                    if (mMesh[i].angle < 0.0F) {
                        mMesh[i].angle += TWO_PI;
                    }
                } else if (mAngleDiff > mTurnThreshold) {
                    mMesh[i].angle += mTurnRate * r.nextFloat() * 5.0F * mFrameLen;
                    mMesh[i].speed -= mAccelStep * r.nextFloat() * 0.5 * mFrameLen;
                    if (mMesh[i].angle >= TWO_PI) {
                        mMesh[i].angle -= TWO_PI;
                    }
                }

                mMesh[i].dirX = FloatMath.cos(mMesh[i].angle);
                mMesh[i].dirY = FloatMath.sin(mMesh[i].angle);

                if (!mIsTouching && mTouchTimer <= 0L) {
                    // Every fly gets a new target and a depth drift in [−0.005, 0.005) in the
                    // frame the timer expires.
                    if (mRespawnTimer <= 0L) {
                        // pick a new depth drift and a new target to fly to
                        mMesh[i].depthSpeed = (-0.5F + r.nextFloat()) * 0.01F;
                        mMesh[i].targetX = (short) (mTargetMinX + FastRandom.nextInt(mTargetRangeX));
                        mMesh[i].targetY = (short) (mTargetMinY + FastRandom.nextInt(mTargetRangeY));
                    }
                } else {
                    // While touching, the drift is positive, in [0, 0.001), so brightness rises.
                    mMesh[i].depthSpeed = r.nextFloat() * 0.1F * 0.01F;
                }

                // Speed climbs towards mTargetSpeed and falls back more slowly once above it.
                if (mMesh[i].speed <= mTargetSpeed) {
                    mMesh[i].speed += mAccelFrame;
                } else {
                    mMesh[i].speed -= mDecelFrame;
                }

                // Distance covered scales with brightness, so a fly at 0.2 covers a fifth of what
                // one at 1 covers.
                mMesh[i].posX += mMesh[i].dirX * mMesh[i].speed * mMesh[i].brightness * mFrameLen;
                mMesh[i].posY += mMesh[i].dirY * mMesh[i].speed * mMesh[i].brightness * mFrameLen;

                // Drift applies only while brightness is inside [mMinDepth, 1] in the drift's
                // direction; the check comes before the step, so one step can pass the bound
                // slightly.
                if (mMesh[i].depthSpeed < 0.0F && mMesh[i].brightness > mMinDepth
                        || mMesh[i].depthSpeed > 0.0F && mMesh[i].brightness < 1.0F) {
                    mMesh[i].brightness += mMesh[i].depthSpeed * mMesh[i].speed * mFrameLen;
                }

                // wrap around horizontally
                if (mMesh[i].posX > mMaxX) {
                    mMesh[i].posX = mMinX;
                    if (!mLandscape) {
                        mMesh[i].posY = FastRandom.nextInt(mSHeight);
                    } else {
                        mMesh[i].posY = mHalfHeight + FastRandom.nextInt(mSHeight);
                    }
                    mMesh[i].brightness = mMinDepth + 0.8F * r.nextFloat();
                } else if (mMesh[i].posX < mMinX) {
                    mMesh[i].posX = mMaxX;
                    if (!mLandscape) {
                        mMesh[i].posY = FastRandom.nextInt(mSHeight);
                    } else {
                        mMesh[i].posY = mHalfHeight + FastRandom.nextInt(mSHeight);
                    }
                    mMesh[i].brightness = mMinDepth + 0.8F * r.nextFloat();
                }
            }

            // Refilled after the fly loop so every fly saw the expiry; with cap 700 and factor 1
            // the next respawn comes within about 700 ms.
            if (mRespawnTimer <= 0L) {
                mRespawnTimer = (long) (FastRandom.nextInt(mRespawnCap) * mTimerFactor);
            }

            mEngine.drawFrame();

            // wait for the rest of the frame time
            int delay = (int) (mDelay - (System.currentTimeMillis() - mStartLastUpdate));
            if (delay < 0) {
                delay = 0;
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignore) {
                // Thread.sleep() can be interrupted
            }

            // this will cause the thread to wait here until it is interrupted
            try {
                // Waits until an interrupt. The catch is outside the while, so any interrupt ends
                // the wait whatever mPaused holds. The stamp reset keeps paused time out of the
                // next frame length.
                while (mPaused) {
                    Thread.sleep(Long.MAX_VALUE);
                    mStartLastUpdate = System.currentTimeMillis();
                }
            } catch (InterruptedException ignore) {
                mStartLastUpdate = System.currentTimeMillis();
            }
        }
    }

    /**
     * Measures the previous frame and stamps the new one; the 200 ms cap makes a 3 s stall count
     * as only five 40 ms frames.
     */
    private void updateFrameTime() {
        mFrameLen = System.currentTimeMillis() - mStartLastUpdate;
        mStartLastUpdate = System.currentTimeMillis();
        if (mFrameLen > 200.0) {
            mFrameLen = 200.0;
        }
    }

    /**
     * Signed difference between a heading and a target angle, reduced to at most PI.
     */
    private static double wrapAngle(float angle, double target) {
        // With angle in [0, 2π) and target in [−π, π], the start value lies in (−π, 3π], so
        // subtracting alone suffices: angle 0.1 and target 3.0 give 9.18, then 2.90.
        double diff;
        for (diff = TWO_PI - angle + target; diff > PI; diff -= TWO_PI) {}
        return diff;
    }

    /**
     * Fast arctangent approximation.
     */
    private double atanApprox(double y, double x) {
        // Approximates atan2 from the axis ratio. For x ≥ 0 it is π/4 − π/4·(x − |y|)/(x + |y|),
        // so (1, 1) gives π/4 and (0, 1) gives π/2. For x < 0 it starts from 3π/4, so (−1, 0)
        // gives π. The sign follows y.
        mAbsY = Math.abs(y);
        if (x >= 0.0) {
            mAtanRatio = (x - mAbsY) / (mAbsY + x);
            mAngleDiff = mAngleStep - mAtanRatio * mAngleStep;
        } else {
            mAtanRatio = (mAbsY + x) / (mAbsY - x);
            mAngleDiff = mTurnStep - mAtanRatio * mAngleStep;
        }
        return y < 0.0 ? -mAngleDiff : mAngleDiff;
    }

    private boolean isPointInCircle(double x, double y, float radius, float touchX, float touchY, float margin) {
        // Compares the squared distance with the squared radius plus margin after truncating to
        // int; the test is strict, so dx 3 and dy 4 against radius 5 count as outside.
        mCircleDx = (int) (touchX - x);
        mCircleDy = (int) (touchY - y);
        mCircleR = (int) (radius + margin);
        return mCircleDx * mCircleDx + mCircleDy * mCircleDy < mCircleR * mCircleR;
    }

    /**
     * Sets the touch target for the flies and toggles a lamp when it is tapped.
     */
    public final void onTouchEvent(MotionEvent event) {
        // Every event, moves included, updates the touch point.
        mTouchX = (short) event.getX();
        if (!mLandscape) {
            mTouchY = (short) event.getY();
        } else {
            mTouchY = (short) (event.getY() + mHalfHeight);
        }

        if (mTouchEnabled) {
            // Any touch sets the respawn timer to 2147 ms and the chase timer to twice that times
            // mTimerFactor (4294 ms at 100 %), so chasing outlasts the finger. Only down and up
            // change mIsTouching.
            mRespawnTimer = 2147L;
            mTouchTimer = (long) (mRespawnTimer * 2L * mTimerFactor);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsTouching = false;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsTouching = true;
            }
        } else {
            // With touch disabled the flag is cleared, but a running mTouchTimer is left to
            // expire.
            mIsTouching = false;
        }

        // On a down tap the layers are tested as rope, reflector, traffic, sky; the first lamp hit
        // toggles its visibility and returns, so one tap toggles at most one lamp.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mLampTouchEnabled) {
            for (int i = 0; i < mRopeMesh.length; i++) {
                // The lamp centre is the anchor moved by lamp 0's length at angle + π/2; at angle
                // 0 it lies straight below the anchor.
                if (isPointInCircle(mRopeMesh[i].posX + Math.cos(mRopeMesh[0].angle + 1.5707963267948966) * mRopeMesh[0].length,
                        mRopeMesh[i].posY + Math.sin(mRopeMesh[0].angle + 1.5707963267948966) * mRopeMesh[0].length,
                        mRopeMesh[0].radius, mTouchX, mTouchY, mTouchDist)) {
                    mRopeMesh[i].visible = !mRopeMesh[i].visible;
                    return;
                }
            }

            for (int i = 0; i < mReflectorMesh.length; i++) {
                if (isPointInCircle(mReflectorMesh[i].posX + Math.cos(mReflectorMesh[0].angle + 1.5707963267948966) * mReflectorMesh[0].length,
                        mReflectorMesh[i].posY + Math.sin(mReflectorMesh[0].angle + 1.5707963267948966) * mReflectorMesh[0].length,
                        mReflectorMesh[0].radius, mTouchX, mTouchY, mTouchDist)) {
                    mReflectorMesh[i].visible = !mReflectorMesh[i].visible;
                    return;
                }
            }

            for (int i = 0; i < mTrafficMesh.length; i++) {
                if (isPointInCircle(mTrafficMesh[i].posX + Math.cos(mTrafficMesh[0].angle + 1.5707963267948966) * mTrafficMesh[0].length,
                        mTrafficMesh[i].posY + Math.sin(mTrafficMesh[0].angle + 1.5707963267948966) * mTrafficMesh[0].length,
                        mTrafficMesh[0].radius, mTouchX, mTouchY, mTouchDist)) {
                    mTrafficMesh[i].visible = !mTrafficMesh[i].visible;
                    return;
                }
            }

            for (int i = 0; i < mSkyMesh.length; i++) {
                if (isPointInCircle(mSkyMesh[i].posX + Math.cos(mSkyMesh[0].angle + 1.5707963267948966) * mSkyMesh[0].length,
                        mSkyMesh[i].posY + Math.sin(mSkyMesh[0].angle + 1.5707963267948966) * mSkyMesh[0].length,
                        mSkyMesh[0].radius, mTouchX, mTouchY, mTouchDist)) {
                    mSkyMesh[i].visible = !mSkyMesh[i].visible;
                    return;
                }
            }
        }
    }

    /**
     * Reset sway status
     */
    public final void resetSway() {
        mAnimSway = true;
        if (!mAnimSway) {
            mRopeMesh[0].angle = 0.0;
            mLampCount = mReflectorMesh.length;
            mReflectorMesh[0].angle = 0.0;
            mLampCount = mTrafficMesh.length;
            mTrafficMesh[0].angle = 0.0;
            mLampCount = mSkyMesh.length;
            mSkyMesh[0].angle = 0.0;
        }
    }

    /**
     * receive offset for scroll shift.
     * @param offset offset
     */
    public final void setScrollOffset(float offset) {
        // Outside preview the offset is always stored so that switching auto-scroll off can return
        // to it; the target follows the offset only while auto-scroll is off. In preview each call
        // re-applies the preview settings.
        mIsPreview = mEngine.isPreview();
        if (!mIsPreview) {
            mScrollState.mOffset = offset;
            if (!mScrollState.mAutoScroll) {
                mScrollState.mTarget = offset;
            }
        } else {
            setPreviewParams();
        }
    }

    /**
     * set dimensions of the surface
     * @param width
     * @param height
     */
    public final void setDimensions(int width, int height) {
        // Preview settings are applied before the new size, so their lamp placement uses the old
        // travel values; the call at the end uses the new ones.
        if (mEngine.isPreview()) {
            setPreviewParams();
        }

        mSWidth = (short) width;
        mSHeight = (short) height;

        if (mSHeight > mSWidth) {
            mLandscape = false;
        } else {
            mLandscape = true;
        }

        // mShortSide, mHalfHeight, mScale and mMinX are not recomputed here; mHalfHeight and
        // mScale are final and keep the constructor's values.
        mMaxX = (short) (mSWidth + mFlyWidth);
        mTargetMinX = (short) (-mSWidth * 0.2F);
        mTargetRangeX = (short) (mSWidth + mSWidth * 0.4F);

        if (!mLandscape) {
            mTargetMinY = (short) (-mSHeight * 0.1F);
            mTargetRangeY = (short) (mSHeight + mSHeight * 0.2F);
        } else {
            mTargetMinY = (short) (-mSHeight * 0.1F + mHalfHeight);
            mTargetRangeY = (short) (mSHeight + mSHeight * 0.2F);
        }

        mBackgroundTravel = mResources.getIntArray(R.array.background)[2] * mScale - width;
        mSkyTravel = mSkyWidth - width;
        mTrafficTravel = mTrafficWidth - width;
        mReflectorTravel = mReflectorWidth - width;
        mRopeTravel = mRopeWidth - width;

        // Moves every fly by position × new rope travel (shift is its negative) before the scroll
        // state is reset.
        final float shift = -mScrollState.mPosition * mRopeTravel;
        for (int i = 0; i < mFlies; i++) {
            if (mMesh[i] != null) {
                mMesh[i].posX -= shift;
            }
        }

        // Lamps are then placed from whatever position the reset leaves.
        mScrollState.reset();
        resetLampPositions();
    }

    /**
     * force setting parameters for preview
     */
    private void setPreviewParams() {
        // Pins the scroll to the middle unless auto-scroll runs, and tilts each swinging lamp to
        // 0.628 rad, about 36°.
        mIsPreview = true;
        if (!mScrollState.mAutoScroll) {
            mScrollState.mTarget = 0.5F;
            mScrollState.mPosition = 0.5F;
            mScrollState.mDelta = 0.0F;
            resetLampPositions();
        }
        mRopeMesh[0].angle = 0.6283185307179586;
        mReflectorMesh[0].angle = 0.6283185307179586;
        mTrafficMesh[0].angle = 0.6283185307179586;
        mSkyMesh[0].angle = 0.6283185307179586;
    }

    /**
     * received from engine on turning on/off auto-scrolling
     * @param autoOn true if auto-scrolling activated in settings
     */
    public final void setAutoScroll(final boolean autoOn) {
        // Acts only on a change. Switching off jumps the position to the last offset given to
        // setScrollOffset without easing. Switching on resets the scroll state and starts from
        // zero velocity.
        final boolean wasOn = mScrollState.mAutoScroll;
        mScrollState.mAutoScroll = autoOn;

        if (!mScrollState.mAutoScroll && mScrollState.mAutoScroll != wasOn) {
            mScrollState.mTarget = mScrollState.mOffset;
            mScrollState.mPosition = mScrollState.mTarget;
            mScrollState.mDelta = 0.0F;
            resetLampPositions();
        } else if (mScrollState.mAutoScroll && mScrollState.mAutoScroll != wasOn) {
            // autoscroll was just turned on; reset all the params and start working
            mScrollState.reset();
            mScrollState.mVelocity = 0.0F;
            resetLampPositions();
        }
    }

    private void resetLampPositions() {
        // Puts each lamp at a fixed fraction of its layer width minus position × travel. At
        // position 0 the rope lamp sits at half the rope width; at 1 it has moved left by the full
        // rope travel.
        mBackground.posX = -mScrollState.mPosition * mBackgroundTravel;
        mRopeMesh[0].posX = mRopeWidth * 0.5F - mScrollState.mPosition * mRopeTravel;
        mReflectorMesh[0].posX = mReflectorWidth * 0.27F - mScrollState.mPosition * mReflectorTravel;
        mReflectorMesh[1].posX = mReflectorWidth * 0.81F - mScrollState.mPosition * mReflectorTravel;
        mTrafficMesh[0].posX = mTrafficWidth * 0.09F - mScrollState.mPosition * mTrafficTravel;
        mTrafficMesh[1].posX = mTrafficWidth * 0.42F - mScrollState.mPosition * mTrafficTravel;
        mTrafficMesh[2].posX = mTrafficWidth * 0.7F - mScrollState.mPosition * mTrafficTravel;
        mTrafficMesh[3].posX = mTrafficWidth * 0.94F - mScrollState.mPosition * mTrafficTravel;
        mSkyMesh[0].posX = mSkyWidth * 0.15F - mScrollState.mPosition * mSkyTravel;
        mSkyMesh[1].posX = mSkyWidth * 0.26F - mScrollState.mPosition * mSkyTravel;
        mSkyMesh[2].posX = mSkyWidth * 0.61F - mScrollState.mPosition * mSkyTravel;
        mSkyMesh[3].posX = mSkyWidth * 0.86F - mScrollState.mPosition * mSkyTravel;
    }
}
