/*
 * Bridges a Unity game to the Baidu DuoKu single-player SDK (DKPlatform) for init, payment and
 * exit. The public entry points initDevInfo, purchase and useSDKExit never call the SDK directly.
 * Each posts a message to mainLoopHandler, whose handleMessage runs the matching DoSDK method on
 * the main looper. Each SDK call is given one of the IDKSDKCallBack fields, and the payment
 * callback reports success, error or cancel back to Unity through UnitySDKUtilAction under
 * ACTION_PURCHASE. The floating-ball init is chained from the init callback, so it starts only
 * after init reports code 5001.
 */
package meltavex.utils.sdk.platform.baidu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class DuNiangPlatform extends Platform {
	/**
	 * Channel number handed out by id().
	 */
	private static final int ID = 85;
	private String appID;
	private String appKey;
	private String secretKey;

	public DuNiangPlatform(Context context) {
		super(context);
	}

	@Override
	public int id() {
		return ID;
	}

	@Override
	public int version() {
		return 1;
	}

	@Override
	public boolean isInstalled() {
		// Returns true unconditionally, so no check for the SDK's presence is made here.
		return true;
	}

	@Override
	public void onResume() {
		// Statistics are resumed before super.onResume runs, and paused before super.onPause runs,
		// both on the activity Unity currently shows.
		DKPlatform.getInstance().resumeBaiduMobileStatistic(
				UnityPlayer.currentActivity);
		super.onResume();
	}

	@Override
	public void onPause() {
		DKPlatform.getInstance().pauseBaiduMobileStatistic(
				UnityPlayer.currentActivity);
		super.onPause();
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo){
		SDKUtilAction.getInstance().log("C#传递来的相关参数:"+devInfo.keySet()+" || 然并卵，这些是直接写在fest文件里面的");
		// Each value is cast to String, so a non-String value throws ClassCastException here
		// before the init message is posted; a missing key just leaves the field null.
		this.appID = (String) devInfo.get("appID");
		this.appKey = (String) devInfo.get("appKey");
		this.secretKey = (String) devInfo.get("secretKey");
		SDKUtilAction.getInstance().log("进入初始化准备工作");
		//执行初始化
		mainLoopHandler.sendEmptyMessage(DO_SDK_INIT);
	}
	
	

	/***
	 * 购买
	 */
	@Override
	public boolean purchase(HashMap<String, Object> params,ISDKResponseListener listener) {
		// If the base check fails, nothing is posted and false is returned. Otherwise the four
		// values are copied into a Bundle so DoSDKPay can read them on the main thread, and a
		// non-String value throws ClassCastException here.
		boolean isSuccess=super.purchase(params, listener);
		if(isSuccess){
			Bundle bundle = new Bundle();
			bundle.putString("waresID", (String) params.get("waresID"));
			bundle.putString("price", (String) params.get("price"));
			bundle.putString("productName", (String) params.get("productName"));
			bundle.putString("tradeNO",(String) params.get("tradeNO"));
			Message msg = mainLoopHandler.obtainMessage(DO_SDK_PAY);
			msg.setData(bundle);
			mainLoopHandler.sendMessage(msg);
		}
		return isSuccess;
	}

	/***
	 * 覆写退出
	 */
	@Override
	protected boolean useSDKExit(HashMap<String, Object> params,
			ISDKResponseListener listener) {
		boolean isSuccess=super.useSDKExit(params, listener);
		if(isSuccess){
			// Only the message is posted here; the activity is finished later by exitCB, whenever
			// the SDK responds.
			mainLoopHandler.sendEmptyMessage(DO_SDK_EXIT);
		}
		return isSuccess;
	}
	
	/**
	 * This is a field initializer, so it runs after super(context) and needs context set by
	 * then. Messages are handled on the main thread.
	 */
	private Handler mainLoopHandler = new Handler(context.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages are posted only after construction, so initCB, payCB and exitCB, which are
			// field initializers placed after this one, are already set when these cases run.
			switch (msg.what) {
			case DO_SDK_INIT:
				DoSDKInit();
				break;
			case DO_SDK_PAY:
				Bundle paybundle = msg.getData();
				if (paybundle == null){
					SDKUtilAction.getInstance().log("支付无法完成,bundle为空,已停止支付");
					return;
				}
				DoSDKPay(paybundle);
				break;
			case DO_SDK_EXIT:
				DoSDKExit();
				break;
			default:
				break;
			}
		}
	};
	/***
	 * 执行渠道自己的初始化工作
	 */
	private void DoSDKInit(){
		try {
			// Runs on the main thread from DO_SDK_INIT. An exception is only printed, so if init
			// throws, initCB is never called and the floating ball never starts.
			DKPlatform.getInstance().init(UnityPlayer.currentActivity, true, 
					DKPlatformSettings.SdkMode.SDK_PAY, null,null,null,initCB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//初始化的回调
	IDKSDKCallBack initCB = new IDKSDKCallBack(){
		@Override
		public void onResponse(String response) {
			SDKUtilAction.getInstance().log("初始化回调:" + response);
			try {
				// Any code other than 5001 is only logged above, and a body that is not JSON or
				// lacks function_code falls into the catch and is logged as well.
				JSONObject json = new JSONObject(response);
				// 5001: 初始化成功,继续初始化悬浮球
				if(json.getInt("function_code") == 5001){
					DoSDKInitFloating();
				}
			} catch (Exception e) {
				SDKUtilAction.getInstance().log("初始化出错了哟:" + e.getMessage());
			}
		}
	};
	/**
	 * Reached only from initCB after code 5001; failures are printed and not reported to Unity.
	 */
	private void DoSDKInitFloating(){
		try {
			//悬浮球初始化必须放在SDK的init初始化之后
			DKPlatform.getInstance().bdgameInit(UnityPlayer.currentActivity, initFloatingCB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	//悬浮球初始化的回调
	IDKSDKCallBack initFloatingCB = new IDKSDKCallBack(){
		@Override
		public void onResponse(String response) {
			// The floating-ball response is only logged; nothing is sent to Unity.
			SDKUtilAction.getInstance().log("悬浮球初始化回调:" + response);
		}
	};
	//执行支付
	private void DoSDKPay(Bundle payData){
		try {
			SDKUtilAction.getInstance().log("支付数据：" + payData.toString());
			String productID = (String) payData.get("waresID");
			String price = (String) payData.get("price");
			String productName = (String) payData.get("productName");
			// For example, a tradeNO of "ABCD1234" becomes "1234". A null tradeNO, or one shorter
			// than four characters, throws, and the catch below reports it as a purchase error
			// instead of opening the pay center.
			String newTradeNO = ((String)payData.get("tradeNO")).substring(4);//去除前4位前缀
			GamePropsInfo payInfo = new GamePropsInfo(productID,price,productName,newTradeNO);
			// The outcome arrives later in payCB, not as a return value here.
			DKPlatform.getInstance().invokePayCenterActivity(UnityPlayer.currentActivity, payInfo,null,null, null,null,null,payCB);
		}catch (Exception ex) {
			UnitySDKUtilAction.instance.actionError(this, ACTION_PURCHASE,new Throwable(ex.getMessage()));
		}
	}
	IDKSDKCallBack payCB = new IDKSDKCallBack() {

		@Override
		public void onResponse(String response) {
			SDKUtilAction.getInstance().log("支付回调:" + response);
			try {
				JSONObject payJSON = new JSONObject(response);
				// Text that is not JSON, or that lacks function_status_code, throws into the
				// catch, which reports the exception message as a purchase error.
				int payStatus = payJSON.getInt("function_status_code");
				switch (payStatus) {
					case 3010:
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Only keys present in the response are copied, each read as a string, so
						// Unity may receive an empty map on success.
						if(payJSON.has("bd_order_id")) params.put("bd_order_id",payJSON.getString("bd_order_id"));
						if(payJSON.has("bd_order_status")) params.put("bd_order_status",payJSON.getString("bd_order_status"));
						if(payJSON.has("bd_order_product_id")) params.put("bd_order_product_id",payJSON.getString("bd_order_product_id"));
						if(payJSON.has("bd_order_pay_channel")) params.put("bd_order_pay_channel",payJSON.getString("bd_order_pay_channel"));
						if(payJSON.has("bd_order_price")) params.put("bd_order_price",payJSON.getString("bd_order_price"));
						if(payJSON.has("bd_order_price_original")) params.put("bd_order_price_original",payJSON.getString("bd_order_price_original"));
						SDKUtilAction.getInstance().log("支付成功的回调数据，虽然没啥鸟用，打出来看看呗:" + params.toString());
						UnitySDKUtilAction.instance.actionForeignly(DuNiangPlatform.this,
								ACTION_PURCHASE,params);
						break;
					// 3011, 3013 and 3015 are reported as errors, 3012 and 3014 as cancels, and
					// any other status as an error with a generic message.
					case 3013:
						reportPayErrToClient("购买出现异常");
						break;
					case 3015:
						reportPayErrToClient("用户透传数据不合法");
						break;
					case 3011:
						reportPayErrToClient("购买失败");
						break;
					case 3012:
						reportPayCancelToClient("取消支付");
						break;
					case 3014:
						reportPayCancelToClient("玩家关闭支付中心");
						break;
					default:
						reportPayErrToClient("未知错误");
						break;
				}
			}catch (Exception e) {
				reportPayErrToClient(e.getMessage());
			}
		}
	};
	//执行渠道退出
	private void DoSDKExit(){
		try {
			DKPlatform.getInstance().bdgameExit(UnityPlayer.currentActivity, exitCB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	IDKSDKCallBack exitCB = new IDKSDKCallBack(){
		@Override
		public void onResponse(String response) {
			SDKUtilAction.getInstance().log("游戏退出回调:" + response);
			// The activity is finished for any response text, without parsing it.
			UnityPlayer.currentActivity.finish();
		}
	};

	//支付失败完成事件回调
	private void reportPayErrToClient(String errMsg) {
		SDKUtilAction.getInstance().log("支付错误:"+errMsg);
		// The message reaches Unity wrapped in a new Throwable, together with this platform and
		// ACTION_PURCHASE.
		UnitySDKUtilAction.instance.actionError(this, ACTION_PURCHASE,new Throwable(errMsg));
	}

	//支付取消回调事件
	private void reportPayCancelToClient(String msg) {
		SDKUtilAction.getInstance().log("支付取消:"+msg);
		UnitySDKUtilAction.instance.actionCancel(this, ACTION_PURCHASE);
	}

	/**
	 * Values 0, 1 and 2 are compile-time constants, so the switch in mainLoopHandler can use them
	 * as case labels even though they are declared at the end.
	 */
	private static final int DO_SDK_INIT = 0;// 执行渠道自己的初始化工作
	private static final int DO_SDK_PAY = DO_SDK_INIT+1;// 执行渠道自己的支付工作以及服务器支付->X渠道支付的回馈
	private static final int DO_SDK_EXIT = DO_SDK_PAY+1;// 执行渠道自己的退出工作

}
