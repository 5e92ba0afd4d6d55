/*
 * Shows one car's track for the current day on an AMap 2D map. onCreate reads "car_id", ties the
 * MapView to the activity's onCreate and queries GbosWebService from local midnight to now. On
 * success drawTrack converts each GPS point with GpsCorrect, draws a blue line with green start
 * and red end markers, and fits the camera to all points. The remaining overrides forward save,
 * resume, pause and destroy to the MapView.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.CarPosition;
import com.fenvoria.vehiclemanager.map.GpsCorrect;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GbosWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 车辆历史轨迹界面：今天0点到现在的轨迹
public class VehicleMonitoringTraceActivity extends Activity {
	private AMap mAMap;
	private MapView mMapView;
	private TextView tv_title;
	private Button btn_bar_back;
	private String mCarId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_monitoring_trace);
		mCarId = getIntent().getExtras().getString("car_id");

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title.setText("历史轨迹");
		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		// 必须 重写onCreate()
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		queryCarHistoryTrack();
	}

	private void queryCarHistoryTrack() {
		final MyProgressDialog pd = new MyProgressDialog(this,
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		Date now = new Date();
		// The pattern fixes the time at 00:00:00, so the window runs from today's midnight in the
		// device time zone to the current second, e.g. at 14:05:09 it covers 14 hours 5 minutes 9
		// seconds.
		String startTime = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(now);
		String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		GbosWebService.queryCarHistoryTrack(mCarId, startTime, endTime,
				new GbosWebService.QueryCarHistoryTrackListener() {
					@Override
					public void onSuccess(List<CarPosition> tracks) {
						pd.dismiss();
						drawTrack(tracks);
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						// Falls back to a generic failure text when the server message is empty or
						// null.
						Util.showToast(TextUtils.isEmpty(msg) ? getString(R.string.data_update_fail) : msg,
								VehicleMonitoringTraceActivity.this);
					}
				});
	}

	/**
	 * 把轨迹点（GPS坐标）转成高德坐标，画成折线，标出起点和终点，并让镜头包含整条轨迹。
	 */
	private void drawTrack(List<CarPosition> tracks) {
		// Removes earlier lines and markers so a redraw does not stack on an old track.
		mAMap.clear();
		List<LatLng> points = new ArrayList<LatLng>();
		try {
			for (CarPosition pos : tracks) {
				double[] lat_lng = new double[2];
				// Coordinates arrive as strings; the corrected pair is read back with index 0 as
				// latitude and index 1 as longitude.
				GpsCorrect.transform(Double.parseDouble(pos.getLat()), Double.parseDouble(pos.getLng()), lat_lng);
				points.add(new LatLng(lat_lng[0], lat_lng[1]));
			}
		} catch (NumberFormatException e) {
			Util.showToast(getString(R.string.data_error), this);
			return;
		}
		// When the server returns no points, nothing is drawn and a message is shown instead.
		if (points.isEmpty()) {
			Util.showToast("该时段没有轨迹", this);
			return;
		}
		mAMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(Color.BLUE));
		// With a single point, the start and end markers sit at the same position.
		mAMap.addMarker(new MarkerOptions().position(points.get(0)).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		mAMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points) {
			builder.include(p);
		}
		// 10 is the padding in pixels between the track's bounds and the map edge.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded after super so the map stores its state in the same bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
