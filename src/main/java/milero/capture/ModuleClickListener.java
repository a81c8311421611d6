/*
 * Handles a tap on a ModelChooseLayout module cell. Unless the tapped id is the blanked module, it
 * highlights the cell and sets the camera's capture module code. It also saves that same code,
 * updates the indicator icon, and has OnScreenLayoutManager switch to a newly built layout for
 * that module. The codes are 0 photo, 1 panorama, 6 tilt-shift and 3 auto, the same values
 * ModelChooseLayout.updateModuleViews maps back to view ids. Every tap on an available module
 * builds a fresh layout, sized to the activity's display.
 */
package milero.capture;

import android.view.View;
import android.widget.ImageView;

import milero.hd.R;

class ModuleClickListener implements View.OnClickListener {
	final ModelChooseLayout layout;

	ModuleClickListener(ModelChooseLayout chooseLayout)
	{
		super();
		layout = chooseLayout;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Taps on the blanked "coming soon" module do nothing. When blankedModuleId is 0, no
		// resource id matches it, so every module responds.
		if (id != layout.blankedModuleId)
		{	
			layout.selectModule(id);
            switch (id) {
                case R.id.module_photo:
                	layout.cameraConfig.setCaptureModule(0);
                	
                    layout.saveCaptureModule("CaptureModule", 0);
                    
    				EffectCaptureLayout photoLayout  = new EffectCaptureLayout(layout.captureActivity, layout.parent, layout.captureActivity.getDisplayWidth(), layout.captureActivity.getDisplayHeight(), R.layout.priority_indicators);
    				( (ImageView) layout.indicatorView).setImageResource(R.drawable.btn_model_photo);
    				OnScreenLayoutManager.getInstance().switchModelLayout(photoLayout);
                    break; 
                case R.id.module_panorama:
                	layout.cameraConfig.setCaptureModule(1);
                    layout.saveCaptureModule("CaptureModule", 1);
                    PanoramaLayout panoramaLayout  = new PanoramaLayout(layout.captureActivity, layout.parent, layout.captureActivity.getDisplayWidth(), layout.captureActivity.getDisplayHeight(), R.layout.panorama_indicators);
    				( (ImageView) layout.indicatorView).setImageResource(R.drawable.btn_model_panorama);
    				OnScreenLayoutManager.getInstance().switchModelLayout(panoramaLayout);
                    break;
                case R.id.module_tilt_shift:
                	layout.cameraConfig.setCaptureModule(6);
                	// Tilt-shift is the only branch that also sets an effect on the camera before
                	// saving the module.
                	layout.cameraConfig.setEffect(1041);
                    layout.saveCaptureModule("CaptureModule", 6);
                    ( (ImageView) layout.indicatorView).setImageResource(R.drawable.btn_model_tilt_shift);

                    TiltShiftMode tiltShiftLayout  = new TiltShiftMode(layout.captureActivity, layout.parent, layout.captureActivity.getDisplayWidth(), layout.captureActivity.getDisplayHeight(), R.layout.tiltshift_indicators);
    				OnScreenLayoutManager.getInstance().switchModelLayout(tiltShiftLayout);
                    break;
                case R.id.module_auto:
                    layout.cameraConfig.setCaptureModule(3);
                    layout.saveCaptureModule("CaptureModule", 3);
                    ( (ImageView) layout.indicatorView).setImageResource(R.drawable.btn_model_auto);

                    AutoCaptureLayout autoLayout  = new AutoCaptureLayout(layout.captureActivity, layout.parent, layout.captureActivity.getDisplayWidth(), layout.captureActivity.getDisplayHeight(), R.layout.auto_indicators);
    				OnScreenLayoutManager.getInstance().switchModelLayout(autoLayout);
    				// The auto layout gets onCameraSwitched(true) only when the device has several
    				// cameras and the back one is in use.
    				if (layout.cameraConfig.hasMultipleCameras() && !layout.cameraConfig.isFrontCamera()) {
    					autoLayout.onCameraSwitched(true);
    				}
                    break;                
            }
			
		}
	}
}
