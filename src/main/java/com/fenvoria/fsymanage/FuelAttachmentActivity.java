/*
 * Shows the photo attachments of one fuel record as a grid of thumbnails. onCreate reads the
 * "loc_id" extra, loads that record through OilService and splits its comma-separated
 * attachment_ids into mAttachmentIds, which the adapter and the click handler both index by grid
 * position. Each id maps to a local file path via getAttachmentPath; for an id whose file is
 * missing, getNetBitmap is called, the bitmap is saved to that path and the grid is redrawn so
 * getView can decode it. Tapping a cell opens ImageViewerActivity with that path as "image_path".
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.service.OilService;
import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加油记录的照片：按 loc_id 找到本地油单，逐张显示其附件，本地没有的先下载；点一张打开大图。
 */
public class FuelAttachmentActivity extends Activity {
	private TextView tv_title;
	private Button btn_bar_back;
	private GridView gv_photos;
	/**
	 * Attachment ids in the order stored on the record; grid position i shows id i, so the list
	 * must not be reordered once the adapter is set.
	 */
	private List<String> mAttachmentIds = new ArrayList<String>();
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_attachment);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		gv_photos = (GridView) findViewById(R.id.gv_photos);
		tv_title.setText("照片");
		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String loc_id = getIntent().getExtras().getString("loc_id");
		Oil oil = new OilService(this).getOilById(loc_id);
		// Empty pieces are dropped: "a,,b," splits into "a", "", "b" and yields two ids, and an
		// empty attachment_ids string yields none, leaving the grid empty.
		for (String id : oil.getAttachment_ids().split(",")) {
			if (!id.isEmpty()) {
				mAttachmentIds.add(id);
			}
		}
		mAdapter = new MyAdapter(this);
		gv_photos.setAdapter(mAdapter);
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FuelAttachmentActivity.this, ImageViewerActivity.class);
				Bundle b = new Bundle();
				b.putString("image_path", VehicleManagerWebService.getAttachmentPath(
						mAttachmentIds.get(position), FuelAttachmentActivity.this));
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// 本地没有的附件先下载
		for (String id : mAttachmentIds) {
			// Final so the download callback writes to exactly the path that getView and the click
			// handler later read.
			final File file = new File(VehicleManagerWebService.getAttachmentPath(id, this));
			// Only ids with no regular file at their path are fetched; a failed fetch (onError
			// does nothing) leaves that cell blank with no retry.
			if (!file.isFile()) {
				VehicleManagerWebService.getNetBitmap(VehicleManagerWebService.getAttachmentUrl(id),
						new GetNetBitmapListener() {
							@Override
							public void onSuccess(Bitmap bitmap) {
								BitmapUtil.saveBitmap(bitmap, file);
								// Redrawing makes getView decode the newly saved file for every
								// visible cell.
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onError() {
							}
						});
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAttachmentIds.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttachmentIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a row's first use inflates the item layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fuel_attachment_item, null);
			}
			ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			String path = VehicleManagerWebService.getAttachmentPath(mAttachmentIds.get(position),
					FuelAttachmentActivity.this);
			// decodeFile returns null when the file is absent or unreadable, so an attachment
			// still downloading shows an empty cell; otherwise the full bitmap is scaled and
			// centre-cropped to a 150x150 thumbnail.
			Bitmap b = BitmapFactory.decodeFile(path);
			iv_photo.setImageBitmap(b == null ? null : ThumbnailUtils.extractThumbnail(b, 150, 150));
			return convertView;
		}
	}
}
