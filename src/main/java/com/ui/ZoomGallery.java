/*
 * Makes a Gallery page through zoomable images. When the selected child is a ZoomableImageView
 * larger than the view, one-finger scrolls pan the image until an edge, then scroll the gallery,
 * and flings load pan momentum before handleSwipe changes the selection. Both touch listeners
 * share pointerCount, animating, zoomTarget and handler with it. After release, message 100
 * repeats adjustPosition every 30 ms until nothing moves, and a double tap drives message 101,
 * which repeats animateZoom every 10 ms. init must run before any touch, since it creates the
 * detector, listener and handler.
 */
package com.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class ZoomGallery extends Gallery {

    public ZoomGallery(Context context) {
        super(context);
        init();
    }

    private GestureDetector gestureDetector;
    private void init() {
        gestureDetector = new GestureDetector(new ZoomGestureListener(this));
        setOnTouchListener(new ZoomTouchListener(this));
        handler = new ZoomGalleryHandler(this);
    }

    /**
     * Momentum is loaded only for a single pointer on an image that overflows the view.
     * handleSwipe runs in every case, so the result is always true.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ZoomableImageView view = getZoomableView();
        if (view != null && view.isZoomable()) {
            Rect r = view.getImageRect();
            logDebug(String.format("Rect = (%d, %d, %d, %d)", r.left, r.top, r.right, r.bottom));
            int w = view.getWidth();
            int h = view.getHeight();
            if (r.width() > w || r.height() > h) {
                if (pointerCount < 2)   {
                    //Keep the image moving after the fling
                    float f = 0.6f;
                    // Speed is compressed to |v|^0.6 with its sign kept, then scaled by the square
                    // root of view area over DISPLAY_PIXELS. For example, 2000 px/s gives about
                    // 95.6, and an 800x600 view keeps scale 1.
                    vMomentumX = (float)Math.pow(Math.abs(velocityX), f);
                    if (velocityX < 0) {
                        vMomentumX = -vMomentumX;
                    }
                    vMomentumY = (float)Math.pow(Math.abs(velocityY), f);
                    if (velocityY < 0) {
                        vMomentumY = -vMomentumY;
                    }
                    float scale = FloatMath.sqrt((float) w * h / DISPLAY_PIXELS);
                    vMomentumX *= scale;
                    vMomentumY *= scale;
                }
            }
        }
        return handleSwipe(e1, e2);
    }

    /**
     * Positive distanceX moves content left, and panning stops one pixel past the edge. With
     * r.right = w+10 and distanceX 25, the image moves 11 px and r.right becomes w-1. Later
     * scrolls then pan vertically or scroll the gallery.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)  {
        ZoomableImageView view = getZoomableView();
        if (view != null && view.isZoomable()) {
            Rect r = view.getImageRect();
            logDebug(String.format("Rect = (%d, %d, %d, %d)", r.left, r.top, r.right, r.bottom));
            int w = view.getWidth();
            int h = view.getHeight();
            if (r.width() > w || r.height() > h) {
                if (pointerCount < 2)   {
                    if (distanceX>0)    {
                        if (r.right>w)  {
                            view.moveBy(-Math.min(r.right-w+1, distanceX), -distanceY);
                        } else if (Math.abs(distanceX)<Math.abs(distanceY) &&
                                (r.bottom>h || r.top<0)) {
                            view.moveBy(0.0f , -distanceY);
                        } else  {
                            super.onScroll(e1, e2, distanceX, distanceY);
                        }
                    } else if (distanceX<0) {
                        // Mirror case: r.left = -10 with distanceX -25 moves the image 11 px
                        // right, leaving r.left at 1.
                        if (r.left<0)   {
                            view.moveBy(-Math.max(r.left-1, distanceX), -distanceY);
                        } else if (Math.abs(distanceX)<Math.abs(distanceY) &&
                                (r.bottom>h || r.top<0)) {
                            view.moveBy(0.0f, -distanceY);
                        } else  {
                            super.onScroll(e1, e2, distanceX, distanceY);
                        }
                    } else  {
                        view.moveBy(0.0f, -distanceY);
                    }
                }
            } else  {
                super.onScroll(e1, e2, distanceX, distanceY);
            }
        } else  {
            super.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    /**
     * A rightward drag past the threshold sends DPAD_LEFT, and a leftward drag sends DPAD_RIGHT.
     */
    public boolean handleSwipe(MotionEvent e1, MotionEvent e2) {
        int swipe = swipeDirection(e1, e2);
        if (swipe>0)    {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else if (swipe<0) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return true;
    }

    /**
     * Nonzero while the message-100 position loop should keep reposting.
     */
    int animating;
    /**
     * Zoom direction for message 101: 1 zooms in, -1 zooms out, 0 is idle.
     */
    int zoomTarget;
    Handler handler;

    /**
     * Each message reposts itself only while its flag is set, so clearing animating or zoomTarget
     * ends that loop at the next delivery. Message 101 clears animating so panning stops during a
     * zoom.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what)   {
            case 100:{
                if (animating != 0)  {
                    adjustPosition();
                    handler.sendEmptyMessageDelayed(100,30);
                }
                break;
            }
            case 101:   {
                if (zoomTarget != 0)    {
                    animating = 0;
                    animateZoom(zoomTarget);
	                handler.sendEmptyMessageDelayed(101,10);
                }
                break;
            }
        }
    }


    private int swipeDirection(MotionEvent e1, MotionEvent e2) {
        int ret = 0;

        float dx = e2.getX() - e1.getX();
        int w = getWidth();
        int h = getHeight();
        // The threshold is an eighth of the smaller side, so a 480x800 gallery needs more than 60
        // px.
        int t = Math.min(w, h)/8;  // threshold

        if (dx>t)   {
            //swipe right
            ret = 1;
        } else if (dx<-t)   {
            //swipe left
            ret = -1;
        }
        return ret;
    }

    /**
     * Pointer count of the latest event, written by both listeners; panning and momentum apply
     * only below 2.
     */
    int pointerCount;
    private static final float DISPLAY_PIXELS = 480000f;
    private float vMomentumX, vMomentumY;
    /**
     * A gap at one edge of an overflowing axis is closed by the smaller shift: w=400 with the
     * image at 30..530 gives max(-30, -130) = -30. An axis that fits is centered. When corrections
     * and momentum all stay within 1 px, or no zoomable view is selected, animating is cleared.
     */
    private void adjustPosition()   {
        boolean ret = false;
        ZoomableImageView view = getZoomableView();
        if (view != null)   {
            int w = view.getWidth();
            int h = view.getHeight();
            Rect r = view.getImageRect();
            float movementX=0, movementY=0;
            if (r.width()>w && r.height()>h)    {
                //Allow both-direction scroll
                if (r.left>0 && r.right>w)  {
                    movementX = Math.max(-r.left, w-r.right);
                } else if (r.right<w && r.left<0) {
                    movementX = Math.min(-r.left, w-r.right);
                }
                if (r.top>0 && r.bottom>h)  {
                    movementY = Math.max(-r.top, h-r.bottom);
                } else if (r.bottom<h && r.top<0) {
                    movementY = Math.min(-r.top, h-r.bottom);
                }

            } else if (r.width()>w) {
                //Allow horizontal translation
                if (r.left>0 && r.right>w)  {
                    movementX = Math.max(-r.left, w-r.right);
                } else if (r.right<w && r.left<0) {
                    movementX = Math.min(-r.left, w-r.right);
                }
                movementY=h/2-(r.bottom+r.top)/2;

            } else if (r.height()>h) {
                //Allow vertical translation
                movementX=w/2-(r.right+r.left)/2;
                if (r.top>0 && r.bottom>h)  {
                    movementY = Math.max(-r.top, h-r.bottom);
                } else if (r.bottom<h && r.top<0) {
                    movementY = Math.min(-r.top, h-r.bottom);
                }

            } else {
                //Auto-center the image
                movementX=w/2-(r.right+r.left)/2;
                movementY=h/2-(r.bottom+r.top)/2;
            }

            // Corrections above 1 px move halfway per tick and halve momentum, so a fling into an
            // edge dies quickly.
            float stepX = movementX;
            if (Math.abs(movementX)>1f)  {
                vMomentumX *= 0.5f;
                stepX = movementX * 0.5f;
            }
            float stepY = movementY;
            if (Math.abs(movementY)>1f)  {
                vMomentumY *= 0.5f;
                stepY = movementY * 0.5f;
            }

            // Momentum adds to the step, then decays by 4 per tick while above 4 and halves after
            // that: 95.6 gives steps of 95.6, 91.6, 87.6 and so on.
            float amount = 4f;
            if (Math.abs(vMomentumX)>1f)    {
                stepX += vMomentumX;
                if (vMomentumX>amount)   {
                    vMomentumX -= amount;
                } else if (vMomentumX<-amount)   {
                    vMomentumX += amount;
                } else  {
                    vMomentumX *= 0.5f;
                }
            }
            if (Math.abs(vMomentumY)>1f)    {
                stepY += vMomentumY;
                if (vMomentumY>amount)   {
                    vMomentumY -= amount;
                } else if (vMomentumY<-amount)   {
                    vMomentumY += amount;
                } else  {
                    vMomentumY *= 0.5f;
                }
            }

            view.moveBy(stepX, stepY);
            ret = Math.abs(movementX)>1f || Math.abs(movementY)>1f || Math.abs(vMomentumX)>1f || Math.abs(vMomentumY)>1f;
        }

        if (!ret)   {
            animating = 0;
        }
    }

    /**
     * Each tick changes the zoom by a quarter of its current value, clamped to [min, max], so 1.0
     * toward a max of 1.1 gives 1.1. It also moves the image center halfway to the view center.
     * Once center offset and size change are both within 1 px, zoomTarget is cleared.
     */
    private void animateZoom(int direction) {
        boolean ret = false;
        ZoomableImageView vw = getZoomableView();
        if (vw != null) {
            float currentZoom = vw.getCurrentZoom();
            float maxZoom = vw.getMaxZoom();
            float minZoom = vw.getMinZoom();
            float newZoom = currentZoom+currentZoom/4f*direction;
            if (newZoom<minZoom) {
                newZoom= minZoom;
            }else if (newZoom>maxZoom) {
                newZoom = maxZoom;
            }
            float scale=newZoom/currentZoom;
            int w = vw.getWidth();
            int h = vw.getHeight();
            Rect imageRect = vw.getImageRect();
            float movementX = w/2 - imageRect.centerX();
            float movementY = h/2 - imageRect.centerY();
            float scaledWidth = imageRect.width()*scale;
            float scaledHeight = imageRect.height()*scale;
            if (Math.abs(movementX)>1 || Math.abs(movementY)>1) {
                movementX *=0.5f;
                movementY *=0.5f;
            }
            if (Math.abs(movementX)>1 || Math.abs(movementY)>1 ||
                Math.abs(scaledWidth-imageRect.width())>1 || Math.abs(scaledHeight-imageRect.height())>1)  {
                vw.moveAndResize(movementX, movementY, scaledWidth, scaledHeight);
                ret = true;
            }
        }

        if (!ret)   {
            zoomTarget = 0;
        }
    }

    /**
     * Returns null unless the selected child is a ZoomableImageView; every caller checks for null.
     */
    final ZoomableImageView getZoomableView() {
        View v = getSelectedView();
        ZoomableImageView vw;
        if (v instanceof ZoomableImageView) {
            vw = (ZoomableImageView)v;
        } else {
            vw = null;
        }
        return vw;
    }

    /**
     * The tap detector sees every event before the Gallery's own handling, and ZoomTouchListener
     * returns false, so it sees each event before this method.
     */
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                ZoomableImageView v = getZoomableView();
                if (v != null && v.isZoomable()) {
                    //Adjust after scaling or when remain image fly
                    logDebug("MotionEvent.ACTION_UP");
                    animating = 1;
                    // A loop still running from an earlier release is replaced, not doubled.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100,30);
                }
                break;
        }
        return super.onTouchEvent(event);
    }


    private void logDebug(String text) {
    }
}
