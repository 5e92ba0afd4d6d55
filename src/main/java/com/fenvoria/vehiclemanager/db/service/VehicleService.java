/*
 * Keeps local Vehicle rows in step with the server: getVehicleInfoList turns the signed-in user's
 * vehicles into VehicleInfo objects for upload, and saveServerVehicleInfoList2DB replaces the
 * whole local table with a server list. The list reads are scoped to the current login name, while
 * getVehicleById and getUnBindVehicleList go straight to VehicleDao.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.dao.VehicleDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: VehicleService
 * @Package com.fenvoria.vehiclemanager.db.service
 */
public class VehicleService {
    private VehicleDao mVehicleDao;

    public VehicleService(Context context) {
        mVehicleDao = new VehicleDao(context);
    }

    public List<Vehicle> getAllVehicle() {
        return mVehicleDao.GetByLoginName(VehicleManagerWebService.getLoginName());
    }

    public List<Vehicle> getIsUsedVehicle() {
        List<Vehicle> list = mVehicleDao.GetAll();
        List<Vehicle> rstList = new ArrayList<>();
        // Filters in memory: a vehicle is kept only when is_used equals "Y" exactly, case
        // included, and it belongs to the current login.
        for (Vehicle v : list) {
            if (v.getIs_used().equals("Y")
                    && v.getLogin_name().equals(VehicleManagerWebService.getLoginName())) {
                rstList.add(v);
            }
        }
        return rstList;
    }

    public Vehicle getVehicleById(String id) {
        return mVehicleDao.getById(id);
    }

    public void saveVehicle(Vehicle vehicle) {
        // Stamping the current login is what lets getAllVehicle and getIsUsedVehicle find the new
        // vehicle; updateVehicle does not restamp it.
        vehicle.setLogin_name(VehicleManagerWebService.getLoginName());
        mVehicleDao.save(vehicle);
    }

    public void updateVehicle(Vehicle mVehicle) {
        mVehicleDao.saveOrUpdate(mVehicle);
    }

    /**
     * 清空本地数据库车辆数据
     */
    public void deleteAllVehicle() {
        // Deletes the vehicles of every login, not just the signed-in one.
        for (Vehicle v : mVehicleDao.GetAll())
            mVehicleDao.delete(v);
    }

    public void deleteVehicle(String vehicle_id) {
        Vehicle v = mVehicleDao.getById(vehicle_id);
        mVehicleDao.delete(v);
    }

    /**
     * 将本地车辆数据装换成为服务器格式的车辆数据
     */
    public List<VehicleInfo> getVehicleInfoList() {
        List<Vehicle> vehicleList = getAllVehicle();
        List<VehicleInfo> vehicleInfoList = new ArrayList<>();
        for (Vehicle v : vehicleList) {
            VehicleInfo vi = new VehicleInfo();
            vi.setVehicle_id(v.getVehicle_id());
            vi.setVehicle_no(v.getVehicle_no());
            vi.setGbos_relation_code(v.getGbos_relation_code());
            vi.setIs_used(v.getIs_used());
            vi.setUpdate_time(v.getUpdate_time());
            // The login name comes from the current session, not from the stored row.
            vi.setLogin_name(VehicleManagerWebService.getLoginName());
            vehicleInfoList.add(vi);
        }
        return vehicleInfoList;
    }

    public void saveServerVehicleInfoList2DB(List<VehicleInfo> data) {
        // The server list fully replaces local data: every vehicle is deleted first, then each
        // entry is saved as a new row stamped with the current login, so an empty list leaves no
        // vehicles.
        deleteAllVehicle();
        for (VehicleInfo vi : data) {
            Vehicle v = null;

            if (v == null) {
                v = new Vehicle();
                v.setVehicle_id(vi.getVehicle_id());
                v.setVehicle_no(vi.getVehicle_no());
                v.setGbos_relation_code(vi.getGbos_relation_code());
                v.setIs_used(vi.getIs_used());
                v.setUpdate_time(vi.getUpdate_time());
                v.setLogin_name(VehicleManagerWebService.getLoginName());
                mVehicleDao.save(v);
            }
        }
    }

    public List<Vehicle> getUnBindVehicleList() {
        return mVehicleDao.getUnBindVehicleList();
    }
}
