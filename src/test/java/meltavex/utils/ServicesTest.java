/*
 * Runs NoticeService and the keep-alive pair under Robolectric and checks what they leave behind:
 * the posted notification, the self-stop, started services and registered receivers.
 */
package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.tools.keepalive.KeepAliveReceiver;
import meltavex.utils.sdk.tools.keepalive.KeepAliveService;

/** The notice and keep-alive services. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void noticePostsItsNotificationAndStopsItselfAfterFiveSeconds() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The extras title, message and id drive the notification; id 12 then becomes its key in
		// NotificationManager.
		Intent intent = new Intent(app, NoticeService.class).putExtra("title", "Boss fight").putExtra("message", "in 5 min").putExtra("id", 12);
		NoticeService service = Robolectric.buildService(NoticeService.class, intent).create().startCommand(0, 1).get();
		Notification n = shadowOf(nm).getNotification(12);
		assertEquals("Boss fight", shadowOf(n).getContentTitle().toString());
		assertEquals("in 5 min", shadowOf(n).getContentText().toString());
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerMainActiviy.class.getName(), open.getComponent().getClassName());

		// A restart with a null intent must neither crash nor post a second notification.
		service.onStartCommand(null, 0, 2);
		assertEquals(1, shadowOf(nm).size());
		assertFalse(shadowOf(service).isStoppedBySelf());
		// Real time passes here, with 300 ms beyond the five seconds as margin.
		Thread.sleep(5300);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void keepAliveRestartsItselfThroughItsReceiver() {
		// The action is ignored: any broadcast makes the receiver start KeepAliveService.
		new KeepAliveReceiver().onReceive(app, new Intent("any.action"));
		// getNextStartedService takes the intent off the queue, so the assertNull below sees only
		// what create started.
		assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
		boolean userPresent = false;
		// Looks for a KeepAliveReceiver registered for ACTION_USER_PRESENT, so unlocking the phone
		// would also reach it.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			userPresent |= w.broadcastReceiver instanceof KeepAliveReceiver && w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT);
		}
		assertTrue(userPresent);
		// Creating the service must not start the service again.
		assertNull(shadowOf(app).getNextStartedService());

		service.onDestroy();
		// Runs what onDestroy posted to the main looper before checking that the service started
		// itself again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
