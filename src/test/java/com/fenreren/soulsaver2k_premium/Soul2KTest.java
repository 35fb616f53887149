/*
 * Tests how Soul2K answers engine requests. ShadowJccvt.engineCalls makes an engine call by method
 * name, and ShadowJccvt.calls records what Soul2K sends back to the engine as strings such as
 * "jcOnFeedback(1)". The tests cover purchase results, each way out of the KakaoLinkActivity
 * screen, the store feedback id, purchase logs reaching EnsServer with their parameters and
 * headers, and ENSRequestPurchaseLog success and error reaching a delegate.
 */
package com.fenreren.soulsaver2k_premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.fenreren.network.ENSProtocolException;
import com.fenreren.network.ENSRequest;
import com.fenreren.network.ENSRequestPurchaseLog;
import com.fenreren.network.EnsServer;
import com.fenreren.network.ServerConnection;
import com.jc.ShadowJccvt;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Soul2KTest {

	private Soul2K game;

	@Before
	public void launch() throws Exception {
		EnsServer.start();
		EnsServer.requests.clear();
		game = Robolectric.buildActivity(Soul2K.class).setup().get();
		// Cleared after setup, so calls made during launch are not counted.
		ShadowJccvt.calls.clear();
	}

	@Test
	public void purchaseAnswersUnpaidUnlessTheStoreIsSetPaid() throws Exception {
		ShadowJccvt.engineCalls("userPurchase", "gem_100", 1100);
		Billing.setPaid(true);
		ShadowJccvt.engineCalls("userPurchase", "gem_100", 1100);
		// The paid setting is static, so it is reset for later tests.
		Billing.setPaid(false);
		// One result per purchase, in call order: unpaid first, then paid.
		assertEquals(Arrays.asList("jcOnPurchase(0,0)", "jcOnPurchase(1,0)"), ShadowJccvt.calls);
	}

	/** The engine opens the Kakao screen; what the user does there, and what the engine then hears. */
	private String kakao(boolean kakaoApp, int button) throws Exception {
		// When true, an activity that handles kakaolink VIEW intents is registered, so the screen
		// can hand the link on.
		if (kakaoApp) {
			ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.Link");
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addDataScheme("kakaolink");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(game.getPackageManager()).addActivityIfNotPresent(kakao);
			shadowOf(game.getPackageManager()).addIntentFilterForActivity(kakao, filter);
		}
		ShadowJccvt.engineCalls("openKakaolink");
		ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("Soul2K", opened.intent.getStringExtra("appName"));
		assertEquals("1.0.0", opened.intent.getStringExtra("version"));
		assertEquals("market://details?id=" + game.getPackageName(), opened.intent.getStringExtra("link"));
		KakaoLinkActivity screen = Robolectric.buildActivity(KakaoLinkActivity.class, opened.intent).setup().get();
		// Button 0 stands for the back key.
		if (button == 0) {
			screen.onBackPressed();
		} else {
			screen.findViewById(button).performClick();
		}
		if (button == R.id.kakaoRecommend && kakaoApp) {
			Intent link = shadowOf(screen).getNextStartedActivity();
			assertTrue(link.getDataString().startsWith("kakaolink:") && link.getDataString().contains("appid=" + game.getPackageName()));
		} else if (button == R.id.kakaoRecommend) {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing() && !screen.isFinishing());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.isFinishing());
		// Passes the screen's result code to Soul2K's onActivityResult, as the system would.
		shadowOf(game).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
		// Removes the one recorded call, so the next kakao run reads only its own.
		return ShadowJccvt.calls.remove(0);
	}

	@Test
	public void kakaoRecommendCloseAndBackReachTheEngine() throws Exception {
		// Recommend and close both finish with RESULT_OK and give 1; back gives 0.
		assertEquals("jcOnFeedback(1)", kakao(false, R.id.kakaoRecommend));
		assertEquals("jcOnFeedback(1)", kakao(false, R.id.kakaoClose));
		assertEquals("jcOnFeedback(0)", kakao(false, 0));
		assertEquals("jcOnFeedback(1)", kakao(true, R.id.kakaoRecommend));
	}

	@Test
	public void storeFeedbackOpensTheStorePageAndTheEngineHearsItsId() throws Exception {
		ShadowJccvt.engineCalls("openStoreFeedback", 5);
		ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("market://details?id=" + game.getPackageName(), store.intent.getDataString());
		// The store returns RESULT_CANCELED, yet the engine still gets the id 5 it passed in.
		shadowOf(game).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("jcOnFeedback(5)"), ShadowJccvt.calls);
	}

	@Test
	public void purchaseLogReachesTheEnsServer() throws Exception {
		// A space and a plus in the values check that they arrive unchanged.
		ShadowJccvt.engineCalls("sendPurchaseLog", "UD 1", "MDN+1", 7, "gem_100");
		// Waits for Soul2K to log the request's outcome.
		Host.runUntil(() -> ShadowLog.getLogsForTag("Soul2K").isEmpty() ? null : true);
		EnsServer.Request got = EnsServer.requests.get(0);
		assertEquals("purchase_log", got.service);
		// appId is the engine's 7, version comes from the app, and status "0" is added by the
		// request.
		assertEquals(Map.of("udid", "UD 1", "mdn", "MDN+1", "appId", "7", "version", "1.0.0", "code", "gem_100", "status", "0"), got.params);
		assertEquals("1.0.0", got.headers.getFirst("ENS_version"));
		assertEquals(Build.MODEL, got.headers.getFirst("ENS_model"));
		assertEquals("ENS request completed: ENSRequestPurchaseLog", ShadowLog.getLogsForTag("Soul2K").get(0).msg);
	}

	@Test
	public void purchaseLogResultAndErrorStatusReachTheDelegate() throws Exception {
		AtomicReference<Object> outcome = new AtomicReference<>();
		// Records whichever outcome arrives, so each request's result can be read.
		ENSRequest.Delegate delegate = new ENSRequest.Delegate() {
			public void requestFailed(ENSRequest request, Throwable thrown) {
				outcome.set(thrown);
			}
			public void requestFailed(ENSRequest request, Throwable thrown, byte[] data) {
				outcome.set(data);
			}
			public void requestCompleted(ENSRequest request) {
				outcome.set(((ENSRequestPurchaseLog) request).getResult());
			}
		};
		ServerConnection.getInstance().enqueueRequest(new ENSRequestPurchaseLog("U", "M", 7, "1.0.0", "gem", delegate));
		// getAndSet clears the slot, so the next wait sees only the next outcome.
		assertEquals("OK purchase_log", Host.runUntil(() -> outcome.getAndSet(null)));
		ServerConnection.getInstance().enqueueRequest(new ENSRequestPurchaseLog("", "M", 7, "1.0.0", "gem", delegate));
		// An empty udid is rejected with status 400; it arrives through the two-argument
		// requestFailed as an ENSProtocolException carrying the server's text.
		ENSProtocolException error = (ENSProtocolException) Host.runUntil(outcome::get);
		assertEquals("missing parameter: udid", error.getContent());
		assertTrue(error.getMessage().contains("Status=400"));
	}
}
