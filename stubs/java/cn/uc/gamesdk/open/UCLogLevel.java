// Stand-in for the UC game SDK's UCLogLevel: the SDK's log level setting.
package cn.uc.gamesdk.open;

public enum UCLogLevel {
	ERROR
}
