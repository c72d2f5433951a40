// Stand-in for the X5 ConsoleMessage: a console line of the page and where it came from.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
	String message();

	int lineNumber();
}
