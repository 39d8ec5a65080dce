/*
 * Serializable house record passed between screens in the "House" extra. billno keys its
 * inspection list and the cache. The two dates are longs, which BaseFace.map fills with getLong.
 */
package com.evvimex.lib.entity;

import java.io.Serializable;

//房屋
public class House implements Serializable {
	private static final long serialVersionUID = 1L;
	private String billno;
	private String clientDecordteplace;
	private String clientHousesAdd;
	private long intendedcompletiondate;
	private long commencementdate;
	public boolean checked;
	public int msg;

	public String getBillno() {
		return billno;
	}

	public String getClientDecordteplace() {
		return clientDecordteplace;
	}

	public String getClientHousesAdd() {
		return clientHousesAdd;
	}

	public long getIntendedcompletiondate() {
		return intendedcompletiondate;
	}

	public long getCommencementdate() {
		return commencementdate;
	}
}
