/*
 * Called by the control bar when its effect button is clicked.
 */
package milero.capture;

import android.view.View;

public interface OnEffectClickListener
{

    public abstract void onEffectClick(View view);
}
