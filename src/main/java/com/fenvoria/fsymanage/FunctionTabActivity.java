/*
 * Hosts a single fragment chosen by the "tag" extra: "fuel", "fee" and "keeper" each add their
 * fragment to function_content, mark it active and set the title. Any other or missing tag commits
 * an empty transaction, leaving the content area blank.
 */
package com.fenvoria.fsymanage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 按extra "tag"显示一个功能页："fuel"加油、"fee"费用、"keeper"组织。
 * 各Fragment自带标题栏和返回键。
 */
public class FunctionTabActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_tab);

		String tag = getIntent().getStringExtra("tag");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// 这些Fragment只在setActived(true)后才在onResume里加载数据
		if ("fuel".equals(tag)) {
			setTitle(R.string.fuel_management);
			FuelFragment fragment = new FuelFragment();
			// Marked active before the add, so the flag is already set when the fragment first
			// resumes.
			fragment.setActived(true);
			ft.add(R.id.function_content, fragment);
		} else if ("fee".equals(tag)) {
			setTitle(R.string.fee_management);
			FeeFragment fragment = new FeeFragment();
			fragment.setActived(true);
			ft.add(R.id.function_content, fragment);
		} else if ("keeper".equals(tag)) {
			setTitle("我的团队");
			KeeperFragment fragment = new KeeperFragment();
			fragment.setActived(true);
			ft.add(R.id.function_content, fragment);
		}
		ft.commit();
	}
}
