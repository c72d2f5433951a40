// Stand-in for HMS's GameUserData: the signed-in player, and whether this is the callback sent
// after authentication (isAuth 1).
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
	private final String playerId;
	private final Integer isAuth;

	public GameUserData(String playerId, int isAuth) {
		this.playerId = playerId;
		this.isAuth = isAuth;
	}

	public String getPlayerId() {
		return playerId;
	}

	public Integer getIsAuth() {
		return isAuth;
	}

	@Override
	public String toString() {
		return "GameUserData{playerId=" + playerId + ", isAuth=" + isAuth + "}";
	}
}
