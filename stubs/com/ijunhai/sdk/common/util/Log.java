// Stand-in for the Junhai SDK's log helper (com.ijunhai.sdk.common.util.Log): hands on to android.util.Log.
package com.ijunhai.sdk.common.util;

public class Log {
    public static void d(String msg) {
        android.util.Log.d("junhai", msg);
    }
}
