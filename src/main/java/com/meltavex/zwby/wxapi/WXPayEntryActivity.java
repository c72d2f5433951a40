package com.meltavex.zwby.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends WXBaseActivity {}
