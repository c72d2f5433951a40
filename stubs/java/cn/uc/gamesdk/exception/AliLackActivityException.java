// Stand-in for the UC game SDK's AliLackActivityException: thrown when an SDK call gets no activity.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException(String message) {
		super(message);
	}
}
