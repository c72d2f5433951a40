// Stand-in for the Qihoo 360 game SDK's ContainerActivity, the screen that hosts the SDK's pages.
// The code only names it as an Intent target; the Matrix stand-in answers those intents itself.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
