/*
 * Checks that init given a config for platform 90 next to YingYongHui's skips 90 and still creates
 * platform 75, which then answers authorize.
 */
package meltavex.utils.sdk.platform.xiantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.platform.yyh.YingYongHuiPlatformTest;

/** XIANTU (90) has no body in the first commit: init skips it and goes on with the other platforms. */
@RunWith(RobolectricTestRunner.class)
public class XIANTUPlatformTest {
	@Test
	public void initSkipsXiantuAndStillCreatesTheOthers() {
		UnityHost host = UnityHost.start();
		// Puts a 90 entry in front of YingYongHui's 75 entry, so the JSON stays a valid object.
		String configs = YingYongHuiPlatformTest.CONFIGS.replace("{\"75\"", "{\"90\":{\"appid\":\"x1\"},\"75\"");
		assertEquals("", host.run("init k " + configs));
		// No platform object exists for 90, yet init returned nothing and 75 still works.
		assertNull(host.bridge.getPlatform(90));
		assertEquals("UnitySendMessage SDKCallback OnSDKResult {\"reqID\":1,\"platform\":75,\"action\":1,\"status\":3}",
				host.run("authorize 1 75 {}"));
	}
}
