package com.zenletro.sbcengine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * The engine's Java side and the GL view's renderer. The game's scenes are not part of this
 * project, so a frame is a plain placeholder: the view cleared to one solid colour. Replies from
 * the activity arrive in sendMessage on the GL thread and are logged.
 */
public class SBCEngine implements GLSurfaceView.Renderer {
	private static final String TAG = "SBCEngine";

	private static SBCEngine mInstance = null;

	private Context mContext = null;
	private volatile boolean mStopped = false;

	public static synchronized SBCEngine getInstance()
	{
		if (mInstance == null) mInstance = new SBCEngine();
		return mInstance;
	}

	public void setContext(Context aContext)
	{
		mContext = aContext;
	}

	/**
	 * Runs on the GL thread. This is where replies reach the game.
	 */
	public void sendMessage(int aMessage, int aParameter1, int aParameter2)
	{
		Log.d(TAG, "Received message " + aMessage + " with param1:" + aParameter1 + " param2:" + aParameter2);
	}

	/**
	 * Runs on the GL thread when the activity finishes. No frame is drawn after it.
	 */
	public void stop(boolean aFinishing)
	{
		mStopped = true;
		Log.d(TAG, "Engine stopped (finishing:" + aFinishing + ")");
	}

	@Override
	public void onSurfaceCreated(GL10 aGL, EGLConfig aConfig)
	{
		Log.d(TAG, "onSurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(GL10 aGL, int aWidth, int aHeight)
	{
		SBCGameActivity.setGLViewDimension(aWidth, aHeight);
	}

	@Override
	public void onDrawFrame(GL10 aGL)
	{
		if (mStopped) return;
		aGL.glClearColor(0.1f, 0.5f, 0.2f, 1.0f);
		aGL.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
