// Shared by the float-window stand-ins (Huawei's float window, Gionee's float ball, Meizu's game
// bar): a vendor's floating button is here a small view, tagged with the vendor's name, on the
// activity's window. Shown and hidden on the main looper, whatever thread asks.
package stubs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class FloatWindow {
	public static void show(final Activity activity, final String tag) {
		if (activity == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
				if (decor.findViewWithTag(tag) == null) {
					// This is a blank view with no click handling, where the vendors' floating
					// buttons open their own menus when tapped.
					View ball = new View(activity);
					ball.setTag(tag);
					decor.addView(ball, new FrameLayout.LayoutParams(48, 48));
				}
			}
		});
	}

	public static void hide(final Activity activity, final String tag) {
		if (activity == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
				View ball = decor.findViewWithTag(tag);
				if (ball != null) decor.removeView(ball);
			}
		});
	}
}
