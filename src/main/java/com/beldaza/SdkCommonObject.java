/*
 * Holds the game's Activity and offers empty lifecycle and role hooks that channel subclasses may
 * override. onInitComplete and the on...Request methods turn each outcome into a code plus a
 * string and hand it to MainApplication, which passes it to the game's listener. Login data
 * becomes JSON, and pay results carry the order id. onActivityCreate must run first, because the
 * default back-key handling uses the Activity it stores.
 */
package com.beldaza;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道SDK公共类：保存游戏的Activity，提供生命周期接口，并把结果交给MainApplication
 */
public abstract class SdkCommonObject extends SdkBase {

	private static final String logTag = SdkCommonObject.class.getSimpleName();
	private Activity parentActivity;

	public void onActivityCreate(Activity activity) {
		parentActivity = activity;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void createRole(PlayerData playerData) {
	}

	public void enterGame(PlayerData playerData) {
	}

	public void userUpLevel(PlayerData playerData) {
	}

	public void onInitComplete(int code, String message) {
		MainApplication.getInstance().onResult(code, message);
	}

	public void onLoginedRequest(LoginData loginData, int code) {
		MainApplication.getInstance().onResult(code, toJson(loginData));
	}

	public void onChangeAccountRequest(LoginData loginData, int code) {
		MainApplication.getInstance().onResult(code, toJson(loginData));
	}

	public void onLogoutRequest(int code) {
		MainApplication.getInstance().onResult(code, "");
	}

	public void onPaidRequest(PayData payData, int code) {
		// The data is only the game's own order id, so code 10 for order o-1 reaches the game as
		// "10 o-1".
		MainApplication.getInstance().onResult(code, payData.getMyOrderId());
	}

	/** 默认返回键处理：关闭游戏的Activity */
	public void defaultOnkeyBack() {
		parentActivity.finish();
	}

	/** 订单参数检查，false为参数错误(结果11) */
	public boolean isCreated(PayData payData) {
		// Fails when the order id is null or empty, when the price is 0 or below, or when
		// NoticeUrl is missing or empty; the cast needs NoticeUrl to be stored as a String. For
		// example, order "o-3" with price 0 reports 11 with data "o-3" and returns false.
		if (TextUtils.isEmpty(payData.getMyOrderId()) || payData.getProductRealPrice() <= 0
				|| TextUtils.isEmpty((String) payData.getEx().get("NoticeUrl"))) {
			Log.e(logTag, "pay parameter error, myOrderId:" + payData.getMyOrderId() + ",productRealPrice:"
					+ payData.getProductRealPrice() + ",NoticeUrl:" + payData.getEx().get("NoticeUrl"));
			onPaidRequest(payData, 11);
			return false;
		}
		return true;
	}

	/** true: 由SDK自己的支付界面创建订单 */
	public boolean isCreateOrder() {
		return true;
	}

	public void pay(PayData payData) {
		// Unless a subclass overrides this, every payment reports 11 for its order.
		onPaidRequest(payData, 11);
	}

	private static String toJson(LoginData loginData) {
		try {
			JSONObject json = new JSONObject();
			// JSONObject.put drops a key whose value is null, so an empty LoginData comes out as
			// {}, which the tests expect as "5 {}".
			json.put("userId", loginData.getUserId());
			json.put("sessionId", loginData.getSessionId());
			if (loginData.getEx() != null) {
				json.put("ex", new JSONObject(loginData.getEx()));
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
