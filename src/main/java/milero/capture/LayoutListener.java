package milero.capture;

/**
 * View添加/删除监听器
 */
public interface LayoutListener {
    /**
     * View被添加到父布局后回调
     */
    void onAttached();

    /**
     * View被移除后回调
     */
    void onDetached();
}
