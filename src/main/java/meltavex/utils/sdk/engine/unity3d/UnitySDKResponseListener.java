/*
 * Turns each platform result into one JSON string for Unity. message builds the common fields,
 * each callback adds its own, and send serializes through Hashon and calls UnitySendMessage on the
 * stored object and method. Every result from one listener carries its current reqID, which
 * setRequestId can replace between calls.
 */
package meltavex.utils.sdk.engine.unity3d;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.Hashon;

/**
 * Sends each result of a platform action to Unity as one JSON message: reqID, platform, action,
 * status (1 complete, 2 error, 3 cancel), and res (complete) or error (error).
 */
public class UnitySDKResponseListener implements ISDKResponseListener {
	private String gameObject;
	private String callback;
	private int reqID;

	public UnitySDKResponseListener(String gameObject, String callback, int reqID) {
		this.gameObject = gameObject;
		this.callback = callback;
		this.reqID = reqID;
	}

	/**
	 * Replaces the id that every later message carries; messages already sent keep the old one.
	 */
	@Override
	public void setRequestId(int requestId) {
		this.reqID = requestId;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		HashMap<String, Object> msg = message(platform, action, 1);
		msg.put("res", data);
		send(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		HashMap<String, Object> msg = message(platform, action, 2);
		msg.put("error", throwable == null ? null : throwable.getMessage());
		send(msg);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		send(message(platform, action, 3));
	}

	private HashMap<String, Object> message(Platform platform, int action, int status) {
		// LinkedHashMap keeps insertion order, so the JSON keys always come out as reqID,
		// platform, action, status, then res or error.
		HashMap<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("reqID", reqID);
		msg.put("platform", platform.id());
		msg.put("action", action);
		msg.put("status", status);
		return msg;
	}

	private void send(HashMap<String, Object> msg) {
		UnityPlayer.UnitySendMessage(gameObject, callback, new Hashon().fromHashMap(msg));
	}
}
