/*
 * Shows a list of five promoted apps and opens a link for the tapped entry with an ACTION_VIEW
 * intent. Which link is used depends on the device locale, read again on each resume. Entry data
 * is kept in parallel static arrays indexed by list position.
 */
package milero.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import milero.hd.R;

public class PopularizeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView popularizeList;
	private ListAdapter adapter;
	
	/**
	 * Set in onResume, so a locale change takes effect the next time the activity returns to the
	 * front.
	 */
	boolean useChineseLinks;
	
	/**
	 * The name, description and logo arrays are kept in the same order as names, five entries
	 * each.
	 */
	final static int[] nameResIds = {R.string.more_name_panorama,R.string.more_name_powergif,R.string.more_name_wechat,R.string.more_name_battery_doctor,R.string.more_name_meilishuo};
	final static int[] descResIds = {R.string.more_desc_panorama,R.string.more_desc_powergif,R.string.more_desc_wechat,R.string.more_desc_battery_doctor,R.string.more_desc_meilishuo};
	final static int[] logoResIds = {R.drawable.more_logo_panorama,R.drawable.more_logo_powergif,R.drawable.more_logo_wechat,R.drawable.more_logo_battery_doctor,R.drawable.more_logo_meilishuo};
	/** Store links, used outside the Chinese locale. */
	final static String[] marketUrls = {"market://details?id=panorama.activity", "market://details?id=wshz.powergif",
			"http://hk.qq.com/r/288",
			"https://play.google.com/store/apps/details?id=com.ijinshan.kbatterydoctor_en&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5pamluc2hhbi5rYmF0dGVyeWRvY3Rvcl9lbiJd"};
	/** Direct links, used in the Chinese locale. */
	final static String[] directUrls = {"market://details?id=panorama.activity", "market://details?id=wshz.powergif",
			"http://hk.qq.com/r/288", "http://dl.dc.ijinshan.com/tg/kBatteryDoctor_2.8.2_95000034_95000034.apk",
			"http://img.meilishuo.net/css/images/AndroidShare/Meilishuo_15918.apk"};
	/**
	 * Used only to build the logged event name for a tap.
	 */
	private static final String[] names = {
		"Panorama","PowerGIF","WeChat","BatteryDoctor","Meilishuo"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize);
		initViews();
	}

	private void initViews() {
		popularizeList = (ListView) findViewById(R.id.popularize_list);
		popularizeList.setOnItemClickListener(this);
		adapter = new PopularizeAdapter(this);
		popularizeList.setAdapter(adapter);
		
		TextView titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.app_name);
		titleView.setVisibility(View.VISIBLE);
		
		ImageView leftView =  (ImageView) findViewById(R.id.top_left);
		leftView.setVisibility(View.VISIBLE);
		leftView.setImageResource(R.drawable.back_arrows);
		leftView.setOnClickListener(this);

		ImageView rightView = (ImageView) findViewById(R.id.top_right);
		rightView.setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}
	private boolean isChineseLocale() {
		Locale locale = Locale.getDefault();
		 // Both parts are lowercased and checked with contains, so a zh language with CN country
		 // gives true, while zh with TW gives false.
		 String language = locale.getLanguage().toLowerCase();
		 String country = locale.getCountry().toLowerCase();
		return language.contains("zh") && country.contains("cn");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positions 0 to 4, the five entries, open a link; any other position is ignored.
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			logEvent("Popularize : " + names[position], null);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// marketUrls has four entries, so position 4 always takes its direct link; the other
			// positions use the direct link only in the Chinese locale.
			intent.setData(Uri.parse(useChineseLinks || position >= marketUrls.length ? directUrls[position] :marketUrls[position]));
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The locale is read before the list is refreshed, so the adapter redraws with the current
		// setting.
		useChineseLinks = isChineseLocale();
		((PopularizeAdapter) adapter).notifyDataSetChanged();
	}
}
