/*
 * Declares an empty WXBaseActivity subclass here, and every method comes from the base class.
 */
package com.meltavex.byb.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
