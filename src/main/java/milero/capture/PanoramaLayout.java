/*
 * Runs panorama capture on top of EffectCaptureLayout. A tap focuses first when focus can be
 * requested; togglePanorama then starts or stops the camera's panorama session. While a session
 * runs, onResult receives mode 2 reports whose status and extra values drive captureState, where a
 * move arrow sits along a horizontal or vertical thumb strip, and requests to stop. Stop requests
 * are posted as message 2101 to PanoramaHandler rather than handled inline, and onDismiss drops
 * any still queued. startPanorama hides the indicators, effect name and a visible zoom bar;
 * stopPanorama shows them again.
 */
package milero.capture;

import android.app.Activity;
import android.os.Debug;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.CameraCapture;
import com.camera.CaptureParams;
import com.camera.ImageItem;
import com.ui.RotateTextView;
import com.ui.ViewRotator;
import com.util.AppUtils;
import com.util.Logger;
import com.util.OrientationManager;
import com.util.SharedPrefsUtil;

import milero.hd.R;

public class PanoramaLayout extends EffectCaptureLayout{
	
	
	
	private ImageView panoramaView;

	private RotateTextView tipText;
	Handler handler;
	private FrameLayout horizontalThumbs;
	private FrameLayout verticalThumbs;
	private ImageView hMoveArrow;
	private ImageView vMoveArrow;
	/**
	 * Set by startPanorama when it hides a visible zoom bar; stopPanorama shows the bar again
	 * whenever this is true.
	 */
	private boolean zoomBarWasVisible = false;
	/**
	 * Phase seen in mode 2 reports: starts at 0, becomes 240 on a 240 report with state 1, then
	 * 242 on the first 242 report after that.
	 */
	private int captureState;
	/**
	 * Time in ms of the last accepted tap; onCaptureTap ignores taps within 1000 ms of it.
	 */
	private long lastClickTime = 0;

	
	public PanoramaLayout(Activity activity, ViewGroup parent, int w, int h, int frameId){
		super(activity, parent, w, h, frameId);
		Logger.verbose("PanoramaLayout", "create PanoramaLayout");
	}
	
	/**
	 * Shows or hides the home indicator, flash indicator and effect layout together. Hiding clears
	 * running animations first. Showing turns both indicators to the negated device rotation, so
	 * rotation 90 gives -90 degrees.
	 */
	private void setIndicatorsVisibility(int visibility) {
		
		if (visibility!=View.VISIBLE) {//clearAnimation
			homeIndicator.clearAnimation();
			flashModelIndicator.clearAnimation();
		}
		
		homeIndicator.setVisibility(visibility);
		flashModelIndicator.setVisibility(visibility);
		
		if (visibility==View.VISIBLE) {
			int degree = -OrientationManager.getInstance().getRotation();
			ViewRotator.rotateView(homeIndicator, 0, degree);
			ViewRotator.rotateView(flashModelIndicator, 0, degree);	
		}
		
		// The flash indicator stays gone whenever flashModes is empty, whatever visibility was
		// asked for.
		if (this.flashModes.isEmpty()) {
			this.flashModelIndicator.setVisibility(View.GONE);		
		}

		effectLayout.setVisibility( visibility);

	}
	
	/**
	 * Vertical arrow for 90/270 and horizontal arrow for 0/180, matching the strip showThumbStrip
	 * shows. Any other rotation leaves both arrows unchanged.
	 */
	private void showMoveArrow(int rotation, int state) {
		if (rotation == 90) {
			vMoveArrow.setImageResource(R.drawable.move_t);
		} else if (rotation == 270) {
			vMoveArrow.setImageResource(R.drawable.move_b);
		} else if (rotation == 0) {
			hMoveArrow.setImageResource(R.drawable.move_r);
		} else if (rotation == 180) {
			hMoveArrow.setImageResource(R.drawable.move_l);
		}
	}
	
