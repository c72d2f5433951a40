// Stand-in for the Sogou game SDK's FloatMenu: a small button over the game (content description
// "sogou float menu"); a tap switches account through the SDK and answers the listener set here.
package com.sogou.gamecenter.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sogou.gamecenter.sdk.SogouGamePlatform;
import com.sogou.gamecenter.sdk.listener.SwitchUserListener;

public class FloatMenu {
	private final Context context;
	private final SogouGamePlatform sdk;
	private SwitchUserListener switchUserListener;
	private Button button;
	private int x, y;

	public FloatMenu(Context context, SogouGamePlatform sdk) {
		this.context = context;
		this.sdk = sdk;
	}

	public void setSwitchUserListener(SwitchUserListener listener) {
		this.switchUserListener = listener;
	}

	public void setParamsXY(int x, int y) {
		this.x = x;
		this.y = y;
		if (button != null) {
			button.setTranslationX(x);
			button.setTranslationY(y);
		}
	}

	public void show() {
		if (button == null) {
			button = new Button(context);
			button.setText("切换账号");
			button.setContentDescription("sogou float menu");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (switchUserListener != null) {
						sdk.switchUser(context, switchUserListener);
					}
				}
			});
			((Activity) context).addContentView(button, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setParamsXY(x, y);
		}
		button.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}
}
