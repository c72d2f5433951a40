/*
 * Gives the physical screen diagonal by turning real pixel counts into inches with each axis's dpi
 * and joining them by Pythagoras.
 */
package meltavex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Device facts used to size the splash screens.
 */
public class DeviceUtil {
	/**
	 * Screen diagonal in inches, from the real pixel size and the physical dots per inch.
	 */
	public static double getScreenInches(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		// E.g. 1080 px at 400 dpi is 2.7 in.
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
