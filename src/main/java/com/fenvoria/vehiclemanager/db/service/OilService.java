/*
 * Copies fuel records fetched from the server (OilListItem) into local Oil rows for one vehicle.
 * Each record's oil id decides between insert and update, and after each write the record's fuel
 * type name and station name are added to the signed-in user's lookup tables if missing. Most
 * other methods pass straight through to OilDao; deleteAllOil removes only the current login's
 * rows, and getUnsubmitedOilList drops rows without a vehicle. The current login is read from
 * VehicleManagerWebService.getLoginName() wherever it is needed.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;
import android.text.TextUtils;

import com.fenvoria.vehiclemanager.bean.OilListItem;
import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.bean.OilType;
import com.fenvoria.vehiclemanager.db.bean.Station;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.dao.OilDao;
import com.fenvoria.vehiclemanager.db.dao.OilTypeDao;
import com.fenvoria.vehiclemanager.db.dao.StationDao;
import com.fenvoria.vehiclemanager.db.dao.VehicleDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * @Title: OilService
 * @Package com.fenvoria.vehiclemanager.db.service
 */
public class OilService {
    private Context mContext;
    private OilDao mOilDao;
    private VehicleDao mVehicleDao;
    private StationDao mStationDao;
    private OilTypeDao mOilTypeDao;

    public OilService(Context context) {
        this.mContext = context;
        this.mOilDao = new OilDao(context);
        this.mVehicleDao = new VehicleDao(context);
        this.mStationDao = new StationDao(context);
        this.mOilTypeDao = new OilTypeDao(context);
    }

    /**
     * The vehicle is resolved once for the whole batch, and with a null vehicleId every record is
     * linked to a null vehicle. An empty list writes nothing.
     */
    public void saveOilListByVehicle(List<OilListItem> data, String vehicleId) {
        Vehicle vehicle = null;
        if (vehicleId != null) {
            vehicle = mVehicleDao.getById(vehicleId);
        }
        for (OilListItem oli : data) {
            // The server oil id decides the branch: with no local row the record is inserted with
            // new local keys, otherwise the stored row is overwritten in place.
            Oil o = mOilDao.getByOilId(oli.getOil_id());
            if (o == null) {
                o = new Oil();
                // Only new rows get a random local id and the current login name; the update
                // branch keeps the stored values of both.
                o.setLoc_id(UUID.randomUUID().toString());
                o.setLogin_name(VehicleManagerWebService.getLoginName());
                o.setOil_id(oli.getOil_id());
                o.setVehicle(vehicle);
                o.setOil_time(oli.getOil_time());
                o.setOil_mileage(oli.getOil_mileage());
                o.setOil_type_name(oli.getOil_type());
                o.setOil_price(oli.getOil_price());
                o.setOil_money(oli.getOil_money());
                o.setOil_number(oli.getOil_number());
                o.setStation_name(oli.getStation_name());
                o.setUpdate_time(oli.getUpdate_time());
                // Server records are flagged as submitted, so getUnsubmitedOilList, which asks the
                // DAO for rows with the flag false, does not send them back.
                o.setIs_submit(true);
                o.setData_type(1000);
                o.setIs_used(oli.getIs_used());
                mOilDao.save(o);
                saveOilTypeAndStation(o);
            } else {
                o.setOil_id(oli.getOil_id());
                o.setVehicle(vehicle);
                o.setOil_time(oli.getOil_time());
                o.setOil_mileage(oli.getOil_mileage());
                o.setOil_type_name(oli.getOil_type());
                o.setOil_price(oli.getOil_price());
                o.setOil_money(oli.getOil_money());
                o.setOil_number(oli.getOil_number());
                o.setStation_name(oli.getStation_name());
                o.setUpdate_time(oli.getUpdate_time());
                o.setIs_submit(true);
                o.setData_type(1000);
                o.setIs_used(oli.getIs_used());
                mOilDao.saveOrUpdate(o);
                saveOilTypeAndStation(o);
            }
        }
    }

    /**
     * Runs after every save in saveOilListByVehicle. TextUtils.isEmpty treats null and "" alike,
     * so a record with no type or station name adds nothing. An entry is created only when the DAO
     * finds none for this login and name, so ten records naming one station yield one Station row.
     */
    private void saveOilTypeAndStation(Oil o) {
        if (!TextUtils.isEmpty(o.getOil_type_name())) {
            List<OilType> otl = mOilTypeDao.GetByLoginNameAndOilTypeName(VehicleManagerWebService.getLoginName(), o.getOil_type_name());
            if (otl.isEmpty()) {
                OilType ot = new OilType();
                ot.setLogin_name(VehicleManagerWebService.getLoginName());
                ot.setOil_type_id(UUID.randomUUID().toString());
                ot.setOil_type_name(o.getOil_type_name());
                // The update time is the device clock when the entry is created, not the record's
                // own update time, formatted to the second on a 24-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String update_time = sdf.format(date);
                ot.setUpdate_time(update_time);
                mOilTypeDao.save(ot);
            }
        }
        if (!TextUtils.isEmpty(o.getStation_name())) {
            List<Station> sl = mStationDao.GetByLoginNameAndStationName(VehicleManagerWebService.getLoginName(), o.getStation_name());
            if (sl.isEmpty()) {
                Station s = new Station();
                s.setLogin_name(VehicleManagerWebService.getLoginName());
                // A station learned from a fuel record has no coordinates, so latitude and
                // longitude are stored as empty strings.
                s.setStation_lat("");
                s.setStation_lng("");
                s.setStation_name(o.getStation_name());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String update_time = sdf.format(date);
                s.setUpdate_time(update_time);
                mStationDao.save(s);
            }
        }
    }

    public void deleteAllOil() {
        // Loads every row and filters in memory, so rows of other logins stay in the table.
        List<Oil> oilList = mOilDao.GetAll();
        for (Oil o : oilList) {
            if (o.getLogin_name().equals(VehicleManagerWebService.getLoginName())) {
                mOilDao.delete(o);
            }
        }
    }

    public List<Oil> getOilListByVehicleId(String vehicle_id) {
        return mOilDao.getByVehicleIdOrderByTimeD(vehicle_id);
    }

    public void saveOil(Oil oil) {
        mOilDao.save(oil);
    }

    public void updateOil(Oil oil) {
        mOilDao.saveOrUpdate(oil);
    }

    public List<Oil> getUnsubmitedOilList() {
        List<Oil> oilList = mOilDao.getByIsSubmit(false);
        List<Oil> ol = new ArrayList<>();
        for (Oil o : oilList) {
            // Rows without a vehicle are dropped: of three unsubmitted rows where one has no
            // vehicle, two are returned.
            if (o.getVehicle() != null)
                ol.add(o);
        }
        return ol;
    }

    public Oil getOilById(String oil_id) {
        // Uses the String key of OilDao.getById, whereas getOilByOilId matches the int oil id
        // carried by server records.
        return mOilDao.getById(oil_id);
    }

    public List<Oil> getAllOilList() {
        return mOilDao.GetAll();
    }

    public Oil getOilByOilId(int oilId) {
        return mOilDao.getByOilId(oilId);
    }
}
