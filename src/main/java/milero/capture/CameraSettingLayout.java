/*
 * Builds and drives an on-screen camera settings frame with three panels: a scrolling main list of
 * toggles and entries, a resolution list and a grid-style list, swapped with slide animations.
 * createView must run before the other methods, since it inflates the layout, reads the camera
 * controller and its sizes, wires every row and icon to the shared SettingClickListener and every
 * checkbox to this class, and creates the lists and the handler. Checkbox changes land in
 * onCheckedChanged, which writes each one through SharedPrefsUtil, while onAttached reads the same
 * keys back. currentPanel records which panel is visible: switchToPanel moves from the main list
 * to a list panel, and hidePanel, back presses and handler message 1 return to it.
 */
package milero.capture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.camera.CameraCapture;
import com.lanranex.CameraHolder;
import com.lanranex.Size;
import com.cynoza.ViewCompat;
import com.util.AppUtils;
import com.util.Logger;
import com.util.SharedPrefsUtil;
import milero.activity.CaptureActivity;
import milero.hd.R;

public class CameraSettingLayout extends OnScreenFrame implements
		CompoundButton.OnCheckedChangeListener {

	private final static int SETTING_MAIN_PANEL = 0;
	final static int SETTING_GRID_PANEL = 1;
	final static int SETTING_RESOLUTION_PANEL = 2;
	/**
	 * Indexed by grid list position 0 to 2, in the same order as gridTitleIds; GridAdapter reports
	 * exactly three rows, and the stored "grid" preference holds one of these indexes.
	 */
	static final int[] gridIconIds = { R.drawable.grid_cancel,
			R.drawable.grid_golden, R.drawable.grid_normal };
	static final int[] gridTitleIds = { R.string.capture_setting_gridstyle_cancel,
			R.string.capture_setting_gridstyle_golden,
			R.string.capture_setting_gridstyle_normal };

	/**
	 * Created once by createHandler and kept across later createView calls; the list click
	 * listeners post message 1 here to close the open list panel.
	 */
	Handler handler;
	private ImageView resolutionImageView;
	private ImageView gridImageView;
	/**
	 * Shared with both adapters, which inflate every row through it; it is set in createView, so
	 * the adapters must not build rows before that.
	 */
	LayoutInflater inflater;

	private ListView resolutionList;
	private ListView gridList;
	CheckBox previewCheckBox;
	CheckBox originalCheckBox;
	CheckBox soundCheckBox;
	CheckBox touchCheckBox;
	CheckBox effectCheckBox;
	private TextView resolutionText;
	private Button backButton;
	private Button gridBackButton;

	private CaptureActivity captureActivity;
	private CaptureControlBar captureControl;
	CameraCapture cameraController;
	private LinearLayout rootLayout;

	/**
	 * <li>SETTING_MAIN_PANEL : root panel</li>
	 * <li>SETTING_GRID_PANEL : ListView for grid</li>
	 * <li>SETTING_RESOLUTION_PANEL : ListView for resolution</li>
	 */
	private int currentPanel;
	private LinearLayout resolutionListRoot;
	private LinearLayout gridListRoot;
	private ScrollView scrollRoot;
	private SettingClickListener clickListener;
	/**
	 * The sizes shown in the resolution list and the one in use, both taken from the camera
	 * controller in createView; ResolutionClickListener updates selectedResolution through
	 * copyFrom instead of replacing the reference.
	 */
	Size[] resolutions;
	Size selectedResolution;
	GridAdapter gridAdapter;
	ResolutionAdapter resolutionAdapter;

	public CameraSettingLayout(Activity ctx, ViewGroup container,
			View anchorView, int frameId) {
		super(ctx, container, anchorView, frameId);
		Logger.verbose("CameraSettingLayout", "create CameraSettingLayout");

	}

	/**
	 * Returns from whichever list panel is open to the main panel, sliding the list out to the
	 * right and the main scroll view in. Closing the resolution panel first refreshes the summary
	 * text, so a size picked in the list shows on the main panel. When the main panel is already
	 * showing, neither case matches and only currentPanel is reset.
	 */
	final void hidePanel() {
		switch (currentPanel) {
		case SETTING_RESOLUTION_PANEL: {
			resolutionText.setText(selectedResolution.width + " x "
					+ selectedResolution.height);
			Animation outAnim = AnimationUtils.loadAnimation(
					captureActivity.getApplicationContext(),
					R.anim.push_right_out);
			Animation inAnim = AnimationUtils.loadAnimation(
					captureActivity.getApplicationContext(),
					R.anim.push_right_in);
			resolutionListRoot.startAnimation(outAnim);
			resolutionListRoot.setVisibility(View.GONE);
			scrollRoot.startAnimation(inAnim);
			scrollRoot.setVisibility(View.VISIBLE);
			break;
		}
		case SETTING_GRID_PANEL: {
			Animation outAnim = AnimationUtils.loadAnimation(
					captureActivity.getApplicationContext(),
					R.anim.push_right_out);
			Animation inAnim = AnimationUtils.loadAnimation(
					captureActivity.getApplicationContext(),
					R.anim.push_right_in);
			gridListRoot.startAnimation(outAnim);
			gridListRoot.setVisibility(View.GONE);
			scrollRoot.startAnimation(inAnim);
			scrollRoot.setVisibility(View.VISIBLE);
			break;
		}
		}
		currentPanel = SETTING_MAIN_PANEL;
	}

	/**
	 * Fills the two lists. The resolution list is skipped when resolutions is null; otherwise
	 * selectedResolution must be non-null because equals is called on it, and the first equal
	 * entry is selected. Example: with sizes {4000x3000, 1920x1080} and 1920x1080 in use, the loop
	 * stops at i = 1 and row 1 is selected.
	 */
	private void initLists(ViewGroup viewGroup) {
		if (null != resolutions) {
			resolutionList = (ListView) viewGroup
					.findViewById(R.id.resolution_list);
			resolutionAdapter = new ResolutionAdapter(this, resolutions);
			resolutionList.setAdapter(resolutionAdapter);
			resolutionList
					.setOnItemClickListener(new ResolutionClickListener(this));
			for (int i = 0; i < resolutions.length; i++) {
				if (selectedResolution.equals(resolutions[i])) {
					resolutionList.setSelection(i);
					break;
				}
			}
		}
		gridList = (ListView) viewGroup.findViewById(R.id.grid_list);
		gridAdapter = new GridAdapter(this);
		gridList.setAdapter(gridAdapter);
		gridList.setOnItemClickListener(new GridClickListener(this));
	}

	/**
	 * Slides the main panel out to the left and the requested list panel in; a request for the
	 * panel already showing does nothing. Passing SETTING_MAIN_PANEL matches no case, so only
	 * currentPanel changes and the views stay as they are; hidePanel is the path back.
	 */
	final void switchToPanel(int panel) {
		if (currentPanel != panel) {
			switch (panel) {
			case SETTING_RESOLUTION_PANEL: {
				Animation outAnim = AnimationUtils.loadAnimation(
						captureActivity.getApplicationContext(),
						R.anim.push_left_out);
				Animation inAnim = AnimationUtils.loadAnimation(
						captureActivity.getApplicationContext(),
						R.anim.push_left_in);
				scrollRoot.startAnimation(outAnim);
				scrollRoot.setVisibility(View.GONE);
				resolutionListRoot.startAnimation(inAnim);
				resolutionListRoot.setVisibility(View.VISIBLE);
				break;
			}
			case SETTING_GRID_PANEL: {
				Animation outAnim = AnimationUtils.loadAnimation(
						captureActivity.getApplicationContext(),
						R.anim.push_left_out);
				Animation inAnim = AnimationUtils.loadAnimation(
						captureActivity.getApplicationContext(),
						R.anim.push_left_in);
				scrollRoot.startAnimation(outAnim);
				scrollRoot.setVisibility(View.GONE);
				gridListRoot.startAnimation(inAnim);
				gridListRoot.setVisibility(View.VISIBLE);
				break;
			}
			}
			currentPanel = panel;
		}
	}

	private Handler createHandler() {
		return new SettingHandler(this);
	}

	@Override
	public ViewGroup createView(Activity ctx) {
		clickListener = new SettingClickListener(this);
		captureActivity = (CaptureActivity) ctx;
		cameraController = captureActivity.getCameraController();
		captureControl = captureActivity.getControlPanel();
		// parent and the two width fields come from the base frame; getWidth returns 0 before the
		// container is laid out, which would give a panel width of 0 below.
		parentWidth = parent.getWidth();
		parentHeight = parent.getHeight();

		// With the front camera active on a device that also has a back camera, the list offers a
		// single entry, a new Size built from the preview size; otherwise it offers every
		// supported picture size, with the current picture size selected.
		int backCameraCount = CameraHolder.getBackCameraCount();
		if (cameraController.isFrontCamera() && backCameraCount > 0) {
			resolutions = new Size[1];
			selectedResolution = cameraController.getPreviewSize();
			resolutions[0] = new Size(selectedResolution);
		} else {
			resolutions = cameraController.getSupportedPictureSizes();
			selectedResolution = cameraController.getPictureSize();
		}
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.setting_layout, null, false);
		// The panel takes a larger share of narrower parents: 1080 gives 810 (3/4), 720 gives 576
		// (4/5), 480 gives 400 (5/6) and 320 gives 288 (9/10). Multiplying before dividing keeps
		// integer results such as 1080 * 3 / 4 = 810 exact.
		int viewWidth;
		if (parentWidth > 720) {
			viewWidth = parentWidth * 3 / 4;
		} else if (parentWidth > 640) {
			viewWidth = parentWidth * 4 / 5;
		} else if (parentWidth >= 480) {
			viewWidth = parentWidth * 5 / 6;
		} else {
			viewWidth = parentWidth * 9 / 10;
		}
		// The main panel and both list panels get the same width, so swapping them keeps the
		// frame's size; a view without layout params keeps the width from its XML.
		scrollRoot = (ScrollView) rootLayout
				.findViewById(R.id.scroll_root);
		LayoutParams lParams = scrollRoot.getLayoutParams();
		if (null != lParams) {
			lParams.width = viewWidth;
			scrollRoot.setLayoutParams(lParams);
		}
		resolutionListRoot = (LinearLayout) rootLayout
				.findViewById(R.id.resolution_list_root);
		LayoutParams listRootParams = resolutionListRoot.getLayoutParams();
		if (null != listRootParams) {
			listRootParams.width = viewWidth;
			resolutionListRoot.setLayoutParams(listRootParams);
		}
		gridListRoot = (LinearLayout) rootLayout
				.findViewById(R.id.grid_list_root);
		listRootParams = gridListRoot.getLayoutParams();
		if (null != listRootParams) {
			listRootParams.width = viewWidth;
			gridListRoot.setLayoutParams(listRootParams);
		}
		previewCheckBox = (CheckBox) rootLayout
				.findViewById(R.id.preview_checkbox);
		originalCheckBox = (CheckBox) rootLayout
				.findViewById(R.id.ori_checkbox);
		soundCheckBox = (CheckBox) rootLayout
				.findViewById(R.id.sound_checkbox);
		touchCheckBox = (CheckBox) rootLayout
				.findViewById(R.id.touch_checkbox);
		effectCheckBox = (CheckBox) rootLayout
				.findViewById(R.id.effect_checkbox);
		resolutionImageView = (ImageView) rootLayout
				.findViewById(R.id.resolution_imageview);
		gridImageView = (ImageView) rootLayout
				.findViewById(R.id.grid_imageview);
		resolutionText = (TextView) rootLayout
				.findViewById(R.id.resolution_text);

		backButton = (Button) rootLayout.findViewById(R.id.setting_back_butn);
		gridBackButton = (Button) rootLayout.findViewById(R.id.setting_back_butn_grid);

		// Taps on rows, icons, titles, back buttons and the scroll root all go to the one
		// SettingClickListener, which dispatches on view id; checkbox state changes come to
		// onCheckedChanged instead.
		scrollRoot.setOnClickListener(clickListener);
		previewCheckBox.setOnCheckedChangeListener(this);
		originalCheckBox.setOnCheckedChangeListener(this);
		soundCheckBox.setOnCheckedChangeListener(this);
		touchCheckBox.setOnCheckedChangeListener(this);
		effectCheckBox.setOnCheckedChangeListener(this);
		resolutionImageView.setOnClickListener(clickListener);
		gridImageView.setOnClickListener(clickListener);

		gridBackButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		View listTitle = resolutionListRoot
				.findViewById(R.id.resolution_list_title);
		View gridTitle = gridListRoot
				.findViewById(R.id.grid_list_title);

		View viewPreview = scrollRoot.findViewById(R.id.view_preview);
		View viewGrid = scrollRoot.findViewById(R.id.view_grid);
		View viewResolution = scrollRoot.findViewById(R.id.view_resolution);
		View viewTouch = scrollRoot.findViewById(R.id.view_touch);
		View viewSound = scrollRoot.findViewById(R.id.view_sound);
		View viewOri = scrollRoot.findViewById(R.id.view_ori);
		View viewEffect = scrollRoot.findViewById(R.id.view_effect);

		View soundDiver = scrollRoot.findViewById(R.id.diver_sound);
		View resolutionDiver = scrollRoot.findViewById(R.id.diver_resolution);
		View gridDiver = scrollRoot.findViewById(R.id.diver_grid);
		View effectDiver = scrollRoot.findViewById(R.id.diver_live);

		listTitle.setOnClickListener(clickListener);
		gridTitle.setOnClickListener(clickListener);
		viewPreview.setOnClickListener(clickListener);
		viewGrid.setOnClickListener(clickListener);
		viewResolution.setOnClickListener(clickListener);
		viewTouch.setOnClickListener(clickListener);
		viewOri.setOnClickListener(clickListener);
		viewSound.setOnClickListener(clickListener);
		viewEffect.setOnClickListener(clickListener);

		// When sound is forced on, the sound row and its divider are removed from the main panel.
		if (AppUtils.isForcedSoundEnabled()) {
			soundDiver.setVisibility(View.GONE);
			viewSound.setVisibility(View.GONE);
		}

		// hide the options that the current capture module does not offer
		final int moduleType = SharedPrefsUtil.getInt("CaptureModule", -1);
		// Module 1 hides the resolution row; module 6 hides the grid and live-effect rows and
		// their dividers; module 3 hides the preview row and the grid divider; any other value,
		// including the default -1, keeps every row.
		if (moduleType == 1) {
			viewResolution.setVisibility(View.GONE);
			resolutionDiver.setVisibility(View.GONE);
		} else if (moduleType == 6) {
			viewGrid.setVisibility(View.GONE);
			viewEffect.setVisibility(View.GONE);
			effectDiver.setVisibility(View.GONE);
			gridDiver.setVisibility(View.GONE);
		} else if (moduleType == 3) {
			viewPreview.setVisibility(View.GONE);
			gridDiver.setVisibility(View.GONE);
		}

		initLists(rootLayout);

		// The handler is kept across repeated calls, so messages already posted to it still reach
		// this object.
		if (null == handler) {
			handler = createHandler();
		}
		currentPanel = SETTING_MAIN_PANEL;
		return rootLayout;
	}

	@Override
	public void onAttached() {
		previewCheckBox.setChecked(SharedPrefsUtil.getBoolean("preview", true));
		originalCheckBox.setChecked(SharedPrefsUtil.getBoolean(
				"save_original", false));
		touchCheckBox.setChecked(SharedPrefsUtil.getBoolean("touch", false));
		soundCheckBox.setChecked(SharedPrefsUtil.getBoolean("sound", false));
		effectCheckBox.setChecked(SharedPrefsUtil.getBoolean("live_effect", true));
		resolutionText.setText(selectedResolution.width + " x "
				+ selectedResolution.height);
		currentPanel = SETTING_MAIN_PANEL;
	}

	@Override
	public void onOrientationChanged(int orientationFrom, int orientationTo,
			long when) {
		final View view = rootLayout
				.findViewById(R.id.setting_root);
		ViewCompat.setViewRotation(view, orientationTo);
	}

	@Override
	public boolean consumesBack() {
		boolean handled = false;
		if (currentPanel != SETTING_MAIN_PANEL) {
			hidePanel();
			handled = true;
		}
		return handled || super.consumesBack();
	}

	@Override
	public void show() {
		super.show();
		captureControl.setCaptureEnabled(false);
	}

	@Override
	public void hide() {
		captureControl.setCaptureEnabled(true);
		captureActivity.onModeChanged(this);
		super.hide();
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		String key = null;
		switch (cb.getId()) {
		case R.id.preview_checkbox: {
			key = "preview";
			break;
		}
		case R.id.ori_checkbox: {
			key = "save_original";
			break;
		}
		case R.id.touch_checkbox: {
			key = "touch";
			break;
		}
		case R.id.sound_checkbox: {
			key = "sound";
			SharedPrefsUtil.putBoolean("CaptureSound", !isChecked);
			break;
		}
		case R.id.effect_checkbox: {
			key = "live_effect";
			break;
		}
		}
		if (null != key) {
			SharedPrefsUtil.putBoolean(key, isChecked);
		}
	}
}
