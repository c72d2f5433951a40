package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import meltavex.utils.AnalyticsTest;
import stubs.StandInServer;

/** The web page screen that Unity opens. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WebViewActivity activity;
	private WebView web;

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The view named WebView is a container; the WebView itself is its first child.
		View x5 = activity.findViewById(activity.getResources().getIdentifier("WebView", "id", activity.getPackageName()));
		web = (WebView) ((ViewGroup) x5).getChildAt(0);
	}

	private boolean go(String url) {
		// Calling shouldOverrideUrlLoading directly acts as the page navigating; true means the
		// client handled the URL itself.
		WebViewClient client = shadowOf(web).getWebViewClient();
		return client.shouldOverrideUrlLoading(web, url);
	}

	private View view(String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	@Test
	public void loadsThePageAndFollowsItsCommands() {
		open(new Intent().putExtra("url", "https://game.example/pay.html"));
		assertEquals("https://game.example/pay.html", shadowOf(web).getLastLoadedUrl());
		// The container stays GONE until the page reports it has loaded.
		assertEquals(View.GONE, view("WebView").getVisibility());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

		// The onloadcompleted command hides the splash and shows the page.
		assertTrue(go("meltavex://page/onloadcompleted"));
		assertEquals(View.GONE, view("splash_view").getVisibility());
		assertEquals(View.VISIBLE, view("WebView").getVisibility());

		// http, file and javascript URLs are all handled by loading them into the same view.
		for (String url : new String[] {"http://a.example/1", "file:///android_asset/x.html", "javascript:go()"}) {
			assertTrue(go(url));
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
		}
		// closeactivity finishes the screen.
		go("meltavex://page/closeactivity");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherSchemesStartTheirIntent() {
		open(new Intent().putExtra("url", "https://game.example/"));
		go("alipays://platformapi/startapp?x=1");
		// alipays: links become a plain VIEW intent with the URL as its data.
		Intent alipay = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, alipay.getAction());
		assertEquals("alipays://platformapi/startapp?x=1", alipay.getDataString());

		go("weixin://dl/business/?t=1");
		Intent other = shadowOf(app).getNextStartedActivity();
		assertEquals("weixin://dl/business/?t=1", other.getDataString());
		// Any other scheme also gets the BROWSABLE category, and its flags are exactly NEW_TASK.
		assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, other.getFlags());
	}

	@Test
	public void alipayWithoutTheAppOffersTheInstallPage() {
		open(new Intent().putExtra("url", "https://game.example/"));
		// With activity checking on, an intent that no registered activity resolves is not
		// started, so the code shows the dialog instead.
		shadowOf(app).checkActivities(true);
		go("alipays://platformapi/startapp");
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(dialog);
		assertEquals("未检测到支付宝客户端，请安装后重试。", dialog.getMessage().toString());
	}

	@Test
	public void postDataIsPostedToThePostUrl() throws Exception {
		int port = UnityHost.useStandInServer();
		StandInServer.requests.clear();
		open(new Intent().putExtra("url", "https://game.example/")
				.putExtra("postUrl", "http://127.0.0.1:" + port + "/record").putExtra("postData", "Action=setGameError&uid=7&note=a=b&junk"));
		String got = AnalyticsTest.requests(1).get(0);
		assertTrue(got, got.startsWith("/record {") && got.contains("uid=7") && got.contains("note=a=b") && !got.contains("junk"));
	}

	@Test
	public void backWithHistoryReturnsToTheHomePage() {
		open(new Intent().putExtra("url", "https://game.example/a"));
		go("https://game.example/b");
		// Two history entries mean there is history to go back to, so the back key is handled here
		// rather than closing the screen.
		shadowOf(web).pushEntryToHistory("https://game.example/a");
		shadowOf(web).pushEntryToHistory("https://game.example/b");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back loads this fixed home page, not the previous history entry.
		assertEquals("https://m.publisher.example/index.html", shadowOf(web).getLastLoadedUrl());
	}
}
