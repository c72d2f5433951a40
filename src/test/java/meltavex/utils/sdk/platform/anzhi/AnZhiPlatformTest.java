/*
 * Exercises platform 56 through UnityHost, with its own StandInServer acting as the game server.
 * It checks login with the account id confirmed by that server, immediate user info, and paid and
 * unpaid purchases. It also checks the ActionType actions that submit a role, finish, or ask
 * before exiting, and the forwarding of lifecycle calls. The SDK's side is read from what it logs
 * under the AnzhiSDK tag.
 */
package meltavex.utils.sdk.platform.anzhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnZhiPlatformTest {
	private static final String SECRET = "anzhi-app-secret-0001";
	/**
	 * Static so the server starts once for the whole class; 0 means it has not been started yet.
	 */
	private static int port;
	private String server;
	private UnityHost host;

	@Before
	public void setUp() throws Exception {
		if (port == 0) {
			port = StandInServer.start(0);
		}
		// The previous meltavex.server is kept so tearDown can put it back.
		server = System.getProperty("meltavex.server");
		System.setProperty("meltavex.server", "http://127.0.0.1:" + port);
		// The same secret goes into the stubs.anzhi.appSecret property and the platform config;
		// tearDown clears the property, and the refusal test clears it before logging in.
		System.setProperty("stubs.anzhi.appSecret", SECRET);
		host = UnityHost.start();
		// Platform 56 takes an AppKey and an AppSecret; the log later shows "init azkey".
		host.run("init key {\"56\":{\"AppKey\":\"azkey\",\"AppSecret\":\"" + SECRET + "\"}}");
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
		System.clearProperty("stubs.account");
		System.clearProperty("stubs.anzhi.appSecret");
		System.setProperty("meltavex.server", server);
	}

	private static String sdkLog() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnzhiSDK")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void authorizeGivesAccountIdThroughGameServer() {
		// stubs.account gives the login an account, and the server must receive it as cpToken.
		System.setProperty("stubs.account", "alice");
		String out = host.run("authorize 3 56 {}");
		assertTrue(out, out.contains("\"action\":1") && out.contains("\"status\":1")
				&& out.contains("\"accountId\":\"alice\""));
		assertTrue(StandInServer.requests.toString().contains("cpToken=alice"));
	}

	@Test
	public void authorizeWithoutAccountIsSdkFailure() {
		// With no stubs.account set, login reports status 2.
		String out = host.run("authorize 3 56 {}");
		assertTrue(out, out.contains("\"action\":1") && out.contains("\"status\":2"));
	}

	@Test
	public void authorizeFailsWhenGameServerRefuses() {
		System.setProperty("stubs.account", "alice");
		System.clearProperty("stubs.anzhi.appSecret");
		String out = host.run("authorize 3 56 {}");
		assertTrue(out, out.contains("\"status\":2") && out.contains("网站这边有错误:0"));
	}

	@Test
	public void userInfoAnswersAtOnce() {
		String out = host.run("userinfo 4 56");
		// User info comes back within the same run, with an empty nickname.
		assertTrue(out, out.contains("\"reqID\":4") && out.contains("\"action\":8") && out.contains("\"nickname\":\"\""));
	}

	@Test
	public void purchaseUnpaidCancelsPaidCompletes() {
		String order = "{\"tradeNo\":\"T9\",\"productPrice\":\"6\",\"productName\":\"Gems\"}";
		String out = host.run("purchase 5 56 " + order);
		assertTrue(out, out.contains("\"reqID\":5") && out.contains("\"action\":10") && out.contains("\"status\":3"));
		StandIn.paid = true;
		out = host.run("purchase 6 56 " + order);
		assertTrue(out, out.contains("\"reqID\":6") && out.contains("\"action\":10") && out.contains("\"status\":1"));
	}

	@Test
	public void enterGameSubmitsRole() {
		// ActionType 12 maps channel, level, gameID and nickName to gameArea, gameLevel, roleId
		// and userRole in the submitted role.
		host.run("action 1 56 {\"ActionType\":\"12\",\"channel\":\"s1\",\"level\":\"9\",\"gameID\":\"r7\",\"nickName\":\"Bo\"}");
		String log = sdkLog();
		assertTrue(log, log.contains("\"gameArea\":\"s1\"") && log.contains("\"gameLevel\":\"9\"")
				&& log.contains("\"roleId\":\"r7\"") && log.contains("\"userRole\":\"Bo\""));
	}

	@Test
	public void leaveGameFinishes() {
		// ActionType 13 finishes the activity without asking.
		host.run("action 1 56 {\"ActionType\":\"13\"}");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void sdkExitFinishesOnConfirm() {
		host.run("action 1 56 {\"ActionType\":\"19\"}");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// ActionType 19 only shows a dialog; the activity finishes after its positive button is
		// pressed and the resulting work settles.
		assertTrue(dialog != null && dialog.isShowing() && !host.activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void lifecycleReachesSdk() {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnNewIntent(host.activity, new Intent());
		in.callActivityOnPause(host.activity);
		in.callActivityOnStop(host.activity);
		in.callActivityOnStart(host.activity);
		in.callActivityOnResume(host.activity);
		// -1 is Activity.RESULT_OK; the log must show both the request code 5 and this result
		// code.
		shadowOf(host.activity).callOnActivityResult(5, -1, null);
		in.callActivityOnDestroy(host.activity);
		String log = sdkLog();
		// The expected lines spell each call exactly as it appears in the SDK's log.
		for (String call : new String[] {"init azkey", "onNewIntentInvoked", "onPauseInvoked", "onStopInvoked",
				"onStartInvoked", "onResumeInvoked", "onActivityResultInvoked 5 -1", "onDestoryInvoked"}) {
			assertTrue(call + " in " + log, log.contains(call));
		}
	}
}
