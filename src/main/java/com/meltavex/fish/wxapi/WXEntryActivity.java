/*
 * Declares an empty WXBaseActivity subclass in this package, and the base class supplies
 * everything.
 */
package com.meltavex.fish.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
