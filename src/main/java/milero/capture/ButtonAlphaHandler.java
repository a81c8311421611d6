/*
 * Raises the shared alpha field of the control bar and reposts itself, so it loops until
 * stopAlphaAnimation removes message 0.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;

class ButtonAlphaHandler extends Handler
{

    final CaptureControlBar controlBar;

    ButtonAlphaHandler(CaptureControlBar capturecontrolbar)
    {
        controlBar = capturecontrolbar;
    }

    // Pulses the capture icon's alpha every 50 ms
    @Override
    public void handleMessage(Message message)
    {
        controlBar.alpha = controlBar.alpha + 15;
        if(controlBar.alpha > 255)
        {
            // Past 255 the value wraps to 100, so it cycles 100, 115 and so on up to 250.
            controlBar.alpha = 100;
        }
        controlBar.captureIcon.setAlpha(controlBar.alpha);
        sendEmptyMessageDelayed(0, 50L);
    }
}
