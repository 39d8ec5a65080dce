/*
 * Fetches the inspection flow entries of one bill item, either from the local cache through
 * getLocal or from the server through post, with the same table, path and key in both calls, so
 * the two address the same entry.
 */
package com.evvimex.lib.face;

import android.content.Context;

import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.entity.CheckPunishFlowInfo;

import java.util.List;

//巡检流程
public class CheckPunishDetailFace extends BaseFace {
	private static final String PATH = "check/flow";

	public CheckPunishDetailFace(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	public List<CheckPunishFlowInfo> getLocalList(String billno, String itemid) {
		// The key joins both ids with a dash: billno A7 and itemid 5 give A7-5. getList builds the
		// key the same way.
		return (List<CheckPunishFlowInfo>) getLocal(TabDBHelper.TABLE_NAME_CheckPunish_Detail, PATH, billno + "-" + itemid,
				CheckPunishFlowInfo.class);
	}

	public void getList(String billno, String itemid, OnHttpbackLinstener l) {
		post(PATH, TabDBHelper.TABLE_NAME_CheckPunish_Detail, billno + "-" + itemid, CheckPunishFlowInfo.class, l,
				"billno", billno, "itemid", itemid);
	}
}
