/*
 * Reads the house list from the local cache or requests it from house/list. Both use
 * TABLE_NAME_HOUSE and an empty key, and the request sends no form fields.
 */
package com.evvimex.lib.face;

import android.content.Context;

import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.entity.House;

import java.util.List;

public class HouseFace extends BaseFace {
	private static final String PATH = "house/list";

	public HouseFace(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	public List<House> getLocalList() {
		return (List<House>) getLocal(TabDBHelper.TABLE_NAME_HOUSE, PATH, "", House.class);
	}

	public void getList(OnHttpbackLinstener l) {
		post(PATH, TabDBHelper.TABLE_NAME_HOUSE, "", House.class, l);
	}
}
