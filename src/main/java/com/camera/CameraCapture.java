/*
 * Drives one camera device through opening, preview, focus, still capture and panorama, and
 * reports outcomes to a single CaptureResultListener. startPreview opens the device, reads its
 * format (refreshFormat), applies modes and sizes (configureParameters), binds the surface and
 * this object as preview and error callback, then starts preview. stopPreview, reset and release
 * undo these steps in that order. Each preview frame is converted or copied into the shared
 * previewBuffer, which feeds the preview view, preview snapshots and the panorama engine. The
 * converting flag marks when a reader holds that buffer. Most results reach the listener through
 * CameraHandler messages into notifyResult.
 */
package com.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velraria.DeviceHelper;
import com.lanranex.AutoFocusListener;
import com.lanranex.CameraException;
import com.lanranex.CameraHolder;
import com.lanranex.CameraInfo;
import com.lanranex.CameraManager;
import com.lanranex.ErrorListener;
import com.lanranex.PreviewFrameCallback;
import com.lanranex.Size;
import com.camera.parameters.CameraParameters;
import com.rensabex.CSConvEngine;
import com.rensabex.CaptureFormat;
import com.rensabex.PanoramaEngine;
import com.util.Logger;
import com.util.MediaFiles;
import com.util.OrientationCallback;
import com.util.OrientationManager;
import com.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机控制类
 */
