// Stand-in for the YingYongHui SDK's AccountCallback: account changes made in the SDK's toolbar.
package com.yyh.sdk;

import com.appchina.usersdk.Account;

public interface AccountCallback {
	void onSwitchAccount(Account old, Account current);

	void onLogout();
}
