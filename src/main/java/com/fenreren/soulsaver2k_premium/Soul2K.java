package com.fenreren.soulsaver2k_premium;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.jc.jccvt;
import com.jc.jcrun;

/**
 * The game screen: starts the engine through jcrun and shows its GL view.
 */
public class Soul2K extends Activity {

	private jcrun mRun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The engine works in landscape order: the longer side is the width.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		jccvt.nDeviceWidth = Math.max(dm.widthPixels, dm.heightPixels);
		jccvt.nDeviceHeight = Math.min(dm.widthPixels, dm.heightPixels);

		mRun = new jcrun();
		jccvt.setListener2(mRun);
		mRun.setContext(this);
		setContentView(mRun.mGLView);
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
}
