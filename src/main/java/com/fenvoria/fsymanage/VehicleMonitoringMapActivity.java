/*
 * Shows the positions of a set of cars on an AMap 2D map and groups nearby cars into cluster
 * markers. onCreate reads the car ids from the intent extras, prepares the map and calls
 * queryCarPosition, whose service callback stores the positions and calls updateMarkers.
 * addMarkersToMap turns each position into a MarkerOptions whose icon is a bitmap drawn from an
 * inflated view. resetMarks keeps only the markers that fall on screen, merges them into
 * MarkerCluster groups and redraws the map, and it runs again after each camera stop and each
 * cluster click. Clicking a single car opens a custom info window with its speed, mileage, status
 * and report time, and a button there opens the trace screen for that car.
 */
package com.fenvoria.fsymanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.fsymanage.app.ScreenManager;
import com.fenvoria.vehiclemanager.bean.CarPosition;
import com.fenvoria.vehiclemanager.map.GpsCorrect;
import com.fenvoria.vehiclemanager.map.MarkerCluster;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GbosWebService;

import java.util.ArrayList;
import java.util.List;

// 车辆监控地图界面
public class VehicleMonitoringMapActivity extends SherlockActivity implements
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener{
	public static final LatLng SUZHOU = new LatLng(31.30, 120.58);// 苏州经纬度
	/**
	 * Internal status codes: addMarkersToMap maps the service status strings to them, and
	 * getMarkerView uses them to pick the car icon and label color.
	 */
	private static final int ON_CAR = 1;  //在线
	private static final int OFF_CAR = 2; //离线
	private static final int OUTLINE_CAR = 3; //超时
	private AMap mAMap;
	private MapView mMapView;
	private Button mRefresh;
	private Button mButtonBack;
	private String[] mCarIds;//根据status传过来的carId[]
	private String mCarStatus;
	/**
	 * Holds the latest non-empty result of queryCarPosition; render looks cars up here by id.
	 */
	private List<CarPosition> mListCarPosition = new ArrayList<CarPosition>();
	/**
	 * Full screen size in pixels, measured in onCreate; resetMarks treats this rectangle as the
	 * visible area.
	 */
	private int width;
	private int height;
	private String mIsFollowed = "0";
	private TextView mSpeedValue;//速度
	private TextView mMileageValue;//里程
	private TextView mStatusValue;//状态
	private TextView mReportTimeValue;//上报时间
	private TextView mMessageLogTime;
	private TextView mMessageLogText;
	private EditText mMessage;
	
	/**
	 * Options for every car of the last update, in service order; emptied entirely when any
	 * coordinate fails to parse.
	 */
	private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
	/**
	 * Subset of markerOptionsList whose screen point was on screen at the last resetMarks; rebuilt
	 * on each call.
	 */
	private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();
	/**
	 * Passed with the projection to each MarkerCluster, whose bounds decide whether a later marker
	 * joins it.
	 */
	private int gridSize = 50;
	
	/**
	 * Bound to the looper of the thread that constructs the activity; a message with what 0
	 * reclusters the markers on that thread.
	 */
	Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if(msg.what == 0){
	        	resetMarks();
	        }
	    }
	};

	/**
	 * Every bitmap made by getViewBitmap since the last recycle, kept so recycleMarkerBitmaps can
	 * free them before markers are rebuilt and on destroy.
	 */
	private ArrayList<Bitmap> mListBitmap = new ArrayList<Bitmap>();

	/**
	 * Asks the service for the positions of all ids in mCarIds, sent as one comma-separated
	 * string: ids {"12","15"} become "12,15".
	 */
	private void queryCarPosition() {
		// 显示进度条
		final MyProgressDialog pd = new MyProgressDialog(this,
				getResources().getString(R.string.data_updating));
		// The dialog cannot be cancelled, so it stays up until one of the callback branches
		// dismisses it.
		pd.setCancelable(false);
		pd.show();
		String car_ids = TextUtils.join(",", mCarIds);
		GbosWebService.queryCarPosition(car_ids,
				new GbosWebService.QueryCarPositionListener() {
					@Override
					public void onSuccess(List<CarPosition> listCarPosition) {
						// An empty answer leaves mListCarPosition and the markers on the map as
						// they were.
						if (listCarPosition.size() == 0) {
							pd.dismiss();
							Util.showToast(
									getString(R.string.inexistent_car),
									VehicleMonitoringMapActivity.this);
						} else {
							mListCarPosition = listCarPosition;
							// Markers are rebuilt before the dialog closes, so the map already
							// shows the new positions when it disappears.
							updateMarkers();
							pd.dismiss();
							Util.showToast(getString(R.string.data_update_success),VehicleMonitoringMapActivity.this);
						}
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(
								getString(R.string.data_update_fail),
								VehicleMonitoringMapActivity.this);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with ScreenManager; onDestroy clears the entry again.
		ScreenManager.getScreenManager().setVehicleMonitoringMapActivity(this);
		setContentView(R.layout.activity_vehicle_monitoring_map);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCarIds = bundle.getStringArray("car_ids");
			mCarStatus = bundle.getString("car_status");
		}
		
		mButtonBack = (Button) findViewById(R.id.back);
        mRefresh = (Button) findViewById(R.id.refresh);

		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryCarPosition();
			}
		});
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		// 必须 重写onCreate()
		mMapView.onCreate(savedInstanceState);

		// The screen size is read before the first query, so resetMarks has its visible area when
		// the positions arrive.
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕尺寸
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		width = dm.widthPixels;
		// 屏幕高度
		height = dm.heightPixels;

		// 初始化地图
		init();
		
		queryCarPosition();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void updateMarkers() {
		mAMap.clear();
		// With no positions the map is left empty after the clear above.
		if (mListCarPosition == null || mListCarPosition.size() == 0) {
			return;
		}
		addMarkersToMap();

		if (markerOptionsList.size() != 0) {

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (MarkerOptions mo : markerOptionsList) {
				builder.include(mo.getPosition());
			}
			LatLngBounds bounds = builder.build();
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds, 10));
			// Clustering runs after the camera move because resetMarks uses the new projection to
			// decide which markers are on screen.
			resetMarks();
		}
	}

	private void init() {
		// getMap and the listener setup run once; later calls keep the existing map.
		if (mAMap == null) {
			// 初始化地图
			mAMap = mMapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		mAMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		mAMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		mAMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		mAMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		mAMap.setOnCameraChangeListener(this);// 镜头移动后重新聚合标记
	}
	
	/**
	 * 获取View的Bitmap图片资源
	 */
	public Bitmap getViewBitmap(View view)
	{
		// Measuring with UNSPECIFIED specs lets the view take its natural size, which layout then
		// applies so the drawing cache has real dimensions.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();
		
		mListBitmap.add(bitmap);
 		
		return bitmap;
	}
	
	// 回收车辆标记位图占用的内存
	private void recycleMarkerBitmaps() {
		for (Bitmap bmp : mListBitmap) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		// Clearing the list after recycling keeps a later call from touching the same bitmaps
		// again.
		mListBitmap.clear();
	}

	/**
	 * Builds one MarkerOptions per car, anchored at its center and titled carId,carNo; render
	 * splits that title back into its two parts.
	 */
	private void addMarkersToMap() {
		// updateMarkers clears the map before calling this, so the old markers are gone when their
		// icons are recycled.
		recycleMarkerBitmaps();
		markerOptionsList.clear();
		for (CarPosition pos : mListCarPosition) {
			MarkerOptions mo = new MarkerOptions()
					.anchor(0.5f, 0.5f);
			// Any status other than 1001, 1002 or 1003 keeps this online default.
			int status = ON_CAR;
			String[] car_id_no = {pos.getCarId(),pos.getCarNo()};
			String car_id_no_text = TextUtils.join(",",car_id_no);
			
			if(pos.getStatus().equals("1001")){
				status = ON_CAR;
			}else if(pos.getStatus().equals("1002")){
				status = OFF_CAR;
			}else if(pos.getStatus().equals("1003")){
				status = OUTLINE_CAR;
			}
			double[] lat_lng = new double[2];
			try {
				// transform writes the corrected latitude into index 0 and the longitude into
				// index 1, as the LatLng below reads them.
				GpsCorrect.transform(Double.parseDouble(pos.getLat()), Double.parseDouble(pos.getLng()), lat_lng);
				LatLng latlng = new LatLng(lat_lng[0], lat_lng[1]);  
				Bitmap bmp = getViewBitmap(getMarkerView(status,pos.getCarNo()));
				mo.position(latlng)
				.title(car_id_no_text)
				.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				markerOptionsList.add(mo);
			} catch (NumberFormatException e) {
				// One unparsable latitude or longitude drops every marker and stops the loop, so
				// no cars are shown rather than a partial set; icons made so far stay in
				// mListBitmap until the next recycle.
				markerOptionsList.clear();
				Util.showToast(
						getString(R.string.data_error),
						VehicleMonitoringMapActivity.this);
				break;
			}
		}
	}
	
	/**
	 * Online gives a green car on a green label, offline a red car on red, timeout a gray car on
	 * black; the label text is white and is only set for these three statuses.
	 */
	public View getMarkerView(int status, String text){
		View view = getLayoutInflater().inflate(R.layout.map_marker_view, null);
		ImageView imageview_car = (ImageView) view.findViewById(R.id.imageview_car);
		TextView textview_carno = (TextView) view.findViewById(R.id.textview_carno);
		textview_carno.setTextColor(Color.WHITE);
		switch(status){
		case ON_CAR:
			imageview_car.setImageResource(R.drawable.ic_green_car);
			textview_carno.setText(text);
			textview_carno.setBackgroundColor(Color.GREEN);
			break;
		case OFF_CAR:
			imageview_car.setImageResource(R.drawable.ic_red_car);
			textview_carno.setText(text);
			textview_carno.setBackgroundColor(Color.RED);
			break;
		case OUTLINE_CAR:
			imageview_car.setImageResource(R.drawable.ic_gray_car);
			textview_carno.setText(text);
			textview_carno.setBackgroundColor(Color.BLACK);
			break;
		}
		return view;
	}

	@Override
	public void onMapLoaded() {
		// The default point is used only while no positions are loaded; bounds of one point center
		// the camera on it.
		if (mListCarPosition.size() == 0)
		{
			LatLngBounds bounds = new LatLngBounds.Builder().include(
                    SUZHOU).build();
			mAMap.moveCamera(CameraUpdateFactory
                    .newLatLngBounds(bounds, 10));
		}
	}
 
	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView save its own state, which mMapView.onCreate receives back in onCreate.
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCarIds = null;
		mCarStatus = null;
		mMapView.onDestroy();
		// Marker icons are recycled only after the MapView has been torn down.
		recycleMarkerBitmaps();
		markerOptionsList.clear();
		ScreenManager.getScreenManager().setVehicleMonitoringMapActivity(null);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish(); // 左上角图标的单击事件
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	//自定义infowinfow窗口
	@Override
	public View getInfoWindow(Marker marker) {  
	    // A new view is inflated on every call, so each opening of the window gets fresh listeners
	    // and fresh status fields.
	    View infoWindow = getLayoutInflater().inflate(  
	            R.layout.custom_info_window, null);  
	  
	    render(marker, infoWindow);  
	    return infoWindow;  
	}  
	  
	/** 
	 * 自定义infowinfow窗口
	 */  
	public void render(final Marker marker, View view) {  
	    TextView titleUi = ((TextView) view.findViewById(R.id.title)); 
	    String car_id_no = marker.getTitle();
	    String[] car_id_nos = TextUtils.split(car_id_no, ",");
	    // The title must split into exactly carId and carNo; a car number holding a comma breaks
	    // this, e.g. "7,A,1" gives three parts and the window keeps its layout defaults.
	    if(car_id_nos.length == 2){
	    	final String  car_id = car_id_nos[0];
	    	String car_no = car_id_nos[1];     	
	    	titleUi.setText(car_no);  
		    final Button buttonClose = ((Button) view.findViewById(R.id.close)); 
		    buttonClose.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View view) {    
		        	// The keyboard is hidden first because the message field lives in this window.
		        	closeInputMethod();   
					marker.hideInfoWindow();
		        }  
		    });  
	  
		    final Button buttonTrace = ((Button) view.findViewById(R.id.trace)); 
		    buttonTrace.setOnClickListener(new View.OnClickListener() {  
		        @Override  
		        public void onClick(View view) {    
		        	Intent intent = new Intent(VehicleMonitoringMapActivity.this,
		        			VehicleMonitoringTraceActivity.class);
		        	Bundle b = new Bundle();
					b.putString("car_id", car_id);
					intent.putExtras(b);
					startActivity(intent);
		        }  
		    });  
		    
		    //汽车状态
		    mSpeedValue = ((TextView) view.findViewById(R.id.speed_value));
		    mMileageValue = ((TextView) view.findViewById(R.id.mileage_value));
		    mStatusValue = ((TextView) view.findViewById(R.id.status_value));
		    mReportTimeValue = ((TextView) view.findViewById(R.id.report_time_value));
		    
		    //短信内容
		    mMessageLogTime = ((TextView) view.findViewById(R.id.message_log_time));
		    mMessageLogText= ((TextView) view.findViewById(R.id.message_log_text));
		    // closeInputMethod reads mMessage's window token, so it relies on a window having been
		    // rendered here first.
		    mMessage= ((EditText) view.findViewById(R.id.message));
		    
		    //绑定汽车状态
		    CarPosition carPosition = null;
		    // The loop does not stop at a match, so with duplicate ids the last entry in
		    // mListCarPosition is shown.
		    for(CarPosition carStatus:mListCarPosition){
		    	if(carStatus.getCarId().equals(car_id)){
		    		carPosition = carStatus;
		    	}
		    }
		    // With no match, e.g. after a newer query replaced the list, the status fields keep
		    // their layout defaults.
		    if(carPosition != null){
		    	mSpeedValue.setText(carPosition.getGpsSpeed());
		    	mMileageValue.setText(carPosition.getDayMileage());
		    	mStatusValue.setText(carPosition.getStatusText());
		    	mReportTimeValue.setText(carPosition.getTick());
		    }
		    
	    }
	}  
	
	@Override  
	public View getInfoContents(Marker marker) {  
	    // getInfoWindow already builds the whole window, so no separate content view is given.
	    return null;  
	}  
	  
	@Override  
	public void onInfoWindowClick(Marker marker) {  
	}  
	
	@Override
	public void onCameraChange(CameraPosition position) {
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Once the camera stops, the markers are regrouped for the new view, unless an info window
		// is open: regrouping clears the map, and the window with it.
		for (Marker marker : mAMap.getMapScreenMarkers()) {
			if (marker.isInfoWindowShown()) {
				return;
			}
		}
		resetMarks();
	}
	  
	@Override  
	public boolean onMarkerClick(Marker marker) {  
		// Cluster markers carry the title Cluster and hold their member MarkerOptions as the
		// object set in resetMarks.
		if(marker.getTitle().equals("Cluster")){
			@SuppressWarnings("unchecked")
			ArrayList<MarkerOptions> markers = (ArrayList<MarkerOptions>) marker.getObject();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(MarkerOptions mo:markers){
				builder.include(mo.getPosition());
			}
			LatLngBounds bounds = builder.build();
			// Fitting the camera to the members with 10 pixels of padding and reclustering lets
			// members that are now further apart than the grid show on their own.
			mAMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(bounds, 10));
			resetMarks();
			return true;
		}
		LatLngBounds bounds = new LatLngBounds.Builder().include(
				marker.getPosition()).build();
		// A single car centers the camera on itself before its info window opens; returning true
		// marks the click as handled here.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		marker.showInfoWindow();// 显示信息窗口  
		return true;  
	}  
	
	/**
	 * Rebuilds the visible markers from markerOptionsList for the current camera, so it must run
	 * after any camera move that should count.
	 */
	private void resetMarks() {
		Projection projection = mAMap.getProjection();
		markerOptionsListInView.clear();// 先清空一下

		// 只保留屏幕范围内的标记
		for (MarkerOptions mp : markerOptionsList) {
			Point p = projection.toScreenLocation(mp.getPosition());
			// Only markers whose screen point lies within the full display size are kept, edges
			// included. Markers outside it are not drawn at all until the camera stops moving and
			// onCameraChangeFinish runs this again.
			if (p.x >= 0 && p.y >= 0 && p.x <= width && p.y <= height) {
				markerOptionsListInView.add(mp);
			}
		}

		ArrayList<MarkerCluster> clustersMarker = new ArrayList<MarkerCluster>();

		// 按网格把相邻的标记合并成聚合点
		for (MarkerOptions mp : markerOptionsListInView) {

			// The first on-screen marker always starts a cluster.
			if (clustersMarker.size() == 0) {
				clustersMarker.add(new MarkerCluster(this, mp, projection, gridSize));
				continue;
			}

			boolean isIn = false;
			// Each marker joins the first cluster whose bounds contain it, otherwise it starts a
			// new one, so the grouping depends on the order of markerOptionsList.
			for (MarkerCluster cluster : clustersMarker) {

				if (cluster.getBounds().contains(mp.getPosition())) {
					cluster.addMarker(mp);
					isIn = true;
					break;
				}

			}

			if (!isIn) {
				clustersMarker.add(new MarkerCluster(this, mp, projection, gridSize));
			}
		}
		
		// The map is cleared only after all clusters are built, then one marker per cluster is
		// added.
		mAMap.clear();

		for (MarkerCluster markerCluster : clustersMarker) {

			markerCluster.setpositionAndIcon();
			// The member list stored with setObject is what onMarkerClick reads back for cluster
			// markers.
			mAMap.addMarker(markerCluster.getOptions()).setObject(
					markerCluster.getIncludedMarkers());
		}
	}
	
	private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        // Called without a view, isActive reports whether the input method is active at all; only
        // then is the keyboard hidden through mMessage's window token.
        boolean isOpen = imm.isActive();  
        if (isOpen) {  
            //输入法处于活动状态则隐藏
            imm.hideSoftInputFromWindow(mMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   

        }
	}
}