	/**
	 * Places the move arrow for step states 1 to 12 along whichever strip matches the rotation,
	 * with eleven equal gaps between the first and last step. Width and height are read live, so
	 * before layout they are 0.
	 */
	private void updateThumbLayout(int displayRotation, boolean reversed, int state) {
		// The caller's reversed flag is overridden for 180 and 270, so the margin is measured from
		// the top or right edge instead of the bottom or left.
		if (displayRotation == 180 || displayRotation == 270) {
			reversed = true;
		}
		
		if (state <= 0 || state >= 13)
		{// only states 1 to 12 move the arrow
			return;
		}
		
		if (displayRotation == 90 || displayRotation == 270)
		{
			// vertical layout
			int h = verticalThumbs.getHeight();
			int mh = vMoveArrow.getHeight();			
			// Division happens before the multiply. Example: strip 600 px, arrow 50 px, state 5
			// gives (550/11)*4 = 200 px, and state 12 gives 550 px, putting the arrow flush with
			// the far edge.
			int pos = (h - mh)/11*(state-1);  //state - [1 ~ 12]
			if (pos + mh > h) {
				pos = h - mh;
			}
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;		
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (reversed) {				
				//gravity top
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				params.topMargin = pos;
				params.bottomMargin = 0;
				
			} else {				
				//gravity bottom
				params.gravity = Gravity.BOTTOM |  Gravity.CENTER_HORIZONTAL;
				params.topMargin = 0;
				params.bottomMargin = pos;
				
			}
			
			vMoveArrow.setLayoutParams(params);
		
		} else {
			// horizontal layout
			int w = horizontalThumbs.getWidth();
			int mw = hMoveArrow.getWidth();			
			int pos = (w - mw)/11*(state-1);
			if (pos + mw > w) {
				pos = w - mw;
			}
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;					
			if (reversed) {
				//gravity right                            			
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				params.leftMargin = 0;
				params.rightMargin = pos;
			} else {				
				//Gravity Left
				params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;  
				params.leftMargin = pos;
				params.rightMargin = 0;
			}
			hMoveArrow.setLayoutParams(params);
		}
	}
	
