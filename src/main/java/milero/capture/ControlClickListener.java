/*
 * Routes clicks from the five control-bar buttons to the matching listener by view id. It reads
 * the listener fields at click time, so later setter calls take effect without registering again.
 */
package milero.capture;

import android.view.View;

import milero.hd.R;

class ControlClickListener
    implements android.view.View.OnClickListener
{

    /**
     * One instance is shared by all five buttons; it holds the bar whose listener fields are read.
     */
    final CaptureControlBar controlBar;

    ControlClickListener(CaptureControlBar capturecontrolbar)
    {
        controlBar = capturecontrolbar;
    }

    @Override
    public void onClick(View view)
    {
        // An unknown id, or a button whose listener is still null, does nothing.
        switch(view.getId())
        {
        default:
            return;

        case R.id.button_module: 
            if(controlBar.moduleListener != null)
            {
                controlBar.moduleListener.onModuleClick(view);
                return;
            }
            break;

        case R.id.button_capture: 
            if(controlBar.captureListener != null)
            {
                controlBar.captureListener.onCaptureClick(view);
                return;
            }
            break;

        case R.id.button_gallery: 
            if(controlBar.galleryListener != null)
            {
                controlBar.galleryListener.onGalleryClick(view);
                return;
            }
            break;

        case R.id.ctl_button_effect: 
            if(controlBar.effectListener != null)
            {
                controlBar.effectListener.onEffectClick(view);
                return;
            }
            break;

        case R.id.ctl_button_setting: 
            if(controlBar.settingListener != null)
            {
                controlBar.settingListener.onSettingClick(view);
                return;
            }
            break;
        }
    }
}
