/*
 * Fetches the branch office list from "area/list". getList posts with no form fields and caches a
 * successful answer in the area table. getLocalList reads that cache back as a List of Area, or
 * null when nothing is cached.
 */
package com.evvimex.lib.face;

import android.content.Context;

import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.entity.Area;

import java.util.List;

public class AreaFace extends BaseFace {
	private static final String PATH = "area/list";

	public AreaFace(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	public List<Area> getLocalList() {
		return (List<Area>) getLocal(TabDBHelper.TABLE_NAME_AREA, PATH, "", Area.class);
	}

	public void getList(OnHttpbackLinstener l) {
		post(PATH, TabDBHelper.TABLE_NAME_AREA, "", Area.class, l);
	}
}
