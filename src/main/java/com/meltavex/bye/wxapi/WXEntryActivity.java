/*
 * Subclasses WXBaseActivity with an empty body, so the base class supplies everything.
 */
package com.meltavex.bye.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
