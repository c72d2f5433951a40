// Stand-in for the Samsung (iAppPay) SDK's ILoginResultCallback: how IAppPay.login answers.
package com.samsung.interfaces.callback;

import java.util.Map;

public interface ILoginResultCallback {
	void onFaild(String errorCode, String errorMsg);

	void onCanceled();

	void onSuccess(String transdata, Map<String, String> result);
}
