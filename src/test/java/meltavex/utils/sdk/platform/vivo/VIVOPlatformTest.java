/*
 * Tests the vivo channel (platform 77) through UnityHost: payment results, request checks and the
 * release of the payment manager. StandIn.paid decides whether a payment succeeds, and reset
 * clears it. The last test shows that both a quit request and the activity's destroy leave later
 * purchases failing.
 */
package meltavex.utils.sdk.platform.vivo;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VIVOPlatformTest {
	private static final String PAID = "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":77,\"action\":10,\"status\":1,\"res\":{}}";
	private UnityHost host;

	/**
	 * The signature is a parameter so one test can send an empty one; every other field stays
	 * fixed.
	 */
	private static String purchase(String signature) {
		return "purchase 9 77 {\"price\":\"6\",\"transNo\":\"V1\",\"signature\":\"" + signature + "\",\"productName\":\"gems\","
				+ "\"productDesc\":\"100 gems\",\"mPaymentType\":\"1\"}";
	}

	private static String error(String message) {
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":77,\"action\":10,\"status\":2,\"error\":\"" + message + "\"}";
	}

	@Before
	public void start() {
		host = UnityHost.start();
		assertEquals("", host.run("init k {\"77\":{\"cpid\":\"c1\",\"appkey\":\"k1\",\"appid\":\"a1\"}}"));
	}

	@After
	public void reset() {
		StandIn.paid = false;
	}

	@Test
	public void purchasePaidCompletes() {
		StandIn.paid = true;
		assertEquals(PAID, host.run(purchase("s1")));
	}

	@Test
	public void purchaseUnpaidOrWithoutSignatureFails() {
		assertEquals(error("支付失败4006"), host.run(purchase("s1")));
		assertEquals(error("请求参数错误"), host.run(purchase("")));
		// A price of "6.5" is rejected with "multiple points", and the error is returned to Unity.
		assertEquals(error("multiple points"), host.run(purchase("s1").replace("\"6\"", "\"6.5\"")));
	}

	@Test
	public void quitAndDestroyReleaseTheManager() {
		StandIn.paid = true;
		// With isQuitGame "0" the manager stays and payments still work; with "1" it is released.
		host.run("action 5 77 {\"ActionType\":\"13\",\"isQuitGame\":\"0\"}");
		assertEquals(PAID, host.run(purchase("s1")));
		host.run("action 5 77 {\"ActionType\":\"13\",\"isQuitGame\":\"1\"}");
		assertEquals(error("single payment not initialised"), host.run(purchase("s1")));

		host = UnityHost.start();
		host.run("init k {\"77\":{\"cpid\":\"c1\",\"appkey\":\"k1\",\"appid\":\"a1\"}}");
		// A new host that is paused, stopped and destroyed also releases the manager.
		host.controller.pause().stop().destroy();
		assertEquals(error("single payment not initialised"), host.run(purchase("s1")));
	}
}
