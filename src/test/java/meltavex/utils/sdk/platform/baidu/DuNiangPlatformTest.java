/*
 * Drives platform 85 through UnityHost, which takes text commands (init, purchase, action) and
 * returns what was sent to Unity; the tests check those replies and the Android log. setUp gives
 * each test a fresh host that is already initialised. StandIn.paid is a static switch that decides
 * whether the payment step reports paid, so tearDown must reset it or later tests would inherit a
 * paid state.
 */
package meltavex.utils.sdk.platform.baidu;

import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DuNiangPlatformTest {
	/**
	 * The tradeNO here is ten characters long, and the paid case expects bd_order_id DK123456 from
	 * it. shortTradeNoIsError cuts it to three characters and expects an error.
	 */
	private static final String ORDER = "{\"waresID\":\"w1\",\"price\":\"6\",\"productName\":\"Gems\",\"tradeNO\":\"ABCD123456\"}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		host.run("init key {\"85\":{\"appID\":\"1\",\"appKey\":\"k\",\"secretKey\":\"s\"}}");
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
	}

	/**
	 * Joins every message logged under the tag, one per line, so a test can search them all with
	 * contains. An empty string means nothing was logged.
	 */
	private static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void initGoesOnToFloatingInitAfter5001() {
		// No command is run: the init in setUp alone must log the 5001 callback and then the
		// floating-init line.
		String log = log("SDKUtilAction");
		assertTrue(log, log.contains("\"function_code\":5001") && log.contains("悬浮球初始化回调:"));
	}

	@Test
	public void unpaidPurchaseIsCancelled() {
		String out = host.run("purchase 7 85 " + ORDER);
		assertTrue(out, out.contains("\"reqID\":0") && out.contains("\"action\":10") && out.contains("\"status\":3"));
	}

	@Test
	public void paidPurchaseCompletesWithOrderFields() {
		StandIn.paid = true;
		String out = host.run("purchase 7 85 " + ORDER);
		assertTrue(out, out.contains("\"status\":1") && out.contains("\"bd_order_id\":\"DK123456\"")
				&& out.contains("\"bd_order_product_id\":\"w1\"") && out.contains("\"bd_order_price\":\"6\""));
	}

	@Test
	public void shortTradeNoIsError() {
		StandIn.paid = true;
		String out = host.run("purchase 7 85 " + ORDER.replace("ABCD123456", "ABC"));
		assertTrue(out, out.contains("\"action\":10") && out.contains("\"status\":2"));
	}

	@Test
	public void sdkExitFinishes() {
		host.run("action 1 85 {\"ActionType\":\"19\"}");
		// Action type 19 must end the activity, which shows through isFinishing.
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void resumeAndPauseReachStatistics() {
		// Pause and resume go through Robolectric's instrumentation so that the activity's
		// lifecycle callbacks run and their platform log lines appear under DKPlatform.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(host.activity);
		in.callActivityOnResume(host.activity);
		String log = log("DKPlatform");
		assertTrue(log, log.contains("pauseBaiduMobileStatistic") && log.contains("resumeBaiduMobileStatistic"));
	}
}
