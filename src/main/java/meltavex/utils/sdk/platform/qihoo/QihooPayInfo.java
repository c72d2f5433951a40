/*
 * Stores each order value as given through plain setters, with no check, conversion or default:
 * unset strings stay null and unset ints stay 0. Readers get values back one by one through
 * getters. There is no equals or hashCode, so two instances holding the same data are not equal.
 */
package meltavex.utils.sdk.platform.qihoo;

/**
 * The pay data QihooPlatform gathers for the 360 pay screen. toString leaves out the access token
 * and the private key, as it is logged.
 */
public class QihooPayInfo {

	/**
	 * Write-only here: there is no getter, and toString leaves it out, so nothing in this class
	 * ever exposes it.
	 */
	private String accessToken;
	private String qihooUserId;
	/**
	 * Set but never read back here; unlike the token and the key, toString prints it.
	 */
	private String appKey;
	/**
	 * Like accessToken, this is write-only and kept out of toString.
	 */
	private String privateKey;
	/**
	 * A string stored as given; no number format is enforced.
	 */
	private String moneyAmount;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appExt1;
	private String appExt2;
	/**
	 * Stored as given; nothing here makes it unique.
	 */
	private String appOrderId;
	/**
	 * productCount, exchangeRate, roleGrade and roleBalance are ints, so an unset one reads and
	 * prints as 0, not null.
	 */
	private int productCount;
	/**
	 * serverID, like roleID, is a string, so an id with letters or leading zeros keeps its form.
	 */
	private String serverID;
	private String serverName;
	private int exchangeRate;
	private String gameMoneyName;
	private String roleID;
	private String roleName;
	private int roleGrade;
	private int roleBalance;
	/**
	 * A string, unlike the numeric role grade and balance.
	 */
	private String roleVip;
	private String roleUserParty;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}

	/**
	 * The 360 user id is both set and read back, unlike the access token.
	 */
	public String getQihooUserId() {
		return qihooUserId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getMoneyAmount() {
		return moneyAmount;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public String getAppExt1() {
		return appExt1;
	}

	public String getAppExt2() {
		return appExt2;
	}

	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}

	public String getAppOrderId() {
		return appOrderId;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setExchangeRate(int exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getExchangeRate() {
		return exchangeRate;
	}

	public void setGameMoneyName(String gameMoneyName) {
		this.gameMoneyName = gameMoneyName;
	}

	public String getGameMoneyName() {
		return gameMoneyName;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleGrade(int roleGrade) {
		this.roleGrade = roleGrade;
	}

	public int getRoleGrade() {
		return roleGrade;
	}

	public void setRoleBalance(int roleBalance) {
		this.roleBalance = roleBalance;
	}

	public int getRoleBalance() {
		return roleBalance;
	}

	public void setRoleVip(String roleVip) {
		this.roleVip = roleVip;
	}

	public String getRoleVip() {
		return roleVip;
	}

	public void setRoleUserParty(String roleUserParty) {
		this.roleUserParty = roleUserParty;
	}

	public String getRoleUserParty() {
		return roleUserParty;
	}

	@Override
	public String toString() {
		// Concatenation prints an unset string as "null", e.g. "productName=null", and an unset
		// int as 0; the order follows the declarations, without accessToken and privateKey.
		return "QihooPayInfo{"
				+ "qihooUserId=" + qihooUserId
				+ ", appKey=" + appKey
				+ ", moneyAmount=" + moneyAmount
				+ ", productName=" + productName
				+ ", productId=" + productId
				+ ", notifyUri=" + notifyUri
				+ ", appName=" + appName
				+ ", appUserName=" + appUserName
				+ ", appUserId=" + appUserId
				+ ", appExt1=" + appExt1
				+ ", appExt2=" + appExt2
				+ ", appOrderId=" + appOrderId
				+ ", productCount=" + productCount
				+ ", serverID=" + serverID
				+ ", serverName=" + serverName
				+ ", exchangeRate=" + exchangeRate
				+ ", gameMoneyName=" + gameMoneyName
				+ ", roleID=" + roleID
				+ ", roleName=" + roleName
				+ ", roleGrade=" + roleGrade
				+ ", roleBalance=" + roleBalance
				+ ", roleVip=" + roleVip
				+ ", roleUserParty=" + roleUserParty
				+ "}";
	}
}
