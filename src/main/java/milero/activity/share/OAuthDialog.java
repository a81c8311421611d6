/*
 * Dialog that shows a platform's authorization page in a WebView during login. The constructor
 * builds the views, sizes the window, then starts LoadUrlThread, which resolves the URL off the UI
 * thread and posts the load back through handler. handler is created in initWindowSize, so that
 * call must come before loadPage. The follow checkbox and the "follow_us" preference are reset
 * each time the dialog is built. Any dismissal, by the close button or otherwise, destroys the
 * WebView through DialogDismissListener.
 */
package milero.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.util.SharedPrefsUtil;
import milero.hd.R;
import milero.share.net.SharePlatform;
import sns.oauth.SnsAccount;

public class OAuthDialog extends Dialog implements View.OnClickListener {
	SnsAccount account;
	/**
	 * Page to load; when null, LoadUrlThread fills it from account.getAuthorizeUrl() before the
	 * load is posted.
	 */
	String url;
	LoginCallback callback;
	WebView webView;
	Handler handler;
	ProgressBar progressBar;
	private CheckBox followSwitch;
	private int screenWidth;
	private int screenHeight;
	private Window dialogWindow = getWindow();

	public OAuthDialog(Context context, SnsAccount account,
			String redirectUrl, LoginCallback loginCallback) {
		super(context, R.style.DialogStyle);
		this.account = account;
		this.url = redirectUrl;
		this.callback = loginCallback;
		initViews();
		initWindowSize();
		loadPage();
		setOnDismissListener(new DialogDismissListener(this));
	}

	public OAuthDialog(Context context, SnsAccount account,
			LoginCallback loginCallback) {
		this(context, account, null, loginCallback);
	}

	private void initWindowSize() {
		this.handler = new Handler();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Landscape keeps the dialog narrower: 1280x800 gives 896x640, while portrait 800x1280
		// gives 760x1024.
		if (this.screenWidth > this.screenHeight) {
			p.width = (int) (this.screenWidth * 0.7);
			p.height = (int) (this.screenHeight * 0.8);
		} else {
			p.width = (int) (this.screenWidth * 0.95);
			p.height = (int) (this.screenHeight * 0.8);
		}
		dialogWindow.setAttributes(p);
	}

	private void initViews() {
		setContentView(R.layout.dialog_oauth);
		findViewById(R.id.dlg_close_butn)
				.setOnClickListener(this);
		this.webView = ((WebView) findViewById(R.id.oauth_webview));
		this.webView.setWebViewClient(new SharePageClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.followSwitch = ((CheckBox) findViewById(R.id.follow_switch));
		// Platforms that need following start with the box ticked and "follow_us" true; the others
		// hide the box and store false, so an earlier dialog's choice never carries over.
		if (SharePlatform.getByName(getContext(), this.account.getSnsName())
				.requiresFollow()) {
			this.followSwitch.setVisibility(View.VISIBLE);
			this.followSwitch.setChecked(true);
			SharedPrefsUtil.putBoolean("follow_us", true);
		} else {
			this.followSwitch.setVisibility(View.GONE);
			SharedPrefsUtil.putBoolean("follow_us", false);
		}
		this.followSwitch
				.setOnCheckedChangeListener(new FollowCheckListener(this));
		this.progressBar = ((ProgressBar) findViewById(R.id.oauth_progress));
	}

	private void loadPage() {
		this.progressBar.setVisibility(View.VISIBLE);
		new LoadUrlThread(this).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dlg_close_butn:
			dismiss();
			break;
		}
	}
}
