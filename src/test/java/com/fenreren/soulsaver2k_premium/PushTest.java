/*
 * Tests Soul2K's push consent and C2DM exchange in Robolectric. Each test starts EnsServer, clears
 * its recorded requests and creates Soul2K, which shows the consent dialog because no choice is
 * stored. The helpers play both sides: consent presses a dialog button, c2dmTakes waits for the
 * service intent the app starts, c2dmAnswers sends the REGISTRATION broadcast and returns Soul2K's
 * first log line, and push sends a RECEIVE broadcast. The tests cover the token reaching ENS, a
 * refusal being remembered, error and deregister results, and notices shown only after a yes.
 */
package com.fenreren.soulsaver2k_premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenreren.network.EnsServer;
import com.fenreren.utils.Utilities;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app = RuntimeEnvironment.getApplication();
	private Soul2K game;

	@Before
	public void launch() throws Exception {
		EnsServer.start();
		// The recorded requests outlive a test, so they are cleared to make index 0 this test's
		// request.
		EnsServer.requests.clear();
		game = Robolectric.buildActivity(Soul2K.class).setup().get();
	}

	private void consent(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The click's follow-up work is posted to the main looper, so it is run before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays C2DM: takes the service intent the app started. */
	private Intent c2dmTakes() throws Exception {
		// getNextStartedService yields null until a start is recorded, and that supplier is what
		// Host.runUntil is given.
		Intent asked = Host.runUntil(() -> shadowOf(app).getNextStartedService());
		assertEquals("com.google.android.gsf", asked.getPackage());
		return asked;
	}

	/** Plays C2DM: answers with the REGISTRATION broadcast, and gives what Soul2K logged. */
	private String c2dmAnswers(String extra, String value) {
		// Cleared first, so the returned line comes from this broadcast only.
		ShadowLog.clear();
		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName()).putExtra(extra, value);
		app.sendBroadcast(answer);
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Soul2K");
		// Null when Soul2K logged nothing for the broadcast.
		return logged.isEmpty() ? null : logged.get(0).msg;
	}

	private void push(String msg, String url) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("msg", msg).putExtra("url", url);
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void consentRegistersAndTheTokenReachesTheEnsServer() throws Exception {
		consent(AlertDialog.BUTTON_POSITIVE);
		Intent register = c2dmTakes();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("push.sender@mail.example", register.getStringExtra("sender"));
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		// The registration_id extra reaches onRegister as a success with that token.
		assertEquals("C2DM registered: true", c2dmAnswers("registration_id", "TOKEN-1"));
		// The token request is sent off the main thread, so the first recorded request is waited
		// for.
		EnsServer.Request sent = Host.runUntil(() -> EnsServer.requests.isEmpty() ? null : EnsServer.requests.get(0));
		assertEquals("register_token", sent.service);
		assertEquals("TOKEN-1", sent.params.get("token"));
		assertEquals(Utilities.getUDID(app), sent.params.get("udid"));
		// The app's version name, read by getVersionName.
		assertEquals("1.0.0", sent.params.get("version"));

		// A second launch with yes stored registers again without a dialog.
		Robolectric.buildActivity(Soul2K.class).setup();
		assertEquals("com.google.android.c2dm.intent.REGISTER", c2dmTakes().getAction());
	}

	@Test
	public void refusalRegistersNothingAndIsNotAskedAgain() throws Exception {
		consent(AlertDialog.BUTTON_NEGATIVE);
		Robolectric.buildActivity(Soul2K.class).setup();
		// Gives any background registration time to start before asserting none did.
		Thread.sleep(100);
		assertNull(shadowOf(app).getNextStartedService());
		// Only the first launch's dialog was ever shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void registrationErrorsAndDeregistrationReachSoul2K() throws Exception {
		consent(AlertDialog.BUTTON_POSITIVE);
		c2dmTakes();
		// ACCOUNT_MISSING and AUTHENTICATION_FAILED both give reason -1; SERVICE_NOT_AVAILABLE
		// gives 0.
		assertEquals("C2DM error: -1", c2dmAnswers("error", "ACCOUNT_MISSING"));
		assertEquals("C2DM error: -1", c2dmAnswers("error", "AUTHENTICATION_FAILED"));
		assertEquals("C2DM error: 0", c2dmAnswers("error", "SERVICE_NOT_AVAILABLE"));
		C2DMManager.sharedInstance().deregister(game);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", c2dmTakes().getAction());
		assertEquals("C2DM deregistered: true", c2dmAnswers("unregistered", "true"));
	}

	@Test
	public void pushMessagesShowOnlyAfterConsent() throws Exception {
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a stored yes, the message shows neither a toast nor a notification.
		push("before", null);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, shadowOf(notices).size());

		consent(AlertDialog.BUTTON_POSITIVE);
		push("新关卡", "http://127.0.0.1/news");
		// The toast and the notification title both carry the "[Soul2K] " prefix.
		assertEquals("[Soul2K] 新关卡", ShadowToast.getTextOfLatestToast());
		Notification shown = shadowOf(notices).getNotification("[Soul2K] 新关卡", 0);
		assertEquals("http://127.0.0.1/news", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
		// An empty url makes the notice open Soul2K instead of a page.
		push("回来玩", "");
		Notification game = shadowOf(notices).getNotification("[Soul2K] 回来玩", 0);
		assertEquals(Soul2K.class.getName(), shadowOf(game.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
