// Stand-in for the sdcl utility library: callback that receives a server call's answer.
package com.sdcl.net;

public interface OnHttpbackLinstener {
	void onBack(HttpRsq rsq);
}
