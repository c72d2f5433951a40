// Stand-in for the X5 WebChromeClient: console messages are left to the default unless a
// subclass handles them.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public class WebChromeClient {
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return false;
	}
}
