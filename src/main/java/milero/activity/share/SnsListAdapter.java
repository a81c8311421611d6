/*
 * Builds the rows of the share site list, each a check box that selects the site plus a login or
 * logout button. It keeps three sources in step: the activity's selectedSns, a saved per-site flag
 * in shared preferences, and the platform's own login state. Checks and clicks go to the activity,
 * which finds the row from the Integer index tag.
 */
package milero.activity.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import com.util.SharedPrefsUtil;

import milero.hd.R;
import milero.share.net.ShareConfig;
import milero.share.net.SharePlatform;

/**
 * One row per entry in ShareConfig.snsLabels. The key at the same index comes from
 * snsKeys, which must be at least as long because getCount uses the labels.
 */
class SnsListAdapter extends BaseAdapter {
    final ShareActivity activity;
    private String[] snsLabels;
    private String[] snsKeys;

    SnsListAdapter(ShareActivity shareActivity) {
        activity = shareActivity;
        snsLabels = ShareConfig.snsLabels;
        snsKeys = ShareConfig.snsKeys;
    }

    public int getCount() {
        return snsLabels.length;
    }

    public Object getItem(int i) {
        return snsLabels[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        String snsKey = snsKeys[i];
        if (view == null) {
            view = activity.layoutInflater.inflate(R.layout.item_share_snslist, null);
        }

        // The same index goes on the row, the check box and the button, because the activity is
        // the single listener for every row and reads the position from the tag.
        view.setTag(Integer.valueOf(i));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.snslist_checkBox);
        checkBox.setText(snsLabels[i]);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(milero.share.net.ShareHelper.getShareIconRes(snsKey), 0, 0, 0);
        checkBox.setTag(Integer.valueOf(i));
        // The listener is attached before the setChecked calls below. On a reused row, any change
        // of checked state therefore also calls the activity's onCheckedChanged.
        checkBox.setOnCheckedChangeListener(activity);
        Button button = (Button) view.findViewById(R.id.snslist_logon);
        button.setTag(Integer.valueOf(i));
        button.setOnClickListener(activity);
        // The wechat row has no login step: its button is hidden and only selectedSns decides the
        // check box.
        if (snsKey.equalsIgnoreCase("wechat")) {
            button.setVisibility(View.INVISIBLE);
            if (activity.selectedSns.contains(snsKey)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            button.setVisibility(View.VISIBLE);
            // A saved true flag means a login was recorded. If the platform now reports being
            // logged out, the stale entry is dropped from the selection and from the prefs, and
            // the row goes back to a login button.
            if (SharedPrefsUtil.getBoolean(snsKey, false)) {
                if (!SharePlatform.getByName(activity, snsKey).isLoggedIn()) {
                    checkBox.setChecked(false);
                    activity.selectedSns.remove(snsKey);
                    button.setText(R.string.share_login);
                    button.setBackgroundResource(R.drawable.butn_bg_sns_logon);
                    SharedPrefsUtil.remove(snsKey);
                } else {

                    button.setText(R.string.share_logout);
                    button.setBackgroundResource(R.drawable.butn_bg_sns_logout);
                    if (activity.selectedSns.contains(snsKey)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            } else {
                // With no saved flag the row offers login, but any selection already in
                // selectedSns is kept.
                button.setText(R.string.share_login);
                button.setBackgroundResource(R.drawable.butn_bg_sns_logon);
                if (activity.selectedSns.contains(snsKey)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }

        return view;

    }
}
