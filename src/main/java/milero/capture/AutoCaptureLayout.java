/*
 * Runs the auto-capture mode: a tap starts CaptureController, which is built around
 * AutoCaptureHandler, and the handler steps the on-screen countdown and then shoots through
 * capturePhoto. The handler reads and writes countdown, focusPending, photoTaken and
 * autoCaptureController directly, so those fields are shared package state. Capture results come
 * back through onResult, which hides progress and either updates the gallery thumbnail or returns
 * the image to a calling activity. It then queues preparation of the next round, either now or,
 * through ModeFlags.prepareOnShow, when the layout is next shown.
 */
package milero.capture;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.WeakHashMap;

import com.camera.CameraCapture;
import com.camera.CaptureParams;
import com.camera.CaptureResultListener;
import com.camera.ImageItem;
import com.ui.ViewRotator;
import com.util.Logger;
import com.util.SharedPrefsUtil;
import milero.hd.R;

/**
 * Capture layout that counts down on screen and then shoots, with an optional focus before the
 * shot. It also handles capture results whose captureModule is 3.
 */
public class AutoCaptureLayout extends EffectCaptureLayout implements CaptureResultListener
{
    /**
     * Icons for counts 0 to 3. showCountdown ignores any count outside this range, including the
     * starting value 4.
     */
    private static final int[] countdownIcons = new int[] {
        R.drawable.capture_auto_0,
        R.drawable.capture_auto_1,
        R.drawable.capture_auto_2,
        R.drawable.capture_auto_3
    };
    /**
     * Built with this layout's handler. Its idle state decides whether a tap starts or stops the
     * countdown.
     */
    CaptureController autoCaptureController;
    /**
     * Remaining countdown steps. 4 is the starting value, and the handler shoots when the count
     * reaches 1.
     */
    int countdown;
    private Handler handler;
    private ImageView countView;
    private ViewGroup rootView;
    private Resources resources;
    /**
     * Decoded countdown icons keyed by count, reused until they are recycled.
     */
    private WeakHashMap bitmapCache;
    /**
     * When true, the shot first requests focus. startCountdown and an interrupted count (2004) set
     * it, and the focus path of toggleCapture clears it.
     */
    boolean focusPending;
    /**
     * Set once a shot is queued so that late countdown ticks are ignored; capturePhoto clears it.
     */
    boolean photoTaken;

    public AutoCaptureLayout(Activity activity, ViewGroup container, int width, int height, int layoutId)
    {
        super(activity, container, width, height, layoutId);
        bitmapCache = new WeakHashMap();
        resources = activity.getResources();
        countdown = 4;
        handler = new AutoCaptureHandler(this);
        autoCaptureController = new CaptureController(handler);
        Logger.info("AutoCaptureLayout", "create AutoCaptureLayout");
    }

    final void cancelCountdown()
    {
        // Queued ticks are removed first so the handler cannot count on after the reset. The count
        // then returns to 4 for the next round.
        handler.removeMessages(2003);
        showCountdown(0);
        autoCaptureController.reset();
        countdown = 4;
        setOnScreenButtonsEnabled(true);
    }

    @Override
    public ViewGroup createView(Activity activity, int layoutId)
    {
        super.createView(activity, layoutId);
        rootView = layoutRoot;
        countView = (ImageView)rootView.findViewById(R.id.auto_count_iv);
        return rootView;
    }

    public void showCountdown(int count)
    {
        // A count out of range changes nothing on screen but is still logged.
        if(count > -1 && count < countdownIcons.length)
        {
            Bitmap bitmap = (Bitmap)bitmapCache.get(Integer.valueOf(count));
            // The icon is decoded again when the cache entry is gone or its bitmap was recycled
            // elsewhere.
            if(bitmap == null || bitmap.isRecycled())
            {
                bitmap = BitmapFactory.decodeResource(resources, countdownIcons[count]);
                bitmapCache.put(Integer.valueOf(count), bitmap);
            }
            countView.setImageBitmap(bitmap);
        }
        Logger.verbose("AutoCaptureLayout", (new StringBuilder()).append("setCountDown:").append(count).append(",count_iv isvisible:").append(countView.getVisibility()).toString());
    }

    @Override
    public void onOrientationChanged(int origin, int degree, long duration)
    {
        super.onOrientationChanged(origin, degree, duration);
        ViewRotator.rotateView(countView, origin, degree, duration);
    }

    @Override
    public void onCaptureClick(View view)
    {
        onCaptureTap();
    }

