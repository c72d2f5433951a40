/*
 * Covers platform 67, whose login checks the session with a local StandInServer that also checks
 * the purchase signing. start points meltavex.server at a freshly started server and sets
 * stubs.meizu.appSecret to the same secret as the init config. Setting that property to another
 * value makes the server's checks fail. reset restores the server property and clears the secret,
 * the account and StandIn.paid so that the tests stay independent.
 */
package meltavex.utils.sdk.platform.meizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MeizuPlatformTest {
	private static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	/**
	 * The login success message. It carries reqID 0 even though the commands use other ids.
	 */
	private static final String LOGGED_IN = OUT + "{\"reqID\":0,\"platform\":67,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"mz-player\"}}";
	private UnityHost host;
	private String server;

	@Before
	public void start() throws Exception {
		server = System.getProperty("meltavex.server");
		System.setProperty("meltavex.server", "http://127.0.0.1:" + StandInServer.start(0));
		System.setProperty("stubs.meizu.appSecret", "sec");
		host = UnityHost.start();
		// The request list is cleared after start, so only requests made by this test's own
		// commands are counted.
		StandInServer.requests.clear();
		assertEquals("", host.run("init k {\"67\":{\"AppID\":\"mz1\",\"AppKey\":\"key\",\"AppSecret\":\"sec\"}}"));
	}

	@After
	public void reset() {
		System.setProperty("meltavex.server", server);
		System.clearProperty("stubs.meizu.appSecret");
		System.clearProperty("stubs.account");
		StandIn.paid = false;
	}

	@Test
	public void authorizeChecksSessionWithServerThenGetUserInfor() {
		System.setProperty("stubs.account", "mz-player");
		View decor = host.activity.getWindow().getDecorView();
		// The game bar appears only after a login, not at init.
		assertNull(decor.findViewWithTag("meizu-gamebar"));
		assertEquals(LOGGED_IN, host.run("authorize 7 67 {}"));
		String sent = StandInServer.requests.toString();
		assertTrue(sent, sent.contains("/game/security/checksession {") && sent.contains("uid=mz-player"));
		assertNotNull(decor.findViewWithTag("meizu-gamebar"));
		assertEquals(OUT + "{\"reqID\":8,\"platform\":67,\"action\":8,\"status\":1,\"res\":{\"accountId\":\"mz-player\",\"gender\":\"\","
				+ "\"city\":\"\",\"nickname\":\"mz-player\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}}", host.run("userinfo 8 67"));
	}

	@Test
	public void withoutAnAccountTheLoginIsCancelled() {
		// Without an account, two cancels come back, joined by a newline: first one with the
		// command's reqID 7, then one with 0.
		String cancel = OUT + "{\"reqID\":7,\"platform\":67,\"action\":1,\"status\":3}\n" + OUT + "{\"reqID\":0,\"platform\":67,\"action\":1,\"status\":3}";
		assertEquals(cancel, host.run("authorize 7 67 {}"));
	}

	@Test
	public void aPurchaseWhoseLoginWasCancelledIsNotStartedByALaterLogin() {
		// The purchase's login is cancelled. A later authorize must answer only with the login
		// message and must not also start the purchase.
		host.run("purchase 3 67 {\"cporderid\":\"M1\",\"totalprice\":\"6.00\",\"createtime\":\"1700000000000\",\"ProductName\":\"gems\"}");
		System.setProperty("stubs.account", "mz-player");
		assertEquals(LOGGED_IN, host.run("authorize 7 67 {}"));
	}

	@Test
	public void sessionRejectedFiveTimesEndsInTheRetryLimitError() {
		System.setProperty("stubs.account", "mz-player");
		System.setProperty("stubs.meizu.appSecret", "other");
		assertEquals(OUT + "{\"reqID\":0,\"platform\":67,\"action\":1,\"status\":2,\"error\":\"登录重试次数大于5次，不再重试登录\"}",
				host.run("authorize 7 67 {}"));
		// Splitting on the path gives one more piece than there are occurrences, so subtracting 1
		// counts the checksession requests: five tries.
		assertEquals(5, StandInServer.requests.toString().split("/game/security/checksession").length - 1);
	}

	@Test
	public void purchaseLogsInFirstAndPaysTheSignedOrder() {
		System.setProperty("stubs.account", "mz-player");
		String order = "{\"cporderid\":\"M1\",\"totalprice\":\"6.00\",\"createtime\":\"1700000000000\",\"ProductName\":\"100宝石\"}";
		// A purchase with no prior login logs in first, so both replies come back: the login, then
		// the cancel.
		assertEquals(LOGGED_IN + "\n" + OUT + "{\"reqID\":0,\"platform\":67,\"action\":10,\"status\":3}", host.run("purchase 3 67 " + order));
		StandIn.paid = true;
		assertEquals(OUT + "{\"reqID\":0,\"platform\":67,\"action\":10,\"status\":1,\"res\":{}}", host.run("purchase 4 67 " + order));
		// Meizu's side checks the order's sign with the secret it knows
		System.setProperty("stubs.meizu.appSecret", "other");
		// The sign mismatch is both sent to Unity as the error and shown as a toast.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":67,\"action\":10,\"status\":2,\"error\":\"sign mismatch\"}", host.run("purchase 5 67 " + order));
		assertEquals("支付失败sign mismatch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leaveGameLogsOutWithBackToLoginUnlessNeedRestartIs0() {
		System.setProperty("stubs.account", "mz-player");
		assertEquals(LOGGED_IN, host.run("authorize 7 67 {}"));
		// NeedRestart 0 logs out without a reply, and the next authorize logs straight back in.
		// Without NeedRestart, the logout answers with action 14.
		assertEquals("", host.run("action 8 67 {\"ActionType\":\"13\",\"NeedRestart\":\"0\"}"));
		assertEquals(LOGGED_IN, host.run("authorize 9 67 {}"));
		assertEquals(OUT + "{\"reqID\":0,\"platform\":67,\"action\":14,\"status\":1,\"res\":{}}", host.run("action 10 67 {\"ActionType\":\"13\"}"));
	}
}
