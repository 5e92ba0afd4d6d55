/*
 * Shows fee pages for the vehicles in use, one FeePageFragment per vehicle in a swipeable
 * ViewPager. When the fragment is marked active through setActived, each onResume calls
 * getVehicleList. That fetches vehicles from the server, saves them to the local database and
 * rebuilds from getIsUsedVehicle; a server error rebuilds from the local data already stored.
 * updateVehicleList chooses between the empty view and the pager, and updateFeePagesAppearance
 * creates the page fragments. mPagerNum tracks the page shown, so the title, the "n/total" tip and
 * the add button all refer to the same vehicle.
 */
package com.fenvoria.fsymanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class FeeFragment extends Fragment implements ViewPager.OnPageChangeListener{
	private MyFragmentPagerAdapter mPagerAdapter;
	private ViewPager viewPager;
	private int mPagerNum;
	private Button btn_bar_back;
	private Button mBtnBarAdd;
	private Fragment[] mFragments;
	/**
	 * False by default. Unless setActived(true) is called before onResume, no refresh runs and the
	 * views keep their layout state.
	 */
	private boolean mIsActived = false;
	private TextView tv_title;
	private TextView tv_tip;
	private RelativeLayout mEmptyView;
	private RelativeLayout mContentView;
	private Button mBtnAddVehicle;
	private VehicleService mVehicleService; 
	/**
	 * Starts as every stored vehicle and is replaced by the in-use vehicles on each refresh; its
	 * order sets the page order.
	 */
	private List<Vehicle> mVehicleList;
	public void setActived(boolean isActived) {
		this.mIsActived = isActived;
	}
	public boolean getActived() {
		return this.mIsActived;
	}
	private View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVehicleService = new VehicleService(this.getActivity());
		mVehicleList = mVehicleService.getAllVehicle();
		// Never zero length: it starts with one slot and is replaced only by arrays built from a
		// non-empty list, so the modulo in onPageSelected and getItem cannot divide by zero.
		mFragments = new Fragment[1];
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fee, null);
		btn_bar_back = (Button)rootView.findViewById(R.id.btn_bar_back);
		tv_title = (TextView)rootView.findViewById(R.id.tv_title);
		mBtnBarAdd = (Button)rootView.findViewById(R.id.btn_bar_add);
		tv_tip = (TextView)rootView.findViewById(R.id.tv_tip);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		// mPagerNum indexes both mVehicleList and mFragments. It is reset only here and kept
		// across refreshes, each bringing it within the new list.
		mPagerNum = 0;
		mEmptyView = (RelativeLayout)rootView.findViewById(R.id.empty_view);
		mBtnAddVehicle = (Button)rootView.findViewById(R.id.btn_add_vehicle);
		mContentView = (RelativeLayout)rootView.findViewById(R.id.content_view);
		btn_bar_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FeeFragment.this.getActivity().finish();
				
			}});
		
		mBtnBarAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeFragment.this.getActivity(), FeeRecordActivity.class);
				// This button is visible only with a non-empty list, and mPagerNum is kept within
				// that list, so this picks the vehicle on the current page.
				String vehicle_id = mVehicleList.get(mPagerNum).getVehicle_id();
				Bundle b = new Bundle();
				b.putString("vehicle_id", vehicle_id);
				intent.putExtras(b);
				startActivity(intent);
			}});
		mBtnAddVehicle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeFragment.this.getActivity(), AddOrEditVehicleActivity.class);
				intent.putExtra("has_cha", 0);
				startActivity(intent);
			}});
		
		return rootView;
	}
	
	private void getVehicleList() {
		final MyProgressDialog pd = new MyProgressDialog(getActivity(), getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// Everything is hidden and the title cleared while the request runs; updateVehicleList
		// shows the right views again afterwards.
		mEmptyView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mBtnBarAdd.setVisibility(View.GONE);
		tv_title.setText("");
		viewPager.removeAllViews();
		// Only onSuccess writes to the database. onError still rebuilds from whatever is stored,
		// so the screen shows the last known data.
		VehicleManagerWebService.getVehicleList("", new GetVehicleListListener(){

			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				mVehicleService.saveServerVehicleInfoList2DB(data);
				pd.dismiss();
				updateVehicleList();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				updateVehicleList();
			}

			@Override
			public void onTokenExpired() {
				// This dismiss closes the update dialog; the local declared on the next lines
				// shadows it for the login dialog.
				pd.dismiss();
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(getActivity(), getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener(){

					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						// Restarts the whole refresh after re-login, including a new progress
						// dialog.
						getVehicleList();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						// A failed re-login clears the stored token and credentials and returns to
						// MainTabActivity flagged token_expired.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent i = new Intent(getActivity(), MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}});
				
			}});
		
	}
	private String mVehicleIds;
	public void updateVehicleList() {
		mVehicleList = mVehicleService.getIsUsedVehicle();
		if(!mVehicleList.isEmpty()){
			mEmptyView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
			mBtnBarAdd.setVisibility(View.VISIBLE);
			// Joins the ids with commas and then drops the last comma: ids a and b give "a,b," and
			// then "a,b". The list is non-empty here, so there is always a comma to drop.
			mVehicleIds = "";
			for(Vehicle v : mVehicleList){
				mVehicleIds += v.getVehicle_id();
				mVehicleIds += ",";
			}
			mVehicleIds = mVehicleIds.substring(0, mVehicleIds.length()-1);
			updateFeePagesAppearance();
		}else{
			mEmptyView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			mBtnBarAdd.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(R.string.fee_management));
			// With no vehicles this call only removes the pager's views; mFragments and the
			// adapter are left as they were.
			updateFeePagesAppearance();
		}
	}
	private void updateFeePagesAppearance() {
		viewPager.removeAllViews();
		if(!mVehicleList.isEmpty()){
			// One page per vehicle at the same index, so mFragments[i] shows mVehicleList.get(i).
			mFragments = new Fragment[mVehicleList.size()];
			for(int i=0;i<mFragments.length;i++){
				mFragments[i] = FeePageFragment.create(mVehicleList.get(i).getVehicle_id());
			}
			// The tip starts as 1/total, for example 1/3 for three vehicles; onPageSelected
			// rewrites it on later page changes.
			tv_tip.setText(1+"/"+String.valueOf(mFragments.length));
			// A new adapter on the child fragment manager replaces any previous one, so the pager
			// picks up the new fragments.
			mPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(mPagerAdapter);
			viewPager.setOnPageChangeListener(this);
			// A page kept from a longer list is brought back within this one.
			mPagerNum = Math.min(mPagerNum, mFragments.length - 1);
			// Example: mPagerNum 4 is kept from five vehicles and three remain. The line above
			// gives 2, so the pager and title open on the third vehicle.
			viewPager.setCurrentItem(mPagerNum);
			tv_title.setText(mVehicleList.get(mPagerNum).getVehicle_no());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only while active; an inactive fragment keeps what it last showed.
		if (mIsActived) {
			getVehicleList();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		// getCount equals mFragments.length, so position is already in range and the modulo leaves
		// it unchanged. For example, position 2 of 3 shows the third vehicle's number and the tip
		// 3/3.
		mPagerNum = position % mFragments.length;
		tv_title.setText(mVehicleList.get(mPagerNum).getVehicle_no());
		setTipText(position % mFragments.length);
	}
	 private void setTipText(int selectedItem) {
		 tv_tip.setText((selectedItem+1) + "/" + String.valueOf(mFragments.length));
	   }

	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the fragment made in updateFeePagesAppearance rather than building a new
			// one; the modulo keeps the index within the array.
			return mFragments[position % mFragments.length];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		@Override
		public int getCount() {
			return mFragments.length;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

}
