package milero.capture;

/**
 * ResultMode also reports back and base view clicks as index 0.
 */
public interface ModeSelectListener {
	/**
	 * 模式选择事件，事件由OnScreenFrame传递
	 *
	 * @param index 对应于iconIds的索引
	 * @param layout 当前OnScreenFrame
	 */
	void onModeSelected(int index, OnScreenFrame layout);
}
