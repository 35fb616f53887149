package com.fenreren.soulsaver2k_premium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenreren.network.EnsServer;
import android.os.Looper;

import com.fenreren.soulsaver2k_premium.q0.app.StartActivity;
import com.fenreren.soulsaver2k_premium.q0.app.WelcomeActivity;
import com.jc.ShadowJccvt;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: launches the app in Robolectric as Android would, from StartActivity through
 * the welcome countdown to the game screen, and prints each step and the engine's calls.
 * Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Started before any activity, so ENS requests made during launch have a server to reach.
		EnsServer.start();
		System.out.println("ENS server stand-in at " + System.getProperty("ens.baseurl"));
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// Each activity is built from the intent the previous one started, as Android would pass
		// it on.
		Intent next = Host.nextStarted(start.get());
		System.out.println("StartActivity -> " + next.getComponent().getClassName());

		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
		System.out.println("WelcomeActivity: countdown of 3s");
		// The countdown runs on the main looper. Unless its clock is advanced, WelcomeActivity
		// starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next = Host.nextStarted(welcome.get());
		System.out.println("WelcomeActivity -> " + next.getComponent().getClassName());

		ActivityController<Soul2K> game = Robolectric.buildActivity(Soul2K.class, next).setup();
		System.out.println("Soul2K started");
		// Drives onPause and onDestroy, which hand on to mRun.
		game.pause().stop().destroy();
		System.out.println("Soul2K paused and destroyed");
		for (String call : ShadowJccvt.calls) {
			System.out.println("engine: " + call);
		}
	}
}
