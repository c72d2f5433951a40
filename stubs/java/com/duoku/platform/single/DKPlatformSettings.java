// Stand-in for the Baidu (Duoku) single-game SDK's DKPlatformSettings: only the SDK mode DuNiangPlatform picks.
package com.duoku.platform.single;

public class DKPlatformSettings {
    public enum SdkMode {
        SDK_PAY
    }
}
