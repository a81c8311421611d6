/*
 * Callback that receives the five button views of the control bar together.
 */
package milero.capture;

import android.widget.ImageView;

public interface OnButtonsReadyListener
{

    public abstract void onButtonsReady(ImageView moduleButton, ImageView effectButton, ImageView captureButton, ImageView settingButton, ImageView galleryButton);
}
