/*
 * Extends WXBaseActivity without overrides, so its behavior matches the base class exactly.
 */
package com.meltavex.byc.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXPayEntryActivity extends WXBaseActivity {
}
