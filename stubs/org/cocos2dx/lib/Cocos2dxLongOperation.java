package org.cocos2dx.lib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the engine's long-operation overlay: a spinner over the game.
 */
public class Cocos2dxLongOperation {

    private ProgressBar spinner;

    public void show(Activity activity, FrameLayout parent, boolean isInitialSample) {
        if (spinner == null) {
            spinner = new ProgressBar(activity);
            parent.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hide(boolean isInitialSample) {
        if (spinner != null) {
            ((FrameLayout) spinner.getParent()).removeView(spinner);
            spinner = null;
        }
    }
}
