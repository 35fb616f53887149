/*
 * Host helper for Robolectric, which stands in for Android: it plays the part of the system that
 * runs the UI thread until an activity has asked to start the next one.
 */
package com.fenreren.soulsaver2k_premium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

public class Host {

	/** Runs the UI thread until from has started an activity, then gives that intent. */
	public static Intent nextStarted(Activity from) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no activity started by " + from);
	}
}
