/*
 * Extends WXBaseActivity with no body, so changes to its behavior belong in that base class.
 */
package com.meltavex.byf.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
