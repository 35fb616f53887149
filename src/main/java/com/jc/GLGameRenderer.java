package com.jc;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface size and each frame to native code, which draws with the current GL context.
 */
class GLGameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Nothing to set up here; native code is given the size in onSurfaceChanged.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		jccvt.jcSetupView(w, h);
	}

	public void onDrawFrame(GL10 gl)
	{
		// Runs on the GL thread for each frame drawn.
		jccvt.jcOnFlushLcd();
	}
}
