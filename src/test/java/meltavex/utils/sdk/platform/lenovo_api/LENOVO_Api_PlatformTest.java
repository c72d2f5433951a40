/*
 * Tests platform 66's purchase, whose result is checked against a signature from the pay side.
 * start generates two RSA pairs and puts the cp private key and the vendor public key into init. A
 * purchase reports success only when stubs.iapppay.key holds the vendor private key, so that the
 * pay side signs with the key init trusts. reset clears that property and StandIn.paid.
 */
package meltavex.utils.sdk.platform.lenovo_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LENOVO_Api_PlatformTest {
	private UnityHost host;
	private KeyPair vendor;

	private static String out(int reqID, int status, String rest) {
		return "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":" + reqID + ",\"platform\":66,\"action\":10,\"status\":"
				+ status + rest + "}";
	}

	/**
	 * NO_WRAP keeps each encoded key on one line inside the JSON config.
	 */
	private static String b64(java.security.Key key) {
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * Only PayType and tradeNo vary; every other order field is fixed.
	 */
	private static String order(String payType, String tradeNo) {
		return "{\"PayType\":\"" + payType + "\",\"userId\":\"u1\",\"productIntroduce\":\"x\",\"tradeNo\":\"" + tradeNo
				+ "\",\"price\":\"6.0\",\"waresid\":\"3\"}";
	}

	@Before
	public void start() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair cp = gen.generateKeyPair();
		vendor = gen.generateKeyPair();
		host = UnityHost.start();
		host.run("init k {\"66\":{\"AppId\":\"3001\",\"NotifyUrl\":\"http://n\",\"PrivateKey\":\"" + b64(cp.getPrivate())
				+ "\",\"PublicKey\":\"" + b64(vendor.getPublic()) + "\"}}");
	}

	@After
	public void reset() {
		StandIn.paid = false;
		System.clearProperty("stubs.iapppay.key");
	}

	@Test
	public void paidAndSignedByThePayPlatformSucceeds() {
		StandIn.paid = true;
		System.setProperty("stubs.iapppay.key", b64(vendor.getPrivate()));
		assertEquals(out(0, 1, ",\"res\":{}"), host.run("purchase 9 66 " + order("1", "L1")));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidButSignedWithAnotherKeyIsNotReported() {
		StandIn.paid = true;
		// Without the vendor key set, the payment is paid but fails the check: nothing goes to
		// Unity and only the toast reports it.
		assertEquals("", host.run("purchase 9 66 " + order("1", "L1")));
		assertEquals("支付成功但验证签失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidCancelsAndEachPayTypeMapsToItsMethod() {
		// Each pair holds the PayType sent in the order and the paytype expected at the end of the
		// last requestCode log line; types 1 and 7 both map to 401.
		String[][] types = {{"1", "401"}, {"2", "403"}, {"3", "4"}, {"7", "401"}};
		for (String[] t : types) {
			assertEquals(out(9, 3, ""), host.run("purchase 9 66 " + order(t[0], "L1")));
			String last = null;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction"))
				if (item.msg.startsWith("Lenovo_IPay---requestCode:")) last = item.msg;
			assertTrue(last, last.endsWith("[paytype=" + t[1] + "]"));
		}
	}

	@Test
	public void anOrderThePayPlatformRefusesIsAnError() {
		// An empty tradeNo makes the pay side refuse the order, which is reported as status 2 with
		// its message.
		assertEquals(out(9, 2, ",\"error\":\"BaseResp.errorCode = order without cporderid or price\""),
				host.run("purchase 9 66 " + order("1", "")));
	}
}
