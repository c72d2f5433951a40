/*
 * Runs the same WXBaseActivity routing as WXEntryActivity, under a separate class name.
 */
package meltavex.utils.sdk.platform.wechat.wxapi;

public class WXPayEntryActivity extends WXBaseActivity {

}
