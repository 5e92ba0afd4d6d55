/*
 * Turns vertical drags on the Pullable content into a pull-down or pull-up offset, halving the
 * finger movement. applyOffset moves the content and the matching tip by that offset. mState
 * chooses the tip text, and it decides whether releasing starts a refresh or a load. A release
 * past mRefreshDist holds the tip fully in view and calls the listener. The listener must later
 * call refreshFinish or loadmoreFinish, which show the result and post mHideRunnable to slide
 * everything back.
 */
package com.fenvoria.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.R;

/**
 * 下拉刷新、上拉加载的布局。布局文件里放一个实现了Pullable的子视图（如PullableListView），
 * 刷新头和加载尾是这里加上的两个TextView，分别藏在内容的上方和下方。
 * 内容能下拉时往下拉，拉过刷新距离后松手开始刷新并回调onRefresh；能上拉时往上拉，拉过后松手回调onLoadMore。
 * 刷新或加载结束后调用refreshFinish/loadmoreFinish，结果显示一秒后收回。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * Both callbacks run inside dispatchTouchEvent on release, after the state and offset are
	 * already set. Until the matching finish method is called, the layout stays in REFRESHING or
	 * LOADING and ignores further pulls.
	 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 结果：成功 */
	private static final int SUCCEED = 0;
	/** 结果：没有更多数据 */
	private static final int NO_MORE = 2;

	/** 初始状态（或正在拉但未到刷新距离） */
	private static final int INIT = 0;
	/** 释放刷新 */
	private static final int RELEASE_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 释放加载 */
	private static final int RELEASE_TO_LOAD = 3;
	/** 正在加载 */
	private static final int LOADING = 4;
	/** 显示结果，随后收回 */
	private static final int DONE = 5;

	/** 刷新头、加载尾的高度，也是触发刷新或加载的距离(dp) */
	private static final int REFRESH_DIST_DP = 60;
	/** 手指移动距离与内容移动距离之比 */
	private static final float RADIO = 2f;
	/** 结果显示的时间(ms) */
	private static final int RESULT_SHOW_MS = 1000;

	private OnRefreshListener mListener;
	private View mPullableView;
	private TextView mHeadView;
	private TextView mFootView;
	/**
	 * Holds one of INIT through DONE. changeState updates the tip text along with it, but the
	 * finish methods set DONE directly so that their result text stays.
	 */
	private int mState = INIT;
	/**
	 * Trigger distance in pixels, worked out in onFinishInflate from REFRESH_DIST_DP; for example,
	 * 60dp on a density-2 screen gives 120px.
	 */
	private int mRefreshDist;
	/** 下拉距离，>= 0 */
	private float mPullDownY = 0;
	/** 上拉距离，<= 0 */
	private float mPullUpY = 0;
	/**
	 * Y of the previous touch event in this view's coordinates; each MOVE measures its delta from
	 * here.
	 */
	private float mLastY;
	/** 本次手势是否拉动过内容 */
	private boolean mPulled = false;

	/**
	 * Posted by both finish methods. After the delay it zeroes both pulls, restores the prompt
	 * texts and hides the tips again.
	 */
	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mPullDownY = 0;
			mPullUpY = 0;
			changeState(INIT);
			applyOffset();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child that implements Pullable is used, and the layout requires one to be
		// present.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				mPullableView = getChildAt(i);
				break;
			}
		}
		mRefreshDist = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, REFRESH_DIST_DP, getResources()
						.getDisplayMetrics());

		mHeadView = createTipView();
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mRefreshDist);
		headParams.addRule(ALIGN_PARENT_TOP);
		// Added after the content, so the tips draw above it. At height mRefreshDist, the header
		// is exactly hidden when translated up by that amount.
		addView(mHeadView, headParams);

		mFootView = createTipView();
		RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mRefreshDist);
		footParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mFootView, footParams);

		// Sets the prompt texts and places the header at -mRefreshDist and the footer at
		// +mRefreshDist, both out of view.
		changeState(INIT);
		applyOffset();
	}

	private TextView createTipView() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/** 刷新结束，refreshResult为0表示成功，其他表示失败 */
	public void refreshFinish(int refreshResult) {
		// Only SUCCEED counts as success here; any other value, including NO_MORE, shows the
		// failure text.
		if (refreshResult == SUCCEED) {
			mHeadView.setText(R.string.ptr_refresh_succeed);
		} else {
			mHeadView.setText(R.string.ptr_refresh_fail);
		}
		// Set directly rather than through changeState so the result text just written is not
		// replaced. DONE also makes MOVE events ignored until mHideRunnable runs.
		mState = DONE;
		postDelayed(mHideRunnable, RESULT_SHOW_MS);
	}

	/** 加载结束，refreshResult为0表示成功，2表示没有更多数据，其他表示失败 */
	public void loadmoreFinish(int refreshResult) {
		if (refreshResult == SUCCEED) {
			mFootView.setText(R.string.ptr_load_succeed);
		} else if (refreshResult == NO_MORE) {
			mFootView.setText(R.string.ptr_no_more);
		} else {
			mFootView.setText(R.string.ptr_load_fail);
		}
		mState = DONE;
		postDelayed(mHideRunnable, RESULT_SHOW_MS);
	}

	private void changeState(int state) {
		mState = state;
		switch (state) {
		case INIT:
			mHeadView.setText(R.string.ptr_pull_to_refresh);
			mFootView.setText(R.string.ptr_pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			mHeadView.setText(R.string.ptr_release_to_refresh);
			break;
		case REFRESHING:
			mHeadView.setText(R.string.ptr_refreshing);
			break;
		case RELEASE_TO_LOAD:
			mFootView.setText(R.string.ptr_release_to_load);
			break;
		case LOADING:
			mFootView.setText(R.string.ptr_loading);
			break;
		}
	}

	/** 按拉动距离移动内容、刷新头和加载尾 */
	private void applyOffset() {
		// Only one direction is non-zero at a time, so the content follows whichever is set.
		// Example with mRefreshDist 120: mPullDownY 90 moves the content down 90 and the header to
		// -30, leaving 90px of the header visible.
		float offset = mPullDownY > 0 ? mPullDownY : mPullUpY;
		mPullableView.setTranslationY(offset);
		mHeadView.setTranslationY(mPullDownY - mRefreshDist);
		mFootView.setTranslationY(mRefreshDist + mPullUpY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean cancelChild = false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halved finger movement: a 240px drag moves the content 120px, which just reaches a
			// 120px trigger distance.
			float dy = (ev.getY() - mLastY) / RADIO;
			mLastY = ev.getY();
			// While refreshing, loading or showing a result, pulling is ignored and the child gets
			// the event unchanged. mLastY is still updated, so the next delta does not jump.
			if (mState != INIT && mState != RELEASE_TO_REFRESH && mState != RELEASE_TO_LOAD) {
				break;
			}
			Pullable pullable = (Pullable) mPullableView;
			// A pull down keeps going once started. It starts only when there is no pull up, the
			// finger moves down and the content reports it is at its top.
			if (mPullDownY > 0
					|| (mPullUpY == 0 && dy > 0 && pullable.canPullDown())) {
				// Clamped at 0, so dragging back past the start ends the pull instead of turning
				// it into a pull up; a later move may then start a pull up.
				mPullDownY = Math.max(0, mPullDownY + dy);
				changeState(mPullDownY >= mRefreshDist ? RELEASE_TO_REFRESH : INIT);
				applyOffset();
				// mPulled stays true for the rest of the gesture, so later moves keep sending
				// CANCEL to the child even if the pull returns to zero.
				mPulled = true;
			} else if (mPullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
				mPullUpY = Math.min(0, mPullUpY + dy);
				// At or beyond the distance the footer offers release; below it, INIT restores
				// both prompt texts.
				changeState(-mPullUpY >= mRefreshDist ? RELEASE_TO_LOAD : INIT);
				applyOffset();
				mPulled = true;
			}
			// 拉动时内容自己不再滚动
			cancelChild = mPulled;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so an interrupted gesture past the distance still starts
			// a refresh or load. In REFRESHING, LOADING or DONE, the offsets are left as they are.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				// Snaps the pull to exactly the trigger distance, so the whole header stays in
				// view while refreshing.
				mPullDownY = mRefreshDist;
				applyOffset();
				// With no listener the layout still enters REFRESHING and stays there until a
				// finish method is called.
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState == RELEASE_TO_LOAD) {
				changeState(LOADING);
				mPullUpY = -mRefreshDist;
				applyOffset();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (mState == INIT) {
				// 没拉到距离，收回
				mPullDownY = 0;
				mPullUpY = 0;
				applyOffset();
			}
			// 拉动过的手势不再当作点击
			cancelChild = mPulled;
			break;
		}
		if (cancelChild) {
			// A copy with its action changed to CANCEL goes to the children instead of the real
			// event. The copy is recycled afterwards because obtain takes it from a pool.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		// 返回true，以便收到之后的MOVE、UP
		return true;
	}
}
