// Stand-in for the Gionee (JinLi) offline game SDK's AppInfo: the game's api key and private key.
package com.gionee.game.offlinesdk.floatwindow;

public class AppInfo {
	private String apiKey;
	private String privateKey;

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
