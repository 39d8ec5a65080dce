/*
 * Reads the local photos stored for one inspection item, under the key "billno-itemId" with the
 * group name "projectPatrolInfo".
 */
package com.evvimex.lib.common;

import android.content.Context;

import com.evvimex.lib.entity.ImgInfo;
import com.evvimex.lib.face.LocalImgFace2;

import java.util.ArrayList;

public class UIHelper {
	/** 巡检项已上传、待提交的本地图片 */
	public static ArrayList<ImgInfo> getLocImgData(Context context, String billno, String itemId) {
		return new LocalImgFace2(context).getList(billno + "-" + itemId, "projectPatrolInfo");
	}
}
