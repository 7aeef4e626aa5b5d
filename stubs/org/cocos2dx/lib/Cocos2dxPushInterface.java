// Stand-in for the customised cocos2d-x engine's push interface (org.cocos2dx.lib).
package org.cocos2dx.lib;

public interface Cocos2dxPushInterface {
    void switchToBackstage();
}
