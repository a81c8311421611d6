package milero.activity.share;

/**
 * Runs on the owner's handler. Reports success with the share id, then closes the dialog.
 */
class OnLoginSuccessRunnable implements Runnable {
    final UrlCheckThread check;

    OnLoginSuccessRunnable(UrlCheckThread thread) {
        check = thread;
    }

    public void run() {
        check.client.owner.callback.onLoginResult(check.client.owner.account.getName(), true);
        check.client.owner.dismiss();
    }
}
