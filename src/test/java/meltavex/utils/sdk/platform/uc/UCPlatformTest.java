package meltavex.utils.sdk.platform.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import stubs.StandIn;

/** UC (63) through Unity's calls; WanDouJiaPlatformTest shares the set-up below (same UC SDK). */
@RunWith(RobolectricTestRunner.class)
public class UCPlatformTest {
	/** One result line to Unity; rest: ",\"res\":{...}" or ",\"error\":..." or "". */
	public static String out(int reqID, int platform, int action, int status, String rest) {
		// rest goes just before the final brace, e.g. out(2, 63, 10, 3, "") is a cancelled
		// purchase with reqID 2.
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":" + reqID + ",\"platform\":" + platform
				+ ",\"action\":" + action + ",\"status\":" + status + rest + "}";
	}

	/** The user info of a signed-in account, as it reaches Unity. */
	public static String userInfo(int reqID, int platform, String account) {
		// The nickname is the account itself, with no prefix added.
		return out(reqID, platform, 8, 1, ",\"res\":{\"accountId\":\"" + account + "\",\"gender\":\"\",\"city\":\"\","
				+ "\"nickname\":\"" + account + "\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}");
	}

	private UnityHost host;

	/** A fresh app with the verifySession server and the given configs. */
	public static UnityHost start(String configs) {
		// Clears the static mRepeatCreate flag first, so the new activity runs a full create.
		repeatCreate(false);
		UnityHost.useStandInServer();
		System.setProperty("stubs.uc.apiKey", "key1");
		UnityHost host = UnityHost.start();
		// A successful init sends nothing to Unity.
		assertEquals("", host.run("init k " + configs));
		return host;
	}

	/** Leaves nothing behind: the app's destroy unregisters the receiver, as on a real exit. */
	public static void stop(UnityHost host) {
		repeatCreate(false);
		// Runs pause, stop and destroy in the order a real exit would.
		host.controller.pause().stop().destroy();
		StandIn.paid = false;
		// The remaining lines reset every static value a test may change, so the next start begins
		// clean.
		UCGameSdk.failingInits = 0;
		System.clearProperty("stubs.account");
		System.clearProperty("stubs.uc.apiKey");
		UserLostAnalysis.channelID = 0;
	}

	/**
	 * mRepeatCreate is a private static field, so it is set through reflection with a null target;
	 * a reflection failure is rethrown unchecked.
	 */
	static void repeatCreate(boolean value) {
		try {
			Field f = UnityPlayerMainActiviy.class.getDeclaredField("mRepeatCreate");
			f.setAccessible(true);
			f.setBoolean(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final String CONFIGS = "{\"63\":{\"CpId\":\"5\",\"GameId\":\"7\",\"apiKey\":\"key1\"}}";

	@Before
	public void setUp() {
		host = start(CONFIGS);
	}

	@After
	public void tearDown() {
		stop(host);
	}

	private String signIn(int reqID) {
		System.setProperty("stubs.account", "alice");
		return host.run("authorize " + reqID + " 63 {}");
	}

	@Test
	public void initIsRetriedUntilItSucceeds() {
		stop(host);
		// The first two inits fail; start returns only after init retries bring the counter to 0,
		// and a toast reports the failed attempt.
		UCGameSdk.failingInits = 2;
		host = start(CONFIGS);
		assertEquals(0, UCGameSdk.failingInits);
		assertEquals("资源尚未准备完毕，出现错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(out(1, 63, 1, 1, ",\"res\":{\"accountId\":\"alice\"}"), signIn(1));
	}

	@Test
	public void authorizeVerifiesTheSidOrCancelsOrFails() {
		assertEquals(out(2, 63, 1, 3, ""), host.run("authorize 2 63 {}"));
		// With another apiKey the session check fails. The test compares only the prefix, so
		// replace drops the closing brace from the expected line.
		System.setProperty("stubs.uc.apiKey", "another");
		String error = signIn(3);
		assertTrue(error, error.startsWith(out(3, 63, 1, 2, ",\"error\":\"java.lang.NullPointerException").replace("}", "")));
		System.setProperty("stubs.uc.apiKey", "key1");
		assertEquals(out(4, 63, 1, 1, ",\"res\":{\"accountId\":\"alice\"}"), signIn(4));
	}

	@Test
	public void userInfoGivesTheSignedInAccountWithoutTheDefaultNickPrefix() {
		signIn(1);
		assertEquals(userInfo(2, 63, "alice"), host.run("userinfo 2 63"));
	}

	@Test
	public void purchaseCompletesWhenTheOrderIsCreatedAndCancelsOnExit() {
		signIn(1);
		String order = "{\"order\":\"U1\",\"amount\":\"6\",\"notifyUrl\":\"http://game.example/n\",\"sign\":\"s\"}";
		// Unpaid, the order ends as a cancel; with StandIn.paid it completes.
		assertEquals(out(2, 63, 10, 3, ""), host.run("purchase 2 63 " + order));
		StandIn.paid = true;
		assertEquals(out(3, 63, 10, 1, ",\"res\":{}"), host.run("purchase 3 63 " + order));
	}

	@Test
	public void enterGameSubmitsTheRoleData() {
		assertEquals("", host.run("action 2 63 {\"ActionType\":\"12\",\"gameID\":\"r9\",\"nickName\":\"Bob\",\"channel\":\"S1\",\"level\":\"12\"}"));
		SDKParams role = UCGameSdk.defaultSdk().roleData;
		// TreeMap sorts the keys so the text is stable. A missing zone id becomes a fixed string,
		// and roleCTime is -1.
		assertEquals("{roleCTime=-1, roleId=r9, roleLevel=12, roleName=Bob, zoneId=不存在, zoneName=S1}",
				new java.util.TreeMap<String, Object>(role).toString());
		// roleLevel is stored as a Long parsed from the text "12".
		assertEquals(Long.valueOf(12), role.get("roleLevel"));
	}

	@Test
	public void leaveGameLogsOutSoAClosedLoginCancelsAgain() {
		signIn(1);
		System.clearProperty("stubs.account");
		// While signed in, a closed login sends nothing; after ActionType 13 logs out, the same
		// closed login is a cancel (status 3).
		assertEquals("", host.run("authorize 2 63 {}"));
		assertEquals("", host.run("action 3 63 {\"ActionType\":\"13\"}"));
		assertEquals(out(4, 63, 1, 3, ""), host.run("authorize 4 63 {}"));
	}

	@Test
	public void useSDKExitFinishesTheGame() {
		assertEquals("", host.run("action 5 63 {\"ActionType\":\"19\"}"));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void aRepeatedStartsDestroyKeepsTheReceiver() {
		// A second activity brought to the front with channel 31 is created and destroyed, yet the
		// first one's receiver stays registered, so sign-in still answers.
		UserLostAnalysis.channelID = 31;
		Intent front = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		Robolectric.buildActivity(UnityPlayerMainActiviy.class, front).create().destroy();
		assertEquals(out(6, 63, 1, 1, ",\"res\":{\"accountId\":\"alice\"}"), signIn(6));
	}
}
