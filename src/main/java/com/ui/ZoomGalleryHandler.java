/*
 * Passes every message unchanged to ZoomGallery.handleMessage, so the gallery keeps the animation
 * logic and this class only ties it to a Handler.
 */
package com.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Runs ZoomGallery's animation steps (100 settle, 101 zoom) on the main thread.
 */
class ZoomGalleryHandler extends Handler {
    final ZoomGallery gallery;

    ZoomGalleryHandler(ZoomGallery g) {
        gallery = g;
    }

    @Override
    public void handleMessage(Message msg) {
        gallery.handleMessage(msg);
    }
}
