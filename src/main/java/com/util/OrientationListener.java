/*
 * Forwards each raw orientation reading in degrees to its OrientationManager, which filters and
 * rounds it. The reading is -1 when the device lies flat.
 */
package com.util;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener
{

    final OrientationManager owner;

    OrientationListener(OrientationManager manager, Context context, int rate)
    {
        super(context, rate);
        owner = manager;
    }

    public void onOrientationChanged(int orientation)
    {
        owner.dispatchOrientation(orientation);
    }
}
