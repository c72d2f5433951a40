// Stand-in for the Downjoy (当乐) SDK's CallbackListener: the answer of its login, payment and exit
// dialogs, a result code (2000 success, 2001 failure, 2002 cancel) and the dialog's data.
package com.downjoy;

public interface CallbackListener<T> {
	void callback(int requestCode, T info);
}
