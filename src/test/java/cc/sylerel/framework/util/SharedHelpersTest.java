package cc.sylerel.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cc.sylerel.framework.utils.x;

/** The rules the login path rests on: settings, resources by name, saved accounts, auto-login flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedHelpersTest {

    @Test
    public void settingsComeFromTheAssetFileWithDefaultsForMissingKeys() {
        assertEquals("0", PlatformConfig.getInstance().getData("orientation", "1"));
        assertTrue(PlatformConfig.getInstance().getData("AK_SERVER_URL", "").startsWith("http://127.0.0.1:"));
        assertEquals("def", PlatformConfig.getInstance().getData("NO_SUCH_KEY", "def"));
    }

    @Test
    public void resourcesAreFoundByName() {
        assertEquals("九州行", ResourcesUtil.getStringFormResouse(x.app(), "app_name"));
        assertEquals(0, ResourcesUtil.getLayoutId(x.app(), "no_such_layout"));
    }

    @Test
    public void savedAccountsAreMostRecentFirstAndOnePerUid() {
        assertNull(AppUtil.getUserData());
        UserData a = new UserData("1", "alice1", "alice1", "pw1", "t", "s1", "1", true);
        UserData b = new UserData("2", "bobby2", "bobby2", "pw2", "t", "s2", "2", true);
        AppUtil.saveDatatoFile(a);
        AppUtil.saveDatatoFile(b);
        AppUtil.saveDatatoFile(new UserData("1", "alice1", "alice1", "pw3", "t", "s3", "3", true));
        ArrayList<UserData> all = AppUtil.getAllUserData(x.app());
        assertEquals(2, all.size());
        assertEquals("pw3", AppUtil.getUserData().getPassword());
        assertEquals("2", all.get(1).getUid());
        AppUtil.deleteDataFile(all.get(0));
        assertEquals("2", AppUtil.getUserData().getUid());
    }

    @Test
    public void autoLoginFlagIsTheOneAPasswordChangeClears() {
        UserDateCacheUtil.setCanAutoLogin(true);
        assertTrue(UserDateCacheUtil.getCanAutoLogin());
        // DkmUserModel.changePwd writes data/autoLogin=NO directly
        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "autoLogin", "NO");
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        UserDateCacheUtil.saveLoginUser(x.app(), "alice1", "pw", false);
        assertEquals("alice1", UserDateCacheUtil.getLastLoginUser(x.app()));
        assertEquals("pw", UserDateCacheUtil.getPasswordByUsername(x.app(), "alice1"));
        UserDateCacheUtil.saveThirdLoginUser(3, "9", "qq", "t", "sdk", "nick");
        assertTrue(UserDateCacheUtil.isThirdLogin());
        assertEquals("sdk", UserDateCacheUtil.getThirdLoginUser().getString("sdkToekn", ""));
    }
}
