package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;

/**
 * Common data access for one table. The entity class is taken from the subclass's type
 * argument, so every DAO must extend BaseDao<Bean, Id> directly.
 */
public class BaseDao<T, ID> {

	protected Dao<T, ID> ormliteDao;

	@SuppressWarnings("unchecked")
	public BaseDao(Context context)
	{
		Class<T> clazz = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		try
		{
			ormliteDao = DatabaseHelper.getHelper(context).getDao(clazz);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a new row; fails (printed, not thrown) when a row with the same id exists.
	 */
	public void save(T t)
	{
		try
		{
			ormliteDao.create(t);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the row when its id is null or not stored yet, otherwise updates it.
	 */
	public void saveOrUpdate(T t)
	{
		try
		{
			ormliteDao.createOrUpdate(t);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void delete(T t)
	{
		try
		{
			ormliteDao.delete(t);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Null when no row has this id or the query fails.
	 */
	public T getById(ID id)
	{
		try
		{
			return ormliteDao.queryForId(id);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every row of the table, of every login. Returns null if the query fails.
	 */
	public List<T> GetAll()
	{
		try
		{
			return ormliteDao.queryForAll();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
