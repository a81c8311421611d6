/*
 * Hosts a location button and a name label. The button starts the locator, and LocationHandler
 * blinks it until GeoCallback fills mAddressNames and mAddresses; tapping the label opens a popup
 * list of those names with star toggles. Starred addresses are loaded from a private JSON file
 * during construction and placed at the head of the list. They are written back on a background
 * thread whenever stopLocate runs. The adapter, the listeners and the callback reach the list and
 * map through package fields and change them directly.
 */
package com.brivono;

import android.content.Context;
import android.location.LocationProvider;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.util.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import milero.dialog.ConfirmDialog;
import milero.hd.R;
import milero.share.net.ShareHelper;

public class GeoView extends LinearLayout implements View.OnClickListener {

	/**
	 * Several constants share the values 1 and 0; each is compared only against its own field: the
	 * handler's message code, mLocationResult, mFlickerState or mLocationState.
	 */
	static final int ACTION_LOCATION = 1;
	static final int RESULT_OK = 1;
	static final int FLICKER_ON = 1;
	static final int LOCATION_ON = 1;
	private static final String STARRED_ADDRESS_FILE_NAME = "locations.json";
	static final int RESULT_BAD = 0;
	static final int FLICKER_OFF = 0;
	private static final int LOCATION_OFF = 0;

	Button mLocationButn;
	TextView mAddressNameTV;
	PopupWindow mPopup;
	
	private Animation mOutAnimation;
	private Animation mInAnimation;
	
	/**
	 * mLocationResult becomes RESULT_OK only in GeoCallback after a nonempty result, which is what
	 * lets onClick read index 0 of mAddressNames.
	 */
	int mLocationState, mLocationResult, mFlickerState;
	
	
	private ListView mLocationsList;
	private ListAdapter mListAdapter;
		
	GeoLocator mGeolocation;
	String mCurrentAddressName;
	Handler mHandler;
	
	
	/**
	 * Each map pairs with the list on the next line: the list holds names in display order with
	 * starred ones first, and the map resolves a name to its Address. Code that adds to one also
	 * adds to the other.
	 */
	HashMap mStarredAddresses, mAddresses; /*HashMap<String, Address>*/
	ArrayList mStarredNames, mAddressNames; /*ArrayList<String>*/
	
	private ConfirmDialog mTipDialog;
	
	public GeoView(Context context, AttributeSet attrs) {
		super(context, attrs);
				
		mStarredAddresses = new HashMap();
		mStarredNames = new ArrayList();
		mAddressNames = new ArrayList();
		mAddresses = new HashMap();
		mFlickerState = FLICKER_OFF;
		mLocationState = LOCATION_OFF;
		mLocationResult = RESULT_BAD;
		LayoutInflater.from(context).inflate(R.layout.view_location, this, true);
		
		// init must run before prepareView, because the popup's adapter reads mAddressNames, which
		// init seeds from the starred file. prepareView also needs the layout inflated just above.
		init();

		prepareView();
	}
	
