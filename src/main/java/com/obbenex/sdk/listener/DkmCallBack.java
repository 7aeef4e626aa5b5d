/*
 * Single-method callback that hands one result of type T back.
 */
package com.obbenex.sdk.listener;

public interface DkmCallBack<T> {
	void onCallback(T result);
}
