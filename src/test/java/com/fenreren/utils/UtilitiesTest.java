/*
 * Tests Utilities.checkNetworkAccessibility with its message flag on. Airplane mode wins even with
 * mobile and Wi-Fi both connected. A mobile connection gives NETWORK_ON_MOBILE with the 3G
 * message, Wi-Fi alone gives NETWORK_ON_WIFI with no toast, and no connection gives
 * NETWORK_OFFLINE with its message.
 */
package com.fenreren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.fenreren.soulsaver2k_premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

	private void connect(int type, boolean connected) {
		// Replaces the stored info for one network type.
		connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void assertStatus(int expected, Integer message) {
		// Reset so only this call's toast is seen.
		ShadowToast.reset();
		assertEquals(expected, Utilities.checkNetworkAccessibility(true, activity));
		if (message == null) {
			assertNull(ShadowToast.getLatestToast());
		} else {
			assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void networkStatusAndItsMessage() {
		connect(ConnectivityManager.TYPE_MOBILE, true);
		connect(ConnectivityManager.TYPE_WIFI, true);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertStatus(Utilities.NETWORK_AIRPLANE, R.string.network_airplane);

		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		// With both connected, mobile is reported rather than Wi-Fi.
		assertStatus(Utilities.NETWORK_ON_MOBILE, R.string.network_3g);

		connect(ConnectivityManager.TYPE_MOBILE, false);
		// Wi-Fi alone shows no message.
		assertStatus(Utilities.NETWORK_ON_WIFI, null);

		connect(ConnectivityManager.TYPE_WIFI, false);
		assertStatus(Utilities.NETWORK_OFFLINE, R.string.network_offline);
	}
}
