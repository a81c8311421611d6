package milero.capture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture detect.
 * 
 */
public class TouchGestureHandler implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
    private GestureDetector mGestureDetector;
    private TouchEventListener mListener;
    
    private View mView;

    /**
     * Instantiates a new touch gesture handler.
     * 
     * @param view the view to watch
     * @param listener the listener to notify
     */
    public TouchGestureHandler(View view, TouchEventListener listener) {
        // The detector calls back into this object for gesture recognition.
        mGestureDetector = new GestureDetector(this);
        mListener = listener;
        mView = view;
        // With a null view no listeners are attached, so this handler never receives events.
        if (mView != null) {
            mView.setOnTouchListener(this);
            // Setting a click listener makes the view clickable. The view's own touch handling
            // then consumes ACTION_DOWN when onTouch returns false, so the rest of the gesture
            // still reaches onTouch.
            mView.setOnClickListener(this);
        }
    }

    /**
     * Release.
     */
    public void release() {
        // After release, the fling and tap callbacks and onTouch return false because the listener
        // and the detector are gone.
        mGestureDetector = null;
        mListener = null;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return mListener != null ? mListener.onFling(e1, e2, velocityX, velocityY, mView)
                : false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return mListener != null ? mListener.onSingleTap(e, mView) : false;
    }

    /* Dummy click interface
     */
    @Override
    public void onClick(View v) {
    }

    /* Touch interface
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener sees every event; its return value does not affect what onTouch returns.
        if (mListener != null) {
            mListener.onTouch(event, v);
        }
        if (v == mView) {
            return mGestureDetector != null && mGestureDetector.onTouchEvent(event);
        }
        // Events from any view other than mView are consumed without gesture detection.
        return true;
    }

}
