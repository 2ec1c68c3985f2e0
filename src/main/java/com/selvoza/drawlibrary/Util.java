package com.selvoza.drawlibrary;

import android.content.Context;

public class Util {

	private static final int MINIMUM_TOUCH_DP = 16;

	/**
	 * Half the side of the square around a point or an item that a finger must reach, in screen
	 * pixels.
	 */
	public static int sMinimumTouchPixels = MINIMUM_TOUCH_DP;

	public static void setMinimumTouchPixels(Context context) {
		sMinimumTouchPixels = (int) (MINIMUM_TOUCH_DP
				* context.getResources().getDisplayMetrics().density);
	}
}
