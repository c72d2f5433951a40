/*
 * Registers id 65 and always reports itself installed; initDevInfo ignores the dev info, so
 * nothing from init configures it.
 */
package meltavex.utils.sdk.platform.lenovo;

import android.content.Context;

import java.util.HashMap;

import meltavex.utils.sdk.platform.Platform;

/**
 * Lenovo channel (id 65). Only what init needs to create it; every job falls back to Platform.
 */
public class LENOVOPlatform extends Platform {
	private static final int ID = 65;

	public LENOVOPlatform(Context context) {
		super(context);
	}

	@Override
	public int id() {
		return ID;
	}

	@Override
	public int version() {
		return 1;
	}

	@Override
	public boolean isInstalled() {
		// Returns true without looking at the device, so callers never see this channel as
		// missing.
		return true;
	}

	@Override
	public void initDevInfo(HashMap<String, Object> devInfo) {
	}
}
