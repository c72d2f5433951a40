/*
 * Sets up each app process at startup. In the main process it loads the channel ID and records
 * step 0. In every process it then starts crash handling and attribution tracking, and for the two
 * JinLi channel IDs it starts GamePlatform with the matching key pair. The channel checks all read
 * the static UserLostAnalysis.channelID, so the channel must be loaded before them. Each
 * third-party init sits in a catch of Throwable that only logs, so a failing SDK does not stop
 * startup.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gionee.game.offlinesdk.floatwindow.AppInfo;
import com.gionee.game.offlinesdk.floatwindow.GamePlatform;
import com.reyun.sdk.TrackingIO;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.List;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.PlatformID;

public class UnityPlayerMainApplication extends Application {
	
	public void onCreate(){
		super.onCreate();
		String processName = getProcessName(this);
		Log.v("SDKUtilAction", "processName:"+processName+",packageName"+this.getPackageName());
		// getProcessName returns an empty string when the process is not found, and then this
		// check fails and the channel file is not read. The code after this block still runs and
		// reads channelID without it having been set here.
		if (processName.equals(this.getPackageName())){
			Log.v("SDKUtilAction", "init application");
			// This must run before the channel comparisons below, which all read the channelID it
			// sets.
			UserLostAnalysis.setChannelIDByTxtFile(this);
			triggerStep();
		}
		CrashManager.getInstance().init(getApplicationContext());
		initWelriTixAd();
		// Only channel 236 starts TrackingIO; every other channel skips it.
		if(UserLostAnalysis.channelID==236)
			initReYun();
		 // JINLI and JINLIBYDS differ only in which API key and private key pair goes into
		 // AppInfo. Channels other than these two get no GamePlatform init.
		 if(UserLostAnalysis.channelID == PlatformID.JINLI.getPlatformID()){
	       	Log.v("SDKUtilAction", "JinLi Platform,Start to init JinLi");
	     	AppInfo assitAppInfo = new AppInfo();
	     	assitAppInfo.setApiKey(ipaKey);
	     	assitAppInfo.setPrivateKey(privateKey);
	     	initJinLiSDK(assitAppInfo);
	    }else if(UserLostAnalysis.channelID == PlatformID.JINLIBYDS.getPlatformID()){
			AppInfo assitAppInfo  = new AppInfo();
			assitAppInfo.setApiKey(ipaKey2);
			assitAppInfo.setPrivateKey(privateKey2);
			initJinLiSDK(assitAppInfo);
		}
	}
	
	 public final static String ipaKey = "YOUR_JINLI_API_KEY";
		 public final static String ipaKey2 = "YOUR_JINLI_API_KEY_2";

	 public final static String privateKey="YOUR_JINLI_PRIVATE_KEY";
	 public final static String privateKey2="YOUR_JINLI_PRIVATE_KEY_2";
	 /**
	  * Finds the current process by matching its pid against ActivityManager's running-process
	  * list. It returns an empty string when the list is null, when no entry matches, or when the
	  * matching entry has a null name.
	  */
	 private String getProcessName(Context context) { 
         ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
         List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();  
         if (runningApps == null) return "";  
         for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {  
             if (procInfo.pid == android.os.Process.myPid()) {  
                 if (procInfo.processName != null) return procInfo.processName;  
             }  
         }  
         return "";  
     }  
	private void triggerStep(){
		UserLostAnalysis.triggerStep(this, 0);
	}
	
	private void initWelriTixAd()
	{
		try {
			Log.i("SDKUtilAction", "WelriTixAd -----1");
			// Channel 191 and the JINLI channel each get their own app ID, and every other channel
			// uses the default one. In all three cases the channel ID is passed as the channel
			// string, so channel 191 is sent as "191".
			if(UserLostAnalysis.channelID == 191)
			{
				TalkingDataAppCpa.init(this, "YOUR_WELRITIX_APP_ID_191", String.valueOf(UserLostAnalysis.channelID));
				Log.i("SDKUtilAction", "special channel for WelriTixAd -----"+UserLostAnalysis.channelID);
			}
			else if(UserLostAnalysis.channelID == PlatformID.JINLI.getPlatformID())
			{
				TalkingDataAppCpa.init(this, "YOUR_WELRITIX_APP_ID_JINLI", String.valueOf(UserLostAnalysis.channelID));
				Log.i("SDKUtilAction", "special  jinli channel for WelriTixAd -----"+UserLostAnalysis.channelID);
			}
			else
			{
				TalkingDataAppCpa.init(this, "YOUR_WELRITIX_APP_ID", String.valueOf(UserLostAnalysis.channelID));
			}
			// Verbose logging is turned off and custom event 1 is sent only if the init call above
			// did not throw.
			TalkingDataAppCpa.setVerboseLogDisable();
			TalkingDataAppCpa.onCustEvent1();
			Log.i("SDKUtilAction", "WelriTixAd -----2 ");
		}catch (Throwable  e) {
			Log.i("SDKUtilAction", "WelriTixAd -----error: "+e.getMessage());
		}
	}
	
	private void initReYun()
	{
		try {
			Log.i("SDKUtilAction", "ReYun-----1 ");
			TrackingIO.initWithKeyAndChannelId(this.getApplicationContext(), "YOUR_REYUN_APP_KEY",
									String.valueOf(UserLostAnalysis.channelID));
			Log.i("SDKUtilAction", "ReYun -----2 ");
		} catch (Throwable  e) {
			Log.i("SDKUtilAction", "ReYun -----error: "+e.getMessage());
		}
	}
	
	private void initBugly()
	{
		try {
			Log.i("SDKUtilAction", "Bugly -----1 ");
			// The strategy tags crash reports with the channel ID as a string before
			// initCrashReport receives it. The user ID then comes from CommonTool.getDeviceID.
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this); 
			strategy.setAppChannel(String.valueOf(UserLostAnalysis.channelID));
		
			CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false,strategy);
			CrashReport.setUserId(this, CommonTool.getDeviceID(this)); //设置用户ID

			Log.i("SDKUtilAction", "Bugly -----2 ");
		} catch (Throwable  e) {
			Log.i("SDKUtilAction", "Bugly -----error: "+e.getMessage());
		}
	}
	
	private void initJinLiSDK(AppInfo assitAppInfo)
	{
		try {
			// Steps 1 and 2 bracket GamePlatform.init. If init throws, the catch skips step 2, so
			// a failed init leaves only step 1 recorded.
			UserLostAnalysis.triggerStep(this, 1);
			Log.i("SDKUtilAction", "JinLi init -----1 ");
			GamePlatform.init(this,assitAppInfo);
			Log.i("SDKUtilAction", "JinLi init -----2 ");
			UserLostAnalysis.triggerStep(this, 2);
		} catch (Throwable e) {
			Log.i("SDKUtilAction", "出错了："+e.getMessage());
		}
	}
}
