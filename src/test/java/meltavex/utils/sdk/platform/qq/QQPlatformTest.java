package meltavex.utils.sdk.platform.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import meltavex.utils.sdk.engine.unity3d.UnityHost;

/** QQ (24): sign-in, profile and share through QQHelpActivity and the QQ connect stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class QQPlatformTest {
	private static final String PAGE = "{\"title\":\"Fish\",\"targetUrl\":\"https://game.example\",\"summary\":\"come\",\"imagePath\":\"\"}";
	private UnityHost host;

	@Before
	public void start() {
		host = UnityHost.start();
		host.run("init k {\"24\":{\"AppId\":\"1105\"}}");
	}

	@After
	public void reset() {
		System.clearProperty("stubs.account");
	}

	/**
	 * Each assert carries the whole output as its message, so a failure shows what Unity actually
	 * received.
	 */
	private static JSONObject result(String out, int reqID, int action, int status) throws Exception {
		JSONObject r = new JSONObject(out.substring(out.lastIndexOf(" {") + 1));
		assertEquals(out, reqID, r.getInt("reqID"));
		assertEquals(24, r.getInt("platform"));
		assertEquals(action, r.getInt("action"));
		assertEquals(out, status, r.getInt("status"));
		return r;
	}

	private String login(String account) {
		System.setProperty("stubs.account", account);
		return host.run("authorize 7 24 {}");
	}

	@Test
	public void authorizeSendsTheOpenIdAsAccountId() throws Exception {
		JSONObject r = result(login("10001"), 7, 1, 1);
		assertEquals("10001", r.getJSONObject("res").getString("accountId"));
		// The session is checked through the static QQHelpActivity.qqPlatform, which shows that
		// the login left a valid session behind.
		assertTrue(QQHelpActivity.qqPlatform.tencent.isSessionValid());
	}

	@Test
	public void authorizeWithNobodyIsCancel() throws Exception {
		result(host.run("authorize 7 24 {}"), 7, 1, 3);
	}

	@Test
	public void userInfoAfterLoginMapsTheQQProfile() throws Exception {
		login("10001");
		JSONObject res = result(host.run("userinfo 8 24"), 8, 8, 1).getJSONObject("res");
		assertEquals("10001", res.getString("nickname"));
		// The profile's 40-pixel image goes to figureurl_1 and the 100-pixel image to figureurl_2;
		// gender stays empty.
		assertEquals("https://qlogo.example/10001/40", res.getString("figureurl_1"));
		assertEquals("https://qlogo.example/10001/100", res.getString("figureurl_2"));
		assertEquals("", res.getString("gender"));
	}

	@Test
	public void userInfoWithoutSessionIsAnErrorAndAuthorizeEndsTheOldSession() throws Exception {
		assertEquals("Session is not valid or openid is not been getted!",
				result(host.run("userinfo 8 24"), 8, 8, 2).getString("error"));
		login("10001");
		// A second authorize with no user is cancelled and also ends the earlier session, so the
		// next userinfo fails again.
		System.clearProperty("stubs.account");
		result(host.run("authorize 9 24 {}"), 9, 1, 3);
		result(host.run("userinfo 10 24"), 10, 8, 2);
	}

	@Test
	public void shareWebPageCompletes() throws Exception {
		System.setProperty("stubs.account", "10001");
		// The number after the JSON selects the share kind: these tests pair 256 with a web page
		// and 512 with an image file.
		result(host.run("share 11 24 " + PAGE + " 256"), 11, 9, 1);
	}

	@Test
	public void shareImageCompletes() throws Exception {
		System.setProperty("stubs.account", "10001");
		// A real file is needed because the share reads the image path; deleteOnExit removes the
		// file when the JVM ends.
		File image = File.createTempFile("shot", ".png");
		image.deleteOnExit();
		String json = "{\"title\":\"\",\"targetUrl\":\"\",\"summary\":\"\",\"imagePath\":\"" + image.getPath() + "\"}";
		result(host.run("share 12 24 " + json + " 512"), 12, 9, 1);
	}

	@Test
	public void shareIsCancelledWithoutUserAndAnErrorForABadRequest() throws Exception {
		result(host.run("share 13 24 " + PAGE + " 256"), 13, 9, 3);
		System.setProperty("stubs.account", "10001");
		String noImage = "{\"title\":\"\",\"targetUrl\":\"\",\"summary\":\"\",\"imagePath\":\"/no/such.png\"}";
		// A missing image file yields an error starting errorCode:-6, and share kind 1 is rejected
		// with an unknown req_type.
		assertTrue(result(host.run("share 14 24 " + noImage + " 512"), 14, 9, 2).getString("error").startsWith("errorCode:-6"));
		assertTrue(result(host.run("share 15 24 " + PAGE + " 1"), 15, 9, 2).getString("error").endsWith("unknown req_type 0"));
	}
}
