package meltavex.utils.sdk.platform.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.tools.MD5SignUtils;
import stubs.StandIn;
import stubs.StandInServer;

/** Qihoo 360 (60): each job from Unity's call through QihooPlatform and the Matrix stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QihooPlatformTest {
	/**
	 * A format string whose %s takes the ActionType. The tests use 12 for entering the game, 13
	 * for leaving it and 15 for the call that records levelUp.
	 */
	private static final String ROLE = "{\"ActionType\":\"%s\",\"productName\":\"fish\",\"gameID\":\"r1\",\"nickName\":\"Bob\",\"level\":\"3\",\"vip\":\"1\"}";
	private static final String ORDER = "{\"tradeNo\":\"T9\",\"productName\":\"gems\",\"productPrice\":\"6\",\"notifyUrl\":\"http://n\",\"nickName\":\"Bob\","
			+ "\"exchangeRate\":\"10\",\"gameMoneyName\":\"gem\",\"roleID\":\"r1\",\"roleName\":\"Bob\",\"roleGrade\":\"3\",\"roleBalance\":\"0\",\"roleVip\":\"1\",\"roleUserParty\":\"\"}";
	private UnityHost host;

	@BeforeClass
	public static void server() {
		UnityHost.useStandInServer();
	}

	@Before
	public void start() {
		host = UnityHost.start();
		host.run("init k {\"60\":{\"AppKey\":\"ak\",\"PrivateKey\":\"pk\"}}");
		// Both lists are cleared while holding the same lock that request() uses to read them.
		synchronized (Matrix.calls) {
			Matrix.calls.clear();
		}
		synchronized (StandInServer.requests) {
			StandInServer.requests.clear();
		}
	}

	@After
	public void reset() {
		System.clearProperty("stubs.account");
		StandIn.paid = false;
		UnityHost.useStandInServer();
	}

	static JSONObject last(String out) throws Exception {
		// Parses the JSON after the last " {" (the +1 skips the space), so with several output
		// lines it returns the result of the last one.
		return new JSONObject(out.substring(out.lastIndexOf(" {") + 1));
	}

	private String login(String account) {
		System.setProperty("stubs.account", account);
		return host.run("authorize 7 60 {}");
	}

	/** The first request the stand-in server got for the path, or null. */
	private static String request(String path) {
		synchronized (StandInServer.requests) {
			for (String r : StandInServer.requests) {
				// Matching on the path plus a space keeps a longer path that shares the same
				// prefix from being taken.
				if (r.startsWith(path + " ")) return r;
			}
		}
		return null;
	}

	@Test
	public void authorizeGetsTheProfileForTheTokenAndSendsTheAccountId() throws Exception {
		JSONObject r = last(login("alice"));
		assertEquals(0, r.getInt("reqID"));
		assertEquals(60, r.getInt("platform"));
		assertEquals(1, r.getInt("action"));
		assertEquals(1, r.getInt("status"));
		assertEquals("alice", r.getJSONObject("res").getString("accountId"));
		// The profile request sends an empty app_key and a token that starts with QT.
		assertTrue(request("/qihoo/user_info").startsWith("/qihoo/user_info {app_key=, access_token=QT"));
	}

	@Test
	public void authorizeClosedByTheUserSendsNothing() {
		// With no stubs.account the user closes the login: nothing goes to Unity and no profile
		// request is made.
		assertEquals("", host.run("authorize 7 60 {}"));
		assertEquals(null, request("/qihoo/user_info"));
	}

	@Test
	public void userInfoAfterLoginGivesTheProfileAndToken() throws Exception {
		login("alice");
		JSONObject r = last(host.run("userinfo 8 60"));
		assertEquals(8, r.getInt("reqID"));
		assertEquals(8, r.getInt("action"));
		JSONObject res = r.getJSONObject("res");
		assertEquals("alice", res.getString("nickname"));
		assertEquals("", res.getString("city"));
		assertTrue(res.getString("authorizedExtra").startsWith("access_token=QT"));
	}

	@Test
	public void userInfoBeforeLoginIsAnError() throws Exception {
		JSONObject r = last(host.run("userinfo 8 60"));
		assertEquals(2, r.getInt("status"));
		assertEquals(8, r.getInt("action"));
		// The error text comes from the platform's not-logged-in check, with status 2 and the
		// userinfo action 8.
		assertTrue(r.getString("error").contains("not logged in"));
	}

	@Test
	public void purchaseUnpaidCancelsAndPaidCompletes() throws Exception {
		login("alice");
		JSONObject r = last(host.run("purchase 9 60 " + ORDER));
		assertEquals(9, r.getInt("reqID"));
		assertEquals(10, r.getInt("action"));
		assertEquals(3, r.getInt("status"));
		StandIn.paid = true;
		// Once paid, the same order completes (status 1) under the new reqID.
		r = last(host.run("purchase 10 60 " + ORDER));
		assertEquals(10, r.getInt("reqID"));
		assertEquals(1, r.getInt("status"));
	}

	@Test
	public void purchaseWithoutLoginNeverReachesThePayScreen() {
		StandIn.paid = true;
		assertEquals("", host.run("purchase 9 60 " + ORDER));
		// Without a login, nothing is returned to Unity and no "invoke 1025" call is recorded.
		assertFalse(Matrix.calls.contains("invoke 1025"));
	}

	@Test
	public void enterGameSendsBothStatEventsAndASignedRoleCheck() throws Exception {
		login("alice");
		assertEquals("", host.run("action 11 60 " + String.format(ROLE, "12")));
		// The enterServer event fills the fields the role lacks with fixed defaults and builds
		// zonename from productName plus a fixed suffix, with zoneid 1. A createRole event is sent
		// as well.
		assertTrue(Matrix.calls.contains("statEventInfo {friendlist=无, gender=无, partyid=0, partyname=无, partyroleid=0, partyrolename=无, "
				+ "power=0, profession=无, professionid=0, roleid=r1, rolelevel=3, rolename=Bob, type=enterServer, vip=1, zoneid=1, zonename=fish1区}"));
		assertTrue(Matrix.calls.toString().contains("type=createRole"));
		String check = request("/7/role/rolecheck");
		assertTrue(check, check.startsWith("/7/role/rolecheck {qid=alice, package=fish.meltavex.qihoo, lt="));
		// Rebuilds the signed query from the recorded parameters in their recorded order. For
		// example, "qid=alice, package=…, lt=…" becomes "qid=alice&package=…&lt=…", and the sign
		// must be the MD5 of that text.
		String query = check.substring(check.indexOf('{') + 1, check.indexOf(", sign=")).replace(", ", "&");
		assertTrue(check.endsWith("sign=" + MD5SignUtils.GetMD5Code(query) + "}"));
	}

	@Test
	public void roleCheckTheServerRefusesIsAnError() throws Exception {
		login("alice");
		// Port 0 lets the system pick a free port, and the handler answers every path with status
		// 500 and no body.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		refusing.start();
		// Points the role check at the refusing server; reset's useStandInServer restores the
		// address afterwards.
		System.setProperty("meltavex.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
		JSONObject r = last(host.run("action 11 60 " + String.format(ROLE, "15")));
		assertEquals(11, r.getInt("reqID"));
		assertEquals(15, r.getInt("action"));
		assertEquals(2, r.getInt("status"));
		// The levelUp stat event is still sent even though the role check fails.
		assertTrue(Matrix.calls.toString().contains("type=levelUp"));
		refusing.stop(0);
	}

	@Test
	public void leaveGameSendsExitStatRoleCheckAndLogsOut() {
		login("alice");
		host.run("action 11 60 " + String.format(ROLE, "13"));
		assertTrue(Matrix.calls.toString().contains("type=exitServer"));
		// Leaving the game also records an "invoke 265" call and a role check for the same qid.
		assertTrue(Matrix.calls.contains("invoke 265"));
		assertTrue(request("/7/role/rolecheck").contains("qid=alice"));
	}

	@Test
	public void exitConfirmedInTheSdkFinishesTheGame() {
		host.run("action 12 60 {\"ActionType\":\"19\"}");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void switchAccountFromTheSdkMenuSendsAction14UnlessClosed() throws Exception {
		Matrix.userPicks(258);
		host.settle();
		assertTrue(Matrix.calls.contains("invoke 258"));
		assertFalse(String.valueOf(com.unity3d.player.UnityPlayer.messages).contains("\"action\":14"));
		System.setProperty("stubs.account", "bob");
		Matrix.userPicks(258);
		host.settle();
		List<String> messages = com.unity3d.player.UnityPlayer.messages;
		// With account bob set, the newest message to Unity is the switch result: action 14,
		// status 1, reqID 0.
		JSONObject r = last(messages.get(messages.size() - 1));
		assertEquals(0, r.getInt("reqID"));
		assertEquals(14, r.getInt("action"));
		assertEquals(1, r.getInt("status"));
	}

	@Test
	public void lifecycleReachesMatrix() {
		Instrumentation in = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(host.activity);
		in.callActivityOnStop(host.activity);
		in.callActivityOnRestart(host.activity);
		in.callActivityOnStart(host.activity);
		in.callActivityOnResume(host.activity);
		in.callActivityOnNewIntent(host.activity, new Intent());
		org.robolectric.Shadows.shadowOf(host.activity).callOnActivityResult(5, 0, null);
		in.callActivityOnDestroy(host.activity);
		// Each lifecycle callback is passed to Matrix in the order it happened, onActivityResult
		// with its request code 5 and destroy last.
		assertEquals("[onPause, onStop, onRestart, onStart, onResume, onNewIntent, onActivityResult 5, destroy]", Matrix.calls.toString());
	}
}
