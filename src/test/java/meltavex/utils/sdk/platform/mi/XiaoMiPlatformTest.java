/*
 * Tests platform 58's login, user info and purchase through UnityHost. The stubs.account property
 * chooses the signed-in account and StandIn.paid the payment outcome; reset clears both. Replies
 * here keep the command's reqID, except the retry-limit error, which carries 0.
 */
package meltavex.utils.sdk.platform.mi;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiPlatformTest {
	private UnityHost host;

	private static String out(int reqID, int action, int status, String rest) {
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":" + reqID + ",\"platform\":58,\"action\":" + action
				+ ",\"status\":" + status + rest + "}";
	}

	@Before
	public void start() {
		host = UnityHost.start();
		assertEquals("", host.run("init k {\"58\":{\"AppID\":\"2882303761\",\"AppKEY\":\"5471751712\"}}"));
	}

	@After
	public void reset() {
		System.clearProperty("stubs.account");
		StandIn.paid = false;
	}

	@Test
	public void authorizeAndUserInfoGiveUidAndNickname() {
		System.setProperty("stubs.account", "10086");
		// The uid is returned as the accountId here and as the nickname in user info.
		assertEquals(out(7, 1, 1, ",\"res\":{\"accountId\":\"10086\"}"), host.run("authorize 7 58 {}"));
		assertEquals(out(8, 8, 1, ",\"res\":{\"gender\":\"\",\"city\":\"\",\"nickname\":\"10086\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}"),
				host.run("userinfo 8 58"));
	}

	@Test
	public void defaultAccountNicknameIsBlanked() {
		// An account with this name is reported with an empty nickname.
		System.setProperty("stubs.account", "默认账号");
		host.run("authorize 7 58 {}");
		assertEquals(out(8, 8, 1, ",\"res\":{\"gender\":\"\",\"city\":\"\",\"nickname\":\"\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}"),
				host.run("userinfo 8 58"));
	}

	@Test
	public void noAccountCancelsAndTheSixthTryFailsThenCountingRestarts() {
		// Five cancelled tries each reply with status 3. The sixth hits the limit and resets the
		// count, so the seventh is an ordinary cancel again.
		for (int i = 1; i <= 5; i++)
			assertEquals(out(i, 1, 3, ""), host.run("authorize " + i + " 58 {}"));
		assertEquals(out(0, 1, 2, ",\"error\":\"登录重试次数大于5次，不再重试登录\""), host.run("authorize 6 58 {}"));
		assertEquals(out(7, 1, 3, ""), host.run("authorize 7 58 {}"));
	}

	@Test
	public void purchasePaidCompletes() {
		StandIn.paid = true;
		// ProductPrice given as a JSON number, here 600, completes just as a string would.
		assertEquals(out(9, 10, 1, ",\"res\":{}"),
				host.run("purchase 9 58 {\"tradeNo\":\"M1\",\"ProductPrice\":600,\"cpUserInfo\":\"u1\"}"));
	}

	@Test
	public void purchaseUnpaidCancelsAndARejectedOrderFails() {
		assertEquals(out(9, 10, 3, ""), host.run("purchase 9 58 {\"tradeNo\":\"M1\",\"ProductPrice\":\"600\",\"cpUserInfo\":\"u1\"}"));
		assertEquals(out(10, 10, 2, ",\"error\":\"BaseResp.errorCode = 支付失败\""),
				host.run("purchase 10 58 {\"tradeNo\":\"M2\",\"ProductPrice\":\"0\",\"cpUserInfo\":\"u1\"}"));
		// 6.5 is not an integer, so the NumberFormatException message itself becomes the error
		// text.
		assertEquals(out(11, 10, 2, ",\"error\":\"For input string: \\\"6.5\\\"\""),
				host.run("purchase 11 58 {\"tradeNo\":\"M3\",\"ProductPrice\":\"6.5\",\"cpUserInfo\":\"u1\"}"));
	}
}
