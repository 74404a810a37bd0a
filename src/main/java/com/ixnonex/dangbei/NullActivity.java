/*
 * Blank relay activity that builds a payment request for the current product and the manager's
 * order. It launches DangBeiPayActivity for a result, then maps the returned "back" code to
 * getResult on success or a failure toast.
 */
package com.ixnonex.dangbei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.ixnonex.tvpay.IxnoNexCommon;

public class NullActivity extends Activity{
	private static final int flag = 0x00; // 支付结果返回标记
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IxnoNexCommon youjoyinstance = IxnoNexCommon.getInstance();
        Intent intent = new Intent();
        intent.setClass(this,DangBeiPayActivity.class);
        // All four product extras are looked up with the same getProductName() key, so they
        // describe whichever product IxnoNexCommon currently holds.
        intent.putExtra("PID", youjoyinstance.getThirdProductId((youjoyinstance.getProductName())));
        intent.putExtra("Pname", youjoyinstance.getTypeProductName(youjoyinstance.getProductName())); // 商品名称
        intent.putExtra("Pprice", (youjoyinstance.getProductPrice(youjoyinstance.getProductName())) + ""); // 价格
        intent.putExtra("Pdesc", youjoyinstance.getTypeProductName(youjoyinstance.getProductName())); // 商品描述
        
        intent.putExtra("Pchannel", "1008"); // 渠道ID
        // On success getResult reads getOrder() again rather than the returned Out_trade_no, so
        // the manager's order must stay unchanged while payment is open.
        intent.putExtra("order",DangBeiManager.getinstance().getOrder()); // 商户订单
        
        intent.putExtra("extra", ""); // 商户自定内容
        Log.i("输出",(youjoyinstance.getProductPrice(youjoyinstance.getProductName()))+"");
        startActivityForResult(intent, flag);
        
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, and back values outside 1 to 3, do nothing and leave this activity
        // open until back is pressed; getExtras is called on data without a null check.
        if(requestCode==flag && resultCode== Activity.RESULT_OK){   
        	Bundle bundle = data.getExtras();
        	int back = bundle.getInt("back");
        	String orderid = bundle.getString("Out_trade_no");
        	if(back==1){
            DangBeiManager.getinstance().getResult(DangBeiManager.getinstance().getOrder());
        	finish();
            }
            else if(back==2){
            Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
            finish();
            }
            else if(back==3){
            Toast.makeText(this,"订单信息获取失败(PID为空或不正确)",Toast.LENGTH_SHORT).show();
            finish();
            }
        }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
