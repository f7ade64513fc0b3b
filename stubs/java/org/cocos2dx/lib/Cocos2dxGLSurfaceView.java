/*
 * Stand-in for the cocos2d-x 2 engine's Cocos2dxGLSurfaceView, not the engine: it keeps the
 * renderer and text field it is given but starts no GL thread, as there is no GL device here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer renderer;
    private Cocos2dxEditText textField;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    public void setTextField(Cocos2dxEditText textField) {
        this.textField = textField;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
