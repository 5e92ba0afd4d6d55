/*
 * Groups map markers into one displayed marker. A cluster fixes a square of map bounds around its
 * first marker when it is created, collects further MarkerOptions, and then setpositionAndIcon
 * fills one reusable MarkerOptions. That result is either the single marker's own look, or an
 * averaged position with a count icon. addMarker does not check the bounds, so deciding membership
 * is the caller's job.
 */
package com.fenvoria.vehiclemanager.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;

/**
 * 标记聚合：以第一个标记在屏幕上的位置为中心、边长2*gridSize像素的方格，方格内的标记合成一个点。
 * 只有一个标记时保持它自己的标题("carId,carNo")和图标；多个时标题为"Cluster"，图标显示车辆数。
 */
public class MarkerCluster {
	/** 聚合点图标的直径(dp) */
	private static final int CLUSTER_ICON_DP = 40;

	private Activity mActivity;
	private MarkerOptions mOptions;
	private LatLngBounds mBounds;
	private ArrayList<MarkerOptions> mIncludedMarkers = new ArrayList<MarkerOptions>();

	public MarkerCluster(Activity activity, MarkerOptions firstMarker,
			Projection projection, int gridSize) {
		mActivity = activity;
		// The bounds follow the projection at construction time, so they match only that zoom and
		// pan, and a changed map view needs new clusters.
		Point point = projection.toScreenLocation(firstMarker.getPosition());
		// 屏幕y轴向下，左下角是西南，右上角是东北
		Point southwestPoint = new Point(point.x - gridSize, point.y + gridSize);
		// For example, gridSize 60 and a first marker at pixel (200, 300) give the corners (140,
		// 360) and (260, 240).
		Point northeastPoint = new Point(point.x + gridSize, point.y - gridSize);
		mBounds = new LatLngBounds.Builder()
				.include(projection.fromScreenLocation(southwestPoint))
				.include(projection.fromScreenLocation(northeastPoint)).build();
		// The centre anchor keeps the round count icon centred on the averaged position.
		mOptions = new MarkerOptions().anchor(0.5f, 0.5f);
		addMarker(firstMarker);
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}

	public void addMarker(MarkerOptions markerOptions) {
		mIncludedMarkers.add(markerOptions);
	}

	public ArrayList<MarkerOptions> getIncludedMarkers() {
		return mIncludedMarkers;
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	/** 设置聚合点的位置、标题和图标 */
	public void setpositionAndIcon() {
		// The constructor adds the first marker, so as long as callers only add to the list, size
		// is at least 1 and the averages below never divide by zero.
		int size = mIncludedMarkers.size();
		if (size == 1) {
			MarkerOptions single = mIncludedMarkers.get(0);
			mOptions.position(single.getPosition()).title(single.getTitle())
					.icon(single.getIcon());
			return;
		}
		// 位置取所含标记的平均经纬度
		double lat = 0, lng = 0;
		for (MarkerOptions mo : mIncludedMarkers) {
			lat += mo.getPosition().latitude;
			lng += mo.getPosition().longitude;
		}
		// For example, two markers at latitudes 30.0 and 30.2 give 30.1.
		mOptions.position(new LatLng(lat / size, lng / size)).title("Cluster")
				.icon(BitmapDescriptorFactory.fromBitmap(getClusterBitmap(size)));
	}

	/** 圆形底色上显示数量的图标 */
	private Bitmap getClusterBitmap(int count) {
		int diameter = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, CLUSTER_ICON_DP, mActivity
						.getResources().getDisplayMetrics());
		TextView textView = new TextView(mActivity);
		textView.setText(String.valueOf(count));
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(Color.BLUE);
		textView.setBackgroundDrawable(background);
		// The view is never attached to a window, so it must be measured and laid out by hand, or
		// it has zero size and draws nothing.
		textView.measure(
				View.MeasureSpec.makeMeasureSpec(diameter, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(diameter, View.MeasureSpec.EXACTLY));
		textView.layout(0, 0, diameter, diameter);
		Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		textView.draw(new Canvas(bitmap));
		return bitmap;
	}
}
