/*
 * Checks that platform 54's init starts JPush only when isProduct is present and numeric. It
 * counts the initDevInfo log line to see how many starts happened.
 */
package meltavex.utils.sdk.platform.jpush;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import meltavex.utils.sdk.engine.unity3d.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class JPushPlatformTest {
	@Test
	public void initStartsJPushOnlyWithANumericIsProduct() {
		UnityHost host = UnityHost.start();
		assertEquals("", host.run("init k {\"54\":{\"appKey\":\"a\",\"channel\":\"c\",\"isProduct\":\"1\"}}"));
		assertEquals("", host.run("init k {\"54\":{\"appKey\":\"a\",\"channel\":\"c\",\"isProduct\":\"0\"}}"));
		// Both "1" and "0" are accepted, so two inits give two log lines.
		assertEquals(2, initialised());
		// a missing isProduct throws in initDevInfo; init goes on without JPush started
		assertEquals("", host.run("init k {\"54\":{\"appKey\":\"a\",\"channel\":\"c\"}}"));
		assertEquals(2, initialised());
	}

	/**
	 * Counts exact matches over the whole SDKUtilAction log of the current test.
	 */
	private static int initialised() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction")) {
			if (item.msg.equals("JPushPlatform initDevInfo ----")) n++;
		}
		return n;
	}
}
