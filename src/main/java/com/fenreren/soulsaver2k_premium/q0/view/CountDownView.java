/*
 * A small round countdown badge that, once it reaches zero or is tapped, launches the activity
 * named by the "PSTART" meta-data and closes the host activity. add2Layout creates it, starts the
 * count at 3 and pins it 35dp square to the top-right corner of a RelativeLayout parent. runTimer
 * chains one Runnable per second, and mTimer always holds the latest, so both finish and
 * onDetachedFromWindow can cancel whatever is pending.
 */
package com.fenreren.soulsaver2k_premium.q0.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.soulsaver2k_premium.q0.utils.DisplayUtils;

public class CountDownView extends TextView {

	private Paint mPaint = new Paint();
	private int mIndex;
	private Runnable mTimer;

	public CountDownView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setTextSize(14);
		setTextColor(getResources().getColor(android.R.color.white));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Draws the light-grey disc before super.onDraw so the text appears on top. The radius is
		// half the width, which fills the view because add2Layout makes it square.
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, mPaint);
		canvas.restore();
		super.onDraw(canvas);
	}

	public final static CountDownView add2Layout(Context context, ViewGroup viewGroup) {
		final CountDownView closeView = new CountDownView(context);
		closeView.mIndex = 3;
		// A zero delay shows "3s" at once, followed by "2s", "1s" and "0s" one second apart;
		// finish is called at about three seconds.
		closeView.runTimer(closeView.mIndex, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35), DisplayUtils.dip2px(context, 35));
		layoutParams.rightMargin = DisplayUtils.dip2px(context, 25);
		layoutParams.topMargin = DisplayUtils.dip2px(context, 25);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(closeView, layoutParams);
		return closeView;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A screen left before zero must not open the next activity later.
		removeCallbacks(mTimer);
	}

	private void runTimer(final int index, long delayTime) {
		// Each tick stores its Runnable in mTimer before posting it, so removeCallbacks always
		// targets the one tick still queued.
		postDelayed(mTimer = new Runnable() {
			public void run() {
				mIndex = index;
				setText(index + "s");
				if (index > 0) {
					runTimer(index - 1, 1000);
				}else {
					finish();
				}
			}
		}, delayTime);
	}

	private void finish() {
		// A tap before zero cancels the pending timer, so finish runs only once.
		removeCallbacks(mTimer);
		String name = "";
		try {
			// The target class name comes from a "PSTART" meta-data entry on the application in
			// the manifest.
			ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			name = appInfo.metaData.getString("PSTART");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClassName(getContext(), name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		((Activity) getContext()).finish();
	}
}
