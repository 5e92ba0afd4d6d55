/*
 * Shows one vehicle's fuel records in a list and keeps them in step between the local database and
 * the server. When the view is built, this vehicle's unsent local records are all sent at once;
 * when every send has answered, the list is fetched from the server from the newest local update
 * time if all succeeded, or reloaded from the database alone if any failed. Row buttons delete a
 * record, or fetch its details and cache its attachment images before opening the attachment or
 * editing screen. The sends, the list fetch and the delete log in again on an expired token and
 * repeat themselves; the detail fetch hands its retry to Util.reLogin.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.OilListItem;
import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.OilService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.DeleteOilListener;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.GetOilDetailListener;
import com.fenvoria.vehiclemanager.webservice.GetOilListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.SaveOilListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FuelPageFragment extends Fragment {
	/**
	 * Key under which create stores the vehicle id in the arguments bundle and onCreate reads it
	 * back.
	 */
	public static final String VEHICLE_ID = "vehicle_id";
	private String mVehicleId;
	private Vehicle mVehicle;
	private VehicleService mVehicleService;
	/**
	 * Rows the adapter reads directly. Starts empty so the list has no rows before the first load,
	 * and is replaced wholesale from the database after each sync rather than edited in place.
	 */
	private List<Oil> mOilList = new ArrayList<Oil>();
	private ListView mLvFuel;
	private OilService mOilService;
	private MyAdapter mAdapter;
	/**
	 * Newest update time among this login's local records for the vehicle, formatted as in
	 * getOilList and sent to the server as the starting point of the list fetch.
	 */
	private String mLastUpdateTime;
	/**
	 * Action panel of the one row currently opened, or null when none is open; lets a tap on
	 * another row close it.
	 */
	private View visibleView;
	/**
	 * Per-round bookkeeping for submitOilList: one slot per record being sent, indexed by its
	 * position in that round's list. The first array marks an answer of any kind, the second marks
	 * a successful save.
	 */
	private boolean[] submitedOilCompletedList;
	private boolean[] submitedOilSeccussfulList;
	/**
	 * Attachments of the current detail request already found in the cache or finished
	 * downloading; getOilDetail resets it and compares it with the number of attachment ids to
	 * know when the next screen may open.
	 */
	int mAttachmentCount=0;
	/**
	 * Puts the vehicle id into the fragment's arguments, which Android keeps when it recreates the
	 * fragment, so onCreate can always read it.
	 */
	public static FuelPageFragment create(String vehicle_id) {
		FuelPageFragment fragment = new FuelPageFragment();
		Bundle arg = new Bundle();
		arg.putString(VEHICLE_ID, vehicle_id);
		fragment.setArguments(arg);
		return fragment;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to have been built through create; otherwise getArguments returns
		// null.
		mVehicleId = getArguments().getString(VEHICLE_ID);
		mVehicleService = new VehicleService(getActivity());
		mVehicle = mVehicleService.getVehicleById(mVehicleId);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_fuel_page, container, false);
		mLvFuel = (ListView) rootView.findViewById(R.id.lv_fuel);
		mVehicleService = new VehicleService(getActivity());
		// The record service is only created here, so every method that uses mOilService relies on
		// the view having been created first.
		mOilService = new OilService(getActivity());
		mAdapter = new MyAdapter(getActivity());
		mLvFuel.setAdapter(mAdapter);
		// The empty view shows whenever mOilList has no rows, including while the first sync is
		// still running.
		mLvFuel.setEmptyView(rootView.findViewById(R.id.empty_view));
		// A sync round starts each time the view is built, so returning to the page sends pending
		// records again.
		submitOilList();
		return rootView;
	}

	/**
	 * The adapter reads mOilList on each redraw, so callers assign the new list before calling
	 * this.
	 */
	private void updateOilListAppearance() {
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 获取油单详情并缓存附件,type为1时查看附件,为2时编辑油单
	 */
	private void getOilDetail(final Oil oil,final int type) {
		// The dialog stays up until the details fail or every attachment has been counted.
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getOilDetail(oil.getOil_id(),new GetOilDetailListener() {
							@Override
							public void onTokenExpired() {
								pd.dismiss();
								// After logging in again, the same request is repeated with the
								// same record and type.
								Util.reLogin(getActivity(), new Runnable() {
									@Override
									public void run() {
										getOilDetail(oil, type);
									}
								});
							}

							@Override
							public void onError(String code, String msg) {
								pd.dismiss();
								Util.showToast(msg, getActivity());
							}

							@Override
							public void onSuccess(String code, String msg,
									OilListItem data) {
								// Server values overwrite the local copy so the editing screen and
								// the attachment screen see the latest data.
								if (oil != null) {
									oil.setOil_time(data.getOil_time());
									oil.setOil_mileage(data.getOil_mileage());
									oil.setOil_type_name(data.getOil_type());
									oil.setOil_price(data.getOil_price());
									oil.setOil_money(data.getOil_money());
									oil.setOil_number(data.getOil_number());
									oil.setStation_name(data.getStation_name());
									oil.setUpdate_time(data.getUpdate_time());
									// Joins the ids with commas and cuts the last one, e.g. ids 12
									// and 15 give "12,15," and then "12,15"; no ids leave an empty
									// string.
									String attachment_ids = "";
									for (String id : data.getAttachment_list()) {
										attachment_ids += id + ",";
									}
									if (attachment_ids.length() > 0) {
										attachment_ids = attachment_ids
												.substring(0,attachment_ids.length() - 1);
									}
									oil.setAttachment_ids(attachment_ids);
									// The record now matches the server, so the next submit round
									// will not send it again.
									oil.setIs_submit(true);
									mOilService.updateOil(oil);
									// The list size is the count the attachment loop must reach
									// before it opens the next screen.
									final List<String> attachmentIdList = Arrays.asList(attachment_ids.split(","));
									mAttachmentCount=0;
									if (attachment_ids.length() == 0) {
										pd.dismiss();
										// With no attachments, viewing only shows the no-photo
										// message, while editing still opens the edit screen right
										// away.
										if (type == 1) {
											if (oil.getAttachment_ids().equals(
													"")) {
												Util.showToast(
														getActivity()
																.getResources()
																.getString(
																		R.string.no_photo_to_display),
														getActivity());
												return;
											} else {
												Intent intent = new Intent(
														getActivity(),
														FuelAttachmentActivity.class);
												Bundle b = new Bundle();
												b.putString("loc_id",
														oil.getLoc_id());
												intent.putExtras(b);
												startActivity(intent);
											}
										} else if (type == 2) {
											// The edit screen finds the vehicle and the local
											// record by these two ids.
											Intent intent = new Intent(
													getActivity(),
													FuelRecordActivity.class);
											Bundle b = new Bundle();
											b.putString("vehicle_id", oil
													.getVehicle()
													.getVehicle_id());
											b.putString("loc_id",oil.getLoc_id());
											intent.putExtras(b);
											startActivity(intent);
										}
										// "" split gives one empty id: there is nothing to fetch.
										return;
									}
									// Each id is either found in the cache or downloaded;
									// whichever step brings the count to the total dismisses the
									// dialog and opens the screen. E.g. with two cached files the
									// count goes 1 then 2 within this loop and the screen opens
									// before the loop ends.
									for (int i = 0; i < attachmentIdList.size(); i++) {
										String id = attachmentIdList.get(i);
										String fileName = VehicleManagerWebService.getAttachmentPath(id, getActivity());
										File file = new File(fileName);
										// A directory at the cache path would block writing the
										// image file, so it is removed first.
										if (file.isDirectory()) {
											file.delete();
										}
										// A cached file counts at once, without a network call.
										if (file.exists()
												&& !file.isDirectory()) {
											mAttachmentCount+=1;
											if (mAttachmentCount == attachmentIdList.size()) {
												pd.dismiss();
												if (type == 1) {
													if (oil.getAttachment_ids().equals("")) {
														Util.showToast(getActivity().getResources().getString(R.string.no_photo_to_display),getActivity());
														return;
													} else {
														Intent intent = new Intent(
																getActivity(),FuelAttachmentActivity.class);
														Bundle b = new Bundle();
														b.putString("loc_id",oil.getLoc_id());
														intent.putExtras(b);
														startActivity(intent);
													}
												} else if (type == 2) {
													Intent intent = new Intent(getActivity(),FuelRecordActivity.class);
													Bundle b = new Bundle();
													b.putString("vehicle_id", oil.getVehicle().getVehicle_id());
													b.putString("loc_id",oil.getLoc_id());
													intent.putExtras(b);
													startActivity(intent);
												}
											}
										}
										else{
											// The download runs asynchronously; its listener
											// counts the id when it finishes, and since
											// getNetBitmap reports failures as success too, a
											// broken image still lets the count reach the total.
											getNetBitmap(oil, id, fileName, 
													new MyImgListener(){
												public void onSuccess(String code, String msg){
													mAttachmentCount+=1;
													if (mAttachmentCount == attachmentIdList.size()) {
														pd.dismiss();
														if (type == 1) {
															if (oil.getAttachment_ids().equals("")) {
																Util.showToast(getActivity().getResources().getString(R.string.no_photo_to_display),getActivity());
															} else {
																Intent intent = new Intent(getActivity(),FuelAttachmentActivity.class);
																Bundle b = new Bundle();
																b.putString("loc_id",oil.getLoc_id());
																intent.putExtras(b);
																startActivity(intent);
															}
														} else if (type == 2) {
															Intent intent = new Intent(getActivity(),FuelRecordActivity.class);
															Bundle b = new Bundle();
															b.putString("vehicle_id", oil.getVehicle().getVehicle_id());
															b.putString("loc_id",oil.getLoc_id());
															intent.putExtras(b);
															startActivity(intent);
														}
													}
												}
											});
										}
									}
								}
							}
						});
	}
	/**
	 * Downloads one attachment and saves it as a JPEG at fileName. Both outcomes call
	 * listener.onSuccess with empty code and message, so the counting in getOilDetail always
	 * reaches its total and its dialog closes even when an image cannot be fetched or written.
	 */
	private void getNetBitmap(final Oil oil,String id,final String fileName,final MyImgListener listener) {
		final String url = VehicleManagerWebService.getAttachmentUrl(id);
		VehicleManagerWebService.getNetBitmap(url,new GetNetBitmapListener(){

			@Override
			public void onError() {
				listener.onSuccess("", "");
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fileName);
					// Quality 100 keeps JPEG compression at its highest quality setting for the
					// cached copy.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// The stream is flushed and closed only if it was opened; a path that could
					// not be opened leaves no file, yet the listener is still told below.
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				listener.onSuccess("","");
			}});
	}
	/**
	 * Sends one local record to the server; index is the record's slot in the two tracking arrays.
	 * Numeric fields are turned into strings for the request.
	 */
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
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// Attachments travel as the record's stored comma-joined id list.
		VehicleManagerWebService.saveOil(vehicle_id, oil_id, oil_time,
				oil_mileage, oil_type_name, oil_price, oil_money, oil_number,
				station_name, o.getAttachment_ids(), new SaveOilListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						o.setIs_submit(true);
						o.setData_type(1000);
						mOilService.updateOil(o);
						// Only the answer that fills the last open slot goes on to refresh. E.g.
						// three records answering in the order 2, 0, 1: only the answer for record
						// 1 finds every slot completed.
						submitedOilCompletedList[index] = true;
						submitedOilSeccussfulList[index] = true;
						if (isAllSubmitCompleted()) {
							// If every send succeeded the list is fetched from the server; if any
							// failed, only the database is read, and the failed records are not
							// marked submitted here, so the next round picks them up.
							if (isAllSubmitSeccussful()) {
								getOilList();
							} else {
								mOilList = mOilService
										.getOilListByVehicleId(mVehicleId);
								updateOilListAppearance();
							}
						}
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						// A failure still counts as completed, otherwise the round could never end
						// and the list would not refresh.
						submitedOilCompletedList[index] = true;
						submitedOilSeccussfulList[index] = false;
						if (isAllSubmitCompleted()) {
							if (isAllSubmitSeccussful()) {
								getOilList();
							} else {
								mOilList = mOilService
										.getOilListByVehicleId(mVehicleId);
								updateOilListAppearance();
							}
						}
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						// A page taken off the screen meanwhile leaves the record for its next visit.
						if (getActivity() == null) {
							return;
						}
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						// This login dialog shadows the send dialog, so the login callbacks below
						// dismiss this one.
						final MyProgressDialog pd = new MyProgressDialog(
								getActivity(),
								getResources().getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										pd.dismiss();
										// Repeats the send with the same slot index so the round's
										// bookkeeping stays aligned.
										submitOil(index, o);
									}

									@Override
									public void onError(String code,
											String msg) {
										// A failed login clears the stored token, name and
										// password, then restarts the main tab screen with a
										// token_expired flag on top of a cleared stack.
										pd.dismiss();
										VehicleManagerWebService
												.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(
												getActivity(),
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired",
												true);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								});
					}
				});
	}

	/**
	 * Returns false at the first unanswered slot and true only when every slot is answered.
	 */
	private boolean isAllSubmitCompleted() {
		boolean result = false;
		for (boolean b : submitedOilCompletedList) {
			if (!b) {
				return result;
			}
		}
		return true;
	}

	/**
	 * Returns false at the first failed or still open slot and true only when every send has
	 * succeeded.
	 */
	private boolean isAllSubmitSeccussful() {
		boolean result = false;
		for (boolean b : submitedOilSeccussfulList) {
			if (!b) {
				return result;
			}
		}
		return true;
	}

	/**
	 * Starts a sync round: sends this vehicle's pending records, or fetches the list straight away
	 * when there are none.
	 */
	private void submitOilList() {
		// 先将本地这辆车未提交的信息提交到服务器（每辆车一页，各页只提交自己车辆的）
		List<Oil> unsubmitedOilList = new ArrayList<Oil>();
		// The service returns pending records of all vehicles; only those of this page's vehicle
		// are kept.
		for (Oil o : mOilService.getUnsubmitedOilList()) {
			if (mVehicleId.equals(o.getVehicle().getVehicle_id())) {
				unsubmitedOilList.add(o);
			}
		}
		if (unsubmitedOilList == null || unsubmitedOilList.isEmpty()) {
			getOilList();
			return;
		} else {
			// Fresh arrays each round, sized to this round's records so the indexes passed to
			// submitOil match their slots.
			submitedOilCompletedList = new boolean[unsubmitedOilList.size()];
			submitedOilSeccussfulList = new boolean[unsubmitedOilList.size()];
			for (int j = 0; j < submitedOilCompletedList.length; j++) {
				submitedOilCompletedList[j] = false;
				submitedOilSeccussfulList[j] = false;
			}

			// Every send starts without waiting for the previous one, so answers can arrive in any
			// order.
			for (int i = 0; i < unsubmitedOilList.size(); i++) {
				Oil oil = unsubmitedOilList.get(i);
				submitOil(i, oil);
			}
		}
	}

	private void getOilList() {
		// Also reached from answers to this page's sends, which may come after it left the screen.
		if (getActivity() == null) {
			return;
		}
		// The same pattern parses the stored update times and formats the newest one back, so
		// mLastUpdateTime keeps the stored form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Date> dateList = new ArrayList<Date>();
		try {
			// Only records of the logged-in name and of this vehicle count toward the newest time.
			for (Oil o : mOilService.getAllOilList()) {
				if (TextUtils.equals(o.getLogin_name(), VehicleManagerWebService
						.getLoginName())) {
				if (o.getVehicle() != null) {
					if (mVehicleId.equals(o.getVehicle().getVehicle_id())){
						dateList.add(sdf.parse(o.getUpdate_time()));
					}
				}
				}
			}
		} catch (ParseException e) {
			// One unparsable time ends the scan; times parsed before it still count.
			e.printStackTrace();
		}
		// With no usable times the fixed time below is sent instead.
		if (dateList.isEmpty()) {
			mLastUpdateTime = "2015-01-01 00:00:00";
		} else {
			// Sorted ascending, so the last date is the newest.
			Collections.sort(dateList);
			Date date = dateList.get(dateList.size() - 1);
			mLastUpdateTime = sdf.format(date);
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		VehicleManagerWebService.getOilList(mLastUpdateTime, mVehicleId,
				new GetOilListListener() {
					@Override
					public void onSuccess(String code, String msg,
							List<OilListItem> data) {
						// 将数据入库
						mOilService.saveOilListByVehicle(data, mVehicleId);

						// The list is read back from the database, so it shows the saved server
						// records together with local ones.
						pd.dismiss();
						mOilList = mOilService
								.getOilListByVehicleId(mVehicleId);
						updateOilListAppearance();
					}

					@Override
					public void onError(String code, String msg) {
						// 出错
						pd.dismiss();
						// On error the page still shows whatever the database holds.
						mOilList = mOilService
								.getOilListByVehicleId(mVehicleId);
						updateOilListAppearance();
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						if (getActivity() == null) {
							return;
						}
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd = new MyProgressDialog(
								getActivity(),
								getResources().getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										pd.dismiss();
										// Logged in again: the fetch starts over, recomputing the
										// starting time.
										getOilList();
									}

									@Override
									public void onError(String code,
											String msg) {
										pd.dismiss();
										VehicleManagerWebService
												.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(
												getActivity(),
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired",
												true);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								});
					}
				});
	}

	/**
	 * Deletes a record on the server by its server id; only after the server agrees is the local
	 * copy flagged with is_used "N", and the list is read back from the database.
	 */
	private void deleteOil(final String loc_id) {
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// The local id is mapped to the record here to get the server id for the request.
		Oil oil = mOilService.getOilById(loc_id);
		VehicleManagerWebService.deleteOil(mVehicleId,
				oil.getOil_id(), new DeleteOilListener() {
					@Override
					public void onSuccess(String code, String msg) {
						// The record is read again when the answer arrives and the flag change is
						// saved on that copy.
						Oil oil = mOilService.getOilById(loc_id);
						oil.setIs_used("N");
						mOilService.updateOil(oil);
						mOilList = mOilService
								.getOilListByVehicleId(mVehicleId);
						pd.dismiss();
						Util.showToast(msg, getActivity());
						updateOilListAppearance();
					}

					@Override
					public void onError(String code, String msg) {
						// On error the local record is left as it was.
						pd.dismiss();
						Util.showToast(msg, getActivity());
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd = new MyProgressDialog(
								getActivity(),
								getResources().getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										pd.dismiss();
										// After logging in again the delete is repeated for the
										// same local id.
										deleteOil(loc_id);
									}

									@Override
									public void onError(String code,
											String msg) {
										pd.dismiss();
										VehicleManagerWebService
												.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(
												getActivity(),
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired",
												true);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								});
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Serves rows straight from mOilList; the item id is simply the position.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Oil item = mOilList.get(position);
			final Holder holder;
			// New rows cache their child views in a Holder kept in the row tag, so reused rows
			// skip the view lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.fuel_list_item, null);
				holder.rl_data = (RelativeLayout) convertView
						.findViewById(R.id.rl_data);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_fuel_charge = (TextView) convertView
						.findViewById(R.id.tv_fuel_charge);
				holder.tv_mileage = (TextView) convertView
						.findViewById(R.id.tv_mileage);
				holder.ll_op = (LinearLayout) convertView
						.findViewById(R.id.ll_op);
				holder.btn_remove = (Button) convertView
						.findViewById(R.id.btn_remove);
				holder.btn_edit = (Button) convertView
						.findViewById(R.id.btn_edit);
				holder.btn_attachment = (Button) convertView
						.findViewById(R.id.btn_attachment);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A reused row starts with its panel closed.
			holder.ll_op.setVisibility(View.GONE);

			// Tapping a row toggles its panel and keeps at most one panel open. E.g. panel A open,
			// tap row B: A hides, B shows and becomes visibleView; tap B again: it hides and
			// visibleView becomes null.
			holder.rl_data.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (visibleView != null) {
						// Tapping the row whose panel is already open skips the hide here and lets
						// the toggle below close it.
						if (holder.ll_op == visibleView) {
						} else {
							visibleView.setVisibility(View.GONE);
						}
					}
					if (holder.ll_op.getVisibility() == View.GONE) {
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

			holder.btn_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs only after the user confirms in this dialog.
					new AlertDialog.Builder(getActivity())
							.setTitle(
									getActivity().getResources().getString(
											R.string.string_detele))
							.setMessage(
									getActivity()
											.getResources()
											.getString(
													R.string.string_whether_detele))
							.setPositiveButton(
									getActivity().getResources().getString(
											R.string.string_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A record with server id 0 is only flagged unused
											// locally and the list reloaded; any other record goes
											// through deleteOil, which asks the server first.
											if (item.getOil_id() == 0) {
												Oil oil = mOilService
														.getOilById(item
																.getLoc_id());
												oil.setIs_used("N");
												mOilService.updateOil(oil);
												mOilList = mOilService
														.getOilListByVehicleId(mVehicleId);
												updateOilListAppearance();
											} else {
												final String loc_id = item.getLoc_id();
												deleteOil(loc_id);
											}
										}
									})
							.setNegativeButton(
									getActivity().getResources().getString(
											R.string.string_cancel), null)
							.show();
				}
			});

			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the edit and the attachment buttons first refresh the record from the
					// server through getOilDetail.
					getOilDetail(item,2);
				}
			});

			holder.btn_attachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getOilDetail(item,1);
				}
			});
			return convertView;
		}
	}

	/**
	 * Child views of one row, found once and kept in the row tag.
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
	
	/**
	 * Callback getNetBitmap uses to report that a download has finished, whether or not it
	 * succeeded; code and message are always empty strings.
	 */
	interface MyImgListener {
		void onSuccess(String code, String msg);
	}
}
