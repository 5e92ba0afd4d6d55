/*
 * ProgressDialog that swaps in a custom layout and shows the message given to the constructor in
 * that layout's text view. The one-argument constructor shows an empty string.
 */
package com.fenvoria.fsymanage.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvoria.fsymanage.R;

public class MyProgressDialog extends ProgressDialog {

	private String mMessage;

	private TextView mTvMessage;

	public MyProgressDialog(Context context) {
		super(context);
		mMessage = "";
	}

	public MyProgressDialog(Context context, String message) {
		super(context);
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_progress_dialog);

		// The text is applied only here in onCreate, because the view exists only after
		// setContentView.
		mTvMessage = (TextView) this.findViewById(R.id.progress_msg);
		mTvMessage.setText(mMessage);
	}
}
