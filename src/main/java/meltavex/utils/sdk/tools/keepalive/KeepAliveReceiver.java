package meltavex.utils.sdk.tools.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KeepAliveReceiver extends BroadcastReceiver {
    
    private String TAG = "SDKUtilAction";

	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d(TAG, "KeepAliveReceiver.onReceive ----- intent:"+intent.getAction());
        // Any received action starts KeepAliveService; if it is already running, it only gets
        // another onStartCommand.
        Intent aliveIntent = new Intent(context, KeepAliveService.class);
        context.startService(aliveIntent);
	}

}
