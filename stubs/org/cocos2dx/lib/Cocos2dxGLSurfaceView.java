/*
 * Extends FrameLayout, where the cocos2d-x view is a GLSurfaceView.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the engine's game view. It renders nothing; it holds the engine's edit text.
 */
public class Cocos2dxGLSurfaceView extends FrameLayout {

    private final Cocos2dxEditText editText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        editText = new Cocos2dxEditText(context);
        addView(editText);
    }

    public Cocos2dxEditText getCocos2dxEditText() {
        return editText;
    }
}
