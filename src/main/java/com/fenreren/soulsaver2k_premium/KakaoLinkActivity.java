/*
 * Shows a full-screen landscape screen with recommend and close buttons for sharing a message and
 * link through KakaoLink. The link data arrive as intent extras read in onResume, and the
 * recommend listener builds the KakaoLink from those fields. The activity returns RESULT_CANCELED
 * unless a button path sets RESULT_OK before finishing.
 */
package com.fenreren.soulsaver2k_premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class KakaoLinkActivity extends Activity {
	
	private Button buttonRecommend;
	private Button buttonClose;

	private String appName;
	private String appId;
	private String version;
	private String kakaoMsg;
	private String kakaoLink;

	
    private View.OnClickListener mOnRecommendListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// Both message and link must be non-empty; otherwise the tap does nothing and the
        	// screen stays open.
        	if(kakaoMsg.length() > 0 && kakaoLink.length() > 0)
        	{
                try
                {
                	Log.v("Kakao", "Url:" + kakaoLink);
                	Log.v("Kakao", "AppId:" + appId);
                	Log.v("Kakao", "AppVer:" + version);
                	Log.v("Kakao", "Message:" + kakaoMsg);
                	Log.v("Kakao", "AppName:" + appName);

                	
                    final KakaoLink link = new KakaoLink( Soul2KApplication.sharedApplication(), kakaoLink, appId, version, kakaoMsg, appName, "UTF-8");

			         if (link.isAvailable()) {

			               // RESULT_OK is set before finish so the caller sees success, even
			               // though this activity never handles the result for request code 100.
			               startActivityForResult(link.getIntent(), 100);
			               setResult(RESULT_OK);
							finish();
			               
        			} else {
	        				// When the link is not available, an alert with the app name and icon
	        				// is shown; its only button closes both the dialog and the activity
	        				// with RESULT_OK.
	        				AlertDialog.Builder alert = new AlertDialog.Builder( KakaoLinkActivity.this);
	

	        				alert.setTitle(R.string.app_name).setIcon(R.drawable.icon)
	        				.setMessage("不能通过KAKAO链接（这是一个网站）推荐给别人。请确认KAKAO设置是否正常.").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                        	dialog.dismiss();
			    						setResult(RESULT_OK);
			    						finish();
			                        }
			                });
	
			                alert.show();
        			}
                }
                catch(Exception e)
                {
                	// Any exception is only logged; the activity stays open and keeps its current
                	// result.
                	Log.v("Kakao", "" + e);
                }
        	}
        }
    };
    
    private View.OnClickListener mOnCloseListener = new View.OnClickListener() {
        public void onClick(View v) {
           setResult(RESULT_OK);
           finish();
           
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    // requestWindowFeature has to run before setContentView, because Android rejects window
	    // features once content has been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.kakaolink);
	    
	    buttonRecommend = getWindow().findViewById(R.id.kakaoRecommend);
		buttonRecommend.setOnClickListener(mOnRecommendListener);

	    buttonClose = getWindow().findViewById(R.id.kakaoClose);
		buttonClose.setOnClickListener(mOnCloseListener);

	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// These are read again on every resume, so the fields follow the current intent; a missing
		// extra leaves its field null.
		appName = getIntent().getStringExtra("appName");
		appId = getIntent().getStringExtra("appId");
		kakaoMsg = getIntent().getStringExtra("msg");
		kakaoLink = getIntent().getStringExtra("link");
		version = getIntent().getStringExtra("version");

		// Default result until one of the button paths replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);


	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}


}
