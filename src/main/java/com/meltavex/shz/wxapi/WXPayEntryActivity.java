/*
 * Extends WXBaseActivity with an empty body, so changes to its behavior belong in that base class.
 */
package com.meltavex.shz.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXPayEntryActivity extends WXBaseActivity {
}
