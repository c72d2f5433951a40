/*
 * Covers platform 79: sign-in with a server token check, user info, purchase, role submission,
 * logout through the SDK's floating icon, the lifecycle, and which platforms an init creates.
 * start points UnityHost at the StandInServer before starting a host. reset restores that and
 * clears stubs.account and StandIn.paid, because these are process-wide and a test such as the
 * failed token check overwrites meltavex.server. The icon is found on the decor view by its tag,
 * so a null lookup means the SDK removed it.
 */
package meltavex.utils.sdk.platform.dlw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.tools.MD5SignUtils;
import stubs.StandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DangLeWangPlatformTest {
	private UnityHost host;

	/**
	 * Builds the exact Unity message for platform 79 with reqID 0, since every expected reply here
	 * carries 0 whatever request id the command used. rest goes in before the closing brace, so
	 * out(1, 1, "") ends in "status":1}.
	 */
	private static String out(int action, int status, String rest) {
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":79,\"action\":" + action
				+ ",\"status\":" + status + rest + "}";
	}

	@Before
	public void start() {
		UnityHost.useStandInServer();
		host = UnityHost.start();
		host.run("init k {\"79\":{\"APP_ID\":\"1101\",\"APP_KEY\":\"key9\",\"PAYMENT_KEY\":\"p\",\"MERCHANT_ID\":\"m\"}}");
	}

	@After
	public void reset() {
		UnityHost.useStandInServer();
		System.clearProperty("stubs.account");
		StandIn.paid = false;
	}

	private View icon() {
		return host.activity.getWindow().getDecorView().findViewWithTag("downjoy.icon");
	}

	/**
	 * Setting stubs.account makes authorize succeed as alice. Without it, the same command ends in
	 * the cancel error.
	 */
	private String signIn() {
		System.setProperty("stubs.account", "alice");
		return host.run("authorize 7 79 {}");
	}

	@Test
	public void authorizeGivesAccountAndChecksTheTokenWithItsSig() {
		assertEquals(out(1, 1, ",\"res\":{\"accountId\":\"alice\"}"), signIn());
		String check = null;
		synchronized (StandInServer.requests) {
			// The request list is shared with the server thread, so it is read under its own lock.
			// If there are several check_token requests, the last one wins.
			for (String r : StandInServer.requests)
				if (r.startsWith("/downjoy/check_token ")) check = r;
		}
		assertNotNull(check);
		// Pulls the token value out of the recorded request so the expected sig can be rebuilt as
		// the MD5 of APP_ID|APP_KEY|token|account, here "1101|key9|" + token + "|alice".
		String token = check.replaceAll(".*token=([^,}]*).*", "$1");
		assertTrue(check, check.contains("umid=alice") && check.contains("appid=1101")
				&& check.contains("sig=" + MD5SignUtils.GetMD5Code("1101|key9|" + token + "|alice")));
	}

	@Test
	public void aFailedTokenCheckEndsTheLoginInAnError() {
		// Nothing listens on port 1 on loopback, so the token check cannot reach a server and the
		// login must end as an error rather than a cancel.
		System.setProperty("meltavex.server", "http://127.0.0.1:1");
		assertEquals(out(1, 2, ",\"error\":\"登录验证失败\""), signIn());
	}

	@Test
	public void authorizeWithoutAccountSendsTheCancelAsError() {
		assertEquals(out(1, 2, ",\"error\":\"登录取消\""), host.run("authorize 7 79 {}"));
	}

	@Test
	public void userInfoGivesTheSignedInPlayer() {
		signIn();
		assertEquals(out(8, 1, ",\"res\":{\"accountId\":\"alice\",\"gender\":\"\",\"city\":\"\",\"nickname\":\"alice\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}"),
				host.run("userinfo 8 79"));
	}

	@Test
	public void purchaseUnpaidCancelsPaidCompletes() {
		String order = "{\"transNo\":\"T1\",\"price\":\"6.0\",\"productName\":\"gem\",\"productDesc\":\"60 gems\",\"roleId\":\"r1\",\"roleName\":\"Bob\"}";
		// The two request ids, 9 and 10, differ, yet both replies carry reqID 0.
		assertEquals(out(10, 3, ""), host.run("purchase 9 79 " + order));
		StandIn.paid = true;
		assertEquals(out(10, 1, ",\"res\":{}"), host.run("purchase 10 79 " + order));
	}

	@Test
	public void enterGameSubmitsTheRole() {
		// Entering the game sends nothing to Unity. Its only effect is the submit line logged with
		// the role fields taken from the JSON.
		assertEquals("", host.run("action 3 79 {\"ActionType\":\"12\",\"gameID\":\"r1\",\"nickName\":\"Bob\",\"level\":\"7\"}"));
		boolean submitted = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
			submitted |= item.msg.equals("当乐网--数据提交:zoneId=158&zoneName=001&roleId=r1&roleName=Bob"
					+ "&roleCTime=1480747870001&roleLevelMTime=1480747870001&roleLevel=7");
		assertTrue(submitted);
	}

	@Test
	public void leaveGameLogsOutWithoutTellingUnity() {
		signIn();
		// Action type 13 logs out silently: the reply is empty and the icon is gone.
		assertEquals("", host.run("action 4 79 {\"ActionType\":\"13\"}"));
		assertNull(icon());
		// a later logout in the SDK is told again
		signIn();
		icon().performClick();
		// The logout callback from the click is posted, so the looper must run before the last
		// Unity message is read.
		host.settle();
		assertEquals(out(14, 1, ",\"res\":{}"), UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}

	@Test
	public void aLogoutInTheSdkSendsAction14() {
		signIn();
		icon().performClick();
		host.settle();
		assertEquals(out(14, 1, ",\"res\":{}"), UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}

	@Test
	public void lifecycleReachesTheSdk() {
		signIn();
		// Pause hides the icon, resume shows it again, and destroy removes it from the window.
		host.controller.pause();
		assertEquals(View.GONE, icon().getVisibility());
		host.controller.resume();
		assertEquals(View.VISIBLE, icon().getVisibility());
		host.controller.pause().stop().destroy();
		assertNull(icon());
	}

	@Test
	public void coolPadAndXunYoAreSkippedAndTheOtherPlatformsCreated() {
		// This second host, with its own init, replaces the one from start, so the platform table
		// reflects only this config.
		host = UnityHost.start();
		host.run("init k {\"70\":{},\"91\":{},\"79\":{\"APP_ID\":\"1\"},\"82\":{\"appId\":\"2\"}}");
		assertNull(host.bridge.getPlatform(70));
		assertNull(host.bridge.getPlatform(91));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
			assertNotNull("Android's Log throws on a null message", item.msg);
		assertNotNull(host.bridge.getPlatform(79));
		// Platform 82 answers userinfo with success, which shows it was created from its appId
		// config.
		assertTrue(host.run("userinfo 5 82").startsWith("UnitySendMessage SDKCallback OnSDKResult {\"reqID\":5,\"platform\":82,\"action\":8,\"status\":1"));
	}
}
