/*
 * Tilt-shift capture layout. On top of the base effect layout, it places a CropOverlayView holding
 * a circle centre, a radius and an orientation of 0 or 90, and it hides the effect, flash and
 * switcher controls. show restores the centre, zoom and rotation saved on the activity, or starts
 * from a minimum-radius circle in the middle of the parent. A tap leads to focusing; a focus
 * result of mode 3 with extra 0 then calls capturePhoto, which converts the overlay geometry into
 * percentages for takePhoto. onResult only handles results whose captureModule is 6.
 */
package milero.capture;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.camera.CameraCapture;
import com.camera.CaptureParams;
import com.camera.ImageItem;
import com.ui.CropOverlayView;
import com.util.Logger;
import com.util.SharedPrefsUtil;

import milero.hd.R;

public class TiltShiftMode extends EffectCaptureLayout {

	CropOverlayView cropView;
	private TiltShiftClickListener clickListener;
	private ImageView directionSwitcher;

	public TiltShiftMode(Activity activity, ViewGroup container, int width, int height, int layoutId) {
		super(activity, container, width, height, layoutId);
	}

	void setDirectionIcon(int orientation) {
		// An orientation of 90 selects btn_tilt_shift_v, and any other value selects
		// btn_tilt_shift_h.
		int resourceId = orientation == 90 ? R.drawable.btn_tilt_shift_v : R.drawable.btn_tilt_shift_h;
		directionSwitcher.setImageResource(resourceId);
	}

	@Override
	public ViewGroup createView(Activity activity, int layoutId) {
		// The base class builds layoutRoot and the camera and control fields used below, so it
		// must run first.
		super.createView(activity, layoutId);

		clickListener = new TiltShiftClickListener(this);

		/* 初始化标记方向图标 */
		directionSwitcher = (ImageView) layoutRoot.findViewById(R.id.direction_switcher);
		directionSwitcher.setOnClickListener(clickListener);

		camera.setFlashMode("off");

		ViewGroup layout = (ViewGroup) layoutRoot.findViewById(R.id.layout_tilt_shift);
		// The overlay is sized from this layout's stored parent dimensions.
		cropView = new CropOverlayView(activity.getApplicationContext(), parentWidth, parentHeight);

		// Whatever the resource placed in this container is cleared, so the overlay is its only
		// child.
		layout.removeAllViews();
		layout.addView(cropView);

		LayoutParams params = cropView.getLayoutParams();
		if (params != null) {
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			cropView.setLayoutParams(params);
		}

		cropView.setOnClickListener(clickListener);

		effectLayout.setVisibility(View.GONE);
		flashModelIndicator.setVisibility(View.GONE);
		switcherButton.setVisibility(View.GONE);

		return layoutRoot;
	}

	@Override
	public boolean onResult(CaptureParams result, CameraCapture cameraCapture) {
		// Becomes false for any other captureModule or an unlisted mode, so those results stay
		// unhandled here.
		boolean consumed = true;

		// Only captureModule 6 is handled. Anything else returns false for other handlers.
		if (result.captureModule == 6) {
			switch (result.mode) {
			// Mode 1 delivers the captured photo. Controls and sound are restored even when the
			// payload is not an ImageItem.
			case 1:
				activity.hideProgress();
				enableControls();
				setDirectionIcon(cropView.getOrientation());
				if (result.payload instanceof ImageItem) {
					onPhotoCaptured((ImageItem) result.payload);
				}
				unmuteSound();
				break;
			case -1:
				resetState();
				activity.hideProgress();
				focusIndicator.setVisibility(View.GONE);
				break;
			case 0:
				focusIndicator.setVisibility(View.GONE);
				// Status 1 shows the progress indicator, and any other status hides it.
				if (result.status == 1) {
					activity.showProgress();
				} else {
					activity.hideProgress();
				}
				break;
			case 3:
				Logger.verbose("TiltShiftLayout", "AutoFocus = " + result.status);
				// Success is read from extra == 0. Any other value re-enables the controls
				// instead of capturing.
				boolean focused = result.extra == 0;
				focusIndicator.setVisibility(View.GONE);
				container.invalidate();
				if (focused) {
					capturePhoto();
				} else {
					// When focusing fails, all buttons are re-enabled so the user can try again.
					setOnScreenButtonsEnabled(true);
					controlBar.setCaptureEnabled(true);
					controlBar.setButtonsEnabled(true);
				}
				break;
			default:
				consumed = false;
				break;
			}
		} else {
			consumed = false;
		}

		return consumed;
	}

	@Override
	public void onPaused() {
		/* 重新恢复标记点 */
		if (SharedPrefsUtil.getBoolean("touch", false)) {
			onCaptureTap();
		} else if (camera.isFocusSupported()) {
			startFocus();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		gridView.setVisibility(View.GONE);
		super.updateEffectName(1041);
	}

	@Override
	public void setOnScreenButtonsEnabled(boolean enabled) {
		super.setOnScreenButtonsEnabled(enabled);
		// cropView is null until createView assigns it.
		if (cropView != null) {
			cropView.setEnabled(enabled);
		}
	}

	@Override
	public void show() {
		super.show();
		Logger.info("TiltShiftLayout", "show");

		// Calls onCameraSwitched(false) only when the front camera is active on a device with more
		// than one camera.
		if (camera.hasMultipleCameras() && camera.isFrontCamera()) {
			onCameraSwitched(false);
		}

		/* 处理中心点 */
		PointF focusPoint = activity.getFocusPoint();
		if (focusPoint != null) {
			// A new PointF is built so the overlay does not hold the activity's own point object.
			PointF point = new PointF(focusPoint.x, focusPoint.y);
			cropView.setCircle(point, activity.getZoom(), 0.0f);
			cropView.setOrientation(activity.getRotation());
		} else {
			// With no saved point, the circle starts at the parent's centre with the minimum
			// radius, and the orientation is left unchanged.
			PointF point = new PointF(parentWidth / 2.0f, parentHeight / 2.0f);
			cropView.setCircle(point, cropView.getMinRadius(), 0.0f);
		}

		setDirectionIcon(cropView.getOrientation());

		controlBar.setCaptureEnabled(true);
		controlBar.setButtonsEnabled(true);
	}

	@Override
	public void hide() {
		Logger.info("TiltShiftLayout", "dismiss");

		super.hide();
	}

	@Override
	protected void capturePhoto() {
		// Does nothing unless the preview is running and the overlay exists.
		if (!camera.isPreviewing() || cropView == null) {
			return;
		}

		restoreVolume(SharedPrefsUtil.getBoolean("sound", false));

		PointF point = cropView.getCenter();
		float radius = cropView.getRadius();
		int rotation = cropView.getOrientation();

		// Saving the geometry lets the next show restore it.
		activity.setFocusPoint(point);
		activity.setZoom(radius);
		activity.setRotation(rotation);

		// transform coordinate for camera
		float fromRight = parentWidth - point.x;
		point.x = 100 * point.y / parentHeight;
		point.y = 100 * fromRight / parentWidth;

		// Swaps the two orientations: 0 becomes 90 and 90 becomes 0.
		rotation = (rotation + 90) % 180;

		// The radius is expressed as a percentage of the parent's longer side, so 480 on a 1920
		// side gives 25.
		radius = 100 * radius / Math.max(parentWidth, parentHeight);
		camera.takePhoto(point, radius, rotation);

		setDirectionIcon(cropView.getOrientation());
	}

	@Override
	protected void enableControls() {
		// Also re-enables the control-bar buttons, in addition to what the base class restores.
		super.enableControls();
		controlBar.setButtonsEnabled(true);
	}
}
