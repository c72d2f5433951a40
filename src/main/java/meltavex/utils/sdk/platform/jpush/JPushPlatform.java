/*
 * Starts the JPush push service using parameters passed in by the game, and reports itself to the
 * framework as platform 54. The isProduct flag decides whether JPush debug logging is on.
 */
package meltavex.utils.sdk.platform.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;

import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

public class JPushPlatform extends Platform {

    private String appKey;
    private String channel;
    private boolean isProduct;

    public JPushPlatform(Context context) {
        super(context);
    }

    @Override
    public void initDevInfo(HashMap<String, Object> params) {
        appKey = (String) params.get("appKey");
        channel = (String) params.get("channel");
        // The value must be a numeric string. "1" means production and turns debug mode off, any
        // other number leaves it on, and a missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        isProduct = Integer.parseInt((String) params.get("isProduct")) == 1;
        JPushInterface.init(context); // 初始化 JPush
        JPushInterface.setDebugMode(!isProduct);
        SDKUtilAction.getInstance().log("JPushPlatform initDevInfo ----");
    }

    @Override
    public int id() {
        return 54;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
