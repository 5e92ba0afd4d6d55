/*
 * Shows one swipeable page per in-use vehicle, with the title set to the selected vehicle's number
 * and a "k/n" counter below it. When resumed while marked active, it blocks the screen with a
 * progress dialog and hides the content. It then fetches the vehicle list from the web service and
 * saves it to the local database. After that it rebuilds the pages from the in-use vehicles read
 * back from the database, so a failed request still shows what is stored. On an expired token it
 * logs in again with the stored credentials and repeats the fetch. If that login fails, it clears
 * the credentials and returns to MainTabActivity. The selected page index is shared by the
 * page-change callback and the add-record button, which uses it to pick the vehicle.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.OilTotal;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.OilTotalService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * 燃油管理主界面
 */
public class FuelFragment extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * updateVehicleList shows one of these two views and hides the other, depending on whether any
	 * in-use vehicle exists.
	 */
	private RelativeLayout mContentView, mEmptyView;
	private View rootView;
	private Button btn_bar_back, mBtnBarAdd, mBtnAddVehicle;
	private TextView tv_title, tv_tip;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter mPagerAdapter;
	/**
	 * Holds one page per vehicle, in the same order as mVehicleList, so pager position i always
	 * belongs to vehicle i; the adapter reads this array directly.
	 */
	private Fragment[] mFragments;
	// 红白点指示
	private ImageView[] tips;
	// 库中的车辆
	private List<Vehicle> mVehicleList;
	private List<OilTotal> mOilTotalList;
	private OilTotalService mOilTotalService;
	private VehicleService mVehicleService;

	/**
	 * Comma-joined ids of the in-use vehicles, e.g. vehicles "A" and "B" give "A,B".
	 */
	private String mVehicleIds;
	// 当前viewpager显示的fragment是谁的
	private int mPagerNum;
	/** 标识该Fragment是否处于活动状态 */
	private boolean mIsActived = false;

	/**
	 * onResume only starts a refresh when this flag is true, so the owner must set it before the
	 * fragment resumes.
	 */
	public void setActived(boolean isActived) {
		mIsActived = isActived;
	}

	public boolean getActived() {
		return mIsActived;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVehicleService = new VehicleService(getActivity());
		// Until the first refresh this holds every stored vehicle; updateVehicleList later
		// replaces it with only the in-use ones.
		mVehicleList = mVehicleService.getAllVehicle();
		mOilTotalService = new OilTotalService(getActivity());
		mOilTotalList = new ArrayList<OilTotal>();
		// One-element placeholders; updateOilTotalListAppearance replaces mFragments with one
		// entry per vehicle.
		mOilTotalList.add(new OilTotal());
		tips = new ImageView[1];
		mFragments = new Fragment[1];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fuel, null);

		btn_bar_back = (Button) rootView.findViewById(R.id.btn_bar_back);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		mBtnBarAdd = (Button) rootView.findViewById(R.id.btn_bar_add);
		tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		// Each new view starts on the first page; a refresh later clamps this index to the new
		// list.
		mPagerNum = 0;
		mEmptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
		mBtnAddVehicle = (Button) rootView.findViewById(R.id.btn_add_vehicle);
		mContentView = (RelativeLayout) rootView
				.findViewById(R.id.content_view);

		// 返回键
		btn_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 添加加油记录
		mBtnBarAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						FuelRecordActivity.class);

				// Looks up the vehicle behind the current page by index, relying on pages and
				// vehicles sharing one order. The button is visible only while that list is
				// non-empty.
				String vehicle_id = mVehicleList.get(mPagerNum)
						.getVehicle_id();

				// 用Bundle携带数据
				Bundle b = new Bundle();
				b.putString("vehicle_id", vehicle_id);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		mBtnAddVehicle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddOrEditVehicleActivity.class);
				intent.putExtra("has_cha", 0);
				startActivity(intent);
			}
		});

		return rootView;
	}

	/**
	 * 获取车辆列表
	 */
	private void getVehicleList() {
		// Hides all content while loading. Success and error both end in updateVehicleList, so the
		// screen is always rebuilt from the database.
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		mEmptyView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mBtnBarAdd.setVisibility(View.GONE);
		tv_title.setText("");
		viewPager.removeAllViews();

		VehicleManagerWebService.getVehicleList("",
				new GetVehicleListListener() {

					@Override
					public void onSuccess(String code, String msg,
							List<VehicleInfo> data) {
						// 保存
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
						// 先登录，再查询车辆列表
						pd.dismiss();
						// Logs in again with the saved name and password. On success the whole
						// fetch starts over with a new dialog.
						String login_name = VehicleManagerWebService
								.getLoginName();
						String login_password = VehicleManagerWebService
								.getPassword();

						// This local dialog hides the outer pd, so the login callbacks dismiss
						// this one.
						final MyProgressDialog pd = new MyProgressDialog(
								getActivity(),
								getResources()
										.getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {

									@Override
									public void onSuccess(String code,
											String msg) {
										pd.dismiss();
										getVehicleList();
									}

									@Override
									public void onError(String code,
											String msg) {
										pd.dismiss();
										// Clears token, login name and password, then reopens
										// MainTabActivity with token_expired set. CLEAR_TOP
										// removes activities above it in the stack.
										VehicleManagerWebService
												.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(getActivity(),
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired", true);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
									}
								});
					}
				});

	}

	public void updateVehicleList() {
		// Reads only in-use vehicles, so the page count can differ from the list loaded in
		// onCreate.
		mVehicleList = mVehicleService.getIsUsedVehicle();

		if (!mVehicleList.isEmpty()) {
			mEmptyView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
			mBtnBarAdd.setVisibility(View.VISIBLE);

			mVehicleIds = "";
			for (Vehicle v : mVehicleList) {
				mVehicleIds = mVehicleIds + v.getVehicle_id();
				mVehicleIds = mVehicleIds + ",";
			}
			// Drops the trailing comma: "A,B," becomes "A,B". This runs only in the non-empty
			// branch, so the length is at least 2.
			mVehicleIds = mVehicleIds.substring(0, mVehicleIds.length() - 1);
		}

		else {
			mEmptyView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			mBtnBarAdd.setVisibility(View.GONE);
			// With no vehicles the pager stays empty and only the empty view and this fixed title
			// show.
			tv_title.setText(getResources()
					.getString(R.string.fuel_management));

		}
		// 更新显示
		updateOilTotalListAppearance();

	}

	/**
	 * 刷新界面
	 */
	private void updateOilTotalListAppearance() {

		// Clears the old page views before the adapter is replaced.
		viewPager.removeAllViews();

		if (!mVehicleList.isEmpty()) {

			// Builds new page fragments on every refresh, one per vehicle id.
			mFragments = new Fragment[mVehicleList.size()];
			for (int i = 0; i < mFragments.length; i++) {
				mFragments[i] = FuelPageFragment.create(mVehicleList.get(i)
						.getVehicle_id());
			}
			// Three vehicles give "1/3"; onPageSelected updates the text on later swipes.
			tv_tip.setText("1/" + String.valueOf(mFragments.length));

			// Uses the child manager because the pages are nested inside this fragment.
			mPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(mPagerAdapter);
			viewPager.setOnPageChangeListener(this);
			// A page kept from a longer list is brought back within this one.
			mPagerNum = Math.min(mPagerNum, mFragments.length - 1);
			viewPager.setCurrentItem(mPagerNum);

			tv_title.setText(mVehicleList.get(mPagerNum).getVehicle_no());

		}

		else {
			return;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A resume while inactive leaves the shown data as it is.
		if (mIsActived) {
			getVehicleList();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// getCount equals the array length, so the position is already in range and the modulo
		// leaves it unchanged; for example position 2 of 3 stays 2.
		mPagerNum = position % mFragments.length;
		tv_title.setText(mVehicleList.get(mPagerNum).getVehicle_no());
		setTipText(position % mFragments.length);
	}

	/**
	 * Turns a zero-based index into one-based text, e.g. 0 with four pages gives "1/4".
	 */
	private void setTipText(int selectedItem) {

		tv_tip.setText(new StringBuilder().append(selectedItem + 1)
				.append("/").append(String.valueOf(mFragments.length))
				.toString());
	}

	/**
	 * Hands out the prebuilt fragments from mFragments instead of creating them, and reports their
	 * count as the page count.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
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
