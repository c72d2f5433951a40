/*
 * Process-wide uncaught-exception handler that reports the crash, shows a toast from a helper
 * thread, waits three seconds, then passes the exception to the default handler that was installed
 * before it. getInstance creates one shared object lazily with double-checked locking. init must
 * run first so that the context and the previous handler are set.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import meltavex.utils.UserLostAnalysis;

public class CrashManager implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SDKUtilAction";

    private Context mContext;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashManager instance;

    private CrashManager() {
    }

    public static CrashManager getInstance() {
        if (instance == null) {
            synchronized (CrashManager.class) {
                if (instance == null) {
                    instance = new CrashManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化默认
     * @param context
     */
    public void init(Context context) {
        // The previous default handler is captured before this one replaces it (a second init keeps
        // it), so every crash still ends in that handler.
        mContext = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当程序崩溃时，回调此方法
     * @param t
     * @param e
     */
    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        try {
            //上报崩溃信息
            UserLostAnalysis.reportCrashInfo(e,mContext);

            // Toast needs a Looper, so a fresh thread prepares its own; Looper.loop then blocks
            // that thread so the toast can be shown.
            new Thread() {
                @Override
                public void run() {
                    //Toast 显示需要出现在一个线程的消息队列中
                    Looper.prepare();
                    Toast.makeText(mContext, "很抱歉，应用出现异常，即将退出", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();

            // The 3000 ms pause gives the toast time to appear before the previous handler runs.
            Thread.sleep(3000);

            Log.d(TAG, "finish application");
            //交给默认处理器结束
            defaultHandler.uncaughtException(t, e);

        } catch (Exception e1) {
            // If reporting or the pause fails, the exception still reaches the previous handler,
            // so the crash is not swallowed.
            e1.printStackTrace();
            Log.d(TAG, "finish application:"+e1.getMessage());
            //交给默认处理器结束
            defaultHandler.uncaughtException(t, e);
        }
    }
}
