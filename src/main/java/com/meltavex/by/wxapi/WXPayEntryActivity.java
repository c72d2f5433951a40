/*
 * Subclasses WXBaseActivity with no body, so every behavior comes from the base class.
 */
package com.meltavex.by.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXPayEntryActivity extends WXBaseActivity {
}
