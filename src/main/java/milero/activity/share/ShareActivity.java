/*
 * Screen for posting an image with a description to the chosen social platforms. The image path
 * and text arrive through the launching intent, a new intent or the BrowserActivity result, each
 * passed to handleIntent. A platform counts as logged in while a boolean stored under its own name
 * is true. On send, submitShare validates input and buildShareTasks fills pendingTasks; WeChat is
 * never a task and goes through WeChatShareDialog, while other tasks go to
 * ShareHelper.checkShareTasks, directly or after the hideable confirm dialog. The at and topic
 * buttons insert text that saveLastAtText and saveLastTopic later learn from.
 */
package milero.activity.share;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivono.Address;
import com.brivono.GeoView;
import com.util.BitmapUtils;
import com.util.MenuPopup;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import milero.activity.ActivityStack;
import milero.activity.BaseActivity;
import milero.activity.BrowserActivity;
import milero.activity.CaptureActivity;
import milero.dialog.ConfirmDialog;
import milero.dialog.HideableDialog;
import milero.hd.R;
import milero.hd.wxapi.WeChatInstallChecker;
import milero.hd.wxapi.WeChatShareDialog;
import milero.share.ShareTask;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;
import milero.share.net.SharePlatform;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, LoginCallback {
	private CheckBox topicOfficialCheckBox;

	private ImageView photoView;
	/**
	 * Platform names chosen for the next share. The checkbox handler adds a name only when absent,
	 * and this list's toString() form is what "last_sns_selection" stores and restoreSelectedSns
	 * parses back.
	 */
	ArrayList selectedSns = new ArrayList();
	/**
	 * ShareTask objects rebuilt on every send; empty after a send means only WeChat, or nothing,
	 * was queued.
	 */
	ArrayList pendingTasks = new ArrayList();
	EditText descriptionEdit;
	/**
	 * Path of the image to share; null or empty blocks both sending and the system share chooser.
	 */
	String imagePath;

	private GeoView locationView;

	Handler handler;
	private Timer timer;
	private ImageButton goToTaskButton;
	private InputMethodManager inputMethodManager;
	private MenuPopup optionsMenu;
	private Resources resources;
	private boolean sizeAdjusted = false;
	LayoutInflater layoutInflater;
	private ImageButton photoChooseButton;

	private SnsListAdapter snsAdapter;
	/**
	 * Created on the first send that needs it and reused for later sends.
	 */
	HideableDialog confirmDialog;

	private ListView snsListView;

	/**
	 * An intent with an action is treated as a share from another app, so text and image come from
	 * its standard extras; without an action, only "image_path" is read. A non-null path shows a
	 * 180x180 center crop and switches the picker button's background; the description is replaced
	 * only when text is present.
	 */
	private void handleIntent(Intent data) {
		String text = null;
		if (data.getAction() != null) {
			text = data.getStringExtra(Intent.EXTRA_TEXT);
			imagePath = ShareHelper.getFilePathFromIntent(data, this);
		} else {
			imagePath = data.getStringExtra("image_path");
		}

		if (imagePath != null) {
			photoView
					.setImageBitmap(BitmapUtils.decodeFileCenterCrop(imagePath,
							180, 180, Bitmap.Config.ARGB_8888));
			photoChooseButton
					.setBackgroundResource(R.drawable.butn_bg_share_photo_alpha);
		}

		if (text != null) {
			descriptionEdit.setText(text);
		}
	}

	/**
	 * tag indexes ShareConfig.snsKeys. A true boolean stored under the platform name means
	 * logged in. If not logged in, start login with this activity as callback; if logged in,
	 * confirm before logging out.
	 */
	private void toggleSnsLogin(int tag) {
		String pltName = ShareConfig.snsKeys[tag];
		SharePlatform platform = SharePlatform.getByName(this,
				ShareConfig.snsKeys[tag]);
		if (!SharedPrefsUtil.getBoolean(pltName, false)) {
			platform.login(this, this);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogStyle);
			dialog.setMessage(R.string.share_dialog_logout);
			dialog.setPositiveText(R.string.common_ok);
			dialog.setNegativeText(R.string.common_cancel);
			dialog.setListener(new LogoutConfirmListener(this, platform, pltName, tag));
			dialog.show();
		}
	}

	/**
	 * Rows are found by their Integer tag, so the row for index must be among the list's current
	 * child views. Checked ticks its box and turns the button into logout; unchecked does the
	 * reverse.
	 */
	final void setSnsItemState(int index, boolean checked) {
		((CheckBox) this.snsListView.findViewWithTag(index)
				.findViewById(R.id.snslist_checkBox)).setChecked(checked);
		Button loginButton = (Button) this.snsListView.findViewWithTag(index)
				.findViewById(R.id.snslist_logon);

		if (checked) {
			loginButton.setText(R.string.share_logout);
			loginButton.setBackgroundResource(R.drawable.butn_bg_sns_logout);
		} else {
			loginButton.setText(R.string.share_login);
			loginButton.setBackgroundResource(R.drawable.butn_bg_sns_logon);
		}
	}

	private void saveLastAtText(String text) {
		int atIndex = text.lastIndexOf("@");
		if (atIndex != -1) {
			text = text.substring(atIndex);
			if (text.contains(" ")) {
				SharedPrefsUtil.putString("last_at_text", text.substring(1,
						text.indexOf(" ")));
			}
		}
	}

	/**
	 * Matches the " #topic #" form the topic button inserts. "x #topic #" splits to ["x ", "topic
	 * "]; it ends with '#', so the last piece is used, and dropping its last char stores "topic".
	 * In "x #topic # more" the second-to-last piece is the topic. An empty piece, as in "#topic" or
	 * "x ##", holds no topic and the last one stays.
	 */
	private void saveLastTopic(String text) {
		String[] splittext = text.split("#");
		if (splittext.length > 1) {
			String topicText;
			if (!text.endsWith("#")) {
				topicText = splittext[splittext.length - 2];
			} else {
				topicText = splittext[splittext.length - 1];
			}
			if (topicText.length() > 0) {
				SharedPrefsUtil.putString("last_topic",
						topicText.substring(0, topicText.length() - 1));
			}
		}
	}

	private void initFields() {
		this.layoutInflater = getLayoutInflater();
		this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		this.optionsMenu = new MenuPopup(this);
		this.handler = new Handler();
		this.timer = new Timer();
		this.resources = getResources();
	}

	/**
	 * Runs once, on the first focus gain, when the photo view has a measured height: the width
	 * becomes 80% of it, so 150 px tall gives 120 px wide, and the picker button takes the same
	 * width.
	 */
	private void adjustButtonWidths() {
		if (!sizeAdjusted) {
			int height = this.photoView.getHeight();
			ViewGroup.LayoutParams params = this.photoView.getLayoutParams();
			params.width = (int) (height * 0.8);
			this.photoView.setLayoutParams(params);
			ViewGroup.LayoutParams chooseBtnParams = this.photoChooseButton
					.getLayoutParams();
			chooseBtnParams.width = params.width;
			this.photoChooseButton.setLayoutParams(chooseBtnParams);
			sizeAdjusted = true;
		}
	}

	/**
	 * A saved WeChat entry returns only if WeChat is installed. Other entries return only if still
	 * logged in and still listed in snsKeys.
	 */
	private void restoreSelectedSns() {
		String selectionSnsStr = SharedPrefsUtil.getString(
				"last_sns_selection", null);
		if (selectionSnsStr != null) {
			// stored in List.toString() form: strip the brackets
			String[] snsArray = selectionSnsStr.substring(1,
					selectionSnsStr.length() - 1).split(", ");
			List supportedNet = Arrays.asList(ShareConfig.snsKeys);
			for (String platformName : snsArray) {
				if ((platformName.equalsIgnoreCase("wechat"))
						&& (WeChatInstallChecker.isWeChatInstalled(this))) {
					this.selectedSns.add(platformName);
				} else if ((SharedPrefsUtil.getBoolean(platformName, false))
						&& (supportedNet.contains(platformName))) {
					this.selectedSns.add(platformName);
				}
			}
		}
	}

	private void findViews() {
		this.snsListView = ((ListView) findViewById(R.id.share_snslist));
		this.topicOfficialCheckBox = ((CheckBox) findViewById(R.id.share_topic_official));
		this.topicOfficialCheckBox.setOnCheckedChangeListener(this);
		findViewById(R.id.share_back_butn)
				.setOnClickListener(this);
		findViewById(R.id.share_capture_butn)
				.setOnClickListener(this);
		findViewById(R.id.share_send_butn)
				.setOnClickListener(this);
		findViewById(R.id.share_more_butn)
				.setOnClickListener(this);
		this.photoView = ((ImageView) findViewById(R.id.share_photo));
		findViewById(R.id.share_at_friends_butn)
				.setOnClickListener(this);
		findViewById(R.id.share_topic_butn).setOnClickListener(this);
		this.photoChooseButton = ((ImageButton) findViewById(R.id.share_photo_choose));
		this.photoChooseButton.setOnClickListener(this);
		this.descriptionEdit = ((EditText) findViewById(R.id.share_img_desc));
		// Places the cursor after any text the layout preloads.
		this.descriptionEdit.setSelection(this.descriptionEdit.getText()
				.toString().length());
		this.locationView = ((GeoView) findViewById(R.id.share_location));
		this.goToTaskButton = ((ImageButton) findViewById(R.id.share_goto_task));
		this.goToTaskButton.setOnClickListener(this);
	}

	/**
	 * pendingTasks is cleared first, so a refused share leaves no tasks for onClick to act on.
	 * Returns false when the share is refused.
	 */
	private boolean submitShare() {
		this.pendingTasks.clear();

		if (this.selectedSns.size() == 0) {
			showToast(R.string.share_warning_no_selected);
		} else {
			String description = this.descriptionEdit.getText().toString();
			// The selection, the last @name and the last topic are saved before the image and
			// network checks, so they persist even when the share is then refused.
			SharedPrefsUtil.putString("last_sns_selection",
					this.selectedSns.toString());

			saveLastAtText(description);
			saveLastTopic(description);
			if ((imagePath == null) || (imagePath.equals(""))) {
				showToast(R.string.share_warning_no_image);
			} else {
				if (ShareHelper.getNetworkType(this) == 0) {
					showToast(R.string.share_network_unavailable);
				} else {
					buildShareTasks();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Location fields stay empty strings unless location is on and an address is known. Each
	 * non-WeChat platform gets one ShareTask with the same image, text and location, stamped with
	 * the current time.
	 */
	private void buildShareTasks() {
		String description = this.descriptionEdit.getText().toString();
		String latitude = "";
		String longitude = "";
		String locationName = "";

		if (this.locationView.isLocationEnabled()) {
			Address geoAddr = this.locationView.getCurrentAddress();
			if (geoAddr != null) {
				latitude = geoAddr.getLatitude();
				longitude = geoAddr.getLongitude();
				locationName = geoAddr.getAddressName();
			}
		}
		// WeChat is shared through its own dialog, not as a task
		boolean containsWeChat = selectedSns.remove("wechat");
		for (String platformName : (ArrayList<String>) selectedSns) {
			ShareTask task = new ShareTask(imagePath, platformName,
					description, locationName, latitude, longitude,
					System.currentTimeMillis());

			pendingTasks.add(task);
		}
		// "wechat" is appended at the end, so its position in the list can change, but it stays
		// selected for the caller's WeChat check.
		if (containsWeChat) {
			selectedSns.add("wechat");
		}
	}

	/**
	 * On success the platform is stored as logged in under its name and its row is ticked; a
	 * follow thread starts unless "follow_us" is false, with true assumed when unset. A failure
	 * only shows a toast and leaves stored state alone.
	 */
	@Override
	public void onLoginResult(int pltId, boolean success) {
		SharePlatform platform = SharePlatform.getById(getApplicationContext(),
				pltId);
		if (success) {
			if (SharedPrefsUtil.getBoolean("follow_us", true)) {
				new FollowThread(this, platform).start();
			}
			SharedPrefsUtil.putBoolean(platform.getPlatformName(), true);
			setSnsItemState(
					ShareHelper.getShareIndex(platform.getPlatformName()), true);
		} else {
			showToast(R.string.share_error_oauth_failed);
		}
	}

	/**
	 * Disables view now and schedules EnableButtonTask on the shared timer after span
	 * milliseconds, e.g. 200 for the checkbox and login buttons, so rapid repeat taps are
	 * absorbed. The timer is cancelled in onDestroy.
	 */
	public void disableTemporarily(View view, int span) {
		view.setEnabled(false);
		this.timer.schedule(new EnableButtonTask(this, view), span);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode) {
		// 2005 is the request code used when launching BrowserActivity.
		case 2005:
			if (resultCode == RESULT_OK) {
				// handleIntent then reads the result by its own rules and refreshes the preview; a
				// null path leaves the current image in place.
				this.imagePath = data.getStringExtra("image_path");
				if (this.imagePath != null) {
					handleIntent(data);
				}
			}

			break;
		}
		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * A selection row's Integer tag is its index into snsKeys. Every change is written
	 * back to "last_sns_selection".
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (button.getId()) {
		case R.id.share_topic_official:
			if (checked) {
				SharedPrefsUtil.putBoolean("check_topic", true);
			} else {
				SharedPrefsUtil.putBoolean("check_topic", false);
			}
			break;
		case R.id.snslist_checkBox:
			int index = ((Integer) button.getTag()).intValue();
			String pltName = ShareConfig.snsKeys[index];
			if (checked) {
				// WeChat needs no login, only the installed app; without it the tick is undone and
				// a dialog offers help through VisitHelpListener.
				if (pltName.equalsIgnoreCase("wechat")) {
					if (WeChatInstallChecker.isWeChatInstalled(this)) {
						if (!this.selectedSns.contains("wechat")) {
							this.selectedSns.add("wechat");
							SharedPrefsUtil.putString("last_sns_selection",
									this.selectedSns.toString());
						}
					} else {
						button.setChecked(false);
						ConfirmDialog dialog = new ConfirmDialog(this,
								R.style.DialogStyle);
						dialog.setMessage(R.string.share_wechat_unavailable);
						dialog.setPositiveText(R.string.common_ok);
						dialog.setNegativeText(R.string.common_cancel);
						dialog.setListener(new VisitHelpListener(this));
						dialog.show();
					}
					// This break leaves the switch before disableTemporarily, so a WeChat box is
					// not briefly disabled after being ticked.
					break;
				} else if (SharedPrefsUtil.getBoolean(
						ShareConfig.snsKeys[index], false)) {
					if (!this.selectedSns.contains(pltName)) {
						this.selectedSns.add(pltName);
						SharedPrefsUtil.putString("last_sns_selection",
								this.selectedSns.toString());
					}
				} else {
					// Not logged in: the tick is undone and login starts with this activity as
					// callback, and onLoginResult later updates the row.
					button.setChecked(false);
					SharePlatform platform = SharePlatform.getByName(this,
							ShareConfig.snsKeys[index]);
					platform.login(this, this);
				}
			} else {
				// Unticking removes the name even if the platform is no longer logged in.
				this.selectedSns.remove(pltName);
				SharedPrefsUtil.putString("last_sns_selection",
						this.selectedSns.toString());
			}
			disableTemporarily(button, 200);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_back_butn:
			finish();
			break;
		case R.id.share_goto_task:
			startActivity(new Intent(this, UploadManager.class));
			break;
		case R.id.share_capture_butn:
			ActivityStack.startActivityAndClose(this, CaptureActivity.class);
			finish();
			break;
		case R.id.share_more_butn:
			if ((this.imagePath == null)
					|| (this.imagePath.equalsIgnoreCase(""))) {
				showToast(R.string.share_warning_no_image);
			} else {
				Uri uri = Uri.fromFile(new File(this.imagePath));
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("image/*");
				shareIntent.putExtra("android.intent.extra.SUBJECT",
						resources.getString(R.string.share));
				shareIntent.putExtra("android.intent.extra.STREAM", uri);
				shareIntent.putExtra("android.intent.extra.TEXT",
						this.descriptionEdit.getText().toString());
				startActivity(Intent.createChooser(shareIntent, getTitle()));
			}

			break;
		case R.id.share_send_butn:
			// Only WeChat selected: submitShare succeeded but queued no tasks, so only the WeChat
			// dialog opens.
			boolean submitted = submitShare();
			if (submitted && (this.pendingTasks.size() == 0)
					&& (this.selectedSns.contains("wechat"))) {
				WeChatShareDialog wxShareDialog = new WeChatShareDialog(this,
						R.style.DialogStyle, this.imagePath,
						this.descriptionEdit.getText().toString());
				wxShareDialog.show();
			} else if (this.pendingTasks.size() > 0) {
				// HideableDialog is given the "share_confirm" key this check reads, true by
				// default; while it is true the user confirms through ShareConfirmListener,
				// otherwise WeChat, if selected, opens before the tasks go straight to
				// ShareHelper.
				if (SharedPrefsUtil.getBoolean("share_confirm", true)) {
					if (this.confirmDialog == null) {
						this.confirmDialog = new HideableDialog(this,
								R.style.DialogStyle, "share_confirm");
						this.confirmDialog
								.setListener(new ShareConfirmListener(this));
					}
					this.confirmDialog.show();
				} else {
					if (this.selectedSns.contains("wechat")) {
						WeChatShareDialog wxShareDialog = new WeChatShareDialog(
								this, R.style.DialogStyle, this.imagePath,
								this.descriptionEdit.getText().toString());
						wxShareDialog.show();
					}
					ShareHelper.checkShareTasks(this.pendingTasks, this);
				}
			}
			break;
		case R.id.share_photo_choose:
			startActivityForResult(new Intent(this, BrowserActivity.class),
					2005);
			break;
		case R.id.snslist_logon:
			toggleSnsLogin(((Integer) view.getTag()).intValue());
			disableTemporarily(view, 200);
			break;
		case R.id.share_at_friends_butn:
			// Appends " @" and the last @name padded with two spaces, or just two spaces by
			// default, then selects the name so typing replaces it: "hi" with "bob" saved becomes
			// "hi @bob  " with "bob" selected; with the default, the cursor lands right after "@".
			this.descriptionEdit.append(" @");
			String lastAtText = SharedPrefsUtil.getString("last_at_text", "  ");

			if (!lastAtText.endsWith("  ")) {
				lastAtText = lastAtText + "  ";
			}
			this.descriptionEdit.append(lastAtText);
			String fullText = this.descriptionEdit.getText().toString();
			this.descriptionEdit.setSelection(
					fullText.lastIndexOf(lastAtText), fullText.length() - 2);

			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		case R.id.share_topic_butn:
			// Appends " # #" and inserts the last topic just before the space ahead of the final
			// '#', then selects it: "hi" with "cat" saved becomes "hi #cat #" with "cat" selected,
			// the form saveLastTopic reads back as "cat".
			this.descriptionEdit.append(" # #");
			String lastTopic = SharedPrefsUtil.getString("last_topic", "");
			String topicFullText = this.descriptionEdit.getText().toString();
			// put the last topic between the two '#'
			this.descriptionEdit.getText().insert(
					topicFullText.lastIndexOf("#") - 1, lastTopic);
			topicFullText = this.descriptionEdit.getText().toString();
			this.descriptionEdit.setSelection(
					topicFullText.lastIndexOf("#") - lastTopic.length() - 1,
					topicFullText.length() - 2);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initFields();
		restoreSelectedSns();
		// findViews must run before handleIntent, which writes into photoView, photoChooseButton
		// and descriptionEdit.
		findViews();
		handleIntent(getIntent());
		this.snsAdapter = new SnsListAdapter(this);
		this.snsListView.setAdapter(this.snsAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu.onCreateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		this.timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return this.optionsMenu.togglePopup(featureId, menu,
				findViewById(R.id.share_layout));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		if (this.inputMethodManager != null) {
			try {
				// getCurrentFocus() can be null when no view has focus; the catch absorbs that and
				// any other failure so pausing continues.
				this.inputMethodManager
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
		this.locationView.stopLocate();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// If the chosen image file was deleted meanwhile, preview, text and path are cleared so
		// the missing file cannot be shared; the list is then redrawn on every return.
		if ((this.imagePath != null) && (!new File(this.imagePath).exists())) {
			this.photoView.setImageBitmap(null);
			this.descriptionEdit.setText("");
			this.imagePath = null;
		}
		this.snsAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			adjustButtonWidths();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
