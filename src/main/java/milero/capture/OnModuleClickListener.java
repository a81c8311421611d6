/*
 * Called by the control bar when its module button is clicked.
 */
package milero.capture;

import android.view.View;

public interface OnModuleClickListener
{

    public abstract void onModuleClick(View view);
}
