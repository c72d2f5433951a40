/*
 * Drives usage-step reports, crash handling, PostRequest and device ids against StandInServer,
 * which records each request. Before each test, the static state those classes keep and the
 * recorded requests are cleared. Each test then counts what arrived through requests, which also
 * runs work posted to the main looper, and some checks rely on its full wait to show that a count
 * did not grow.
 */
package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import meltavex.utils.sdk.engine.unity3d.CrashManager;
import meltavex.utils.sdk.engine.unity3d.UnityHost;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.PostRequest;
import stubs.StandInServer;

/** App start, usage steps, crash reports and the tools they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		// Runs once so that every report in this class goes to StandInServer; the failure test
		// calls it again to come back.
		UnityHost.useStandInServer();
	}

	@Before
	public void freshProcess() throws Exception {
		// lets the start's own report land first; each test then starts as a new process would
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		set(UserLostAnalysis.class, "currentStep", -1);
		set(UserLostAnalysis.class, "step_2_Count", new HashMap<String, Integer>());
		set(UserLostAnalysis.class, "step_2_Status", new HashMap<String, Integer>());
		set(CommonTool.class, "mySP", null);
		// Statics survive between tests in one run, so without the resets a step marked as sent
		// would silence the next test's report. requests is shared with the server's thread, hence
		// the lock.
		synchronized (StandInServer.requests) {
			StandInServer.requests.clear();
		}
	}

	/**
	 * Writes a field through reflection, private ones included; the null receiver means it only
	 * works for statics.
	 */
	public static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Waits for the server to have got count requests; returns them. */
	public static List<String> requests(int count) throws InterruptedException {
		// At most 100 rounds of 30 ms, about three seconds, each first running any posted
		// main-looper work.
		for (int i = 0; i < 100 && StandInServer.requests.size() < count; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		// A further pause catches requests beyond count, so a test can assert that, say, a second
		// report never came.
		Thread.sleep(100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		synchronized (StandInServer.requests) {
			return new ArrayList<String>(StandInServer.requests);
		}
	}

	@Test
	public void appStartReportsStepZeroAndTheAnswerSetsTheCurrentStep() throws Exception {
		// Creating the application sends the step-0 report and installs CrashManager as the
		// default handler.
		app.onCreate();
		List<String> got = requests(1);
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).contains("Action=setUserRunoffData") && got.get(0).contains("ditch=0")
				&& got.get(0).contains("type=0") && got.get(0).contains("KindID=8"));
		assertSame(CrashManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// Step 0 again sends nothing, since the count stays 1 after a full wait. Step 2 is then
		// sent, and step 1, below the current 2, is not.
		UserLostAnalysis.triggerStep(app, 0);
		assertEquals(1, requests(2).size());
		UserLostAnalysis.triggerStep(app, 2);
		assertTrue(requests(2).get(1).contains("type=2"));
		UserLostAnalysis.triggerStep(app, 1);
		assertEquals(2, requests(3).size());
	}

	@Test
	public void eachSecondaryStepIsReportedOnce() throws Exception {
		// A repeated secondary step 3 sends nothing, while a later step 4 still does, so the
		// once-only rule holds per step.
		UserLostAnalysis.triggerStep_2(app, 3);
		UserLostAnalysis.triggerStep_2(app, 3);
		assertEquals(1, requests(2).size());
		UserLostAnalysis.triggerStep_2(app, 3);
		UserLostAnalysis.triggerStep_2(app, 4);
		List<String> got = requests(2);
		assertEquals(2, got.size());
		assertTrue(got.get(0).contains("type2=3") && got.get(1).contains("type2=4"));
	}

	@Test
	public void failedSecondaryStepIsReportedAgain() throws Exception {
		// Points reports at an address the test expects to fail, so the first attempt for step 1
		// is lost.
		System.setProperty("meltavex.server", "http://127.0.0.1:9");
		try {
			UserLostAnalysis.triggerStep_2(app, 1);
			requests(1);
		} finally {
			server();
		}
		// The same step is sent again after the failure, so a failed send doesn't count as sent.
		UserLostAnalysis.triggerStep_2(app, 1);
		assertTrue(requests(1).get(0).contains("type2=1"));
	}

	/** Installs a default handler, as the system has before CrashManager, that keeps what reaches it. */
	private static BlockingQueue<Throwable> previousHandler() {
		final BlockingQueue<Throwable> previous = new ArrayBlockingQueue<Throwable>(1);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				previous.add(e);
			}
		});
		return previous;
	}

	@Test
	public void crashIsReportedShownAndHandedOn() throws Exception {
		BlockingQueue<Throwable> previous = previousHandler();
		CrashManager.getInstance().init(app);
		RuntimeException boom = new RuntimeException("boom in game");
		// Called directly on the test thread rather than through a real crash, so the process
		// keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

		// The original throwable, not a wrapper, must reach the earlier handler within a second.
		assertSame(boom, previous.poll(1, TimeUnit.SECONDS));
		String report = requests(1).get(0);
		assertTrue(report, report.contains("Action=setGameError") && report.contains("boom in game")
				&& report.contains("version=1.0.0"));
		assertEquals("很抱歉，应用出现异常，即将退出", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void crashOnAThreadWithoutALooperIsReportedAndHandedOn() throws Exception {
		BlockingQueue<Throwable> previous = previousHandler();
		CrashManager.getInstance().init(app);
		// The poll below only succeeds if, after two inits, the throwable still reaches the
		// handler that was set before the first.
		CrashManager.getInstance().init(app); // again, as when the screen is made anew
		final RuntimeException boom = new RuntimeException("boom in worker");
		new Thread() {
			@Override
			public void run() {
				throw boom;
			}
		}.start();

		assertSame(boom, previous.poll(10, TimeUnit.SECONDS));
		String report = requests(1).get(0);
		assertTrue(report, report.contains("Action=setGameError") && report.contains("boom in worker"));
	}

	@Test
	public void postRequestAnswersTheReplyOrTheError() throws Exception {
		final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(2);
		PostRequest.RequestCallback callback = new PostRequest.RequestCallback() {
			public void OnSucess(String msg) {
				answers.add("ok " + msg);
			}

			public void OnError(String msg) {
				answers.add("error " + msg);
			}
		};
		String server = System.getProperty("meltavex.server");
		// The body has a value holding = and a part with no =; x=a=b must reach the server as it
		// was sent.
		PostRequest.getInstance().startPost(server + "/index", "Action=setGameError&x=a=b&junk", callback);
		assertEquals("ok {\"status\":1,\"msg\":\"ok\"}", answers.poll(5, TimeUnit.SECONDS));
		assertTrue(requests(1).get(0).contains("x=a=b"));

		// Nothing is expected to answer here; the callback must get OnError with a non-empty
		// message.
		PostRequest.getInstance().startPost("http://127.0.0.1:9/index", "a=1", callback);
		String error = answers.poll(5, TimeUnit.SECONDS);
		assertTrue(error, error.startsWith("error ") && error.length() > 6);
	}

	@Test
	public void postsStartedTogetherEachSendTheirOwnBodyAndAnswer() throws Exception {
		final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
		String server = System.getProperty("meltavex.server");
		for (final String n : new String[] {"1", "2"}) {
			// Each callback adds its own n, so a mix-up between the two posts shows as a wrong
			// number.
			PostRequest.getInstance().startPost(server + "/index", "Action=setGameError&n=" + n, new PostRequest.RequestCallback() {
				public void OnSucess(String msg) {
					answers.add(n);
				}

				public void OnError(String msg) {
					answers.add("error " + n);
				}
			});
		}
		List<String> got = Arrays.asList(answers.poll(5, TimeUnit.SECONDS), answers.poll(5, TimeUnit.SECONDS));
		Collections.sort(got);
		assertEquals(Arrays.asList("1", "2"), got);
		String sent = requests(2).toString();
		assertTrue(sent, sent.contains("n=1") && sent.contains("n=2"));
	}

	@Test
	public void deviceIdComesFromTheFirstSourceAndIsKept() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber("8986");
		app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
		// Only the SIM serial is known, so the id is "sn_8986"; once stored, a device id set later
		// doesn't change it.
		assertEquals("sn_8986", CommonTool.getDeviceID(app));
		shadowOf(tm).setDeviceId("35000");
		assertEquals("sn_8986", CommonTool.getDeviceID(app));

		app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
		// With the store cleared, the device id wins over the SIM serial, so it is checked first.
		assertEquals("did_35000", CommonTool.getDeviceID(app));
	}
}
