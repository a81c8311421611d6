/*
 * Handles double taps and confirmed single taps for a ZoomGallery. A one-finger double tap sets
 * the gallery's zoomTarget and posts message 101 to start an animated zoom. A single tap is
 * forwarded to the gallery's item click listener.
 */
package com.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.cynoza.MotionEventCompat;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomGallery gallery;

    ZoomGestureListener(ZoomGallery g) {
        gallery = g;
    }

    public boolean onDoubleTap(MotionEvent e) {
        gallery.pointerCount = MotionEventCompat.getPointerCount(e);
        if (gallery.pointerCount<2)    {
            ZoomableImageView v = gallery.getZoomableView();
            // A double tap is ignored while a zoom runs. It zooms out only within 0.01 of the
            // maximum, and it clears animating so the position loop stops first.
            if (v!=null && v.isZoomable() && gallery.zoomTarget==0) {
                //Zoom in unless already at maximum zoom, otherwise zoom out
                float currentZoom = v.getCurrentZoom();
                float maxZoom = v.getMaxZoom();
                if (Math.abs(maxZoom-currentZoom)>0.01f) {
                    gallery.zoomTarget = 1;
                } else {
                    gallery.zoomTarget = -1;
                }
                gallery.animating = 0;
                gallery.handler.sendEmptyMessage(101);
            }
        }
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        AdapterView.OnItemClickListener listener = gallery.getOnItemClickListener();
        if (listener != null) {
            View v = gallery.getSelectedView();
            int p = gallery.getSelectedItemPosition();
            // The id argument is always Long.MIN_VALUE rather than an adapter id.
            listener.onItemClick(gallery, v, p, Long.MIN_VALUE);
        }
        return true;
    }

}
