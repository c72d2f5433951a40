/*
 * Subclasses WXBaseActivity without a body, so every behavior comes from the base class.
 */
package com.meltavex.pn.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
