// Stand-in for the AnZhi game SDK's GameCallBack: the one callback AnzhiSDK answers through
// (codes as AnZhiPlatform reads them: 0 login, 1 logout, 2 pay, 3 init, 4 exit confirmed, 6 pay cancelled).
package com.anzhi.sdk.middle.manage;

public interface GameCallBack {
    void callBack(int code, String result);
}
