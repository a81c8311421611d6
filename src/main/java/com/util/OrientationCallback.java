package com.util;

/**
 * i is the previous rotation and j the new one, each 0, 90, 180 or 270.
 */
public interface OrientationCallback
{

    public abstract void onRotationChanged(int i, int j);
}
