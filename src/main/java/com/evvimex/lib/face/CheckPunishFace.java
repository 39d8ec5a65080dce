/*
 * Loads a bill's inspection groups with their check items, and submits inspection results. Both
 * the cached answer and the server answer are JSON objects with groups and items arrays. groups
 * maps them into CheckPunishGroup objects, each holding the CheckPunishChild items whose parentId
 * equals its id. getList wraps the caller's listener, so the listener receives that grouped list
 * in rsq.data instead of the raw JSON.
 */
package com.evvimex.lib.face;

import android.content.Context;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.entity.CheckPunishChild;
import com.evvimex.lib.entity.CheckPunishGroup;

import org.json.JSONObject;

import java.util.ArrayList;

//巡检项：分组及其检查项
public class CheckPunishFace extends BaseFace {
	private static final String PATH = "check/list";

	public CheckPunishFace(Context context) {
		super(context);
	}

	public ArrayList<CheckPunishGroup> getLocalList(String billno) {
		return groups(getLocal(TabDBHelper.TABLE_NAME_CheckPunish, PATH, billno, null));
	}

	public void getList(String billno, final OnHttpbackLinstener l) {
		post(PATH, TabDBHelper.TABLE_NAME_CheckPunish, billno, null, new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				// The raw data is replaced before the caller sees it, so the caller gets either a
				// grouped list or null.
				rsq.data = groups(rsq.data);
				l.onBack(rsq);
			}
		}, "billno", billno);
	}

	/** json: [{"itemid":5,"imgids":[11,12],"status":1}] */
	public void subCheckPunish(String billno, String json, OnHttpbackLinstener l) {
		post("check/submit", null, null, null, l, "billno", billno, "json", json);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<CheckPunishGroup> groups(Object data) {
		// Null or non-object data, such as the answer of a failed request, yields null rather than
		// an empty list.
		if (!(data instanceof JSONObject)) {
			return null;
		}
		try {
			ArrayList<CheckPunishGroup> groups = (ArrayList<CheckPunishGroup>) map(((JSONObject) data).get("groups"), CheckPunishGroup.class);
			ArrayList<CheckPunishChild> items = (ArrayList<CheckPunishChild>) map(((JSONObject) data).get("items"), CheckPunishChild.class);
			for (CheckPunishGroup group : groups) {
				for (CheckPunishChild item : items) {
					// An item is added to every group whose id equals its parentId. An item with
					// no matching group is dropped.
					if (item.parentId == group.id) {
						group.children.add(item);
					}
				}
			}
			return groups;
		} catch (Exception e) {
			return null;
		}
	}
}
