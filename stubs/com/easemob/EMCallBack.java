// Stand-in for the chat SDK: result callback of a chat call.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
