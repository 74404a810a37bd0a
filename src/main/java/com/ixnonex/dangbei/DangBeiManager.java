/*
 * Lazily created singleton whose pay step launches NullActivity from the current activity to carry
 * out payment, and whose name is a fixed string.
 */
package com.ixnonex.dangbei;

import android.content.Intent;

import com.gs.GSThirdManager;

public class DangBeiManager extends GSThirdManager {
    private static DangBeiManager instance = null;
    public static DangBeiManager getinstance()
    {
    	if(instance == null)
    	{
    		instance = new DangBeiManager();
    	}
    	return instance;
    }
	@Override
	protected void pay()
	{
		 Intent intent=new Intent(this.getCurActivity(),NullActivity.class); 
		 this.getCurActivity().startActivity(intent);	
	}
	@Override
	public String getName() {
		return "ZNDS";
	}
}
