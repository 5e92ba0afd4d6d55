/*
 * Lets the user switch each stored vehicle in or out of the current organization, and keeps the
 * server, the local database and the screen in step. onCreate loads the organization's vehicle
 * links into two index-parallel lists and loads all vehicles into a third. MyAdapter draws one
 * switch row per vehicle, checked when the vehicle is not in the organization's list. Flipping a
 * switch calls closeOrgVehicle, which sends the change to the server; only on success does it
 * delete or save the VehicleOrg link, update both parallel lists and redraw. An expired token
 * triggers a login with the stored credentials and a retry of the same request.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.bean.VehicleOrg;
import com.fenvoria.vehiclemanager.db.service.OrgService;
import com.fenvoria.vehiclemanager.db.service.VehicleOrgService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.CloseOrgVehicleListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class BlockVihicleActivity extends Activity{
	
	private Button btn_bar_back;
	private ListView lv_vehicle;
	/**
	 * Vehicles linked to mOrg, kept at the same indexes as mVehicleOrgList. Both are filled in one
	 * loop, appended together and removed at one index, so the entry at i here belongs to the link
	 * at i there.
	 */
	private List<Vehicle> mVehicleList = new ArrayList<Vehicle>();
	private List<VehicleOrg> mVehicleOrgList = new ArrayList<VehicleOrg>();
	/**
	 * Every stored vehicle; the list shows one row for each of these, not just the linked ones.
	 */
	private List<Vehicle> mAllVehicleList = new ArrayList<Vehicle>();
	private MyAdapter mAdapter;
	private VehicleService mVehicleService;
	private OrgService mOrgService;
	private VehicleOrgService mVehicleOrgService;
	private String mOrgId;
	private Org mOrg;
	
	
	/**
	 * Operation codes passed to the server as operation_type. On success, BLOCK removes the local
	 * link and UNBLOCK creates one.
	 */
	public static final String BLOCK = "1001";
	public static final String UNBLOCK = "1002";
	/**
	 * Runs one block or unblock request. Local state changes only in onSuccess, so a failed call
	 * leaves the lists and switches as they were.
	 */
	private void closeOrgVehicle(final String vehicle_id,final String operation_type) {
		final MyProgressDialog pd = new MyProgressDialog(BlockVihicleActivity.this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.closeOrgVehicle(mOrgId, vehicle_id, operation_type, new CloseOrgVehicleListener(){

			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();
				if(operation_type.equals(BLOCK)){
					Util.showToast(getResources().getString(R.string.block_vehicle_success), BlockVihicleActivity.this);
					VehicleOrg vo = null;
					int i = 0;
					// Finds the link for this vehicle. i is kept after the loop because the same
					// index is removed from both parallel lists.
					for(i=0;i<mVehicleOrgList.size();i++){
						if(mVehicleOrgList.get(i).getVehicle().getVehicle_id().equals(vehicle_id)){
							vo = mVehicleOrgList.get(i);
							break;
						}
					}
					// A vehicle with no local link leaves the database and both lists unchanged.
					if(vo!=null){
						mVehicleOrgService.deleteVehicleOrg(vo);
						mVehicleOrgList.remove(i);
						mVehicleList.remove(i);
					}
				}else if(operation_type.equals(UNBLOCK)){
					Util.showToast(getResources().getString(R.string.unblock_vehicle_success), BlockVihicleActivity.this);
					VehicleOrg vo = new VehicleOrg();
					// A fresh random UUID becomes the link's id. The vehicle is read from the
					// database by id once for the link and again for the list.
					vo.setVehicle_org_id(UUID.randomUUID().toString());
					vo.setOrg(mOrg);
					vo.setVehicle(mVehicleService.getVehicleById(vehicle_id));
					mVehicleOrgService.saveVehicleOrg(vo);
					mVehicleOrgList.add(vo);
					mVehicleList.add(mVehicleService.getVehicleById(vehicle_id));
					
				}	
				// Redraws so each row's switch is reset from the updated mVehicleList.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, BlockVihicleActivity.this);
				// The lists are unchanged here, so redrawing puts the switch back to its previous
				// state and undoes the user's flip on screen.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTokenExpired() {
				// This dismiss closes the update dialog. The local declared on the next lines
				// shadows it and names the login dialog used in the listener below.
				pd.dismiss();
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(BlockVihicleActivity.this, getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener(){

					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), BlockVihicleActivity.this);
						pd.dismiss();
						// Retries with the same arguments; if the token expires again, the same
						// re-login cycle runs.
						closeOrgVehicle(vehicle_id,operation_type);
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, BlockVihicleActivity.this);
						pd.dismiss();
						// A failed re-login wipes the stored token and credentials, then restarts
						// MainTabActivity with token_expired set and clears the activities above
						// it.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent i = new Intent(BlockVihicleActivity.this, MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}});
				
			}});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_vehicle);
		mOrgId = getIntent().getExtras().getString("org_id");
		btn_bar_back = (Button)findViewById(R.id.btn_bar_back);
		lv_vehicle = (ListView)findViewById(R.id.lv_vehicle);
		btn_bar_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(android.view.View v) {
				BlockVihicleActivity.this.finish();
			}});
		mVehicleService = new VehicleService(this);
		mOrgService = new OrgService(this);
		mVehicleOrgService = new VehicleOrgService(this);
		// The local Org used for links is the first one getAllOrg returns; mOrgId is only sent to
		// the server.
		mOrg = mOrgService.getAllOrg().get(0);
		Collection<VehicleOrg> vehicleOrgList =  mOrg.getVehicleOrgList();
		for(VehicleOrg vo : vehicleOrgList){
			mVehicleOrgList.add(vo);
			mVehicleList.add(vo.getVehicle());
			System.out.println("----mVehicleList+add----");
		}
		
		mAllVehicleList = mVehicleService.getAllVehicle();
		mAdapter = new MyAdapter(this);
		lv_vehicle.setEmptyView(findViewById(R.id.empty_view));
		lv_vehicle.setAdapter(mAdapter);
		
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return mAllVehicleList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllVehicleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Vehicle item = mAllVehicleList.get(position);
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.blocking_vehicle_list_item,
						null);
				holder.tv_vehicle_number = (TextView) convertView
						.findViewById(R.id.tv_vehicle_number);
				holder.swt_block_vehicle = (Switch) convertView
						.findViewById(R.id.swt_block_vehicle);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_vehicle_number.setText(item.getVehicle_no());
			// Detach the previous listener so that restoring the state does not send a request
			holder.swt_block_vehicle.setOnCheckedChangeListener(null);
			// List.contains compares with Vehicle.equals. A vehicle in the organization's list
			// shows unchecked; one outside it shows checked, meaning blocked.
			if(mVehicleList.contains(item)){
				holder.swt_block_vehicle.setChecked(false);
				
			}else{
				holder.swt_block_vehicle.setChecked(true);
			}
			// A new listener is created on each bind and captures this row's item, so a recycled
			// view acts on the vehicle it now shows. Checking sends BLOCK and unchecking sends
			// UNBLOCK.
			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String vehicle_id = item.getVehicle_id();
					if(isChecked){
						closeOrgVehicle(vehicle_id,BLOCK);
					}else{
						closeOrgVehicle(vehicle_id,UNBLOCK);
					}
				}
			};
			holder.swt_block_vehicle.setOnCheckedChangeListener(listener);
			
			return convertView;
		}
		/**
		 * Row views are looked up once at inflation and kept in the view's tag for reuse.
		 */
		private class Holder {
			TextView tv_vehicle_number;
			Switch swt_block_vehicle;
		}

	}
}
