package meltavex.utils.sdk.platform.wandoujia;

import static meltavex.utils.sdk.platform.uc.UCPlatformTest.out;
import static meltavex.utils.sdk.platform.uc.UCPlatformTest.userInfo;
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
	/**
	 * Only platform 59 is configured, with debug off.
	 */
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
		// The host from setUp has already initialised, so it is stopped to let a new start meet
		// one failing init.
		UCPlatformTest.stop(host);
		UCGameSdk.failingInits = 1;
		host = UCPlatformTest.start(CONFIGS);
		assertEquals(0, UCGameSdk.failingInits);
		// The failed init is shown to the user as this toast.
		assertEquals("资源尚未准备完毕，出现错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(out(1, 59, 1, 1, ",\"res\":{\"accountId\":\"bob\"}"), signIn(1));
	}

	@Test
	public void authorizeVerifiesTheSidOrCancels() {
		assertEquals(out(2, 59, 1, 3, ""), host.run("authorize 2 59 {}"));
		assertEquals(out(3, 59, 1, 1, ",\"res\":{\"accountId\":\"bob\"}"), signIn(3));
	}

	@Test
	public void userInfoGivesTheSignedInAccount() {
		signIn(1);
		assertEquals(userInfo(2, 59, "bob"), host.run("userinfo 2 59"));
	}

	@Test
	public void purchaseCompletesWhenTheOrderIsCreatedAndCancelsOnExit() {
		signIn(1);
		String order = "{\"order\":\"W1\",\"amount\":\"3\",\"notifyUrl\":\"http://game.example/n\",\"sign\":\"s\"}";
		assertEquals(out(2, 59, 10, 3, ""), host.run("purchase 2 59 " + order));
		StandIn.paid = true;
		// With paid set, the created order (event 7) completes the purchase with an empty res.
		assertEquals(out(3, 59, 10, 1, ",\"res\":{}"), host.run("purchase 3 59 " + order));
	}

	@Test
	public void enterGameSubmitsTheRoleData() {
		assertEquals("", host.run("action 2 59 {\"ActionType\":\"12\",\"gameID\":\"r1\",\"nickName\":\"Bo\",\"channel\":\"S2\",\"level\":\"3\"}"));
		// A TreeMap sorts the keys so the string is stable. The action carries no zone id, so
		// zoneId holds a fixed text and roleCTime is -1.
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
		// Acts as the user logging out in the SDK's own screen. The logout event is posted to the
		// main looper, so the host is settled before the answer is read.
		UCGameSdk.defaultSdk().userLogout();
		host.settle();
		// Read from UnityPlayer.messages because host.run did not start it; reqID is 0 since no
		// Unity request asked for it.
		assertEquals(out(0, 59, 14, 1, ",\"res\":{}"),
				UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}
}
