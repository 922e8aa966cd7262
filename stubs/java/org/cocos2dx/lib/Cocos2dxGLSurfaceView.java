/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (game engine and renderer, not served).
 * It starts no GL thread: events queued for the engine run at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		setFocusableInTouchMode(true);
	}

	@Override
	public void queueEvent(Runnable event)
	{
		event.run();
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}
}
