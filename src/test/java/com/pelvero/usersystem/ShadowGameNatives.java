/*
 * Records two native calls of the game in ShadowUserSystemCallback's list, so tests can wait for
 * them as they wait for the game's callbacks.
 */
package com.pelvero.usersystem;

import com.flamingo.jni.camera.CameraManager;
import com.flamingo.utils.UtilsHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The C++ game's other natives, recorded with its callbacks: "captured:" (picture ready), "rotation:N". */
public class ShadowGameNatives {
    @Implements(CameraManager.class)
    public static class Camera {
        @Implementation protected static void nativeCapturedNotify() { ShadowUserSystemCallback.add("captured:"); }
    }

    @Implements(UtilsHelper.class)
    public static class Utils {
        /**
         * The value is appended as given: nativeRotation(90) records "rotation:90".
         */
        @Implementation protected static void nativeRotation(int rotation) { ShadowUserSystemCallback.add("rotation:" + rotation); }
    }
}
