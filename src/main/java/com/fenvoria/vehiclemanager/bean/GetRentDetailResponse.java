package com.fenvoria.vehiclemanager.bean;

import java.util.List;

/**
 * 用车详情（取消用车审批）：分组标题及其下的各项
 */
public class GetRentDetailResponse extends BaseResponse {
	private List<TitleValue1> rent_detail;
	private boolean can_cancel;

	public List<TitleValue1> getRent_detail() {
		return rent_detail;
	}

	public void setRent_detail(List<TitleValue1> rent_detail) {
		this.rent_detail = rent_detail;
	}

	public boolean isCan_cancel() {
		return can_cancel;
	}

	public void setCan_cancel(boolean can_cancel) {
		this.can_cancel = can_cancel;
	}

	public static class TitleValue1 {
		private String title;
		private List<TitleValue2> value;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public List<TitleValue2> getValue() {
			return value;
		}

		public void setValue(List<TitleValue2> value) {
			this.value = value;
		}
	}

	public static class TitleValue2 {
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
