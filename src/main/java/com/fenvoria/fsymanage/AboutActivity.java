/*
 * Shows an about screen with a back button, a version text whose links can be clicked, and a logo
 * sized to the screen. The logo comes from getBaseLogo. If the returned attachment id differs from
 * the saved one, or matches it but the cached file is missing, the id and title are saved and the
 * image is downloaded, written to the cache path and shown. Otherwise the cached file is decoded.
 * If the lookup fails, the cached logo for the saved id is shown when present.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.webservice.GetBaseLogoListener;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;

/**
 * 关于
 * 
 */
public class AboutActivity extends Activity {

	private Button btn_bar_back;

	private TextView tv_version;

	private TextView tv_phone_number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);

		tv_version = (TextView) findViewById(R.id.tv_1);
		tv_version.setMovementMethod(LinkMovementMethod.getInstance());

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		ViewGroup.LayoutParams lp = iv_logo.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The height is one sixth of the screen height, e.g. a 1920 px tall screen gives 320 px.
		lp.height = screenHeight / 6;
		iv_logo.setLayoutParams(lp);
		iv_logo.setMaxWidth(screenWidth);

		// The maximum height is taken from the screen width, e.g. 1080 px wide gives 180 px.
		iv_logo.setMaxHeight(screenWidth / 6);

		btn_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getLogo();
	}

	ImageView iv_logo = null;

	private void getLogo() {

		VehicleManagerWebService.getBaseLogo(new GetBaseLogoListener() {
			@Override
			public void onSuccess(String attachment_id, String title) {
				final String filePathString = VehicleManagerWebService
						.getAttachmentPath(attachment_id, AboutActivity.this);
				File file = new File(filePathString);
				// In effect this is true when the id is new or its cached file does not exist.
				if (!attachment_id.equals(VehicleManagerWebService
						.getLogoAttachmentId())
						|| (attachment_id.equals(VehicleManagerWebService
								.getLogoAttachmentId()) && !file.exists())) {

					// 加载图片
					String url = VehicleManagerWebService
							.getAttachmentUrl(attachment_id);

					// The id is saved before the download finishes. If the download fails, the id
					// matches next time but the file is missing, so the download is tried again.
					VehicleManagerWebService
							.SaveLogoAttachmentId(attachment_id);

					VehicleManagerWebService.SaveLogoTitle(title);

					VehicleManagerWebService.getNetBitmap(url,
							new GetNetBitmapListener() {
								@Override
								public void onSuccess(Bitmap bitmap) {
									File file = new File(filePathString);

									BitmapUtil.saveBitmap(bitmap, file);

									iv_logo.setImageBitmap(bitmap);
								}

								// If the download fails, the logo view is left without an image.
								@Override
								public void onError() {
								}
							});
				} else {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory
							.decodeFile(filePathString, opt);
					iv_logo.setImageBitmap(bm);
				}
			}

			@Override
			public void onError(String code, String msg) {
				Bitmap bm = BitmapUtil.getLoacalBitmap(VehicleManagerWebService
						.getAttachmentPath(
								VehicleManagerWebService.getLogoAttachmentId(),
								AboutActivity.this));
				// A missing or undecodable cached file leaves the logo empty.
				if (bm != null)
					iv_logo.setImageBitmap(bm);
				else {
					// For code "600" with no cached bitmap, the saved id is reset to "0". A later
					// successful lookup of any other id then counts as new and downloads again.
					if ("600".equals(code))
					{
						VehicleManagerWebService.SaveLogoAttachmentId("0");
					}
				}
			}
		});
	}

}
