/*
 * Lets the user turn push messages on or off. The switch starts from the stored preference, and
 * each change resumes or stops JPush and saves the new value. MainTabActivity reads that
 * preference when it is created to bring JPush in line.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenvoria.fsymanage.app.PreferenceStorage;

/**
 * 推送消息设置
 */
public class MessageSettingActivity extends Activity {

	private Button btn_bar_back;
	private TextView tv_title;

	private Switch swt_setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		swt_setting = (Switch) findViewById(R.id.swt_setting);

		btn_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageSettingActivity.this.finish();
			}
		});

		// 设置开关状态
		swt_setting.setChecked(PreferenceStorage.getIsPushMessageOn());
		// 监听开关状态
		swt_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// The listener is attached after the initial setChecked, so restoring the saved state
			// neither calls resumePush or stopPush nor rewrites the preference.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					JPushInterface.resumePush(getApplicationContext());
				}else{
					JPushInterface.stopPush(getApplicationContext());
				}
				// 保存状态
				PreferenceStorage.saveIsPushMessageOn(isChecked);
			}
		});
	}

}
