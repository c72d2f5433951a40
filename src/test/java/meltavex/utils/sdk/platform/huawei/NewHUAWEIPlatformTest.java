/*
 * Exercises platform 62: its floating window, login with user info and role saving, and purchases
 * that log in first. One RSA key pair is generated for the whole class. init puts its public half,
 * plus either its private half or a broken key, into the config, so each test must call init
 * before any other command. reset clears the account property and StandIn.paid, which every later
 * test would otherwise see.
 */
package meltavex.utils.sdk.platform.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NewHUAWEIPlatformTest {
	private static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	/**
	 * A complete order. The purchase tests send it unchanged and vary only the account, the paid
	 * switch and the private key.
	 */
	private static final String ORDER = "{\"Money\":\"6\",\"productName\":\"gems\",\"OrderNo\":\"H1\",\"productDesc\":\"100 gems\","
			+ "\"userName\":\"Shop\",\"applicationID\":\"10\",\"UserId\":\"30\",\"serviceCatalog\":\"X6\"}";
	private static String pub, priv;
	private UnityHost host;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair k = g.generateKeyPair();
		// java.util.Base64's basic encoder adds no line breaks, so the keys fit into the JSON
		// config string as they are.
		pub = Base64.getEncoder().encodeToString(k.getPublic().getEncoded());
		priv = Base64.getEncoder().encodeToString(k.getPrivate().getEncoded());
	}

	@Before
	public void start() {
		host = UnityHost.start();
	}

	@After
	public void reset() {
		System.clearProperty("stubs.account");
		StandIn.paid = false;
	}

	/**
	 * Init must send nothing to Unity. privateKey goes into PAY_RSA_PRIVATE, so a bad value only
	 * shows later, when a purchase signs.
	 */
	private void init(String privateKey) {
		assertEquals("", host.run("init k {\"62\":{\"APP_ID\":\"10\",\"CPID\":\"20\",\"PAY_ID\":\"30\",\"BUO_SECRET\":\"b\","
				+ "\"PAY_RSA_PUBLIC\":\"" + pub + "\",\"PAY_RSA_PRIVATE\":\"" + privateKey + "\"}}"));
	}

	@Test
	public void initShowsFloatWindowAndPauseResumeHideAndShowIt() {
		init(priv);
		View decor = host.activity.getWindow().getDecorView();
		assertNotNull(decor.findViewWithTag("huawei-float"));
		// Pausing removes the float view and resuming puts it back. Each change is posted, so
		// settle runs the looper before the view is looked up.
		new Instrumentation().callActivityOnPause(host.activity);
		host.settle();
		assertNull(decor.findViewWithTag("huawei-float"));
		new Instrumentation().callActivityOnResume(host.activity);
		host.settle();
		assertNotNull(decor.findViewWithTag("huawei-float"));
	}

	@Test
	public void authorizeGetUserInforAndEnterGame() {
		init(priv);
		System.setProperty("stubs.account", "hw-player");
		// the SDK calls back twice; the second (isAuth 1) is ignored
		assertEquals(OUT + "{\"reqID\":0,\"platform\":62,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"hw-player\"}}",
				host.run("authorize 7 62 {}"));
		// User info repeats the account id and leaves the nickname empty.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":62,\"action\":8,\"status\":1,\"res\":{\"accountId\":\"hw-player\",\"gender\":\"\","
				+ "\"city\":\"\",\"nickname\":\"\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}}", host.run("userinfo 8 62"));
		// Entering the game with action type 12 sends nothing to Unity. The save result is only
		// logged, and retCode 0 is the line expected.
		assertEquals("", host.run("action 9 62 {\"ActionType\":\"12\",\"nickName\":\"Hero\",\"channel\":\"s1\",\"level\":\"3\"}"));
		assertTrue(logged("存储用户信息:retCode0"));
	}

	@Test
	public void authorizeWithoutAccountFails() {
		init(priv);
		assertEquals(OUT + "{\"reqID\":0,\"platform\":62,\"action\":1,\"status\":2,\"error\":\"登录失败:-1\"}",
				host.run("authorize 7 62 {}"));
	}

	@Test
	public void purchaseLogsInFirstThenUnpaidCancelsAndPaidCompletes() {
		init(priv);
		System.setProperty("stubs.account", "hw-player");
		// With an account set, the purchase's own login succeeds without a reply, so only the
		// purchase result appears: cancelled while unpaid, complete once paid.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":62,\"action\":10,\"status\":3}", host.run("purchase 3 62 " + ORDER));
		StandIn.paid = true;
		assertEquals(OUT + "{\"reqID\":0,\"platform\":62,\"action\":10,\"status\":1,\"res\":{}}", host.run("purchase 4 62 " + ORDER));
	}

	@Test
	public void purchaseFailuresEndThePurchase() {
		init(priv);
		// its login failing ends the purchase (action 10), and the next authorize is a plain one
		assertEquals(OUT + "{\"reqID\":0,\"platform\":62,\"action\":10,\"status\":2,\"error\":\"登录失败:-1\"}",
				host.run("purchase 3 62 " + ORDER));
		System.setProperty("stubs.account", "hw-player");
		assertTrue(host.run("authorize 4 62 {}").startsWith(OUT + "{\"reqID\":0,\"platform\":62,\"action\":1,\"status\":1,"));
		// a private key that cannot sign ends the purchase at the signing
		init("not-a-key");
		// The second init on the same host replaces the config, so this purchase signs with the
		// broken key.
		String out = host.run("purchase 5 62 " + ORDER);
		assertTrue(out, out.startsWith(OUT + "{\"reqID\":0,\"platform\":62,\"action\":10,\"status\":2,\"error\":\"cannot sign with the pay private key"));
	}

	/**
	 * True when any SDKUtilAction message equals text exactly; a prefix or a substring does not
	 * count.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKUtilAction")) {
			if (item.msg.equals(text)) return true;
		}
		return false;
	}
}
