// Stand-in for the Coolpad (酷派) game-assist SDK's GameAssistConfig: an empty type, as NewCoolPadPlatform only names it for a field.
package com.coolcloud.uac.android.gameassistplug;

public class GameAssistConfig {
}
