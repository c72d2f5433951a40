/*
 * Plays the Unity side against the real activity and bridge under Robolectric. launch resets
 * static SDK and message state, then creates the main activity and a UnitySDKUtilAction; run turns
 * one text line into a bridge call and gathers the UnityPlayer messages it produced; settle pumps
 * the main looper until output stops changing. While settling, activities the code starts are
 * created and stacked over their starter, and when one finishes its result is handed down. Every
 * line goes through call, so the tests and the calls file share one grammar, and each host stays
 * bound to the activity it launched.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import meltavex.utils.sdk.SDKUtilAction;

/**
 * The example host: does Unity's part and no more. Robolectric starts the Application and the
 * main activity, the bridge is built as C# builds it, and each line of a calls file is one call
 * of C# into the bridge. Run: mvn -q test -Dtest=UnityHost -Dcalls=FILE (default: the sample
 * calls file beside this class). Tests use start() and run(line) the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	public UnityPlayerMainActiviy activity;
	public UnitySDKUtilAction bridge;
	/**
	 * Kept so tests can drive the lifecycle further, for example pause().stop().destroy().
	 */
	public ActivityController<UnityPlayerMainActiviy> controller;
	/** Intents the code started that name no activity of this app (VIEW, other apps). */
	public final List<Intent> started = new ArrayList<Intent>();
	/** The activities on screen, the main one first; a started one stands on its starter. */
	private final List<Activity> stack = new ArrayList<Activity>();

	@Test
	public void runCallsFile() throws Exception {
		// The calls file path comes from the calls system property and is resolved against the
		// working directory.
		String calls = System.getProperty("calls",
				"src/test/java/meltavex/utils/sdk/engine/unity3d/sample-calls.txt");
		UnityHost host = launch(new Intent(Intent.ACTION_MAIN));
		for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
			// Blank lines and lines starting with # are skipped.
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String out = host.run(line);
			// Continuation lines of a multi-line result are indented to line up under the first.
			System.out.println(out.isEmpty() ? "  (nothing came back)" : "  " + out.replace("\n", "\n  "));
		}
	}

	/**
	 * Static so the server is started once and reused by every host; -1 means it has not been
	 * started yet.
	 */
	private static int serverPort = -1;

	/** Starts the stand-in server once and points meltavex.server at it; returns its port. */
	public static int useStandInServer() {
		try {
			if (serverPort < 0) {
				// Port 0 is passed, and the port the server reports is kept.
				serverPort = stubs.StandInServer.start(0);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Set on every call, since a test may have pointed meltavex.server elsewhere in the
		// meantime.
		System.setProperty("meltavex.server", "http://127.0.0.1:" + serverPort);
		return serverPort;
	}

	/**
	 * A fresh start of the app, as after a new process: the main activity and the bridge, and the
	 * game loaded (hideSplash called), so no splash timer outlives the test.
	 */
	public static UnityHost start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	public static UnityHost start(Intent intent) {
		UnityHost host = launch(intent);
		host.run("hideSplash");
		return host;
	}

	/** A fresh start whose splash stays up until the game calls hideSplash. */
	public static UnityHost launch(Intent intent) {
		try {
			// platforms is a static map in SDKUtilAction; emptying it keeps platforms set up by an
			// earlier test or launch out of this one.
			Field platforms = SDKUtilAction.class.getDeclaredField("platforms");
			platforms.setAccessible(true);
			((Map<?, ?>) platforms.get(null)).clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// messages is cleared under its own lock, the same lock run holds while reading it.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
		UnityHost host = new UnityHost();
		// setup() takes the activity through create, start, resume and visible.
		host.controller = Robolectric.buildActivity(UnityPlayerMainActiviy.class, intent).setup();
		host.activity = host.controller.get();
		host.stack.add(host.activity);
		host.bridge = new UnitySDKUtilAction("SDKCallback", "OnSDKResult");
		// Lets startup work posted during creation run before the caller looks at anything.
		host.settle();
		return host;
	}

	/** Runs one calls-file line; returns what came back, one line each. */
	public String run(String line) {
		// Only messages added after this count belong to this line: with 5 already present,
		// messages from index 5 on are reported.
		int before = UnityPlayer.messages.size();
		String value = call(line.trim());
		settle();
		StringBuilder out = new StringBuilder();
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages.subList(before, UnityPlayer.messages.size())) {
				out.append(out.length() > 0 ? "\n" : "").append(message);
			}
		}
		if (value != null) {
			// A returned value follows the messages, marked "=> ". Calls that return null add
			// nothing, so a call with no messages gives an empty string.
			out.append(out.length() > 0 ? "\n" : "").append("=> ").append(value);
		}
		return out.toString();
	}

	private String call(String line) {
		// Limit 4 keeps the rest of the line in p[3], spaces included, so JSON arguments survive:
		// "purchase 7 50 {\"a\": 1}" gives p[3] = "{\"a\": 1}".
		String[] p = line.split(" ", 4);
		switch (p[0]) {
		case "init":
			// init has only two arguments, so limit 3 keeps the whole config after the key.
			p = line.split(" ", 3);
			bridge.initSDKAndSetPlatfromConfig(p[1], p[2]);
			return null;
		case "installed":
			return String.valueOf(bridge.isPlatformInstalled(Integer.parseInt(p[1])));
		case "channel":
			return bridge.getChannelID(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		case "startup":
			return bridge.getStartupParams(Integer.parseInt(p[1]));
		case "authorize":
			bridge.authorize(Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3]);
			return null;
		case "userinfo":
			bridge.getUserInfo(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			return null;
		case "purchase":
			bridge.purchase(Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3]);
			return null;
		case "share":
			// The last space splits off the trailing integer: "share 1 2 hi there 3" gives content
			// "hi there" and 3.
			int cut = p[3].lastIndexOf(' ');
			bridge.shareContent(Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3].substring(0, cut),
					Integer.parseInt(p[3].substring(cut + 1)));
			return null;
		case "action":
			bridge.actionNatively(Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3]);
			return null;
		case "hideSplash":
			activity.hideSplash();
			return null;
		default:
			throw new IllegalArgumentException("unknown call: " + line);
		}
	}

	/**
	 * Runs the main looper until nothing new happens for a moment: posted and due tasks, network
	 * replies, activities the code started (launched, their results handed to their starter).
	 */
	public void settle() {
		// Settling stops after five seconds in all, even if output keeps changing.
		long end = System.currentTimeMillis() + 5000;
		long quietSince = System.currentTimeMillis();
		int seen = -1;
		while (System.currentTimeMillis() < end) {
			// Runs every main-looper task that is due now.
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			// The non-short-circuit | makes both the launch step and the finish step run on every
			// pass.
			boolean busy = launchStarted() | finishDone();
			// Progress is the count of messages plus server requests; any change restarts the
			// quiet clock.
			int now = UnityPlayer.messages.size() + stubs.StandInServer.requests.size();
			if (busy || now != seen) {
				seen = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 400) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Request code for each stacked activity above the main one: entry i-1 belongs to stack entry
	 * i, and -1 means it was started without a result.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	private boolean launchStarted() {
		Application app = RuntimeEnvironment.getApplication();
		// Takes one started intent per pass; settle keeps looping while this returns true.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return false;
		}
		int requestCode = -1;
		// Only the main activity's for-result queue is checked, and its request code is taken only
		// when that entry matches the same intent by filterEquals; otherwise the code stays -1.
		ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
		if (forResult != null && forResult.intent.filterEquals(intent)) {
			requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		}
		Class<?> cls = null;
		try {
			if (intent.getComponent() != null) {
				cls = Class.forName(intent.getComponent().getClassName());
			}
		} catch (ClassNotFoundException notOurs) {
			cls = null;
		}
		// Intents with no component, or naming a class that doesn't load or isn't an Activity, are
		// only recorded in started.
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			started.add(intent);
			return true;
		}
		@SuppressWarnings("unchecked")
		Activity launched = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		stack.add(launched);
		requestCodes.add(requestCode);
		return true;
	}

	/** Hands the result of each finished started activity to the one below it, as Android would. */
	private boolean finishDone() {
		boolean any = false;
		// Walks from the top down and stops above index 0, so the main activity is never removed
		// and removals don't shift entries not yet visited.
		for (int i = stack.size() - 1; i >= 1; i--) {
			Activity top = stack.get(i);
			if (!top.isFinishing()) {
				continue;
			}
			stack.remove(i);
			// The int argument selects List.remove by index, which keeps requestCodes aligned with
			// stack.
			int requestCode = requestCodes.remove(i - 1);
			// Activities started without a result (-1) are dropped with no callback.
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(top);
				shadowOf(stack.get(i - 1)).callOnActivityResult(requestCode, shadow.getResultCode(),
						shadow.getResultIntent());
			}
			any = true;
		}
		return any;
	}
}
