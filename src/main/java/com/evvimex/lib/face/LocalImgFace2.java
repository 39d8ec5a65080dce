/*
 * Keeps, for each logged-in phone, name and id, the local images that are already uploaded. add
 * stores a file path together with its server image id. getList turns each matching row back into
 * an ImgInfo. delete removes the row for one file path.
 */
package com.evvimex.lib.face;

import android.content.Context;

import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.entity.ImgInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** 已上传、待提交的本地图片：content 为文件路径，hash 为服务器图片 id */
public class LocalImgFace2 extends BaseFace {
	public LocalImgFace2(Context context) {
		super(context);
	}

	public ArrayList<ImgInfo> getList(String id, String name) {
		ArrayList<ImgInfo> list = new ArrayList<ImgInfo>();
		for (HashMap<String, String> row : db().getList(TabDBHelper.TABLE_NAME_LOCALIMG2, phone(), name, id)) {
			// The hash column is parsed as an int, so a row whose stored id is not numeric throws
			// NumberFormatException.
			list.add(new ImgInfo(Integer.parseInt(row.get(TabDBHelper.COLUMN_NAME_HASH)), row.get(TabDBHelper.COLUMN_NAME_CONTENT)));
		}
		return list;
	}

	public void add(String id, String name, String filepath, String imgId) {
		db().add(TabDBHelper.TABLE_NAME_LOCALIMG2, phone(), name, id, filepath, imgId);
	}

	public void delete(String id, String name, String filepath) {
		db().delete(TabDBHelper.TABLE_NAME_LOCALIMG2, phone(), name, id, filepath);
	}
}
