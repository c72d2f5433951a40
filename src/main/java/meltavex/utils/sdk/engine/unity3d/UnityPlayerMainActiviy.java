/*
 * Hosts the Unity player and lays a splash screen over it until hideSplash is called: a static
 * logo page, or a loading page with a fake progress bar and rotating tips. onCreate picks the page
 * from a first-launch counter in SharedPreferences and the channel ID, and it finishes at once for
 * some channels when the activity is brought to the front. Lifecycle, intent, result, permission
 * and configuration callbacks are forwarded to UnitySDKUtilAction.instance whenever it is
 * non-null. Pause, destroy, Home and Recent Apps events are reported to UserLostAnalysis. On
 * Android O and later, the real screen size is saved in onCreate and written into the Unity view's
 * layout params on every resume.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.reyun.sdk.TrackingIO;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yyh.sdk.YYHSDKAPI;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import meltavex.utils.DeviceUtil;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.PlatformID;

public class UnityPlayerMainActiviy extends UnityPlayerActivity 
{
	private static final String TAG = "SDKUtilAction";
	/**
	 * Set only in the early-finish branch of onCreate and never cleared here, so once true it
	 * stays true for the life of the process.
	 */
	private static boolean mRepeatCreate = false;// 重复点击桌面图标重复启动bug防止
	public static boolean getRepeatCreate()
	{
		return mRepeatCreate;
	}
	
	/**
	 * Holds the launch intent's data URI as a string, or stays empty when there is no intent data.
	 */
	public String startupParams = "";

	/**
	 * The splash page inflated into mUnityPlayer; hideSplash sets it back to null, and pending tip
	 * updates check for null to become no-ops.
	 */
	private View view;
	private ImageView splashFrame;
    private TextView splashDesc;
    private TextView splashLoading;
	
    /**
     * Index of the tip shown last; -1 means none has been shown yet, so the first pick may be any
     * index.
     */
    private int splashIndex = -1;
	private Timer timer = null;
	private Handler handler = null;
	private Runnable runnable = null;
	private Random random = null;
	
	/**
	 * Read from "DeviceInfo" with a default of 1, and overwritten with 2 at the end of onCreate,
	 * so any launch after the first reads a value greater than 1.
	 */
	private int isFirstLauch = 1;
	private SharedPreferences mySP;
	
	private int launchMode = 1; // 0 加载进度页，1 logo页
	
	/**
	 * Stays false until three seconds after hideSplash, and until then onKeyDown swallows the Back
	 * key.
	 */
	private boolean useBackKey = false;
	
	private Timer timerPro = null;
	/**
	 * Fake loading percentage, raised on the timerPro thread and read on the UI thread to draw the
	 * label.
	 */
	float progress = 0.0f;
	
	// Home键广播
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_CLOSE_SYSTEM_DIALOGS is registered, so only the reason extra is checked:
			// "homekey" reports step code 3, "recentapps" reports 4, and any other reason is
			// ignored.
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					UserLostAnalysis.triggerStep_2(getApplicationContext(), 3);
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
					UserLostAnalysis.triggerStep_2(getApplicationContext(), 4);
				}
			}
		}
	};


	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Unity3D 原始写法
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Unity player is made the whole content view, and each splash page is later added as
		// a child of it so that it covers the game.
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// 适配android 8.0
		saveWidthHeight();
		// Any Throwable from the channel splash call is caught and printed, so a failure there
		// does not stop onCreate.
		if (UserLostAnalysis.channelID == PlatformID.YYH.getPlatformID()) {
			try {
				YYHSDKAPI.startSplash(this, 0, 3000);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		
		// The receiver is registered before the early-finish check, so it exists on both paths and
		// onDestroy can always unregister it.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyEventReceiver, iFilter);
		
		
		// UC、豌豆荚渠道被带到前台时重复创建，直接结束
		if ((UserLostAnalysis.channelID == PlatformID.UC.getPlatformID()
			|| UserLostAnalysis.channelID == PlatformID.WANDOUJIA.getPlatformID())
			&& (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.v(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			
			// 重复点击桌面图标重复启动bug防止
			mRepeatCreate = true;
			// Finishing here skips the splash and the first-launch write, so timer and timerPro
			// stay null for onDestroy.
			finish();
		} else  {
			Log.v(TAG, "onCreate with flag:" + getIntent().getFlags());
		
			Intent it = getIntent();
			Log.i(TAG, "-----1 " + it);
			if (it != null)
			{
				Uri uri = it.getData();
				Log.i(TAG, "-----2 " + uri);
				
				if (uri != null)
				{
					startupParams = uri.toString();
					Log.i(TAG, "-----3 " + startupParams);
				}
			}
			
			
			// Launch one shows the loading page, except for the listed channel IDs, which get the
			// logo; every later launch shows the logo.
			mySP = this.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
			isFirstLauch = mySP.getInt("isFirstLauch", 1);
			// 非首次启动显示logo
			if(isFirstLauch>1)
			{
				startLogoLaunch();
			}else {
				// 搜狗、安智、应用汇、当乐、鲜团首次启动也显示logo
				if(UserLostAnalysis.channelID == PlatformID.SOGOU.getPlatformID() ||
						UserLostAnalysis.channelID == PlatformID.ANZHI.getPlatformID() ||
						UserLostAnalysis.channelID == PlatformID.YYH.getPlatformID() ||
						UserLostAnalysis.channelID == PlatformID.DANGLEWANG.getPlatformID() ||
						UserLostAnalysis.channelID == PlatformID.XIANTU.getPlatformID()
						)
				{
					startLogoLaunch();
				} 
				else {
					startLoadingLaunch();
				}
			}
			//标记不是第一次启动
			Editor editor = mySP.edit();
			// commit() writes synchronously, so the flag is stored before the splash timers have
			// started ticking.
			editor.putInt("isFirstLauch", 2);
			editor.commit();
		}
	}
	
	// 显示logo启动页
	private void startLogoLaunch()
	{	
		launchMode = 1;
		LayoutInflater flater = LayoutInflater.from(this);
		// Layouts, ids and drawables are looked up by name through getIdentifier, so these names
		// must exist in the app's resources.
		int layoutID = getResources().getIdentifier("activity_splash_bymg_logo", "layout", getPackageName());
		view = flater.inflate(layoutID, null);
		view.setBackgroundColor(Color.WHITE);

		int frame_id = view.getResources().getIdentifier("splash_frame", "id", getPackageName());
		Drawable image = getResources().getDrawable(getResources().getIdentifier("company_logo", "drawable", getPackageName()));

		splashFrame = (ImageView)view.findViewById(frame_id);
		splashFrame.setImageDrawable(image);

		// The logo page has no timers; it stays until hideSplash removes it on the main thread.
		mUnityPlayer.addView(view);
	}
	
	//第一次启动加载
	private void startLoadingLaunch()
	{
		// Mode 0 tells hideSplash to show "Loading  100%", stop the progress timer and wait 250 ms
		// before removing the page.
		launchMode = 0;
		
		LayoutInflater flater = LayoutInflater.from(this);
		int layoutID = getResources().getIdentifier("activity_splash_bymg", "layout", getPackageName());
		view = flater.inflate(layoutID, null);
		view.setBackgroundColor(Color.WHITE);
		
		// 按屏幕尺寸缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The page is scaled by screen diagonal: for example, 8.0 inches or more gives 2x, 6.0
			// inches gives 1.5x, and 5.0 inches keeps 1x.
			double screenInches = DeviceUtil.getScreenInches(this);
			if (screenInches >= 8.0) {
				setScale(view, 2.0f);
			} else if (screenInches >= 5.5) {
				setScale(view, 1.5f);
			} else {
				setScale(view, 1.0f);
			}
		}
		
		int frame_id = view.getResources().getIdentifier("splash_frame", "id", getPackageName());
		Drawable image = getResources().getDrawable(getResources().getIdentifier("loading_fish", "drawable", getPackageName()));
		
		splashFrame = (ImageView)view.findViewById(frame_id);
        splashFrame.setImageDrawable(image);

        
        int textDesc_id = view.getResources().getIdentifier("splash_desc", "id", getPackageName());
        splashDesc = (TextView)view.findViewById(textDesc_id);
        
        int textLoading_id = view.getResources().getIdentifier("splash_loading", "id", getPackageName());
        splashLoading = (TextView)view.findViewById(textLoading_id);
		
        mUnityPlayer.addView(view); 
        
        timer = new Timer();
        timerPro = new Timer();
        random = new Random();
        handler = new Handler(Looper.getMainLooper());
        
        runnable = new Runnable() {
			@Override
			public void run() {
				if(view != null)
				{
					resetSplashDesc();
				}
			}
		};
		// Timer threads cannot touch views, so every three seconds, starting at once, the tip
		// change is posted to the main looper.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(runnable);
			}
		}, 0, 3000);
		
		splashLoading.setText("Loading  " + progress + "%");

		// After 500 ms the bar ticks every 100 ms; below 90 it adds nextInt(2)+2, that is 2 or 3,
		// so 90 comes after about 30 to 45 ticks, and then it adds 0.1 a tick.
		timerPro.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					final int MAX_RANDOM = 2;
					final int MIN_INCREASE_VALUE = 2;
					
					final float FULL_PERCENT = 100.0f;	// 100%
					final float PROGRESS_LIMIT = 90.0f; // 进度条达到预定百分比之后只增加0.1%
					final float PROGRESS_INCREASE_VALUE = 0.1f;
					
					if (PROGRESS_LIMIT > progress) {
						int base = random.nextInt(MAX_RANDOM);
						progress += (base + MIN_INCREASE_VALUE);
					} else {
						progress += PROGRESS_INCREASE_VALUE;
					}
					
					// The label stops updating once progress passes 98, so it stays frozen until
					// hideSplash writes 100%.
					if(FULL_PERCENT - 2.0f >= progress) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								splashLoading.setText("Loading  " + Math.round(progress)+"%");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},500,100);
	}
	
	/**
	 * setScaleX and setScaleY exist only from HONEYCOMB, which is why startLoadingLaunch checks
	 * the version and this method catches any Throwable.
	 */
	private void setScale(View view, float scale) {
		try {
			view.setScaleX(scale);
			view.setScaleY(scale);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps drawing until the index differs from the last tip: for example, with splashIndex 2 and
	 * range 5, a roll of 2 is thrown away until 0, 1, 3 or 4 comes up.
	 */
	private int getDiffentIndex(int range)
	{
		int tempIndex = random.nextInt(range);
	    while(tempIndex == splashIndex) {
	    	tempIndex = random.nextInt(range);
	    }
	    return tempIndex;
	}
	
	private void resetSplashDesc() 
	{
		String desc = "";

        // The range must match the number of tip cases below, or some indexes would produce an
        // empty description.
        final int range = 5;	    
	    final int temp = getDiffentIndex(range);
	    
	    switch(temp) {
	    case 0:
	    	desc = "百万福利大奖火热\n放送中，捕鱼选哪家，心里有点数了没？";
			break;
		case 1:
			desc = "今年所有的假期\n都已离你而去，还不快来打鱼压压惊！";
			break;
		case 2:
			desc = "大吉大利，今晚吃鸡？\n不如大富大贵，今夜打鱼！";
			break;
		case 3:
			desc = "小编tips：你离\n高富帅只差一场大师赛的距离。";
			break;
		case 4:
			desc = "如果说，那些年我们\n打过的鱼加起来可绕地球一圈你信吗？";
			break;
		}
	    
	    // The pick is remembered so that the next call to getDiffentIndex avoids repeating it.
	    splashIndex = temp;
	    splashDesc.setText(desc);
	}
	
	// 隐藏logo
	public void hideSplash()
	{
		// Does nothing once view is null, so calls after the splash has been removed, or when no
		// splash was shown, are ignored.
		if(view != null)
		{
			// The Back key flag is set on a Timer thread three seconds later, not on the UI
			// thread.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// 3秒后才允许返回键
					useBackKey = true;
				}
			},3000);
			
			// Logo mode removes the page right away on the main thread, because it has no label or
			// timers to finish.
			if(launchMode == 1)
			{
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
				@Override
				public void run() {
					mUnityPlayer.removeView(view);
					view.destroyDrawingCache();
					
					view = null;
					splashFrame.destroyDrawingCache();
				
					splashFrame = null;
					}
				});
			}
			else
			{
				// runOnUiThread runs this at once when already on the UI thread, so the 100% label
				// and the stopped progress timer come before the removal posted next.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						splashLoading.setText("Loading  100%");
						if(timerPro != null)
						{
							timerPro.cancel();
							timerPro = null;
						}
					}
				});
				
				Handler handler = new Handler(Looper.getMainLooper());
				// The 250 ms delay keeps the 100% label visible briefly before the page and its
				// views are dropped.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mUnityPlayer.removeView(view);
						view.destroyDrawingCache();
						
						view = null;
						splashFrame.destroyDrawingCache();
					
						splashFrame = null;
						splashDesc.destroyDrawingCache();
					
						splashDesc = null;
						splashLoading.destroyDrawingCache();
					
						splashLoading = null;

						// Cancelling the tip timer here stops further tip posts; any post already
						// queued finds view null and does nothing.
						timer.cancel();
						timer = null;
					}
				}, 250);
			}
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	
    	if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onNewIntent(intent);
    	}
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// 适配android 8.0
		resetLayoutParams();
		// The saved size is applied to the Unity view's layout params before the player resumes.
		mUnityPlayer.resume();
		if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onResume();
    	}
	}
	
	@Override
	protected void onPause() 
	{
		// Step code 1 is reported before super.onPause runs.
		UserLostAnalysis.triggerStep_2(getApplicationContext(), 1);
		
		super.onPause();
		if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onPause();
    	}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onStart();
    	}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onStop();
    	}
	}

	@Override
	protected void onDestroy()  
	{
		// Step code 2 is reported, and the receiver unregistered, before super.onDestroy runs.
		UserLostAnalysis.triggerStep_2(getApplicationContext(), 2);
		unregisterReceiver(mHomeKeyEventReceiver);
		// The loading page's timers stop with the screen when hideSplash has not stopped them.
		if (timer != null) timer.cancel();
		if (timerPro != null) timerPro.cancel();
		super.onDestroy();
		
		try { 
			TrackingIO.exitSdk();
		} catch (Exception e) {
			Log.i(TAG, "ReYun -----error: " + e.getMessage());
		}
		
		if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onDestroy();
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (UnitySDKUtilAction.instance != null) {
			UnitySDKUtilAction.instance.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (UnitySDKUtilAction.instance != null)
    	{
    		UnitySDKUtilAction.instance.onReStart();
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only Back is intercepted; returning true consumes it, so it neither exits nor reaches
		// Unity until useBackKey is set.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(useBackKey)
			{
				return super.onKeyDown(keyCode, event);
			}
			else
			{				
		    	return true;
			}
			
	    }else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if (UnitySDKUtilAction.instance != null)
    	{
			UnitySDKUtilAction.instance.onConfigurationChanged(newConfig);
    	}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (UnitySDKUtilAction.instance != null) {
			UnitySDKUtilAction.instance.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (UnitySDKUtilAction.instance != null) {
			UnitySDKUtilAction.instance.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (UnitySDKUtilAction.instance != null) {
			UnitySDKUtilAction.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	
	/**
	 * Both stay 100 below Android O, but resetLayoutParams also skips writing them there, so these
	 * defaults are never applied.
	 */
	private int width = 100;
	private int height = 100;

	// 适配android 8.0：记录屏幕实际宽高
	@SuppressLint("NewApi")
	private void saveWidthHeight(){
		// getRealMetrics reports the full display size, including areas such as system bars, and
		// it is saved once in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getRealMetrics( dm );
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
	}
	
	private void resetLayoutParams(){
		// Changes the existing layout params object in place; the new size takes effect at the
		// view's next layout pass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mUnityPlayer.getView().getLayoutParams().height = height;
			mUnityPlayer.getView().getLayoutParams().width = width;
		}
	}
}
