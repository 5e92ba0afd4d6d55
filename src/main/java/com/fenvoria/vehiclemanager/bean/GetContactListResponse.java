/*
 * List response of ContactInfo. person_list is public, so it can be read directly as well as
 * through the getter.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetContactListResponse extends Response<List<ContactInfo>> {
	public List<ContactInfo> person_list;

	public List<ContactInfo> getPerson_list() {
		return person_list;
	}

	public void setPerson_list(List<ContactInfo> person_list) {
		this.person_list = person_list;
	}
}
