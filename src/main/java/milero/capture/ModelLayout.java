/*
 * Base class for an overlay built from a layout resource. The constructor validates its arguments,
 * asks the subclass to build the content through createView, and keeps that content GONE. show
 * attaches the content to the container (or raises it if already attached), makes it visible, runs
 * onShow, applies the current rotation, notifies the listener and registers for orientation
 * callbacks. hide reverses these steps, unregistering first. Most other methods are empty hooks
 * for subclasses. Two layouts compare equal exactly when they share a layoutId.
 */
package milero.capture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.util.Logger;
import com.util.OrientationCallback;
import com.util.OrientationManager;

/**
 *
 * @brief 效果Layout抽象类
 *
 */
public abstract class ModelLayout implements OrientationCallback
{
	private LayoutListener layoutListener;
	private int layoutId;

	/**
	 * 实际添加的View
	 */
	protected volatile ViewGroup content;

	private View coverView;

	/**
	 * Activity引用
	 */
	protected Activity activity;

	/**
	 * 父布局
	 */
	protected ViewGroup container;

	/**
	 * 父布局宽度
	 */
	protected int parentWidth;

	/**
	 * 父布局高度
	 */
	protected int parentHeight;

	/**
	 * 构造AbstractModelLayout
	 *
	 * @param activity
	 *            引用的Activity对象
	 * @param container
	 *            父布局
	 * @param width
	 *            父布局宽度
	 * @param height
	 *            父布局高度
	 * @param layoutId
	 *            要添加的资源布局id
	 */
	public ModelLayout(Activity activity, ViewGroup container, int width, int height, int layoutId) {
		// Throws IllegalArgumentException, with no message, on a null activity or container, a
		// non-positive size, or a zero layout id.
		if (activity == null || container == null || width <= 0 || height <= 0 || layoutId == 0) {
			throw new IllegalArgumentException();
		}

		Logger.info("framepackage", "create AbstractModelLayout");

		this.activity = activity;
		this.container = container;
		this.parentWidth = width;
		this.parentHeight = height;
		this.layoutId = layoutId;
		// createView runs inside this constructor, before any subclass constructor body or field
		// initializer. An override can therefore rely only on the fields assigned above.
		this.content = createView(activity, layoutId);
		// Starting GONE makes isShowing false until show runs.
		this.content.setVisibility(View.GONE);
	}

	/**
	 * 创建待添加的布局
	 *
	 * @param activity
	 *            引用的Activity对象
	 * @param layoutId
	 *            要添加的资源布局id
	 */
	public abstract ViewGroup createView(Activity activity, int layoutId);

	/**
	 * 在View添加到父布局后回调
	 */
	public void onAttached() {
	}

	/**
	 * 设置focus zoom变化，供需要的子类使用
	 *
	 * @param zoom
	 *            zoom值
	 */
	public void setZoom(float zoom) {
	}

	/**
	 * 方向改变时回调
	 *
	 * @param origin
	 *            原方向
	 * @param degree
	 *            新方向
	 * @param duration
	 *            对于旋转动画，为建议持续时间
	 */
	public void onOrientationChanged(int origin, int degree, long duration) {
	}

	/**
	 * Linear identity scan over the direct children only. A null parent or view gives false.
	 */
	protected boolean isChildAttached(ViewGroup parent, View view) {
		if (parent == null || view == null) {
			return false;
		}
		for (int i = 0; i < parent.getChildCount(); ++i) {
			if (parent.getChildAt(i) == view) {
				return true;
			}
		}
		return false;
	}

	public void onPaused() {
	}

	public void onResume() {
	}

	/**
	 * 显示Layout时调用
	 */
	public void onShow() {
		refresh();
	}

	/**
	 * 隐藏Layout时调用
	 */
	public void onDismiss() {
	}

	public void refresh() {
	}

	public void onShutterPress() {
	}

	public void toggleCapture() {
	}

	public void startFocus() {
	}

	public void adjustZoom(float zoom) {
	}

	public void clearFadeAnimation() {
	}

	// Callback for OrientationManager
	@Override
	public void onRotationChanged(int origin, int degree) {
		// Both angles are negated and the suggested animation time is 500 ms. For example, a new
		// rotation of 90 arrives as degree -90, which ResultMode normalises to 270.
		onOrientationChanged(-origin, -degree, 500);
	}

	/**
	 * 添加到父布局中并显示
	 */
	public synchronized void show() {
		// addView throws for a view that already has a parent, so content that is already attached
		// is only brought to the front.
		if (!isChildAttached(container, content)) {
			container.addView(content);
		} else {
			content.bringToFront();
		}
		content.setVisibility(View.VISIBLE);
		onShow();

		OrientationManager manager = OrientationManager.getInstance();
		// Applies the current rotation immediately, with no animation, from origin 0.
		onOrientationChanged(0, -manager.getRotation(), 0);

		if (layoutListener != null) {
			layoutListener.onAttached();
		}
		Logger.info("framepackage", "attachView childCount:" + container.getChildCount());

		// 注册方向变化事件
		manager.addCallback(this);
	}

	/**
	 * 从父布局中移除并隐藏，并不会调用Activity.finish()之类的方法，只是对界面本身进行处理
	 */
	public synchronized void hide() {
		// Unregistering first means no rotation callback reaches a layout whose content is being
		// removed.
		OrientationManager.getInstance().removeCallback(this);

		content.setVisibility(View.GONE);
		container.removeView(content);
		onDismiss();

		if (layoutListener != null) {
			layoutListener.onDetached();
		}

		Logger.info("framepackage", "attachView childCount:" + container.getChildCount());
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on layoutId, so instances of different subclasses built from the
		// same resource compare equal.
		if (o != null && o instanceof ModelLayout) {
			ModelLayout layout = (ModelLayout) o;
			return layout.layoutId == layoutId;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前是否正显示中，指添加到父布局并且可见状态
	 *
	 * @return 是否正在显示
	 */
	public synchronized boolean isShowing() {
		int vis = content.getVisibility();

		// Net effect: true only when the content is VISIBLE.
		return vis != View.GONE && vis != View.INVISIBLE && vis == View.VISIBLE;
	}

	/**
	 * 销毁对象，相当于Activity的OnDestroy()
	 */
	public void destroy() {
		Logger.info("framepackage", "destroy AbstractModelLayout");
		// 做一些扫尾工作
		removeCover();
	}

	/**
	 * 移除Cover
	 */
	public void removeCover() {
		// After the first removal the field is nulled, so later calls do nothing.
		if (coverView != null) {
			container.removeView(coverView);
			coverView = null;
		}
	}

	public void enableFocusButton() {
	}

	@Override
	public int hashCode() {
		// Derived from layoutId alone, consistent with equals.
		return layoutId + 527;
	}
}
