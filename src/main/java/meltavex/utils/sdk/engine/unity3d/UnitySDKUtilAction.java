/*
 * Bridges calls from Unity scripts to native platform SDKs. Each request method looks up a
 * Platform by its integer ID through the inherited getPlatform and turns JSON parameters into a
 * map with Hashon. It then passes a UnitySDKResponseListener built from the stored game object
 * name, the callback name and the request ID. Requests for an unknown platform are dropped without
 * any callback. The constructor stores the current Unity activity as context and publishes itself
 * in the static instance field.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.Hashon;

public final class UnitySDKUtilAction extends SDKUtilAction {
	/**
	 * The constructor sets this field, and each new construction replaces the previous instance.
	 */
	public static UnitySDKUtilAction instance = null;
	private Context context;
	private String u3dGameObject;
	private String u3dCallback;

	public UnitySDKUtilAction(String gameObj, String callback) {
		log("UnitySDKUtilAction(String gameObj, String callback) - " + gameObj
				+ " - " + callback);
		// The activity is captured once here, and later activity changes are not seen by this
		// object.
		context = UnityPlayer.currentActivity;
		u3dGameObject = gameObj;
		u3dCallback = callback;
		instance = this;
	}
	
	public void initSDKAndSetPlatfromConfig(String appKey, String configs) {
		log("initSDK appkey ==>>" + appKey);
		log("initSDK configs ==>>" + configs);
		// init is inherited from SDKUtilAction and uses the context captured by the constructor.
		init(context, appKey, configs);
	}

	public boolean isPlatformInstalled(int platform) {
		log("UnitySDKUtilAction.isPlatformInstalled");
		Platform plt = getPlatform(platform);
		// An unknown platform ID is reported as installed (true), not as false.
		return (plt != null ? plt.isInstalled() : true);
	}

	public void authorize(int reqID, int platform, String jsonParams) {
		log("进入平台授权");
		log(reqID + " " + platform + " " + jsonParams);
		Hashon hashon = new Hashon();
		HashMap<String, Object> params = hashon.fromJson(jsonParams);
		Platform plt = getPlatform(platform);

		if (plt != null) {
			log("平台不为空");
			// When the platform is missing, only a log line is written and Unity receives no
			// callback for this reqID.
			plt.authorize(params, new UnitySDKResponseListener(
					u3dGameObject, u3dCallback, reqID));
		} else {
			log("平台为空");
		}
	}

	public void getUserInfo(int reqID, int platform) {
		log("UnitySDKUtilAction.getUserInfo");
		Platform plt = getPlatform(platform);
		if (plt != null) {
			// getUserInfor gets null parameters, since this request carries no JSON.
			plt.getUserInfor(null, new UnitySDKResponseListener(
					u3dGameObject, u3dCallback, reqID));
		}
	}

	public void purchase(int reqID, int platform, String jsonParams) {
		log("purchase - params: " + jsonParams.toString());
		Hashon hashon = new Hashon();
		HashMap<String, Object> params = hashon.fromJson(jsonParams);
		Platform plt = getPlatform(platform);
		if (plt != null) {
			plt.purchase(params, new UnitySDKResponseListener(
					u3dGameObject, u3dCallback, reqID));
		}
	}

	public void shareContent(int reqID, int platform, String jsonParams,
			int shareContentType) {
		log("shareContent - params: " + jsonParams.toString());
		Hashon hashon = new Hashon();
		HashMap<String, Object> params = hashon.fromJson(jsonParams);
		Platform plt = getPlatform(platform);
		if (plt != null) {
			plt.share(params, new UnitySDKResponseListener(
					u3dGameObject, u3dCallback, reqID), shareContentType);
		}
	}
	
	public void actionNatively(int reqID, int platform, String jsonParams) {
		log("actionNatively - params: " + jsonParams.toString());
		Hashon hashon = new Hashon();
		HashMap<String, Object> params = hashon.fromJson(jsonParams);
		Platform plt = getPlatform(platform);
		if (plt != null) {
			plt.actionNatively(params, new UnitySDKResponseListener(
					u3dGameObject, u3dCallback, reqID));
		}
	}

	public String getChannelID(int reqID, int platform) {
		// An unknown platform yields an empty string, and reqID is not used here.
		String channelID = "";
		Platform plt = getPlatform(platform);
		if (plt != null) {
			channelID = plt.getChannelID();
		}
		return channelID;
	}

	public void actionForeignly(Platform platform, int action,
			HashMap<String, Object> params) {
		// Events that the platform starts itself have no Unity request to answer, so this method
		// and the two after it build the listener with request ID 0.
		UnitySDKResponseListener listener = new UnitySDKResponseListener(
				u3dGameObject, u3dCallback, 0);
		listener.onComplete(platform, action, params);
	}

	public void actionCancel(Platform platform, int action) {
		UnitySDKResponseListener listener = new UnitySDKResponseListener(
				u3dGameObject, u3dCallback, 0);
		listener.onCancel(platform, action);
	}

	public void actionError(Platform platform, int action, Throwable throwable) {
		UnitySDKResponseListener listener = new UnitySDKResponseListener(
				u3dGameObject, u3dCallback, 0);
		listener.onError(platform, action, throwable);
	}

	public String getStartupParams(int reqID) {
		// The captured context must be a UnityPlayerMainActiviy, because any other activity makes
		// this cast throw ClassCastException. reqID is not used.
		return ((UnityPlayerMainActiviy)context).startupParams;
	}
}
