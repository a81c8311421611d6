/*
 * Lazily created single manager that tracks the module's main layout and at most one secondary
 * frame. Showing a frame hides the main layout; requesting the showing frame again closes it.
 * After 160 ms LayoutManagerHandler brings the main layout back, unless another call cleared
 * hidePending first. switchModelLayout replaces the main layout and closes any showing frame.
 * Closed frames lose their fade animation.
 */
package milero.capture;

import android.os.Handler;

import com.util.Logger;

/**
 * 控制布局界面管理类，采用单例
 */
public class OnScreenLayoutManager {
	/**
	 * 当前模块的主界面
	 */
	ModelLayout modelLayout;
	/**
	 * 当前正显示的Layout
	 */
	private OnScreenFrame currentLayout;

	/** 是否需要延时恢复模块主界面 */
	boolean hidePending;
	/** singleton */
	private static OnScreenLayoutManager instance=null;

	/**
	 * Its messages reshow the main layout only while hidePending is true.
	 */
	private Handler delayHandler = new LayoutManagerHandler(OnScreenLayoutManager.this);

	private OnScreenLayoutManager() {

	}

	/**
	 * 获取单例
	 */
	public static OnScreenLayoutManager getInstance() {
		if (instance == null) {
			instance = new OnScreenLayoutManager();
		}

		return instance;
	}

	/**
	 * 显示指定界面；若其已显示则将其移除，并延时恢复模块主界面
	 */
	public void showLayout(OnScreenFrame layout) {
		if (layout != null) {
			// Clearing this cancels any pending restore of the main layout, because the queued
			// message then does nothing.
			hidePending = false;
			if (modelLayout != null) {
				if(modelLayout.isShowing())
				{
					modelLayout.hide();
				}
			}
			// Equality compares frame ids, so a different instance with the same id is treated as
			// the current frame.
			if (!layout.equals(currentLayout)) {
				if (currentLayout != null) {
					currentLayout.hide();
					currentLayout.clearFadeAnimation();
					currentLayout = null;
				}
				currentLayout = layout;
			}
			// This acts as a toggle: a hidden frame is shown, and a showing frame is hidden and
			// forgotten, with the main layout restored after 160 ms.
			if (!currentLayout.isShowing()) {
				currentLayout.show();

			} else {
				currentLayout.hide();
				currentLayout.clearFadeAnimation();
				currentLayout = null;
				hidePending = true;
				delayHandler.sendEmptyMessageDelayed(0, 160);
			}
		}
	}

	/**
	 * 切换当前模块主要界面，以前模块各子界面清除
	 */
	public void switchModelLayout(ModelLayout layout) {
		Logger.verbose("OnScreenLayoutManager", "switchModelLayout");
		if (layout != null) {
			hidePending = false;
			if (null != modelLayout) {
				// 移除界面
				modelLayout.hide();
				modelLayout.clearFadeAnimation();
				modelLayout = null;
			}
			// 移除当前显示的界面
			if (currentLayout != null && currentLayout.isShowing()) {
				currentLayout.hide();
				currentLayout.clearFadeAnimation();
				currentLayout = null;
			}

			modelLayout = layout;
			// 添加模块界面
			if (modelLayout != null) {
				modelLayout.show();
				hidePending = true;
			}
		}
	}

	public ModelLayout getModelLayout() {
		return modelLayout;
	}

	public OnScreenFrame getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * Forgets the layouts of a destroyed activity.
	 */
	public void clear() {
		modelLayout = null;
		currentLayout = null;
	}

}
