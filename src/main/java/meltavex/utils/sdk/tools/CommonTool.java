/*
 * Static helpers for an app-private preference file, device identification, a channel number read
 * from assets, device text and server URL rewriting. getDeviceID tries several sources in turn and
 * keeps the first hit in a separate DeviceInfo preference file through saveDeviceID. Its later
 * sources are getWifiMac and getUUID, and getUUID stores its value through the CommonTool
 * preference helpers. The two files are distinct: the boolean and string helpers use CommonTool,
 * while the device id lives in DeviceInfo.
 */
package meltavex.utils.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

public class CommonTool {
	/**
	 * Writes with commit, so the value is on disk when the call returns; the string overload below
	 * does the same.
	 */
	public static void setValueInPreference(Context ctx, String k, boolean v) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(k, v);
		e.commit();
	}

	/**
	 * A missing key reads as false, so a stored false and an absent key look alike.
	 */
	public static boolean getValueInPreference(Context ctx, String k) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return pref.getBoolean(k, false);
	}

	public static void setValueInPreference(Context ctx, String k, String v) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString(k, v);
		e.commit();
	}

	/**
	 * A missing key reads as the empty string rather than null, and isEmpty treats that as unset
	 * in getUUID.
	 */
	public static String getStringValueInPreference(Context ctx, String k) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return pref.getString(k, "");
	}

	private static final String TAG = "SDKUtilAction";
	/**
	 * Bound to the DeviceInfo file on the first getDeviceID call; saveDeviceID writes nothing
	 * while it is still null.
	 */
	private static SharedPreferences mySP;
	private static final String PREFERENCE_NAME = "CommonTool";

	/**
	 * Returns the stored id if there is one; otherwise it builds a prefixed id from the first
	 * non-empty source: device id (did_), SIM serial (sn_), ANDROID_ID (aid_), wlan0 MAC (mac_),
	 * then the stored UUID (uuid_). For example, with no telephony id and no SIM serial but an
	 * ANDROID_ID of abc, the result is aid_abc, and later calls read it back.
	 */
	public static String getDeviceID(Context context) {
		StringBuilder sbId = new StringBuilder();
		String sbIdSP = "";
		if (mySP == null) {
			mySP = context.getSharedPreferences("DeviceInfo",
					Context.MODE_PRIVATE);
		}
		// The null default and an empty stored string both count as missing, so either one starts
		// the lookup.
		sbIdSP = mySP.getString("deviceID", null);
		if (isEmpty(sbIdSP)) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmDevice = tm.getDeviceId();
				if (!isEmpty(tmDevice)) {
					sbId.append("did_");
					sbId.append(tmDevice);
					Log.d(TAG, "id ----- 1 " + sbId.toString());
					sbIdSP = saveDeviceID(sbId.toString());
					return sbIdSP;
				}
				String tmSerial = tm.getSimSerialNumber();
				if (!isEmpty(tmSerial)) {
					sbId.append("sn_");
					sbId.append(tmSerial);
					Log.d(TAG, "id ----- 2 " + sbId.toString());
					sbIdSP = saveDeviceID(sbId.toString());
					return sbIdSP;
				}
				String androidId = Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				// One specific ANDROID_ID value is passed over along with empty ones, and the
				// lookup falls through to the MAC.
				if (!isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
					sbId.append("aid_");
					sbId.append(androidId);
					Log.d(TAG, "id ----- 3 " + sbId.toString());
					sbIdSP = saveDeviceID(sbId.toString());
					return sbIdSP;
				}
				String wm = getWifiMac(context);
				if (!isEmpty(wm)) {
					sbId.append("mac_");
					sbId.append(wm);
					Log.d(TAG, "id ----- 4 " + sbId.toString());
					sbIdSP = saveDeviceID(sbId.toString());
					return sbIdSP;
				}
				String uuid = getUUID(context);
				if (!isEmpty(uuid)) {
					sbId.append("uuid_");
					sbId.append(uuid);
					Log.d(TAG, "id ----- 5 " + sbId.toString());
					sbIdSP = saveDeviceID(sbId.toString());
					return sbIdSP;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the telephony or settings calls skips the remaining sources
				// and goes straight to the UUID fallback.
				String uuid = getUUID(context);
				if (!isEmpty(uuid)) {
					sbId.append("uuid_");
					sbId.append(uuid);
					Log.d(TAG, "id ----- 5 " + sbId.toString());
					sbIdSP = saveDeviceID(sbId.toString());
					return sbIdSP;
				}

			}
			// Reached only when every source is empty; the empty result is not saved, so the next
			// call tries again.
			Log.d(TAG, "id ----- 6 " + sbId.toString());
			sbIdSP = "";
		}
		return sbIdSP;
	}

	/**
	 * Returns its argument so that each caller in getDeviceID can save and return in one step.
	 */
	private static String saveDeviceID(String sbIdSP) {
		if (mySP != null) {
			SharedPreferences.Editor editor = mySP.edit();
			editor.putString("deviceID", sbIdSP);
			editor.commit();
		}
		return sbIdSP;
	}

	/**
	 * From API 23 on, it walks all network interfaces and keeps the address of the one named
	 * wlan0; earlier versions ask WifiManager instead. The result is null when no such interface
	 * exists or an exception occurs.
	 */
	public static String getWifiMac(Context context) {
		String wsbIdSP = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface
						.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface netWork = interfaces.nextElement();
					// 如果存在硬件地址并可以使用给定的当前权限访问，则返回该地址，否则返回 null。
					byte[] by = netWork.getHardwareAddress();
					if (by == null || by.length == 0) {
						continue;
					}
					StringBuilder builder = new StringBuilder();
					for (byte b : by) {
						builder.append(String.format("%02X:", b));
					}
					// Each byte adds two upper-case hex digits and a colon, so bytes 0x0A and 0x1B
					// give 0A:1B: once the trailing colon is dropped.
					if (builder.length() > 0) {
						builder.deleteCharAt(builder.length() - 1);
					}
					String mac = builder.toString();
					if (netWork.getName().equals("wlan0")) {
						wsbIdSP = mac;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Android6.0 之前（不包括6.0）
			try {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				wsbIdSP = info.getMacAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wsbIdSP;
	}

	/**
	 * Returns whatever the telephony manager reports, which may be null; it is the empty string
	 * only when the call throws.
	 */
	public static String getIMEI(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * Generated once and stored under the key uuid in the CommonTool file, so later calls return
	 * the same value.
	 */
	public static String getUUID(Context context) {
		String uuid = getStringValueInPreference(context, "uuid");
		if (isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			setValueInPreference(context, "uuid", uuid);
		}
		return uuid;
	}

	private static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses the first line of the platform.txt asset as an int; a missing file, an empty file or
	 * a non-numeric line leaves 0.
	 */
	public static int getChannelID(Context ctx) {
		int channelID = 0;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(ctx.getAssets()
					.open("platform.txt")));
			String line = in.readLine();
			channelID = Integer.parseInt(line);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.v(TAG, "ChannelID is " + channelID);
		return channelID;
	}

	/**
	 * -1 marks the value as not yet set.
	 */
	private static long timeTicks = -1L;

	/**
	 * The first call stores the current epoch milliseconds, and every later call in this process
	 * returns that same value.
	 */
	public static long getLaunchCount(Context ctx) {
		if (timeTicks == -1L) {
			Date date = new Date();
			timeTicks = date.getTime();
		}
		return timeTicks;
	}

	/**
	 * A model of X1 with release 9 gives "X1 9".
	 */
	public static String getDeviceMode(Context ctx) {
		return Build.MODEL + " " + Build.VERSION.RELEASE;
	}

	/**
	 * With the meltavex.server property set (e.g. http://127.0.0.1:53288), the url keeps its path
	 * and query but goes to that base; unset, the url stands.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("meltavex.server");
		if (isEmpty(base) || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}
}
