/*
 * Single entry point that forwards the game id, name, debug flag, app channel and activity to
 * IxnoNexCommon.newInit, together with a fixed manager singleton.
 */
package com.ixnonex.tvpay;

import android.app.Activity;

import com.ixnonex.dangbei.DangBeiManager;

public class IxnoNex {

	public static void init(int game_id, String name, int debug, int appChannel, Activity curActivity){
		IxnoNexCommon ixnoNexCommon = IxnoNexCommon.getInstance();
		ixnoNexCommon.newInit(game_id, name, debug, appChannel, curActivity, DangBeiManager.getinstance());
	}
}
