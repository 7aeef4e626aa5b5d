// Stand-in for the cocos2d-x engine's renderer (org.cocos2dx.lib.Cocos2dxRenderer): there is no native
// side to wait for, so it always counts as initialised.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public boolean isNativeInited() {
        return true;
    }
}
