// Stand-in for the AMap SDK: error of a map call (error code 0 = success).
package com.amap.api.maps;

public class AMapException extends Exception {
	private final int code;

	public AMapException() { this(0, "success"); }

	public AMapException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getErrorCode() { return code; }
	public String getErrorMessage() { return getMessage(); }
}
