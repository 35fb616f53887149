/*
 * Tests the countdown badge that WelcomeActivity adds. It shows "3s", counts down once a second on
 * the main looper, and at zero opens Soul2K and finishes the activity. A tap opens Soul2K at once
 * and the timer then opens nothing more, and destroying the activity before zero stops it.
 */
package com.fenreren.soulsaver2k_premium.q0.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.fenreren.soulsaver2k_premium.Soul2K;
import com.fenreren.soulsaver2k_premium.q0.app.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

	private ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
	private WelcomeActivity welcome = controller.get();

	private CountDownView badge() {
		ViewGroup content = welcome.findViewById(android.R.id.content);
		// The badge is the first child of the RelativeLayout set as content.
		return (CountDownView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private void assertOpenedPstart() {
		assertEquals(Soul2K.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void timerCountsDownThreeSecondsThenOpensPstart() {
		// Runs the first tick so the text is in place.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3s", badge().getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1s", badge().getText().toString());
		// At one second left, nothing has been opened yet.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertOpenedPstart();
	}

	@Test
	public void tapOpensPstartAtOnceAndOnlyOnce() {
		badge().performClick();
		assertOpenedPstart();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Left to run out after the tap, the timer starts nothing else.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void leavingAtOneSecondOpensNothing() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Destroyed with one second left.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
