package com.fenreren.soulsaver2k_premium.q0.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * dp to pixels with the display density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
