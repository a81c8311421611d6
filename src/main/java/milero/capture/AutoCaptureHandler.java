/*
 * Runs the auto-capture countdown and shot as a state machine that reacts to messages on the
 * handler's thread. It reads and writes the fields of one AutoCaptureLayout directly. Message 2003
 * ticks the countdown once a second and, when the countdown ends, posts 2006, which either starts
 * a focus or shoots at once. Message 2008 shoots after focus, 2004 cancels, 2001 resets and 2007
 * prepares the next round.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.util.Logger;
import milero.hd.R;

class AutoCaptureHandler extends Handler
{
    final AutoCaptureLayout layout;

    AutoCaptureHandler(AutoCaptureLayout autocapturelayout)
    {
        layout = autocapturelayout;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 2001:
            Logger.verbose("AutoCaptureLayout", "Auto Capture Stop");
            // The reset happens only while the camera is in capture module 3; in any other module
            // the message is only logged.
            if(layout.camera.getCaptureModule() == 3)
            {
                layout.showCountdown(0);
                layout.autoCaptureController.reset();
                layout.countdown = 4;
            }
            break;

        case 2003:
            if(!layout.photoTaken)
            {
                Logger.verbose("AutoCaptureLayout", (new StringBuilder()).append("Auto Capture Count : ").append(layout.countdown).toString());
                if(!layout.autoCaptureController.isIdle())
                {
                    layout.enableControls();
                    // Count down one step per second, then take the photo
                    if(layout.countdown > 1)
                    {
                        layout.countdown--;
                        layout.showCountdown(layout.countdown);
                        sendEmptyMessageDelayed(2003, 1000L);
                        break;
                    }
                    // This is reached when countdown is 1. Starting from 4, the ticks show 3, 2
                    // and 1, and the fourth tick shoots. It also clears any queued tick so that a
                    // stray 2003 cannot run the countdown again.
                    layout.resetState();
                    layout.countdown = 0;
                    layout.showCountdown(0);
                    removeMessages(2003);
                    sendEmptyMessage(2006);
                    layout.photoTaken = true;
                }
            }
            break;

        case 2004:
            Logger.verbose("AutoCaptureLayout", "Auto Capture Count Interrupted");
            layout.focusPending = true;
            layout.cancelCountdown();
            break;

        case 2006:
            Logger.verbose("AutoCaptureLayout", "Auto Capture Photo");
            layout.disableControls();
            // If focus is wanted and requestFocus reports that it started, the shot waits for the
            // focus result in onResult, which posts 2008. Otherwise the photo is taken now.
            if(layout.focusPending && layout.camera.requestFocus(false))
            {
                layout.focusIndicator.setVisibility(View.VISIBLE);
                layout.focusIndicator.setBackgroundResource(R.drawable.icon_focus_b);
                layout.focusIndicator.startAnimation(AnimationUtils.loadAnimation(layout.activity, R.anim.focus_anim));
                break;
            }
            layout.capturePhoto();
            break;

        case 2007:
            Logger.verbose("AutoCaptureLayout", "Auto Capture Prepare");
            layout.prepareAutoCapture();
            break;

        case 2008:
            layout.capturePhoto();
            break;

        default:
            break;
        }
    }
}
