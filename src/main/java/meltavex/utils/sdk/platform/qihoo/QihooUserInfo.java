/*
 * Wraps the fields of one JSON profile reply, read once in the constructor; callers need isValid
 * before they use the profile.
 */
package meltavex.utils.sdk.platform.qihoo;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The 360 user profile the app server returns for an access token. A profile without an id is
 * not a signed-in user.
 */
public class QihooUserInfo {

	private String id;
	private String nick;
	private String avatar;
	private String sex;
	private String area;

	/** Reads the profile fields of the app server's reply; missing fields stay null. */
	QihooUserInfo(JSONObject json) {
		// optString turns non-string values into text, so a numeric id 123 reads as "123".
		id = json.optString("id", null);
		nick = json.optString("nick", null);
		avatar = json.optString("avatar", null);
		sex = json.optString("sex", null);
		area = json.optString("area", null);
	}

	public boolean isValid() {
		// Both null and "" count as no user.
		return !TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getArea() {
		return area;
	}
}
