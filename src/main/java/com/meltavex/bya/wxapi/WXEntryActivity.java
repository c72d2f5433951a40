/*
 * Places an empty WXBaseActivity subclass under this package, and it adds no code of its own.
 */
package com.meltavex.bya.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
