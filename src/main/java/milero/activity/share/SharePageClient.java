/*
 * Drives the OAuth web page. A progress bar shows while each page loads. A page whose URL begins
 * with the account's callback URL is parsed on a UrlCheckThread while a local processing page is
 * shown. A page with an SSL error is cancelled.
 */
package milero.activity.share;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SharePageClient extends WebViewClient {
    final OAuthDialog owner;

    SharePageClient(OAuthDialog oAuthDialog) {
        owner = oAuthDialog;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        owner.progressBar.setVisibility(View.GONE);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // the URL is not logged, the callback URL carries the authorization result
        System.out.println("onPageStarted");
        owner.progressBar.setVisibility(View.VISIBLE);
        // the callback URL is handled off the UI thread instead of being loaded
        if (url.startsWith(owner.account.getCallbackUrl())) {
            new UrlCheckThread(this, url).start();

            // The dialog may already have released its web view here. The check thread is started
            // either way.
            if (owner.webView != null) {
                owner.webView.loadUrl("file:///android_asset/html/processing.html");
            }
        } else {
            super.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling refuses the page that has the certificate error, so that load stops rather
        // than going on.
        sslErrorHandler.cancel();
    }
}
