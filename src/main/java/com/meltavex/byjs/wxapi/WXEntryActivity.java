/*
 * Places an empty WXBaseActivity subclass in this package, and it adds no members of its own.
 */
package com.meltavex.byjs.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
