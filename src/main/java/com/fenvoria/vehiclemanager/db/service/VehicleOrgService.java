/*
 * Thin wrapper over VehicleOrgDao: saving a row opens a vehicle to an org, and deleting it closes
 * that again. Failures are printed, not thrown.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.VehicleOrg;
import com.fenvoria.vehiclemanager.db.dao.VehicleOrgDao;

public class VehicleOrgService 
{
	private VehicleOrgDao mVehicleOrgDao;

	public VehicleOrgService(Context context)
	{
		mVehicleOrgDao =  new VehicleOrgDao(context);
	}
	
	public void saveVehicleOrg(VehicleOrg vo)
	{
		mVehicleOrgDao.save(vo);
	}
	
	public void deleteVehicleOrg(VehicleOrg vo)
	{
		mVehicleOrgDao.delete(vo);
	}
}
