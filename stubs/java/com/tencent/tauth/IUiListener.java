// Stand-in for the QQ connect SDK's IUiListener: how the SDK answers a login, profile or share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