	private void showThumbStrip(int displayRotation) {
		// 0 and 180 use the horizontal strip; every other rotation shows the vertical one.
		if (displayRotation == 0 || displayRotation == 180)	{
			horizontalThumbs.setVisibility(View.VISIBLE);
			verticalThumbs.setVisibility(View.GONE);
		}
		else {
			horizontalThumbs.setVisibility(View.GONE);
			verticalThumbs.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void togglePanorama() {
	    int displayRotation = OrientationManager.getInstance().getRotation();
	    // Parks the arrow at step 1 and hides panoramaView before toggling; nothing is started or
	    // stopped unless the preview is running.
	    updateThumbLayout(displayRotation, false, 1);
		panoramaView.setVisibility(View.GONE);
		if (camera.isPreviewing()) {
			if (camera.isPanoramaActive()) {
			   stopPanorama();
			} else {
			   startPanorama();
			}
		}
	}

	private void startPanorama() {
		// Requests a garbage collection when free native heap is below 8388608 bytes, before the
		// session starts.
		if(Debug.getNativeHeapFreeSize() < 8388608){
    		System.gc();
    	}

	    // Everything inside this block runs only when camera.startPanorama returns true; the arrow
	    // image below is set either way.
	    if (camera.startPanorama()) {
	        int displayRotation = OrientationManager.getInstance().getRotation();	        
	        showThumbStrip(displayRotation);

	        setIndicatorsVisibility(View.INVISIBLE);
            
    	    restoreVolume(SharedPrefsUtil.getBoolean("sound",false));
            if (!isRingerSilent()) {
                AppUtils.captureSound(R.raw.take_video_start);
            }
            tipText.setText(R.string.pmk_tip_process);
            if (zoomBarLayout.getVisibility() == View.VISIBLE) {
                // Records that the zoom bar was visible so stopPanorama can restore it.
                zoomBarWasVisible = true;
                zoomBarLayout.setVisibility(View.GONE);
            }
            
            // Other control-bar buttons are disabled, but capture stays enabled so the next press
            // reaches onCaptureTap, which stops the session.
            controlBar.setButtonsEnabled(false);
            controlBar.setCaptureEnabled(true);
    	    controlBar.startAlphaAnimation();
                
    	    effectNameText.setVisibility(View.GONE);

    	}  
	    // showMoveArrow picks the arrow image from the rotation alone; the 242 passed here does
	    // not change the result.
	    showMoveArrow(OrientationManager.getInstance().getRotation(), 242);
	}
	
	private void showIdleTip() {
	    tipText.setText(R.string.pmk_tip_begin);
	    int displayRotation = OrientationManager.getInstance().getRotation();
	    // Puts back the begin tip and parks the arrow at step 1.
	    updateThumbLayout(displayRotation, false, 1);
	}
	
	@Override
	public ViewGroup createView(Activity activity, int frameId){
		super.createView(activity, frameId);

		handler = new PanoramaHandler(this);

		switcherButton.setVisibility(View.GONE);
		panoramaView = (ImageView) layoutRoot.findViewById(R.id.view_panorama);
		tipText = (RotateTextView) layoutRoot.findViewById(R.id.panorama_tip);
		
		horizontalThumbs = (FrameLayout) layoutRoot.findViewById(R.id.layout_thumb_h);
		verticalThumbs = (FrameLayout) layoutRoot.findViewById(R.id.layout_thumb_v);
		hMoveArrow = (ImageView) layoutRoot.findViewById(R.id.view_move_h);
		vMoveArrow = (ImageView) layoutRoot.findViewById(R.id.view_move_v);
		
		
		
		// Panorama runs unzoomed: zoom is reset to 0 where supported.
		if (camera.isZoomSupported()) {
			camera.setZoom(0);
		}

		// Flash is cut to torch and off when torch is offered; otherwise all modes are dropped and
		// the indicator hidden.
		if (!flashModes.contains("torch")) {
			flashModes.clear();
			flashModelIndicator.clearAnimation();
			flashModelIndicator.setVisibility(View.GONE);
		} else {
			flashModes.clear();
			flashModes.add("torch");
			flashModes.add("off");
			flashModelIndicator.setVisibility(View.VISIBLE);
		}
		
		// Fall back to the default flash mode if the saved one is unavailable
        String flashMode = SharedPrefsUtil.getString(
                "CameraFlash", "auto");
        // With nothing saved, the default "auto" is never in the panorama list, so the camera's
        // default flash mode is applied.
        if (!flashModes.contains(flashMode)) {
        	setFlashMode( camera.getDefaultFlashMode());
        }
        // Both strips start hidden; startPanorama shows the one matching the rotation.
        horizontalThumbs.setVisibility(View.GONE);
        verticalThumbs.setVisibility(View.GONE);
        
		return layoutRoot;
	}
	
	
	@Override
	public void onOrientationChanged(int from, int to, long duration) {
		super.onOrientationChanged(from, to, duration);
        
        // Normalizes the angle, so -90 becomes 270. The tip angle is set opposite for quarter
        // turns (90 → 270, 270 → 90). A value other than 0, 90, 180 or 270 leaves the angle
        // unchanged but still plays the fade animation.
        to = (to + 360) % 360;
        switch (to) {
           case 0:
               tipText.setAngle(0);
               break;
           case 90:
               tipText.setAngle(270);
               break;
           case 180:
               tipText.setAngle(180);
               break;
           case 270:
               tipText.setAngle(90);
               break;
        }
        tipText.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.fadeoutandin));
	}
	
	
	@Override
	public void onCaptureClick(View view){
		onCaptureTap();
	}

	
	
