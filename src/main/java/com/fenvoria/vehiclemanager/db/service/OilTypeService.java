package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.OilType;
import com.fenvoria.vehiclemanager.db.dao.OilTypeDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class OilTypeService 
{
	private OilTypeDao mOilTypeDao;

	public OilTypeService(Context context)
	{
		mOilTypeDao =  new OilTypeDao(context);
	}
	
	/**
	 * Only types of the current login. Returns null if the query fails.
	 */
	public List<OilType> getOilTypeList()
	{
		return mOilTypeDao.GetByLoginName(VehicleManagerWebService.getLoginName());
	}

	/**
	 * Saved as given. Without the current login_name set, the type will not appear in
	 * getOilTypeList.
	 */
	public void addOilType(OilType ot) 
	{
		mOilTypeDao.save(ot);
	}
}
