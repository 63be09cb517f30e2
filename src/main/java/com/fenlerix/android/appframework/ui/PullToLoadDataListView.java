/*
 * A ListView with a code-built header for pull-down refresh and a footer for loading more rows.
 * The header moves through four states: hidden above the top by a negative padding equal to its
 * height, pulling, ready to release, and loading; onTouchEvent drags it at half the finger
 * distance and on release either starts a refresh or hides it again. The footer starts a page load
 * on a tap or, with auto load on, when the last row comes into view, and mBottomLoading and
 * mHasMore block repeated loads. Until the owner calls onDropDownComplete or onBottomComplete, the
 * header or footer stays in loading and further refreshes or loads are refused.
 */
package com.fenlerix.android.appframework.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerix.android.appframework.utils.DensityUtil;

/**
 * ListView with a pull-down-to-refresh header and a "load more" footer (a click, or reaching the
 * bottom when auto load is on). The owner ends a load with onDropDownComplete / onBottomComplete.
 */
public class PullToLoadDataListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnDropDownListener {
		void onDropDown();
	}

	/**
	 * Header states; HEADER_LOADING also stops touch tracking.
	 */
	private static final int HEADER_DEFAULT = 0, HEADER_PULL = 1, HEADER_RELEASE = 2, HEADER_LOADING = 3;

	private LinearLayout mHeader, mFooter;
	private TextView mHeaderText, mHeaderSecondText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	/**
	 * Measured once in init; used both as the negative top padding that hides the header and as
	 * the pull distance needed to reach the release state.
	 */
	private int mHeaderHeight;
	private int mHeaderState = HEADER_DEFAULT;
	/**
	 * -1 means no drag from the top of the list is being tracked.
	 */
	private float mDownY = -1;
	private boolean mDropDownStyle, mOnBottomStyle, mAutoLoadOnBottom;
	/**
	 * mHasMore starts true so the first bottom load is allowed.
	 */
	private boolean mHasMore = true, mBottomLoading;
	private String mHeaderDefaultText = "", mHeaderPullText = "", mHeaderReleaseText = "", mHeaderLoadingText = "";
	private String mFooterDefaultText = "", mFooterLoadingText = "", mFooterNoMoreText = "";
	private OnDropDownListener mOnDropDownListener;
	private View.OnClickListener mOnBottomListener;

	public PullToLoadDataListView(Context context) {
		super(context);
		init(context);
	}

	public PullToLoadDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToLoadDataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = DensityUtil.dip2px(context, 10);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(pad, pad, pad, pad);
		mHeaderText = new TextView(context);
		mHeaderSecondText = new TextView(context);
		mHeaderSecondText.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mHeaderSecondText);
		mHeader.addView(mHeaderProgress);
		mHeader.addView(texts);
		// measure(0, 0) passes UNSPECIFIED for both sizes, giving the header's natural height
		// before layout; a measured 60 px gives a top padding of -60, which hides it.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderTop(-mHeaderHeight);

		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooter.addView(mFooterProgress);
		mFooter.addView(mFooterText);
		// A tap on the footer goes through the same guards as reaching the bottom.
		mFooter.setOnClickListener(v -> onBottom());

		// Both flags start false, so these calls add the header and footer.
		setDropDownStyle(true);
		setOnBottomStyle(true);
		// The view is its own scroll listener; a later setOnScrollListener call from outside
		// replaces it, and onScroll here no longer runs.
		super.setOnScrollListener(this);
	}

	private void setHeaderTop(int top) {
		mHeader.setPadding(0, top, 0, 0);
	}

	public void setDropDownStyle(boolean dropDownStyle) {
		// Acting only on a change keeps repeated calls from adding the header twice or removing a
		// missing one.
		if (dropDownStyle != mDropDownStyle) {
			if (dropDownStyle) {
				// false keeps the header from being selectable as a list item.
				addHeaderView(mHeader, null, false);
			} else {
				removeHeaderView(mHeader);
			}
			mDropDownStyle = dropDownStyle;
		}
	}

	public void setOnBottomStyle(boolean onBottomStyle) {
		if (onBottomStyle != mOnBottomStyle) {
			if (onBottomStyle) {
				addFooterView(mFooter, null, false);
			} else {
				removeFooterView(mFooter);
			}
			mOnBottomStyle = onBottomStyle;
		}
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		mAutoLoadOnBottom = autoLoadOnBottom;
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		mOnDropDownListener = listener;
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		mOnBottomListener = listener;
	}

	public void setHeaderDefaultText(String text) {
		mHeaderDefaultText = text;
		// During a drag or load the new text is only stored; onDropDownComplete shows it when the
		// header resets.
		if (mHeaderState == HEADER_DEFAULT) {
			mHeaderText.setText(text);
		}
	}

	public void setHeaderPullText(String text) {
		mHeaderPullText = text;
	}

	public void setHeaderReleaseText(String text) {
		mHeaderReleaseText = text;
	}

	public void setHeaderLoadingText(String text) {
		mHeaderLoadingText = text;
	}

	public void setHeaderSecondText(CharSequence text) {
		mHeaderSecondText.setText(text);
		// A null or empty text hides the second line.
		mHeaderSecondText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setFooterDefaultText(String text) {
		mFooterDefaultText = text;
		// While loading, or once there is no more data, the loading or no-more text stays visible.
		if (!mBottomLoading && mHasMore) {
			mFooterText.setText(text);
		}
	}

	public void setFooterLoadingText(String text) {
		mFooterLoadingText = text;
	}

	public void setFooterNoMoreText(String text) {
		mFooterNoMoreText = text;
	}

	public boolean isHasMore() {
		return mHasMore;
	}

	/** Whether more pages follow; the footer shows the matching text now, or when a bottom load ends. */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		if (!mBottomLoading) {
			mFooterText.setText(hasMore ? mFooterDefaultText : mFooterNoMoreText);
		}
	}

	/** Starts a refresh: the header shows its loading text and the drop-down listener is called. */
	public void onDropDown() {
		// A refresh already running is not started again, and without a listener nothing happens;
		// owners may call this directly to show a refresh started from code.
		if (mHeaderState == HEADER_LOADING || mOnDropDownListener == null) {
			return;
		}
		mHeaderState = HEADER_LOADING;
		// A top padding of 0 shows the whole header.
		setHeaderTop(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(mHeaderLoadingText);
		mOnDropDownListener.onDropDown();
	}

	public void onDropDownComplete(CharSequence secondText) {
		setHeaderSecondText(secondText);
		onDropDownComplete();
	}

	/**
	 * Resets whatever the state, so it also hides the header when a drag moves back up.
	 */
	public void onDropDownComplete() {
		mHeaderState = HEADER_DEFAULT;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(mHeaderDefaultText);
		setHeaderTop(-mHeaderHeight);
	}

	/** Starts loading the next page: the footer shows its loading text and the bottom listener is called. */
	public void onBottom() {
		// One load at a time, none after setHasMore(false), and none without a listener.
		if (mBottomLoading || !mHasMore || mOnBottomListener == null) {
			return;
		}
		mBottomLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(mFooterLoadingText);
		// The listener receives the footer as the clicked view.
		mOnBottomListener.onClick(mFooter);
	}

	public void onBottomComplete() {
		mBottomLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		// setHasMore during a load only stores the flag; this line then shows the matching footer
		// text.
		mFooterText.setText(mHasMore ? mFooterDefaultText : mFooterNoMoreText);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a refresh is loading, touches are not tracked, so the header stays fully shown.
		if (mDropDownStyle && mHeaderState != HEADER_LOADING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is only tracked when the header row, position 0, is the first visible
				// item.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that began lower in the list starts being tracked once the list has
				// scrolled back to the top.
				if (mDownY < 0 && getFirstVisiblePosition() == 0) {
					mDownY = ev.getY();
				}
				if (mDownY >= 0) {
					// For a 60 px header, a 150 px finger move gives pull 75, top padding 15 and
					// the release state; a 100 px move gives pull 50, padding -10 and the pull
					// state.
					int pull = (int) ((ev.getY() - mDownY) / 2);
					if (pull > 0) {
						setHeaderTop(pull - mHeaderHeight);
						mHeaderState = pull >= mHeaderHeight ? HEADER_RELEASE : HEADER_PULL;
						mHeaderText.setText(mHeaderState == HEADER_RELEASE ? mHeaderReleaseText : mHeaderPullText);
					} else if (mHeaderState != HEADER_DEFAULT) {
						// Dragging back above the start point hides the header again.
						onDropDownComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				// Only the release state starts a refresh; any other partly shown state snaps the
				// header back.
				if (mHeaderState == HEADER_RELEASE && mOnDropDownListener != null) {
					onDropDown();
				} else if (mHeaderState != HEADER_DEFAULT) {
					onDropDownComplete();
				}
				break;
			}
		}
		// The event always goes on to the ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only after the user has scrolled away from the top, so a short list does not load by itself.
		if (mOnBottomStyle && mAutoLoadOnBottom && firstVisibleItem > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount counts the header and footer: with 8 rows it is 10, and first 3 plus
			// 7 visible gives 10 ≥ 10, so onBottom runs; onScroll fires on every scroll step, and
			// onBottom's guards stop repeat loads.
			onBottom();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
