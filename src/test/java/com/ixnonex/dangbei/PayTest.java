/*
 * Drives payment through the host's call entry: InitSdk, a login, then Pay, checking toasts, Lua
 * callbacks and the order number the test server keeps. The answer override plays the billing
 * screen. With paid unset it declines, and the flow ends in a failure toast. With paid set it
 * returns RESULT_OK with the order number, so the result activity waits until the server is told
 * the order's outcome through notifyOrder. Products priced in gold change the account balance
 * instead and create no order.
 */
package com.ixnonex.dangbei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.gs.GSPreferenceTool;
import com.gs.HandlerResultThirdActivity;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.ServerAccounts;

import org.cocos2dx.host.Host;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class PayTest extends Host {
	/**
	 * Set by a test before payAsGuest so that answer plays a paid reply; left false, every other
	 * test sees the screen decline.
	 */
	private boolean paid;

	/** The billing screen's paid answer, which only a test plays. */
	@Override
	protected boolean answer(Intent intent, Activity requester, int requestCode) {
		// Any intent not aimed at the billing activity, and every intent while paid is false, gets
		// false here.
		if (!paid || !intent.getComponent().getClassName().equals(DangBeiPayActivity.class.getName())) {
			return false;
		}
		// The request's "order" extra comes back as "Out_trade_no" beside back=1, tying the result
		// to the order the server created.
		Intent result = new Intent().putExtra("back", 1).putExtra("Out_trade_no", intent.getStringExtra("order"));
		// Robolectric delivers the result straight into the requester's onActivityResult, with the
		// request code it used.
		shadowOf(requester).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
		return true;
	}

	private void payAsGuest(String product) throws Exception {
		call("InitSdk", "1000");
		call("GuestLogin");
		// Pay waits for the login callback; sent earlier, it would meet the before-login refusal
		// that the first test checks.
		assertTrue(waitFor(() -> output().contains("[lua] OnLoginCallBack("), 5000));
		call("Pay", product);
	}

	@Test
	public void payIsRefusedBeforeLoginAndForAnUnknownProduct() throws Exception {
		call("InitSdk", "1000");
		// Lets init finish, so the next Pay is refused only for the missing login.
		settle(1000);
		call("Pay", "gold_60");
		assertTrue(output().contains("[toast] 支付前请先登陆"));

		call("GuestLogin");
		assertTrue(waitFor(() -> output().contains("[lua] OnLoginCallBack("), 5000));
		call("Pay", "no_such_product");
		assertTrue(waitFor(() -> output().contains("[toast] 商品不存在"), 5000));
		// Neither refusal reaches the server: no order number is recorded.
		assertNull(server.lastOrderNo());
	}

	@Test
	public void theUnpaidAnswerOfTheBillingScreenFails() throws Exception {
		payAsGuest("gold_60");
		assertTrue(waitFor(() -> output().contains("[toast] 支付失败"), 5000));
		String order = server.lastOrderNo();
		// The started intent's extras show up in the output: price 6, gold_60 mapped to
		// znds_gold_60, and the server's order number.
		assertTrue(output().contains("Pprice=6"));
		assertTrue(output().contains("PID=znds_gold_60"));
		assertTrue(output().contains("Pname=60金币"));
		assertTrue(output().contains("order=" + order));
		assertFalse(output().contains("OnPayCallBack"));
	}

	@Test
	public void aPaidOrderIsPolledUntilTheProviderConfirmsIt() throws Exception {
		paid = true;
		payAsGuest("gold_60");
		assertTrue(waitFor(() -> find(HandlerResultThirdActivity.class) != null, 5000));
		// After 2.5 seconds on the result screen there is still no callback, because the server
		// has not confirmed the order.
		settle(2500);
		assertFalse(output().contains("OnPayCallBack"));

		server.notifyOrder(server.lastOrderNo(), true);
		assertTrue(waitFor(() -> output().contains("[lua] OnPayCallBack()"), 5000));
		assertTrue(output().contains("[toast] 订单支付成功"));
		// With limit -1 the split keeps trailing empty pieces, so pieces minus one counts the
		// occurrences; polling must yield exactly one callback.
		assertEquals(1, output().split("OnPayCallBack", -1).length - 1);
		assertNull(find(HandlerResultThirdActivity.class));
	}

	@Test
	public void aFailedOrderEndsTheResultScreen() throws Exception {
		paid = true;
		payAsGuest("gold_300");
		assertTrue(waitFor(() -> find(HandlerResultThirdActivity.class) != null, 5000));
		server.notifyOrder(server.lastOrderNo(), false);
		assertTrue(waitFor(() -> find(HandlerResultThirdActivity.class) == null, 5000));
		assertTrue(output().contains("[toast] 订单支付失败"));
	}

	@Test
	public void aProductPaidInGoldUpdatesTheBalance() throws Exception {
		// A registered phone account saved in preferences logs in during init, with no login call.
		ServerAccounts.register(server, "13900001111", "123456");
		GSPreferenceTool.putString(top(), "account", "13900001111");
		GSPreferenceTool.putString(top(), "password", "123456");
		GSPreferenceTool.putString(top(), "accounttype", "account");
		call("InitSdk", "1000");
		assertTrue(waitFor(() -> output().contains("[lua] OnLoginCallBack("), 5000));

		call("Pay", "daily_gift");
		// daily_gift brings the balance to 100; double_card, priced 30 in the catalogue, leaves
		// 100 - 30 = 70.
		assertTrue(waitFor(() -> IxnoNexCommon.getInstance().getAccountBalance() == 100, 5000));
		settle(1500);
		call("Pay", "double_card");
		assertTrue(waitFor(() -> IxnoNexCommon.getInstance().getAccountBalance() == 70, 5000));
		// Neither gold payment created a provider order.
		assertNull(server.lastOrderNo());
	}
}
