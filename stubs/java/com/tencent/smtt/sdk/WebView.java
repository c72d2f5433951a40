// Stand-in for the X5 (Tencent TBS) WebView: a FrameLayout that hands every call on to an Android
// WebView inside it, and passes that view's callbacks back as the X5 client types.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
	private final android.webkit.WebView web;

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		web = new android.webkit.WebView(context);
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only URL loading reaches the client here, whereas X5 also passes on page-load callbacks.
	 */
	public void setWebViewClient(final WebViewClient client) {
		web.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		web.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
				return client.onConsoleMessage(new com.tencent.smtt.export.external.interfaces.ConsoleMessage() {
					public String message() {
						return message.message();
					}

					public int lineNumber() {
						return message.lineNumber();
					}
				});
			}
		});
	}

	public WebSettings getSettings() {
		return new WebSettings(web.getSettings());
	}

	public void loadUrl(String url) {
		web.loadUrl(url);
	}

	public String getUrl() {
		return web.getUrl();
	}

	public boolean canGoBack() {
		return web.canGoBack();
	}

	public void onResume() {
		web.onResume();
	}

	public void onPause() {
		web.onPause();
	}

	public void destroy() {
		web.destroy();
	}
}
