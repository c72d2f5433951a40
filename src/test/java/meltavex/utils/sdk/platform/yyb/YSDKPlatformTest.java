package meltavex.utils.sdk.platform.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

/** YSDK (61) through Unity's calls; login, user-info and pay success come back with reqID 0, as written. */
@RunWith(RobolectricTestRunner.class)
public class YSDKPlatformTest {
	private static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	/**
	 * The purchase test shows a pay goes through only while stubs.ysdk.midasAppKey holds this
	 * MidasAppKey, mk.
	 */
	private static final String CONFIGS = "{\"61\":{\"QQAppId\":\"q1\",\"QQAppKey\":\"qk\",\"WXAppId\":\"w1\","
			+ "\"WXAppKey\":\"wk\",\"MidasOfferID\":\"o1\",\"MidasAppKey\":\"mk\"}}";
	/**
	 * The same link is used both to launch the host and as a new intent.
	 */
	private static final String WAKE_UP = "tencent1://wakeup?platform=QQ&openid=alice";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		host.run("init k " + CONFIGS);
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
		System.clearProperty("stubs.account");
		System.clearProperty("stubs.ysdk.midasAppKey");
	}

	/** The output with the session's tokens (40 hex digits) masked. */
	private String run(String line) {
		return host.run(line).replaceAll("[0-9a-f]{40}", "H");
	}

	/**
	 * Always uses reqID 1, so the answers' reqID 0 comes from the platform, not from the request.
	 */
	private String login(String type) {
		return run("authorize 1 61 {\"LoginType\":\"" + type + "\"}");
	}

	/**
	 * pf is the login platform after standin-, such as standin-qq. openId is the open_id member
	 * with its leading comma, or empty where the answer leaves it out.
	 */
	private static String signedIn(String pf, String openId) {
		return OUT + "{\"reqID\":0,\"platform\":61,\"action\":1,\"status\":1,\"res\":{\"pfKey\":\"H\",\"accountId\":\"alice\","
				+ "\"openKey\":\"H\"" + openId + ",\"pf\":\"standin-" + pf + "\"}}";
	}

	@Test
	public void authorizeSignsInOnTheAskedPlatform() {
		// With no account the login fails with status 2 and no error text, and a toast asks the
		// user to retry.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":61,\"action\":1,\"status\":2}", login("QQ"));
		assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
		System.setProperty("stubs.account", "alice");
		assertEquals(signedIn("qq", ",\"open_id\":\"alice\""), login("QQ"));
		// Logging in on QQ again while signed in gives the same answer without open_id.
		assertEquals(signedIn("qq", ""), login("QQ"));
		assertEquals("", login("GUEST")); // a session is on: nothing, as written
		assertEquals(signedIn("wx", ",\"open_id\":\"alice\""), login("WX"));
		// ActionType 13 answers nothing but ends the session, since the GUEST login that did
		// nothing above now signs in.
		assertEquals("", run("action 2 61 {\"ActionType\":\"13\"}"));
		assertEquals(signedIn("guest", ",\"open_id\":\"alice\""), login("GUEST"));
	}

	@Test
	public void loginKeepsTheAccessTokenOutOfTheLog() {
		System.setProperty("stubs.account", "alice");
		login("QQ");
		UserLoginRet ret = new UserLoginRet();
		// getLoginRecord fills ret with the current session. Its access token must appear in no
		// SDKUtilAction log line.
		YSDKApi.getLoginRecord(ret);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
			assertFalse(item.msg, item.msg.contains(ret.getAccessToken()));
	}

	@Test
	public void userInfoComesForTheSignedInPlatform() {
		System.setProperty("stubs.account", "alice");
		login("WX");
		// On WX the nickname is the account and the other fields are empty.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":61,\"action\":8,\"status\":1,\"res\":{\"gender\":\"\",\"city\":\"\","
				+ "\"nickname\":\"alice\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}}", run("userinfo 2 61"));
		run("action 3 61 {\"ActionType\":\"13\"}");
		login("GUEST");
		// A guest gets no nickname either.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":61,\"action\":8,\"status\":1,\"res\":{\"gender\":\"\",\"city\":\"\","
				+ "\"nickname\":\"\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}}", run("userinfo 4 61"));
	}

	@Test
	public void purchaseNeedsALoginAndASignedItem() {
		String order = "{\"tradeNo\":\"T1\",\"productName\":\"gem\",\"productIntroduce\":\"60 gems\",\"price\":\"6\"}";
		// Paying before any login fails. The pay result's text carries ysdkExt set to the tradeNo,
		// T1.
		assertEquals(OUT + "{\"reqID\":1,\"platform\":61,\"action\":10,\"status\":2,\"error\":\"BaseResp.errorCode = 支付失败"
				+ "PayRet{ret=1, flag=3100, payState=-1, ysdkExt=T1}\"}", run("purchase 1 61 " + order));
		System.setProperty("stubs.account", "alice");
		login("QQ");
		// The matching Midas key lets the pay start. Unpaid, it answers status 3 with the
		// request's id.
		System.setProperty("stubs.ysdk.midasAppKey", "mk");
		assertEquals(OUT + "{\"reqID\":2,\"platform\":61,\"action\":10,\"status\":3}", run("purchase 2 61 " + order));
		StandIn.paid = true;
		// The paid success comes back with reqID 0.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":61,\"action\":10,\"status\":1,\"res\":{}}", run("purchase 3 61 " + order));
		// A key other than the configured mk makes the same order fail with a different flag.
		System.setProperty("stubs.ysdk.midasAppKey", "another");
		assertEquals(OUT + "{\"reqID\":4,\"platform\":61,\"action\":10,\"status\":2,\"error\":\"BaseResp.errorCode = 支付失败"
				+ "PayRet{ret=1, flag=4002, payState=-1, ysdkExt=T1}\"}", run("purchase 4 61 " + order));
	}

	private String wakeUp() {
		// Counts messages before the intent so only what the wake-up sends is returned, or empty
		// when it sends nothing.
		int before = UnityPlayer.messages.size();
		host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WAKE_UP)));
		host.settle();
		return before == UnityPlayer.messages.size() ? "" : UnityPlayer.messages.get(before);
	}

	@Test
	public void wakeUpsReachYSDKAtLaunchAndOnNewIntent() {
		// Launching a new host with the link makes its init answer with the need-login line (reqID
		// 0, status 2).
		host = UnityHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(WAKE_UP)));
		String needLogin = OUT + "{\"reqID\":0,\"platform\":61,\"action\":1,\"status\":2}";
		assertEquals(needLogin, run("init k " + CONFIGS));
		System.setProperty("stubs.account", "alice");
		login("QQ");
		// While alice is signed in, the wake-up for alice sends nothing. Once ActionType 13 ends
		// the session, the same link asks for login again.
		assertEquals("", wakeUp());
		assertEquals("", run("action 2 61 {\"ActionType\":\"13\"}"));
		assertEquals(needLogin, wakeUp());
	}
}
