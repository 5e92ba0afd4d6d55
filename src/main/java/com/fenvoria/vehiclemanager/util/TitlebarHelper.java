/*
 * Sets up a title bar that lives inside a given root view: it writes the title text and hides the
 * bar's buttons. Views are looked up on each call, so the root view must already hold its inflated
 * layout.
 */
package com.fenvoria.vehiclemanager.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvoria.fsymanage.R;

/**
 * 标题栏配置：在给定的根视图里找标题栏的标题(tv_title)和按钮(btn_bar_back, btn_bar_back2,
 * btn_bar_add, btn_bar_save)。
 */
public class TitlebarHelper {
	private View mRootView;

	/** 标题栏在rootView里（Fragment的根视图） */
	public TitlebarHelper(Activity activity, View rootView) {
		mRootView = rootView;
	}

	/** 只显示标题，隐藏标题栏上的按钮 */
	public void setOnlyTitle(String title) {
		TextView tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
		tv_title.setText(title);
		hide(R.id.btn_bar_back);
		hide(R.id.btn_bar_back2);
		hide(R.id.btn_bar_add);
		hide(R.id.btn_bar_save);
	}

	/**
	 * A button id that is missing from the layout is skipped rather than failing, so one layout
	 * may carry only some of the four buttons.
	 */
	private void hide(int id) {
		View v = mRootView.findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
}
