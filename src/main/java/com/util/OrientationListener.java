package com.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Passes raw degrees (0-359, or -1 when unknown) to the manager.
 */
class OrientationListener extends OrientationEventListener
{

    final OrientationManager owner;

    OrientationListener(OrientationManager orientationmanager, Context context, int i)
    {
        super(context, i);
        owner = orientationmanager;
    }

    public void onOrientationChanged(int orientation)
    {
        owner.dispatchOrientation(orientation);
    }
}
