package com.fenreren.soulsaver2k_premium;

import android.app.Application;
import android.os.Handler;

import com.fenreren.utils.UIThread;

/**
 * The application: gives the running instance to the classes that have no context of their own, and
 * binds UIThread to the UI thread.
 */
public class Soul2KApplication extends Application {

	/**
	 * Null until onCreate below has run.
	 */
	private static Soul2KApplication gApp = null;

	public static Soul2KApplication sharedApplication()
	{
		return gApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gApp = this;
		// A Handler made here binds to the main thread's looper, since Application.onCreate runs
		// on it.
		UIThread.initializeHandler(new Handler());
	}
}
