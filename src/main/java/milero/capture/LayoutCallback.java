/*
 * Paired notifications for a layout being shown and hidden.
 */
package milero.capture;

public interface LayoutCallback {
    void onShow();

    void onHide();
}
