/*
 * Global mutable screen settings, defaulting to 480 by 800 and NORMAL size until other code
 * assigns them.
 */
package com.util;

public class ScreenConfig
{

    public static int screenHeight = 800;
    public static ScreenSize screenSize;
    public static int screenWidth = 480;

    static 
    {
        screenSize = ScreenSize.NORMAL;
    }

    public ScreenConfig()
    {
    }
}
