/*
 * DAO for vehicle_org link rows by string id, using only BaseDao operations.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.VehicleOrg;

public class VehicleOrgDao extends BaseDao<VehicleOrg, String> 
{
	public VehicleOrgDao(Context context) 
	{
		super(context);
	}
}
