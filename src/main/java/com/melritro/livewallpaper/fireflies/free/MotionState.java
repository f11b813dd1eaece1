package com.melritro.livewallpaper.fireflies.free;

/**
 * Mutable animation state. reset() only restores mTarget and mDelta; mPosition, mVelocity
 * and the flags keep their values.
 */
public final class MotionState {

	public float	mVelocity;
	public float	mDelta;
	public boolean	mAutoScroll;
	public boolean	mReverse;
	
	public final float minScale;
	public final float maxScale;
	
	public 	float mEasing;
	public 	float mOffset;
	public 	float mPosition;
	public 	float mTarget;
	
	public MotionState(){
		
		mAutoScroll = false;
		mReverse = true;
		
		this.minScale=0.15f;
		this.maxScale=0.7f;
		
		mEasing=0.4f;
		
		mOffset=0.5f;
		mPosition=mOffset;
		mTarget=mOffset;
	}
	
	public final void reset()
	{
		mTarget=mOffset;
		mDelta=0;
	}
}
