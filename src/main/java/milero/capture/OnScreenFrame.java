/*
 * Base for overlay panels added on top of a parent ViewGroup. The constructor calls the subclass's
 * createView at once and keeps the view hidden. show() attaches it, animates it, calls onAttached,
 * and pushes the current rotation through onOrientationChanged, then registers for rotation
 * callbacks. hide() undoes these steps. Frames are equal when their frame ids match, which
 * OnScreenLayoutManager relies on to tell whether a requested frame is already current.
 */
package milero.capture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.util.Logger;
import com.util.OrientationCallback;
import com.util.OrientationManager;

import milero.hd.R;

/**
 * 浮动显示的View布局的抽象基类
 */
public abstract class OnScreenFrame implements OrientationCallback {

	// 添加该视图的Activity
	private Activity activity;
	// 添加该视图的父view容器
	protected ViewGroup parent;
	// 指示按钮，显示/隐藏该控制视图
	protected View indicatorView;
	// 本视图，由子类创建，并添加进父容器中
	protected volatile ViewGroup overlayView;
	// 父容器的尺寸，子类可以根据需要使用
	protected int parentWidth, parentHeight;
	// 显示动画
	private Animation fadeAnimation;
	/**
	 * Zero when built with the three-argument constructor; the four-argument one rejects zero.
	 */
	private int frameId;

	private LayoutCallback callback;

	/**
	 * Builds without a frame id or default fade animation.
	 */
	public OnScreenFrame(Activity activity, ViewGroup parent,
			View indicatorView) {
		super();
		if (activity == null || parent == null) {
			throw new IllegalArgumentException();
		}
		this.activity = activity;
		this.indicatorView = indicatorView;
		this.parent = parent;
		initView(activity, parent);
	}

	/**
	 * Also sets the frame id and loads the default fade-in animation, which a subclass may replace
	 * in createView.
	 */
	public OnScreenFrame(Activity activity, ViewGroup parent,
			View indicatorView, int frameId) {
		super();
		if (activity == null || parent == null || frameId == 0) {
			throw new IllegalArgumentException();
		}
		this.activity = activity;
		this.indicatorView = indicatorView;
		this.parent = parent;
		this.frameId = frameId;
		fadeAnimation = AnimationUtils.loadAnimation(
				activity.getApplicationContext(), R.anim.fadein);
		initView(activity, parent);
	}

	/**
	 * Runs from the constructors, so createView executes before any subclass constructor body.
	 */
	private void initView(Activity activity, ViewGroup parent) {
		overlayView = createView(activity);
		// A tap on the overlay that no child consumes hides the frame. hide() clears this listener
		// and show() sets it again.
		overlayView.setOnClickListener(new FrameClickListener(this));
		overlayView.setVisibility(View.GONE);
	}

	/**
	 * Searches only the parent's direct children and returns the first whose id matches.
	 */
	protected View findChildById(int id) {
		View child = null;
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			child = parent.getChildAt(i);
			if (child != null && id == child.getId()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * 子类实现该方法，创建overlayView并完成UI布局
	 */
	public abstract ViewGroup createView(Activity activity);

	/**
	 * overlayView添加进父控件，并显示之后回调
	 */
	public abstract void onAttached();

	public void onOrientationChanged(int delta, int value, long duration) {

	}

	public void setFadeAnimation(Animation fadeAnimation) {
		this.fadeAnimation = fadeAnimation;
	}

	/**
	 * 是否已经添加进父控件中
	 */
	protected boolean isChildAttached(View child) {
		boolean attached = false;
		if (child != null) {
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (child == parent.getChildAt(i)) {
					attached = true;
					break;
				}
			}
		}
		return attached;
	}

	protected void postDelayedMessage(int delay) {
		new FrameHandler(OnScreenFrame.this)
				.sendEmptyMessageDelayed(0, delay);
	}

	/**
	 * 是否消费back键，默认不消费
	 */
	public boolean consumesBack() {
		return false;
	}

	/**
	 * 添加该view，并显示
	 */
	public synchronized void show() {
		// Adding only when absent makes repeated show() calls keep a single copy in the parent.
		if (!isChildAttached(overlayView)) {
			parent.addView(overlayView);
		}
		overlayView.bringToFront();
		overlayView.setVisibility(View.VISIBLE);
		overlayView.setOnClickListener(new FrameClickListener(this));
		if (fadeAnimation != null) {
			overlayView.startAnimation(fadeAnimation);
		}
		// Refreshed here because the parent may have been laid out after the constructor captured
		// its size.
		parentWidth = parent.getWidth();
		parentHeight = parent.getHeight();
		onAttached();
		// The rotation is negated, as in onRotationChanged, and passed with zero duration so the
		// layout matches the device at once.
		onOrientationChanged(0, -OrientationManager.getInstance().getRotation(),
				0);
		if (indicatorView != null) {
			indicatorView.setSelected(true);
		}
		if(callback!=null)
		{
			callback.onShow();
		}
		OrientationManager.getInstance().addCallback(this);
		Logger.info("framepackage", "attachView childCount:" + parent.getChildCount());
	}

	@Override
	public void onRotationChanged(int deltaRotation, int totalRotation) {
		// Both values are negated before forwarding, and 500 is passed as the duration.
		onOrientationChanged(-deltaRotation, -totalRotation, 500);
	}

	/**
	 * 移除该view
	 */
	public synchronized void hide() {
		// Undoes show() in reverse: it stops orientation callbacks, clears the indicator, hides
		// and removes the view, then notifies the callback.
		OrientationManager.getInstance().removeCallback(this);
		if (indicatorView != null) {
			indicatorView.setSelected(false);
		}
		overlayView.setVisibility(View.GONE);
		overlayView.setOnClickListener(null);
		parent.removeView(overlayView);
		if(callback!=null)
		{
			callback.onHide();
		}
		Logger.info("framepackage", "attachView childCount:" + parent.getChildCount());
	}

	/**
	 * 是否显示
	 */
	public synchronized boolean isShowing() {
		// A null overlay counts as not showing.
		return (overlayView != null && overlayView.getVisibility() != View.GONE && overlayView
				.getVisibility() != View.INVISIBLE);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof OnScreenFrame
				&& ((OnScreenFrame) o).getFrameId() == frameId;
	}

	public int getFrameId() {
		return frameId;
	}

	public void clearFadeAnimation() {
		this.fadeAnimation = null;
	}

	@Override
	public int hashCode() {
		// Derived only from frameId, so it stays consistent with equals.
		return 527 + this.frameId;
	}

}
