// Stand-in for the OPPO game SDK's role report (game id, channel, role name, level); the stand-in
// SDK checks only the game id.
package com.nearme.game.sdk.common.model.biz;

public class ReportUserGameInfoParam {
	private final String gameId;

	public ReportUserGameInfoParam(String gameId, String channel, String roleName, String level) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}
}
