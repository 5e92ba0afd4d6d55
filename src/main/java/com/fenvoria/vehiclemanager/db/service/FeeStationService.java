/*
 * Wraps FeeStationDao: adds a station, and lists the stations stored for the login that
 * VehicleManagerWebService currently reports; that list is null if the query fails.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.FeeStation;
import com.fenvoria.vehiclemanager.db.dao.FeeStationDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class FeeStationService 
{
	private FeeStationDao mFeeStationDao;

	public FeeStationService(Context context)
	{
		mFeeStationDao =  new FeeStationDao(context);
	}
	
	public void addFeeStation(FeeStation station)
	{
		mFeeStationDao.save(station);
		
	}
	
	public List<FeeStation> getAllFeeStation()
	{
		return mFeeStationDao.GetByLoginName(VehicleManagerWebService.getLoginName());
	}
}
