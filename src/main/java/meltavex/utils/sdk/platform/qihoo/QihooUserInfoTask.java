/*
 * Builds the query URL, sends it through NetClient and funnels every outcome into one
 * SdkHttpListener. Success goes to onResponse, while network failure and setup exceptions go to
 * onCancelled. Each path ends in one onGotUserInfo call, with a parsed profile or null.
 */
package meltavex.utils.sdk.platform.qihoo;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.NetClient;

/**
 * 从应用服务器获取用户信息: asks the game's app server for the 360 profile of an access token
 * (GET with app_key and access_token) and hands a QihooUserInfo, or null when the request or the
 * reply fails, to the listener.
 */
public class QihooUserInfoTask {

	/** The app server's profile address (placeholder host, as the project's other app servers). */
	private static final String USER_INFO_URL = "https://api.example/qihoo/user_info";

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey, final QihooUserInfoListener listener) {
		final SdkHttpListener httpListener = new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				// A reply that is not a JSON object is logged and gives null. A parsed object
				// without an id still reaches the listener, so callers need isValid.
				QihooUserInfo info = null;
				try {
					info = new QihooUserInfo(new JSONObject(response));
				} catch (Exception e) {
					SDKUtilAction.getInstance().log("QiHoo---用户信息解析失败:" + e.getMessage());
				}
				listener.onGotUserInfo(info);
			}

			@Override
			public void onCancelled() {
				listener.onGotUserInfo(null);
			}
		};
		try {
			// Both values are URL-encoded, so characters such as & or = in a token can't break the
			// query.
			String url = CommonTool.serverUrl(USER_INFO_URL) + "?app_key=" + encode(appKey)
					+ "&access_token=" + encode(accessToken);
			new NetClient(NetClient.NetType.NetHttp, 10000).get(url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					httpListener.onResponse(responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					SDKUtilAction.getInstance().log("QiHoo---获取用户信息失败:" + throwable);
					httpListener.onCancelled();
				}
			});
		} catch (Exception e) {
			// An exception before the request goes out, including one from encoding, ends as null
			// just like a network failure.
			SDKUtilAction.getInstance().log("QiHoo---获取用户信息失败:" + e.getMessage());
			httpListener.onCancelled();
		}
	}

	private static String encode(String value) throws Exception {
		// A null value becomes an empty parameter rather than the text "null".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
