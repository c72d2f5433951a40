/*
 * Reuses the WXBaseActivity routing unchanged under its own activity class name.
 */
package meltavex.utils.sdk.platform.wechat.wxapi;

public class WXEntryActivity extends WXBaseActivity {

}
