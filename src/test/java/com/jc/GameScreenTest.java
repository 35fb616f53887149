/*
 * Runs the game activity under Robolectric and checks what crosses the boundary to the engine,
 * whose native calls ShadowJccvt records as text in a shared static list. Each test reads that
 * list through engineHeard and plays the engine's side by invoking jccvt callbacks through
 * ShadowJccvt.engineCalls. The tests cover the lifecycle order, touch scaling, property, resource
 * and path answers, sound slots, vibration and phone calls.
 */
package com.jc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenreren.soulsaver2k_premium.Soul2K;
import com.fenreren.utils.Utilities;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	private ActivityController<Soul2K> game;

	@Before
	public void launch() {
		// The call list is static and outlives a test, so it is emptied before setup drives
		// create, start and resume.
		ShadowJccvt.calls.clear();
		game = Robolectric.buildActivity(Soul2K.class).setup();
	}

	/**
	 * Copies, then clears, so each assertion sees only the calls made since the last read.
	 */
	private List<String> engineHeard() {
		List<String> heard = List.copyOf(ShadowJccvt.calls);
		ShadowJccvt.calls.clear();
		return heard;
	}

	/**
	 * Takes the first child of the content view as the game's surface.
	 */
	private GLGameSurfaceView glView() {
		return (GLGameSurfaceView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The answer comes back as a recorded jcGetSystemProperty(value,size) call. Cutting from the
	 * opening parenthesis to the last comma leaves the value, even if the value itself contains
	 * commas.
	 */
	private String property(String key) throws Exception {
		ShadowJccvt.engineCalls("knlGetSystemProperty", key);
		String heard = engineHeard().get(0);
		return heard.substring("jcGetSystemProperty(".length(), heard.lastIndexOf(','));
	}

	@Test
	public void lifecycleReachesEngineInLandscapeOrderAndFramesAreDrawn() {
		// Setup alone yields start, pause and resume, with width 470 before height 320.
		assertEquals(Arrays.asList("jcOnStart(470,320)", "jcOnPause()", "jcOnResume()"), engineHeard());
		assertEquals(470, jccvt.nDeviceWidth);
		assertEquals(470, jccvt.nPixelWidth);
		GLGameSurfaceView view = glView();
		view.mRenderer.onSurfaceChanged(null, 470, 320);
		view.mRenderer.onDrawFrame(null);
		// Stop adds no call: the expected calls after the frame are only pause, resume, pause and
		// destroy.
		game.pause().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("jcSetupView(470,320)", "jcOnFlushLcd()", "jcOnPause()", "jcOnResume()", "jcOnPause()", "jcOnDestroy()"), engineHeard());
	}

	@Test
	public void touchesAreScaledCodedAndRepeatedMovesDropped() throws Exception {
		// An LCD of 235x160 on a 470x320 view halves coordinates, so the down at 100,50 arrives as
		// 50,25.
		ShadowJccvt.engineCalls("userLcdSize", 235, 160);
		engineHeard();
		GLGameSurfaceView view = glView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 101, 51, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 60, 0));
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 110; at[0].y = 60; at[1].x = 200; at[1].y = 100;
		// The second pointer goes down at 200,100 and arrives as 100,50 with event code 11. The
		// first move, to 101,51, is expected to send nothing.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 60, 0));
		assertEquals(Arrays.asList("jcOnTouchEvent(1,50,25)", "jcOnTouchEvent(2,55,30)", "jcOnTouchEvent(11,100,50)", "jcOnTouchEvent(3,55,30)"), engineHeard());
	}

	@Test
	public void engineQueriesAndAssets() throws Exception {
		engineHeard();
		TelephonyManager phone = (TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("+821012345678");
		shadowOf(phone).setDeviceId("356938035643809");
		// Clears the cached UDID so the next query builds it from the shadowed phone.
		ReflectionHelpers.setStaticField(Utilities.class, "udid", null);
		// The expected number lacks the leading +82.
		assertEquals("1012345678", property("PHONENUMBER"));
		assertEquals(android.os.Build.MODEL, property("PHONEMODEL"));

		// The key is these bytes padded with zeros to 32, and the IV is its first 16 bytes. The
		// test decrypts the Base64 answer to get back the full number.
		byte[] key = Arrays.copyOf("YOUR_AES_KEY".getBytes("UTF-8"), 32);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
		assertEquals("+821012345678", new String(aes.doFinal(Base64.decode(property("CRYPTPHONENUMBER"), 0)), "UTF-8"));

		String udid = property("UDID");
		assertTrue(udid.matches("[0-9A-F]{32}"));
		// Clearing the cache again checks that the UDID comes out the same when rebuilt.
		ReflectionHelpers.setStaticField(Utilities.class, "udid", null);
		assertEquals(udid, property("UDID"));

		assertTrue((Integer) ShadowJccvt.engineCalls("knlGetFreeMemory") <= (Integer) ShadowJccvt.engineCalls("knlGetTotalMemory"));
		assertTrue((Integer) ShadowJccvt.engineCalls("fsAvailableSpace") <= (Integer) ShadowJccvt.engineCalls("fsTotalSpace"));
		assertEquals(14, ShadowJccvt.engineCalls("knlGetResourceID", "stage1.dat"));
		assertEquals(-1, ShadowJccvt.engineCalls("knlGetResourceID", "missing.dat"));
		// The content reaches the engine by jcGetResource. Its size is 14, since "stage one map\n"
		// has 14 characters.
		assertEquals(0, ShadowJccvt.engineCalls("knlGetResource", "stage1.dat"));
		assertEquals(-1, ShadowJccvt.engineCalls("knlGetResource", "missing.dat"));
		ShadowJccvt.engineCalls("userGetPathName");
		String path = game.get().getFilesDir().getAbsolutePath();
		assertEquals(Arrays.asList("jcGetResource(stage one map\n,14)", "jcGetPathName(" + path + "," + path.length() + ")"), engineHeard());
	}

	@Test
	public void soundPlaysLoopsStopsAndPauseStopsAll() throws Exception {
		// Each shadowed clip reports a 1000 ms duration, so the players can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Reaches the player slots through the listener's mMda field mps.
		MediaPlayer[] players = ReflectionHelpers.getField(((jcrun) ReflectionHelpers.getStaticField(jccvt.class, "evt2listener")).mMda, "mps");
		ShadowJccvt.engineCalls("mdaClipAllocPlayer", 0, "beep.wav");
		ShadowJccvt.engineCalls("mdaClipAllocPlayer", 1, "beep.wav");
		ShadowJccvt.engineCalls("mdaClipPlay", 0, 1);
		ShadowJccvt.engineCalls("mdaClipPlay", 1, 0);
		assertTrue(players[0].isPlaying() && players[0].isLooping());
		assertTrue(players[1].isPlaying() && !players[1].isLooping());
		ShadowJccvt.engineCalls("mdaClipVolume", 0, 50);
		// Volume 50 becomes 0.5.
		assertEquals(0.5f, shadowOf(players[0]).getLeftVolume(), 0f);
		ShadowJccvt.engineCalls("mdaClipStop", 0);
		assertFalse(players[0].isPlaying() || players[0].isLooping());
		game.pause();
		// Pausing the activity stops slot 1 too, although it was never stopped by the engine.
		assertFalse(players[1].isPlaying());
	}

	@Test
	public void vibrateAndPhoneCallReachAndroid() throws Exception {
		ShadowJccvt.engineCalls("mdaVibrate", 200);
		assertEquals(200, shadowOf((Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Expected to start ACTION_CALL on a tel: URI with the number unchanged.
		ShadowJccvt.engineCalls("phnCallPlace", "0101234");
		Intent call = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0101234", call.getDataString());
	}
}
