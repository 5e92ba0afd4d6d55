/*
 * Wraps FeeTypeDao to save a fee type and to list the fee types of the current login from
 * VehicleManagerWebService; the list is null when the query fails.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.FeeType;
import com.fenvoria.vehiclemanager.db.dao.FeeTypeDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class FeeTypeService 
{
	private FeeTypeDao mFeeTypeDao;

	public FeeTypeService(Context context)
	{
		mFeeTypeDao =  new FeeTypeDao(context);
	}
	
	public List<FeeType> getFeeTypeList()
	{
		return mFeeTypeDao.GetByLoginName(VehicleManagerWebService.getLoginName());
	}

	public void addFeeType(FeeType ot) 
	{
		mFeeTypeDao.save(ot);
	}
}
