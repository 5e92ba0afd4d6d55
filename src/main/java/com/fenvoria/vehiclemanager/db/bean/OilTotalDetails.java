/*
 * ORMLite entity for oil_total_details: each row has its own string id and points to one oil_total
 * row.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 车辆加油统计明细
 * 
 */
@DatabaseTable(tableName = "oil_total_details")
public class OilTotalDetails {
	@DatabaseField(id = true)
	private String oil_total_details_id;// 明细ID
	/**
	 * Only the oil_total id is stored, and without auto-refresh a loaded OilTotal has just its id
	 * filled.
	 */
	@DatabaseField(columnName = "oil_total_id", foreign = true)
	private OilTotal oilTotal;// 所属统计

	public String getOil_total_details_id() {
		return oil_total_details_id;
	}

	public void setOil_total_details_id(String oil_total_details_id) {
		this.oil_total_details_id = oil_total_details_id;
	}

	public OilTotal getOilTotal() {
		return oilTotal;
	}

	public void setOilTotal(OilTotal oilTotal) {
		this.oilTotal = oilTotal;
	}
}
