/*
 * Runs the on-screen capture layer of a camera screen: it inflates an overlay of indicators, a
 * grid and a zoom bar over the preview, listens to control bar clicks, and handles the camera's
 * capture results. createView must run first, because it sets the activity, camera, control bar,
 * flash mode list and views that every other method reads. show registers the layout as the
 * camera's result listener and hide clears it. A capture tap disables the controls, may request
 * focus first, and only a later camera result turns the controls back on. The flash mode, effect,
 * grid, touch, sound and preview choices come from shared preferences.
 */
package milero.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanranex.CameraHolder;
import com.camera.CameraCapture;
import com.camera.CaptureParams;
import com.camera.CaptureResultListener;
import com.camera.ImageItem;
import com.garnobex.EffectPresets;
import com.ui.CameraGridView;
import com.ui.ViewRotator;
import com.ui.ZoomSeekBar;
import com.util.AppUtils;
import com.util.FileUtils;
import com.util.Logger;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import milero.activity.CaptureActivity;
import milero.activity.GalleryActivity;
import milero.hd.R;
import milero.hd.wxapi.WeChatShareHelper;

/**
 * One object is the listener for the control bar's capture, effect, gallery, module and setting
 * clicks, for preview touch gestures and for camera capture results, so all of them share the
 * fields below.
 */
