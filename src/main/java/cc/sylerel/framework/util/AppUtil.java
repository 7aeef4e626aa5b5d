/*
 * Keeps local accounts as a JSON array in the dkm_users preferences. Every change reloads the
 * whole list, edits it and writes it back.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import cc.sylerel.framework.utils.x;

/**
 * 本地账号列表，最近登录的在前
 */
public class AppUtil {
    private static final String FILE = "dkm_users";
    private static final String KEY = "users";

    public static ArrayList<UserData> getAllUserData(Context context) {
        ArrayList<UserData> list = new ArrayList<UserData>();
        try {
            // Missing data defaults to "[]", which gives an empty list.
            JSONArray arr = new JSONArray(context.getSharedPreferences(FILE, 0).getString(KEY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                list.add(UserData.fromJson(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            // A parse error stops the loop, and the entries read before it are still returned.
            AKLogUtil.e("getAllUserData: " + e);
        }
        return list;
    }

    /** 最近登录的账号，没有时为 null */
    public static UserData getUserData() {
        ArrayList<UserData> list = getAllUserData(x.app());
        return list.isEmpty() ? null : list.get(0);
    }

    /** 保存账号，同 uid 的旧记录被替换 */
    public static void saveDatatoFile(UserData userData) {
        ArrayList<UserData> list = getAllUserData(x.app());
        // The new record goes first. save keeps index 0 and drops later entries with the same uid.
        // Example: [A(u1), B(u2)] plus A'(u1) gives [A', B].
        list.add(0, userData);
        save(list, userData.getUid(), 1);
    }

    public static void deleteDataFile(UserData userData) {
        // from is 0, so every record with this uid is removed.
        save(getAllUserData(x.app()), userData.getUid(), 0);
    }

    // 去掉 from 之后与 uid 相同的记录后写回
    private static void save(ArrayList<UserData> list, String uid, int from) {
        JSONArray arr = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                if (i < from || !list.get(i).getUid().equals(uid)) {
                    arr.put(list.get(i).toJson());
                }
            }
        } catch (Exception e) {
            AKLogUtil.e("saveDatatoFile: " + e);
        }
        // Written even after an exception, using the entries built so far. apply writes in the
        // background.
        x.app().getSharedPreferences(FILE, 0).edit().putString(KEY, arr.toString()).apply();
    }
}
