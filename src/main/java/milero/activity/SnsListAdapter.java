/*
 * Lists the share platforms in the settings picker: one row per ShareConfig entry with its icon
 * and label. A check mark is shown on the platform stored under "oneshot_current_selection".
 */
package milero.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.SharedPrefsUtil;

import milero.hd.R;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;

class SnsListAdapter extends BaseAdapter {
	
	
	/**
	 * The labels and keys are parallel arrays, read at the same index. The row count comes from
	 * names, so keys must be at least as long.
	 */
	private String[] names = ShareConfig.snsLabels;
	private String[] logos = ShareConfig.snsKeys;
	
	final SnsSharePicker owner;
	
	public SnsListAdapter(SnsSharePicker owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int i) {
		return names[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater
					.from(owner.activity);
			view = inflater.inflate(
					R.layout.item_setting_dialog_snslist,
					null);
		}

		// The position is stored as an Integer tag on the row view.
		view.setTag(Integer.valueOf(i));

		((ImageView) view
				.findViewById(R.id.setting_dialog_sns_item_logo))
				.setImageResource(ShareHelper.getShareIconRes(logos[i]));

		((TextView) view.findViewById(R.id.setting_dialog_sns_item_name))
				.setText(names[i]);

		// The stored id is mapped to a name and then to a list index. This is read again on every
		// getView call, so the mark follows the preference as soon as the list redraws.
		int checkedIndex = ShareHelper.getShareIndex(ShareHelper
				.getShareName(SharedPrefsUtil
						.getInt("oneshot_current_selection",
								-1)));

		if (i == checkedIndex) {
			((ImageView) view
					.findViewById(R.id.setting_dialog_sns_item_butn))
					.setBackgroundResource(R.drawable.sns_check_on_normal);
		} else {
			((ImageView) view
					.findViewById(R.id.setting_dialog_sns_item_butn))
					.setBackgroundResource(R.drawable.sns_check_off_normal);
		}

		return view;
	}

}
