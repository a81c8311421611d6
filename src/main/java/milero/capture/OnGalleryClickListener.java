/*
 * Called by the control bar when its gallery button is clicked.
 */
package milero.capture;

import android.view.View;

public interface OnGalleryClickListener
{

    public abstract void onGalleryClick(View view);
}
