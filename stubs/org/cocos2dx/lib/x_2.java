package org.cocos2dx.lib;

import com.ralverex.R;

/**
 * Stand-in for the engine's string ids: the ids of the wallpaper dialog's strings in the app's
 * res/values/strings.xml.
 */
public final class x_2 {
    public static final int a = R.string.wallpaper_failed_title;
    public static final int c = R.string.wallpaper_saved_title;
    public static final int e = R.string.wallpaper_saved_message;
    public static final int f = R.string.wallpaper_failed_message;
}
