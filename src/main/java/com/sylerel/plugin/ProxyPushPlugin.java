/*
 * Registers the device with one push service once SDK init succeeds, and after login prompts the
 * user to turn on notifications. initSuccessData reads three manifest meta-data switches and the
 * Xiaomi app id and key (from the init response, otherwise from PlatformConfig), broadcasts a
 * start action, and then picks a service. A configured AK_CHANNEL_PUSH_FLAG decides first; without
 * one, getSystem's build.prop check, then Build.BRAND, maps MIUI to Xiaomi push, EMUI to Huawei
 * push and anything else to Getui. initSuccessData also stores open_msg in mOpenMsg, which
 * loginSuccess reads, so init must run before login for the prompt to appear. loginSuccess shows
 * the prompt at most once every two days while notifications are off, keeping the last time shown
 * in shared preferences.
 */
package com.sylerel.plugin;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import cc.sylerel.framework.floatballplugin.newcenter.TimeDifferenceCls;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.updateplugin.export.JDownloadManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.sylerel.getui.push.DkmGetuiIntentService;
import com.sylerel.getui.push.DkmGetuiPushService;
import com.sylerel.push.DkmpsdkAlertDailog;
import com.sylerel.push.PushUtils;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Properties;

import org.json.JSONObject;

public class ProxyPushPlugin extends IPublicPlugin {
    /**
     * System property keys whose presence in build.prop marks MIUI (the first three) or EMUI (the
     * last three); getSystem tests only whether a key exists, never its value.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";


    /**
     * Results of getSystem; an empty string means no system matched.
     */
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";

    /**
     * Holds open_msg from the init response; only the value 1 enables the notification prompt in
     * loginSuccess, and it stays 0 until initSuccessData runs.
     */
    private int mOpenMsg = 0;

