/*
 * Same organisation settings screen as its parent, but after the parent's setup the
 * vehicle-blocking row is hidden whatever org_id is.
 */
package com.fenvoria.fsymanage;

import android.os.Bundle;
import android.view.View;

/**
 * 组织设置（企业员工 1002、个人 1003）：与 OrganizationMyOpActivity 相同，但不能屏蔽车辆，extra "org_id"
 */
public class OrganizationOpActivity extends OrganizationMyOpActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.rl_block_vehicle).setVisibility(View.GONE);
	}
}
