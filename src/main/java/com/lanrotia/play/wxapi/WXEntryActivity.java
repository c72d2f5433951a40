/*
 * Declares an empty subclass of WXBaseActivity in this package, so all its behavior is inherited.
 */
package com.lanrotia.play.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