public class EffectCaptureLayout extends ModelLayout implements CaptureResultListener, TouchEventListener, 
OnCaptureClickListener, OnEffectClickListener, OnGalleryClickListener, OnModuleClickListener, OnSettingClickListener
{
	/**
	 * Created in createView with this layout and shared by every on-screen indicator, so one
	 * handler serves home, effect, helper, flash and switcher clicks.
	 */
	private IndicatorClickListener clickListener;
	private IndicatorLongClickListener longClickListener;
	protected ViewGroup layoutRoot;
	/**
	 * A value of -1 means the ringer mode has not been read yet; isRingerSilent fills it on first
	 * use.
	 */
	private  int ringerMode;
	protected CaptureActivity activity;
	private AudioManager audioManager;
	protected CameraCapture camera;
	protected CaptureControlBar controlBar;
	protected ImageView effectIndicator;
	protected ImageView switcherButton;
	protected ImageView flashModelIndicator;
	protected ImageView helperIndicator;
	protected ImageView focusIndicator;
	protected ImageView homeIndicator;
	protected TextView effectNameText;
	protected LinearLayout effectLayout;
	protected LinearLayout zoomBarLayout;
	protected CameraGridView gridView;
	protected ZoomSeekBar zoomBar;
	/**
	 * Raw list of flash mode strings filled by the camera in createView; its order defines what
	 * flashModeIndex points to.
	 */
	protected ArrayList flashModes;
	/**
	 * Keeps the last non-zero effect id seen in refresh, so choosing None does not overwrite it.
	 */
	protected int effectTypeId;
	/**
	 * Position in flashModes of the current mode; cycleFlashMode advances from it.
	 */
	private int flashModeIndex;
	protected TouchGestureHandler touchHandler;


	public EffectCaptureLayout(Activity activity, ViewGroup container, int width, int height, int layoutId){
		super(activity, container, width, height, layoutId);
		ringerMode = -1;
		Logger.info("EffectCaptureModel", "create EffectCaptureLayout");
	}

	/**
	 * With modes [off, on, auto] and index 2, the result is (2 + 1) % 3 = 0, which gives off. With
	 * one mode or none it returns null and leaves the index unchanged.
	 */
	private String nextFlashMode(int index)
	{
		String flashMode = null;
		if (flashModes.size() > 1)
		{
			flashModeIndex = (index + 1) % flashModes.size();
			flashMode = (String)flashModes.get(flashModeIndex);
		}
		return flashMode;
	}
	
	/**
	 * The angle is normalised first, so -90 becomes 270. For 90 and 270 the bar sits on the left
	 * with orientation 90; for 0 and 180 it sits on the right with orientation 270. Any other
	 * angle gets only the vertical centring rule.
	 */
	private void rotateZoomBar(int deg){
		deg = (deg + 360) % 360;
		Logger.info("EffectCaptureLayout", "rotateZoomBar angle : " + deg);
		RelativeLayout.LayoutParams zoomBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (deg) {
		case 90:
		case 270:
			zoomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			zoomBar.setOrientation(90);
			break;

		case 0:
		case 180:
			zoomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			zoomBar.setOrientation(270);
			break;	
		}
		zoomBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		zoomBarLayout.startAnimation(
				AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadeoutandin));
		zoomBarLayout.setLayoutParams(zoomBarLayoutParams);		
	}

	/**
	 * A null or unmatched mode leaves the indicator's current icon in place.
	 */
	private void updateFlashIcon(String flashMode){
		if (flashMode != null){
			if (flashMode.equals(Parameters.FLASH_MODE_ON))
				flashModelIndicator.setBackgroundResource(R.drawable.btn_flash_model_on);
			else if (flashMode.equals(Parameters.FLASH_MODE_OFF))
				flashModelIndicator.setBackgroundResource(R.drawable.btn_flash_model_off);
			else if (flashMode.equals(Parameters.FLASH_MODE_AUTO))
				flashModelIndicator.setBackgroundResource(R.drawable.btn_flash_model_auto);
			else if (flashMode.equals(Parameters.FLASH_MODE_TORCH))
				flashModelIndicator.setBackgroundResource(R.drawable.btn_flash_model_torch);
			else
				flashMode.equals(Parameters.FLASH_MODE_RED_EYE);
		}
	}

	/**
	 * Does nothing unless the cached ringer mode is normal. Muting also switches the device ringer
	 * to silent, and unmuting sets it back to normal.
	 */
	private void setMuted(boolean mute){
		if (!isRingerSilent()){
			audioManager.setStreamSolo(AudioManager.STREAM_SYSTEM, mute);
			if (mute)
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			else
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
		}
	}

	/**
	 * Grid preference 0 hides the grid, 1 shows it with ratio 1 and 2 with ratio 3. Any other
	 * value leaves the grid as it was.
	 */
	private void updateGridLines(){
		switch (SharedPrefsUtil.getInt("grid", 0)) {
        case 0:
            gridView.setVisibility(View.GONE);
            break;

        case 1:
            gridView.setRatio(1);
            gridView.setVisibility(View.VISIBLE);
            break;

        case 2:  
            gridView.setRatio(3);
            gridView.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
}

	/**
	 * Needs camera and layoutRoot from createView. Orientation 270 matches the 0 and 180 case in
	 * rotateZoomBar.
	 */
	private void initZoomBar()
	{
		zoomBarLayout = ((LinearLayout) layoutRoot.findViewById(R.id.zoom_bar_layout));
		zoomBar = new ZoomSeekBar(activity);
		zoomBarLayout.addView(zoomBar);
		zoomBar.setOrientation(270);
		zoomBar.updateLayout();
		Logger.verbose("EffectCaptureLayout", "is smoothZoom supported :" + camera.isSmoothZoomSupported());
		Logger.verbose("EffectCaptureLayout", "is Zoom supported :" + camera.isZoomSupported());
		if (shouldShowZoomBar())
		{
			Logger.verbose("EffectCaptureLayout", "is smoothZoom supported :" + camera.isSmoothZoomSupported());
			// A change listener is attached only when the bar is shown, so a hidden bar has none.
			zoomBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
			zoomBarLayout.setVisibility(View.VISIBLE);
			return;
		} else{
			zoomBarLayout.setVisibility(View.GONE);
			return;
		}
		
	}

	/**
	 * The indicator is shown and clickable only for a non-front camera with torch support;
	 * findFlashModeIndex then sets the index and icon from the stored preference.
	 */
	private void initFlashIndicator(){
        flashModelIndicator = (ImageView)layoutRoot.findViewById(R.id.onscreen_flash_model_indicator);
        if (!camera.isFrontCamera() && camera.isTorchSupported()){
            flashModelIndicator.setOnClickListener(clickListener);
            flashModeIndex = findFlashModeIndex();           
            flashModelIndicator.setVisibility(View.VISIBLE);
        } else{
	        flashModelIndicator.clearAnimation();
	        flashModelIndicator.setVisibility(View.GONE);
			return;
        }
	}

	/**
	 * The switcher is shown and given the shared click handler only when the camera reports more
	 * than one camera.
	 */
	private void initCameraSwitcher()
	{
		switcherButton = (ImageView)layoutRoot.findViewById(R.id.camera_switcher);
		if (camera.hasMultipleCameras()){
			switcherButton.setVisibility(View.VISIBLE);
			switcherButton.setOnClickListener(clickListener);
		} else{
			switcherButton.clearAnimation();
			switcherButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Advances to the next mode and persists it through setFlashMode.
	 */
	final void cycleFlashMode(){
		setFlashMode(nextFlashMode(flashModeIndex));
	}

	/**
	 * Returns the position of the stored mode, which defaults to auto. With [off, auto, on] and a
	 * stored on it returns 2. When nothing matches it returns flashModes.size() and the icon is
	 * not updated.
	 */
	private int findFlashModeIndex(){
		int i = 0;
		String s = SharedPrefsUtil.getString("CameraFlash", "auto");
		for (Iterator iterator = flashModes.iterator(); iterator.hasNext();){
			String flashMode = (String)iterator.next();
			if (flashMode.equals(s)){
				updateFlashIcon(flashMode);
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Returns null, leaving every field unset, when the activity is missing or not a
	 * CaptureActivity. Otherwise it fetches the camera and control bar and registers this layout
	 * for five control bar callbacks before building the views.
	 */
	@Override
	public ViewGroup createView(Activity activityRef, int onScreenLayout){
		if (activityRef == null || !(activityRef instanceof CaptureActivity)){
			Logger.verbose("EffectCaptureLayout", "activity == null");
			return null;
		} else{
			activity = (CaptureActivity)activityRef;
			// The string keys are the values of Context.AUDIO_SERVICE and
			// Context.LAYOUT_INFLATER_SERVICE.
			audioManager = (AudioManager)activityRef.getSystemService("audio");
			camera = activity.getCameraController();
			controlBar = activity.getControlPanel();
			controlBar.setModuleListener(this);
			controlBar.setEffectListener(this);
			controlBar.setCaptureListener(this);
			controlBar.setSettingListener(this);
			controlBar.setGalleryListener(this);
			flashModes = new ArrayList();
			// Filled before initFlashIndicator runs, which searches this list.
			camera.fillFlashModes(flashModes);
			layoutRoot = (ViewGroup)((LayoutInflater)activityRef.getSystemService("layout_inflater")).inflate(onScreenLayout, null);
			if (layoutRoot != null){
				android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(parentWidth, parentHeight);
				layoutParams.gravity = Gravity.CENTER;
				layoutRoot.setLayoutParams(layoutParams);
			}
			
			clickListener = new IndicatorClickListener(this);
			longClickListener = new IndicatorLongClickListener(this);			
			effectLayout = (LinearLayout)layoutRoot.findViewById(R.id.effect_layout);			
			homeIndicator = (ImageView)layoutRoot.findViewById(R.id.onscreen_home_indicator);
			effectIndicator = (ImageView)layoutRoot.findViewById(R.id.onscreen_effect_indicator);
			helperIndicator = (ImageView)layoutRoot.findViewById(R.id.onscreen_helper_indicator);
			effectNameText = (TextView)layoutRoot.findViewById(R.id.text_effect);
			focusIndicator = activity.getFocusView();
			// Touch events on the preview surface reach onSingleTap, onFling and onTouch of this
			// layout.
			touchHandler = new TouchGestureHandler(activity.getPreviewSurface(), this);
			homeIndicator.setVisibility(View.VISIBLE);
			effectLayout.setVisibility(View.VISIBLE);
			homeIndicator.setOnClickListener(clickListener);			
			effectIndicator.setOnClickListener(clickListener);			
			helperIndicator.setOnClickListener(clickListener);			
			effectIndicator.setOnLongClickListener(longClickListener);
			// The grid view is created in code and added to the layout's grid container, then
			// stretched to fill it.
			ViewGroup gridParent = (ViewGroup) layoutRoot.findViewById(R.id.layout_grid_line);
			gridView = new CameraGridView(activity.getApplicationContext());
			gridParent.addView(gridView);
			android.view.ViewGroup.LayoutParams gridViewLayoutParams = gridView.getLayoutParams();
			if (gridViewLayoutParams != null)
			{
				gridViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				gridViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				gridView.setLayoutParams(gridViewLayoutParams);
			}
			// These calls come last because they need clickListener, camera and flashModes, which
			// are set above.
			updateGridLines();
			initCameraSwitcher();
			initZoomBar();
			initFlashIndicator();
			return layoutRoot;
		}
	}

	@Override
	public void onShutterPress(){
		onCaptureTap();
	}

	@Override
	public void adjustZoom(float fraction){
		if (shouldShowZoomBar()){
			int maxProgress = zoomBar.getMax();
			int currentProgress = zoomBar.getProgress();
			// fraction is a share of the full bar: max 100, progress 40 and fraction 0.25 give 65. Only the
			// upper bound is clamped here.
			int progress = Math.round(currentProgress + maxProgress * fraction);
			if (progress > maxProgress)
				progress = maxProgress;
			if (progress != currentProgress)
				zoomBar.setProgress(progress);
		}
	}

	@Override
	public void onOrientationChanged(int origin, int degree, long duration){
		ViewRotator.rotateView(homeIndicator, origin, degree, duration);
		ViewRotator.rotateView(effectIndicator, origin, degree, duration);
		ViewRotator.rotateView(switcherButton, origin, degree, duration);
		ViewRotator.rotateView(flashModelIndicator, origin, degree, duration);
		ViewRotator.rotateView(helperIndicator, origin, degree, duration);
		rotateZoomBar(degree);
	}

	@Override
	public void onCaptureClick(View view)
	{
		onCaptureTap();
	}

	/**
	 * A null item is ignored. When another activity started this one, the image goes back to it.
	 * With previews turned off, only the control bar thumbnail is updated. Otherwise the activity
	 * shows its preview.
	 */
	protected void onPhotoCaptured(ImageItem imageItem)
	{
		if (imageItem != null){
			if (activity.getCallingActivity() != null){
				imageItem.saveThumbnail();
				returnResultToCaller(imageItem.getTempPath());
				return;
			} else if (!SharedPrefsUtil.getBoolean("preview", true)){
				imageItem.saveThumbnail();
				controlBar.loadGalleryThumbnail(imageItem.getTempPath());
				activity.updateFlash();
			} else{
				activity.onPhotoCaptured(imageItem);
			}
			return;
		}
	}

	/**
	 * When the list has one mode or none, nextFlashMode gives null, and null is stored and passed
	 * to the camera.
	 */
	protected void setFlashMode(String flashMode){
		updateFlashIcon(flashMode);
		SharedPrefsUtil.putString("CameraFlash", flashMode);
		activity.getCameraController().setFlashMode(flashMode);
	}

	/**
	 * The stored front-camera flag comes from the camera's own state after the switch, not from
	 * the argument. The zoom bar shows for a back camera and hides for a front one, each with a
	 * fade.
	 */
	public void onCameraSwitched(boolean front){
		resetState();
		activity.setFrontCamera(front);
		SharedPrefsUtil.putBoolean("CameraFront", camera.isFrontCamera());
		if (isZoomSupported()){
			if (zoomBar != null && !camera.isFrontCamera()){
				ZoomSeekBarListener zoomSeekListener = new ZoomSeekBarListener(this);
				zoomBar.setOnSeekBarChangeListener(zoomSeekListener);
				zoomBarLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadein));
				zoomBarLayout.setVisibility(View.VISIBLE);
   			} else if (camera.isFrontCamera()){
   				zoomBarLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadeout));
                zoomBarLayout.setVisibility(View.GONE);
   			} else if (zoomBar != null && !camera.isFrontCamera()){
   				zoomBarLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadein));
                zoomBarLayout.setVisibility(View.VISIBLE);
   			}
		}
		if (camera.isFrontCamera() || !camera.isTorchSupported()){
			flashModelIndicator.setOnClickListener(clickListener);
			flashModelIndicator.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadeout));
			flashModelIndicator.setVisibility(View.GONE);
		} else{
			flashModelIndicator.setOnClickListener(clickListener);
			flashModelIndicator.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fadein));
			flashModelIndicator.setVisibility(View.VISIBLE);
		    // The index is read again from the stored preference for the camera now in use.
		    flashModeIndex = findFlashModeIndex();
		}
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY, View view){
		return false;
	}

	@Override
	public boolean onSingleTap(MotionEvent motionevent, View view){
		if (view == activity.getPreviewSurface()){
			toggleCapture();
		}
		return false;
	}

	@Override
	public boolean onResult(CaptureParams captureparams, CameraCapture cameracapture){
		boolean bflag = false;
		boolean flag = true;
		// Results are handled only when captureModule is 0. It returns true for the listed modes and
		// false otherwise, including for unknown modes.
		if (captureparams.captureModule == 0)
		{
			switch (captureparams.mode)
			{
			// Mode -1 clears state, progress and the focus ring, but does not re-enable the
			// controls.
			case -1:
				resetState();
				activity.hideProgress();
				focusIndicator.setVisibility(View.GONE);
				break;

			case 0: // '\0'
				focusIndicator.setVisibility(View.GONE);
				// With status 1 the progress stays up and controls stay disabled, waiting for
				// a later result.
				if (captureparams.status == 1){
					activity.showProgress();
					break;
				}
				enableControls();
				activity.hideProgress();
				break;

			// Mode 1 is the finished photo. Controls come back before the item is routed, and the
			// system sound is unmuted afterwards.
			case 1: // '\001'
				activity.hideProgress();
				enableControls();
				if (captureparams.payload instanceof ImageItem)
				{
					onPhotoCaptured((ImageItem)captureparams.payload);
				}
				unmuteSound();
				break;

			// Mode 3 is a focus result. Extra 0 goes straight on to capturePhoto with the controls
			// still disabled; any other extra re-enables them without taking a photo.
			case 3: // '\003'
				Logger.verbose("EffectCaptureLayout", "AutoFocus = " + captureparams.status);
				if (captureparams.extra == 0)
					bflag = true;
				focusIndicator.setVisibility(View.GONE);
				container.invalidate();
				if (bflag)
				{
					capturePhoto();
					break;
				}
				enableControls();
				break;

			default:
				flag = false;
				break;
			}
			// The focus flag set above is overwritten here, so the return value only tells whether
			// the mode was one of the listed ones.
			bflag = flag;
		}
		return bflag;
	}

	@Override
	public void toggleCapture(){
		if (SharedPrefsUtil.getBoolean("touch", false))
			onCaptureTap();
		else if (camera.isFocusSupported())
			startFocus();
	}

	@Override
    public boolean onTouch(MotionEvent motionevent, View view){
    	return false;
    }

	/**
	 * The label falls back to None when the preset has no name resource, and the effect is always
	 * applied to the camera.
	 */
	protected void updateEffectName(int effectId){
		String name = "None";
		int nameRes = EffectPresets.findPresetNameRes(effectId);
		if (nameRes != 0)
			name = activity.getString(nameRes);
		activity.getCameraController().setEffect(effectId);
		effectNameText.setText(name);
	}
	
	@Override
	public void onEffectClick(View view){
		OnScreenLayoutManager layoutManager = OnScreenLayoutManager.getInstance();
		OnScreenFrame chooseLayout = null;
		OnScreenFrame onScreenFrame = layoutManager.getCurrentLayout();		
		if (onScreenFrame == null || onScreenFrame.getClass() != EffectChooseLayout.class)
		{	
			chooseLayout = new EffectChooseLayout(activity, container, view,  R.layout.effect_gallery);
		} else
		{
			chooseLayout = onScreenFrame;
		}
		layoutManager.showLayout(chooseLayout);
	}

	/**
	 * When the caller is the share entry activity, the image goes out through the share helper.
	 * Otherwise the file is copied to the caller's output location only when that location lies
	 * outside this app's data directory.
	 */
	protected void returnResultToCaller(String imagePath){
		if (activity.getCallingActivity().getClassName().equals("milero.hd.wxapi.WXEntryActivity")){
			Intent intent = activity.getIntent();
			WeChatShareHelper.getInstance(activity).sendImageFromBundle(imagePath, intent.getExtras());
			activity.finish();
		} else{
			Intent intent = activity.getIntent();
			
			Uri uri = intent.getParcelableExtra("output");
			if (uri != null && isOutsideAppData(uri.getPath()))
				FileUtils.copyFileByPath(imagePath, uri.getPath());
			// The caller's own intent is returned as the result data.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * Canonical paths resolve .. and links before the check. Adding the separator keeps a sibling
	 * such as /data/data/appx from matching /data/data/app. A null path or an IOException gives
	 * false, so nothing is copied.
	 */
	private boolean isOutsideAppData(String path){
		if (path == null)
			return false;
		try {
			String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A system stream at volume 0 is raised to its maximum before capture when the ringer is
	 * normal. The sound preference then decides whether to mute.
	 */
	protected void restoreVolume(boolean mute){
		if (!isRingerSilent() && audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0){
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
		}
		if (mute)
			setMuted(true);
	}

	@Override
	public void refresh(){
		// 0x4d is the effect id used when none has been stored. None (0) keeps the effect chosen
		// before it, which a long press on the indicator restores.
		int storedId = SharedPrefsUtil.getInt("effect_type_id", 0x4d);
		if (storedId != 0)
			effectTypeId = storedId;
		updateEffectName(storedId);
		updateGridLines();
		if (shouldShowZoomBar()){			
			int progress = camera.getZoom();
			int max = camera.getMaxZoom();
			if (max < 1)
				max = 1;
			int barProgress = (progress * zoomBar.getMax()) / max;
			zoomBar.setProgress(Math.round(barProgress));
		}
	}

	@Override
	public void onGalleryClick(View view)
	{
		OnScreenLayoutManager onscreenlayoutmanager = OnScreenLayoutManager.getInstance();
		onscreenlayoutmanager.showLayout(onscreenlayoutmanager.getCurrentLayout());
		Intent intent = new Intent(activity, GalleryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

    /**
     * Each view is null-checked because the views are assigned only in createView, and destroy
     * sets zoomBar to null.
     */
    protected void setOnScreenButtonsEnabled(boolean enabled){
        Logger.info("EffectCaptureLayout", "updateOnScreenBtn" + (enabled ? "true" : "false"));
        if (homeIndicator != null)
            homeIndicator.setEnabled(enabled);
        if (switcherButton != null)
            switcherButton.setEnabled(enabled);
        if (flashModelIndicator != null)
            flashModelIndicator.setEnabled(enabled);
        if (helperIndicator != null)
            helperIndicator.setEnabled(enabled);
        if (effectIndicator != null)
            effectIndicator.setEnabled(enabled);
        if (zoomBar != null)
            zoomBar.setEnabled(enabled);
    }

	@Override
	public void show()
	{
		super.show();
		Logger.info("EffectCaptureLayout", "show");
		controlBar.setAllEnabled(true);
		camera.setResultListener(this);
	}

	@Override
	public void onModuleClick(View view)
	{
		OnScreenLayoutManager onscreenlayoutmanager = OnScreenLayoutManager.getInstance();
		OnScreenFrame chooseLayout = null;
		OnScreenFrame onScreenFrame = onscreenlayoutmanager.getCurrentLayout();
		if (onScreenFrame == null || onScreenFrame.getClass() != ModelChooseLayout.class)
		{	
			chooseLayout = new ModelChooseLayout(activity, container, view, R.layout.frame_module);
		} else
		{
			chooseLayout = onScreenFrame;
		}
		onscreenlayoutmanager.showLayout(chooseLayout);		
	}

	/**
	 * The focus ring is hidden and state is reset before this layout stops receiving results.
	 */
	@Override
	public void hide()
	{
		Logger.info("EffectCaptureLayout", "dismiss");
		focusIndicator.setVisibility(View.GONE);
		resetState();
		camera.setResultListener(null);
		super.hide();
	}

	@Override
	public void onSettingClick(View view){
		OnScreenLayoutManager layoutManager = OnScreenLayoutManager.getInstance();
		OnScreenFrame chooseLayout = null;
		OnScreenFrame onScreenFrame = layoutManager.getCurrentLayout();
		if (onScreenFrame == null || onScreenFrame.getClass() != CameraSettingLayout.class)
		{
			chooseLayout = new CameraSettingLayout(activity, container, view, R.layout.setting_layout);
		} else
		{
			chooseLayout = onScreenFrame;
		}
		layoutManager.showLayout(chooseLayout);
	}

	@Override
	public void destroy(){
		if (zoomBar != null){
			zoomBar.recycleBitmaps();
			zoomBar = null;
		}
		if (touchHandler != null){
			touchHandler.release();
			touchHandler = null;
		}
		super.destroy();
	}

	

	@Override
	public void startFocus()
	{
		focusIndicator.setVisibility(View.VISIBLE);
		focusIndicator.setBackgroundResource(R.drawable.icon_focus_b);
		focusIndicator.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.focus_anim));
		disableControls();
		camera.requestFocus(true);
	}

	/**
	 * Closes any open panel first. A photo is taken only while previewing, with the camera ready
	 * and a taking state of -1; otherwise the tap does nothing and the controls stay enabled.
	 */
	public void onCaptureTap()
	{
		dismissCurrentPanel();
		if ((camera.isPreviewing()) && (isCaptureReady()) && (camera.getTakingState() == -1)){
			disableControls();
			Logger.verbose("EffectCaptureLayout", "doCapture");
			// When focus is requested, the photo is not taken here: a mode 3 result with extra
			// 0 calls capturePhoto from onResult.
			if (camera.requestFocus(false))
			{
				Logger.verbose("EffectCaptureLayout", "doCapture autoFocus");
				focusIndicator.setVisibility(View.VISIBLE);
				focusIndicator.setBackgroundResource(R.drawable.icon_focus_b);
				focusIndicator.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.focus_anim));
			} else
			{
				Logger.verbose("EffectCaptureLayout", "doCapture takePhoto");
				capturePhoto();
			}
		}
	}

    /**
     * Has no body here. It is called on a camera switch, on hide and on mode -1 results.
     */
    public void resetState(){
        
    }

	/**
	 * Ignored when the preview is not running. restoreVolume runs first, with the sound preference
	 * as the mute flag.
	 */
	protected void capturePhoto(){
		if (camera.isPreviewing())
		{
			restoreVolume(SharedPrefsUtil.getBoolean("sound", false));
			// A front camera on a device that also has back cameras takes this branch and captures
			// through takePreviewPhoto rather than takePhoto.
			if (camera.isFrontCamera() && CameraHolder.getBackCameraCount() > 0)
			{
				// Play the shutter sound manually on this path
				if (!isRingerSilent())
				{
					// The system click sound file is used when it exists, and the bundled sound
					// otherwise.
					if ((new File("/system/media/audio/ui/camera_click.ogg")).exists())
						AppUtils.captureSound("/system/media/audio/ui/camera_click.ogg");
					else
						AppUtils.captureSound(R.raw.take_picture);
				}
				camera.takePreviewPhoto(null, 0.0F, 0.0F);
			} else
			{
				camera.takePhoto(null, 0.0F, 0.0F);
			}
		}
	}

	protected boolean isZoomSupported(){
		return activity.getCameraController().isZoomSupported();
	}

	/**
	 * Zoom unsupported gives false. A front camera gives false unless there are no back cameras: a
	 * front camera with zoom and no back cameras gives true.
	 */
	protected boolean shouldShowZoomBar(){
		boolean show = activity.getCameraController().isZoomSupported();
		if (show)
		{
			if (activity.getCameraController().isFrontCamera())
				show = false;
			if (CameraHolder.getBackCameraCount() < 1)
				show = true;
		}
		return show;
	}

	/**
	 * False when createView has not set the activity.
	 */
	protected boolean isCaptureReady()
	{
		return activity != null && activity.isCameraReady();
	}

	/**
	 * Turns off the on-screen buttons, the control bar and preview taps together; enableControls
	 * undoes all three.
	 */
	protected void disableControls()
	{
		setOnScreenButtonsEnabled(false);
		controlBar.setAllEnabled(false);
		activity.setPreviewClickable(false);
	}

	protected void enableControls()
	{
		setOnScreenButtonsEnabled(true);
		controlBar.setAllEnabled(true);
		activity.setPreviewClickable(true);
	}

	/**
	 * Passing the current frame to showLayout is how an open panel is closed before capture.
	 */
	protected void dismissCurrentPanel()
	{
		OnScreenFrame onscreenframe = OnScreenLayoutManager.getInstance().getCurrentLayout();
		if (onscreenframe != null)
			OnScreenLayoutManager.getInstance().showLayout(onscreenframe);
	}

	// The ringer mode is read once and cached for later checks
	protected boolean isRingerSilent()
	{
		// Any mode other than normal, including vibrate, counts as silent. The cached value is not
		// updated when setMuted changes the ringer.
		boolean silent = false;
		if (ringerMode == -1)
			ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
			silent = false;
		else
		silent = true;
		return silent;
	}

	/**
	 * Undoes the mute that capturePhoto applies when the sound preference is on; onResult calls it
	 * after a finished photo.
	 */
	protected void unmuteSound()
	{
		setMuted(false);
	}
}
