/*
 * Replacement of Kakao's KakaoLink class, which is outside code: it builds the kakaolink: intent
 * that hands a recommendation to the Kakao app, and tells whether an installed app takes it.
 */
package com.fenreren.soulsaver2k_premium;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KakaoLink {

	private Context context;
	private Intent intent;

	public KakaoLink(Context context, String url, String appId, String appVersion, String message,
			String appName, String encoding) throws UnsupportedEncodingException {
		this.context = context;
		String uri = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVersion, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	public Intent getIntent() {
		return intent;
	}

	public boolean isAvailable() {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
