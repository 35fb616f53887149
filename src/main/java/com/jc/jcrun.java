/*
 * Serves native callbacks on Android: it reads memory, storage, phone and asset information, sends
 * string or byte results back through jccvt, and routes clip and render requests to a jcmda pool
 * and a GLGameSurfaceView. setContext must be called first, because it builds the audio pool,
 * starts native code, pauses it at once and creates the view. onResume, onPause and onDestroy pass
 * the lifecycle on to native code, and onDestroy also releases the view and the players.
 */
package com.jc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.fenreren.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class jcrun implements jccvt.Event2Listener
{
	private Context				mContext;
	public GLGameSurfaceView	mGLView;
	public jcmda				mMda;

	public jcrun()
	{
		mContext = null;
		mGLView = null;
		mMda = null;
	}

	public void setContext(Context context)
	{
		mContext = context;
		mMda = new jcmda(mContext);
		mMda.create();

		// The larger side always goes first: a 1280x720 or a 720x1280 screen both start native
		// code with (1280, 720).
		jccvt.jcOnStart(Math.max(jccvt.nDeviceWidth, jccvt.nDeviceHeight), Math.min(jccvt.nDeviceWidth, jccvt.nDeviceHeight));
		// Native code starts out paused until onResume calls jcOnResume.
		jccvt.jcOnPause();

		mGLView = new GLGameSurfaceView(context);
	}

	public void onResume()
	{
		jccvt.jcOnResume();
	}

	public void onPause()
	{
		jccvt.jcOnPause();
		mMda.stopAll();
	}
	
	public void onDestroy()
	{
		jccvt.jcOnDestroy();

		if( mGLView != null )
		{
			mGLView.onDestroy();
		}
		mGLView = null;

		mMda.destroy();
		mMda = null;
	}

	public int knlExit()
	{
		return 1;
	}

	public int knlGetTotalMemory()
	{
		long total;

		total = Runtime.getRuntime().totalMemory();
		// Capped at 1,000,000,000 so the int cast cannot wrap; for example, 2,000,000,000 becomes
		// 1,000,000,000.
		if( total > 1000000000 )
		{
			total = 1000000000;
		}
		return (int)total;
	}

	public int knlGetFreeMemory()
	{
		long free;

		// Collecting first lets objects that are already unreachable count as free memory.
		System.gc();
		free = Runtime.getRuntime().freeMemory();
		if( free > 1000000000 )
		{
			free = 1000000000;
		}
		return (int)free;
	}

	public int knlGetSystemProperty(String key)
	{
		String ret;
		
		// Keys are matched ignoring case; an unknown key sends nothing and still returns 1.
		if( key.compareToIgnoreCase("PHONENUMBER") == 0 || key.compareToIgnoreCase("MIN") == 0 )
		{
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			ret = telephonyManager.getLine1Number();
			if( ret == null )
				ret = "0";
			
			// strip the +82 country prefix
			String arr[] = ret.split("[+]82");
				
			// A number written as "+82" followed by digits splits into an empty part and the
			// digits; a number without that prefix gives one part and stays as it is.
			if(arr.length > 1)
			{
				ret = arr[1];
			}
			
			// The length passed is the byte count of the default-charset encoding, not the
			// string's character count.
			jccvt.jcGetSystemProperty(ret.getBytes(), ret.getBytes().length);
		}
		else if( key.compareToIgnoreCase("PHONEMODEL") == 0 )
		{
			ret = android.os.Build.MODEL;
			jccvt.jcGetSystemProperty(ret.getBytes(), ret.getBytes().length);
		}
		else if( key.compareToIgnoreCase("CRYPTPHONENUMBER") == 0 )
		{
			ret = Utilities.getEncryptedMDN(mContext);
			if( ret == null )
				ret = "0";
			jccvt.jcGetSystemProperty(ret.getBytes(), ret.getBytes().length);
		}
		else if( key.compareToIgnoreCase("UDID") == 0 )
		{
			ret = Utilities.getUDID(this.mContext);
			jccvt.jcGetSystemProperty(ret.getBytes(), ret.getBytes().length);
		}
		return 1;
	}

	public int knlGetResourceID(String fname)
	{
		// The result is the byte count available() reports for the asset, or -1 when the asset
		// cannot be opened.
		int size = -1;

		try
		{
			InputStream is = mContext.getAssets().open(fname);
			size = is.available();
			is.close();
		}
		catch( IOException e )
        {
			size = -1;
        }

		return size;
	}

	public int knlGetResource(String fname)
	{
		int   size;
		byte[] data;

		try
		{
			InputStream is = mContext.getAssets().open(fname);
			size = is.available();
			data = new byte[size];
			is.read(data, 0, size);
			is.close();
		}
		catch( IOException e )
        {
			return -1;
        }

		// Returns 0 after the bytes are handed to native code; on an open or read failure it
		// returns -1 and sends nothing.
		jccvt.jcGetResource(data, size);

		return 0;
	}

	public void phnCallPlace(String num)
	{
		Intent intent = null;
		try
		{
			// ACTION_CALL places the call directly rather than opening the dialer; any failure to
			// start it is printed and ignored.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		    mContext.startActivity(intent);
		}
	    catch(Exception e)
	    {
	         e.printStackTrace();
	    }
	}

	public void grpFlushLcd()
	{
		if( mGLView != null )
		{
			// Requests one frame, since the view draws only on request.
			mGLView.requestRender();
		}
	}

	public int mdaClipCreate()
	{
		return 0;
	}

	/**
	 * Freeing does nothing here; the players live until onDestroy releases the whole pool.
	 */
	public void mdaClipFree(int id)
	{
	}

	public void mdaClipAllocPlayer(int id, String fname)
	{
		mMda.load(id, fname);
	}

	public void mdaClipFreePlayer(int id)
	{
	}

	public void mdaClipPlay(int id, int loop)
	{
		mMda.play(id, loop);
	}

	public void mdaClipStop(int id)
	{
		mMda.stop(id);
	}

	public void mdaClipVolume(int id, int vol)
	{
		mMda.volume(id, vol);
	}

	public void mdaVibrate(int vk)
	{
		Vibrator vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// vk is passed to Vibrator.vibrate as a duration in milliseconds.
		vib.vibrate(vk);
	}

	@SuppressWarnings("deprecation")
	public int fsTotalSpace()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// The product is formed as a long and capped before the cast; for example, 4096-byte
		// blocks times 1,000,000 is 4,096,000,000, which becomes 2,147,483,647.
		return (int)Math.min(totalBlocks * blockSize, Integer.MAX_VALUE);
	}

	@SuppressWarnings("deprecation")
	public int fsAvailableSpace()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (int)Math.min(availableBlocks * blockSize, Integer.MAX_VALUE);
	}

	public void userGetPathName()
	{
		File fp;
		String ret;

		// The app's private files directory is sent to native code as an absolute path in bytes.
		fp = mContext.getFilesDir();
		ret = fp.getAbsolutePath();
		jccvt.jcGetPathName(ret.getBytes(), ret.getBytes().length);
    }
}