    /**
     * Expects jsObj to contain a data object, from which push_mi_app_id, push_mi_app_key and
     * open_msg are read.
     */
    @Override
    public void initSuccessData(JSONObject jsObj) {
        // Meta-data switches: a non-empty value enables the matching push service. All three stay
        // empty if the package lookup fails.
        String dkmmipush = "";
        String dkmhuaweipush = "";
        String dkmgetuipush = "";
        try {
            ApplicationInfo appInfo = x.app().getPackageManager().getApplicationInfo(AppInfo.getAppPackage(), PackageManager.GET_META_DATA);
            dkmmipush = appInfo.metaData.getString("dkm_mi_push");
            dkmhuaweipush = appInfo.metaData.getString("dkm_huawei_push");
            dkmgetuipush = appInfo.metaData.getString("dkm_getui_push");
            AKLogUtil.d("dkmmipush = " + dkmmipush);
            AKLogUtil.d("dkmhuaweipush = " + dkmhuaweipush);
            AKLogUtil.d("dkmgetuipush = " + dkmgetuipush);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AKLogUtil.d("ProxyPushPlugin initSuccessData jsObj = "+jsObj.toString());
        String push_mi_app_id = jsObj.optJSONObject("data").optString("push_mi_app_id", "");
        String push_mi_app_key = jsObj.optJSONObject("data").optString("push_mi_app_key", "");
        mOpenMsg = jsObj.optJSONObject("data").optInt("open_msg", 0);
        // Both Xiaomi credentials fall back to PlatformConfig together when either one from the
        // response is empty; for example, id "123" with an empty key replaces both values.
        if (StringUtil.isEmpty(push_mi_app_id) || push_mi_app_key.isEmpty()) {
            push_mi_app_id = PlatformConfig.getInstance().getData("MI_PUSH_APPID", "");
            push_mi_app_key = PlatformConfig.getInstance().getData("MI_PUSH_APPKEY", "");
        }

        // The start broadcast goes out before any registration; a failure here is only logged and
        // registration still proceeds.
        try {
            Intent initIntent = new Intent();
            initIntent.setAction("dkmsdk.action.ON_START");
            x.app().sendBroadcast(initIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-empty channel flag bypasses ROM detection entirely. Only "huawei" and "xiaomi"
        // register anything; any other flag value leaves every push service unregistered.
        String pushFlag = PlatformConfig.getInstance().getData("AK_CHANNEL_PUSH_FLAG", "");
        if (!StringUtil.isEmpty(pushFlag)) {
            if (pushFlag.equals("huawei")) {
                if (!StringUtil.isEmpty(dkmhuaweipush)) {
                    PushManager.requestToken(AkSDK.getInstance().getActivity());
                }
            }
            if (pushFlag.equals("xiaomi")) {
                if (!StringUtil.isEmpty(push_mi_app_id) && !StringUtil.isEmpty(push_mi_app_key)) {
                    if (!StringUtil.isEmpty(dkmmipush)) {
                        // Registers with Xiaomi push, then sets an alias equal to the device id;
                        // the null argument is the optional category.
                        MiPushClient.registerPush(x.app().getApplicationContext(), push_mi_app_id, push_mi_app_key);
                        MiPushClient.setAlias(x.app().getApplicationContext(), DeviceUtil.getOneDeviceId(), null);
                    }
                }
            }
        } else {
            // Without a channel flag, detect the ROM from build.prop. If that finds nothing, only
            // the exact brand strings "HUAWEI" and "Xiaomi" map to EMUI and MIUI; any other brand
            // leaves system empty.
            String system = getSystem();
            if (StringUtil.isEmpty(system) && !StringUtil.isEmpty(Build.BRAND)) {
                if ("HUAWEI".equals(Build.BRAND)) {
                    system = SYS_EMUI;
                } else if ("Xiaomi".equals(Build.BRAND)) {
                    system = SYS_MIUI;
                }
            }
            AKLogUtil.d("Build.BRAND = " + Build.BRAND);
            AKLogUtil.d("system = " + system);
            if (! StringUtil.isEmpty(system)) {
                // On MIUI, Xiaomi push needs both credentials and the dkm_mi_push switch. If any
                // of them is missing, nothing is registered and Getui is not tried.
                if (SYS_MIUI.equals(system)) {
                    if (!StringUtil.isEmpty(push_mi_app_id) && !StringUtil.isEmpty(push_mi_app_key)) {
                        if (!StringUtil.isEmpty(dkmmipush)) {
                            //注册推送服务，此项是必需的
                            MiPushClient.registerPush(x.app().getApplicationContext(), push_mi_app_id, push_mi_app_key);
                            MiPushClient.setAlias(x.app().getApplicationContext(), DeviceUtil.getOneDeviceId(), null);
                        }
                    }
                } else if (SYS_EMUI.equals(system)) {
                    if (! StringUtil.isEmpty(dkmhuaweipush)) {
                        AKLogUtil.d("system huawei");
                        PushManager.requestToken(AkSDK.getInstance().getActivity());
                    }
                } else {
                    AKLogUtil.d("system = " + system);
                    if (! StringUtil.isEmpty(dkmgetuipush)) {
                        // Getui needs both calls: initialize starts it with the custom push
                        // service, and registerPushIntentService routes its callbacks to the
                        // intent service.
                        com.igexin.sdk.PushManager.getInstance().initialize(x.app().getApplicationContext(), DkmGetuiPushService.class);
                        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(x.app().getApplicationContext(), DkmGetuiIntentService.class);
                    }
                }
            } else {
                // When no system was detected, Getui is still used if its switch is set.
                if (! StringUtil.isEmpty(dkmgetuipush)) {
                    com.igexin.sdk.PushManager.getInstance().initialize(x.app().getApplicationContext(), DkmGetuiPushService.class);
                    com.igexin.sdk.PushManager.getInstance().registerPushIntentService(x.app().getApplicationContext(), DkmGetuiIntentService.class);
                }
            }
        }
    }

    /**
     * The prompt appears only when mOpenMsg is 1 and notifications look disabled. The stored
     * millisecond timestamp gates repeats: an empty value means it was never shown, so show it
     * now; otherwise show it again once at least two whole days have passed.
     */
    @Override
    public void loginSuccess(JSONObject jsonObject) {
        // Runs on every login, whatever open_msg says.
        JDownloadManager.prepare();

        Date now = new Date(System.currentTimeMillis());
        String pushOppoVivoDialogLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOppoVivoDialogLog", "");
        if (mOpenMsg == 1) {
            if (!isNotificationEnabled(AkSDK.getInstance().getActivity())) {
                if (StringUtil.isEmpty(pushOppoVivoDialogLog)) {
                    showOppoVivoTipsDialog();

                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOppoVivoDialogLog", "" + now.getTime());
                } else {
                    try {
                        // Integer division by 86,400,000 ms truncates to whole days. Shown at day
                        // 0 10:00, a login at day 2 09:00 gives 47 h, which is 1 day, so no
                        // dialog; at day 2 10:00 it gives 2 and the dialog shows. A stored value
                        // that does not parse is caught below, and no dialog is shown.
                        Long daySpace = (now.getTime() - Long.parseLong(pushOppoVivoDialogLog)) / (1000 * 60 * 60 * 24);
                        if (daySpace >= 2) {
                            showOppoVivoTipsDialog();
                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOppoVivoDialogLog", "" + now.getTime());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Notifications are on: if a prompt was ever shown, send this event. It is sent
                // again on every such login.
                if (!StringUtil.isEmpty(pushOppoVivoDialogLog)) {
                    AKLogUtil.d("open_push_notification_show_with_dialog");
                    PushUtils.trackEvent("open_push_notification_show_with_dialog", null);
                }
            }
        }
    }

    /**
     * Reads /system/build.prop and checks the MIUI keys before the EMUI keys. Flyme is detected
     * only through ro.build.display.id containing "flyme" in any letter case. If the file cannot
     * be read, the Flyme check is skipped and an empty string is returned.
     */
    public static String getSystem(){
        String SYS ="";
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(),"build.prop"))) {
            Properties prop = new Properties();
            prop.load(in);
            if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null)!= null){
                SYS = SYS_MIUI;
            } else if (prop.getProperty(KEY_EMUI_API_LEVEL,null) != null
                    || prop.getProperty(KEY_EMUI_VERSION,null)!=null
                    || prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION,null)!=null){
                SYS = SYS_EMUI;
            } else if (getMeizuFlymeOSFlag().toLowerCase().contains("flyme")){
                SYS = SYS_FLYME;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SYS;

    }

    public static String getMeizuFlymeOSFlag() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String, String) by reflection. Because the
     * method is static, the receiver passed to invoke is ignored. Any failure, including a missing
     * class, returns defaultVal.
     */
    private static String getSystemProperty(String propName,String defaultVal) {
        String line;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get",String.class,String.class);
            line = (String)get.invoke(clz,propName,defaultVal);
        } catch (Exception e) {
            line = defaultVal;
        }
        return line;
    }

