package milero.activity.share;

/**
 * Runs on the owner's handler. Reports failure with the share id; the dialog still closes.
 */
class OnLoginFailureRunnable implements Runnable {
    final UrlCheckThread check;

    OnLoginFailureRunnable(UrlCheckThread thread) {
        check = thread;
    }

    public void run() {
        check.client.owner.callback.onLoginResult(check.client.owner.account.getName(), false);
        check.client.owner.dismiss();
    }
}