	@Override
	public boolean onResult(CaptureParams params, CameraCapture camera) {
		// True means the result was consumed. Unknown modes, and mode 2 while no panorama is
		// active, return false.
		boolean handled = true;
		
		// Results whose captureModule is not 1 are reported as unhandled.
		if (params.captureModule != 1) return false;
	       switch (params.mode) {
	       // Mode -1 stops any running session through resetState and hides progress and the focus
	       // ring.
	       case -1:
	           resetState();
	           activity.hideProgress();
	           focusIndicator.setVisibility(View.GONE);
	           break;
	       case 0: {
	           focusIndicator.setVisibility(View.GONE);
	           // status 1 starts processing: progress is shown and input blocked until a
	           // later mode 0 result re-enables it.
	           if (params.status == 1) {
	               activity.showProgress();
	               controlBar.setCaptureEnabled(false);
	               activity.setPreviewClickable(false);
	               break;
	           }
	           activity.hideProgress();
	           controlBar.setCaptureEnabled(true);
	           activity.setPreviewClickable(true);
	           enableControls();
	           break;
	       }
	       // Mode 1 hands an ImageItem payload to onPhotoCaptured, then returns to the idle tip.
	       case 1: {
               activity.hideProgress();
               enableControls();
               if (params.payload instanceof ImageItem) {
                   ImageItem item = (ImageItem) params.payload;
                   onPhotoCaptured(item);
               }
               showIdleTip();
               break;
           }
	       case 2: {
	            if (!camera.isPanoramaActive()) {
	                handled = false;
	                break;
	            }
	            // In mode 2, status carries a phase code (240..244) and extra carries the
	            // step state.
	            int mode = params.status;
	            int state = params.extra;
                // Example sequence: 240 with state 1 sets captureState to 240 and parks the arrow
                // at step 1. A first 242 then moves captureState to 242 and sets the arrow image.
                // 242 with state 5 moves the arrow to step 5, and 242 with state 12 moves it to
                // the end and posts a stop.
                if (mode == 240) {
                    if (state == 1) {
                        captureState = 240;
                        updateThumbLayout(OrientationManager.getInstance().getRotation(), false, state);
                        break;
                    }
                    if (state < 0) {
                        // Stops are posted as message 2101 rather than run here, so
                        // stopPanorama runs later from PanoramaHandler.
                        handler.sendEmptyMessage(2101);
                    }
                    break;
                } else if (mode == 241) {
                    handler.sendEmptyMessage(2101);
                    break;
                }
	            if (mode == 242) {
                    if (captureState == 241) {
                        handler.sendEmptyMessage(2101);
                    } else {
                        if (captureState == 240) {
                            captureState = 242;
                            showMoveArrow(OrientationManager.getInstance().getRotation(), captureState);
                        }
	                    if(state > 0)
	                    {	              
	                    	updateThumbLayout(OrientationManager.getInstance().getRotation(), false, state);
	                    }
	                    else if(state < 0)
	                    {
	                    	handler.sendEmptyMessage(2101);	                	
	                    }
                    }
	                if ( state == 12) {
	                	handler.sendEmptyMessage(2101);
	                }
	                break;
	            }
	            // 243 or 244 post a stop unless captureState is still 240.
	            if ((mode == 243 || mode == 244) && captureState != 240) {
	                handler.sendEmptyMessage(2101);
	            }
	            break;
	       }
	       case 3: {
	            enableControls();
                Logger.verbose("PanoramaLayout", "AutoFocus = " + params.status);
	            // extra 0 means focus succeeded, and capture then starts. On failure only the
	            // idle tip is restored.
	            boolean success = (params.extra == 0);
	            focusIndicator.setVisibility(View.GONE);
	            this.container.invalidate();
	            if (success) {
	               togglePanorama();
	            } else {
	                showIdleTip();
	            }
	           break;
	       }
	       default:
	           handled = false;
	           break;	    
	       }
           
	       return handled;		
	}
	
	
	
