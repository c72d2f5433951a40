/*
 * Declares a Platform subclass with private fields of String, boolean, Handler, Bundle and SDK
 * types, and overrides for authorize, getUserInfor, purchase, leaveGame, lifecycle hooks and
 * activity results. Every constructor and method body throws java.lang.Error with a fixed message
 * and returns nothing, so any call ends in that Error. No shown body reads or writes the fields.
 */
package meltavex.utils.sdk.platform.coolpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.coolcloud.uac.android.api.Coolcloud;
import com.coolcloud.uac.android.api.OnResultListener;
import com.coolcloud.uac.android.gameassistplug.GameAssistApi;
import com.coolcloud.uac.android.gameassistplug.GameAssistConfig;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.platform.Platform;

import unnamed.CoolpayApi;
import unnamed.IPayResult;

public class NewCoolPadPlatform extends Platform {
	/**
	 * Channel number; id() throws before it could return it.
	 */
	private static  final int ID=70;
	private String accessToken;
	private CoolpayApi mPayApi;
	private boolean hasLogined = false;
	private OnResultListener coolyunListenser;
	private String expiresIn;
	private boolean isPayAction;
	private boolean isSwitchAccount;
	private Coolcloud mCoolcloud;
	private GameAssistApi mGameAssistApi;
	private GameAssistConfig mGameAssistConfig;
	private String appID;
	private String appKey;
	private Handler mainLoopHandler;
	private String openid;
	private Bundle payBundle;
	private String payKey;
	private String refreshToken;
	public NewCoolPadPlatform(Context context) {
		// super(null) runs first and gives the base Platform a null Context, then the Error is
		// thrown, so a new NewCoolPadPlatform(...) expression never yields an object.
		super(null);
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import com.yulong.android cannot be resolved\n"
				+ "\tThe import com.yulong.android cannot be resolved\n"
				+ "\tThe import com.yulong.android cannot be resolved\n"
				+ "\tThe import com.yulong.android cannot be resolved\n"
				+ "\tThe import com.yulong.android cannot be resolved\n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved\n"
				+ "\tCoolYunAccessInfo cannot be resolved to a type\n"
				+ "\tCoolYunAccessInfo cannot be resolved to a type\n"
				+ "\tPayInfo cannot be resolved to a type\n"
				+ "\tPayInfo cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tIPayResult cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a variable\n"
				+ "\tIPayResult cannot be resolved to a type\n"
				+ "\tIPayResult cannot be resolved to a type\n"
				+ "\tCoolPayResult cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a type\n");
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo){
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public boolean getUserInfor(String platformOpenID,ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * 支付
	 */
	@Override
	public boolean purchase(HashMap<String, Object> payParams, ISDKResponseListener listener){
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * 离开游戏
	 */
	@Override
	protected boolean leaveGame(HashMap<String, Object> params,ISDKResponseListener listener) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public int id() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public int version() {
		throw new Error("Unresolved compilation problem: \n");
	}
	@Override
	public boolean isInstalled() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void onResume() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void onPause() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * 执行渠道自己的初始化工作
	 */
	private void SDKDoInit() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved\n");
	}
	/****************************************************************************************************/
	/*****************************************************登录代码***************************************************/
	/****************************************************************************************************/
	/** 开始登陆*/
	private void SDKDoLogin() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * 切换账号
	 */
	private void SDKDoSwitchLogin() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void getUserInfo() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void getTokenFromServer(String code) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Public and static, so it can be reached without an instance, but it also throws Error on
	 * every call.
	 */
	public static String doPost(String url, String content) {
		throw new Error("Unresolved compilation problem: \n");
	}





	/****************************************************************************************************/
	/*******************************************************支付代码*************************************************/
	/****************************************************************************************************/
	/**
	 * 执行渠道自己的支付工作以及服务器支付  -> X渠道支付的回馈
	 */
	private void SDKDoPay() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tCoolYunAccessInfo cannot be resolved to a type\n"
				+ "\tCoolYunAccessInfo cannot be resolved to a type\n"
				+ "\tPayInfo cannot be resolved to a type\n"
				+ "\tPayInfo cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tIPayResult cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a variable\n");
	}
	
	private IPayResult payResult;


	/**
	 * Overrides the base activity-result hook; like every other body here, it throws Error instead
	 * of handling the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tCoolpayApi cannot be resolved to a type\n"
				+ "\tCoolpayApi cannot be resolved to a type\n");
	}
}
