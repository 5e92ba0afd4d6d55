/*
 * Lists the oil types stored locally and lets the user add one through an overlay inside the
 * layout. Picking a row returns its name to the caller as the activity result. The adapter and the
 * item-click handler both read mOilTypeList, which is read again from the service after each add
 * and then shown through notifyDataSetChanged.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.db.bean.OilType;
import com.fenvoria.vehiclemanager.db.service.OilTypeService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FuelTypeActivity extends Activity {

	private Button btn_bar_back;
	private RelativeLayout rl_add_oil_type;
	private ListView lv_oil_type;
	private RelativeLayout rl_dialog_bg;
	private Button btn_dialog_close;
	private Button btn_dialog_ok;
	private EditText et_oil_type;
	private OilTypeService mOilTypeService;
	/**
	 * The adapter reads this field on every call, so assigning a new list and then notifying is
	 * enough to refresh the rows.
	 */
	private List<OilType> mOilTypeList = new ArrayList<OilType>();
	private MyAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_type);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		rl_add_oil_type = (RelativeLayout) findViewById(R.id.rl_add_oil_type);
		lv_oil_type = (ListView) findViewById(R.id.lv_oil_type);
		rl_dialog_bg = (RelativeLayout) findViewById(R.id.rl_dialog_bg);
		btn_dialog_close = (Button) findViewById(R.id.btn_dialog_close);
		btn_dialog_ok = (Button) findViewById(R.id.btn_dialog_ok);
		et_oil_type = (EditText) findViewById(R.id.et_oil_type);

		mOilTypeService = new OilTypeService(this);
		mOilTypeList = mOilTypeService.getOilTypeList();

		mAdapter = new MyAdapter(this);
		// The ListView shows this view instead whenever the adapter count is 0.
		lv_oil_type.setEmptyView(findViewById(R.id.empty_view));
		lv_oil_type.setAdapter(mAdapter);

		// 返回上一步
		btn_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁当前的activity
				FuelTypeActivity.this.finish();
			}
		});

		rl_add_oil_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		btn_dialog_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});

		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each new type is stored under the current login name with a random UUID as its
				// key.
				OilType ot = new OilType();
				ot.setLogin_name(VehicleManagerWebService.getLoginName());

				// 生成一个主键id
				ot.setOil_type_id(UUID.randomUUID().toString());
				ot.setOil_type_name(et_oil_type.getText().toString());
				// A name of exactly 20 characters passes. With 21 a toast appears and the overlay
				// stays open with the typed text.
				if (ot.getOil_type_name().length() > 20) {
					Util.showToast("油品名称太长，不超过20个字符", FuelTypeActivity.this);
				} else {
					// 获取系统时间
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					// Stamps the local time as text in the pattern yyyy-MM-dd HH:mm:ss.
					String update_time = sdf.format(date);
					ot.setUpdate_time(update_time);
					mOilTypeService.addOilType(ot);
					// Reads the list again so the new row appears in the order the service
					// returns.
					mOilTypeList = mOilTypeService.getOilTypeList();

					hideDialog();
					updateOilTypeListAppearance();
				}

			}
		});

		lv_oil_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes mOilTypeList directly, because the adapter maps rows
				// one-to-one onto that list.
				String oil_type_name = mOilTypeList.get(position)
						.getOil_type_name();

				Intent intent = new Intent();
				// 用Bundle携带数据
				Bundle b = new Bundle();
				b.putString("oil_type_name", oil_type_name);
				intent.putExtras(b);
				// Returns RESULT_OK with the name under "oil_type_name". The back button finishes
				// without setting a result.
				setResult(RESULT_OK, intent);

				// 销毁当前的activity
				FuelTypeActivity.this.finish();
			}
		});

	}

	/**
	 * 油品列表刷新
	 */
	private void updateOilTypeListAppearance() {
		mAdapter.notifyDataSetChanged();
	}

	private void showDialog() {
		// Showing and hiding both clear the field, so each add starts empty.
		et_oil_type.setText("");
		rl_dialog_bg.setVisibility(View.VISIBLE);
	}

	private void hideDialog() {
		et_oil_type.setText("");
		rl_dialog_bg.setVisibility(View.GONE);

	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mOilTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOilTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, so ids change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final OilType item = mOilTypeList.get(position);

			Holder holder = null;
			// Inflates a row only when no recycled view exists. Otherwise it reuses the holder
			// stored in the view's tag to skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.oil_type_list_item,
						null);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tv_name.setText(item.getOil_type_name());
			return convertView;
		}

		private class Holder {
			TextView tv_name;
		}

	}
}
