/*
 * Pairs a month label kept as a string with a fee figure kept as a double.
 */
package com.fenvoria.vehiclemanager.bean;

public class FeeByMonth {
	private String fee_month;
	private double fee_month_number;

	public String getFee_month() {
		return fee_month;
	}

	public void setFee_month(String fee_month) {
		this.fee_month = fee_month;
	}

	public double getFee_month_number() {
		return fee_month_number;
	}

	public void setFee_month_number(double fee_month_number) {
		this.fee_month_number = fee_month_number;
	}

}
