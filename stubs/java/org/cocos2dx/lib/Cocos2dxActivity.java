/*
 * Stand-in for the cocos2d-x 2 engine's Cocos2dxActivity, not the engine: the engine is not
 * rebuilt here. It holds the game view and the package name that the game's activity hands it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLView;
    private static String packageName;

    protected void setPackageName(String packageName) {
        Cocos2dxActivity.packageName = packageName;
    }
}
