/*
 * Lists picture sizes as "width x height" rows and checks the row equal to the settings layout's
 * selectedResolution.
 */
package milero.capture;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanranex.Size;
import milero.hd.R;

class ResolutionAdapter extends BaseAdapter {
    final CameraSettingLayout settingLayout;
    /**
     * The same array the settings layout holds, so row positions match the indexes
     * ResolutionClickListener reads.
     */
    private Size[] resolutions;

    public ResolutionAdapter(CameraSettingLayout cameraSettingLayout, Size[] sizes) {
        settingLayout = cameraSettingLayout;
        resolutions = sizes;
    }

    @Override
    public int getCount() {
        return resolutions.length;
    }

    @Override
    public Object getItem(int i) {
        return resolutions[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
    	final RelativeLayout rl = (RelativeLayout) settingLayout.inflater.inflate(R.layout.resolution_list_item, null, false);
        ((TextView) rl.findViewById(R.id.resolution_text)).setText((new StringBuilder()).append(resolutions[i].width).append(" x ").append(resolutions[i].height).toString());
        ImageView checkView = (ImageView) rl.findViewById(R.id.resolution_check);
        if (settingLayout.selectedResolution.equals(resolutions[i])) {
            checkView.setImageResource(R.drawable.sns_check_on_normal);
        }
        return rl;
    }
}
