/*
 * Hosts an OpenGL surface that draws only when asked and turns Android touch events into compact
 * codes for native code. onTouchEvent picks out the pointers an event concerns, and sendTouchEvent
 * scales each position from device size to native pixel size and forwards it as pointer id * 10
 * plus a phase. posx and posy remember the last scaled position sent for each pointer, so moves
 * that land on the same scaled pixel are dropped.
 */
package com.jc;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class GLGameSurfaceView extends GLSurfaceView
{
	public GLGameRenderer	mRenderer;
	/**
	 * Last scaled x sent for each pointer id from 0 to 9, and -1 after that pointer goes up; the
	 * arrays hold ten entries, so higher ids are ignored.
	 */
	private int[]			posx;
	private int[]			posy;
	
	public GLGameSurfaceView(Context context)
	{
		super(context);
		
		mRenderer = null;
		posx = new int [10];
		posy = new int [10];
		
		mRenderer = new GLGameRenderer();
		setRenderer(mRenderer);
		// Frames are drawn only when requestRender is called, which grpFlushLcd in jcrun does for
		// each native flush.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void onDestroy()
	{
		mRenderer = null;
	}

	// Scales the touch to the native pixel size and passes it on as pointer id * 10 + (1 down, 2 move, 3 up)
	private void sendTouchEvent(int nPointID, int nActionCode, float x, float y)
	{
		if( nPointID <= 9 )
		{
			// Example: pixel width 320, device width 640 and touch x 100 give nX = 50.
			int nX = (int)(jccvt.nPixelWidth * x / jccvt.nDeviceWidth);
			int nY = (int)(jccvt.nPixelHeight * y / jccvt.nDeviceHeight);

			switch( nActionCode )
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Example: pointer 2 going down is sent as code 21.
					jccvt.jcOnTouchEvent(nPointID * 10 + 1, nX, nY);
					posx[nPointID] = nX;
					posy[nPointID] = nY;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					jccvt.jcOnTouchEvent(nPointID * 10 + 3, nX, nY);
					posx[nPointID] = -1;
					posy[nPointID] = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// The change is tested after scaling, so movement smaller than one native
					// pixel sends nothing.
					if( posx[nPointID] != nX || posy[nPointID] != nY )
					{
						jccvt.jcOnTouchEvent(nPointID * 10 + 2, nX, nY);
						posx[nPointID] = nX;
						posy[nPointID] = nY;
					}
					break;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bResult = false;

		int nPointCount = event.getPointerCount();
		
		if( nPointCount >= 1 )
		{
			int nAction = event.getAction();
			int nActionCode = nAction & MotionEvent.ACTION_MASK;
			switch( nActionCode )
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				{
					// For ACTION_DOWN and ACTION_UP the only pointer involved is the one at index
					// 0.
					int nPointID = event.getPointerId(0);
					int nPointIndex = event.findPointerIndex(nPointID);
					float x = event.getX(nPointIndex);
					float y = event.getY(nPointIndex);
					sendTouchEvent(nPointID, nActionCode, x, y);
				}
				break;
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
				{
					// The index of the pointer that went down or up sits above the low action
					// bits; for example, action 0x0105 is POINTER_DOWN for index 1.
					int nPointIndex = nAction >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					int nPointID = event.getPointerId(nPointIndex);
					float x = event.getX(nPointIndex);
					float y = event.getY(nPointIndex);
					sendTouchEvent(nPointID, nActionCode, x, y);
				}
				break;
				case MotionEvent.ACTION_MOVE:
				{
					// A move event carries every active pointer, so each is sent, and
					// sendTouchEvent drops the ones whose scaled position did not change.
					for(int i=0; i<nPointCount; i++)
					{
						int nPointID = event.getPointerId(i);
						int nPointIndex = event.findPointerIndex(nPointID);
						float x = event.getX(nPointIndex);
						float y = event.getY(nPointIndex);
						sendTouchEvent(nPointID, nActionCode, x, y);
					}
				}
				break;
			}

			// Any event with at least one pointer counts as consumed, including actions this
			// switch does not handle.
			bResult = true;
		}

		return bResult;
	}
}
