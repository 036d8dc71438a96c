package utils;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * The screen's size in pixels and its density.
 */
public class Variable {
    public static final int WIDTH = ScreenUtils.getScreenWidth();
    public static final int HEIGHT = ScreenUtils.getScreenHeight();
    public static final float DENSITY = ScreenUtils.getScreenDensity();
}
