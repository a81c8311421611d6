/*
 * Runs the camera screen. It opens the camera on a background thread and shows the preview in one
 * of two ways: a CameraPreview when live effect is on, or a plain SurfaceView sized to the
 * camera's aspect ratio. It also hosts the capture-mode layouts that OnScreenLayoutManager
 * switches between. The lifecycle drives the camera: onResume and gaining window focus post
 * MSG_OPEN_CAMERA, openCamera starts StartPreviewRunnable, and onPause drops pending messages,
 * waits for that thread, then stops and resets the CameraCapture. The shared flags paused,
 * restarting and shotTaken control reopening, key handling and torch changes. Hardware keys drive
 * focus, shutter and zoom on the current ModelLayout, and a captured photo is shown in a
 * ResultMode.
 */
package milero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.CameraCapture;
import com.camera.CameraPreview;
import com.camera.ImageItem;
import com.camera.ImageQueue;
import com.velraria.DeviceHelper;
import com.cynoza.DisplayCompat;
import com.lanranex.CameraException;
import com.lanranex.CameraHolder;
import com.lanranex.Size;
import com.ui.TouchOverlayView;
import com.util.AppUtils;
import com.util.Logger;
import com.util.MenuPopup;
import com.util.OrientationManager;
import com.util.SharedPrefsUtil;

import java.util.ArrayList;

import milero.activity.share.ShareActivity;
import milero.dialog.MuteDialog;
import milero.dialog.TipDialog;
import milero.hd.R;
import milero.capture.AutoCaptureLayout;
import milero.capture.CameraSettingLayout;
import milero.capture.CaptureControlBar;
import milero.capture.EffectCaptureLayout;
import milero.capture.ModelLayout;
import milero.capture.OnScreenFrame;
import milero.capture.OnScreenLayoutManager;
import milero.capture.PanoramaLayout;
import milero.capture.ResultMode;
import milero.capture.TapGestureHandler;
import milero.capture.TiltShiftMode;
import milero.share.net.ShareHelper;

public class CaptureActivity extends BaseActivity
{
    // ***************************************************************
    // * 消息常量
    // ***************************************************************
    
    final static int MSG_OPEN_CAMERA        = 1101;
    final static int MSG_CAMERA_ERROR       = 1103;
    final static int MSG_RESET_BACK_FLAG    = 1105;
    final static int MSG_DELAY_RESUME       = 1106;
    final static int MSG_PERF_WORKAROUND    = 1107;
    final static int MSG_SWITCH_LIVE        = 1108;
    final static int MSG_LIVE_TIP_CLOSED    = 1109;
    final static int MSG_CAMERA_SAFE_EDGE = 1110;
    final static int MSG_CAMERA_SAFE_TIMES =1111;
    /**
     * Created in onCreate as a CaptureHandler, and every MSG_ code above is posted to it. onPause
     * removes the open, resume, workaround and safe-edge messages so none of them runs after
     * pausing.
     */
    Handler handler;
    
    // ***************************************************************
    // * 内部成员变量
    // ***************************************************************
   // 打开相机,预览和拍照
    CameraCapture cameraController;
    
    /**
     * Built in onCreateOptionsMenu; onPause dismisses it only if it exists.
     */
    private MenuPopup optionsMenu;
    
    /**
     * Its listener is cleared in onDestroy.
     */
    private TapGestureHandler shutterState;
    
    /**
     * Released and set to null in onDestroy.
     */
    CaptureControlBar controlPanel;
    
    // 是否已按过一次返回键
    boolean backPressedOnce;
    
    // 是否已经拍下
    boolean shotTaken;
    
    // 是否处于暂停状态
    boolean paused;
    
    // 是否正在重启预览
    private boolean restarting;
    
    // 当前拍摄模块
    private int captureModule;

    /**
     * Set only through setFocusPoint, which stores a copy; it stays null until the first call.
     */
    private PointF focusPoint;

    /**
     * Only stored and returned by setZoom and getZoom; nothing else in this class reads it.
     */
    private float zoom;

