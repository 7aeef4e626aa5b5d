// Stand-in for the Getui push SDK's message service base (com.igexin.sdk.GTIntentService): the real one
// hands the Getui service's messages to its subclass; with no Getui service here it handles nothing.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {
    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