    /**
     * Returns true only when captureModule is 3 and the mode is -1, 0, 1 or 3; any other mode or
     * captureModule returns false.
     */
    @Override
    public boolean onResult(CaptureParams captureparams, CameraCapture cameracapture)
    {
        boolean handled;
        if(captureparams.captureModule == 3)
        {
            handled = true;
            switch(captureparams.mode)
            {
            case -1: 
                resetState();
                activity.hideProgress();
                focusIndicator.setVisibility(View.GONE);
                break;

            case 0: 
                focusIndicator.setVisibility(View.GONE);
                // With status 1, the layout shows progress, stops the countdown and defers
                // preparation until onShow. Otherwise it only hides progress.
                if(captureparams.status == 1)
                {
                    activity.showProgress();
                    resetState();
                    ModeFlags.prepareOnShow = true;
                } else
                {
                    activity.hideProgress();
                    enableControls();
                }
                break;

            case 1: 
                activity.hideProgress();
                enableControls();
                if(captureparams.payload instanceof ImageItem)
                {
                    ImageItem imageitem = (ImageItem)captureparams.payload;
                    // When the activity was started for a result, the temp path of the saved image
                    // goes back to the caller instead of to the gallery button.
                    if(activity.getCallingActivity() != null)
                    {
                        imageitem.saveThumbnail();
                        returnResultToCaller(imageitem.getTempPath());
                    } else
                    {
                        imageitem.saveThumbnail();
                        controlBar.loadGalleryThumbnail(imageitem.getTempPath());
                        // Prepare the next auto capture now if the preview runs, else once the layout is shown
                        if(camera.isPreviewing())
                        {
                            handler.sendEmptyMessage(2007);
                            ModeFlags.prepareOnShow = false;
                        } else
                        {
                            ModeFlags.prepareOnShow = true;
                        }
                    }
                }
                // Runs for every mode-1 result, with or without an image payload.
                unmuteSound();
                break;

            case 3:
                Logger.verbose("AutoCaptureLayout", "AutoFocus = " + captureparams.status);
                boolean focused;
                // Only an extra of 0 fires the deferred shot (2008) that message 2006 left
                // waiting on focus.
                if(captureparams.extra == 0)
                {
                    // handled is still true here, so focused simply mirrors extra == 0.
                    focused = handled;
                } else
                {
                    focused = false;
                }
                focusIndicator.setVisibility(View.GONE);
                content.invalidate();
                enableControls();
                if(focused)
                {
                    handler.sendEmptyMessage(2008);
                }
                break;

            default:
                handled = false;
                break;
            }
        } else
        {
            handled = false;
        }
        return handled;
    }

    @Override
    public void toggleCapture()
    {
        // With the touch preference on, toggling starts or stops the countdown like a tap.
        // Otherwise, if the camera supports focus, it cancels any countdown and only focuses.
        if(SharedPrefsUtil.getBoolean("touch", false))
        {
            if(autoCaptureController.isIdle())
            {
                onCaptureTap();
                Logger.info("AutoCaptureLayout", "doCapture");
            } else
            {
                resetState();
                Logger.info("AutoCaptureLayout", "stopCapture");
            }
        } else
        if(camera.isFocusSupported())
        {
            focusPending = false;
            cancelCountdown();
            startFocus();
            return;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onShow()
    {
        super.onShow();
        Logger.info("AutoCaptureLayout", "onShow");
        // Consumes the request deferred by onResult so that preparation runs once.
        if(ModeFlags.prepareOnShow)
        {
            handler.sendEmptyMessage(2007);
            ModeFlags.prepareOnShow = false;
        }
    }

    @Override
    public void onDismiss()
    {
        Logger.info("AutoCaptureLayout", "onDismiss");
        super.onDismiss();
    }

    /**
     * Starts only while the preview runs and the capture module is 3 (auto capture).
     */
    public void prepareAutoCapture()
    {
        if(camera.isPreviewing() && camera.getCaptureModule() == 3)
        {
            controlBar.startAlphaAnimation();
            autoCaptureController.start(activity.getApplicationContext());
        }
    }

    /**
     * Unlike prepareAutoCapture, this does not check the preview or the capture module;
     * onCaptureTap checks the preview before calling it.
     */
    public void startCountdown()
    {
        focusPending = true;
        countdown = 4;
        controlBar.startAlphaAnimation();
        autoCaptureController.start(activity.getApplicationContext());
    }

    @Override
    public void onCaptureTap()
    {
        dismissCurrentPanel();
        // A tap while the controller runs stops it. A tap while it is idle starts a countdown only
        // when the preview is running and capture is ready.
        if(!autoCaptureController.isIdle())
        {
            resetState();
        } else
        if(camera.isPreviewing() && isCaptureReady())
        {
            startCountdown();
        }
    }

    /**
     * Unlike cancelCountdown, this leaves queued 2003 ticks and the count icon alone, and it calls
     * stop rather than reset on the controller.
     */
    @Override
    public void resetState()
    {
        countdown = 4;
        controlBar.stopAlphaAnimation();
        autoCaptureController.stop();
        setOnScreenButtonsEnabled(true);
    }

    @Override
    protected void capturePhoto()
    {
        super.capturePhoto();
        // Cleared after the capture call so that the next countdown can shoot again.
        photoTaken = false;
    }
}
