/*
 * Shows the fuel records of the vehicle named by the "vehicle_id" extra and syncs them with the
 * web service. On create, every locally unsubmitted record is uploaded through submitOil. When
 * every upload has answered, getOilList asks the server for changes if all succeeded; otherwise
 * the local list is shown. mOilList is the shared state behind MyAdapter: each callback replaces
 * it, then calls updateOilListAppearance. Every web call that reports an expired token logs in
 * again with the stored credentials and retries, or clears them and returns to MainTabActivity.
 * Tapping a row expands its delete, edit and attachment panel, and visibleView keeps at most one
 * panel open.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.OilListItem;
import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.service.OilService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.DeleteOilListener;
import com.fenvoria.vehiclemanager.webservice.GetOilListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.SaveOilListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * onCreate reads a "vehicle_id" string from the intent extras, so any intent that starts this
 * screen must supply one.
 */
public class FuelDetailActivity extends Activity {
	private Button mBtnBarBack;
	private TextView mTvVehicleNumber;
	private Button btn_bar_add;

	private ListView mLvFuel;
	/**
	 * The adapter reads this field on every call, so after it is reassigned,
	 * updateOilListAppearance redraws from the new contents.
	 */
	private List<Oil> mOilList = new ArrayList<Oil>();
	private MyAdapter mAdapter;

	private VehicleService mVehicleService;

	private String mVehicleId;
	/**
	 * Holds the operation panel of the row that is currently expanded, or null if none is open.
	 */
	private View visibleView;

	private OilService mOilService;
	
	/**
	 * Holds the newest update_time among this vehicle's local records, in the yyyy-MM-dd HH:mm:ss
	 * pattern, sent to getOilList as the lower bound.
	 */
	private String mLastUpdateTime;
	/**
	 * Both arrays are indexed by a record's position in the unsubmitted list, and submitOilList
	 * sizes them before any upload starts.
	 */
	private boolean[] submitedOilCompletedList; // 上传是否完成
	private boolean[] submitedOilSeccussfulList; // 上传是否成功
	
