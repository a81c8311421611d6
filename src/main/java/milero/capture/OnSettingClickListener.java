/*
 * Called by the control bar when its setting button is clicked.
 */
package milero.capture;

import android.view.View;

public interface OnSettingClickListener
{

    public abstract void onSettingClick(View view);
}
