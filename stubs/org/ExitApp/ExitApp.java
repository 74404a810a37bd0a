/*
 * Stand-in for the game's exit helper library (outside code, not rebuilt): it does nothing.
 */
package org.ExitApp;

import android.app.Activity;

public class ExitApp {
	public static void sync(Activity activity) {
	}
}
