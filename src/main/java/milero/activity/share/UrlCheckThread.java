/*
 * Parses the OAuth callback URL into a Bundle off the UI thread and lets the account judge the
 * result. It then posts the success or failure runnable to the dialog's handler, which reports the
 * result and closes the dialog.
 */
package milero.activity.share;

import android.os.Bundle;

import oauth.net.util.UrlUtil;

class UrlCheckThread extends Thread {
    final SharePageClient client;
    private final String url;

    UrlCheckThread(SharePageClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void run() {
        Bundle bundle = UrlUtil.parseUrl(url);
        if (client.owner.account.parseAuthResult(bundle)) {
            client.owner.handler.post(new OnLoginSuccessRunnable(this));
        }
        else {
            client.owner.handler.post(new OnLoginFailureRunnable(this));
        }
    }
}
