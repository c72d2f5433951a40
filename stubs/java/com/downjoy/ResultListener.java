// Stand-in for the Downjoy (当乐) SDK's ResultListener: the answer to a role-data submission.
package com.downjoy;

public interface ResultListener {
	void onResult(Object object);
}
