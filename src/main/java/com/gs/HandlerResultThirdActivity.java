/*
 * Screen shown while a third-party order is checked. It reads order_no from the launching intent,
 * starts RequestResultTool.handleResult and closes itself on either final outcome. With no order
 * number it shows a toast and closes at once.
 */
package com.gs;

import android.os.Bundle;
import android.widget.Toast;

import com.ixnonex.youjoylib.R;

public class HandlerResultThirdActivity extends GSActivity {
	
	/**
	 * Returned by getActivityRunnable, so polling stops scheduling further checks once onDestroy
	 * clears it.
	 */
	private boolean mIsAlive = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpay_third_result);
		
		mIsAlive = true;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("order_no")){
			String order_no = bundle.getString("order_no");
			RequestResultTool.handleResult(order_no, new RequestResultInterface() {
				@Override
				public void onResult() {
					finish();
				}
				
				@Override
				public void onFailed() {
					finish();
				}
				
				@Override
				public boolean getActivityRunnable(){
					return mIsAlive;
				}
			}, this);		
		}else{
			Toast.makeText(HandlerResultThirdActivity.this, "读取订单号错误，请稍后重新查询", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mIsAlive = false;
	}	
}