	final void commitStarredAddresses() {
		
		// Writes each starred name with its Address into one object holding an "addresses" array.
		// A null name is skipped. An exception during the loop ends it, and the items gathered so
		// far are still written.
		JSONObject jsObj = new JSONObject();
		JSONArray addressArray = new JSONArray();
		
		try {
			for (String key : (ArrayList<String>) mStarredNames) {
				
				Address address = (Address) mStarredAddresses.get(key);
				
				if (key != null) {
					JSONObject item = new JSONObject();
					item.put("name", key);
					item.put("lat", address.lat);
					item.put("lng", address.lng);
					item.put("id", address.id);
					item.put("type", address.type);
					addressArray.put(item);
				} 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			jsObj.put("addresses", addressArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonText = jsObj.toString();
		writeJsonText(jsonText);
	}

	private void disableLocate() {
		
		this.stopLocate();
		// stopLocate stops the locator and saves the starred set; the state is then reset so the
		// next button press goes through the start path again.
		this.mLocationState = LOCATION_OFF;
	}

	private void loadStarredAddresses() {
		
		JSONArray addressArray = null;
		
		try {
			
			String jsonText = this.readJsonFile();
			
			// A missing file makes readJsonFile return null, and nothing is loaded.
			if (jsonText != null) {
				
				JSONObject jsObj = new JSONObject(jsonText);
				addressArray = jsObj.getJSONArray("addresses");
				
				int length = addressArray.length();
				
				for (int i = 0; i < length; i++) {
					
					JSONObject item = addressArray.getJSONObject(i);
					Address address = new Address();
					address.id = item.getString("id");
					address.name = item.getString("name");
					address.type = item.getString("type");
					address.lat = item.getString("lat");
					address.lng = item.getString("lng");
					// A name already in the map is not listed again, so duplicate names in the
					// file collapse to one entry holding the last object's fields. Malformed JSON
					// is caught, and entries parsed before the error are kept.
					if (this.mStarredAddresses.put(address.name, address) == null) { 
						this.mStarredNames.add(address.name);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void init() {
				
		// LocationHandler uses Handler's default constructor, so its messages run on the looper of
		// the thread that builds this view.
		mHandler = new LocationHandler(this);
		
		this.loadStarredAddresses();
		this.mAddressNames.addAll(this.mStarredNames);
		this.mAddresses.putAll(this.mStarredAddresses);
		
		mGeolocation = new GeoLocator(getContext());
		mGeolocation.setCallback(new GeoCallback(this));
		
		mInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.appear_from_left);
		mOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.dispear_to_left);
	}

	private void preparePopupWindow() {
		
		View contentView = View.inflate(this.getContext(), R.layout.popup_locations, null);
		
		mLocationsList = (ListView) contentView.findViewById(R.id.location_list);
		mListAdapter = new AddressAdapter(this);
		
		mLocationsList.setAdapter(mListAdapter);
		mLocationsList.setOnItemClickListener(new AddressClickListener(this));
		
		mPopup = new PopupWindow(contentView, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup receives key events, which lets PopupKeyListener see the back key.
		mPopup.setFocusable(true);
		mPopup.setTouchable(true);
		mPopup.setOutsideTouchable(true);
		mPopup.setAnimationStyle(R.style.popup_anim);
		mPopup.setOnDismissListener(new PopupDismissListener(this));
		contentView.setOnTouchListener(new PopupTouchListener(this));
		
		contentView.findViewById(R.id.popup_root).setOnKeyListener(new PopupKeyListener(this));
	}

	private void prepareView() {

		mLocationButn = (Button) findViewById(R.id.location_butn);
		mLocationButn.setOnClickListener(this);
		
		mAddressNameTV = (TextView) findViewById(R.id.location_name);
		mAddressNameTV.setOnClickListener(this);
		
		preparePopupWindow();
	}

	private String readJsonFile() {
		
		String jsonText = null;
		FileInputStream fileInputStream = null;
	    ByteArrayOutputStream outputStream = null;
		
		try {
			
			/*android.content.Context.openFileInput(String name) */
			fileInputStream = this.getContext().openFileInput(STARRED_ADDRESS_FILE_NAME);
		
			/* start to read */
			byte[] buffer = new byte[8192];
			int length = 0;
			outputStream = new ByteArrayOutputStream();
			// read returns -1 at end of file, so the > 0 test ends the loop; chunks of up to 8192
			// bytes collect in outputStream until then.
			while ((length = fileInputStream.read(buffer)) > 0) { 
				outputStream.write(buffer, 0, length);
			}
			
			// Decoded as UTF-8, matching the encoding writeJsonText uses.
			jsonText = outputStream.toString("UTF-8");
			
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			
			try {
				if (fileInputStream != null) {/*close all streams*/
					fileInputStream.close();
				}
				
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		return jsonText;
	}
	
	final void setVisibilityWithAnimation(View view, int visibility) {
		
		if (visibility == VISIBLE) {
			
			view.startAnimation(mInAnimation);
			view.setVisibility(visibility);
		} else {
			
			view.startAnimation(mOutAnimation);
			view.setVisibility(visibility);
		}	
	}
	
	private void writeJsonText(String jsonText) {
		
		FileOutputStream fileOutputStream = null;
		
		try {
			
			/*android.content.Context.openFileOutput(String name, int mode)*/
			fileOutputStream = this.getContext().openFileOutput(STARRED_ADDRESS_FILE_NAME, Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces any existing contents, so each commit writes the whole starred
			// set rather than appending to it.
			fileOutputStream.write(jsonText.getBytes("UTF-8"));
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Address getCurrentAddress() {
		
		// Returns null when no name has been chosen yet or the chosen name is missing from the
		// map.
		return (Address) this.mAddresses.get(this.mCurrentAddressName);
	}
	
	public boolean isLocationEnabled() {
		
		return mLocationState == LOCATION_ON;
	}
	
	@Override
	public void onClick(View view) {
		
		final int id = view.getId();
		
		switch (id)
		{
		case R.id.location_name:
			
			// Opening the popup stops the locator; PopupDismissListener restarts updates when the
			// popup closes.
			this.mPopup.showAsDropDown(this);
			this.mGeolocation.stop();
			break;
		case R.id.location_butn:
			
			if (this.mLocationState == LOCATION_OFF) {/*use 'mLocationState' to confirm 'Geolocation' open or not*/
				
				// When an earlier result is still held, the button turns on and shows the first
				// cached name without starting the locator or the blinking.
				if (this.mLocationResult == RESULT_OK) {/*geolocation has data*/
					
					mCurrentAddressName = (String) mAddressNames.get(0); 
					mAddressNameTV.setText(this.mCurrentAddressName);
					
					setVisibilityWithAnimation(this.mAddressNameTV, View.VISIBLE);
					mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_pressed, 0, 0, 0);
					this.mFlickerState = FLICKER_ON;
					this.mLocationState = LOCATION_ON;
				} else {
					this.startLocate();
				}
			} else {/* location is on: turn it off */
				
				// Removing ACTION_LOCATION stops LocationHandler from reposting, which ends the
				// blink; the icon is then set back to its normal image.
				if (this.mHandler.hasMessages(ACTION_LOCATION)) {
					this.mHandler.removeMessages(ACTION_LOCATION);
				}
				
				mLocationButn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_location_normal, 0, 0, 0);
				this.mFlickerState = FLICKER_OFF;
				setVisibilityWithAnimation(this.mAddressNameTV, View.GONE);
				this.disableLocate();
			}
			break;
		}
	}

	public void startLocate() {
		
		// A network type of 0 is treated as no connection, and only the toast is shown.
		if (ShareHelper.getNetworkType(this.getContext()) != 0) {
			
			String setting = Settings.System.getString(this.getContext().getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
			
			// A null or empty provider list counts as no provider enabled. The dialog is built on
			// first need and reused afterwards.
			if (setting == null || setting.equals("")) {
				/* Location provide unavailable */
				if (mTipDialog == null) {
					mTipDialog = new ConfirmDialog(this.getContext(), R.style.DialogStyle);
					mTipDialog.setMessage(R.string.share_location_provider_unavailable);
					mTipDialog.setPositiveText(R.string.common_setting);
					mTipDialog.setListener(new OpenSettingsListener(this));
				}
			
				mTipDialog.show();
			} else {

				mGeolocation.requestUpdates(LocationProvider.AVAILABLE, 600000L, 0);
				// The first ACTION_LOCATION message starts LocationHandler's 500 ms icon toggle,
				// which keeps reposting itself until the message is removed.
				this.mHandler.sendEmptyMessage(ACTION_LOCATION);
				this.mLocationState = LOCATION_ON;
				
				// Names already cached from stars or an earlier result show at once; otherwise the
				// label stays hidden until a result arrives.
				if (this.mAddressNames.size() > 0) {/* some data can used in mAddressNames */ 
					
					mAddressNameTV.setText((CharSequence) this.mAddressNames.get(0));
					setVisibilityWithAnimation(this.mAddressNameTV, View.VISIBLE);
				} else {
					
					setVisibilityWithAnimation(this.mAddressNameTV, View.GONE);
				}
			}	
		} else {
			/* There are no internet connection */
			ToastHelper.show(this.getContext(), R.string.share_network_unavailable, Toast.LENGTH_SHORT);
		}
	}

	public void stopLocate() {
		
		this.mGeolocation.stop();
		this.mHandler.removeMessages(ACTION_LOCATION);
		// Saving runs on a new thread, so the file write happens off the calling thread; it writes
		// whatever the starred set holds at that moment.
		new SaveAddressesThread(this).start();

	}
}
