package meltavex.utils.sdk.platform.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SamSungPlatformTest {
	/** The platform key the code checks results against (its publicKey constant). */
	private static final String CODE_KEY = "YOUR_PLATFORM_PUBLIC_KEY";
	/**
	 * Shared prefix of every result; reqID is always 0 here, whatever reqID the command gave.
	 */
	private static final String RESULT = "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":78,";
	private static final String ORDER =
			"{\"price\":\"6.0\",\"cporderid\":\"cp-1\",\"waresid\":\"1\",\"notifyUrl\":\"http://n\",\"userID\":\"u1\"}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		host.run("init key {\"78\":{\"clientId\":\"cid\",\"clientSecret\":\"csec\"}}");
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
		System.clearProperty("stubs.account");
		System.clearProperty("stubs.samsung.platformKey");
	}

	/**
	 * Sets both the account and the matching key, so the signed login passes the check.
	 */
	private void signIn() {
		System.setProperty("stubs.account", "sam-7");
		System.setProperty("stubs.samsung.platformKey", CODE_KEY);
	}

	@Test
	public void authorizeSendsVerifiedAccount() {
		signIn();
		assertEquals(RESULT + "\"action\":1,\"status\":1,\"res\":{\"accountId\":\"sam-7\"}}",
				host.run("authorize 5 78 {}"));
	}

	@Test
	public void authorizeWithoutAccountIsCancel() {
		assertEquals(RESULT + "\"action\":1,\"status\":3}", host.run("authorize 5 78 {}"));
	}

	@Test
	public void loginResultSignedWithOtherKeyIsRetriedThenError() {
		// With the account set but no key, each login result fails the check. The code retries,
		// and once the retries pass 5 it gives up with status 2.
		System.setProperty("stubs.account", "sam-7");
		assertEquals(RESULT + "\"action\":1,\"status\":2,\"error\":\"登录重试次数大于5次，不再重试登录\"}",
				host.run("authorize 5 78 {}"));
		// the count starts again after the limit: a good login now succeeds
		System.setProperty("stubs.samsung.platformKey", CODE_KEY);
		// The retry count starts over after the limit, so with the right key one authorize
		// succeeds.
		assertTrue(host.run("authorize 6 78 {}").contains("\"status\":1,\"res\":{\"accountId\":\"sam-7\"}"));
	}

	@Test
	public void userInfoCarriesSignedInAccount() {
		signIn();
		host.run("authorize 5 78 {}");
		String out = host.run("userinfo 8 78");
		assertTrue(out, out.startsWith(RESULT + "\"action\":8,\"status\":1,")
				&& out.contains("\"accountId\":\"sam-7\"") && out.contains("\"nickname\":\"\""));
	}

	@Test
	public void purchaseUnpaidIsCancel() {
		// No account and not paid: the purchase ends as a cancel (status 3).
		assertEquals(RESULT + "\"action\":10,\"status\":3}", host.run("purchase 9 78 " + ORDER));
	}

	@Test
	public void purchasePaidCompletesAfterCheckPayResult() {
		StandIn.paid = true;
		System.setProperty("stubs.samsung.platformKey", CODE_KEY);
		// No account is set, yet the paid purchase completes once its result carries the right
		// key.
		assertEquals(RESULT + "\"action\":10,\"status\":1,\"res\":{}}", host.run("purchase 9 78 " + ORDER));
	}

	@Test
	public void purchaseErrors() {
		StandIn.paid = true;
		// paid, but the result is not signed with the code's key: the check fails
		assertEquals(RESULT + "\"action\":10,\"status\":2,\"error\":\"支付验签失败:false\"}",
				host.run("purchase 9 78 " + ORDER));
		assertEquals("支付结果验证失败，请联系客服处理", ShadowToast.getTextOfLatestToast());
		// a price that is no number never reaches the SDK
		String out = host.run("purchase 9 78 " + ORDER.replace("6.0", "six"));
		assertTrue(out, out.startsWith(RESULT + "\"action\":10,\"status\":2,\"error\":"));
	}
}
