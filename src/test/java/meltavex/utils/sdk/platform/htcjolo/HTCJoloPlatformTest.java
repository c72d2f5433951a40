/*
 * Tests platform 82 through UnityHost and checks RsaSign directly with generated RSA keys. Each
 * test starts a host initialised with appId 5001. The login outcome depends on the stubs.account
 * system property, which reset clears so that an account set in one test cannot turn another
 * test's cancel into a login.
 */
package meltavex.utils.sdk.platform.htcjolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import android.util.Base64;

import meltavex.utils.sdk.engine.unity3d.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class HTCJoloPlatformTest {
	private UnityHost host;

	/**
	 * Builds the expected Unity message for platform 82 with reqID as a parameter, because user
	 * info answers with the request's id while login replies use 0.
	 */
	private static String out(int reqID, int action, int status, String rest) {
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":" + reqID + ",\"platform\":82,\"action\":" + action
				+ ",\"status\":" + status + rest + "}";
	}

	@Before
	public void start() {
		host = UnityHost.start();
		host.run("init k {\"82\":{\"appId\":\"5001\"}}");
	}

	@After
	public void reset() {
		System.clearProperty("stubs.account");
	}

	@Test
	public void loginTheEmbeddedKeyCannotVerifyIsRetriedUntilTheLimit() {
		System.setProperty("stubs.account", "alice");
		// With an account set, the login still fails verification and is retried. The reply is the
		// retry-limit error, and the log must show exactly five login starts.
		assertEquals(out(0, 1, 2, ",\"error\":\"登录重试次数大于5次，不再重试登录\""), host.run("authorize 7 82 {}"));
		int logins = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
			if (item.msg.equals("Jolo开始登录")) logins++;
		assertEquals(5, logins);
	}

	@Test
	public void cancelledLoginSendsCancel() {
		// With no account, the login is cancelled with status 3 and is not retried.
		assertEquals(out(0, 1, 3, ""), host.run("authorize 7 82 {}"));
	}

	@Test
	public void userInfoAnswersTheRequest() {
		assertEquals(out(8, 8, 1, ",\"res\":{\"gender\":\"\",\"city\":\"\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}"),
				host.run("userinfo 8 82"));
	}

	@Test
	public void purchaseStopsAtThePlaceholderCpKey() {
		// The purchase sends nothing to Unity. It stops inside the pay step, which shows only as a
		// log line starting with the pay error text.
		assertEquals("", host.run("purchase 9 82 {\"amount\":\"600\",\"orderId\":\"J1\",\"productId\":\"p1\","
				+ "\"notifyUrl\":\"http://n\",\"productDesc\":\"d\",\"productName\":\"gem\",\"gameName\":\"g\"}"));
		boolean stopped = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
			stopped |= item.msg.startsWith("Jolo支付错误");
		assertTrue(stopped);
	}

	@Test
	public void rsaSignIsCheckedAgainstTheRightKeyOnly() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair mine = gen.generateKeyPair(), other = gen.generateKeyPair();
		String priv = Base64.encodeToString(mine.getPrivate().getEncoded(), Base64.DEFAULT);
		String pub = Base64.encodeToString(mine.getPublic().getEncoded(), Base64.DEFAULT);
		// A signature made with one pair's private key must verify with that pair's public key. It
		// must fail when the data changes or when another pair's public key is used. When the sign
		// and key are not valid key material, doCheck returns false instead of throwing.
		String sign = RsaSign.sign("{\"result_code\":200}", priv);
		assertTrue(RsaSign.doCheck("{\"result_code\":200}", sign, pub));
		assertFalse(RsaSign.doCheck("{\"result_code\":201}", sign, pub));
		assertFalse(RsaSign.doCheck("{\"result_code\":200}", sign,
				Base64.encodeToString(other.getPublic().getEncoded(), Base64.DEFAULT)));
		assertFalse(RsaSign.doCheck("x", "not a sign", "not a key"));
		try {
			// Signing with a key string that does not decode must throw IllegalArgumentException;
			// any other outcome fails the test.
			RsaSign.sign("x", "YOUR_CP_PRIVATE_KEY_PKCS8");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
