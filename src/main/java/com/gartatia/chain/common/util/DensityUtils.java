package com.gartatia.chain.common.util;

import com.gartatia.chain.ApplicationLike;

public class DensityUtils {
	public static int dipToPx(float dipValue) {
		final float scale = ApplicationLike.context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up for positive values, e.g. 5dp at density 1.5 gives 8.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Converts SP to PX, taking the font scale into account.
	 */
	public static int spToPx(int value) {
		final float scale = ApplicationLike.context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(value * scale + 0.5f);
	}
}
