/*
 * Forwards each broadcast it receives to BaseModule's main handler as a STATE_NETWORK message.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import cc.sylerel.framework.updateplugin.core.BaseModule;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg = Message.obtain();
		msg.what = BaseModule.STATE_NETWORK;
		// Broadcasts that arrive before the handler is set are dropped.
		if (BaseModule.mainHandler != null) {
			BaseModule.mainHandler.sendMessage(msg);
		}
	}
}
