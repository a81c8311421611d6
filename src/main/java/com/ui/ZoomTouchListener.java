/*
 * Runs on each touch before the gallery's own handling and never consumes the event. It records
 * the pointer count for the gallery and stops the position loop on a press or a non-zoomable
 * image. Two-finger moves become incremental scale calls on the selected image.
 */
package com.ui;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.cynoza.MotionEventCompat;

class ZoomTouchListener implements View.OnTouchListener {
    /**
     * Finger spacing from the previous two-finger move; 0 means no baseline yet, so the next move
     * only records one.
     */
    float previousDistance;
    final ZoomGallery gallery;

    ZoomTouchListener(ZoomGallery g) {
        gallery = g;
    }

    public boolean onTouch(View view, MotionEvent event) {
        gallery.pointerCount = MotionEventCompat.getPointerCount(event);
        ZoomableImageView vw = gallery.getZoomableView();
        if (vw != null) {
            if (!vw.isZoomable()) {
               gallery.animating = 0;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                gallery.animating = 0;
                previousDistance = 0;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                // A finger put down anew starts a new baseline too.
                previousDistance = 0;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE)    {
                if (gallery.pointerCount==2)   {
                    //Handle pinch and stretch
                    float x1 = MotionEventCompat.getPointerX(event, 0);
                    float y1 = MotionEventCompat.getPointerY(event, 0);
                    float x2 = MotionEventCompat.getPointerX(event, 1);
                    float y2 = MotionEventCompat.getPointerY(event, 1);
                    float dx = x1-x2;
                    float dy = y1-y2;
                    float distance = FloatMath.sqrt(dx*dx+dy*dy);
                    if (previousDistance==0)    {
                        previousDistance = distance;
                    } else  {
                        // The scale is the ratio of consecutive spacings, so 100 px then 120 px
                        // gives 1.2. It is applied around the midpoint, which is what dx/2+x2 and
                        // dy/2+y2 equal.
                        float scale = distance/previousDistance;
                        previousDistance = distance;
                        vw.scaleAround(dx/2+x2, dy/2+y2, scale, scale);
                    }
                }
            }
        }
        //Do not consume the event
        return false;
    }
}
