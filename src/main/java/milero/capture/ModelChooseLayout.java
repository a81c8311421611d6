/*
 * Shows a grid for picking the capture module (photo, panorama, tilt-shift, auto) and keeps it in
 * line with the camera hardware and the saved choice. createView inflates or reuses the module
 * layout and sizes each cell from the parent's shorter side. It then hands every module view to
 * one shared ModuleClickListener and calls updateModuleViews, which blanks an unavailable module
 * and highlights the remembered one. ModuleClickListener reads the package-visible fields
 * blankedModuleId, cameraConfig and captureActivity, so createView must run before any tap is
 * handled. While the grid is shown, capture on the control bar is disabled.
 */
package milero.capture;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.CameraCapture;
import com.lanranex.CameraHolder;
import com.ui.ViewRotator;
import com.util.Logger;
import com.util.SharedPrefsUtil;

import milero.activity.CaptureActivity;
import milero.hd.R;

public class ModelChooseLayout extends OnScreenFrame{	
	private LinearLayout moduleLayout;
	
	private LayoutInflater inflater;
	CaptureActivity captureActivity;
	private CaptureControlBar controlBar;
	CameraCapture cameraConfig;
    private ModuleClickListener clickListener;
    /**
     * layoutIds, moduleIds, textIds, iconIds and titleIds are parallel arrays: index i in each
     * describes the same module (0 photo, 1 panorama, 2 tilt-shift, 3 auto), so adding a module
     * means extending all five in the same order.
     */
    private static final int[] layoutIds = new int[] {
        R.id.layout_photo, R.id.layout_panorama, R.id.layout_tilt_shift,
        R.id.layout_auto,
    };

    private static final int[] moduleIds = new int[] {
        R.id.module_photo, R.id.module_panorama, R.id.module_tilt_shift,
        R.id.module_auto,
    };

    private static final int[] textIds = new int[] {
        R.id.textview_photo, R.id.textview_panorama,
        R.id.textview_tilt_shift, R.id.textview_auto,
    };
    private static final int[] iconIds = new int[] {
		R.drawable.model_magic_normal,
		R.drawable.panorama_normal,
		R.drawable.tilt_shift_normal,
        R.drawable.model_choose_auto_normal,
    };

    private static final int[] titleIds = new int[] {
        R.string.capture_photo,
        R.string.capture_panorama,
        R.string.capture_tilt_shift,
        R.string.capture_intelligence,
    };

    
	public ModelChooseLayout(Activity activity, ViewGroup parent, View indicatorView, int frameId){
		super(activity, parent, indicatorView, frameId);
		Logger.verbose("ModelChooseLayout", "create ModelChooseLayout");
	}
    /**
     * Stores the numeric module code that updateModuleViews reads back on the next createView;
     * ModuleClickListener writes 0, 1, 6 or 3.
     */
    final void saveCaptureModule(String prefKey, int value) {
        SharedPrefsUtil.putInt("CaptureModule", value);
    }
	/**
	 * Highlights at most one module: each view is selected only if its id equals id, so passing 0
	 * or an id not in moduleIds clears every selection.
	 */
	final void selectModule(int id) {
        for (int i = 0; i < moduleIds.length; i++) {
            moduleLayout.findViewById(moduleIds[i]).setSelected(id == moduleIds[i]);
        }
    }
    int blankedModuleId ;
    /**
     * blankedModuleId is 0 when every module is available. With no back camera the auto module is
     * blanked; with a back camera count below 1 the panorama module is blanked.
     * ModuleClickListener ignores taps on the blanked module.
     */
    private void updateModuleViews() {
       // Marks an unavailable module as coming soon.
       blankedModuleId = 0;
        if (!CameraHolder.hasBackCamera()) {
             blankedModuleId = R.id.module_auto;
        } else if (CameraHolder.getBackCameraCount() < 1) {
          blankedModuleId = R.id.module_panorama;
        }
        // The blanked module keeps its click listener; only its icon and label change here, and
        // the listener is what ignores it.
        for (int i = 0; i < moduleIds.length; ++i) {
           ImageView icon = (ImageView) moduleLayout.findViewById(moduleIds[i]);
            TextView text = (TextView) moduleLayout.findViewById(textIds[i]);
           if (blankedModuleId != moduleIds[i]) {
                icon.setImageResource(iconIds[i]);
                text.setText(titleIds[i]);
           } else {
                icon.setImageResource(R.drawable.module_blank);
                text.setText(R.string.capture_come_soon);
            }
        }

        // Maps the stored code back to a view id: 0 (also the default when nothing is stored)
        // selects photo, 1 panorama, 3 auto and 6 tilt-shift. Any other stored value leaves
        // rememberedId at 0, so no module is highlighted. A remembered module that is now blanked
        // is still highlighted.
        int rememberedId = 0;
        switch (SharedPrefsUtil.getInt("CaptureModule",0)) {
            case 0: rememberedId = R.id.module_photo; break;        
            case 1: rememberedId = R.id.module_panorama; break;        
            case 3: rememberedId = R.id.module_auto; break;
            case 6: rememberedId = R.id.module_tilt_shift; break;
        }
        selectModule(rememberedId);
    }
	
