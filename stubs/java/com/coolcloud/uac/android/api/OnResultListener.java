// Stand-in for the Coolpad (酷派) account SDK's OnResultListener: an empty type, as NewCoolPadPlatform only names it for a field.
package com.coolcloud.uac.android.api;

public interface OnResultListener {
}
