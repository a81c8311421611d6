/*
 * Receives WeChat callbacks: onCreate passes the launching intent to the shared helper with this
 * activity as handler, and closes at once if it is not handled. A request opens CaptureActivity
 * with the same extras and stays open until that capture returns; a response is printed and the
 * activity closes immediately.
 */
package milero.hd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.a_2;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.g;

import milero.activity.CaptureActivity;

public class WXEntryActivity extends Activity implements g {
    private WeChatShareHelper wxApi;

    public void initApi() {
        wxApi = WeChatShareHelper.getInstance(this);
    }

    @Override
    public void a(a_2 req) {
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent(this, CaptureActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        // The code 5678 only tags the launch, since onActivityResult ignores its arguments and
        // just finishes.
        startActivityForResult(intent, 5678);
    }

    @Override
    public void a(b resp) {
        Bundle result = new Bundle();
        // The bundle filled here is only printed to stdout and nothing else reads it.
        resp.a(result);
        System.out.println(result.toString());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture has sent its photo to WeChat itself.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Light);
        initApi();
        // A request waits for the capture started for it.
        if (!wxApi.handleIntent(getIntent(), this))
            finish();
    }

}
