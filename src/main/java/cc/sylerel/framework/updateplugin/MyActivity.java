/*
 * Hosts the update screen: onCreate hands the intent's apkInfo, the SDK activity and this activity
 * to BaseModule, and onDestroy tells BaseModule that its host is gone.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

public class MyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkInfo apkInfo = (ApkInfo) getIntent().getSerializableExtra("apkInfo");
		AKLogUtil.e("AkSDK_Update","MyActivity: onCreate");
		BaseModule.getInstance().init(AkSDK.getInstance().getActivity(), this, apkInfo);
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		AKLogUtil.e("AkSDK_Update","MyActivity: onDestroy");
		
		BaseModule.getInstance().onAttachDestroy();
		
		// Until BaseModule sets isClose, destroying this screen starts a new one carrying
		// BaseModule's current apkInfo.
		if (!BaseModule.getInstance().isClose) {
			Intent intent = new Intent(this, MyActivity.class);
			intent.putExtra("apkInfo",BaseModule.getInstance().getApkInfo());
			startActivity(intent);
		}
	}
}
