package com.fenreren.soulsaver2k_premium.q0.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fenreren.soulsaver2k_premium.q0.view.CountDownView;

/**
 * Welcome screen: shows the countdown badge, which opens the PSTART activity.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		// CountDownView fills this empty layout; the screen has no content of its own.
		CountDownView.add2Layout(this, layout);
	}
}
