/*
 * Covers platform 55 and the application-level setup that picks its keys by channel. Each test
 * starts with an init that must send nothing to Unity. The purchase test toggles StandIn.paid,
 * which reset clears. The channel test calls UnityPlayerMainApplication.onCreate directly, with a
 * running-process list set through Robolectric's shadow, a static step counter reset by
 * reflection, and a local StandInServer whose recorded requests show what the analysis reporting
 * sent.
 */
package meltavex.utils.sdk.platform.jinli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.os.Process;

import com.gionee.game.offlinesdk.floatwindow.GamePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainApplication;
import stubs.StandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JinLiPlatformTest {
	private static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	private UnityHost host;

	@Before
	public void start() {
		host = UnityHost.start();
		assertEquals("", host.run("init k {\"55\":{}}"));
	}

	@After
	public void reset() {
		StandIn.paid = false;
	}

	@Test
	public void initStartsFloatWindowAndPurchasePaysTheOrder() {
		// Init alone must add the float view to the window.
		assertNotNull(host.activity.getWindow().getDecorView().findViewWithTag("gionee-float"));
		String order = "{\"tradeNo\":\"J1\",\"productName\":\"gems\",\"productPrice\":\"6.00\"}";
		// The unpaid order fails with status 2, carrying the SDK's code and description, rather
		// than being cancelled.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":55,\"action\":10,\"status\":2,\"error\":\"支付失败：code：-1， des：order J1 (6.00) not paid\"}",
				host.run("purchase 3 55 " + order));
		StandIn.paid = true;
		assertEquals(OUT + "{\"reqID\":0,\"platform\":55,\"action\":10,\"status\":1,\"res\":{}}", host.run("purchase 4 55 " + order));
		// An empty productPrice is rejected before payment with the params-empty error.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":55,\"action\":10,\"status\":2,\"error\":\"Error : some params ara empty!\"}",
				host.run("purchase 5 55 {\"tradeNo\":\"J2\",\"productName\":\"gems\",\"productPrice\":\"\"}"));
	}

	@Test
	public void useSDKExitFinishesOnlyOnQuit() {
		host.run("action 6 55 {\"ActionType\":\"19\"}");
		// Action 19 opens an exit dialog. The negative button must leave the activity running, and
		// only the positive one finishes it; settle runs the posted work before each check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertFalse(host.activity.isFinishing());
		host.run("action 7 55 {\"ActionType\":\"19\"}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void applicationInitsJinLiForChannels24And218BetweenSteps1And2() throws Exception {
		// The current server property is kept and restored in finally so that other tests keep
		// their server.
		String server = System.getProperty("meltavex.server");
		System.setProperty("meltavex.server", "http://127.0.0.1:" + StandInServer.start(0));
		// a process other than the main one keeps the channel it holds instead of platform.txt's 0
		UnityPlayerMainApplication app = (UnityPlayerMainApplication) RuntimeEnvironment.getApplication();
		// Listing only a ":sdk" process under the current pid is what makes onCreate treat this
		// process as a non-main one.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":sdk", Process.myPid(), null);
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(other));
		// currentStep is private and static. It is set to -1 before each run and again in finally,
		// so each onCreate reports from the start and later tests are unaffected.
		Field step = UserLostAnalysis.class.getDeclaredField("currentStep");
		step.setAccessible(true);
		try {
			for (int channel : new int[] {24, 218}) {
				step.setInt(null, -1);
				StandInServer.requests.clear();
				UserLostAnalysis.channelID = channel;
				app.onCreate();
				host.settle();
				// Channel 24 must get ipaKey and privateKey, and channel 218 must get the ipaKey2
				// and privateKey2 pair.
				assertEquals(channel == 24 ? UnityPlayerMainApplication.ipaKey : UnityPlayerMainApplication.ipaKey2,
						GamePlatform.appInfo.getApiKey());
				assertEquals(channel == 24 ? UnityPlayerMainApplication.privateKey : UnityPlayerMainApplication.privateKey2,
						GamePlatform.appInfo.getPrivateKey());
				String sent = StandInServer.requests.toString();
				// The recorded requests must carry the channel as ditch and include reports for
				// both type 1 and type 2.
				assertTrue(sent, sent.contains("ditch=" + channel + ",") && sent.contains(" type=1,") && sent.contains(" type=2,"));
			}
		} finally {
			step.setInt(null, -1);
			UserLostAnalysis.channelID = 0;
			System.setProperty("meltavex.server", server);
		}
	}
}
