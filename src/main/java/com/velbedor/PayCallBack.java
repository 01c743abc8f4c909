/*
 * Bridges Java success and failure results to two Lua functions chosen by id, and passes the
 * result string through unchanged.
 */
package com.velbedor;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Answers Lua on the GL thread. The functions are not released, since one purchase query or
 * consumption can answer more than once.
 */
public class PayCallBack implements SuccessFailedCallBack {
	private final int successFuncId;
	private final int failFuncId;

	public PayCallBack(int successFuncId, int failFuncId) {
		this.successFuncId = successFuncId;
		this.failFuncId = failFuncId;
	}

	@Override
	public void SuccessCallBack(String result) {
		callLua(successFuncId, result);
	}

	@Override
	public void FailedCallBack(String result) {
		callLua(failFuncId, result);
	}

	private static void callLua(final int funcId, final String result) {
		// The Lua call is queued to the GL thread rather than run on the caller's thread, so it
		// happens later, when that thread runs its queue.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, result);
			}
		});
	}
}
