package com.meltavex.xbby.wxapi;

import meltavex.utils.sdk.platform.wechat.wxapi.WXBaseActivity;

/**
 * 微信登录授权和分享结果回调
 */
public class WXEntryActivity extends WXBaseActivity {}
