/*
 * Switches fragments inside one container when the checked button in a RadioGroup changes. The
 * constructor adds the first fragment at once and registers itself as the group's listener. On
 * each change, the checked button's child index selects fragments.get(index). That fragment is
 * added on first use and shown, and every other listed fragment is hidden, all in one transaction.
 * Radio children and the fragments list must line up by position, and the list must not be empty.
 */
package com.fenvoria.fsymanage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部RadioGroup切换Fragment：第i个按钮选中时显示fragments.get(i)，其余隐藏。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity fragmentActivity;
	private List<Fragment> fragments;
	private int fragmentContentId;
	private RadioGroup rgs;

	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.rgs = rgs;

		// 默认显示第一个
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		// Only the first fragment is added now; the others are added the first time their tab is
		// chosen.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The index is the child position, so the third child selects fragments.get(2); every
		// child counts, not only radio buttons.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					// Runs after showTab has queued the switch, with the same index.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(
							radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	private void showTab(int index) {
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(fragmentContentId, fragment);
		}
		for (Fragment f : fragments) {
			// 同一个Fragment可能出现在多个位置
			if (f == fragment) {
				ft.show(f);
			} else {
				ft.hide(f);
			}
		}
		ft.commit();
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab时额外的处理
	 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index);
	}
}
