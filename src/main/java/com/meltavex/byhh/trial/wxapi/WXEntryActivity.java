/*
 * Declares an empty WXBaseActivity subclass under this package, so all its behavior is inherited.
 */
package com.meltavex.byhh.trial.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
