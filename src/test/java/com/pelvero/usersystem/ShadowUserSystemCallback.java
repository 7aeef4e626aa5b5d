package com.pelvero.usersystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The C++ game's side of UserSystemCallback: records each native callback as "init:msg", "login:msg", ... */
@Implements(UserSystemCallback.class)
public class ShadowUserSystemCallback {
    /**
     * Synchronized because callbacks may be added from SDK threads while a test's waitFor reads
     * the list.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void add(String entry) {
        calls.add(entry);
        // The "game <- " prefix is the printed form that StartGame describes.
        System.out.println("game <- " + entry);
    }

    @Implementation protected void nativeInitCallback(String msg) { add("init:" + msg); }

    @Implementation protected void nativeLoginCallback(String msg) { add("login:" + msg); }

    @Implementation protected void nativeLogoutCallback(String msg) { add("logout:" + msg); }

    @Implementation protected void nativePurchaseCallback(String msg) { add("purchase:" + msg); }

    @Implementation protected void nativeExtraCallback(String msg) { add("extra:" + msg); }

    /** Robolectric does not call resetters of a project's own shadows: Game.reset() calls this. */
    public static void reset() {
        calls.clear();
        // Drops the static instance as well, so no callback object outlives a test.
        ReflectionHelpers.setStaticField(UserSystemCallback.class, "sInstance", null);
    }
}
