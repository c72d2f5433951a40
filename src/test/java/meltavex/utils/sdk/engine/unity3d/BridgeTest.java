/*
 * Drives the Unity bridge through UnityHost text commands. A command returns either the method
 * result after "=> " or the UnitySendMessage call it produced. Recorder acts as a platform: it is
 * put straight into SDKUtilAction's platform map under id 999 and answers every job at once, so
 * each command's single message can be compared as exact JSON.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.lenovo.LENOVOPlatform;

/** Unity's calls through the bridge to the platforms, and the results back to Unity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/** A platform that records what reaches it and answers each job at once. */
	static class Recorder extends Platform {
		/**
		 * Names of the lifecycle calls in order of arrival, compared as a whole by the lifecycle
		 * test.
		 */
		final List<String> calls = new ArrayList<String>();

		Recorder(Context context) {
			super(context);
		}

		public int id() {
			return 999;
		}

		public int version() {
			return 1;
		}

		/**
		 * false, unlike LENOVOPlatform, so the installed command shows the platform's own answer.
		 */
		public boolean isInstalled() {
			return false;
		}

		public void initDevInfo(HashMap<String, Object> devInfo) {
		}

		public String getChannelID() {
			return "ch-999";
		}

		/**
		 * Answers synchronously with the given user as the account id, so the result is sent
		 * before run returns.
		 */
		public boolean authorize(HashMap<String, Object> params, ISDKResponseListener listener) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put(ACCOUNT_ID, params.get("user"));
			listener.onComplete(this, ACTION_AUTHORIZING, res);
			return true;
		}

		public boolean getUserInfor(String args, ISDKResponseListener listener) {
			listener.onError(this, ACTION_USER_INFOR, new Exception("no user"));
			return true;
		}

		public boolean purchase(HashMap<String, Object> params, ISDKResponseListener listener) {
			listener.onCancel(this, ACTION_PURCHASE);
			return true;
		}

		public boolean share(HashMap<String, Object> params, ISDKResponseListener listener, int feedType) {
			// Copies the params and adds the feed type, so the test sees both in res.
			HashMap<String, Object> res = new HashMap<String, Object>(params);
			res.put("feedType", feedType);
			listener.onComplete(this, ACTION_SHARE, res);
			return true;
		}

		/**
		 * Echoes the action map, so the message shows which ActionType reached enterGame.
		 */
		protected boolean enterGame(HashMap<String, Object> action, ISDKResponseListener listener) {
			listener.onComplete(this, ACTION_ENTER_GAME, action);
			return true;
		}

		public void onNewIntent(Intent intent) { calls.add("newIntent"); }
		public void onResume() { calls.add("resume"); }
		public void onPause() { calls.add("pause"); }
		public void onStart() { calls.add("start"); }
		public void onStop() { calls.add("stop"); }
		public void onDestroy() { calls.add("destroy"); }
		public void onReStart() { calls.add("restart"); }
		public void onActivityResult(int requestCode, int responseCode, Intent data) { calls.add("result " + requestCode); }
		public void onConfigurationChanged(Configuration config) { calls.add("config"); }
		public void onRestoreInstanceState(Bundle state) { calls.add("restore"); }
		public void onSaveInstanceState(Bundle state) { calls.add("save"); }
		public void onRequestPermissionsResult(int requestCode, String[] p, int[] g) { calls.add("permissions"); }
	}

	@SuppressWarnings("unchecked")
	private static Recorder register(UnityHost host) throws Exception {
		// platforms is private and static, so the recorder goes in by reflection instead of
		// through init.
		Field f = SDKUtilAction.class.getDeclaredField("platforms");
		f.setAccessible(true);
		Recorder recorder = new Recorder(host.activity);
		((Map<Integer, Platform>) f.get(null)).put(999, recorder);
		return recorder;
	}

	@Test
	public void initCreatesTheNamedPlatformsAndSkipsUnknownOnes() {
		UnityHost host = UnityHost.start();
		// The JSON keys are platform ids. 65 creates LENOVOPlatform and 4242 has no class, while
		// 70 is named yet stays null, so naming an id alone does not create a platform.
		host.run("init key {\"65\":{},\"4242\":{\"a\":\"b\"},\"70\":{},\"91\":{}}");
		assertTrue(host.bridge.getPlatform(65) instanceof LENOVOPlatform);
		assertNull(host.bridge.getPlatform(4242));
		assertNull(host.bridge.getPlatform(70));
		// For an id with no platform, installed answers true and channel gives an empty string, as
		// it does for 65.
		assertEquals("=> true", host.run("installed 4242"));
		assertEquals("=> ", host.run("channel 1 4242"));
		assertEquals("=> ", host.run("channel 1 65"));
	}

	@Test
	public void eachCallReachesItsPlatformAndOneResultReachesUnity() throws Exception {
		UnityHost host = UnityHost.start();
		register(host);
		String prefix = "UnitySendMessage SDKCallback OnSDKResult ";
		assertEquals("=> false", host.run("installed 999"));
		assertEquals("=> ch-999", host.run("channel 3 999"));
		// reqID 5 comes from the command and platform 999 from Recorder; action 1 is authorize,
		// and status 1 is complete with the account id in res.
		assertEquals(prefix + "{\"reqID\":5,\"platform\":999,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"u-1\"}}",
				host.run("authorize 5 999 {\"user\":\"u-1\"}"));
		assertEquals(prefix + "{\"reqID\":6,\"platform\":999,\"action\":8,\"status\":2,\"error\":\"no user\"}",
				host.run("userinfo 6 999"));
		assertEquals(prefix + "{\"reqID\":7,\"platform\":999,\"action\":10,\"status\":3}",
				host.run("purchase 7 999 {\"price\":\"1\"}"));
		// Command args: request 8, platform 999, params, feed type 513.
		assertEquals(prefix + "{\"reqID\":8,\"platform\":999,\"action\":9,\"status\":1,\"res\":{\"title\":\"t\",\"feedType\":513}}",
				host.run("share 8 999 {\"title\":\"t\"} 513"));
		// The ActionType value 12 becomes the message's action number.
		assertEquals(prefix + "{\"reqID\":9,\"platform\":999,\"action\":12,\"status\":1,\"res\":{\"ActionType\":\"12\"}}",
				host.run("action 9 999 {\"ActionType\":\"12\"}"));
		// An id with no platform sends nothing, so the output is empty.
		assertEquals("", host.run("authorize 10 4242 {}"));
	}

	@Test
	public void resultsStartedByTheNativeSideCarryRequestZero() throws Exception {
		UnityHost host = UnityHost.start();
		Recorder recorder = register(host);
		// Called without a request from Unity, so each message carries reqID 0.
		host.bridge.actionForeignly(recorder, 14, new HashMap<String, Object>());
		host.bridge.actionError(recorder, 18, new Exception("gone"));
		host.bridge.actionCancel(recorder, 1);
		// UnityPlayer.messages keeps every UnitySendMessage in order, so this also checks that
		// nothing else was sent.
		assertEquals("[UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":999,\"action\":14,\"status\":1,\"res\":{}}, "
				+ "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":999,\"action\":18,\"status\":2,\"error\":\"gone\"}, "
				+ "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":999,\"action\":1,\"status\":3}]",
				com.unity3d.player.UnityPlayer.messages.toString());
	}

	@Test
	public void everyLifecycleCallReachesTheCreatedPlatforms() throws Exception {
		UnityHost host = UnityHost.start();
		Recorder recorder = register(host);
		// restart also passes through onStart, which is why start appears twice in the expected
		// list.
		host.controller.newIntent(new Intent()).pause().stop().restart().start().resume()
				.configurationChange(new Configuration()).saveInstanceState(new Bundle());
		// Permission and activity results are delivered outside the controller, and they still
		// must reach the platform.
		host.activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		org.robolectric.Shadows.shadowOf(host.activity).callOnActivityResult(77, 0, null);
		host.controller.pause().stop().destroy();
		assertEquals(Arrays.asList("newIntent", "pause", "stop", "restart", "start", "start", "resume", "config", "save",
				"permissions", "result 77", "pause", "stop", "destroy"), recorder.calls);
	}
}
