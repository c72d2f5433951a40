/*
 * Hosts a portrait-locked Tencent WebView that shows a splash layout until the page signals it has
 * loaded, then reveals the page. onCreate resolves the layout and views by resource name and, when
 * both extras are given, reports a step through UserLostAnalysis. It then installs a console
 * logger and a URL router, sets up storage and JavaScript, and loads the URL passed in the intent.
 * The router keeps web URLs inside the view and treats the meltavex scheme as commands from the
 * page. It hands Alipay links to that app and sends other schemes to the system as intents.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.RenderPriority;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import meltavex.utils.UserLostAnalysis;

public class WebViewActivity extends Activity {
	/**
	 * Home page used by the Back key: with history, Back returns to this page first, and only on
	 * this page does Back fall through to the default handling.
	 */
	private static String URL = "https://m.publisher.example/index.html";
	private WebView mWebView;
	/**
	 * True until closeSplash runs; it guards the onloadcompleted command so the splash is closed
	 * at most once, since closeSplash nulls splashView.
	 */
	private boolean needSplash = true;
	private RelativeLayout splashView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		// The layout and ids are looked up by name at runtime instead of through R constants, so
		// the host app must ship resources with exactly these names; getIdentifier returns 0 when
		// a name is missing.
		int layoutId = getResources().getIdentifier("activity_meltavex_webview_layout", "layout", getPackageName());
        setContentView(layoutId);  
        String url = getIntent().getStringExtra("url");
        
        String postUrl = getIntent().getStringExtra("postUrl");
        String postData = getIntent().getStringExtra("postData"); 
        // The step is sent only when both extras are present; either one alone is ignored.
        if(postUrl != null && postData != null) {
        	UserLostAnalysis.triggerStep(postUrl, postData);
        }
        
        int webviewId = getResources().getIdentifier("WebView", "id", getPackageName());
        mWebView = (WebView) findViewById(webviewId);
        
        int splashViewId = getResources().getIdentifier("splash_view", "id", getPackageName());
        splashView = (RelativeLayout) findViewById(splashViewId);
        
        mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
        	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("Webview", consoleMessage.message() + " || " + consoleMessage.lineNumber());
				return true;
        	}
        });
        
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the URL was dealt with here; the catch below
				// returns false so the WebView loads it itself.
				Activity activity = WebViewActivity.this;
				boolean isHandled = true;
				try {
					if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")|| url.startsWith("javascript:") ) {
						// Web, file and javascript URLs are loaded into this same view instead of
						// opening a browser.
						view.loadUrl(url);
					} else if (url.startsWith("meltavex:")) {
						// One meltavex URL may carry both commands; both checks run, so it can
						// close the splash and finish the activity at once.
						if(url.contains("onloadcompleted") && needSplash) {
							// 页面加载完成
			                Log.v("Webview", "cancel timer and close splash and show webview by onloadcompleted");
			                closeSplash();
						}
						if(url.contains("closeactivity")) {
							WebViewActivity.this.finish();
						}
					} else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
							try {
								// If no activity handles the Alipay URI, startActivity throws and
								// a dialog offers to open the install page in a browser or cancel.
								activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
							}
							catch (Exception e) {
								new AlertDialog.Builder(WebViewActivity.this)
										.setMessage("未检测到支付宝客户端，请安装后重试。")
										.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Uri alipayUrl = Uri.parse("https://d.alipay.com");
												activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
											}
										}).setNegativeButton("取消", null).show();
						}

					} else {
						Intent intent;
						// Any other scheme is parsed as an intent URI; parse errors and a missing
						// target activity land in the outer catch, which returns false.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing component and selector makes the target resolve from action,
						// data and the browsable category instead of a class named in the URI;
						// setSelector exists from API 15.
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						// setFlags replaces any flags parsed from the URI, so the launch always
						// uses just a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					isHandled = false;
					Log.e("Webview", e.getMessage());
				}

				return isHandled;
			}
		});
        
		// 开启JavaScript支持
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setRenderPriority(RenderPriority.HIGH);
		
		// Web SQL databases go in the app's private databases directory, and DOM storage is on for
		// pages that use localStorage.
		String dir = mWebView.getContext().getDir("databases",
				Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(dir);
		// The url extra is loaded unchanged; the splash stays up until the page navigates to a
		// meltavex URL containing onloadcompleted.
		mWebView.loadUrl(url);
	}
	
	@Override
		protected void onResume() {
			super.onResume();
			// Pausing and resuming the WebView with the activity keeps the page's state in step
			// with the activity's.
			mWebView.onResume();
		}
	
		@Override
		protected void onPause() {
			super.onPause();
			mWebView.onPause();
		}
	
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The WebView is destroyed after super.onDestroy and must not be used afterwards.
			mWebView.destroy();
		}
		
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Check if the key event was the Back button and if there's history
			if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
				// Example: history exists and another page is showing, so URL is loaded and the
				// key is consumed; already on URL, the default Back handling runs.
				if (mWebView.getUrl().equals(URL))
					return super.onKeyDown(keyCode, event);
				else
					mWebView.loadUrl(URL);
				return true;
			}
			// If it wasn't the Back key or there's no web page history, bubble up
			// to the default
			// system behavior (probably exit the activity)
			return super.onKeyDown(keyCode, event);
		}
		
		/*************************************************************
		 * 关闭闪屏
		 *************************************************************/
		protected void closeSplash() {
			try {
				// needSplash is cleared first so later onloadcompleted commands skip this method;
				// any exception, such as splashView already being null, is only logged.
				needSplash = false;
				splashView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				splashView.destroyDrawingCache();
				splashView = null;
			} catch (Exception e) {
				Log.v("Webview", e.getMessage());
			}
		}
}
