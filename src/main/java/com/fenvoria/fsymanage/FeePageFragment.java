/*
 * Lists one vehicle's fees. When the view is created, this vehicle's local unsubmitted fees are
 * sent to the server, one concurrent request each. Two boolean arrays, indexed by send order,
 * track which replies arrived and which succeeded. Once every reply is in, all successes lead to
 * getFeeList, which asks for server changes newer than the latest local update_time and stores
 * them; any failure just shows the local records. Tapping a row fetches details and missing
 * attachments before opening FeeRecordActivity. Remove asks for confirmation, deletes on the
 * server, then marks the local record unused.
 */
package com.fenvoria.fsymanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.FeeListItem;
import com.fenvoria.vehiclemanager.db.bean.Fee;
import com.fenvoria.vehiclemanager.db.service.FeeService;
import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GetFeeDetailListener;
import com.fenvoria.vehiclemanager.webservice.GetFeeListListener;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 一辆车的费用记录（FuelPageFragment 的费用版）：先提交这辆车未提交的记录，再从服务器取更新，列出本地记录。
 */
public class FeePageFragment extends Fragment {
	/**
	 * Argument key under which create() stores the vehicle id that onCreate reads back.
	 */
	public static final String VEHICLE_ID = "vehicle_id";
	private String mVehicleId;
	private List<Fee> mFeeList = new ArrayList<Fee>();
	private ListView mLvFee;
	private FeeService mFeeService;
	private MyAdapter mAdapter;
	private String mLastUpdateTime;
	/**
	 * Sized for each submit round; entry i belongs to the i-th unsubmitted fee and is written only
	 * by onSubmitted.
	 */
	private boolean[] submitedFeeCompletedList;
	private boolean[] submitedFeeSeccussfulList;
	/**
	 * Counts finished attachment downloads in getFeeDetail; reset to 0 before each batch starts.
	 */
	int mAttachmentCount = 0;

	public static FeePageFragment create(String vehicle_id) {
		FeePageFragment fragment = new FeePageFragment();
		Bundle arg = new Bundle();
		arg.putString(VEHICLE_ID, vehicle_id);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be built with create(), or arguments must otherwise be set; without
		// arguments, getArguments() returns null here.
		mVehicleId = getArguments().getString(VEHICLE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_fee_page, container, false);
		mLvFee = (ListView) rootView.findViewById(R.id.lv_fee);
		mFeeService = new FeeService(getActivity());
		mAdapter = new MyAdapter(getActivity());
		mLvFee.setAdapter(mAdapter);
		mLvFee.setEmptyView(rootView.findViewById(R.id.empty_view));
		// Starts the submit-then-fetch chain every time the view is created.
		submitFeeList();
		return rootView;
	}

	private void updateFeeListAppearance() {
		mAdapter.notifyDataSetChanged();
	}

	private void showLocalFeeList() {
		// Replaces the list reference with a fresh local query; the adapter reads mFeeList on
		// every call, so it sees the new list.
		mFeeList = mFeeService.getFeeListByVehicleId(mVehicleId);
		updateFeeListAppearance();
	}

	private void submitFeeList() {
		// 先将这辆车本地未提交的费用提交到服务器
		List<Fee> unsubmitedFeeList = new ArrayList<Fee>();
		// The unsubmitted list covers every vehicle, so only entries whose vehicle id matches this
		// page are kept.
		for (Fee f : mFeeService.getUnsubmitedFeeList()) {
			if (mVehicleId.equals(f.getVehicle().getVehicle_id())) {
				unsubmitedFeeList.add(f);
			}
		}
		// Nothing to send, so the server fetch starts right away.
		if (unsubmitedFeeList.isEmpty()) {
			getFeeList();
			return;
		}
		// Both arrays must exist before any submitFee reply arrives, because each callback writes
		// into them by index.
		submitedFeeCompletedList = new boolean[unsubmitedFeeList.size()];
		submitedFeeSeccussfulList = new boolean[unsubmitedFeeList.size()];
		for (int i = 0; i < unsubmitedFeeList.size(); i++) {
			// Every request starts in this loop without waiting for the previous one, and each
			// shows its own progress dialog.
			submitFee(i, unsubmitedFeeList.get(i));
		}
	}

