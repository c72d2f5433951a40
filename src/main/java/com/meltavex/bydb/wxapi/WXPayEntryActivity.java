/*
 * Declares an empty WXBaseActivity subclass in this package, so all its behavior is inherited.
 */
package com.meltavex.bydb.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXPayEntryActivity extends WXBaseActivity {
}
