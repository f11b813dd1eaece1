package com.melritro.livewallpaper.fireflies.free;

/**
 * Mutable animation state. reset() only restores targetValue and the timer; position, currentBase
 * and the flags keep their values.
 */
public final class MotionState {

	public float	position;
	public float	timer;
	public boolean	active;
	public boolean	visible;
	
	public final float minScale;
	public final float maxScale;
	
	public 	float baseSpeed;
	public 	float baseValue;
	public 	float currentBase;
	public 	float targetValue;
	
	public MotionState(){
		
		active = false;
		visible = true;
		
		this.minScale=0.15f;
		this.maxScale=0.7f;
		
		baseSpeed=0.4f;
		
		baseValue=0.5f;
		currentBase=baseValue;
		targetValue=baseValue;
	}
	
	public final void reset()
	{
		targetValue=baseValue;
		timer=0;
	}
}
