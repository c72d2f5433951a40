/*
 * Tests the Sogou channel (platform 83) through UnityHost, including the floating menu the
 * platform adds to the activity's window. stubs.account chooses the signed-in user and
 * StandIn.paid the payment outcome, and tearDown clears both. menus() finds the floating menu by
 * its content description, so tests can count it, click it and read its visibility.
 * UnityPlayer.messages records everything sent to Unity, so asynchronous results such as the
 * menu's switch can be read after settle.
 */
package meltavex.utils.sdk.platform.sogou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SoGouPlatformTest {
	private static final String RESULT = "UnitySendMessage SDKCallback OnSDKResult {\"reqID\":0,\"platform\":83,";
	/**
	 * Prefix of a successful login line up to the account id; tests append the id and the closing
	 * braces.
	 */
	private static final String LOGIN = RESULT + "\"action\":1,\"status\":1,\"res\":{\"accountId\":\"";
	private static final String ORDER =
			"{\"coinName\":\"gold\",\"amount\":\"6\",\"orderId\":\"cp-1\",\"productName\":\"p\",\"itemRate\":\"10\"}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		host.run("init key {\"83\":{\"GID\":\"1234\",\"APPKEY\":\"k\",\"SECERTKEY\":\"s\",\"PAYKEY\":\"p\"}}");
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
		System.clearProperty("stubs.account");
	}

	private String login(String account) {
		System.setProperty("stubs.account", account);
		return host.run("authorize 5 83 {}");
	}

	/**
	 * Searches the whole decor view for views whose content description contains "sogou float
	 * menu", so the list size is the number of menus attached.
	 */
	private ArrayList<View> menus() {
		ArrayList<View> found = new ArrayList<View>();
		host.activity.getWindow().getDecorView().findViewsWithText(found, "sogou float menu",
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found;
	}

	@Test
	public void authorizeLogsInThenSwitchesAndShowsMenuOnce() {
		assertEquals(LOGIN + "sg-1\"}}", login("sg-1"));
		assertEquals(1, menus().size());
		assertEquals(View.VISIBLE, menus().get(0).getVisibility());
		// Logging in again as another account switches the user but does not add a second menu.
		assertEquals(LOGIN + "sg-2\"}}", login("sg-2"));
		assertEquals(1, menus().size());
	}

	@Test
	public void authorizeWithoutAccountIsError() {
		// With no account the login fails with code -2, status 2, and no menu is added.
		assertEquals(RESULT + "\"action\":1,\"status\":2,\"error\":\"SOGOU---登录错误:-2 || login cancelled\"}",
				host.run("authorize 5 83 {}"));
		assertEquals(0, menus().size());
	}

	@Test
	public void userInfoCarriesAccount() {
		login("sg-1");
		String out = host.run("userinfo 8 83");
		assertTrue(out, out.startsWith("UnitySendMessage SDKCallback OnSDKResult {\"reqID\":8,\"platform\":83,\"action\":8,\"status\":1,")
				&& out.contains("\"accountId\":\"sg-1\""));
	}

	@Test
	public void purchaseLogsInFirstThenCompletesWithBothOrderIds() {
		System.setProperty("stubs.account", "sg-1");
		StandIn.paid = true;
		// A purchase without a login signs in first, so exactly two lines come back: the login,
		// then the purchase.
		String[] out = host.run("purchase 9 83 " + ORDER).split("\n");
		assertEquals(2, out.length);
		assertEquals(LOGIN + "sg-1\"}}", out[0]);
		assertTrue(out[1], out[1].startsWith(RESULT + "\"action\":10,\"status\":1,")
				&& out[1].contains("\"appData\":\"cp-1\"") && out[1].contains("\"orderId\":\"SG1234-"));
	}

	@Test
	public void purchaseErrors() {
		// no account: the login fails, and the purchase with it
		String[] out = host.run("purchase 9 83 " + ORDER).split("\n");
		assertEquals(2, out.length);
		assertTrue(out[0], out[0].startsWith(RESULT + "\"action\":1,\"status\":2,"));
		assertTrue(out[1], out[1].startsWith(RESULT + "\"action\":10,\"status\":2,\"error\":\"SOGOU---登录错误:-2"));
		// signed in, unpaid
		login("sg-1");
		String unpaid = host.run("purchase 9 83 " + ORDER);
		// Unpaid: code -4, followed by the SDK's order id and then the game's order id, joined by
		// " || ".
		assertTrue(unpaid, unpaid.startsWith(RESULT + "\"action\":10,\"status\":2,\"error\":\"SOGOU---支付错误:-4 || SG1234-")
				&& unpaid.endsWith(" || cp-1\"}"));
		// an amount that is no number never reaches the SDK
		String bad = host.run("purchase 9 83 " + ORDER.replace("\"6\"", "\"six\""));
		assertTrue(bad, bad.startsWith(RESULT + "\"action\":10,\"status\":2,\"error\":\"SOGOU---支付错误:"));
	}

	@Test
	public void leaveGameMakesNextPurchaseSignInAgain() {
		login("sg-1");
		// ActionType 13 logs out and sends nothing, so the next purchase has to sign in again.
		assertEquals("", host.run("action 7 83 {\"ActionType\":\"13\"}"));
		StandIn.paid = true;
		String[] out = host.run("purchase 9 83 " + ORDER).split("\n");
		assertEquals(2, out.length);
		assertEquals(LOGIN + "sg-1\"}}", out[0]);
		assertTrue(out[1], out[1].contains("\"action\":10,\"status\":1,"));
	}

	@Test
	public void useSDKExitFinishes() {
		host.run("action 7 83 {\"ActionType\":\"19\"}");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void floatMenuSwitchSendsBackToGameEnter() {
		login("sg-1");
		int before = UnityPlayer.messages.size();
		// Clicking the menu starts the switch; settle runs the posted work, after which exactly
		// one new message, action 14, has been sent.
		menus().get(0).performClick();
		host.settle();
		assertEquals(before + 1, UnityPlayer.messages.size());
		assertEquals(RESULT + "\"action\":14,\"status\":1,\"res\":{}}", UnityPlayer.messages.get(before));
	}

	@Test
	public void pauseHidesMenuAndResumeShowsIt() {
		login("sg-1");
		View menu = menus().get(0);
		// Pausing hides the same menu view, and resuming shows it again.
		host.controller.pause();
		assertEquals(View.GONE, menu.getVisibility());
		host.controller.resume();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
