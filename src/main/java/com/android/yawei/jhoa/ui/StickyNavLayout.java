/*
 * Scrolls its own content between scrollY 0 and the top view's height. onMeasure makes the layout
 * that much taller than its bounds. The intercept test decides when a vertical drag belongs to
 * this layout rather than to the page list. onTouchEvent then follows the finger and flings with
 * OverScroller on release. Every move passes through scrollTo, which clamps the offset and
 * notifies the listener.
 */
package com.android.yawei.jhoa.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.fenlerix.jhoa.mobile.R;

/**
 * Vertical layout of a top view, a tab indicator and a ViewPager (ids id_stickynavlayout_topview,
 * _indicator, _viewpager). The pager fills the height under the indicator; a vertical drag first
 * scrolls the top view away, so the indicator sticks at the top, and pulls it back once the list
 * of the current page (id_stickynavlayout_innerscrollview) is at its top.
 */
public class StickyNavLayout extends LinearLayout {

	public interface onStickStateChangeListener {
		void isStick(boolean stick);

		void scrollPercent(float y);
	}

	private View mTop, mNav;
	private ViewPager mViewPager;
	private int mTopViewHeight;
	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMinFling, mMaxFling;
	private float mLastX, mLastY;
	/**
	 * mDragging is set by the intercept test, or by onTouchEvent once the move passes the slop,
	 * and is cleared on up or cancel. mStick holds the last state passed to isStick, so isStick
	 * fires only on a change.
	 */
	private boolean mDragging, mStick;
	private onStickStateChangeListener mListener;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFling = config.getScaledMinimumFlingVelocity();
		mMaxFling = config.getScaledMaximumFlingVelocity();
	}

	public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = findViewById(R.id.id_stickynavlayout_topview);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: a 1000 px parent, a 300 px top view and a 100 px indicator give the pager 900
		// px and this layout 1300 px. After scrolling 300 px, the indicator sits at the top and
		// the pager fills the rest.
		if (mTop != null && mNav != null && mViewPager != null && height > 0) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChild(mTop, widthMeasureSpec, unspecified);
			measureChild(mNav, widthMeasureSpec, unspecified);
			mTopViewHeight = mTop.getMeasuredHeight();
			mViewPager.getLayoutParams().height = height - mNav.getMeasuredHeight();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mTopViewHeight + height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If mTopViewHeight drops below the current offset because the top view got shorter, the
		// offset is pulled back to the new limit.
		if (getScrollY() > mTopViewHeight) {
			scrollTo(0, mTopViewHeight);
		}
	}

	/** The list of the page now shown, or null. */
	private View innerScrollView() {
		if (mViewPager == null) {
			return null;
		}
		int x = mViewPager.getScrollX();
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View page = mViewPager.getChildAt(i);
			// ViewPager lays pages side by side and scrolls across them. The page in view is
			// therefore the child whose horizontal span holds the pager's scroll position.
			if (page.getLeft() <= x && x < page.getRight()) {
				return page.findViewById(R.id.id_stickynavlayout_innerscrollview);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			// Only a mostly vertical move past the slop is considered; horizontal moves stay with
			// the pager for paging.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(x - mLastX)) {
				int scrollY = getScrollY();
				View inner = innerScrollView();
				boolean innerAtTop = inner == null || !inner.canScrollVertically(-1);
				// The gesture is taken in three cases: the top view is partly shown; it is fully
				// shown and the finger moves up; or the layout is stuck, the finger moves down and
				// the page list cannot scroll further up. Any other drag stays with the children.
				if ((scrollY > 0 && scrollY < mTopViewHeight) || (scrollY == 0 && dy < 0 && mTopViewHeight > 0)
						|| (scrollY == mTopViewHeight && scrollY > 0 && dy > 0 && innerAtTop)) {
					mDragging = true;
					mLastY = y;
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinFling) {
					// The velocity is negated because the content scrolls opposite to the finger.
					// The fling is bounded to 0..mTopViewHeight.
					mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
					invalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// An unchanged offset returns early, so the listener hears only real moves. scrollPercent
		// runs from 0 at the top to 1 when stuck.
		y = Math.max(0, Math.min(y, mTopViewHeight));
		if (y == getScrollY()) {
			return;
		}
		super.scrollTo(x, y);
		if (mListener != null) {
			mListener.scrollPercent(mTopViewHeight == 0 ? 0f : y / (float) mTopViewHeight);
			boolean stick = y == mTopViewHeight;
			if (stick != mStick) {
				mStick = stick;
				mListener.isStick(stick);
			}
		}
	}
}
