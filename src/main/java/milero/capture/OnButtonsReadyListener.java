package milero.capture;

import android.widget.ImageView;

/**
 * Receives the module, effect, capture, setting and gallery buttons in that order.
 */
public interface OnButtonsReadyListener
{

    public abstract void onButtonsReady(ImageView imageview, ImageView imageview1, ImageView imageview2, ImageView imageview3, ImageView imageview4);
}
