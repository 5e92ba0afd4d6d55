/*
 * DAO for Mileage rows with string keys, and all of its operations come from BaseDao.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Mileage;

public class MileageDao extends BaseDao<Mileage, String> 
{
	public MileageDao(Context context) 
	{
		super(context);
	}
}
