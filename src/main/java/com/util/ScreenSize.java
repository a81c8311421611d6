/*
 * Three screen size classes: extra large, large and normal.
 */
package com.util;

public enum ScreenSize
{
    X_LARGE, LARGE, NORMAL;
}
