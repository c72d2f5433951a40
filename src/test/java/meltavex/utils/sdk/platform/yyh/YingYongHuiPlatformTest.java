package meltavex.utils.sdk.platform.yyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import stubs.StandIn;

/** YingYongHui (75) through Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class YingYongHuiPlatformTest {
	private static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	public static final String CONFIGS = "{\"75\":{\"AppID\":\"a1\",\"PrivateKey\":\"pri\",\"PublicKey\":\"pub\","
			+ "\"LoginId\":\"7\",\"LoginKey\":\"lk\"}}";
	private static final String SIGNED_IN = OUT + "{\"reqID\":0,\"platform\":75,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"alice\"}}";
	private UnityHost host;

	@Before
	public void setUp() {
		host = UnityHost.start();
		host.run("init k " + CONFIGS);
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
		System.clearProperty("stubs.account");
		UserLostAnalysis.channelID = 0;
	}

	private String signIn(int reqID) {
		System.setProperty("stubs.account", "alice");
		return host.run("authorize " + reqID + " 75 {}");
	}

	@Test
	public void authorizeSignsInOrCancelsAndThenKeepsTheAccount() {
		assertEquals(OUT + "{\"reqID\":1,\"platform\":75,\"action\":1,\"status\":3}", host.run("authorize 1 75 {}"));
		// The first successful sign-in answers with reqID 0. Once signed in, authorize answers
		// with the request's own id and the kept account.
		assertEquals(SIGNED_IN, signIn(2));
		assertEquals(OUT + "{\"reqID\":3,\"platform\":75,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"alice\"}}", signIn(3));
		assertEquals(OUT + "{\"reqID\":4,\"platform\":75,\"action\":8,\"status\":1,\"res\":{\"accountId\":\"alice\",\"gender\":\"\","
				+ "\"city\":\"\",\"nickname\":\"alice\",\"figureurl_2\":\"\",\"figureurl_1\":\"\"}}", host.run("userinfo 4 75"));
	}

	@Test
	public void authorizeFailsWithoutTheAppsRegistration() {
		// Blanking AppID makes the sign-in fail with this error text.
		host.run("init k " + CONFIGS.replace("a1", ""));
		assertEquals(OUT + "{\"reqID\":1,\"platform\":75,\"action\":1,\"status\":2,\"error\":\"appid and login key are required\"}",
				signIn(1));
	}

	@Test
	public void purchaseSignsInFirstThenPays() {
		String order = " 75 {\"cporderid\":\"Y1\",\"price\":\"6\",\"waresname\":\"gem\",\"notifyurl\":\"http://game.example/n\","
				+ "\"waresid\":\"1\",\"cpprivateinfo\":\"x\"}";
		// With no account, purchase first tries to sign in. Two lines come back: the cancelled
		// sign-in (status 3) and the purchase answer with reqID 0.
		assertEquals(OUT + "{\"reqID\":1,\"platform\":75,\"action\":1,\"status\":3}\n"
				+ OUT + "{\"reqID\":0,\"platform\":75,\"action\":10,\"status\":3}", host.run("purchase 1" + order));
		System.setProperty("stubs.account", "alice");
		// With an account the sign-in succeeds, but unpaid the purchase still answers status 3.
		assertEquals(SIGNED_IN + "\n" + OUT + "{\"reqID\":0,\"platform\":75,\"action\":10,\"status\":3}", host.run("purchase 2" + order));
		StandIn.paid = true;
		// Already signed in and paid, only one line comes back, with the request's own id.
		assertEquals(OUT + "{\"reqID\":3,\"platform\":75,\"action\":10,\"status\":1,\"res\":{}}", host.run("purchase 3" + order));
	}

	private String click(String tag) {
		int before = UnityPlayer.messages.size();
		host.activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
		host.settle();
		return before == UnityPlayer.messages.size() ? "" : UnityPlayer.messages.get(before);
	}

	@Test
	public void toolbarSwitchAndLogoutGoBackToLoginButLeaveGameDoesNot() {
		// The back-to-login answer has reqID 0 and an empty res.
		String back = OUT + "{\"reqID\":0,\"platform\":75,\"action\":14,\"status\":1,\"res\":{}}";
		signIn(1);
		System.setProperty("stubs.account", "bob");
		// The switch and logout buttons both send the back-to-login answer.
		assertEquals(back, click("yyh.toolbar.switch"));
		assertEquals(back, click("yyh.toolbar.logout"));
		signIn(2);
		// Leaving through ActionType 13 sends nothing to Unity.
		assertEquals("", host.run("action 3 75 {\"ActionType\":\"13\"}"));
		System.clearProperty("stubs.account");
		// With no account set, authorize is cancelled (status 3). So ActionType 13 dropped the
		// kept session; a kept one would have answered as in the first test.
		assertEquals(OUT + "{\"reqID\":4,\"platform\":75,\"action\":1,\"status\":3}", host.run("authorize 4 75 {}"));
	}

	@Test
	public void authorizeAfterASwitchAnswersTheNewAccount() {
		signIn(1);
		System.setProperty("stubs.account", "bob");
		click("yyh.toolbar.switch");
		// After the switch to bob, authorize answers bob, not the alice signed in before.
		assertEquals(OUT + "{\"reqID\":2,\"platform\":75,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"bob\"}}",
				host.run("authorize 2 75 {}"));
	}

	@Test
	public void theYYHChannelShowsTheSDKsSplashAtLaunch() {
		// Channel id 144, which the test name ties to YYH, makes the main activity show the SDK's
		// splash view.
		UserLostAnalysis.channelID = 144;
		Activity main = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();
		View decor = main.getWindow().getDecorView();
		assertNotNull(decor.findViewWithTag("yyh.splash"));
		// Advancing the main looper by 3000 ms removes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(decor.findViewWithTag("yyh.splash"));
	}
}
