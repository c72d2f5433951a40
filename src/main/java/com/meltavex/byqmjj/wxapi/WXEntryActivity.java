/*
 * Extends WXBaseActivity with no overrides, so its behavior matches the base class exactly.
 */
package com.meltavex.byqmjj.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
