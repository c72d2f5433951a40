package meltavex.utils.sdk.platform.wandoujia;

import static meltavex.utils.sdk.platform.uc.UCPlatformTest.OUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSdk;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.platform.uc.UCPlatformTest;
import stubs.StandIn;

/** WanDouJia (59), the UC SDK under its own id, through Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class WanDouJiaPlatformTest {
	private static final String CONFIGS = "{\"59\":{\"AppKey\":\"key1\",\"debug\":false,\"GameId\":7}}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UCPlatformTest.start(CONFIGS);
	}

	@After
	public void tearDown() {
		UCPlatformTest.stop(host);
	}

	private String signIn(int reqID) {
		System.setProperty("stubs.account", "bob");
		return host.run("authorize " + reqID + " 59 {}");
	}

	@Test
	public void initReadsTheKeysAndIsRetriedUntilItSucceeds() {
		UCPlatformTest.stop(host);
		UCGameSdk.failingInits = 1;
		host = UCPlatformTest.start(CONFIGS);
		assertEquals(0, UCGameSdk.failingInits);
		assertEquals("资源尚未准备完毕，出现错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(OUT + "{\"res\":{\"accountId\":\"bob\"},\"action\":1,\"platform\":59,\"reqID\":1,\"status\":1}", signIn(1));
	}

	@Test
	public void authorizeVerifiesTheSidOrCancels() {
		assertEquals(OUT + "{\"action\":1,\"platform\":59,\"reqID\":2,\"status\":3}", host.run("authorize 2 59 {}"));
		assertEquals(OUT + "{\"res\":{\"accountId\":\"bob\"},\"action\":1,\"platform\":59,\"reqID\":3,\"status\":1}", signIn(3));
	}

	@Test
	public void userInfoGivesTheSignedInAccount() {
		signIn(1);
		assertEquals(OUT + "{\"res\":{\"accountId\":\"bob\",\"figureurl_1\":\"\",\"city\":\"\",\"figureurl_2\":\"\","
				+ "\"nickname\":\"bob\",\"gender\":\"\"},\"action\":8,\"platform\":59,\"reqID\":2,\"status\":1}",
				host.run("userinfo 2 59"));
	}

	@Test
	public void purchaseCompletesWhenTheOrderIsCreatedAndCancelsOnExit() {
		signIn(1);
		String order = "{\"order\":\"W1\",\"amount\":\"3\",\"notifyUrl\":\"http://game.example/n\",\"sign\":\"s\"}";
		assertEquals(OUT + "{\"action\":10,\"platform\":59,\"reqID\":2,\"status\":3}", host.run("purchase 2 59 " + order));
		StandIn.paid = true;
		assertEquals(OUT + "{\"res\":{},\"action\":10,\"platform\":59,\"reqID\":3,\"status\":1}", host.run("purchase 3 59 " + order));
	}

	@Test
	public void enterGameSubmitsTheRoleData() {
		assertEquals("", host.run("action 2 59 {\"ActionType\":\"12\",\"gameID\":\"r1\",\"nickName\":\"Bo\",\"channel\":\"S2\",\"level\":\"3\"}"));
		assertEquals("{roleCTime=-1, roleId=r1, roleLevel=3, roleName=Bo, zoneId=不存在, zoneName=S2}",
				new java.util.TreeMap<String, Object>(UCGameSdk.defaultSdk().roleData).toString());
	}

	@Test
	public void useSDKExitFinishesTheGame() {
		assertEquals("", host.run("action 5 59 {\"ActionType\":\"19\"}"));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void theSdksLogoutSendsBackToLogin() {
		signIn(1);
		UCGameSdk.defaultSdk().userLogout();
		host.settle();
		assertEquals(OUT + "{\"res\":{},\"action\":14,\"platform\":59,\"reqID\":0,\"status\":1}",
				UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}
}
