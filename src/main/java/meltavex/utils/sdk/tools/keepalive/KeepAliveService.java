package meltavex.utils.sdk.tools.keepalive;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class KeepAliveService extends Service {
    
    private String TAG = "SDKUtilAction";
    private KeepAliveReceiver keepAliveReceiver;
    
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The intent is null when the system restarts this sticky service after killing it.
    	if (intent!=null) {
    	    Log.d(TAG, "KeepAliveService。onStartCommand"+" intent:"+intent.getAction());
		}
    	return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onCreate() {
        // Each screen unlock reaches KeepAliveReceiver, which starts this service again.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.setPriority(Integer.MAX_VALUE);
        keepAliveReceiver = new KeepAliveReceiver();
        this.registerReceiver(keepAliveReceiver, intentFilter);
        super.onCreate();
    }
    
    @Override
	public void onDestroy() {
	    Log.d(TAG, "KeepAliveService。onDestroy");
	    // Broadcast under a custom action, which the filter registered in onCreate does not match.
	    this.sendBroadcast(new Intent("meltavex.utils.sdk.tools.keepalive.KeepAliveServiceDestroy"));
	    this.unregisterReceiver(keepAliveReceiver);
	    super.onDestroy();
	};

}
