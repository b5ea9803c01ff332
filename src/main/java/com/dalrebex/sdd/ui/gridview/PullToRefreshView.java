/*
 * Decides in onInterceptTouchEvent whether a vertical move past the touch slop, with the list at
 * its top or bottom, starts a pull; only then does onTouchEvent get the gesture, grow the header
 * or footer with the finger and, on release past a threshold, call the listener. mRefreshing then
 * blocks new pulls until the caller reports completion through onHeaderRefreshComplete or
 * onFooterRefreshComplete. Label heights change through their LayoutParams, and the list's weight
 * makes it give up that room.
 */
package com.dalrebex.sdd.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a list. Pulling the list down past its top shows a header, and
 * releasing it far enough calls onHeaderRefresh; pulling up past its end does the same with the
 * footer when that is enabled. Header and footer are plain TextViews made here.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeader;
	private TextView mFooter;
	private AbsListView mList;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private boolean mHeaderEnable = true;
	private boolean mFooterEnable = true;
	/**
	 * Set when a release passes the threshold and cleared only by the two complete methods; while
	 * it is set no pull is intercepted or drawn.
	 */
	private boolean mRefreshing;
	private int mPull = PULL_NONE;
	private float mDownY;
	private int mThreshold;
	private int mTouchSlop;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// 60 dp in pixels, e.g. 180 at density 3; a label pulled to at least this height triggers
		// a refresh.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeader = makeLabel("下拉刷新");
		mFooter = makeLabel("上拉加载更多");
	}

	private TextView makeLabel(String text) {
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER);
		label.setText(text);
		label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return label;
	}

	/**
	 * Adds the header before and the footer after the children from the layout, and lets the list
	 * take the room they leave.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				mList = (AbsListView) child;
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// Height 0 with weight 1 lets the list take whatever the header and footer leave,
				// so a growing label shrinks the list instead of pushing it out.
				lp.height = 0;
				lp.weight = 1;
			}
		}
		// Added after the loop so that the loop scans only the children declared in the layout.
		addView(mHeader, 0);
		addView(mFooter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mHeaderEnable && isListAtTop()) {
				mPull = PULL_DOWN;
			} else if (dy < -mTouchSlop && mFooterEnable && isListAtBottom()) {
				mPull = PULL_UP;
			} else {
				break;
			}
			// Restarting from here measures the label's height from where the pull began, not from
			// the first touch.
			mDownY = ev.getY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mPull == PULL_NONE) {
			return true;
		}
		// Half of the finger's travel, so the header lags behind the finger.
		int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
		TextView label = mPull == PULL_DOWN ? mHeader : mFooter;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			boolean down = ev.getY() > mDownY;
			// Moving back past the starting point collapses the label to 0 instead of growing it
			// the other way. E.g. a 400 px pull down gives height 200, over a 180 px threshold, so
			// the text asks the user to let go.
			setLabelHeight(label, down == (mPull == PULL_DOWN) ? distance : 0);
			if (mPull == PULL_DOWN) {
				label.setText(label.getLayoutParams().height >= mThreshold ? "松开刷新" : "下拉刷新");
			} else {
				label.setText(label.getLayoutParams().height >= mThreshold ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The label stays at threshold height while refreshing; a short pull just collapses
			// it.
			if (label.getLayoutParams().height >= mThreshold) {
				if (mPull == PULL_DOWN) {
					headerRefreshing();
				} else {
					footerRefreshing();
				}
			} else {
				setLabelHeight(label, 0);
			}
			mPull = PULL_NONE;
			break;
		}
		return true;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		setLabelHeight(mHeader, mThreshold);
		mHeader.setText("正在刷新...");
		if (mHeaderListener != null) {
			mHeaderListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		setLabelHeight(mFooter, mThreshold);
		mFooter.setText("正在加载...");
		if (mFooterListener != null) {
			mFooterListener.onFooterRefresh(this);
		}
	}

	/**
	 * Must be called once the refresh work ends; until then mRefreshing stays true and every pull
	 * is ignored.
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setLabelHeight(mHeader, 0);
		mHeader.setText("下拉刷新");
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		setLabelHeight(mFooter, 0);
		mFooter.setText("上拉加载更多");
	}

	private void setLabelHeight(TextView label, int height) {
		label.getLayoutParams().height = height;
		label.requestLayout();
	}

	private boolean isListAtTop() {
		if (mList == null || mList.getChildCount() == 0) {
			return true;
		}
		return mList.getFirstVisiblePosition() == 0
				&& mList.getChildAt(0).getTop() >= mList.getPaddingTop();
	}

	private boolean isListAtBottom() {
		if (mList == null || mList.getChildCount() == 0) {
			return true;
		}
		View last = mList.getChildAt(mList.getChildCount() - 1);
		// At the bottom only when the last item is visible and its bottom edge is not below the
		// list's inner bottom edge.
		return mList.getLastVisiblePosition() == mList.getCount() - 1
				&& last.getBottom() <= mList.getHeight() - mList.getPaddingBottom();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void setIsHeaderEnable(boolean enable) {
		mHeaderEnable = enable;
	}

	public void setIsFooterEnable(boolean enable) {
		mFooterEnable = enable;
	}
}
