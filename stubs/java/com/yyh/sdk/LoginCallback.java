// Stand-in for the YingYongHui SDK's LoginCallback: the outcome of a login.
package com.yyh.sdk;

import android.app.Activity;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;

public interface LoginCallback {
	void onLoginSuccess(Activity activity, Account account);

	void onLoginError(Activity activity, ErrorMsg error);

	void onLoginCancel();
}
