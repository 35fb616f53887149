/*
 * Handles C2DM broadcasts. REGISTRATION replies are turned into calls on C2DMManager's static fire
 * methods, and RECEIVE pushes become a toast and a status-bar notification. Pushes are shown only
 * when a saved preference flag equals 1. Tapping the notification opens the pushed URL, or the
 * Soul2K activity when no URL is present.
 */
package com.fenreren.soulsaver2k_premium;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class Soul2KBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Overwritten on every REGISTRATION broadcast, including error and unregister replies, with
	 * whatever the extra holds, possibly null.
	 */
	static String registration_id = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {


			// The decided flag reads as 0 when absent, so nothing is shown until it is stored as
			// exactly 1.
			if( Soul2KApplication.sharedApplication().getSharedPreferences("PUSHNOTI_K_PREMIUM_v0", Context.MODE_PRIVATE).getInt("decided", 0) != 1 )
				return;
			
			
			String title = context.getString(R.string.app_name);
			String msg = intent.getExtras().getString("msg");
			String url = intent.getExtras().getString("url");
			
			// push_ticker is a format string taking the app name and then the message; the same
			// text serves as toast, ticker and notification tag.
			String ticker = String.format(context.getString(R.string.push_ticker),title, msg);
			
			Toast toast = Toast.makeText(context, ticker, Toast.LENGTH_LONG);
			// Placed at top center, offset 150 pixels down from the top edge.
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,150);
			toast.show();
			
			NotificationManager nmgr = (NotificationManager)Soul2KApplication.sharedApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			
			@SuppressWarnings("deprecation")
			Notification notification = new Notification(R.drawable.icon, ticker, 0);
			
			PendingIntent cIntent;
			if( url != null && url.length()>0 )
			{
				Intent webIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
				// The new-task flag lets the viewer start as its own task when it is launched from
				// the notification.
				webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cIntent = PendingIntent.getActivity(context, 0, webIntent,0);
			}
			else
				cIntent = PendingIntent.getActivity(context, 0, new Intent(context, Soul2K.class), 0);
			
			notification.setLatestEventInfo(context, title, msg, cIntent);
			
			// The tag is the ticker with id 0, so a push with identical text replaces the earlier
			// notification, while different text adds a new one.
			nmgr.notify( ticker, 0 ,  notification);
			
			
        }
        
	}
	
	private void handleRegistration(Context context, Intent intent) {

	    registration_id = intent.getStringExtra("registration_id");
	    Log.v("C2DM","registration_id====>"+registration_id);
	    String error = intent.getStringExtra("error");
	    // Only ACCOUNT_MISSING and AUTHENTICATION_FAILED report -1 and return; every other error,
	    // listed or not, falls through and reports 0.
	    if(error != null)
	    {    

    		Log.v("C2DM","Registration failed, should try again later. :" + error );
    		if("SERVICE_NOT_AVAILABLE".equalsIgnoreCase(error))
    		{
    			Log.d("C2DM","SERVICE_NOT_AVAILABLE");
    		}
    		else if("ACCOUNT_MISSING".equalsIgnoreCase(error))
    		{
    			Log.d("C2DM","ACCOUNT_MISSING");
    			C2DMManager.fireErrorResult(-1);
    			return;
    		}
    		else if("AUTHENTICATION_FAILED".equalsIgnoreCase(error))
    		{
    			Log.d("C2DM","AUTHENTICATION_FAILED");
    			C2DMManager.fireErrorResult(-1);
    			return;
    		}
    		else if("TOO_MANY_REGISTRATIONS".equalsIgnoreCase(error))
    		{
    			Log.d("C2DM","TOO_MANY_REGISTRATIONS");
    		}
    		else if("INVALID_SENDER".equalsIgnoreCase(error))
    		{
    			Log.d("C2DM","INVALID_SENDER");
    		}
    		else if("PHONE_REGISTRATION_ERROR".equalsIgnoreCase(error))
    		{
    			Log.d("C2DM","PHONE_REGISTRATION_ERROR");
    		}
	        
	    }
	    else
	    {
		    // Unregistration replies arrive on the same action and are recognised by this extra,
		    // which is checked before the registration id.
		    String unregistered = intent.getStringExtra("unregistered");
		    if (unregistered != null) 
		    {
		    	Log.v("C2DM","unregistration done, new messages from the authorized sender will be rejected<<<<<");
		    	C2DMManager.fireDeregisterResult(true);
		    	return;
		    }
		    else if (registration_id != null) 
		    {				  
			    Log.v("C2DM","registration_id complete!!");
			    C2DMManager.fireRegisterResult(true, registration_id);
			    return;
		    }
	    }

    	// Reached for errors other than the two that return early, and for a reply that has
    	// neither an unregistered flag nor an id.
    	C2DMManager.fireErrorResult(0);

	}
}
