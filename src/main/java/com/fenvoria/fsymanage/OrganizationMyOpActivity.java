/*
 * Organisation settings screen keyed by the "org_id" extra: three rows open vehicle blocking,
 * multi-contact selection and single-contact selection, each passing that id. The two contact
 * pickers are started for a result, and onActivityResult writes the chosen name or names into
 * tv_contacts. The blocking row is hidden when org_id is empty, and a subclass can hide it after
 * calling onCreate.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 组织设置（企业用户 1001）：屏蔽车辆、选择联系人（多选、单选），extra "org_id"
 */
public class OrganizationMyOpActivity extends Activity {

	/**
	 * The request codes only need to differ from each other so onActivityResult can tell the two
	 * pickers' results apart.
	 */
	private static final int REQUEST_CONTACTS = 1;
	private static final int REQUEST_CONTACT_ONE = 2;

	private Button btn_bar_back;
	private TextView tv_title;
	private RelativeLayout rl_block_vehicle, rl_contacts, rl_contact_one;
	private TextView tv_contacts;

	private String mOrgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_my_op);

		// Read before the views are wired so every row's click handler passes the same id.
		mOrgId = getIntent().getExtras().getString("org_id");

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_block_vehicle = (RelativeLayout) findViewById(R.id.rl_block_vehicle);
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		rl_contact_one = (RelativeLayout) findViewById(R.id.rl_contact_one);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);

		tv_title.setText("组织设置");
		// A just-created org is only applied for: there is no stored org to block vehicles in.
		if (TextUtils.isEmpty(mOrgId)) {
			rl_block_vehicle.setVisibility(View.GONE);
		}

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_block_vehicle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrganizationMyOpActivity.this, BlockVihicleActivity.class);
				Bundle b = new Bundle();
				b.putString("org_id", mOrgId);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		rl_contacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrganizationMyOpActivity.this, ActivityContactor.class);
				intent.putExtra("org_id", mOrgId);
				// On RESULT_OK the multi picker is expected to return a string list extra
				// "contact_name".
				startActivityForResult(intent, REQUEST_CONTACTS);
			}
		});
		rl_contact_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrganizationMyOpActivity.this, ActivityContactorOne.class);
				intent.putExtra("org_id", mOrgId);
				startActivityForResult(intent, REQUEST_CONTACT_ONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous selection text unchanged.
		if (resultCode == RESULT_OK) {
			// 显示选中的联系人
			if (requestCode == REQUEST_CONTACTS) {
				ArrayList<String> names = data.getStringArrayListExtra("contact_name");
				// Names are joined with a full-width comma, so A and B display as 已选：A，B.
				tv_contacts.setText("已选：" + TextUtils.join("，", names));
			} else if (requestCode == REQUEST_CONTACT_ONE) {
				tv_contacts.setText("已选：" + data.getStringExtra("contact_name"));
			}
		}
	}
}
