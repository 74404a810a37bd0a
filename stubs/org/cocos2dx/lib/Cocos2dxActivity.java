/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here). The game's GL
 * thread is played by the UI thread: what is run on it runs in order, one task after another.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
