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
 * 组织设置（企业员工 1002、个人 1003）：选择联系人（多选、单选），extra "org_id"
 */
public class OrganizationOpActivity extends Activity {

	private static final int REQUEST_CONTACTS = 1;
	private static final int REQUEST_CONTACT_ONE = 2;

	private Button btn_bar_back;
	private TextView tv_title;
	private RelativeLayout rl_contacts, rl_contact_one;
	private TextView tv_contacts;

	private String mOrgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_op);

		mOrgId = getIntent().getExtras().getString("org_id");

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		rl_contact_one = (RelativeLayout) findViewById(R.id.rl_contact_one);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);

		tv_title.setText("组织设置");

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_contacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrganizationOpActivity.this, ActivityContactor.class);
				intent.putExtra("org_id", mOrgId);
				startActivityForResult(intent, REQUEST_CONTACTS);
			}
		});
		rl_contact_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrganizationOpActivity.this, ActivityContactorOne.class);
				intent.putExtra("org_id", mOrgId);
				startActivityForResult(intent, REQUEST_CONTACT_ONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 显示选中的联系人
			if (requestCode == REQUEST_CONTACTS) {
				ArrayList<String> names = data.getStringArrayListExtra("contact_name");
				tv_contacts.setText("已选：" + TextUtils.join("，", names));
			} else if (requestCode == REQUEST_CONTACT_ONE) {
				tv_contacts.setText("已选：" + data.getStringExtra("contact_name"));
			}
		}
	}
}
