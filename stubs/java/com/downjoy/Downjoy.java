// Stand-in for the Downjoy (当乐) SDK's Downjoy: login, payment, exit and role-data calls, the
// floating icon and its lifecycle, as DangLeWangPlatform calls them. Login answers 2000 for
// stubs.account (unset: 2002, cancel); payment answers 2000 with the order only when
// stubs.StandIn.paid is set, else 2002, and an order without number or positive price gets 2001.
// After a login, if asked, a floating icon (tag "downjoy.icon") sits on the activity: pause hides it,
// resume shows it, and tapping it is the player's logout from the SDK's own screen, which the
// LogoutListener hears, as does a logout the game asks for. Answers come on the main looper.
package com.downjoy;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.UUID;

import stubs.StandIn;

public class Downjoy {
	private static Downjoy instance;
	private boolean iconAfterLogin;
	private int location;
	private LogoutListener logoutListener;
	private TextView icon;

	public static Downjoy getInstance() {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
		iconAfterLogin = show;
	}

	/** Where the icon first sits: 1 the top left corner, else the top right. */
	public void setInitLocation(int location) {
		this.location = location;
	}

	public void setLogoutListener(LogoutListener listener) {
		logoutListener = listener;
	}

	public void openLoginDialog(final Activity activity, final CallbackListener<LoginInfo> listener) {
		final String account = StandIn.account();
		post(new Runnable() {
			public void run() {
				if (account == null) {
					listener.callback(2002, new LoginInfo(null, null, null, null));
					return;
				}
				String base = System.getProperty("meltavex.server");
				String checkUrl = (base == null || base.isEmpty() ? "http://downjoy.example" : base) + "/downjoy/check_token";
				if (iconAfterLogin) {
					showIcon(activity);
				}
				listener.callback(2000, new LoginInfo(account, account, UUID.randomUUID().toString(), checkUrl));
			}
		});
	}

	/**
	 * Unlike the Downjoy SDK, whose exit dialog lets the player choose to stay, this stub shows no
	 * dialog, ignores the activity and always answers 2000 at once.
	 */
	public void openExitDialog(Activity activity, final CallbackListener<String> listener) {
		post(new Runnable() {
			public void run() {
				listener.callback(2000, null);
			}
		});
	}

	public void openPaymentDialog(Activity activity, float money, String productName, String body, String transNo,
			String ext, String zoneId, String zoneName, String roleId, String roleName, final CallbackListener<String> listener) {
		boolean valid = transNo != null && !transNo.isEmpty() && money > 0;
		final int code = !valid ? 2001 : StandIn.paid ? 2000 : 2002;
		final String order = "transNo=" + transNo + "&money=" + money + "&productName=" + productName + "&roleId=" + roleId;
		post(new Runnable() {
			public void run() {
				listener.callback(code, order);
			}
		});
	}

	public void submitGameRoleData(String zoneId, String zoneName, String roleId, String roleName, String roleCTime,
			String roleLevelMTime, String roleLevel, final ResultListener listener) {
		final String role = "zoneId=" + zoneId + "&zoneName=" + zoneName + "&roleId=" + roleId + "&roleName=" + roleName
				+ "&roleCTime=" + roleCTime + "&roleLevelMTime=" + roleLevelMTime + "&roleLevel=" + roleLevel;
		post(new Runnable() {
			public void run() {
				listener.onResult(role);
			}
		});
	}

	public void logout(Activity activity) {
		removeIcon();
		post(new Runnable() {
			public void run() {
				if (logoutListener != null) {
					logoutListener.onLogoutSuccess();
				}
			}
		});
	}

	public void resume(Activity activity) {
		if (icon != null) {
			icon.setVisibility(View.VISIBLE);
		}
	}

	public void pause() {
		if (icon != null) {
			icon.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		removeIcon();
		instance = null;
	}

	public void onConfigurationChanged(Configuration config) {
	}

	private void showIcon(final Activity activity) {
		removeIcon();
		icon = new TextView(activity);
		icon.setText("当乐");
		icon.setTag("downjoy.icon");
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout(activity);
			}
		});
		int side = location == 1 ? Gravity.LEFT : Gravity.RIGHT;
		activity.addContentView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | side));
	}

	private void removeIcon() {
		if (icon != null && icon.getParent() != null) {
			((ViewGroup) icon.getParent()).removeView(icon);
		}
		icon = null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
