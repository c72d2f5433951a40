// Stand-in for the AppChina user SDK's Account: a signed-in user.
package com.appchina.usersdk;

public class Account {
	public String userName;
	public String nickName;
}
