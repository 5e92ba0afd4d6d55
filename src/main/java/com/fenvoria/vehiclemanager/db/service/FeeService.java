/*
 * Keeps the local Fee table in step with fee lists from the server and serves fee lookups to the
 * rest of the app. saveFeeListByVehicle matches each incoming item to a stored Fee by fee_id,
 * inserts or updates it, then records its station name in the FeeStation table through
 * saveFeeStation. Per-login scoping comes from VehicleManagerWebService.getLoginName(), which
 * deleteAllFee and saveFeeStation read on each call. The remaining methods pass straight through
 * to FeeDao.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;
import android.text.TextUtils;

import com.fenvoria.vehiclemanager.bean.FeeListItem;
import com.fenvoria.vehiclemanager.db.bean.Fee;
import com.fenvoria.vehiclemanager.db.bean.FeeStation;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.dao.FeeDao;
import com.fenvoria.vehiclemanager.db.dao.FeeStationDao;
import com.fenvoria.vehiclemanager.db.dao.FeeTypeDao;
import com.fenvoria.vehiclemanager.db.dao.VehicleDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FeeService
{
	private VehicleDao mVehicleDao;
	private FeeDao mFeeDao;
	private Context mContext;
	private FeeStationDao mFeeStationDao;
	private FeeTypeDao mFeeTypeDao;
	
	public FeeService(Context context)
	{
		mContext = context;
		mFeeDao =  new FeeDao(context);
		mVehicleDao = new VehicleDao(context);
		mFeeStationDao =  new FeeStationDao(context);
		mFeeTypeDao =  new FeeTypeDao(context);
	}
	
	/**
	 * When vehicleId is null, no vehicle lookup is made and every fee in the list is stored with a
	 * null vehicle. fee_id decides between insert and update: an item whose fee_id is already
	 * stored keeps its loc_id and login_name, and only the server fields are overwritten.
	 */
	public void saveFeeListByVehicle(List<FeeListItem> data, String vehicleId)
	{
		Vehicle vehicle = null;
		if(vehicleId!=null)
		{
			vehicle = mVehicleDao.getById(vehicleId);
		}
		for(FeeListItem oli:data)
		{
			Fee o = mFeeDao.getByFeeId(oli.getFee_id());
			if(o==null)
			{
				// New rows get a random UUID loc_id and the current login.
				o = new Fee();
				o.setLoc_id(UUID.randomUUID().toString());
				o.setLogin_name(VehicleManagerWebService.getLoginName());
				o.setFee_id((oli.getFee_id()));
				o.setVehicle(vehicle);
				o.setFee_time(oli.getFee_time());
				o.setFee_type_string(oli.getFee_type_string());
				o.setFee_type(oli.getFee_type());
				o.setFee_money(oli.getFee_money());
				o.setRemark(oli.getRemark());
				o.setStation_address(oli.getStation_name());
				o.setUpdate_time(oli.getUpdate_time());
				// Rows copied from the server are marked submitted, with data_type 1000, so
				// getUnsubmitedFeeList does not return them.
				o.setIs_submit(true);
				o.setData_type(1000);
				o.setIs_used(oli.getIs_used());
				mFeeDao.save(o);
				saveFeeStation(o);
			}
			else
			{
				o.setFee_id((oli.getFee_id()));
				o.setVehicle(vehicle);
				o.setFee_time(oli.getFee_time());
				o.setFee_type_string(oli.getFee_type_string());
				o.setFee_type(oli.getFee_type());
				o.setFee_money(oli.getFee_money());
				o.setRemark(oli.getRemark());
				o.setStation_address(oli.getStation_name());
				o.setUpdate_time(oli.getUpdate_time());
				o.setIs_submit(true);
				o.setData_type(1000);
				o.setIs_used(oli.getIs_used());
				mFeeDao.saveOrUpdate(o);
				saveFeeStation(o);
			}	
		}
	}

	/**
	 * Does nothing for an empty or null station address. Otherwise it inserts a FeeStation only
	 * when no row with the same login and name exists, so repeated fees at one station add a
	 * single row. Coordinates are stored as empty strings and update_time as the current local
	 * time in yyyy-MM-dd HH:mm:ss form.
	 */
	private void saveFeeStation(Fee o)
	{
		 if(!TextUtils.isEmpty(o.getStation_address()))
		 {
			//保存费用站点信息
			List<FeeStation> sl = mFeeStationDao.GetByLoginNameAndStationName(VehicleManagerWebService.getLoginName(), o.getStation_address());
			if(sl.isEmpty())
			{
				FeeStation s = new FeeStation();
				s.setLogin_name(VehicleManagerWebService.getLoginName());
				s.setStation_lat("");
				s.setStation_lng("");
				s.setStation_name(o.getStation_address());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				Date  date  =  new   Date();  
				String update_time = sdf.format(date);
				s.setUpdate_time(update_time);
				mFeeStationDao.save(s);
			}
		}
	}
	
	/**
	 * Loads every fee and deletes only those whose login_name equals the current login; fees of
	 * other logins stay.
	 */
	public void deleteAllFee()
	{
		List<Fee> feeList = mFeeDao.GetAll();
		for(Fee o:feeList)
		{
			if(o.getLogin_name().equals(VehicleManagerWebService.getLoginName()))
			{
				mFeeDao.delete(o);
			}	
		}
	}

	public List<Fee> getFeeListByVehicleId(String vehicle_id)
	{
		return mFeeDao.getByVehicleIdOrderByTimeD(vehicle_id) ;
	}
	
	public void saveFee(Fee fee)
	{
		mFeeDao.save(fee);
	}
	
	public void updateFee(Fee fee)
	{
		mFeeDao.saveOrUpdate(fee);
	}

	/**
	 * Drops fees with no vehicle from the is_submit=false rows and returns a new list, which may
	 * be empty.
	 */
	public List<Fee> getUnsubmitedFeeList()
	{
		List<Fee> feeList = mFeeDao.getByIsSubmit(false);
		List<Fee> ol = new ArrayList<Fee>();
		for(Fee o:feeList)
		{
			if(o.getVehicle()!=null)
			{
				ol.add(o);
			}
		}
		return ol;
	}

	public Fee getFeeById(String fee_id)
	{
		return mFeeDao.getById(fee_id);
	}

	public List<Fee> getAllFeeList()
	{
		return mFeeDao.GetAll();
	}
	
	public Fee getFeeByFeeId(int feeId)
	{
		return mFeeDao.getByFeeId(feeId);
	}
}
