/*
 * Serializable branch office record with a code and a name, filled from server JSON by
 * BaseFace.map through the field names.
 */
package com.evvimex.lib.entity;

import java.io.Serializable;

//分公司
public class Area implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