    /**
     * Only stored and returned by setRotation and getRotation.
     */
    private int rotation;
    
    // 打开摄像头的线程
    private Thread cameraThread;
    
    /**
     * Parent of the preview views: updateLiveEffect adds and removes the CameraPreview and
     * SurfaceView here, and showProgress centres the spinner against its size.
     */
    private FrameLayout realtimeContainer;
    
    /**
     * Holds the touch overlay at index 0 and is the host passed to every capture layout and to the
     * result layout.
     */
    private FrameLayout frameContainer;
    
    /**
     * Covers the preview while paused, while progress shows with live effect off, and in plain
     * SurfaceView mode until layoutPreview hides it once the preview is running.
     */
    private View blackView;
    
    private ImageView focusView;
    
    /**
     * Mirrors the "live_effect" preference as last applied by updateLiveEffect. onModeChanged
     * compares the two to decide whether a switch is needed.
     */
    private boolean liveEffectOn;
    
    /**
     * Created when live effect is turned on and removed when it is turned off. setPreviewClickable
     * and getPreviewSurface prefer it over surfaceView.
     */
    private CameraPreview previewView;
    
    /**
     * In live mode this is a 1x1 placeholder that exists only when PreviewState is above 1.
     * Otherwise it is the visible preview, sized to previewWidth x previewHeight. In both cases
     * cameraController is registered as its SurfaceHolder callback.
     */
    private SurfaceView surfaceView;
    
    /**
     * Size passed to the capture layouts. layoutPreview sets it to the aligned preview size, or in
     * live mode to the whole area above the bottom bar.
     */
    private int displayWidth;
    
    private int displayHeight;
    
    /**
     * Starts as the preview size requested in onCreate. layoutPreview then replaces it with the
     * on-screen size, which is also used when a plain SurfaceView is created.
     */
    private int previewWidth;
    
    private int previewHeight;
    
    /**
     * At most one dialog is tracked. While it is non-null, the volume keys do nothing.
     */
    private Dialog progressDialog;
    
    // 下方工具条的实际高度
    private int bottomBarHeight;
    