public class CameraCapture implements SurfaceHolder.Callback,
		AutoFocusListener, ErrorListener, PreviewFrameCallback, OrientationCallback {
	/**
	 * Log tag, also used by FocusRunnable.
	 */
	static final String TAG = "CameraCapture";

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview binds whatever holder is
	 * stored here, which is null if no surface exists yet.
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * Null while closed; openCamera opens it lazily and closeDevice releases it. It is
	 * package-visible so FocusRunnable can start autofocus on it.
	 */
	CameraManager device;

	/**
	 * Re-read from the device by each configuration step and set to null by closeDevice; the
	 * getters fall back to stored sizes or fixed defaults while it is null.
	 */
	private CameraParameters cameraParameters;

	private Handler handler;
	private FrameListenerAdapter frameListener;

	/**
	 * Set only after device.startPreview returns; cleared by stopPreview, closeDevice and
	 * onPictureTaken.
	 */
	boolean previewing;
	private boolean previewFailed;

	/**
	 * Requested facing; openCamera overwrites it with the facing of the device actually opened.
	 */
	boolean frontCamera;

	private boolean focusSupported;

	/**
	 * True from requestFocus until onAutoFocus or cancelFocus, so overlapping focus requests are
	 * refused.
	 */
	private boolean focusing;

	/**
	 * Preview pixel format after normalizeFormat; it selects the conversion branch in
	 * onPreviewFrame.
	 */
	private int previewFormat;
	private int convertedFormat;

	/**
	 * Frame dimensions for conversion, snapshots and panorama; reset puts it back to 640x480.
	 */
	private Size previewSize;
	private Size pictureSize;

	/**
	 * 图像最小像素
	 */
	private int minPixels;
	/**
	 * 图像最大像素
	 */
	private int maxPixels;

	/**
	 * Latest rotation from OrientationManager; displayRotation adds 90 modulo 360, so 270 gives 0
	 * and 0 gives 90.
	 */
	int sensorOrientation;
	int displayRotation;
	/**
	 * Copied into every result; module 6 forces flash off in configureParameters.
	 */
	private int captureModule;
	
	/**
	 * One of the TAKING_* values; the panorama loop in CameraHandler keeps running only while it
	 * equals TAKING_PANORAMA.
	 */
	int takingState;
	/**
	 * Stamped onto each queued ImageItem unless a focus point replaces it with 1041.
	 */
	int effectId;
	private int previewWidthHint;
	private int previewHeightHint;

	/**
	 * Surface rotation constant that startPreview passes to setOrientation.
	 */
	private int screenRotation;

	/**
	 * When set, the next preview frame posts MSG_SETTING_CHANGED, which requests autofocus; it is
	 * set at construction, on facing or suspension change and after a picture is taken.
	 */
	boolean settingsDirty;

	/**
	 * Frames since preview started; while zero, capture, focus and panorama requests are refused.
	 */
	long frameCount;

	/**
	 * Focus type of the latest request, echoed as the extra of the focus result.
	 */
	private boolean autoFocusFlag;
	private CameraPreview previewView;
	private CaptureResultListener resultListener;
	private CaptureParams captureParams = new CaptureParams(this);
	/**
	 * When non-null it is handed back to the device after each frame via addCallbackBuffer; reset
	 * clears it.
	 */
	private byte[] pendingBuffer;
	/**
	 * Latest converted frame; it only grows to the largest frame seen and is shared with snapshots
	 * and the panorama engine.
	 */
	byte[] previewBuffer;
	/**
	 * While true, frames are not copied, preview and focus do not start, and processed items are
	 * saved as thumbnails instead of reported.
	 */
	boolean suspended;

	/**
	 * One of the PANORAMA_* values; PanoramaSaveThread writes 0 (PANORAMA_READY) when saving ends.
	 */
	int panoramaState;

	/**
	 * Created by startPanorama, fed by CameraHandler and released and cleared by
	 * PanoramaSaveThread.
	 */
	PanoramaEngine panoramaEngine;
	int pendingSkipFrames;

	/**
	 * True while a snapshot or panorama step reads previewBuffer; onPreviewFrame skips overwriting
	 * the buffer then.
	 */
	boolean converting;

	/**
	 * For MSG_CAPTURE_RESULT, CameraHandler passes arg1 as the result mode, arg2 as the status and
	 * obj as the payload.
	 */
	static final int MSG_CAPTURE_RESULT = 0x00010000; // 回调结果
	static final int MSG_FRAME_AVAILABLE = 0x00010001; // 全景帧可用
	static final int MSG_SETTING_CHANGED = 0x00010004; // 参数变化
	static final int MSG_TAKING_TIMEOUT = 0x00010003; // 拍照超时
	static final int MSG_AUTO_FOCUS_END = 0x00010005;

	private static final int PANORAMA_READY = 0;
	private static final int PANORAMA_STARTED = 1;
	private static final int PANORAMA_STOPPING = 2;

	private static final int TAKING_IDLE = -1;
	static final int TAKING_PHOTO = 0;
	static final int TAKING_PANORAMA = 1;
	private static final int TAKING_SNAPSHOT = 6;

	/**
	 * Target size in choosePreviewSize and the size reset restores.
	 */
	private static final int FALLBACK_PREVIEW_WIDTH = 640;
	private static final int FALLBACK_PREVIEW_HEIGHT = 480;

	public CameraCapture(Context context) {
		pictureSize = new Size(640, 480);
		previewSize = new Size(640, 480);

		// Registered here and removed only in release, as is the ImageQueue listener below.
		OrientationManager.getInstance().addCallback(this);

		sensorOrientation = OrientationManager.getInstance().getRotation();
		displayRotation = (sensorOrientation + 90) % 360;

		captureModule = 0;

		takingState = TAKING_IDLE;

		effectId = 0;

		frontCamera = false;

		settingsDirty = true;

		// 76800 is 320x240 pixels; with maxPixels (2^23) it bounds getSupportedPictureSizes.
		minPixels = 76800;

		maxPixels = 8388608;

		// CameraHandler uses the default Handler constructor, so it binds to the Looper of the
		// thread that constructs this object and all messages are handled there.
		handler = createHandler();

		frameListener = new FrameListenerAdapter(this);

		ImageQueue.getInstance().addListener(frameListener);
		ImageQueue.getInstance().start();
	}

	/**
	 * Reads focus support and preview format from the device, then derives previewFormat and
	 * convertedFormat. If the parameters cannot be read, the previous previewFormat is normalized
	 * and mapped again.
	 */
	private void refreshFormat() {
		if (this.device == null) {
			return;
		}
		try {
			cameraParameters = this.device.getParameters();
			if (cameraParameters != null) {
				focusSupported = cameraParameters.supportsAutoFocus();
				previewFormat = cameraParameters.getPreviewFormat();
				focusing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		previewFormat = normalizeFormat(previewFormat);
		convertedFormat = toFormatCode(previewFormat);
	}

	/**
	 * Applies fixed camera, focus, metering and red-eye settings plus the saved flash preference,
	 * then chooses preview and picture sizes. Errors while applying modes are logged and sizing
	 * still runs.
	 */
	private void configureParameters() {
		cameraParameters = device.getParameters();
		if (cameraParameters == null) {
			return;
		}
		try {
			//设置当前相机模式
			cameraParameters.setCameraMode("1");
			//设置自动对焦
			cameraParameters.setFocusMode("auto");
			//测光模式 
			cameraParameters.setMeterMode("meter-average");
			//设置红眼消除
			cameraParameters.setRedEyeReduction();
			//设置闪光灯模式
			String flash = SharedPrefsUtil.getString(
					"CameraFlash",
					"auto");
			// Capture module 6 forces flash "off" whatever the saved preference is.
			if (captureModule == 6) {
				flash = "off";
			}
			cameraParameters.setFlashMode(flash);
		} catch (Exception e) {
			Logger.verbose(TAG, "setCameraParameters " + e.getMessage());
		}

		// Set preview size
		choosePreviewSize();

		// Set picture size
		choosePictureSize();

		// The view is told a fixed rotation of 90 and the facing in effect.
		if (previewView != null) {
			int facing = frontCamera ? CaptureFormat.FRONT
					: CaptureFormat.BACK;
			previewView.setRotation(90);
			previewView.setCameraFacing(facing);
		}
	}

	/**
	 * Picks the supported preview size closest to 640x480 by scoring each candidate one point for
	 * width, height and aspect ratio not worse than the best so far. A score of 2 or more replaces
	 * the choice. With 640x480 first, it scores 3 and sets all minimums to 0; 1280x720 then has
	 * width diff 640, height diff 240 and ratio 1.333, scores 0 and is skipped.
	 */
	private void choosePreviewSize() {
		// Set preview size
		cameraParameters = this.device.getParameters();
		if (cameraParameters == null) {
			return;
		}
		try {
			int newDiff;
			double minValue = Double.MAX_VALUE;
			int minWidthDiff = Integer.MAX_VALUE;
			int minHeightDiff = Integer.MAX_VALUE;
			
			List<Size> sizeList = cameraParameters.getPreviewSizes();
			
			// 选出宽、高、比例中至少两项最接近 640x480 的尺寸
			for (Size cs : sizeList) {
				int widthDiff = Math.abs(cs.width - FALLBACK_PREVIEW_WIDTH);
				int heightDiff = Math.abs(cs.height - FALLBACK_PREVIEW_HEIGHT);

				double ratio = 1.0 * cs.width * 480
						/ (cs.height * 640);

				newDiff = 0;
				// The width and height tests use <=, so a later candidate equal on both still
				// wins.
				if (widthDiff <= minWidthDiff) {
					newDiff++;
				}
				if (heightDiff <= minHeightDiff) {
					newDiff++;
				}
				if (Math.abs(ratio - 1.0) < minValue) {
					newDiff++;
				}

				if (newDiff > 1) {
					previewSize.copyFrom(cs);

					minValue = Math.abs(ratio - 1.0);
					minWidthDiff = widthDiff;
					minHeightDiff = heightDiff;
				}

			}
			
			cameraParameters.setPreviewSize(previewSize.width,
					previewSize.height);
			// Re-reads the size the parameters report, which is what frame processing then uses.
			previewSize = cameraParameters.getDefaultPreviewSize();

			Logger.verbose(TAG,
					"preview size = " + previewSize.toString());
		} catch (Exception e) {
			Logger.verbose(TAG, "initialize preview size = "
					+ e.getMessage());
		}
	}

	/**
	 * Sets the largest picture size first, then chooses the saved size for this facing, or one for
	 * 1920000 pixels (1600x1200) when none is saved. The choice is written back, so later starts
	 * reuse it.
	 */
	private void choosePictureSize() {
		// Set picture size
		cameraParameters = device.getParameters();
		if (cameraParameters == null) {
			return;
		}
		try {
			// 先设置最大图片尺寸
			Size largestSize = this.cameraParameters.getLargestPictureSize();
			cameraParameters.setPictureSize(largestSize.width, largestSize.height);
			String pictureSizeKey;
			pictureSizeKey = frontCamera ? "front_image_resolution"
					: "image_resolution";
			// Separate keys keep front and back resolutions apart; 0 means nothing saved.
			int packedPictureSize = SharedPrefsUtil.getInt(pictureSizeKey, 0);
			if (packedPictureSize != 0) {
				// sp 配置cover this.pictureSize
				pictureSize.fromPackedInt(packedPictureSize);
				pictureSize = cameraParameters
						.getBestPictureSize(pictureSize.width,
								pictureSize.height);
			} else {
				pictureSize = cameraParameters.getPictureSizeForArea(1920000);
			}
			
			SharedPrefsUtil.putInt(pictureSizeKey,
					pictureSize.toPackedInt());

			Logger.verbose(TAG, "picture size = "
					+ pictureSize.toString());
		} catch (Exception e) {
			Logger.verbose(TAG, "initialize picture size = "
					+ e.getMessage());
		}
	}

	private Handler createHandler() {
		return new CameraHandler(this);
	}

	/**
	 * Like sendMessage, it does nothing once release() has cleared the handler.
	 */
	private void sendDelayed(int what, int arg1, int delayMillis) {
		if (handler != null) {
			Message message = handler.obtainMessage(what, arg1, 0, null);
			handler.sendMessageDelayed(message, delayMillis);
		}
	}

	final void sendMessage(int what, int arg1, int arg2, Object obj) {
		if (handler != null) {
			Message m = handler.obtainMessage(what, arg1, arg2, obj);
			handler.sendMessage(m);
		}
	}

	/**
	 * On failure the device is closed here; startPreview then ends in its catch block, which
	 * resets.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		if (device != null) {
			boolean success = device.setPreviewDisplay(holder);
			if (!success) {
				closeDevice();
				Logger.error(TAG, "setPreviewDisplay failed");
			}
		}
	}

	private void setPreviewCallback(PreviewFrameCallback previewCallback) {
		if (device != null) {
			device.setPreviewCallback(previewCallback);
		}
	}

	/**
	 * Reuses the single captureParams instance for every result, so listeners must copy values
	 * they keep.
	 */
	final void notifyResult(int mode, int status, int extra, Object payload) {
		if (null != this.resultListener) {
			captureParams.captureModule = captureModule;
			captureParams.mode = mode;
			captureParams.status = status;
			captureParams.extra = extra;
			captureParams.payload = payload;
			this.resultListener.onResult(captureParams, this);
		}
	}

	/**
	 * Maps panorama direction 1 to 4 onto status codes; any other value gives 240. For example, 2
	 * gives 241.
	 */
	final int mapModeCode(int direction) {
		int eStat = 240;
		switch (direction) {
		case 1:
			eStat = 243;
			break;
		case 2:
			eStat = 241;
			break;
		case 3:
			eStat = 242;
			break;
		case 4:
			eStat = 244;
			break;
		}
		return eStat;
	}

	final void removeMessages(int what) {
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	/**
	 * Overrides the reported preview format for specific DeviceHelper.deviceId values; other
	 * devices keep the reported format.
	 */
	private static int normalizeFormat(int nFormat) {
		switch (DeviceHelper.deviceId) {
		case 16777225:
			if (DeviceHelper.sdkVersion < 9) {
				nFormat = 18;
			}
			break;
		case 50333824:
			nFormat = 842094176;
			break;
		default:
			break;
		}
		return nFormat;
	}

	/**
	 * Maps a preview format to the code CSConvEngine and the preview view use. The default 4115 is
	 * also the target code onPreviewFrame converts into.
	 */
	private static int toFormatCode(int nFormat) {
		int nType;

		switch (nFormat) {
		case 18:
			nType = 4114;
			break;
		case ImageFormat.YV12:
			nType = 4097;
			break;
		case 842094176:
			nType = 4098;
			break;
		default:
			nType = 4115;
			break;
		}
		return nType;
	}

	private boolean openCamera() throws CameraException {
		Logger.verbose(TAG, "openCamera");

		// An open device is kept as is, so a facing change takes effect only after closeDevice.
		if (this.device == null) {
			if (this.frontCamera) {
				this.device = CameraHolder.openFrontCamera();
			} else {
				this.device = CameraHolder.openBackCamera();
			}
		}
		this.frontCamera = CameraHolder.isCurrentFacingFront();

		return this.device != null;
	}

	/**
	 * Locks before release and clears parameters and previewing; safe to call with no device open.
	 */
	private void closeDevice() {
		Logger.verbose(TAG, "closeDevice");

		if (device != null) {
			this.device.lock();
			this.device.release();
			this.device = null;
		}
		if (cameraParameters != null) {
			cameraParameters.reset();
			cameraParameters = null;
		}
		previewing = false;
	}

	public void setCaptureModule(int module) {
		captureModule = module;
	}

	public void setPreviewSize(int width, int height) {
		this.previewWidthHint = width;
		this.previewHeightHint = height;
	}

	/**
	 * Only codes 1 and 100 are reported, both as mode -1; others are ignored.
	 */
	@Override
	public void onError(int error, CameraManager camera) {
		switch (error) {
		case 1:
			Logger.error(TAG, "CAMERA_ERROR_UNKNOWN");
			notifyResult(-1, 0, 0, null);
			break;
		case 100:
			Logger.error(TAG, "CAMERA_ERROR_SERVER_DIED");
			notifyResult(-1, 0, 0, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Captures from the last preview frame instead of the device. With no frame yet it posts a
	 * result with status 0; otherwise it posts status 1 and queues an ImageItem whose processed
	 * result arrives later through FrameListenerAdapter.
	 */
	public void takePreviewPhoto(PointF focusPoint, float sensibility, float intensity) {
		if (frameCount < 1L) {
			sendMessage(MSG_CAPTURE_RESULT, 0, 0, null);
		} else {
			sendMessage(MSG_CAPTURE_RESULT, 0, 1, null);

			if (null == focusPoint) {
				takingState = TAKING_PHOTO;
			} else {
				takingState = TAKING_SNAPSHOT;
			}

			ImageItem item = ImageQueue.newItem();
			item.effectId = effectId;
			item.engineMode = frontCamera ? CaptureFormat.FRONT
					: CaptureFormat.BACK;
			item.rotation = displayRotation;
			item.sensorOrientation = sensorOrientation;

			// A focus point replaces the effect with 1041 and carries intensity, sensibility and
			// the point as integers.
			if (focusPoint != null) {
				item.effectId = 1041;
				item.effectValue = (int) intensity;
				item.effectType = (int) sensibility;
				item.effectParam1 = (int) focusPoint.x;
				item.effectParam2 = (int) focusPoint.y;
			}
			// Blocks onPreviewFrame from overwriting previewBuffer while setFrameData reads it.
			converting = true;
			item.setFrameData(previewBuffer,
					ImageFormat.NV21,
					previewSize.width, previewSize.height);
			converting = false;
			ImageQueue.getInstance().addItem(item);

			takingState = TAKING_IDLE;
		}
	}

	public void setResultListener(CaptureResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setPreviewView(CameraPreview previewView) {
		this.previewView = previewView;
	}

	public void setFlashMode(String mode) {
		if (cameraParameters != null && cameraParameters.hasFlashModes()) {
			cameraParameters.setFlashMode(mode);
		}
	}

	public void fillFlashModes(ArrayList flashModes) {
		if (this.cameraParameters != null) {
			this.cameraParameters.fillFlashModes(flashModes);
		}
	}

	/**
	 * A change marks settings dirty, so the next frame requests autofocus.
	 */
	public void setSuspended(boolean suspended) {
		if (this.suspended != suspended) {
			this.suspended = suspended;
			settingsDirty = true;
		}
	}

	/**
	 * Result has mode 3, success as status and the focus type as extra. For device 83886144 it is
	 * posted through the handler 100 ms later; otherwise it is reported at once.
	 */
	@Override
	public void onAutoFocus(boolean success, CameraManager camera) {
		// 当对焦终止时设这个标志位false
		Logger.info(TAG, "onAutoFocus");
		
        focusing = false;
        
        if(DeviceHelper.deviceId == 83886144){
        	if (handler != null) {
    			Message m = handler.obtainMessage(MSG_AUTO_FOCUS_END);
    			m.arg1 = success ? 1 : 0;
    			m.arg2 = autoFocusFlag ? 1 : 0;
    			handler.sendMessageDelayed(m, 100);
    		}
        }else{
        	notifyResult(3, success ? 1 : 0, autoFocusFlag ? 1 : 0, null);
        }
	}

	/**
	 * Counts the frame, posts a focus request after settings changes, then converts the frame into
	 * previewBuffer (code 4115 for the three known formats, a raw copy otherwise) and passes it to
	 * the preview view.
	 */
	@Override
	public void onPreviewFrame(byte[] data, CameraManager camera) {
		frameCount++;

		if (settingsDirty) {
			settingsDirty = false;
			sendDelayed(MSG_SETTING_CHANGED, 1, 0);
		}

		if (!suspended) {
			// The buffer is reallocated only when too small, so a larger frame never overruns it.
			if (previewBuffer == null
					|| previewBuffer.length < data.length) {

				previewBuffer = new byte[data.length];
			}

			if (previewBuffer != null
					&& !converting) {
				switch (previewFormat) {
				case 18:
					CSConvEngine.convertBB(data, previewBuffer, 4114,
							4115, previewSize.width,
							previewSize.height);
					break;
				case ImageFormat.YV12:
					CSConvEngine.convertBB(data, previewBuffer, 4097,
							4115, previewSize.width,
							previewSize.height);
					break;
				case 842094176:
					CSConvEngine.convertBB(data, previewBuffer, 4098,
							4115, previewSize.width,
							previewSize.height);
					break;
				default:
					System.arraycopy(data, 0, previewBuffer, 0, data.length);
				}

				if (previewView != null) {
					previewView.processFrame(previewBuffer, previewSize.width,
							previewSize.height, convertedFormat);
				}
			}
		}
		// Returns the pending buffer to the device for reuse by the next frame.
		if (pendingBuffer != null) {
			camera.addCallbackBuffer(pendingBuffer);
		}
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public void setScreenRotation(int rotation) {
		screenRotation = rotation;
	}

	/**
	 * Re-reads the size the parameters report after setting it.
	 */
	public void setCaptureSize(int width, int height) {
		if (cameraParameters != null) {
			cameraParameters.setPictureSize(width, height);
			pictureSize = cameraParameters.getDefaultPictureSize();
		}
	}

	/**
	 * Captures through the device. With no frame yet it posts status 0; otherwise it posts status
	 * 1 and starts takePicture, whose JPEG arrives in TakePhotoCallback.
	 */
	public void takePhoto(PointF focusPoint, float sensibility, float intensity) {
		if (frameCount < 1L) {
			Logger.verbose(TAG, "takePhoto frameCount < 1");
			sendMessage(MSG_CAPTURE_RESULT, 0, 0, null);
		} else {
			sendMessage(MSG_CAPTURE_RESULT, 0, 1, null);

			if (null == focusPoint) {
				takingState = TAKING_PHOTO;
			} else {
				takingState = TAKING_SNAPSHOT;
			}

			Logger.verbose(TAG, "takePhoto ");
			TakePhotoCallback pictureCallback = new TakePhotoCallback(
					this, focusPoint, intensity, sensibility);

			ShutterCallback shutter = new ShutterCallback(this);
			Logger.verbose(TAG, "begin takePicture");
			// The preview callback is removed for the capture, so no frames arrive until preview
			// restarts.
			device.setPreviewCallback(null);
			device.takePicture(shutter, null, pictureCallback);
			// If onPictureTaken does not remove this within 5000 ms, CameraHandler reports mode 0
			// status 0.
			sendDelayed(MSG_TAKING_TIMEOUT, 0, 5000);
			Logger.verbose(TAG, "end takePicture");

			takingState = TAKING_IDLE;
		}
	}

	/**
	 * Only marks settings dirty; the new facing is opened after the current device is closed.
	 */
	public void setFrontCamera(boolean turnOn) {
		if (frontCamera != turnOn) {
			frontCamera = turnOn;
			settingsDirty = true;
		}
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	/**
	 * Computes the display orientation from the surface rotation and the sensor orientation.
	 * Unknown rotation values count as 0. Back camera at 90 with ROTATION_90 gives (90-90+360)%360
	 * = 0. Front camera at 270 with ROTATION_0 gives 270, then (360-270)%360 = 90 to offset
	 * mirroring.
	 */
	public void setOrientation(int orientation) {
		int degrees = 0;
		switch (orientation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		CameraInfo info = CameraHolder.getCurrentCameraInfo();

		if (info != null) {
			// A sensor orientation of 0 is replaced in the returned info: 270 for front or 90 for
			// back below SDK 11, and 180 for device 16777225.
			if (0 == info.orientation) {
				if (DeviceHelper.sdkVersion < 11) {
					if (CameraInfo.CAMERA_FACING_FRONT == info.facing) {
						info.orientation = 270;
					} else {
						info.orientation = 90;
					}
				}
				if (DeviceHelper.deviceId == 16777225) {
					info.orientation = 180;
				}

			}
			int result;
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}

			// < 2.2
			if (DeviceHelper.sdkVersion < 8) {

				boolean skipThis = false;

				// 该类设备不设置竖屏方向
				if ((DeviceHelper.deviceId & ~0xffffff) == 83886080) {
					skipThis = true;
				}

				if (!skipThis && cameraParameters != null) {

					cameraParameters.setOrientation(
							"portrait", result);
				}
			}
			// >= 2.2
			else {
				if (null != device) {
					device.setDisplayOrientation(result);
				}
			}
		}

	}

	@Override
	public void onRotationChanged(int oldValue, int newValue) {
		// Same derivation as in the constructor.
		sensorOrientation = newValue;
		displayRotation = (sensorOrientation + 90) % 360;
	}

	/**
	 * Starts autofocus on a new thread when not suspended, focus is supported, no focus is running
	 * and a frame has arrived. Returns true only when started; the outcome comes to onAutoFocus.
	 */
	public boolean requestFocus(boolean focusType) {
		boolean result = false;

		if (!suspended && focusSupported && !focusing && frameCount >= 1L) {
			autoFocusFlag = focusType;

			focusing = true;

			new Thread(new FocusRunnable(this)).start();

			result = true;
		}

		return result;
	}

	public long getFrameCount() {
		return frameCount;
	}

	public int getCaptureModule() {
		return captureModule;
	}

	/**
	 * The value is also stored as effectId and used as the item effect of later captures. 1041 is
	 * passed to the view as 0.
	 */
	public void setEffect(int effect) {
		effectId = effect;

		if (previewView != null) {
			if (effect == 1041) {
				effect = 0;
			}

			previewView.setEffect(effect);
		}
	}

	public void setTorch(boolean torchValue) {
		if (null != cameraParameters && cameraParameters.hasFlashModes()) {
			String flashModeTorch = torchValue ? "torch"
					: "off";
			cameraParameters.setFlashMode(flashModeTorch);
		}
	}

	public String getDefaultFlashMode() {
		return "off";
	}

	public void setZoom(int zoomScale) {
		Logger.verbose(TAG, "Zoom Value :" + zoomScale);
		if (cameraParameters != null) {
			cameraParameters.setZoom(zoomScale);
		}
	}

	public int getTakingState() {
		return takingState;
	}

	/**
	 * Prefers the size the parameters report and falls back to the stored one while closed.
	 */
	public Size getPreviewSize() {
		if (null != cameraParameters) {
			return cameraParameters.getDefaultPreviewSize();
		} else {
			return previewSize;
		}
	}

	public Size getPictureSize() {
		if (null != cameraParameters) {
			return cameraParameters.getDefaultPictureSize();
		} else {
			return pictureSize;
		}
	}

	/**
	 * After this the handler is null, so sendMessage and sendDelayed do nothing, and the image
	 * queue worker is stopped.
	 */
	public void release() {
		reset();

		ImageQueue.getInstance().removeListener(frameListener);
		ImageQueue.getInstance().stopWorker(true);
		OrientationManager.getInstance().removeCallback(this);

		frameListener = null;
		handler = null;
	}

	/**
	 * Clears buffers and restores the fallback preview size. stopPreview must run before
	 * closeDevice because it returns at once once the device is null.
	 */
	public void reset() {
		previewBuffer = null;
		pendingBuffer = null;

		// Reset preview size
		previewSize.width = FALLBACK_PREVIEW_WIDTH;
		previewSize.height = FALLBACK_PREVIEW_HEIGHT;
		stopPreview();
		closeDevice();
	}

	/**
	 * Returns null while no parameters are loaded.
	 */
	public Size[] getSupportedPictureSizes() {
		return cameraParameters != null ? cameraParameters
				.getPictureSizesInRange(minPixels, maxPixels) : null;
	}

	/**
	 * Returns true at once if already previewing. Opening failure or suspension returns false. Any
	 * throwable during setup resets and closes the device and returns false.
	 */
	public boolean startPreview() throws CameraException {
		Logger.verbose(TAG, "startPreview");
		if (previewing) {
			return previewing;
		}

		if (!openCamera()) {
			return false;
		}

		if (suspended) {
			return false;
		}

		// Zeroed so capture, focus and panorama wait for the first frame of this session.
		frameCount = 0;
		panoramaState = PANORAMA_READY;

		try {
			device.lock();
			refreshFormat();
			configureParameters();

			setPreviewDisplay(surfaceHolder);
			setPreviewCallback(this);

			device.setErrorCallback(this);

			setOrientation(screenRotation);

			if (!suspended) {
				device.startPreview();
				previewing = true;
				previewFailed = false;
			}

			// Once preview runs, JPEG quality is set to 100 and the chosen picture size is applied
			// and re-read.
			if (previewing) {
				cameraParameters.setJpegQuality(100);
				cameraParameters.setPictureSize(pictureSize.width,
						pictureSize.height);
				pictureSize = cameraParameters.getDefaultPictureSize();
			}
		} catch (Throwable t) {
			previewFailed = true;
			reset();
			Logger.error(TAG, "startPreview failed");
		}
		return previewing;
	}

	/**
	 * frameCount is zeroed even when not previewing. The device is unlocked on both the normal and
	 * the failure path.
	 */
	public void stopPreview() {
		Logger.verbose(TAG, "stopPreview");

		frameCount = 0;

		if (device == null || !previewing) {
			return;
		}

		try {
			device.lock();

			setTorch(false);
			cancelFocus();

			setPreviewCallback((PreviewFrameCallback) null);
			device.setErrorCallback(null);

			if (previewing) {
				device.stopPreview();
				previewing = false;
			}

			device.unlock();
		} catch (Throwable t) {
			device.unlock();
			Logger.error(TAG, "stopPreview failed");
		}
	}

	/**
	 * Requires a running preview with at least one frame. Returns true if a panorama is already
	 * running or starts now; on engine init failure it returns false.
	 */
	public boolean startPanorama() {
		boolean result = false;

		if (!previewing || frameCount < 1L) {
			return false;
		}

		if (panoramaState == PANORAMA_STARTED) {
			result = true;
		} else {
			if (takingState != TAKING_PANORAMA) {
				// Init panorama stitch engine
				int frameWidth = previewSize.width;
				int frameHeight = previewSize.height;

				pendingSkipFrames = 0;
				String filePath = MediaFiles.getImageDir();
				panoramaEngine = new PanoramaEngine();
				// The engine works on previewBuffer frames, hence preview dimensions and code
				// 4115, writing intermediate files to the image directory.
				int nError = panoramaEngine.init(frameWidth, frameHeight,
						displayRotation, 4115, filePath);
				if (0 == nError) {
					int mapMode = frontCamera ? CaptureFormat.FRONT
							: CaptureFormat.BACK;
					panoramaEngine.setFlipMode(mapMode);
					// First frame step after 500 ms; CameraHandler then reschedules every 50 ms.
					handler.sendEmptyMessageDelayed(MSG_FRAME_AVAILABLE,
							500L);

					takingState = TAKING_PANORAMA;

					panoramaState = PANORAMA_STARTED;
				}
			}

			result = (takingState == TAKING_PANORAMA);
		}

		return result;
	}

	/**
	 * Acts only once per running panorama: stops the frame loop, posts status 1 and stitches on
	 * PanoramaSaveThread. Returns true in every case.
	 */
	public boolean stopPanorama() {
		if (takingState == TAKING_PANORAMA
				&& panoramaState != PANORAMA_STOPPING) {
			panoramaState = PANORAMA_STOPPING;
			takingState = TAKING_IDLE;

			removeMessages(MSG_FRAME_AVAILABLE);
			sendMessage(MSG_CAPTURE_RESULT, 0, 1, null);

			Thread t = new PanoramaSaveThread(this);
			t.start();
		}
		return true;
	}

	public void cancelFocus() {
		if (focusing) {
			focusing = false;

			if (device != null) {
				device.cancelAutoFocus();
			}
		}
	}

	public boolean isTorchSupported() {
		return cameraParameters != null ? cameraParameters.hasFlashModes()
				: false;
	}

	public boolean isZoomSupported() {
		return cameraParameters != null ? cameraParameters.isZoomSupported()
				: false;
	}

	public boolean isSmoothZoomSupported() {
		return cameraParameters != null ? cameraParameters
				.isSmoothZoomSupported() : false;
	}

	public int getZoom() {
		return cameraParameters != null ? cameraParameters.getZoom() : 0;
	}

	public int getMaxZoom() {
		return cameraParameters != null ? cameraParameters.getMaxZoom() : 1;
	}

	public boolean isFocusSupported() {
		return cameraParameters != null ? cameraParameters
				.supportsAutoFocus() : false;
	}

	public boolean hasMultipleCameras() {
		return CameraHolder.getNumberOfCameras() > 1;
	}

	/**
	 * True while started or stopping, until PanoramaSaveThread sets the state back to ready.
	 */
	public boolean isPanoramaActive() {
		return panoramaState != PANORAMA_READY;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() == null) {
			Logger.debug(TAG, "holder.getSurface() == null");
			return;
		}

		Logger.info(TAG, "surfaceChanged:" + width + "x" + height);

		// The display is rebound only while the surface is being created.
		if (!suspended && device != null && holder.isCreating()) {
			setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.info(TAG, "surfaceCreated");
		this.surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info(TAG, "surfaceDestroyed");
		// Preview stops before the holder is dropped, so the device is not left drawing to a
		// destroyed surface.
		stopPreview();

		surfaceHolder = null;
	}
}
