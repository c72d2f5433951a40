package meltavex.utils.sdk.platform.qihoo;

/**
 * 用户信息获取监听器
 *
 */
public interface QihooUserInfoListener {
	
	/**
	 * 获取用户信息回调
	 *
	 * @param info
	 *            用户信息
	 */
    public void onGotUserInfo(QihooUserInfo info);
}
