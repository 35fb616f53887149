/*
 * Host helper for Robolectric, which stands in for Android: it plays the part of the system that
 * runs the UI thread while other threads work, until what a run waits for has come.
 */
package com.fenreren.soulsaver2k_premium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.Supplier;

public class Host {

	/** Runs the UI thread until until gives a value, and gives that value. */
	public static <T> T runUntil(Supplier<T> until) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("waited 10 s in vain");
	}

	/** Runs the UI thread until from has started an activity, and gives that intent. */
	public static Intent nextStarted(Activity from) throws InterruptedException {
		return runUntil(() -> shadowOf(from).getNextStartedActivity());
	}
}
