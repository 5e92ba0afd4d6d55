package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.bean.OrgInfo;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.dao.OrgDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class OrgService 
{
	private OrgDao mOrgDao;

	public OrgService(Context context)
	{
		mOrgDao =  new OrgDao(context);
	}
	
	/**
	 * Orgs of the current login. Returns null if the query fails.
	 */
	public List<Org> getAllOrg()
	{
		return mOrgDao.GetByLoginName(VehicleManagerWebService.getLoginName());
	}
	
	/**
	 * Removes the org rows of every login, then saves each server org under the current login.
	 * The vehicle_org rows are kept, so an org that comes back with the same org_id keeps the
	 * vehicles linked to it here.
	 */
	public void emptyAndSaveServerOrgList2Db(List<OrgInfo> data)
	{
		List<Org> orgList = mOrgDao.GetAll();
		if(orgList!=null)
		{
			for(Org o:orgList)
			{
				mOrgDao.delete(o);
			}
		}
		for(OrgInfo oi:data)
		{
			Org o = new Org();
			o.setOrg_id(oi.getOrg_id());
			o.setLogin_name(VehicleManagerWebService.getLoginName());
			o.setOrg_name(oi.getOrg_name());
			o.setStatus(oi.getStatus());
			mOrgDao.saveOrUpdate(o);
		}
	}
}
