/*
 * Drives the main Unity activity through UnityHost and checks what the player sees and what the
 * app reports. It covers which splash page a launch shows and how its caption and loading
 * percentage change, and when the back key is swallowed. It also checks that the start intent's
 * data becomes the startup parameters, that repeated starts finish early on some channels, and
 * which analytics steps are sent on home, recents and teardown. Tests that change the static
 * UserLostAnalysis.channelID rely on the @After method to put it back.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import meltavex.utils.AnalyticsTest;
import meltavex.utils.UserLostAnalysis;
import stubs.StandInServer;

/** The main screen: Unity's view, the splash pages, back key, start parameters. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Every caption the loading page may show; the first-launch test accepts any of them and only
	 * requires the text to change after the rotation interval.
	 */
	private static final List<String> CAPTIONS = Arrays.asList(
			"百万福利大奖火热\n放送中，捕鱼选哪家，心里有点数了没？",
			"今年所有的假期\n都已离你而去，还不快来打鱼压压惊！",
			"大吉大利，今晚吃鸡？\n不如大富大贵，今夜打鱼！",
			"小编tips：你离\n高富帅只差一场大师赛的距离。",
			"如果说，那些年我们\n打过的鱼加起来可绕地球一圈你信吗？");

	/**
	 * channelID is static, so a value set by one test would otherwise choose the splash page and
	 * finishing behaviour of the next.
	 */
	@After
	public void defaultChannel() {
		UserLostAnalysis.channelID = 0;
	}

	/**
	 * Looks the view up by resource name and gives null when no view with that id is on screen,
	 * which the tests use to prove a splash page was removed.
	 */
	private static TextView text(UnityHost host, String id) {
		return (TextView) host.activity.findViewById(
				host.activity.getResources().getIdentifier(id, "id", host.activity.getPackageName()));
	}

	@Test
	public void firstLaunchShowsTheLoadingPageUntilHideSplash() throws Exception {
		UnityHost host = UnityHost.launch(new Intent(Intent.ACTION_MAIN));
		assertSame(host.activity, UnityPlayer.currentActivity);
		assertTrue(((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		TextView desc = text(host, "splash_desc");
		TextView loading = text(host, "splash_loading");
		String first = desc.getText().toString();
		assertTrue(first, CAPTIONS.contains(first));
		// Waits real time past three seconds, then runs the main-looper work that became due, so
		// at least one caption change and progress update have happened.
		Thread.sleep(3200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CAPTIONS.contains(desc.getText().toString()));
		assertNotEquals(first, desc.getText().toString());
		String progress = loading.getText().toString();
		// The text has two spaces before the number, and until hideSplash the progress must stay
		// at 98 or below: "Loading  87%" passes, "Loading  99%" fails.
		assertTrue(progress, progress.matches("Loading  \\d+%"));
		assertTrue(progress, Integer.parseInt(progress.replaceAll("\\D", "")) <= 98);

		host.activity.hideSplash();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Loading  100%", loading.getText().toString());
		// Settling lets the splash views be taken down, after which splash_desc is no longer
		// found.
		host.settle();
		assertNull(text(host, "splash_desc"));
	}

	@Test
	public void laterLaunchesShowTheLogoPage() {
		// This first start, which also calls hideSplash, makes the launch below a later launch.
		UnityHost.start();
		UnityHost host = UnityHost.launch(new Intent(Intent.ACTION_MAIN));
		assertNull(text(host, "splash_loading"));
		assertNotNull(host.activity.findViewById(
				host.activity.getResources().getIdentifier("splash_frame", "id", host.activity.getPackageName())));
		host.run("hideSplash");
		assertNull(host.activity.findViewById(
				host.activity.getResources().getIdentifier("splash_frame", "id", host.activity.getPackageName())));
	}

	@Test
	public void logoChannelsShowTheLogoPageOnFirstLaunch() {
		// These channel IDs must get the logo page even on a first launch.
		for (int channel : new int[] {166, 25, 144, 158, 219}) {
			UserLostAnalysis.channelID = channel;
			UnityHost host = UnityHost.launch(new Intent(Intent.ACTION_MAIN));
			assertNull("channel " + channel, text(host, "splash_loading"));
			// Clears the DeviceInfo preferences after each launch so the next channel's launch is
			// again a first launch.
			host.activity.getSharedPreferences("DeviceInfo", 0).edit().clear().commit();
		}
	}

	@Test
	public void backIsSwallowedUntilThreeSecondsAfterHideSplash() throws Exception {
		UnityHost host = UnityHost.launch(new Intent(Intent.ACTION_MAIN));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		int startTracking = 0x40000000; // KeyEvent.FLAG_START_TRACKING, set when Activity takes the key
		// While the splash is up the key is consumed.
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		host.run("hideSplash");
		// The same KeyEvent is reused, so its flags show whether any call so far handed the key to
		// Activity's default handling; right after hideSplash they must still be clear.
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, back.getFlags() & startTracking);
		Thread.sleep(3200);
		// Three seconds after hideSplash the key reaches Activity's default handling, which sets
		// the tracking flag.
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(startTracking, back.getFlags() & startTracking);
	}

	@Test
	public void intentDataBecomesStartupParams() {
		UnityHost host = UnityHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("meltavex://room?id=42")));
		assertEquals("=> meltavex://room?id=42", host.run("startup 1"));
		// A start with no intent data gives an empty string, so run returns just "=> ".
		assertEquals("=> ", UnityHost.start().run("startup 2"));
	}

	@Test
	public void repeatedStartOnUcAndWandoujiaFinishesAtOnce() {
		UserLostAnalysis.channelID = 0;
		// BROUGHT_TO_FRONT marks a repeated start: with channel 0 the activity stays, and with 31
		// or 26 it finishes during creation and the repeat flag is set.
		Intent front = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		assertFalse(UnityHost.start(front).activity.isFinishing());
		for (int channel : new int[] {31, 26}) {
			UserLostAnalysis.channelID = channel;
			assertTrue(UnityHost.start(front).activity.isFinishing());
			assertTrue(UnityPlayerMainActiviy.getRepeatCreate());
		}
	}

	@Test
	public void homeRecentsPauseAndDestroyReportTheirStepsOnce() throws Exception {
		UnityHost.useStandInServer();
		UnityHost host = UnityHost.start();
		// Fresh maps reset the per-step counts and statuses, so steps recorded by earlier tests
		// can't hold back the reports expected here.
		AnalyticsTest.set(UserLostAnalysis.class, "step_2_Count", new java.util.HashMap<String, Integer>());
		AnalyticsTest.set(UserLostAnalysis.class, "step_2_Status", new java.util.HashMap<String, Integer>());
		StandInServer.requests.clear();
		for (String reason : new String[] {"homekey", "recentapps", "homekey", "other"}) {
			host.activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
			host.settle();
		}
		// Pausing, stopping and destroying must also unregister the dialog-close receiver; the
		// second start and teardown repeat the sequence with a new activity.
		host.controller.pause().stop().destroy();
		UnityHost.start().controller.pause().stop().destroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(host.activity.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		List<String> steps = new java.util.ArrayList<String>();
		// Keeps only the type2 number of each of four requests. Sorting drops their arrival order,
		// and the expected list holds each step once even though homekey was broadcast twice.
		for (String got : AnalyticsTest.requests(4)) {
			steps.add(got.replaceAll(".*type2=(\\d+).*", "$1"));
		}
		java.util.Collections.sort(steps);
		assertEquals(Arrays.asList("1", "2", "3", "4"), steps);
	}
}
