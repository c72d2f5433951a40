/*
 * Runs the same purchase checks for platform 68, whose order is a single orderInfo string and
 * whose init config is empty. An unpaid purchase gives status 3, a paid one gives 1, and an empty
 * orderInfo gives status 2 with the empty-params message, answered without waiting on a payment.
 */
package meltavex.utils.sdk.platform.alipaynew;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AliPayNewPlatformTest {
	private static final String ORDER = "{\"orderInfo\":\"app_id=2016&biz_content=%7B%7D&sign=abc\"}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		host.run("init key {\"68\":{}}");
	}

	@After
	public void tearDown() {
		// paid is static, so it is reset for the next test.
		StandIn.paid = false;
	}

	@Test
	public void unpaidPurchaseIsCancelled() {
		String out = host.run("purchase 7 68 " + ORDER);
		assertTrue(out, out.contains("\"reqID\":7") && out.contains("\"action\":10") && out.contains("\"status\":3"));
	}

	@Test
	public void paidPurchaseCompletes() {
		StandIn.paid = true;
		String out = host.run("purchase 8 68 " + ORDER);
		assertTrue(out, out.contains("\"reqID\":8") && out.contains("\"action\":10") && out.contains("\"status\":1"));
	}

	@Test
	public void emptyOrderInfoAnswersErrorAtOnce() {
		String out = host.run("purchase 9 68 {\"orderInfo\":\"\"}");
		assertTrue(out, out.contains("\"reqID\":9") && out.contains("\"status\":2")
				&& out.contains("some params ara empty!"));
	}
}