    /**
     * Reads the notification app-op through the hidden checkOpNoThrow method and the
     * OP_POST_NOTIFICATION constant, both by reflection. Returns true only for MODE_ALLOWED. Below
     * KITKAT, and on any reflection failure, it returns false, which loginSuccess treats as
     * disabled and so may prompt.
     */
    private boolean isNotificationEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

            Class appOpsClass = null;
            try {
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
                int value = (int)opPostNotificationValue.get(Integer.class);
                return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * For AK_PARTNERID "250", or a stored partner_out of "1", a RED_START mark under the key
     * pushMsgDialog is taken when the dialog opens, and a RED_END mark is taken when either button
     * is pressed. The condition is evaluated once here; the listener reuses the same captured
     * values.
     */
    private void showOppoVivoTipsDialog() {
        String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "partner_out", "");
        String AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
        if ("250".equals(AK_PARTNERID) || "1".equals(localPartner_out)) {
            //记录弹窗时间
            TimeDifferenceCls.calcRedPointTime("pushMsgDialog", TimeDifferenceCls.RED_START);
        }

        // The dialog cannot be cancelled, so the user must press open or cancel. Open goes to
        // notification settings; both buttons send a tracking event.
        DkmpsdkAlertDailog dialog = new DkmpsdkAlertDailog(AkSDK.getInstance().getActivity());
        dialog.replaceResource("温馨提示", "", "立即打开", "取消");
        dialog.setMessage("打开推送可以让您第一时间收到最新活动、最新资讯以及特地为您准备的豪华礼包。\n\n打开通知权限后您可以在“这里读取游戏”设置里管理是否接受某类推送。");
        dialog.setDialogListener(new DkmpsdkAlertDailog.GameDialogListener() {
            @Override
            public void onclick() {
                goToSet();
                PushUtils.trackEvent("push_notification_dialog_click_open", null);
                if ("250".equals(AK_PARTNERID) || "1".equals(localPartner_out)) {
                    //记录弹窗时间
                    TimeDifferenceCls.calcRedPointTime("pushMsgDialog", TimeDifferenceCls.RED_END);
                }
            }

            @Override
            public void onCencel() {
                PushUtils.trackEvent("push_notification_dialog_click_cancel", null);
                if ("250".equals(AK_PARTNERID) || "1".equals(localPartner_out)) {
                    //记录弹窗时间
                    TimeDifferenceCls.calcRedPointTime("pushMsgDialog", TimeDifferenceCls.RED_END);
                }
            }
        });
        dialog.setCancelButtonShow(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens this app's notification settings page. The app_package and app_uid extras are the ones
     * that screen reads on releases before Oreo. If no activity handles the action, the exception
     * is caught and nothing opens.
     */
    private void goToSet() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", AkSDK.getInstance().getActivity().getPackageName());
            intent.putExtra("app_uid", AkSDK.getInstance().getActivity().getApplicationInfo().uid);

            AkSDK.getInstance().getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
