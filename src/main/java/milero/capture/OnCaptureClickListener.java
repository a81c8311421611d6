/*
 * Called by the control bar when its capture button is clicked.
 */
package milero.capture;

import android.view.View;

public interface OnCaptureClickListener
{

    public abstract void onCaptureClick(View view);
}
