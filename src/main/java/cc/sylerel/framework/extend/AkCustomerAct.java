/*
 * Customer-service page that fills the intent's url extra from the logged-in user before the
 * parent activity starts.
 */
package cc.sylerel.framework.extend;

import android.os.Bundle;

import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;

/**
 * 客服中心：网页打开在线客服
 */
public class AkCustomerAct extends DkmGoWebsiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DkmUserInfo user = DkmUserModel.getLoginUserInfo();
        // Set before super.onCreate so the extra is already on the intent when the parent runs.
        // With no logged-in user, an empty id and token are passed.
        getIntent().putExtra("url", dkmHttp.SdkOpenUrl(user == null ? "" : user.getUserId(), user == null ? "" : user.getSdkToken(), "kefuonline"));
        super.onCreate(savedInstanceState);
    }
}