	@Override
	public void toggleCapture(){
		if (SharedPrefsUtil.getBoolean("touch",false)) {
			onCaptureTap();
		} else {
			if (camera.isFocusSupported() && !camera.isPanoramaActive()) {
				startFocus();
		    }
		}
	}
	
	@Override
	public void onResume(){  
		super.onResume();
		// Refreshes the arrow image for the current rotation.
		showMoveArrow(OrientationManager.getInstance().getRotation(), 242);
	}
	
	@Override
	public void onRotationChanged(int from, int to) {
		super.onRotationChanged(from, to);
		// A rotation change while a session runs posts a stop request instead of adjusting the
		// strip.
		if (camera.isPanoramaActive()) {
	        handler.sendEmptyMessage(2101);
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		Logger.info("PanoramaLayout", "show"); 
        
		// On a multi-camera device where the front camera is in use, onCameraSwitched(false) is
		// called before the idle tip is shown.
		if (camera.hasMultipleCameras() && camera.isFrontCamera()) {
			onCameraSwitched(false);
        }
        
		showIdleTip();
	}

	@Override
	public void onDismiss() {
		Logger.info("PanoramaLayout", "dismiss");
		// Drops queued stop requests so PanoramaHandler does not call stopPanorama after
		// dismissal.
		handler.removeMessages(2101);
		super.onDismiss();
	}
 

	@Override
	public void resetState(){
	   if (camera.isPanoramaActive()) {    	
		   stopPanorama();
	   }
	}

	public void stopPanorama() {
	    // Returns at once unless a camera exists and its taking state is 1.
	    if (camera == null || camera.getTakingState() != 1) return;
        
        if (!isRingerSilent()) {
            AppUtils.captureSound(R.raw.take_video_end);
        }
    	controlBar.stopAlphaAnimation();
        boolean unlocked = camera.stopPanorama();        
    	tipText.setText("");
    	horizontalThumbs.setVisibility(View.GONE);
    	verticalThumbs.setVisibility(View.GONE);
    	effectNameText.setVisibility(View.VISIBLE);
    	
        if (zoomBarWasVisible) {
            zoomBarLayout.setVisibility(View.VISIBLE);
        }
        // camera.stopPanorama's result decides the follow-up. True leaves capture and preview
        // clicks disabled and the tip empty; false re-enables both and shows the begin tip.
        controlBar.setCaptureEnabled(!unlocked);
        if (!unlocked) {
        	tipText.setText(R.string.pmk_tip_begin);
        }
        activity.setPreviewClickable(!unlocked);
        unmuteSound();
        setIndicatorsVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCaptureTap(){
		dismissCurrentPanel();

		// Example: after a tap accepted at time t, a tap at t+600 is ignored without updating
		// lastClickTime, and a tap at t+1200 is accepted.
		long time = System.currentTimeMillis();
		if (lastClickTime + 1000>time) return;
		lastClickTime = time;
		
	    if (camera.isPanoramaActive()) {// a second tap stops the panorama
	        stopPanorama();
	    } else if (camera.isPreviewing() && isCaptureReady() && camera.getTakingState() == -1) {	    
    	    disableControls();    
    	    if (camera.requestFocus(false)) {
            	tipText.setText(R.string.auto_focus_ing);
            	focusIndicator.setVisibility(View.VISIBLE);
            	focusIndicator.setBackgroundResource(R.drawable.icon_focus_b);
            	focusIndicator.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.focus_anim));
	        } else {
	            togglePanorama();
	        }
	    }
	}
	
	@Override
	protected boolean shouldShowZoomBar(){
		return false;
	}
	
	@Override
	protected void disableControls(){
		super.disableControls();
	    activity.setPreviewClickable(true);
	}
	
	@Override
	protected void enableControls(){
		super.enableControls();
		activity.setPreviewClickable(true);
	}
	
	@Override
	protected boolean isZoomSupported(){
		return false;
	}
	
	
}