    @Override
    public void onDestroy()
    {
        // Shared singletons are emptied first: the queued images, the model layout and the current
        // overlay are hidden and the layout manager cleared. Then the surface callback is removed,
        // and only after that is cameraController released and nulled.
        ImageQueue.getInstance().clear();
        ModelLayout layout = OnScreenLayoutManager.getInstance().getModelLayout();
        if (layout != null) {
            layout.hide();
            layout.clearFadeAnimation();
            layout.destroy();
        }

        OnScreenFrame dialog = OnScreenLayoutManager.getInstance().getCurrentLayout();
        if (dialog != null) {
            dialog.hide();
            dialog.clearFadeAnimation();
        }
        OnScreenLayoutManager.getInstance().clear();

        if (surfaceView != null) {
            // Unregistering before release keeps surface events from reaching a released
            // controller.
            surfaceView.getHolder().removeCallback(cameraController);
        }

        shutterState.setListener(null);
        OrientationManager.getInstance().release(this);
        controlPanel.release();
        controlPanel = null;
        cameraController.setResultListener(null);
        cameraController.release();
        cameraController = null;
        previewView = null;
        surfaceView = null;
        Logger.verbose("CaptureActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.verbose("CaptureActivity", "onResume");
        
        if (previewView != null) {
            previewView.onResume();
        }
        
        // paused is cleared and the controller unsuspended before the open is posted, because
        // openCamera returns at once while paused.
        paused = false;
        cameraController.setSuspended(false);
        ModelLayout layout = OnScreenLayoutManager.getInstance().getModelLayout();
        if (layout != null) {
            layout.onResume();
        }
        
        controlPanel.loadGalleryThumbnail(null);

        OrientationManager.getInstance().enable();
        
        // The open is posted only when the window has focus; otherwise onWindowFocusChanged posts
        // it once focus arrives.
        if (hasWindowFocus() && !cameraController.isPreviewing()) {
            handler.sendEmptyMessage(MSG_OPEN_CAMERA);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Logger.info("CaptureActivity", "onWindowFocusChanged, hasFocus:" + hasFocus);
        
        // Second trigger for opening the camera, covering resumes where focus arrives after
        // onResume. Nothing is posted while a preview is already running.
        if (hasFocus && !cameraController.isPreviewing()) {
            handler.sendEmptyMessage(MSG_OPEN_CAMERA);
        }
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        
        setContentView(R.layout.activity_capture);
        
        realtimeContainer = (FrameLayout) findViewById(R.id.layout_realtime);
        frameContainer = (FrameLayout) findViewById(R.id.layout_frame);
        focusView = (ImageView) findViewById(R.id.view_focus);
        blackView = findViewById(R.id.view_black);
        
        // Devices matching isDeviceFlagSet pass orientation mode 0; all others pass 2.
        int orientationMode = isDeviceFlagSet() ? 0 : 2;
        OrientationManager.getInstance().acquire(this, orientationMode);
        
        controlPanel = new CaptureControlBar(getApplicationContext(), (ViewGroup) findViewById(R.id.layout_camera_control));
        
        // The camera facing is restored from "CameraFront"; the back camera is the default.
        boolean camFront = SharedPrefsUtil.getBoolean("CameraFront", false);
        cameraController = new CameraCapture(getApplicationContext());
        cameraController.setFrontCamera(camFront);
        
        handler = new CaptureHandler(this);
        
        int orientation = DisplayCompat.getDisplayRotation(getWindowManager().getDefaultDisplay());
        // The control bar must exist before its parent height is read. That height is subtracted
        // from the long side to give the requested preview size, e.g. a 1080x1920 screen with a
        // 240 px bar requests 1080x1680.
        bottomBarHeight = controlPanel.getParentHeight();
        
        cameraController.setOrientation(orientation);
        previewWidth = AppUtils.getScreenShortSide();
        previewHeight = AppUtils.getScreenLongSide() - bottomBarHeight;
        cameraController.setPreviewSize(previewWidth, previewHeight);
        
        shutterState = new TapGestureHandler();
        addTouchOverlay(frameContainer);

        // Posted to run one second after creation; onPause removes it if it has not run yet.
        handler.sendEmptyMessageDelayed(MSG_CAMERA_SAFE_EDGE, 1000);

    }
    
    // 高 8 位为 0x07 的设备
    private boolean isDeviceFlagSet() {
        // Masks the top byte of the device id; the result is true only when that byte equals 0x07.
        return (DeviceHelper.deviceId & 0xFF000000) == 0x07000000;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A new popup is built each time the menu is created, and onMenuOpened relies on it
        // existing.
        optionsMenu = new MenuPopup(this);
        optionsMenu.onCreateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        return optionsMenu.togglePopup(featureId, menu, findViewById(R.id.layout_root));
    }
    
    
    @Override
    public void onPause()
    {
        // Order matters here. The controller is suspended and pending open, resume and workaround
        // messages are dropped so no new open starts. Then the opening thread is joined (for up to
        // one second) before stopPreview and reset, so the preview is not stopped while that
        // thread may still be starting it.
        Logger.verbose("CaptureActivity", "onPause");
        
        if (previewView != null) {
            previewView.onPause();
        }
        
        blackView.setVisibility(View.VISIBLE);
        paused = true;
        
        ModelLayout layout = OnScreenLayoutManager.getInstance().getModelLayout();
        // Only an EffectCaptureLayout has its state reset; a null or other layout is left as it
        // is.
        if (layout != null && layout instanceof EffectCaptureLayout) {
            EffectCaptureLayout mode = (EffectCaptureLayout) layout;
            mode.resetState();
        }
        
        cameraController.setSuspended(true);
        handler.removeMessages(MSG_OPEN_CAMERA);
        handler.removeMessages(MSG_DELAY_RESUME);
        handler.removeMessages(MSG_PERF_WORKAROUND);
        
        joinCameraThread();
        cameraController.stopPreview();
        cameraController.reset();
        
        OrientationManager.getInstance().disable();
        
        hideProgress();
        
        handler.removeMessages(MSG_CAMERA_SAFE_EDGE);
        
        if (optionsMenu != null) {
            optionsMenu.dismiss();
        }
        
        super.onPause();
    }
    
    public void setFrontCamera(boolean front)
    {
        // Ignored on devices without a back camera. The controller is reset only when the facing
        // actually changes, but MSG_OPEN_CAMERA is posted in every other case.
        if (!CameraHolder.hasBackCamera()) {
            return;
        }
        
        if (cameraController.isFrontCamera() != front) {
            cameraController.stopPreview();
            cameraController.reset();
            cameraController.setFrontCamera(front);
        }
        
        handler.sendEmptyMessage(MSG_OPEN_CAMERA);
    }
    
    public void updateFlash()
    {
        // Has an effect only when the saved flash mode is "torch": the flash is switched off and
        // then back to torch, which reapplies it.
        turnOffTorch();
        restoreTorch();
    }
    
    public void setPreviewClickable(boolean clickable)
    {
        // Clicks go to the CameraPreview when there is one, otherwise to the SurfaceView; with
        // neither, nothing changes.
        if (previewView != null) {
            previewView.setClickable(clickable);
        } else if (surfaceView != null) {
            surfaceView.setClickable(clickable);
        }
    }
    
    public void showProgress()
    {
        // Pixel size of the dp_1 dimension. The dialog is pinned to the top-left, then offset so a
        // 60 dp box sits in the centre of realtimeContainer: for 1080x1680 at density 3,
        // x=(1080-180)/2=450 and y=(1680-180)/2=750.
        float density = getResources().getDimension(R.dimen.dp_1);
        // Dismisses any earlier dialog first, so only one is ever tracked.
        hideProgress();
        progressDialog = new MuteDialog(this, R.style.Dialog_Theme_Translate);
        progressDialog.setContentView(R.layout.square_dialog_progress);
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.y = (int) (realtimeContainer.getHeight() - 60 * density) / 2;
        lp.x = (int) (realtimeContainer.getWidth() - 60 * density) / 2;
        progressDialog.onWindowAttributesChanged(lp);
        progressDialog.show();
        
        // With live effect on, the black cover is not used.
        if (!liveEffectOn) {
            blackView.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideProgress()
    {
        // Does nothing to the dialog when none is shown. With live effect off it also removes the
        // black cover, uncovering the preview.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        if (!liveEffectOn) {
            blackView.setVisibility(View.GONE);
        }
    }
    
    public void showLiveDialog()
    {
        // The "show_live_dialog" counter allows the tip to show once: with count 0 it is raised to
        // 1 and the tip shown; any later call sees 1 and returns.
        int count = SharedPrefsUtil.getInt("show_live_dialog", 0);
        if (count < 1) {
            SharedPrefsUtil.putInt("show_live_dialog", ++count);
            TipDialog dialog = new TipDialog(this, R.style.DialogStyle);
            dialog.setMessage(R.string.dialog_live_message);
            dialog.show();
            
            // Dismissing or cancelling the tip posts MSG_LIVE_TIP_CLOSED to the handler.
            Message msg = handler.obtainMessage(MSG_LIVE_TIP_CLOSED);
            dialog.setDismissMessage(msg);
            dialog.setCancelMessage(msg);
        }
    }
    
    public void layoutPreview()
    {
        // 预览未开启
        if (cameraController == null || !cameraController.isPreviewing()) {
            Logger.verbose("CaptureActivity", "layoutSurfaceView camera not preview");
            return;
        }
        
        // Reached only while previewing, so the cover is lifted once frames exist.
        blackView.setVisibility(View.GONE);
        
        int width = AppUtils.getScreenShortSide();
        int height = AppUtils.getScreenLongSide() - bottomBarHeight;
        if (previewView == null) {
            // 相机实际 Preview 尺寸
            Size prevSize = cameraController.getPreviewSize();
            int prevH = prevSize.height;
            int prevW = prevSize.width;
            displayWidth = width;
            displayHeight = height;
            
            // Camera sizes are landscape, so width and height swap. A preview whose width already
            // equals the area height and whose height fits the area width is used as is, e.g.
            // 1680x1008 on a 1080x1680 area gives 1008x1680.
            if (prevW == height && prevH <= width) {
                previewWidth = prevH;
                previewHeight = prevW;
                displayWidth = previewWidth;
                displayHeight = previewHeight;
            } else {
                // 按预览比例缩放到可用区域内
                if (prevH * height < prevW * width) {
                    // Comparing cross products avoids division. On a 1080x1680 area, a 1920x1080
                    // camera gives 1080*1680 = 1814400 < 1920*1080 = 2073600, so the height is
                    // filled and the width becomes 1080*1680/1920 = 945.
                    previewWidth = prevH * height / prevW;
                    previewHeight = height;
                } else {
                    previewWidth = width;
                    previewHeight = width * prevW / prevH;
                }
                
                // 尺寸按 4 对齐
                previewHeight = previewHeight + 3 >> 2 << 2;
                // Addition binds tighter than the shifts, so both values round up to a multiple of
                // 4: 945 becomes 948, and 1680 stays 1680.
                previewWidth = previewWidth + 3 >> 2 << 2;
                displayWidth = previewWidth;
                displayHeight = previewHeight;
            }
            
            Logger.info("CaptureActivity", "layoutSurfaceView : " + previewWidth + "x" + previewHeight);
            layoutSurface(surfaceView, previewWidth, previewHeight);
        } else {
            // In live mode the CameraPreview fills the whole area above the bottom bar.
            displayWidth = width;
            displayHeight = height;
            previewWidth = width;
            previewHeight = height;
        }
        
        // A ResultMode on screen is left in place rather than replaced by a capture layout.
        if (!(OnScreenLayoutManager.getInstance().getCurrentLayout() instanceof ResultMode)) {
            createCaptureLayout(displayWidth, displayHeight);
        }
    }
    
    // 按保存的拍摄模块创建对应的拍摄界面
    private void createCaptureLayout(int width, int height)
    {
        // The module comes from "CaptureModule". -1 (never saved) and 0 both give the effect
        // layout; 1 gives panorama, 3 auto capture and 6 tilt-shift. The controller is told the
        // same number. Any other value leaves mode null, and null is what gets passed to
        // switchModelLayout.
        EffectCaptureLayout mode = null;
        captureModule = SharedPrefsUtil.getInt("CaptureModule", -1);
        switch (captureModule) {
            case -1:
                cameraController.setCaptureModule(0);
                mode = new EffectCaptureLayout(this, frameContainer, width, height, R.layout.priority_indicators);
                break;
            case 0:
                cameraController.setCaptureModule(0);
                mode = new EffectCaptureLayout(this, frameContainer, width, height, R.layout.priority_indicators);
                break;
            case 1:
                cameraController.setCaptureModule(1);
                mode = new PanoramaLayout(this, frameContainer, width, height, R.layout.panorama_indicators);
                break;
            case 3:
                cameraController.setCaptureModule(3);
                mode = new AutoCaptureLayout(this, frameContainer, width, height, R.layout.auto_indicators);
                break;
            case 6:
                cameraController.setCaptureModule(6);
                mode = new TiltShiftMode(this, frameContainer, width, height, R.layout.tiltshift_indicators);
                break;
            default:
                break;
        }
        OnScreenLayoutManager.getInstance().switchModelLayout(mode);
    }

    public void onPhotoCaptured(ImageItem item)
    {
        // Setting shotTaken blocks further shutter-key presses in onKeyDown and makes
        // restartPreview switch the torch off.
        shotTaken = true;
        ResultMode mode = new ResultMode(this, frameContainer, null);
        mode.setModeListener(new CaptureResultListener(this, item));
        mode.showItem(item);
        OnScreenLayoutManager.getInstance().showLayout(mode);
    }
    
    // 实时效果设置改变后切换预览
    public void onModeChanged(OnScreenFrame layout)
    {
        // Only the settings layout triggers a check. A switch is posted only when the saved
        // preference differs from the state currently applied.
        if (layout instanceof CameraSettingLayout) {
            boolean currOn = SharedPrefsUtil.getBoolean("live_effect", true);
            if (currOn != liveEffectOn) {
                handler.sendEmptyMessage(MSG_SWITCH_LIVE);
            }
        }
    }

    final void showCaptureError()
    {
        TipDialog prompt = new TipDialog(this, R.style.DialogStyle);
        prompt.setMessage(R.string.capture_error_msg);
        prompt.setCallback(new HomeRedirectListener(this, prompt));
        // Not cancelable, so the dialog can only be left through its HomeRedirectListener
        // callback.
        prompt.setCancelable(false);
        prompt.show();
    }
    
    // 恢复闪光灯
    final void restoreTorch()
    {
        // The default "auto" leaves the flash untouched; only "torch" is reapplied.
        String camFlash = SharedPrefsUtil.getString("CameraFlash", "auto");
        if (camFlash.equals("torch")) {
            cameraController.setFlashMode(camFlash);
        }
    }

    // 关闭闪光灯
    private void turnOffTorch()
    {
        String camFlash = SharedPrefsUtil.getString("CameraFlash", "auto");
        if ((camFlash.equals("torch"))) {
            // Switches the flash off only when the saved mode is "torch"; other modes are left
            // alone.
            cameraController.setFlashMode("off");
        }
    }
    
    // 尝试重启预览
    final boolean restartPreview()
    {
        if (handler != null) {
            // Cancels any pending MSG_CAMERA_SAFE_TIMES and sets restarting. Until this method
            // ends, openCamera returns early and isCameraReady reports false.
            handler.removeMessages(MSG_CAMERA_SAFE_TIMES);
        }
        restarting = true;
        if (!cameraController.isPreviewing()) {
            try {
                // If paused meanwhile, startPreview is skipped and the result is just the current
                // preview state.
                if (!paused) {
                    cameraController.startPreview();
                }
            } catch (CameraException e) {
                Logger.error("CaptureActivity", e.getMessage());
                if (!paused) {
                    handler.sendEmptyMessage(MSG_CAMERA_ERROR);
                }
            } catch (Exception e) {
                Logger.error("CaptureActivity", e.getMessage());
            } catch (Error e) {
                Logger.error("CaptureActivity", e.getMessage());
            }
        }
        
        // With a running preview, the workaround message is posted now and MSG_CAMERA_SAFE_TIMES
        // one second later; the next call removes the latter again.
        if (!paused && cameraController.isPreviewing() && handler != null) {
            handler.sendEmptyMessage(MSG_PERF_WORKAROUND);
            handler.sendEmptyMessageDelayed(MSG_CAMERA_SAFE_TIMES, 1000);
        }

        restarting = false;

        // 拍摄后关闭手电筒模式
        if (shotTaken) {
            turnOffTorch();
        }

        return cameraController.isPreviewing();
    }
    
    private void layoutSurface(SurfaceView surfaceView, int surfaceW, int surfaceH) {
        // A null view or missing LayoutParams skips the resize; otherwise the view is centred in
        // its FrameLayout parent at the given size.
        if (surfaceView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (lp != null) {
            lp.width = surfaceW;
            lp.height = surfaceH;
            lp.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(lp);
        }
        surfaceView.invalidate();
    }
    
    private void updateLiveEffect()
    {
        // Applies the "live_effect" preference. When it has changed, the old SurfaceView is
        // dropped first, because its role differs between the two modes.
        boolean currOn = SharedPrefsUtil.getBoolean("live_effect", true);
        if (liveEffectOn != currOn) {
            liveEffectOn = currOn;
            if (surfaceView != null) {
                surfaceView.getHolder().removeCallback(cameraController);
                realtimeContainer.removeView(surfaceView);
                surfaceView = null;
            }
        }
        
        if (liveEffectOn) {
            if (previewView == null) {
                previewView = new CameraPreview(this);
                realtimeContainer.addView(previewView);
                cameraController.setPreviewView(previewView);
            }
            
            previewView.setRotation(2);
            layoutSurface(previewView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            
            int previewState = SharedPrefsUtil.getInt("PreviewState", 0);
            // With PreviewState above 1, a 1x1 SurfaceView is placed behind the CameraPreview at
            // index 0 and also registered as a surface callback.
            if (previewState > 1 && surfaceView == null) {
                // 1x1 的占位 SurfaceView
                surfaceView = new SurfaceView(this);
                realtimeContainer.addView(surfaceView, 0);
                surfaceView.getHolder().addCallback(cameraController);
                surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                layoutSurface(surfaceView, 1, 1);
                surfaceView.setVisibility(View.VISIBLE);
            }
        } else {
            if (previewView != null) {
                cameraController.setPreviewView((CameraPreview) null);
                realtimeContainer.removeView(previewView);
                previewView = null;
            }
            
            // The plain SurfaceView takes the last computed preview size; layoutPreview resizes it
            // once the preview runs.
            if (surfaceView == null) {
                surfaceView = new SurfaceView(this);
                realtimeContainer.addView(surfaceView);
                surfaceView.getHolder().addCallback(cameraController);
                surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                layoutSurface(surfaceView, previewWidth, previewHeight);
                surfaceView.setVisibility(View.VISIBLE);
            }
            
            // Stays covered until layoutPreview hides it.
            blackView.setVisibility(View.VISIBLE);
        }
    }
    
    void openCamera(boolean recreate)
    {
        // Returns while paused or restarting. A running preview is kept unless recreate is true,
        // in which case the controller is reset first. Views are prepared on the main thread
        // before the thread starts.
        if (paused || restarting) {
            return;
        }
        
        if (cameraController.isPreviewing()) {
            if (!recreate) {
                return;
            }
            
            cameraController.reset();
        }
        
        updateLiveEffect();
        
        // Only the newest thread reference is kept for joinCameraThread.
        cameraThread = new Thread(new StartPreviewRunnable(this));
        cameraThread.setName("openCamera");
        cameraThread.start();
    }
    
    private void joinCameraThread()
    {
        if (cameraThread != null) {
            try {
                // Waits at most one second; after that the reference is dropped whether or not the
                // thread has finished. An interrupt is printed and otherwise ignored.
                cameraThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cameraThread = null;
        }
    }
    
    private void addTouchOverlay(ViewGroup layout)
    {
        TouchOverlayView layer = new TouchOverlayView(this);
        // Added at index 0, so the overlay lies under the other children of frameContainer while
        // filling it. Its size changes go to SizeChangedListener.
        layout.addView(layer, 0);
        ViewGroup.LayoutParams lp = layer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layer.setLayoutParams(lp);
        layer.setSizeChangedListener(new SizeChangedListener(this));
    }
    
    void openPuzzleEditor(ImageItem item)
    {
        // A null item does nothing. Any open PuzzleActivity is finished before a new one starts
        // with a one-item "image_paths" list holding the temp path.
        if (item != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(item.getTempPath());
            ActivityStack.finishActivitiesOf(PuzzleActivity.class);
            Intent intent = new Intent(this, PuzzleActivity.class);
            intent.putStringArrayListExtra("image_paths", list);
            startActivity(intent);
        }
    }
    
    void shareCapture(ImageItem item)
    {
        if (item != null) {
            String path = item.getTempPath();
            // "oneshot_share_swit" (default false) selects the share dialog instead of
            // ShareActivity.
            boolean oneshot = SharedPrefsUtil.getBoolean("oneshot_share_swit", false);
            if (oneshot) {
                ShareHelper.showShareDialog(path, this);
            } else {
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra("image_path", path);
                startActivity(shareIntent);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        // The voice-call stream is set for the keys handled here; keys passed to the superclass
        // switch to ring.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                OnScreenFrame dialog = OnScreenLayoutManager.getInstance().getCurrentLayout();
                // With an overlay on screen, back is always consumed, and the overlay goes to
                // showLayout unless it consumes back itself.
                if (dialog != null) {
                    boolean consume = dialog.consumesBack();
                    if (!consume) {
                        OnScreenLayoutManager.getInstance().showLayout(dialog);
                    }
                } else {
                    if (ActivityStack.size() > 1) {
                        finish();
                    } else if (!backPressedOnce) {
                        showToast(R.string.common_back_exit);
                        handler.sendEmptyMessageDelayed(MSG_RESET_BACK_FLAG, 3000);
                        backPressedOnce = true;
                        return consumed;
                    } else {
                        ActivityStack.exitApp(this);
                    }
                }
                consumed = true;
                break;
            }
            case KeyEvent.KEYCODE_FOCUS: {
                // focusKeyHeld ignores key repeats until onKeyUp, and the key is always reported
                // as consumed.
                if (!focusKeyHeld && !isModeBusy()) {
                    focusKeyHeld = true;
                    
                    ModelLayout layout = OnScreenLayoutManager.getInstance().getModelLayout();
                    // Focus is skipped while a panorama is being taken.
                    consumed = cameraController.getTakingState() == 1;
                    if (!consumed && layout != null) {
                        layout.startFocus();
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // shutterKeyHeld and the 1000 ms interval check block repeats. No press reaches
                // the layout after a shot is taken or while an overlay shows.
                if (!shutterKeyHeld && keyIntervalPassed(1000)) {
                    if (!isModeBusy() && !shotTaken) {
                        shutterKeyHeld = true;
                        
                        ModelLayout layout = OnScreenLayoutManager.getInstance().getModelLayout();
                        if (layout != null) {
                            layout.onShutterPress();
                        }
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // Volume keys zoom in steps of 0.1 only while previewing and not taking. They are
                // consumed in every case, so they never change the volume here.
                if (cameraController.isPreviewing() && cameraController.getTakingState() == -1) {
                    // 预览时音量键控制缩放
                    if (progressDialog != null) {
                        return true;
                    }
                    
                    // 如果当前 Layout 正在 Showing, 无效
                    if (isModeBusy()) {
                        return true;
                    }

                    ModelLayout layout = OnScreenLayoutManager.getInstance().getModelLayout();
                    if (layout != null) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                layout.adjustZoom(0.1F);
                                break;
                            
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                layout.adjustZoom(-0.1F);
                                break;
                                
                            default:
                                break;
                        }
                    }
                    return true;
                }
                return true;
            }
            case KeyEvent.KEYCODE_MENU:
            default:
                // Menu and all other keys go to the superclass with the ring stream.
                setVolumeControlStream(AudioManager.STREAM_RING);
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        
        return consumed;
    }
    
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Clears the hold flags set in onKeyDown, so the next press is accepted.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                focusKeyHeld = false;
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                shutterKeyHeld = false;
                break;
                
            default:
                break;
        }
        
        return super.onKeyUp(keyCode, event);
    }

    private boolean isModeBusy() {
        // True while the current overlay reports itself showing; false when there is no overlay.
        boolean ret = false;
        OnScreenFrame layout = OnScreenLayoutManager.getInstance().getCurrentLayout();
        if (layout != null) {
            ret = layout.isShowing();
        }
        return ret;
    }

    public SurfaceView getPreviewSurface() {
        if (previewView != null) {
            return previewView;
        } else if (surfaceView != null) {
            return surfaceView;
        }
        return null;
    }

    public CaptureControlBar getControlPanel() {
        return controlPanel;
    }

    public CameraCapture getCameraController() {
        return cameraController;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public PointF getFocusPoint() {
        return focusPoint;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public void setFocusPoint(PointF focusPoint) {
        // Copies the point, so later changes to the caller's object do not move it. A null
        // argument throws.
        this.focusPoint = new PointF(focusPoint.x, focusPoint.y);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isCameraReady() {
        // False while paused and while restartPreview runs.
        return !paused && !restarting;
    }

    public ImageView getFocusView() {
        return focusView;
    }
    
    /**
     * Set on key down and cleared on key up for the focus and shutter keys, so a held key triggers
     * only once.
     */
    private boolean focusKeyHeld = false;
    private boolean shutterKeyHeld = false;

}
