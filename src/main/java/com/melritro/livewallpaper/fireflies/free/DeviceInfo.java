package com.melritro.livewallpaper.fireflies.free;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

//=====================================================================
public final class DeviceInfo
{
	// ==========================================
	// Variables
	// ==========================================

	private final Context context;							// Contains a reference to the context of the live wallpaper
	/**
	 * previousTilt keeps the raw value from the last call so outward motion can be detected.
	 */
	private float tilt, previousTilt;						// Current tilt, and the previous tilt
	private boolean launcherDetected = false;				// Is the launcher process detected in the foreground?
	private boolean swipeTriggered = false;					// Has the device currently triggered a swipe for the wallpaper?

	// ==========================================
	// Methods
	// ==========================================

	/**
	 * Creates a new DeviceInfo object.
	 * @param context Contains a reference to the context of the live wallpaper.
	 */
	public DeviceInfo(Context context)
	{
		// Store the context
		this.context = context;
	} /* end constructor */

	/**
	 * Filters the tilt and returns a value that should be used in the program.
	 *
	 * While the launcher is detected in portrait orientation, the tilt is
	 * rescaled and clamped; moving far enough past either edge marks a
	 * swipe and turns the launcher detection off.
	 *
	 * @param tilt Tilt value 0-1, defining the tilt of the device;
	 * 				0 = Fully left
	 * 				1 = Fully right
	 * @return Filtered tilt value we should use.
	 */
	public final float filterTilt(float tilt)
	{
		// Store the previous tilt value
		this.previousTilt = this.tilt;
		// The raw value is stored before any rescaling, so later comparisons use raw tilts.
		this.tilt = tilt;

		// If the launcher is in the foreground
		if (launcherDetected && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Rescale the tilt around the first quarter of the range
			float tiltAdjusted = (tilt - 0.25F) * 2;

			// If we are outside the boundaries
			if (tiltAdjusted > 1.0F)
			{
				// And still moving outwards past the margin
				if (this.tilt > previousTilt && tiltAdjusted >= 1.1F)
				{
					// Needs a raw tilt of 0.8 or more ((0.8 - 0.25) * 2 = 1.1) while increasing.
					// Once set, rescaling stays off for good.
					launcherDetected = false;
					swipeTriggered = true;
				} /* end if */

				// Raw tilts 0.25..0.75 map to 0..1, and anything beyond is clamped.
				tiltAdjusted = 1.0F;
			}
			else if (tiltAdjusted < 0.0F)
			{
				// And still moving outwards past the margin
				if (this.tilt < previousTilt && tiltAdjusted <= -0.1F)
				{
					// Needs a raw tilt of 0.2 or less ((0.2 - 0.25) * 2 = -0.1) while decreasing.
					launcherDetected = false;
					swipeTriggered = true;
				} /* end if */

				tiltAdjusted = 0.0F;
			} /* end if */

			// Store the adjusted tilt value
			tilt = tiltAdjusted;
		} /* end if */

		// Returns the raw tilt unless the launcher is detected and the device is in portrait.
		return tilt;
	} /* end filterTilt */

	/**
	 * Returns whether the launcher process is detected or not.
	 * @return True/False depending on whether the system launcher process is active.
	 */
	public final boolean isLauncherForeground()
	{
		// Restrict this check to API level 13-15
		// If we've had a swipe, deactivate detection altogether
		if (swipeTriggered)
		{
			// swipeTriggered is never cleared here, so detection stays off for this object's
			// lifetime.
			launcherDetected = false;
		}
		else
		{
			// Outside API 13..15 the check is skipped and the launcher is never reported.
			if (Build.VERSION.SDK_INT >= 13 && Build.VERSION.SDK_INT <= 15)
			{
				// Retrieve the activity manager
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

				// Get a list of running processes
				List<ActivityManager.RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();

				// Loop through tasks
				for (int i = 0; i < runningTasks.size(); i++)
				{
					// We are looking for the launcher string
					if (runningTasks.get(i).processName.equals("com.android.launcher"))
					{
						// Update variables and return true
						launcherDetected = true;
						// This is the only path that returns true.
						return true;
					} /* end if */
				} /* end for i */
			} /* end if */

			launcherDetected = false;
		} /* end if */

		return false;
	} /* end isLauncherForeground */

	/**
	 * Returns the raw display dimensions, ordered to match the current orientation.
	 * @return Size of the display.
	 */
	public final Point getScreenSize()
	{
		if (Build.VERSION.SDK_INT >= 13)
		{
			try
			{
				// Fetch dimensions using method reflection
				WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				// Looked up by reflection. If the method is missing, the exception is caught below
				// and the plain display size is used.
				Method mGetRawWidth = Display.class.getMethod("getRawWidth");
				Method mGetRawHeight = Display.class.getMethod("getRawHeight");
				int height = ((Integer) mGetRawHeight.invoke(display)).intValue();
				int width = ((Integer) mGetRawWidth.invoke(display)).intValue();

				// Make sure the resolution corresponds to the orientation
				int orientation = context.getResources().getConfiguration().orientation;
				int resultWidth;
				int resultHeight;
				// Raw sizes may not follow the rotation, so they are swapped until portrait has
				// height > width and landscape has width > height.
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					if (height > width)
					{
						resultWidth = width;
						resultHeight = height;
					}
					else
					{
						resultWidth = height;
						resultHeight = width;
					} /* end if */
				}
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE && height < width)
				{
					resultWidth = width;
					resultHeight = height;
				}
				else
				{
					resultWidth = height;
					resultHeight = width;
				} /* end if */

				// Return size
				return new Point(resultWidth, resultHeight);
			}
			catch (Exception e)
			{
				// Any failure falls through to getWidth()/getHeight().
				e.printStackTrace();
			} /* end try */
		} /* end if */

		// Return deprecated values
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return new Point(display.getWidth(), display.getHeight());
	} /* end getScreenSize */
} /* end DeviceInfo */
