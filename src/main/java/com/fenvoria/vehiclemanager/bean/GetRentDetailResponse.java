/*
 * Adds to BaseResponse a list of titled groups, each holding its own rows, plus a flag saying
 * whether cancelling is allowed.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

/**
 * 用车详情（取消用车审批）：分组标题及其下的各项
 */
public class GetRentDetailResponse extends BaseResponse {
	private List<TitleGroup> rent_detail;
	/**
	 * A primitive boolean, so it reads false until set.
	 */
	private boolean can_cancel;

	public List<TitleGroup> getRent_detail() {
		return rent_detail;
	}

	public void setRent_detail(List<TitleGroup> rent_detail) {
		this.rent_detail = rent_detail;
	}

	public boolean isCan_cancel() {
		return can_cancel;
	}

	public void setCan_cancel(boolean can_cancel) {
		this.can_cancel = can_cancel;
	}

	/**
	 * Static, so groups can be built on their own. Its value is a list of rows, not a single
	 * string as in TitleValue.
	 */
	public static class TitleGroup {
		private String title;
		private List<TitleValue> value;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public List<TitleValue> getValue() {
			return value;
		}

		public void setValue(List<TitleValue> value) {
			this.value = value;
		}
	}

	/**
	 * Has the same fields as GetApproveDetailResponse.TitleValue but is a separate type, so a list
	 * of one cannot be assigned to a list of the other.
	 */
	public static class TitleValue {
		private String title;
		private String value;
		private String time;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
