/*
 * Account record that round-trips through JSON for the list AppUtil stores. The role fields are
 * not in the constructor and are filled by setRole.
 */
package cc.sylerel.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的账号
 */
public class UserData {
    private String uid;
    private String userName;
    private String passport;
    private String password;
    private String token;
    private String sdkToken;
    private String time;
    private boolean flag;
    private String serverName;
    private String roleName;
    private String roleLevel;

    public UserData(String uid, String userName, String passport, String password, String token,
                    String sdkToken, String time, boolean flag) {
        this.uid = uid;
        this.userName = userName;
        this.passport = passport;
        this.password = password;
        this.token = token;
        this.sdkToken = sdkToken;
        this.time = time;
        this.flag = flag;
    }

    public String getUid() { return uid; }
    public String getUserName() { return userName; }
    public String getPassport() { return passport; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getSdkToken() { return sdkToken; }
    public String getServerName() { return serverName; }
    public String getRoleName() { return roleName; }
    public String getRoleLevel() { return roleLevel; }

    public void setRole(String serverName, String roleName, String roleLevel) {
        this.serverName = serverName;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out and come
        // back from fromJson as empty strings.
        return new JSONObject().put("uid", uid).put("userName", userName).put("passport", passport)
                .put("password", password).put("token", token).put("sdkToken", sdkToken)
                .put("time", time).put("flag", flag).put("serverName", serverName)
                .put("roleName", roleName).put("roleLevel", roleLevel);
    }

    static UserData fromJson(JSONObject o) {
        // optString and optBoolean give empty strings and false for missing keys, so an entry with
        // no uid loads with uid "".
        UserData data = new UserData(o.optString("uid"), o.optString("userName"), o.optString("passport"),
                o.optString("password"), o.optString("token"), o.optString("sdkToken"),
                o.optString("time"), o.optBoolean("flag"));
        // The role fields are always set here, even when all three are empty.
        data.setRole(o.optString("serverName"), o.optString("roleName"), o.optString("roleLevel"));
        return data;
    }
}
