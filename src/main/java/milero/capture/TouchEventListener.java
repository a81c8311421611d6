package milero.capture;

import android.view.MotionEvent;
import android.view.View;

/**
 * The listener interface for touch events forwarded by a TouchGestureHandler.
 * 
 */
public interface TouchEventListener {
    
    /**
     * On single tap.
     * 
     * @param event the event
     * @param view the view
     * @return true, if successful
     */
    public boolean onSingleTap(MotionEvent event, View view);

    /**
     * On fling.
     * 
     * @param event1 the event1
     * @param event2 the event2
     * @param velocityX the velocity X
     * @param velocityY the velocity Y
     * @param view the view
     * @return true, if successful
     */
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY, View view);

    /**
     * On touch.
     * 
     * @param event the event
     * @param view the view
     * @return true, if successful
     */
    public boolean onTouch(MotionEvent event, View view);
}