	@Override
	public ViewGroup createView(Activity activity){
        captureActivity = (CaptureActivity) activity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlBar = captureActivity.getControlPanel();
		cameraConfig = captureActivity.getCameraController();
        clickListener = new ModuleClickListener(this);
        // A module layout already inside the frame is reused; otherwise a new copy is inflated
        // without a parent. In both cases the sizing and listener setup below is applied again.
        LinearLayout existingLayout = (LinearLayout) findChildById(R.id.layout_frame_module);
        if(existingLayout == null)
        	moduleLayout = (LinearLayout) inflater.inflate(R.layout.frame_module,null, false);
        else
        	moduleLayout = existingLayout;
        
        // Each cell is a third of the parent's shorter side. For a 1080x1920 parent, cellSize=360: the
        // label is 324 px wide, its minimum height is 360*75/175=154, and its text size is
        // 14*3.6^0.9 ≈ 44 px. An unmeasured parent gives cellSize=0.
        int minSide = Math.min(parent.getWidth(), parent.getHeight());
        int cellSize = minSide / 3;
        for (int i = 0; i < moduleIds.length; ++i) {
           View layout = moduleLayout.findViewById(moduleIds[i]);
            layout.setOnClickListener(clickListener);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Size is written only when the view already has LayoutParams. The cell's params are
            // changed in place, while the label's are assigned back through setLayoutParams.
            if (params != null) {
               params.width = cellSize;
                params.height = cellSize;
            }
            TextView text = (TextView) moduleLayout.findViewById(textIds[i]);
            params = text.getLayoutParams();
            if (params != null) {
              params.width = cellSize * 90 / 100;
               text.setLayoutParams(params);
            }
            text.setMinimumHeight(cellSize * 75 / 175);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.0f
                   * (float) Math.pow(1.0f * cellSize / 100.0f, 0.9));
       }
		// Runs after sizing, so labels get their final text and the remembered selection is
		// restored every time the view is built.
		updateModuleViews();
        return moduleLayout;  
	}
	@Override
	public void onAttached() {
	}

	@Override
	public void onOrientationChanged(int from, int to, long duration) {
		for (int id : layoutIds) {
			ViewRotator.rotateView(moduleLayout.findViewById(id), from, to, duration);
		}
	}

	@Override
	public void show() {
		super.show();
		// Capture stays disabled for as long as the chooser is shown; hide re-enables it before
		// calling the base hide.
		controlBar.setCaptureEnabled(false);
	}

	@Override
    public void hide() {
		controlBar.setCaptureEnabled(true);
		super.hide();
    }
}
