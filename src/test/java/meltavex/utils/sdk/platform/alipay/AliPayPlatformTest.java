/*
 * Runs purchases for platform 50 through UnityHost and checks the reply fields reqID, action and
 * status, with StandIn.paid deciding whether the payment goes through; the last test parses
 * PayResult strings directly.
 */
package meltavex.utils.sdk.platform.alipay;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AliPayPlatformTest {
	private static final String ORDER = "{\"subject\":\"Gems\",\"body\":\"60 gems\",\"price\":\"6.00\",\"tradeNo\":\"T100\","
			+ "\"notifyUrl\":\"http://game.example/notify\",\"paymentType\":\"1\",\"sign\":\"c2ln+/=\",\"goodsType\":\"0\"}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		// Platform 50 is configured with a partnerId and a sellerId.
		host.run("init key {\"50\":{\"partnerId\":\"2088000\",\"sellerId\":\"pay@game.example\"}}");
	}

	@After
	public void tearDown() {
		// paid is static, so it is reset to keep the unpaid default for the next test.
		StandIn.paid = false;
	}

	@Test
	public void unpaidPurchaseIsCancelled() {
		String out = host.run("purchase 7 50 " + ORDER);
		assertTrue(out, out.contains("\"reqID\":7") && out.contains("\"action\":10") && out.contains("\"status\":3"));
	}

	@Test
	public void paidPurchaseCompletes() {
		StandIn.paid = true;
		String out = host.run("purchase 8 50 " + ORDER);
		assertTrue(out, out.contains("\"reqID\":8") && out.contains("\"action\":10") && out.contains("\"status\":1"));
	}

	@Test
	public void emptyKeyAnswersErrorAtOnce() {
		StandIn.paid = true;
		// Blanking goodsType gives status 2 with the empty-params message even though paid is set.
		String out = host.run("purchase 9 50 " + ORDER.replace("\"goodsType\":\"0\"", "\"goodsType\":\"\""));
		assertTrue(out, out.contains("\"reqID\":9") && out.contains("\"status\":2")
				&& out.contains("some params ara empty!"));
	}

	@Test
	public void resultStringParsesPerField() {
		// Fields are read between braces, so the ';' inside memo and the '}' and ';' inside the
		// quoted sign in result don't cut them short.
		PayResult r = new PayResult("resultStatus={8000};memo={wait; bank};result={partner=\"20\"&sign=\"a;b}\"}");
		assertTrue(r.toString(), "8000".equals(r.getResultStatus()) && "partner=\"20\"&sign=\"a;b}\"".equals(r.getResult()));
		// A string with no resultStatus field gives "".
		assertTrue("".equals(new PayResult("garbage").getResultStatus()));
	}
}
