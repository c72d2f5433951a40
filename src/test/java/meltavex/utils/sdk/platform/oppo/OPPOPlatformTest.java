package meltavex.utils.sdk.platform.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OPPOPlatformTest {
	/**
	 * The config carries appId, appKey and appSecret; the second test starts a new host whose
	 * config has no appSecret, to reach the toast-only path.
	 */
	private static final String INIT = "init k {\"64\":{\"appId\":\"3012\",\"appKey\":\"k\",\"appSecret\":\"s3cr3t\"}}";
	/**
	 * The login result always carries reqID 0, never the reqID of the authorize command, with
	 * action 1 and status 1.
	 */
	private static final String LOGGED_IN = out(0, 1, 1, ",\"res\":{\"accountId\":\"oppo-1\"}");
	private UnityHost host;

	/**
	 * Builds one expected result line, with rest inserted just before the closing brace. For
	 * example, out(9, 10, 3, "") gives {"reqID":9,"platform":64,"action":10,"status":3}.
	 */
	private static String out(int reqID, int action, int status, String rest) {
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":" + reqID + ",\"platform\":64,\"action\":" + action
				+ ",\"status\":" + status + rest + "}";
	}

	private static String order(String id, String amount) {
		return "{\"order\":\"" + id + "\",\"amount\":\"" + amount + "\",\"productName\":\"gems\",\"productDesc\":\"100 gems\","
				+ "\"notifyUrl\":\"http://game.example/notify\"}";
	}

	/**
	 * Counts only log lines under tag SDKUtilAction whose message equals text exactly, so a longer
	 * message that starts with text is not counted.
	 */
	private static int logged(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
			if (item.msg.equals(text))
				n++;
		return n;
	}

	@Before
	public void start() {
		host = UnityHost.start();
	}

	@After
	public void reset() {
		System.clearProperty("stubs.account");
		StandIn.paid = false;
	}

	@Test
	public void authorizeGivesSsoidAndUserInfoEchoesIt() {
		host.run(INIT);
		System.setProperty("stubs.account", "oppo-1");
		assertEquals(LOGGED_IN, host.run("authorize 7 64 {}"));
		assertEquals(out(8, 8, 1, ",\"res\":{\"accountId\":\"oppo-1\",\"gender\":\"\",\"city\":\"\",\"nickname\":\"\","
				+ "\"figureurl_2\":\"\",\"figureurl_1\":\"\"}"), host.run("userinfo 8 64"));
	}

	@Test
	public void authorizeWithoutAccountCancelsAndWithoutSecretOnlyToasts() {
		host.run(INIT);
		assertEquals(out(0, 1, 3, ""), host.run("authorize 7 64 {}"));
		// A fresh host is needed so the second init replaces the config with one that has no
		// appSecret.
		host = UnityHost.start();
		host.run("init k {\"64\":{\"appId\":\"3012\",\"appKey\":\"k\"}}");
		System.setProperty("stubs.account", "oppo-1");
		// Without appSecret nothing at all is sent to Unity, even though an account is set; only
		// the toast shows.
		assertEquals("", host.run("authorize 7 64 {}"));
		assertEquals("未知错误，相关模块加载失败，请尝试重启游戏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchaseLogsInFirstThenCompletesWhenPaid() {
		host.run(INIT);
		System.setProperty("stubs.account", "oppo-1");
		StandIn.paid = true;
		// A purchase made before any login logs in first, so the output is the login line and the
		// purchase result, joined by a newline.
		assertEquals(LOGGED_IN + "\n" + out(9, 10, 1, ",\"res\":{}"), host.run("purchase 9 64 " + order("O1", "600")));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPurchaseWhoseLoginWasCancelledIsNotStartedByALaterLogin() {
		host.run(INIT);
		// With no account, the login behind this purchase is cancelled. The later authorize must
		// return only the login line, which shows that the pending order was dropped and not
		// resumed.
		host.run("purchase 9 64 " + order("O1", "600"));
		System.setProperty("stubs.account", "oppo-1");
		assertEquals(LOGGED_IN, host.run("authorize 7 64 {}"));
	}

	@Test
	public void purchaseUnpaidCancelsAndARejectedOrderFails() {
		host.run(INIT);
		System.setProperty("stubs.account", "oppo-1");
		host.run("authorize 7 64 {}");
		assertEquals(out(9, 10, 3, ""), host.run("purchase 9 64 " + order("O1", "600")));
		// An amount of "0" is rejected, and the error text carries the SDK's code and message
		// together with the order id.
		assertEquals(out(10, 10, 2, ",\"error\":\"BaseResp.errorCode = 1201errorMsg:invalid order O2\""),
				host.run("purchase 10 64 " + order("O2", "0")));
	}

	@Test
	public void roleIsReportedOnlyWhileLoggedInAndExitFinishes() {
		host.run(INIT);
		String enter = "action 11 64 {\"ActionType\":\"12\",\"channel\":\"c1\",\"nickName\":\"hero\",\"level\":\"3\"}";
		host.run(enter);
		// Before login, the role report is not even attempted, so not one matching log line
		// exists.
		assertEquals(0, logged("向OPPO上传用户角色信息"));
		System.setProperty("stubs.account", "oppo-1");
		host.run("authorize 7 64 {}");
		host.run(enter);
		assertEquals(1, logged("向OPPO上传用户角色信息成功"));
		// ActionType 13 logs out, so the next enter sends no report and the count stays at 1.
		host.run("action 12 64 {\"ActionType\":\"13\"}");
		host.run(enter);
		assertEquals(1, logged("向OPPO上传用户角色信息"));
		assertFalse(host.activity.isFinishing());
		// ActionType 19 sends nothing to Unity but finishes the activity.
		assertEquals("", host.run("action 13 64 {\"ActionType\":\"19\"}"));
		assertTrue(host.activity.isFinishing());
	}
}
