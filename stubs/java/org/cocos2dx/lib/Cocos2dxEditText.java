/*
 * Stand-in for the cocos2d-x 2 engine's Cocos2dxEditText, not the engine: a plain EditText.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
