// Stand-in for the Meizu game SDK's MzAccountInfo: the signed-in player and the session issued.
package com.meizu.gamesdk.model.model;

public class MzAccountInfo {
	private final String name, uid, session;

	public MzAccountInfo(String name, String uid, String session) {
		this.name = name;
		this.uid = uid;
		this.session = session;
	}

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}

	public String getSession() {
		return session;
	}
}
