/*
 * Stores server messages in the local Message table and reads them back for the current login.
 * saveServerOrgMessageList2Db converts each MessageInfo to a Message stamped with the current
 * login. Then, for each message, it deletes the row with the same message_id before saving the new
 * one. Reads go through MessageDao's login-filtered queries.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.bean.MessageInfo;
import com.fenvoria.vehiclemanager.db.bean.Message;
import com.fenvoria.vehiclemanager.db.dao.MessageDao;
import com.fenvoria.vehiclemanager.db.dao.OrgDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

public class MessageService 
{
	private MessageDao mMessageDao;
	private OrgDao mOrgDao;

	public MessageService(Context context)
	{
		mMessageDao =  new MessageDao(context);
		mOrgDao =  new OrgDao(context);	
	}
	
	public void updateOrgMessage(Message om)
	{
		mMessageDao.saveOrUpdate(om);
	}
	
	/**
	 * Deletes every stored message whatever its login, unlike FeeService.deleteAllFee; a null list
	 * from GetAll is skipped.
	 */
	public void deleteAllMessage()
	{
		List<Message> msgList = mMessageDao.GetAll();	
		if(msgList!=null)
		{
			for(Message m:msgList)
			{		
				mMessageDao.delete(m);
			}
		}
	}
	
	/**
	 * The server copy wins, including is_read, so a message read locally becomes unread again if
	 * the server reports it unread.
	 */
	public void saveServerOrgMessageList2Db(List<MessageInfo> data)
	{
		List<Message> msgList = new ArrayList<Message>();
		for(MessageInfo mi:data)
		{
			Message m = new Message();
			m.setMessage_id(mi.getMessage_id());
			m.setMessage_type(mi.getMessage_type());
			m.setLogin_name(VehicleManagerWebService.getLoginName());
			m.setMessage_title(mi.getMessage_title());
			m.setMessage_content(mi.getMessage_content());
			m.setUpdate_time(mi.getUpdate_time());
			m.setIs_read(mi.getIs_read());
			m.setPath_url(mi.getPath_url());
			m.setReference_id(mi.getReference_id());
			msgList.add(m);
		}
		for(Message m:msgList)
		{
			// replace any stored copy with the server version
			Message om = mMessageDao.getById(m.getMessage_id());
			if(om!=null)
			{
				mMessageDao.delete(om);
			}			
			mMessageDao.save(m);
		}
	}

	public List<Message> getMessageList()
	{
		return mMessageDao.GetByLoginName(VehicleManagerWebService.getLoginName());
	}
	
	public List<Message> getMessageListOrderByTimeD()
	{
		return mMessageDao.getOrgMessageListOrderByTimeD_ByLoginName(VehicleManagerWebService.getLoginName());
	}
	
	public List<Message> getUnreadOrgMessageList()
	{
		return mMessageDao.getUnreadOrgMessageListByLoginName(VehicleManagerWebService.getLoginName());
	}
}
