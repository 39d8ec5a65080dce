// Stand-in for the sdcl utility library: the answer of one server call (error 1 = success).
package com.sdcl.net;

public class HttpRsq {
	public int error;
	public String errmsg;
	public Object data;
}
