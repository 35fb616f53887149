/*
 * Plays audio assets on a fixed pool of five MediaPlayer slots addressed by index. create must run
 * before load, play, stop, volume or destroy, since each of them reads the array it fills. load
 * resets a slot and points it at an asset, play prepares and starts it, stop halts it, and destroy
 * stops and releases every slot. load, play, stop and volume ignore an index outside 0 to 4.
 */
package com.jc;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class jcmda
{
	/**
	 * Clip ids passed in from native code map directly to these slots, 0 to 4.
	 */
	private final int			MP_COUNT = 5;
	private MediaPlayer[]		mps;
	private Context				mContext;

	public jcmda(Context context)
	{
		Log.d("jc", "J:jcmda-jcmda...START");
		mps = null;
		mContext = context;
		Log.d("jc", "J:jcmda-jcmda...END");
	}

	public void create()
	{
		Log.d("jc", "J:jcmda-create...START");
		mps = new MediaPlayer[MP_COUNT];

		for(int i=0; i<MP_COUNT; i++)
		{
			mps[i] = new MediaPlayer();
		}
		Log.d("jc", "J:jcmda-create...END");
	}

	public void destroy()
	{
		Log.d("jc", "J:jcmda-destroy...START");
		stopAll();

		for(int i=0; i<MP_COUNT; i++)
		{
			mps[i].release();
			mps[i] = null;
		}
		mps = null;
		Log.d("jc", "J:jcmda-destroy...END");
	}

	public void load(int idx, String strFileName)
	{
		Log.d("jc", "J:jcmda-load...START");
		if( idx >= 0 && idx < MP_COUNT )
		{
			AssetFileDescriptor afd = null;
			try
			{
				Log.d("jc", "J:jcmda-load...1");
				Log.d("jc", "J:jcmda-load...2");
				// reset returns the player to its idle state, so setDataSource is allowed even if
				// the slot was loaded or played before.
				mps[idx].reset();
				Log.d("jc", "J:jcmda-load...3");
				mps[idx].setAudioStreamType(AudioManager.STREAM_MUSIC);
				Log.d("jc", "J:jcmda-load...4");
				afd = mContext.getAssets().openFd(strFileName);
				Log.d("jc", "J:jcmda-load...5:" + strFileName);
				// The start offset and length select this asset's bytes within the package file
				// that the descriptor opens.
				mps[idx].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				Log.d("jc", "J:jcmda-load...6");
				// The asset descriptor is closed once the data source is set, or on a failure,
				// which is logged.
				afd.close();
				Log.d("jc", "J:jcmda-load...7");
			}
			catch( Exception e )
			{
				Log.e("jc", "J:jcmda-load...FAIL:" + strFileName, e);
				try
				{
					if( afd != null ) afd.close();
				}
				catch( Exception e2 )
				{
				}
			}
			Log.d("jc", "J:jcmda-load...END");
		}
	}

	public void play(int idx, int loop)
	{
		Log.d("jc", "J:jcmda-play...START");
		if( idx >= 0 && idx < MP_COUNT )
		{
			Log.d("jc", "J:jcmda-play...1");
			// Stopping first leaves the player in the stopped state, from which it must be
			// prepared again before start.
			stop(idx);
			Log.d("jc", "J:jcmda-play...2");
			try
			{
				mps[idx].prepare();
			}
			catch( Exception e )
			{
			}

			Log.d("jc", "J:jcmda-play...3");
			// Any loop value other than 1 leaves looping as it was; reset in load clears it, and
			// stop clears it only when the clip is playing.
			if( loop == 1 )
			{
				mps[idx].setLooping(true);
			}
			Log.d("jc", "J:jcmda-play...4");
			mps[idx].start();
			Log.d("jc", "J:jcmda-play...END");
		}
	}

	public void stop(int idx)
	{
		Log.d("jc", "J:jcmda-stop...START");
		if( idx >= 0 && idx < MP_COUNT )
		{
			Log.d("jc", "J:jcmda-stop...1");
			if( mps[idx] != null )
			{
				Log.d("jc", "J:jcmda-stop...2");
				if( mps[idx].isPlaying() )
				{
					Log.d("jc", "J:jcmda-stop...3");
					if( mps[idx].isLooping() )
					{
						// Looping is cleared so the next play without loop == 1 does not inherit
						// it.
						mps[idx].setLooping(false);
					}
					Log.d("jc", "J:jcmda-stop...4");
					mps[idx].stop();
					Log.d("jc", "J:jcmda-stop...END");
				}
			}
		}
	}

	public void stopAll()
	{
		for(int i=0; i<MP_COUNT; i++)
		{
			stop(i);
		}
	}

	public void volume(int idx, int vol)
	{
		Log.d("jc", "J:jcmda-volume...START");
		if( idx >= 0 && idx < MP_COUNT )
		{
			Log.d("jc", "J:jcmda-volume...1");
			if( mps[idx] != null )
			{
				Log.d("jc", "J:jcmda-volume...2");
				// vol is a percentage: 50 gives 0.5 on both channels and 100 gives full volume.
				mps[idx].setVolume( ((float)vol)/100, ((float)vol)/100);
				Log.d("jc", "J:jcmda-volume...END");
			}
		}
	}
}