	private void submitOil(final int index, final Oil o) {
		String vehicle_id = o.getVehicle().getVehicle_id();
		int oil_id = o.getOil_id();
		String oil_time = o.getOil_time();
		String oil_mileage = String.valueOf(o.getOil_mileage());
		String oil_type_name = o.getOil_type_name();
		String oil_price = String.valueOf(o.getOil_price());
		String oil_money = String.valueOf(o.getOil_money());
		String oil_number = String.valueOf(o.getOil_number());
		String station_name = o.getStation_name();
		
	
		// Each upload shows its own non-cancelable dialog, so a batch of several records shows
		// several dialogs at once.
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.saveOil(vehicle_id, oil_id, oil_time, oil_mileage, oil_type_name, oil_price, oil_money, oil_number, station_name, o.getAttachment_ids(), 
				new SaveOilListener() {
			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();

				// The local record is marked submitted with data_type 1000 only after the server
				// accepts it; onError leaves it unchanged.
				o.setIs_submit(true);
				o.setData_type(1000);
				mOilService.updateOil(o);
				
				submitedOilCompletedList[index] = true;
				submitedOilSeccussfulList[index] = true;
				
				// Only the callback that answers last passes this check. Example: with three
				// uploads, the first two answers still find a false slot and do nothing, and the
				// third triggers the refresh.
				if (isAllSubmitCompleted()) {
					// The server fetch runs only if every upload succeeded; a single failure falls
					// back to the local records.
					if (isAllSubmitSeccussful()) {
						getOilList();
					} else {
						mOilList = mOilService.getOilListByVehicleId(mVehicleId);
						updateOilListAppearance();
					}
				}
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();

				// An error still counts as completed, so one failed upload cannot block the final
				// refresh.
				submitedOilCompletedList[index] = true;
				submitedOilSeccussfulList[index] = false;
				
				if (isAllSubmitCompleted()) {
					if (isAllSubmitSeccussful()) {
						getOilList();
					} else {
						mOilList = mOilService.getOilListByVehicleId(mVehicleId);
						updateOilListAppearance();
					}
				}
			}
			
			@Override
			public void onTokenExpired() {
				pd.dismiss();

				// 执行登录操作
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				// This pd shadows the outer dialog, which is already dismissed; the retry below
				// shows its own.
				final MyProgressDialog pd = new MyProgressDialog(FuelDetailActivity.this, getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				// A successful re-login resubmits the same record with the same index, so that
				// retry fills this slot. If re-login fails, the slot stays false and this batch
				// never reaches the final refresh.
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), FuelDetailActivity.this);

						pd.dismiss();
						submitOil(index, o);
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, FuelDetailActivity.this);

						pd.dismiss();
						// A failed re-login clears the stored token, name and password, then opens
						// MainTabActivity with "token_expired" set.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						// 回到主页
						Intent i = new Intent(FuelDetailActivity.this, MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						i.putExtras(bundle);
						// CLEAR_TOP removes any activities above an existing MainTabActivity in
						// the task, including this one.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
			}
		});
	}
	
	/**
	 * Returns false at the first false slot and true otherwise; an empty array yields true.
	 */
	private boolean isAllSubmitCompleted() {
		boolean result = false;
		for (boolean b : submitedOilCompletedList) {
			if (!b) {
				return result;
			}
		}
		result = true;
		
		return result;
	}
	
	/**
	 * Uses the same scan over the success flags. The result only means something once every slot
	 * is completed, because unanswered slots are also false.
	 */
	private boolean isAllSubmitSeccussful() {
		boolean result = false;
		for (boolean b : submitedOilSeccussfulList) {
			if (!b) {
				return result;
			}
		}
		result = true;
		
		return result;
	}
	
	/**
	 * Starts the sync: with nothing to upload it goes straight to getOilList; otherwise the
	 * refresh waits for the last upload callback.
	 */
	private void submitOilList() {
		List<Oil> unsubmitedOilList = mOilService.getUnsubmitedOilList();
		if (unsubmitedOilList == null || unsubmitedOilList.isEmpty()) {
			getOilList();
		} else {
			// Fresh arrays are created for each batch, one slot per unsubmitted record.
			submitedOilCompletedList = new boolean[unsubmitedOilList.size()];
			submitedOilSeccussfulList = new boolean[unsubmitedOilList.size()];
			for (int i = 0; i < submitedOilCompletedList.length; i++) {
				submitedOilCompletedList[i] = false;
				submitedOilSeccussfulList[i] = false;
			}

			// All uploads start without waiting for one another. Their callbacks can arrive in any
			// order, which is why completion is tracked per index.
			for (int i = 0; i < unsubmitedOilList.size(); i++) {
				submitOil(i, unsubmitedOilList.get(i));
			}
		}
	}
	
	/**
	 * Finds the newest local update time for this vehicle, asks the server for records changed
	 * after it, merges the reply into the local store, and redraws from there.
	 */
	private void getOilList() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Loads every vehicle's records; the loop keeps only those whose vehicle matches and skips
		// records with no vehicle.
		mOilList = mOilService.getAllOilList();
		List<Date> dateList = new ArrayList<Date>();
		// A ParseException ends the scan early but keeps the dates already parsed. Example: if the
		// third of five dates is malformed, only the first two are compared.
		try {
			for (Oil o : mOilList) {
				if (o.getVehicle() != null
					&& mVehicleId.equals(o.getVehicle().getVehicle_id())) {
					dateList.add(sdf.parse(o.getUpdate_time()));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (dateList.isEmpty()) {
			// With no dated records, a fixed early timestamp is sent instead.
			mLastUpdateTime = "2015-01-01 00:00:00";
		} else {
			// Sorting is ascending, so the last element is the newest. Example: updates at 08:00
			// and 09:30 on the same day yield the 09:30 value, formatted with the same pattern.
			Collections.sort(dateList);
			Date date = dateList.get(dateList.size() - 1);
			mLastUpdateTime = sdf.format(date);
		}
		
		final MyProgressDialog pd = new MyProgressDialog(FuelDetailActivity.this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getOilList(mLastUpdateTime, mVehicleId, new GetOilListListener() {
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, FuelDetailActivity.this);

				// A failed fetch still shows the local records, after the server's message has
				// been toasted.
				mOilList = mOilService.getOilListByVehicleId(mVehicleId);
				updateOilListAppearance();
			}
			
			@Override
			public void onSuccess(String code, String msg, List<OilListItem> data) {

				// Server data is saved before the reload, so the list shows the merged local
				// store.
				mOilService.saveOilListByVehicle(data, mVehicleId);
				
				pd.dismiss();
				mOilList = mOilService.getOilListByVehicleId(mVehicleId);
				updateOilListAppearance();
			}
			
			@Override
			public void onTokenExpired() {
				pd.dismiss();

				// 执行登录操作
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(FuelDetailActivity.this, getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), FuelDetailActivity.this);

						pd.dismiss();
						// After re-login the whole method runs again, including the timestamp
						// scan.
						getOilList();
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, FuelDetailActivity.this);

						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						// 回到主页
						Intent i = new Intent(FuelDetailActivity.this, MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
			}
		});
	}
	
	/**
	 * The server is asked first, and the local copy changes only on success. There it is marked
	 * is_used "N" and updated instead of being removed from the database.
	 */
	private void deleteOil(final int oil_id) {
		final MyProgressDialog pd = new MyProgressDialog(FuelDetailActivity.this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.deleteOil(mVehicleId, oil_id, new DeleteOilListener() {
			@Override
			public void onError(String code, String msg) {
				// On error nothing changes locally and the list is not redrawn.
				pd.dismiss();
				Util.showToast(msg, FuelDetailActivity.this);
			}
			
			@Override
			public void onSuccess(String code, String msg) {

				// Only oil_id is captured, so the record is fetched again from the store before it
				// is changed.
				Oil oil = mOilService.getOilByOilId(oil_id);
				oil.setIs_used("N");
				mOilService.updateOil(oil);
				
				mOilList = mOilService.getOilListByVehicleId(mVehicleId);
				
				pd.dismiss();
				Util.showToast(msg, FuelDetailActivity.this);
				updateOilListAppearance();
			}
			
			@Override
			public void onTokenExpired() {
				pd.dismiss();

				// 执行登录操作
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(FuelDetailActivity.this, getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), FuelDetailActivity.this);

						pd.dismiss();
						// After re-login the whole delete is retried with a new progress dialog.
						deleteOil(oil_id);
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, FuelDetailActivity.this);

						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						// 回到主页
						Intent i = new Intent(FuelDetailActivity.this, MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
			}
		});
	}
	
	/**
	 * Wires up the bar buttons and the list, then starts the upload-then-fetch sync. onResume runs
	 * after this and shows the local records before the sync finishes.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_detail);

        mVehicleId = getIntent().getExtras().getString("vehicle_id");

        mBtnBarBack = (Button) findViewById(R.id.btn_bar_back);
        mTvVehicleNumber = (TextView) findViewById(R.id.tv_vehicle_number);
        btn_bar_add = (Button) findViewById(R.id.btn_bar_add);
        mLvFuel = (ListView) findViewById(R.id.lv_fuel);
        
        mBtnBarBack.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {// 返回按钮
        		finish();
        	}
        });

        // Passes only vehicle_id, while the edit button below also passes loc_id.
        btn_bar_add.setOnClickListener(new OnClickListener() {//加油按钮
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(FuelDetailActivity.this,FuelRecordActivity.class);
        		String vehicle_id = mVehicleId;
        		Bundle b = new Bundle();
    			b.putString("vehicle_id", vehicle_id);
    			intent.putExtras(b);
    			FuelDetailActivity.this.startActivity(intent);

        	}
        });
        
        mVehicleService = new VehicleService(FuelDetailActivity.this);
        mOilService = new OilService(this);
        
        // getVehicleById must find this vehicle, because its number is read directly.
        mTvVehicleNumber.setText(mVehicleService.getVehicleById(mVehicleId).getVehicle_no());
        mAdapter = new MyAdapter(FuelDetailActivity.this);
        mLvFuel.setAdapter(mAdapter);
        // The empty view is shown whenever mOilList has no rows.
        mLvFuel.setEmptyView(findViewById(R.id.empty_view));
        
        // The sync starts only after mAdapter is set, because its callbacks end by notifying the
        // adapter.
        submitOilList();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads from the local store each time the screen returns, for example from
		// FuelRecordActivity, without contacting the server.
		mOilList = mOilService.getOilListByVehicleId(mVehicleId);
		updateOilListAppearance();
	}

    /** 界面刷新 **/
    private void updateOilListAppearance() {
    	// Only notifies the adapter; callers must assign mOilList first.
    	mAdapter.notifyDataSetChanged();
    }
    
    
	/** 加油列表适配 **/
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mOilList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOilList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the list is replaced.
			return position;
		}
		
		/**
		 * Reuses the Holder of a recycled row and rebinds every listener to the current item, so
		 * taps act on this position's record rather than on the row's previous one.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder ;
			final Oil item = mOilList.get(position);

			if (convertView == null) {
				holder = new Holder();

				convertView = inflater.inflate(R.layout.fuel_list_item, null);

				holder.rl_data = (RelativeLayout)convertView.findViewById(R.id.rl_data);
				holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
				holder.tv_money = (TextView)convertView.findViewById(R.id.tv_money);
				holder.tv_fuel_charge = (TextView)convertView.findViewById(R.id.tv_fuel_charge);
				holder.tv_mileage = (TextView)convertView.findViewById(R.id.tv_mileage);
				holder.ll_op = (LinearLayout)convertView.findViewById(R.id.ll_op);
				holder.btn_remove = (Button)convertView.findViewById(R.id.btn_remove);
				holder.btn_edit = (Button)convertView.findViewById(R.id.btn_edit);
				holder.btn_attachment = (Button)convertView.findViewById(R.id.btn_attachment);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A reused row starts with its panel closed.
			holder.ll_op.setVisibility(View.GONE);
			
			holder.rl_data.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the open panel when it belongs to another row, so at most one panel is
					// expanded.
					if (visibleView != null) {
						if (holder.ll_op != visibleView) {
							visibleView.setVisibility(View.GONE);
						}
					}
					
					// Toggles this row's panel and records it in visibleView, or clears
					// visibleView when the panel closes.
					if (holder.ll_op.getVisibility()==View.GONE) {
						holder.ll_op.setVisibility(View.VISIBLE);
						visibleView = holder.ll_op;
					} else {
						holder.ll_op.setVisibility(View.GONE);
						visibleView = null;
					}
				}
			});

			holder.tv_date.setText(item.getOil_time());
			holder.tv_money.setText(String.valueOf(item.getOil_money()));
			holder.tv_fuel_charge.setText(String.valueOf(item.getOil_number()));
			holder.tv_mileage.setText(String.valueOf(item.getOil_mileage()));
			
			holder.btn_remove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(FuelDetailActivity.this)
					.setTitle(getResources().getString(R.string.string_detele))
					.setMessage(getResources().getString(R.string.string_whether_detele))
					.setPositiveButton(getResources().getString(R.string.string_ok), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteOil(item.getOil_id());
						}
					})
					.setNegativeButton(getResources().getString(R.string.string_cancel),null)
					.show();
				}
			});
			holder.btn_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到修改界面
					Intent intent = new Intent(FuelDetailActivity.this,FuelRecordActivity.class);
	        		Bundle b = new Bundle();
	    			// The edit screen is given the record's loc_id; getVehicle() must be non-null
	    			// here.
	    			b.putString("vehicle_id", item.getVehicle().getVehicle_id());
	    			b.putString("loc_id", item.getLoc_id());
	    			intent.putExtras(b);
	    			FuelDetailActivity.this.startActivity(intent);
				}
			});
			holder.btn_attachment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A record whose attachment ids are an empty string gets a toast instead of
					// the attachment screen.
					if (item != null && !item.getAttachment_ids().equals("")) {
						Intent intent = new Intent(FuelDetailActivity.this,FuelAttachmentActivity.class);
		        		Bundle b = new Bundle();
		    			b.putString("loc_id", item.getLoc_id());
		    			intent.putExtras(b);
		    			FuelDetailActivity.this.startActivity(intent);
					} else {
						Util.showToast(getResources().getString(R.string.no_photo_to_display), FuelDetailActivity.this);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Stored as the row's tag, so findViewById runs only once for each inflated row.
	 */
	private class Holder {
		RelativeLayout rl_data;
		TextView tv_date;
		TextView tv_money;
		TextView tv_fuel_charge;
		TextView tv_mileage;
		LinearLayout ll_op;
		
		Button btn_remove;
		Button btn_edit;
		Button btn_attachment;

	}
}
