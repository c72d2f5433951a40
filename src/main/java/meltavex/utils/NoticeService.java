/*
 * Posts a status-bar notification for each start intent, using its title, message and id extras,
 * and tapping it opens UnityPlayerMainActiviy in this package. onCreate starts one background
 * thread that waits on the binder's monitor for five seconds and then calls stopSelf, so the
 * service ends that long after creation however many start commands arrive. The notification
 * manager and the last title, message and id are fields that each start command overwrites. On API
 * 11 and above a Notification.Builder is used; on older versions setLatestEventInfo is called
 * through reflection.
 */
package meltavex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;

import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;

public class NoticeService extends Service {

    /**
     * Extra keys that callers put into the start intent; onStartCommand reads all three.
     */
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String ID = "id";
    private static final String TAG = "SDKUtilAction";

    /**
     * Fetched on the first start command that carries an intent, then reused.
     */
    private NotificationManager mNM;
    private String title = "";
    private String message = "";
    private int id = 0;

    /**
     * Returned from onBind and also used as the monitor that mStopTask waits on; onTransact only
     * delegates to Binder.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent produces no notification and is only logged.
        if (intent == null) {
            Log.d(TAG,
                    "NoticeService.onStartCommand: Intent is null,Can't do notification!! flags:"
                            + flags + " startId:" + startId);
        } else {

            if (mNM == null) {
                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }

            // Missing extras become empty strings, so the builder never receives null text.
            title = intent.getStringExtra(TITLE);
            if (title == null)
                title = "";

            message = intent.getStringExtra(MESSAGE);
            if (message == null)
                message = "";

            // Defaults to 0, and notify with an id already shown replaces that notification, so
            // starts without an id keep only the latest one visible.
            id = intent.getIntExtra(ID, 0);

            Log.d(TAG, "NoticeService.onStartCommand  " + "flags:" + flags
                    + " startId:" + startId + " id:" + id + " title:" + title
                    + " message:" + message);

            Intent i = new Intent();

            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            i.setComponent(new ComponentName(getPackageName(),
                    UnityPlayerMainActiviy.class.getCanonicalName()));

            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent; the intent carries no extras, so updating it changes nothing.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message);

                // The icon is looked up by name at runtime; getIdentifier returns 0 when no
                // drawable named app_icon exists.
                builder.setSmallIcon(getResources().getIdentifier("app_icon",
                        "drawable", getPackageName()));

                // Set Default Sound
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(soundUri);

                // Set Default Vibrate
                builder.setVibrate(new long[] { 1000, 1000 });

                // Set Default Flash
                builder.setLights(0xff00ff00, 3000, 3000);

                // getNotification is the older name for Builder.build().
                Notification notification = builder.getNotification();
                mNM.notify(id, notification);
            } else {
                try {
                    // The ticker text is empty; the title and message are filled in by the
                    // reflective call below.
                    Notification notification = new Notification(getResources().getIdentifier("app_icon", "drawable", getPackageName()), "", System.currentTimeMillis());

                    @SuppressWarnings("rawtypes")
					Class claz = notification.getClass();

                    // setLatestEventInfo is looked up reflectively for old platform versions
                    @SuppressWarnings("unchecked")
					Method method = claz.getDeclaredMethod("setLatestEventInfo", Context.class,
                            CharSequence.class, CharSequence.class,
                            PendingIntent.class);

                    method.invoke(notification, NoticeService.this, title, message, contentIntent);

                    mNM.notify(id, notification);
                } catch (Exception e) {
                    // If the lookup or the call fails, nothing is posted and the error is only
                    // printed.
                    e.printStackTrace();
                }
            }
        }
        // The start mode comes from the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NoticeService.onCreate -------------------------- ");
        // onCreate runs once per service instance, so only one stop thread exists at a time.
        Thread thr = new Thread(null, mStopTask, "NoticeService's");
        thr.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "NoticeService has destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Delay in milliseconds between onCreate and stopSelf.
     */
    private static final long ELAPSED_TIME_TO_KILL = 5000L;

    // Stops the service once the kill delay has elapsed
    private Runnable mStopTask = new Runnable() {

        public void run() {
            long startTime = System.currentTimeMillis();
            long endTime = startTime + ELAPSED_TIME_TO_KILL;

            // The remaining time is recomputed on every pass, so an early wakeup waits again only
            // for what is left; with a 5000 ms budget, waking after 1200 ms waits about 3800 ms
            // more.
            while (System.currentTimeMillis() < endTime) {
                synchronized (mBinder) {
                    try {
                        mBinder.wait(endTime - System.currentTimeMillis());
                    } catch (Exception e) {}
                }
            }
            // stopSelf is called from the background thread and ends the service even if start
            // commands arrived during the wait.
            NoticeService.this.stopSelf();
        }
    };
}
