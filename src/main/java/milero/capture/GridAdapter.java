/*
 * Supplies the three grid-style rows for the settings grid list, each built from
 * CameraSettingLayout's icon and title arrays and checked when its position equals the stored
 * "grid" preference.
 */
package milero.capture;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.Logger;
import com.util.SharedPrefsUtil;
import milero.hd.R;

class GridAdapter extends BaseAdapter {
    final CameraSettingLayout settingLayout;

    public GridAdapter(CameraSettingLayout cameraSettingLayout) {
        settingLayout = cameraSettingLayout;
    }

    @Override
    public int getCount() {
        // Fixed at three to match gridIconIds and gridTitleIds; a larger count would index past
        // those arrays.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rl = (RelativeLayout) settingLayout.inflater.inflate(R.layout.grid_list_item, null, false);
        ((ImageView) rl.findViewById(R.id.item_pic)).setImageResource(CameraSettingLayout.gridIconIds[position]);
        ((TextView) rl.findViewById(R.id.grid_text)).setText(CameraSettingLayout.gridTitleIds[position]);
        ImageView checkView = (ImageView) rl.findViewById(R.id.grid_check);
        int current = SharedPrefsUtil.getInt("grid",0);
        Logger.verbose("Homegape","current " + current);
        if (current == position) {
            checkView.setImageResource(R.drawable.sns_check_on_normal);
        }
        return rl;
    }
}
