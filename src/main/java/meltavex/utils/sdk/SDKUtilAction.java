/*
 * Maps numeric platform ids to Platform implementation classes, builds instances of them from a
 * JSON config in init, and passes Android activity lifecycle callbacks on to every built instance.
 * The constructor records the newest object as the singleton, so getInstance returns null until a
 * subclass or same-package code constructs one. Built instances live in a static map shared by
 * every SDKUtilAction object, so the lifecycle forwarders do nothing until init has run. A
 * repeated init replaces entries that have the same id.
 */
package meltavex.utils.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.alipay.AliPayPlatform;
import meltavex.utils.sdk.platform.alipaynew.AliPayNewPlatform;
import meltavex.utils.sdk.platform.anzhi.AnZhiPlatform;
import meltavex.utils.sdk.platform.baidu.DuNiangPlatform;
import meltavex.utils.sdk.platform.coolpad.NewCoolPadPlatform;
import meltavex.utils.sdk.platform.dlw.DangLeWangPlatform;
import meltavex.utils.sdk.platform.htcjolo.HTCJoloPlatform;
import meltavex.utils.sdk.platform.huawei.NewHUAWEIPlatform;
import meltavex.utils.sdk.platform.jinli.JinLiPlatform;
import meltavex.utils.sdk.platform.jpush.JPushPlatform;
import meltavex.utils.sdk.platform.lenovo.LENOVOPlatform;
import meltavex.utils.sdk.platform.lenovo_api.LENOVO_Api_Platform;
import meltavex.utils.sdk.platform.meizu.MeizuPlatform;
import meltavex.utils.sdk.platform.mi.XiaoMiPlatform;
import meltavex.utils.sdk.platform.oppo.OPPOPlatform;
import meltavex.utils.sdk.platform.qihoo.QihooPlatform;
import meltavex.utils.sdk.platform.qq.QQPlatform;
import meltavex.utils.sdk.platform.samsung.SamSungPlatform;
import meltavex.utils.sdk.platform.sogou.SoGouPlatform;
import meltavex.utils.sdk.platform.uc.UCPlatform;
import meltavex.utils.sdk.platform.vivo.VIVOPlatform;
import meltavex.utils.sdk.platform.wandoujia.WanDouJiaPlatform;
import meltavex.utils.sdk.platform.wechat.WechatPlatform;
import meltavex.utils.sdk.platform.xiantu.XIANTUPlatform;
import meltavex.utils.sdk.platform.xunYo.ChengDuXunYo;
import meltavex.utils.sdk.platform.yyb.YSDKPlatform;
import meltavex.utils.sdk.platform.yyh.YingYongHuiPlatform;
import meltavex.utils.sdk.tools.Hashon;

/**
 * SDK 控制程序
 * 负责控制SDK内部流转
 */
public class SDKUtilAction {
    /**
     * Gates log: while true, every log call writes at verbose level under TAG.
     */
    protected boolean isDebug = true;

    protected String sdkKey;
    protected Context context;

    public static final String TAG = "SDKUtilAction";

    /**
     * Lookup from config key to implementation class; init skips ids not listed here, and each
     * listed class needs a constructor taking a Context because init finds it by reflection.
     */
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, Class> platformClasses = new HashMap<Integer, Class>() {{
        put(24,QQPlatform.class);
        put(22,WechatPlatform.class);
        put(50,AliPayPlatform.class);
        put(54,JPushPlatform.class);
        put(55,JinLiPlatform.class);
        put(56,AnZhiPlatform.class);
        put(58,XiaoMiPlatform.class);
        put(59,WanDouJiaPlatform.class);
        put(60,QihooPlatform.class) ;
        put(61 , YSDKPlatform.class) ;
        put(62 , NewHUAWEIPlatform.class) ;
        put(63, UCPlatform.class) ;
        put(64 , OPPOPlatform.class );
        put(65 , LENOVOPlatform.class) ;
        put(66,LENOVO_Api_Platform.class);
        put(67,MeizuPlatform.class);
        put(68,AliPayNewPlatform.class);
        put(70,NewCoolPadPlatform.class);
        put(75,YingYongHuiPlatform.class);
        put(77,VIVOPlatform.class);
        put(78,SamSungPlatform.class);
        put(79,DangLeWangPlatform.class);
        put(82,HTCJoloPlatform.class);
        put(83,SoGouPlatform.class);
        put(85,DuNiangPlatform.class);
        put(90,XIANTUPlatform.class);
        put(91,ChengDuXunYo.class);


    }};

