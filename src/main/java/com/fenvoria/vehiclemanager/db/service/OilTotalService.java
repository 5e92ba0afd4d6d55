/*
 * Holds an OilTotalDao built from the given context and exposes no method that uses it.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.dao.OilTotalDao;

public class OilTotalService 
{
	private OilTotalDao mOilTotalDao;

	public OilTotalService(Context context)
	{
		mOilTotalDao =  new OilTotalDao(context);
	}
}
