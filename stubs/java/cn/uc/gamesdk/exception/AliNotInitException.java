// Stand-in for the UC game SDK's AliNotInitException: thrown when an SDK call comes before init succeeded.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException(String message) {
		super(message);
	}
}
