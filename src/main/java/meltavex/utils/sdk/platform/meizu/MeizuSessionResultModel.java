/*
 * Holds one session response as four mutable fields, an int code and the message, redirect and
 * value strings, set and read through plain lowercase accessors with no checks.
 */
package meltavex.utils.sdk.platform.meizu;

public class MeizuSessionResultModel{
	private int code;
	private String message;
	private String redirect;
	private String value;
	public void setcode(int code) {
		this.code = code;
	}
	public int getcode() {
		return this.code;
	}
	public void setmessage(String message) {
		this.message = message;
	}
	public String getmessage() {
		return this.message;
	}
	public void setredirect(String redirect) {
		this.redirect = redirect;
	}
	public String getredirect() {
		return this.redirect;
	}
	public void setvalue(String value) {
		this.value = value;
	}
	public String getvalue() {
		return this.value;
	}
}
