/*
 * A dialog for picking a date and a 24-hour time, which opens at the current moment. The pickers
 * are found in onCreate, which Dialog runs the first time the dialog is shown. The getters read
 * them, so they should be called from the listener's click or later. The OK click is only passed
 * on; the listener decides whether to dismiss.
 */
package com.fenvoria.vehiclemanager.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenvoria.fsymanage.R;

import java.util.Calendar;

/**
 * 选择日期和时间的对话框。layout里要有DatePicker(date_select_date)、TimePicker(date_select_time)
 * 和确定按钮(date_select_ok)；点确定时把按钮交给listener。
 */
public class MyDateDialog extends Dialog {

	public interface DateDialogListener {
		public void onClick(View v);
	}

	private int mLayout;
	private DateDialogListener mListener;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	public MyDateDialog(Context context, int theme, int layout,
			DateDialogListener listener) {
		super(context, theme);
		mLayout = layout;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		mDatePicker = (DatePicker) findViewById(R.id.date_select_date);
		mTimePicker = (TimePicker) findViewById(R.id.date_select_time);
		mTimePicker.setIs24HourView(true);
		// 打开时停在当前的日期和时间
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, which is the same range updateDate expects, so nothing
		// is adjusted here; getM adds one when the value is read back.
		mDatePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		findViewById(R.id.date_select_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClick(v);
					}
				});
	}

	/** 年 */
	public int getY() {
		return mDatePicker.getYear();
	}

	/** 月，1-12 */
	public int getM() {
		// DatePicker months run from 0 to 11, so July is stored as 6 and returned as 7.
		return mDatePicker.getMonth() + 1;
	}

	/** 日 */
	public int getD() {
		return mDatePicker.getDayOfMonth();
	}

	/** 时，0-23 */
	public int getH() {
		// getCurrentHour returns 0 to 23 whatever the display mode, so 2 PM comes back as 14.
		return mTimePicker.getCurrentHour();
	}

	/** 分 */
	public int getMin() {
		return mTimePicker.getCurrentMinute();
	}
}
