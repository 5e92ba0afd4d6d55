/*
 * Lists the station names saved for the current login, lets the user add one, and returns a picked
 * name to the caller. mStationList is what both the adapter and the click handler read; after each
 * insert it is replaced by a fresh load from StationDao and the adapter is notified. stationWord,
 * loadStationNames and addStation are protected so a subclass can reuse the screen; stationWord is
 * called in onCreate before the DAO exists, so an override cannot use the DAO.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.db.bean.Station;
import com.fenvoria.vehiclemanager.db.dao.StationDao;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 加油站：列出当前账号的加油站，可添加；点一个把名称返回给调用者（"gas_station"）。
 * FeeStationActivity 以同样的界面管理费用地点。
 */
public class GasStationActivity extends Activity {
	private TextView tv_title;
	private Button btn_bar_back;
	private EditText et_station_name;
	private Button btn_add_station;
	private ListView lv_station;
	private StationDao mStationDao;
	/**
	 * Replaced rather than mutated on every reload; the adapter reads this field on each call, so
	 * it sees the new list after notifyDataSetChanged.
	 */
	private List<String> mStationList = new ArrayList<String>();
	private MyAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_station);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		et_station_name = (EditText) findViewById(R.id.et_station_name);
		btn_add_station = (Button) findViewById(R.id.btn_add_station);
		lv_station = (ListView) findViewById(R.id.lv_station);
		tv_title.setText(stationWord());
		et_station_name.setHint("新" + stationWord() + "名称");

		// Must be created before loadStationNames, which queries it.
		mStationDao = new StationDao(this);
		mStationList = loadStationNames();
		mAdapter = new MyAdapter(this);
		lv_station.setEmptyView(findViewById(R.id.empty_view));
		lv_station.setAdapter(mAdapter);

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_add_station.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so a name made only of spaces counts as empty and is rejected.
				String name = et_station_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Util.showToast("请输入" + stationWord() + "名称", GasStationActivity.this);
					return;
				}
				// Stamped with local time on the 24-hour clock, so 2:05:09 pm is written as
				// 14:05:09.
				addStation(name, VehicleManagerWebService.getLoginName(),
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				et_station_name.setText("");
				// Reloads from storage instead of appending, so the list shows whatever order the
				// DAO returns.
				mStationList = loadStationNames();
				mAdapter.notifyDataSetChanged();
			}
		});

		lv_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中的名称以 "gas_station" 返回给调用者
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("gas_station", mStationList.get(position));
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	protected String stationWord() {
		return "加油站";
	}

	/** 当前账号的站点名称 */
	protected List<String> loadStationNames() {
		List<String> names = new ArrayList<String>();
		// Filters by the login name read at call time, so after an account change the next load
		// lists that account's stations.
		for (Station s : mStationDao.GetByLoginName(VehicleManagerWebService.getLoginName())) {
			names.add(s.getStation_name());
		}
		return names;
	}

	protected void addStation(String name, String loginName, String updateTime) {
		Station s = new Station();
		// A fresh random UUID per insert and no name check, so adding the same name twice stores
		// two stations and lists it twice.
		s.setStation_id(UUID.randomUUID().toString());
		s.setLogin_name(loginName);
		s.setStation_name(name);
		// Manually added entries carry no coordinates; latitude and longitude are stored as empty
		// strings.
		s.setStation_lat("");
		s.setStation_lng("");
		s.setUpdate_time(updateTime);
		mStationDao.save(s);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mStationList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.station_list_item, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_name.setText(mStationList.get(position));
			return convertView;
		}
	}
}
