package cc.sylerel.openapi;

import static com.pelvero.Game.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatballplugin.menu.MenuBackgroundCls;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmAuthSureDialog;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.model.DkmBuriedPointConstant;
import com.obbenex.sdk.model.DkmUserModel;
import com.pelvero.GYActivity;
import com.pelvero.Game;
import com.pelvero.usersystem.ShadowUserSystemCallback;
import com.pelvero.usersystem.UserSystemManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

/** The game's side for the SDK tests: start, waits, the user's taps on the SDK dialogs, and a process restart. */
public class SdkKit {

    /** What a new process starts with: the SDK's static state (preferences stay, as on a device). */
    public static void restartProcess() {
        // the ended process's HTTP answers land first: a late one would reach the new process's menu
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(dkmHttp.class.getName())));
        // Runs the answers the waited-for threads posted before any static state below is reset.
        Game.idle();
        // Gives onDestory a map even on the first run. The fresh map afterwards drops whatever it
        // held.
        if (DkmDialogManager.ObjManager == null) {
            DkmDialogManager.ObjManager = new TreeMap<>();
        }
        DkmDialogManager.onDestory();
        DkmDialogManager.ObjManager = new TreeMap<>();
        ReflectionHelpers.setStaticField(DkmAuthSureDialog.class, "sDialog", null);
        ReflectionHelpers.setStaticField(AkSDK.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DKMPlatform.class, "sPlatform", null);
        DKMPlatform.sdkLogoutFlag = false;
        DKMPlatform.softInputMode = -999999;
        DKMConfigManager.setSDKInitSuccess(false);
        DKMConfigManager.setLoginCallback(null);
        DkmUserModel.setLoginUserInfo(null);
        ReflectionHelpers.setStaticField(FloatBallManager.class, "currentFloatBall", null);
        // The field is given a new instance, not null.
        ReflectionHelpers.setStaticField(MenuBackgroundCls.class, "instance", ReflectionHelpers.callConstructor(MenuBackgroundCls.class));
        // One chained assignment: all five fields become the empty string.
        AkSDKConfig.sUid = AkSDKConfig.sAccount = AkSDKConfig.sNewUid = AkSDKConfig.sToken = AkSDKConfig.sUserName = "";
        AkSDKConfig.AK_INITDATA = null;
        AkSDKConfig.onEnterRoleInfo = null;
        DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS = DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS = false;
        // Without this reset, dialog() could return a dialog left by the previous game run.
        ShadowDialog.reset();
    }

    /** Starts the game and waits for its init callback. */
    public static GYActivity startGame() {
        GYActivity activity = Game.start().get();
        // The init callback arrives asynchronously after start.
        waitFor(() -> calls("init:").size() > 0);
        return activity;
    }

    public static ArrayList<String> calls(String prefix) {
        ArrayList<String> list = new ArrayList<>();
        // The list is locked while it is copied, so a callback added from another thread cannot
        // break the iteration.
        synchronized (ShadowUserSystemCallback.calls) {
            for (String c : ShadowUserSystemCallback.calls) {
                if (c.startsWith(prefix)) list.add(c);
            }
        }
        return list;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), id));
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Runs the work the click posted before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    /** An account made on the server beforehand (as on another device); returns its user id. */
    public static String registerOnServer(String name, String password) throws Exception {
        // The body is not URL-encoded, so names and passwords must not contain '&', '=' or other
        // reserved characters.
        return post("/user/register", "username=" + name + "&password=" + password).getJSONObject("data").getString("user_id");
    }

    /** A phone account made on the server beforehand: an SMS code, then the register call with it. */
    public static String registerPhoneOnServer(SdkServer server, String phone, String password) throws Exception {
        // The send comes first so that the server holds a code for the phone to register with.
        post("/sms/send", "phone=" + phone);
        return post("/user/register", "username=" + phone + "&password=" + password + "&code=" + server.smsCode(phone))
                .getJSONObject("data").getString("user_id");
    }

    /** A request to the server as another client would make it (not through the app). */
    public static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the test here.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** The game's login call (UserSystemManager.login, as the C++ side makes it). */
    public static void gameLogin() {
        UserSystemManager.login();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user logs in with name and password from the login-type dialog the game's login call opened. */
    public static void passwordLogin(String name, String password) {
        click(dialog(), "dkm_login_type_ll_account_login");
        type(dialog(), "et_username", name);
        type(dialog(), "et_pwd", password);
        // Counts earlier logins in the same test, so the wait needs one new login and is not met
        // by an old one.
        int before = calls("login:").size();
        click(dialog(), "btn_login");
        waitFor(() -> calls("login:").size() > before);
    }
}
