/*
 * Single-method callback reporting whether a bind attempt succeeded.
 */
package com.obbenex.sdk.listener;

public interface OnBindSuccessListener {
	void onBindSuccessListener(boolean success);
}
