/*
 * The game activity sizes the native engine to the screen with the long side as width, builds
 * jcrun, sets this activity and jcrun as the jccvt listeners, and shows jcrun's GL view. Each
 * engine request starts a billing call, a child activity or a queued ENS request, and its answer
 * goes back through jccvt.jcOnPurchase or jccvt.jcOnFeedback. The push choice is kept in shared
 * preferences, and once it is yes every creation registers with C2DM, whose token onRegister
 * forwards to ENS. Lifecycle calls are passed on to mRun.
 */
package com.fenreren.soulsaver2k_premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.fenreren.network.ENSProtocolException;
import com.fenreren.network.ENSRequest;
import com.fenreren.network.ENSRequestPurchaseLog;
import com.fenreren.network.ENSRequestRegisterToken;
import com.fenreren.network.ServerConnection;
import com.fenreren.utils.Utilities;
import com.jc.jccvt;
import com.jc.jcrun;

/**
 * The game screen: starts the engine through jcrun and shows its GL view, and answers the engine's
 * purchase, Kakao link, store feedback and purchase-log requests. It asks once whether the user
 * wants push notices and, when so, registers with C2DM and sends the token to the ENS server.
 */
public class Soul2K extends Activity implements jccvt.Event1Listener, jccvt.Event3Listener, ENSRequest.Delegate,
		C2DMManager.C2DMRegisterDelegate {

	/** What jcOnPurchase gives the engine as the purchase result. */
	public static final int PURCHASE_UNPAID = 0;
	/**
	 * Sent when Billing.purchase returns true; every other outcome sends PURCHASE_UNPAID.
	 */
	public static final int PURCHASE_PAID = 1;
	/** What jcOnFeedback gives the engine when the Kakao screen comes back. */
	public static final int KAKAO_CANCELED = 0;
	/**
	 * Sent only when the KakaoLinkActivity screen finishes with RESULT_OK; any other result code,
	 * back included, sends KAKAO_CANCELED.
	 */
	public static final int KAKAO_OK = 1;

	/**
	 * onActivityResult tells the two child screens apart by these codes, so they must differ.
	 */
	private static final int REQUEST_KAKAO = 1;
	private static final int REQUEST_FEEDBACK = 2;

	/** The app's id on the ENS server. */
	private static final int ENS_APP_ID = 1;
	/** The user's push choice, read by Soul2KBroadcastReceiver: int decided, 1 for yes. */
	private static final String PUSH_PREFERENCES = "PUSHNOTI_K_PREMIUM_v0";
	/**
	 * The key's absence, not its value, is what makes onCreate show the dialog.
	 */
	private static final String PUSH_DECIDED = "decided";
	private static final int PUSH_YES = 1;
	/**
	 * Refusal is written too, so the key exists and the question is not asked again.
	 */
	private static final int PUSH_NO = 2;

	private jcrun mRun;
	/**
	 * Set by openStoreFeedback and handed back unchanged when the store screen returns; a second
	 * request before the first returns overwrites it.
	 */
	private int mFeedbackId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features must be requested before content is set, so this stays above
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The engine works in landscape order: the longer side is the width.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A 720x1280 portrait display gives width 1280 and height 720.
		jccvt.nDeviceWidth = Math.max(dm.widthPixels, dm.heightPixels);
		jccvt.nDeviceHeight = Math.min(dm.widthPixels, dm.heightPixels);

		mRun = new jcrun();
		jccvt.setListener1(this);
		jccvt.setListener2(mRun);
		jccvt.setListener3(this);
		mRun.setContext(this);
		setContentView(mRun.mGLView);

		SharedPreferences push = getSharedPreferences(PUSH_PREFERENCES, MODE_PRIVATE);
		// First launch: nothing is registered here; registration waits for the dialog's yes.
		if (!push.contains(PUSH_DECIDED)) {
			askPush();
		} else if (push.getInt(PUSH_DECIDED, 0) == PUSH_YES) {
			// A stored yes re-registers on every creation, without asking.
			C2DMManager.sharedInstance().register(this, this);
		}
	}

	private void askPush() {
		// One listener serves both buttons and reads which one from `which`.
		DialogInterface.OnClickListener decide = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int decided = which == DialogInterface.BUTTON_POSITIVE ? PUSH_YES : PUSH_NO;
				// commit writes at once, so the choice is stored before any registration starts or
				// the activity is created again.
				getSharedPreferences(PUSH_PREFERENCES, MODE_PRIVATE).edit().putInt(PUSH_DECIDED, decided).commit();
				if (decided == PUSH_YES) {
					C2DMManager.sharedInstance().register(Soul2K.this, Soul2K.this);
				}
			}
		};
		// Not cancelable, so the dialog cannot be dismissed without a choice, which would leave
		// the key unset and ask again next launch.
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon)
				.setMessage("是否接收游戏的推送通知？").setCancelable(false)
				.setPositiveButton("是", decide).setNegativeButton("否", decide).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		mRun.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mRun.onPause();
	}

	@Override
	public void onDestroy() {
		mRun.onDestroy();
		super.onDestroy();
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version then goes into the Kakao extras and every ENS request.
			return "";
		}
	}

	private String getStoreURL() {
		// Built from the package name; used as the Kakao link and as the store page for feedback.
		return "market://details?id=" + getPackageName();
	}

	public void userPurchase(String pcode, int price) {
		// The purchase result is known at once; the second jcOnPurchase argument is always 0.
		boolean paid = Billing.purchase(pcode, price);
		Log.v("Soul2K", "purchase " + pcode + " (" + price + "): " + (paid ? "paid" : "unpaid"));
		jccvt.jcOnPurchase(paid ? PURCHASE_PAID : PURCHASE_UNPAID, 0);
	}

	public void openKakaolink() {
		Intent intent = new Intent(this, KakaoLinkActivity.class);
		intent.putExtra("appName", getString(R.string.app_name));
		intent.putExtra("appId", getPackageName());
		intent.putExtra("version", getVersionName());
		intent.putExtra("msg", "我在玩" + getString(R.string.app_name) + "，快来一起玩吧！");
		intent.putExtra("link", getStoreURL());
		// The outcome arrives in onActivityResult under REQUEST_KAKAO.
		startActivityForResult(intent, REQUEST_KAKAO);
	}

	public void openStoreFeedback(int id) {
		mFeedbackId = id;
		// Any app that handles this URI may open; its result code is not used.
		startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreURL())), REQUEST_FEEDBACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_KAKAO) {
			// The screen's close button also returns RESULT_OK, so only back gives 0.
			jccvt.jcOnFeedback(resultCode == RESULT_OK ? KAKAO_OK : KAKAO_CANCELED);
		} else if (requestCode == REQUEST_FEEDBACK) {
			jccvt.jcOnFeedback(mFeedbackId);
		}
	}

	public void sendPurchaseLog(String udid, String mdn, int appId, String pcode) {
		// The appId given by the engine is passed through, unlike the fixed ENS_APP_ID used for
		// tokens; the outcome comes back to the delegate methods below.
		ServerConnection.getInstance().enqueueRequest(new ENSRequestPurchaseLog(udid, mdn, appId, getVersionName(), pcode, this));
	}

	public void onRegister(boolean result, String key) {
		Log.v("Soul2K", "C2DM registered: " + result);
		// A failed registration sends nothing; registration errors come through onError.
		if (result) {
			String mdn = Utilities.getEncryptedMDN(this);
			// A missing MDN is sent as "0", so the token request always carries one.
			if (mdn == null) {
				mdn = "0";
			}
			ServerConnection.getInstance().enqueueRequest(
					new ENSRequestRegisterToken(Utilities.getUDID(this), mdn, ENS_APP_ID, getVersionName(), key, this));
		}
	}

	public void onDeregister(boolean result) {
		Log.v("Soul2K", "C2DM deregistered: " + result);
	}

	public void onError(int reason) {
		Log.v("Soul2K", "C2DM error: " + reason);
	}

	public void requestFailed(ENSRequest request, Throwable thrown) {
		// Only ENSProtocolException carries the server's body; other failures log an empty suffix,
		// and a null message prints as "null".
		String content = thrown instanceof ENSProtocolException ? ((ENSProtocolException) thrown).getContent() : "";
		Log.w("Soul2K", "ENS request failed: " + thrown.getMessage() + " " + content, thrown);
	}

	public void requestFailed(ENSRequest request, Throwable thrown, byte[] data) {
		// The response bytes are dropped; both failure forms log alike.
		requestFailed(request, thrown);
	}

	public void requestCompleted(ENSRequest request) {
		// Logs the simple class name, for example ENSRequestPurchaseLog.
		Log.v("Soul2K", "ENS request completed: " + request.getClass().getSimpleName());
	}
}
