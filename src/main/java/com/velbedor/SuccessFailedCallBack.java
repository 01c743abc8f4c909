/*
 * Two text callbacks, one for success and one for failure. PayCallBack forwards them to Lua.
 */
package com.velbedor;

public interface SuccessFailedCallBack {
	void SuccessCallBack(String result);

	void FailedCallBack(String result);
}
