// Stand-in for the Downjoy (当乐) SDK's LogoutListener: told when the player is logged out.
package com.downjoy;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String errMsg);
}