    /**
     * Static, so the built platforms are shared by all instances; HashMap iteration order is
     * unspecified, so the forwarders below reach platforms in no defined order.
     */
    @SuppressLint("UseSparseArrays")
    protected static HashMap<Integer, Platform> platforms = new HashMap<Integer, Platform>();

    private static SDKUtilAction instance;

    /**
     * The last object constructed becomes the one getInstance returns.
     */
    protected SDKUtilAction() {
        instance = this;
    }

    public static SDKUtilAction getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param mContext
     * @param sdkKey
     */
    protected void init(Context mContext, String sdkKey,String configs) {
        this.context = mContext;
        this.sdkKey = sdkKey;
        log("------------sdk util init 1");
        // 初始化各个项
        log("------------sdk util init 2");
        Hashon hashon = new Hashon();
        HashMap<String, Object> devInfo = hashon.fromJson(configs);
        log(platformClasses.values().toString());
        for (Map.Entry<String, Object> entry : devInfo.entrySet()) {
            // parseInt sits outside the try, so a non-numeric key throws NumberFormatException out
            // of init and stops the keys that follow it.
            int id = Integer.parseInt(entry.getKey());
            log("平台ID："+id);
            Class c = platformClasses.get(id);
            if (c == null) {
                continue;
            }
            try {
                log("------------sdk util init 3,C:"+c.getName());
                // Using the declared constructor with setAccessible also reaches non-public
                // constructors; a class without a Context constructor throws
                // NoSuchMethodException, which the catch below logs, and that id is skipped.
                Constructor s = c.getDeclaredConstructor(Context.class);
                s.setAccessible(true);
                Platform p = (Platform) s.newInstance(context);
                // The platform is stored before initDevInfo, so if the settings value is not a
                // HashMap (ClassCastException) or initDevInfo throws, the platform stays
                // registered without its settings.
                platforms.put(id, p);
                log("保存的平台："+p.name());
                p.initDevInfo((HashMap<String, Object>) entry.getValue());

                log("------------sdk Class is " + id + "****" + c.getName());
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" for logging.
                log(String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }
        log("------------sdk util init 4"+platforms.values().toString());
    }

    /**
     * Reapplies settings only to a platform already built by init; an unknown id is ignored.
     */
    private void setPlatformDevInfo(int platformId, HashMap<String, Object> devInfo) {
        Platform plt = platforms.get(platformId);
        if (plt != null) {
            plt.initDevInfo(devInfo);
        }
    }

    /**
     * Returns null when the id was absent from the config, unknown to platformClasses, or failed
     * to construct.
     */
    public Platform getPlatform(int platformId) {
        return platforms.get(platformId);
    }

    /**
     * Each forwarder passes the call to every built platform in map order; with none built it does
     * nothing, and an exception thrown by one platform stops the ones after it.
     */
    public void onNewIntent(Intent intent) {
        for (Platform plt : platforms.values()) {
            plt.onNewIntent(intent);
        }
    }

    public void onResume() {
        for (Platform plt : platforms.values()) {
            plt.onResume();
        }
    }

    public void onPause() {
        for (Platform plt : platforms.values()) {
            plt.onPause();
        }
    }

    public void onStart() {
        for (Platform plt : platforms.values()) {
            plt.onStart();
        }
    }

    public void onStop() {
        for (Platform plt : platforms.values()) {
            plt.onStop();
        }
    }

    public void onDestroy() {
        for (Platform plt : platforms.values()) {
            plt.onDestroy();
        }
    }

    public void onReStart() {
        for (Platform plt : platforms.values()) {
            plt.onReStart();
        }
    }

    /**
     * Every platform receives every result, whichever one started the request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Platform plt : platforms.values()) {
            plt.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (Platform plt : platforms.values()) {
            plt.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration config) {
        for (Platform plt : platforms.values()) {
            plt.onConfigurationChanged(config);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (Platform plt : platforms.values()) {
            plt.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Platform plt : platforms.values()) {
            plt.onSaveInstanceState(outState);
        }
    }

    /**
     * As with activity results, every platform sees every permission result regardless of which
     * one asked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Platform plt : platforms.values()) {
            plt.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Messages are dropped when isDebug is false.
     */
    public void log(String i) {
        if (isDebug) {
            Log.v(TAG, i);
        }
    }
}
