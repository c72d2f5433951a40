// Stand-in for the X5 WebSettings: hands each setting on to the Android WebView's settings.
package com.tencent.smtt.sdk;

public class WebSettings {
	public enum RenderPriority {
		NORMAL, HIGH, LOW
	}

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setJavaScriptEnabled(boolean enabled) {
		settings.setJavaScriptEnabled(enabled);
	}

	public void setAllowUniversalAccessFromFileURLs(boolean allow) {
		settings.setAllowUniversalAccessFromFileURLs(allow);
	}

	public void setRenderPriority(RenderPriority priority) {
		settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
	}

	public void setDatabaseEnabled(boolean enabled) {
		settings.setDatabaseEnabled(enabled);
	}

	public void setDomStorageEnabled(boolean enabled) {
		settings.setDomStorageEnabled(enabled);
	}

	public void setDatabasePath(String path) {
		settings.setDatabasePath(path);
	}
}
