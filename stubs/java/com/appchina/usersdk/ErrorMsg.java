// Stand-in for the AppChina user SDK's ErrorMsg: why a login failed.
package com.appchina.usersdk;

public class ErrorMsg {
	public String message;
}
