/*
 * Tells the pull layout whether the list sits at its top or bottom edge. It does this by checking
 * the first or last visible row against the padded bounds of the list.
 */
package com.fenvoria.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉、上拉的ListView：滚到顶时可下拉，滚到底时可上拉；没有数据时只能下拉。
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// An empty list counts as being at the top, so a refresh can still be pulled.
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return false;
		}
		// Turns the adapter position into a child index, because getChildAt counts only the rows
		// currently attached.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
