/*
 * Device and network helpers shared as static methods. getEncryptedMDN and getUDID each compute a
 * value once and cache it in a static field for the life of the process. checkNetworkAccessibility
 * classifies the connection and can report it through showMessage, which keeps at most one toast
 * on screen.
 */
package com.fenreren.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.fenreren.soulsaver2k_premium.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utilities 
{
	private final static String APPLICATION_PREFIX_PACKAGE = "com.fenreren.";

	/**
	 * Returns the cached value when present. Otherwise it encrypts the line-1 phone number and
	 * caches the result, returning null when the number is missing or encryption throws, in which
	 * case the next call tries again.
	 */
	public static String getEncryptedMDN(Context context)
	{
		String encrypted = null;
		if (mdn != null)
		{
			encrypted = mdn;
		}
		else
		{
			TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tMgr != null)
			{
				try
				{
					String phoneNumber = tMgr.getLine1Number();
					if (phoneNumber != null)
					{
						AES256Crypto crypto = new AES256Crypto("YOUR_AES_KEY");
						encrypted = crypto.encrypt(phoneNumber);
						mdn = encrypted;
					}
					else
					{
						return null;
					}
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}
		return encrypted;
	}

	public static final char toHexChar(int i)
	{
		// Uses only the low four bits, so callers can pass a sign-extended byte. The byte 0xAB is
		// -85; -85 >> 4 is -6, whose low bits give 'A', and -85 itself gives 'B', so the pair
		// produces "AB".
		int i1 = i & 0xf;
		if (i1 >= 0 && i1 <= 9)
		{
			return (char)(i1 + '0');
		}
		else if (i1 >= 10 && i1 <= 15)
		{
			return (char)((i1 - 10) + 'A');
		}
		else
		{
			return '?';
		}
	}

	protected static String createMachineIdAppPrefix(Context context)
	{
		String applicationPackage = context.getPackageName();
		// Example: "com.fenreren.app" yields "app"; other packages yield "".
		if (applicationPackage.startsWith(APPLICATION_PREFIX_PACKAGE))
		{
			return applicationPackage.substring(APPLICATION_PREFIX_PACKAGE.length());
		}
		else
		{
			return "";
		}
	}

	/**
	 * Process-wide caches: once set, later calls return them unchanged.
	 */
	private static String udid = null;
	private static String mdn = null;
	public static String getUDID(Context context)
	{
		String udid_string = null;

		if (udid != null)
		{
			udid_string = udid;
		}
		else
		{
			String uuid = null;
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				try
				{
					String id = tm.getDeviceId();
					if (id != null)
					{
						// Hashes the package suffix, "IMEI#:" and the device id with MD5. The 16
						// digest bytes become 32 uppercase hex characters, high nibble first.
						String temp = String.format("%sIMEI#:%s", createMachineIdAppPrefix(context), id);
						MessageDigest digest = MessageDigest.getInstance("MD5");
						digest.update(temp.getBytes());
						StringBuffer sbuffer = new StringBuffer();
						byte[] digestBytes = digest.digest();
						for (int index = 0; index < digestBytes.length; index++)
						{
							sbuffer.append(toHexChar(digestBytes[index] >> 4)).append(toHexChar(digestBytes[index]));
						}
						uuid = sbuffer.toString();
						udid = uuid;
					}
				}
				catch (UnsupportedOperationException exception)
				{
					Log.w("Fenreren", "Unable to generate UUID from device ID", exception);
				}
				catch (NoSuchAlgorithmException exception1)
				{
					Log.w("Fenreren", "Unable to generate UUID with MD5", exception1);
				}
			}

			// Falls back to a random UUID when there is no telephony service, no device id, or
			// either caught exception. That id lasts only until the process ends.
			if (udid == null)
			{
				uuid = UUID.randomUUID().toString();
				udid = uuid;
			}
            udid_string = udid;
		}
		return udid_string;
	}

	private static Toast singletonToast = null;

	public static void showMessage(Activity activityParent, String message)
	{
		// Cancelling the previous toast first keeps rapid calls from queuing messages behind one
		// another.
		if (singletonToast != null)
		{
			singletonToast.cancel();
			singletonToast = null;
		}
		singletonToast = Toast.makeText(activityParent, message, Toast.LENGTH_SHORT);
		singletonToast.show();
	}

	// Network connection status
	public static final int NETWORK_OFFLINE			= 0;
	public static final int NETWORK_AIRPLANE 		= 1;
	public static final int NETWORK_ON_WIFI 		= 2;
	public static final int NETWORK_ON_MOBILE 		= 3;
	public static final int NETWORK_ON_MOBILE_LTE 	= 4;

	/**
	 * Checks run in a fixed order: airplane mode, then mobile, then WiMAX, then Wi-Fi. The first
	 * match wins, so a device with both mobile and Wi-Fi connected reports NETWORK_ON_MOBILE. A
	 * Wi-Fi connection never shows a toast.
	 */
	public static int checkNetworkAccessibility(boolean bShowAlert, Activity activityParent)
	{
		// Check whether airplane mode
		boolean bAirplaneModeOn = (Settings.System.getInt(activityParent.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
		if (bAirplaneModeOn)
		{
			if (bShowAlert)
			{
				showMessage(activityParent, activityParent.getString(R.string.network_airplane));
			}
			return NETWORK_AIRPLANE;
		}

		ConnectivityManager connManager = (ConnectivityManager)activityParent.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo;

		// Check mobile network connection
		networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			if (bShowAlert)
			{
				showMessage(activityParent, activityParent.getString(R.string.network_3g));
			}
			return NETWORK_ON_MOBILE;
		}

		// Check WiMAX network connection
		networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			if (bShowAlert)
			{
				showMessage(activityParent, activityParent.getString(R.string.network_3g));
			}
			return NETWORK_ON_MOBILE_LTE;
		}

		// Check WiFi connection
		networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			return NETWORK_ON_WIFI;
		}

		if (bShowAlert)
		{
			showMessage(activityParent, activityParent.getString(R.string.network_offline));
		}
		return NETWORK_OFFLINE;
	}
}
