// Stand-in for the X5 WebViewClient: loads every URL in place unless a subclass handles it.
package com.tencent.smtt.sdk;

public class WebViewClient {
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
