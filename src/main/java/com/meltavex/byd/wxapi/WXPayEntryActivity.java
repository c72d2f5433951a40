/*
 * Gives this package an empty WXBaseActivity subclass whose behavior is entirely inherited.
 */
package com.meltavex.byd.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXPayEntryActivity extends WXBaseActivity {
}
