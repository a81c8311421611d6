/*
 * Receives rotation changes from OrientationManager, previous value first.
 */
package com.util;

/**
 * Rotations are 0, 90, 180 or 270.
 */
public interface OrientationCallback
{

    public abstract void onRotationChanged(int oldRotation, int newRotation);
}
