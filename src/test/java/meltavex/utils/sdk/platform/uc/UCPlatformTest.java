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
	public static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	private UnityHost host;

	/** A fresh app with the verifySession server and the given configs. */
	public static UnityHost start(String configs) {
		repeatCreate(false);
		UnityHost.useStandInServer();
		System.setProperty("stubs.uc.apiKey", "key1");
		UnityHost host = UnityHost.start();
		assertEquals("", host.run("init k " + configs));
		return host;
	}

	/** Leaves nothing behind: the app's destroy unregisters the receiver, as on a real exit. */
	public static void stop(UnityHost host) {
		repeatCreate(false);
		host.controller.pause().stop().destroy();
		StandIn.paid = false;
		UCGameSdk.failingInits = 0;
		System.clearProperty("stubs.account");
		System.clearProperty("stubs.uc.apiKey");
		UserLostAnalysis.channelID = 0;
	}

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
		UCGameSdk.failingInits = 2;
		host = start(CONFIGS);
		assertEquals(0, UCGameSdk.failingInits);
		assertEquals("资源尚未准备完毕，出现错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(OUT + "{\"res\":{\"accountId\":\"alice\"},\"action\":1,\"platform\":63,\"reqID\":1,\"status\":1}", signIn(1));
	}

	@Test
	public void authorizeVerifiesTheSidOrCancelsOrFails() {
		assertEquals(OUT + "{\"action\":1,\"platform\":63,\"reqID\":2,\"status\":3}", host.run("authorize 2 63 {}"));
		System.setProperty("stubs.uc.apiKey", "another");
		assertTrue(signIn(3).startsWith(OUT + "{\"action\":1,\"error\":\"java.lang.NullPointerException"));
		System.setProperty("stubs.uc.apiKey", "key1");
		assertEquals(OUT + "{\"res\":{\"accountId\":\"alice\"},\"action\":1,\"platform\":63,\"reqID\":4,\"status\":1}", signIn(4));
	}

	@Test
	public void userInfoGivesTheSignedInAccountWithoutTheDefaultNickPrefix() {
		signIn(1);
		assertEquals(OUT + "{\"res\":{\"accountId\":\"alice\",\"figureurl_1\":\"\",\"city\":\"\",\"figureurl_2\":\"\","
				+ "\"nickname\":\"alice\",\"gender\":\"\"},\"action\":8,\"platform\":63,\"reqID\":2,\"status\":1}",
				host.run("userinfo 2 63"));
	}

	@Test
	public void purchaseCompletesWhenTheOrderIsCreatedAndCancelsOnExit() {
		signIn(1);
		String order = "{\"order\":\"U1\",\"amount\":\"6\",\"notifyUrl\":\"http://game.example/n\",\"sign\":\"s\"}";
		assertEquals(OUT + "{\"action\":10,\"platform\":63,\"reqID\":2,\"status\":3}", host.run("purchase 2 63 " + order));
		StandIn.paid = true;
		assertEquals(OUT + "{\"res\":{},\"action\":10,\"platform\":63,\"reqID\":3,\"status\":1}", host.run("purchase 3 63 " + order));
	}

	@Test
	public void enterGameSubmitsTheRoleData() {
		assertEquals("", host.run("action 2 63 {\"ActionType\":\"12\",\"gameID\":\"r9\",\"nickName\":\"Bob\",\"channel\":\"S1\",\"level\":\"12\"}"));
		SDKParams role = UCGameSdk.defaultSdk().roleData;
		assertEquals("{roleCTime=-1, roleId=r9, roleLevel=12, roleName=Bob, zoneId=不存在, zoneName=S1}",
				new java.util.TreeMap<String, Object>(role).toString());
		assertEquals(Long.valueOf(12), role.get("roleLevel"));
	}

	@Test
	public void leaveGameLogsOutSoAClosedLoginCancelsAgain() {
		signIn(1);
		System.clearProperty("stubs.account");
		assertEquals("", host.run("authorize 2 63 {}"));
		assertEquals("", host.run("action 3 63 {\"ActionType\":\"13\"}"));
		assertEquals(OUT + "{\"action\":1,\"platform\":63,\"reqID\":4,\"status\":3}", host.run("authorize 4 63 {}"));
	}

	@Test
	public void useSDKExitFinishesTheGame() {
		assertEquals("", host.run("action 5 63 {\"ActionType\":\"19\"}"));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void aRepeatedStartsDestroyKeepsTheReceiver() {
		UserLostAnalysis.channelID = 31;
		Intent front = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		Robolectric.buildActivity(UnityPlayerMainActiviy.class, front).create().destroy();
		assertEquals(OUT + "{\"res\":{\"accountId\":\"alice\"},\"action\":1,\"platform\":63,\"reqID\":6,\"status\":1}", signIn(6));
	}
}
