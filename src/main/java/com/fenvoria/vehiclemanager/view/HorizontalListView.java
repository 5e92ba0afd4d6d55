/*
 * Shows the items of a ListAdapter in one scrollable row. Each item view is built new from the
 * adapter with a null convertView, so no views are recycled. Any change or invalidation of the
 * data clears and rebuilds the whole row. setAdapter moves the single observer from the old
 * adapter to the new one, so only the current adapter triggers rebuilds.
 */
package com.fenvoria.vehiclemanager.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：HorizontalScrollView里的横向LinearLayout放adapter的每一项，
 * adapter的数据变化时重新生成各项。
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private ListAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The only child of the scroll view. Its width wraps its content so the row can grow wider
		// than the screen and scroll, and it fills the height.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The observer is unregistered from the old adapter before switching, so later changes to
		// that adapter no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	private void fillItems() {
		// The row is cleared before the null check, so setAdapter(null) leaves an empty row.
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
