// Stand-in for HMS's GamePlayerInfo: the player's role, area, rank and guild that a game saves.
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
	public String role;
	public String area;
	public String rank;
	public String sociaty;
}
