/*
 * Shows one local image: reads the file path from the "image_path" extra, as
 * FuelAttachmentActivity sends it, and displays the bitmap BitmapUtil.getLoacalBitmap loads from
 * that path; the back button just finishes.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.util.BitmapUtil;

/**
 * 查看图片：显示extra "image_path"所指的本地文件
 */
public class ImageViewerActivity extends Activity {

	private Button btn_bar_back;
	private TextView tv_title;
	private ImageView iv_image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_image = (ImageView) findViewById(R.id.iv_image);

		tv_title.setText("查看图片");

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getExtras() is used unchecked, so callers must start this activity with extras set.
		String path = getIntent().getExtras().getString("image_path");
		iv_image.setImageBitmap(BitmapUtil.getLoacalBitmap(path));
	}
}
