// Stand-in for the Huawei push agent's receiver base (com.huawei.android.pushagent.PushReceiver): only the
// event kinds the receiver compares; with no Huawei push service here onReceive does nothing.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
