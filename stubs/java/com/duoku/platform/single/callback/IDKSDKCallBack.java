// Stand-in for the Baidu (Duoku) single-game SDK's IDKSDKCallBack: answers arrive as one JSON string.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String response);
}
