/*
 * Wraps the loopj HTTP client for GET and form-field POST requests, sending responses to the
 * caller's TextHttpResponseHandler. Only the NetHttp type creates a client; NetSocket leaves
 * httpClient unset.
 */
package meltavex.utils.sdk.tools;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class NetClient {
	public enum NetType {
		NetHttp, NetSocket
	};

	public NetType netType;
	private AsyncHttpClient httpClient;

	public NetClient(NetType type, int timeOut) {
		netType = type;
		switch (netType) {
		case NetHttp:
			initHttp(timeOut);
			break;
		default:
			break;
		}
	}

	private void initHttp(int timeOut) {
		// A thread without a Looper cannot receive async callbacks, so the synchronous client is
		// used there and calls block until the handler has run. With URL encoding off, URLs go out
		// as given.
		httpClient = Looper.myLooper() == null ? new SyncHttpClient() : new AsyncHttpClient();
		httpClient.setURLEncodingEnabled(false);
		httpClient.setTimeout(timeOut);
	}

	public void get(String url, TextHttpResponseHandler responseHandler) {
		httpClient.get(url, responseHandler);
	}

	public void post(String url, String data,
			TextHttpResponseHandler responseHandler) throws Exception {
		try {
			RequestParams params = new RequestParams();
			// Splits data into pairs on & and each pair on its first =, so a=1&b=x=y gives a→1 and
			// b→x=y. Pieces without = are dropped, and any failure is rethrown with the original
			// message appended.
			String[] kps = data.split("&");
			if (kps != null && kps.length > 0) {
				for (int i = 0; i < kps.length; i++) {
					String[] kp = kps[i].split("=", 2);
					if (kp != null && kp.length == 2) {
						params.put(kp[0], kp[1]);
					}
				}
			}
			httpClient.post(url, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("params is not correct?" + e.getMessage());
		}
	}

}
