// Stand-in for the UC game SDK's UCOrientation: the screen orientation of the SDK's screens.
package cn.uc.gamesdk.open;

/**
 * Only LANDSCAPE here, while the UC SDK also offers PORTRAIT.
 */
public enum UCOrientation {
	LANDSCAPE
}