	private void submitFee(final int index, final Fee f) {
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.saveFee(mVehicleId, f.getFee_id(), f.getFee_time(),
				String.valueOf(f.getFee_money()), f.getFee_type(), f.getRemark(),
				f.getStation_address(), f.getAttachment_ids(), new BaseListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						// The local record is marked submitted and written back before the reply
						// is counted.
						f.setIs_submit(true);
						f.setData_type(1000);
						mFeeService.updateFee(f);
						onSubmitted(index, true);
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						// On failure the fee stays unsubmitted locally, so the next time the view
						// is created it is sent again.
						onSubmitted(index, false);
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						// A page taken off the screen meanwhile leaves the fee for its next visit.
						if (getActivity() == null) {
							return;
						}
						Util.reLogin(getActivity(), new Runnable() {
							@Override
							public void run() {
								submitFee(index, f);
							}
						});
					}
				});
	}

	/**
	 * 全部提交完后：都成功则从服务器取列表，否则只显示本地记录。
	 */
	private void onSubmitted(int index, boolean seccussful) {
		// With three fees answering true, false, true, the third reply finds every slot completed,
		// sees a false, and shows local records only.
		submitedFeeCompletedList[index] = true;
		submitedFeeSeccussfulList[index] = seccussful;
		// Returns early until every request has answered.
		for (boolean b : submitedFeeCompletedList) {
			if (!b) {
				return;
			}
		}
		for (boolean b : submitedFeeSeccussfulList) {
			if (!b) {
				showLocalFeeList();
				return;
			}
		}
		getFeeList();
	}

	private void getFeeList() {
		// Also reached from answers to this page's sends, which may come after it left the screen.
		if (getActivity() == null) {
			return;
		}
		// Must match the format of the stored update_time strings; a parse failure ends the loop
		// through the catch, keeping the dates already collected.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Date> dateList = new ArrayList<Date>();
		try {
			for (Fee f : mFeeService.getAllFeeList()) {
				// Only this login's records for this vehicle count toward the last-update time.
				if (TextUtils.equals(f.getLogin_name(), VehicleManagerWebService.getLoginName())
						&& f.getVehicle() != null
						&& mVehicleId.equals(f.getVehicle().getVehicle_id())) {
					dateList.add(sdf.parse(f.getUpdate_time()));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dateList.isEmpty()) {
			// With no matching local records, a fixed starting timestamp is sent instead.
			mLastUpdateTime = "2015-01-01 00:00:00";
		} else {
			Collections.sort(dateList);
			// After sorting, the last element is the newest; records updated at 10:00:00 and
			// 12:30:00 on the same day give the 12:30:00 one.
			mLastUpdateTime = sdf.format(dateList.get(dateList.size() - 1));
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getFeeList(mLastUpdateTime, mVehicleId,
				new GetFeeListListener() {
					@Override
					public void onSuccess(String code, String msg,
							List<FeeListItem> data) {
						// 将数据入库
						mFeeService.saveFeeListByVehicle(data, mVehicleId);
						pd.dismiss();
						showLocalFeeList();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						showLocalFeeList();
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						if (getActivity() == null) {
							return;
						}
						Util.reLogin(getActivity(), new Runnable() {
							@Override
							public void run() {
								getFeeList();
							}
						});
					}
				});
	}

	private void deleteFee(final String loc_id) {
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// The local record supplies the server's fee_id; loc_id is only the local key.
		Fee fee = mFeeService.getFeeById(loc_id);
		VehicleManagerWebService.deleteFee(mVehicleId, fee.getFee_id(),
				new BaseListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Fee fee = mFeeService.getFeeById(loc_id);
						// The record is kept and only flagged "N" rather than removed from the
						// local store.
						fee.setIs_used("N");
						mFeeService.updateFee(fee);
						pd.dismiss();
						Util.showToast(msg, getActivity());
						showLocalFeeList();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, getActivity());
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						Util.reLogin(getActivity(), new Runnable() {
							@Override
							public void run() {
								deleteFee(loc_id);
							}
						});
					}
				});
	}

	/**
	 * 取费用详情写入本地，缓存附件，然后打开编辑界面。
	 */
	private void getFeeDetail(final Fee fee) {
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getFeeDetail(fee.getFee_id(), new GetFeeDetailListener() {
			@Override
			public void onSuccess(String code, String msg, FeeListItem data) {
				fee.setFee_time(data.getFee_time());
				fee.setFee_type(data.getFee_type());
				fee.setFee_type_string(data.getFee_type_string());
				fee.setFee_money(data.getFee_money());
				fee.setRemark(data.getRemark());
				// The server's station_name is stored in the local station_address field.
				fee.setStation_address(data.getStation_name());
				fee.setUpdate_time(data.getUpdate_time());
				List<String> ids = new ArrayList<String>();
				// A null attachment list leaves ids empty, which joins to an empty attachment_ids
				// string.
				if (data.getAttachment_list() != null) {
					ids.addAll(data.getAttachment_list());
				}
				fee.setAttachment_ids(TextUtils.join(",", ids));
				fee.setIs_submit(true);
				mFeeService.updateFee(fee);

				final List<String> missing = new ArrayList<String>();
				for (String id : ids) {
					// Only attachments without a local file are downloaded; cached ones are
					// reused.
					if (!new File(VehicleManagerWebService.getAttachmentPath(id, getActivity())).isFile()) {
						missing.add(id);
					}
				}
				// Everything is already cached, so the editor opens without any download.
				if (missing.isEmpty()) {
					pd.dismiss();
					openFeeRecord(fee);
					return;
				}
				mAttachmentCount = 0;
				for (String id : missing) {
					final File file = new File(VehicleManagerWebService.getAttachmentPath(id, getActivity()));
					VehicleManagerWebService.getNetBitmap(VehicleManagerWebService.getAttachmentUrl(id),
							new GetNetBitmapListener() {
								@Override
								public void onSuccess(Bitmap bitmap) {
									BitmapUtil.saveBitmap(bitmap, file);
									onDownloaded();
								}

								@Override
								public void onError() {
									// Failed downloads are counted too, so the editor still opens
									// when an image cannot be fetched.
									onDownloaded();
								}

								private void onDownloaded() {
									mAttachmentCount += 1;
									// With two missing attachments, the second callback brings the
									// count to 2, which equals missing.size(), and the editor
									// opens.
									if (mAttachmentCount == missing.size()) {
										pd.dismiss();
										openFeeRecord(fee);
									}
								}
							});
				}
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, getActivity());
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				Util.reLogin(getActivity(), new Runnable() {
					@Override
					public void run() {
						getFeeDetail(fee);
					}
				});
			}
		});
	}

	private void openFeeRecord(Fee fee) {
		Intent intent = new Intent(getActivity(), FeeRecordActivity.class);
		Bundle b = new Bundle();
		b.putString("vehicle_id", mVehicleId);
		// The editor is given the local key; it gets the fee data from the record updated in
		// getFeeDetail.
		b.putString("loc_id", fee.getLoc_id());
		intent.putExtras(b);
		startActivity(intent);
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFeeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFeeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Fee item = mFeeList.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.fee_list_item, null);
				holder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_fee_type = (TextView) convertView.findViewById(R.id.tv_fee_type);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.btn_remove = (Button) convertView.findViewById(R.id.btn_remove);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_date.setText(item.getFee_time());
			holder.tv_fee_type.setText(item.getFee_type_string());
			holder.tv_money.setText(String.valueOf(item.getFee_money()));

			// 点击编辑
			holder.ll_data.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing goes through the detail fetch rather than opening straight away, so
					// the editor gets the server's current values and attachments.
					getFeeDetail(item);
				}
			});

			holder.btn_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getActivity())
							.setTitle(getResources().getString(R.string.string_detele))
							.setMessage(getResources().getString(R.string.string_whether_detele))
							.setPositiveButton(getResources().getString(R.string.string_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Passes the local key; deleteFee looks the record up
											// again to find its server id.
											deleteFee(item.getLoc_id());
										}
									})
							.setNegativeButton(getResources().getString(R.string.string_cancel), null)
							.show();
				}
			});
			return convertView;
		}
	}

	private class Holder {
		LinearLayout ll_data;
		TextView tv_date;
		TextView tv_fee_type;
		TextView tv_money;
		Button btn_remove;
	}
}
