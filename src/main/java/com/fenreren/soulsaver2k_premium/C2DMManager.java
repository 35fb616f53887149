/*
 * Starts C2DM registration and unregistration on daemon threads by sending service intents, and
 * passes the results back to one shared delegate. The broadcast receiver calls the static fire
 * methods when replies arrive. A delegate must be set through register or deregister before a
 * result can reach it; until then, replies are dropped.
 */
package com.fenreren.soulsaver2k_premium;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

public class C2DMManager {

	/**
	 * Created lazily by sharedInstance; the static fire methods read it directly, so they do
	 * nothing until an instance exists.
	 */
	static private C2DMManager gMgr = null;
	
	private C2DMRegisterHandler registerHandler;
	private C2DMDeregisterHandler deregisterHandler;
	
	/**
	 * Only one delegate at a time: each register or deregister call replaces it, and later results
	 * from either operation go to the latest one.
	 */
	private C2DMRegisterDelegate callback;
	
	static public C2DMManager sharedInstance()
	{
		if( gMgr == null )
			gMgr = new C2DMManager();
		
		return gMgr;
	}
	
	private C2DMManager()
	{
	}
	
	public static void fireRegisterResult(boolean success, String key)
	{
		
		if( gMgr != null && gMgr.callback != null )
			gMgr.callback.onRegister(success, key);
	}
	
	public static void fireDeregisterResult(boolean success)
	{
		if( gMgr != null && gMgr.callback != null )
			gMgr.callback.onDeregister(success);
	}

	public static void fireErrorResult(int errorcode)
	{
		if( gMgr != null && gMgr.callback != null )
			gMgr.callback.onError(errorcode);
	}
	
	
	public void register(C2DMRegisterDelegate delegate, Activity context)
	{
		synchronized(this) {
			callback = delegate;
			
			Log.v("C2DM", "try register C2DM");
			
			// Each call builds a new thread, and the activity is kept so the PendingIntent that
			// identifies the app can be created from it.
			registerHandler  = new C2DMRegisterHandler(context);
			registerHandler.setDaemon(true);
			registerHandler.start();
		}
	}
	
	public void deregister(C2DMRegisterDelegate delegate)
	{
		synchronized(this) {

			callback = delegate;
			deregisterHandler = new C2DMDeregisterHandler();
			deregisterHandler.setDaemon(true);
			deregisterHandler.start();
		}
	}
	
	private class C2DMRegisterHandler extends Thread
	{
		
		Activity activity;
		
		public C2DMRegisterHandler(Activity a)
		{
			activity = a;
		}
		
		@Override
		public void run() {
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.setPackage("com.google.android.gsf");
			// The app extra carries a PendingIntent that lets the service identify the calling
			// package; the reply comes back as a REGISTRATION broadcast handled by
			// Soul2KBroadcastReceiver.
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", "push.sender@mail.example");
			Soul2KApplication.sharedApplication().startService(registrationIntent);		
		}
	}
	
	private class C2DMDeregisterHandler extends Thread
	{
		@Override
		public void run() {
			
			Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
			unregIntent.setPackage("com.google.android.gsf");
	 
			// Uses the application context here, because deregister is given no activity.
			unregIntent.putExtra("app", PendingIntent.getBroadcast(Soul2KApplication.sharedApplication(), 0, new Intent(), 0));
	 
			Soul2KApplication.sharedApplication().startService(unregIntent);
	 
		}
	}
	
	
	public interface C2DMRegisterDelegate {
	
		public void onRegister(boolean result, String reason);
		public void onDeregister(boolean result);
		public void onError(int reason);
	}
	
}
