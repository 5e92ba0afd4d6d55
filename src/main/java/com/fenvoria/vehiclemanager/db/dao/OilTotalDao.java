/*
 * Data access for oil_total rows by string id, using only the operations inherited from BaseDao.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.OilTotal;

public class OilTotalDao extends BaseDao<OilTotal, String> 
{
	public OilTotalDao(Context context) 
	{
		super(context);
	}
}
