/*
 * Adapter for a plain list of inspection flow steps. Each row is one line of text with the
 * handler's name, the formatted time, and the status text from CheckPunishListAdapter.getStatus.
 */
package com.evvimex.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvimex.lib.entity.CheckPunishFlowInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** 巡检流程：处理人、时间、状态 */
public class CheckPunishFlowAdapter extends BaseAdapter {
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private Context mContext;
	private List<CheckPunishFlowInfo> list = new ArrayList<CheckPunishFlowInfo>();

	public CheckPunishFlowAdapter(Context context, int type) {
		mContext = context;
	}

	public void setList(List<CheckPunishFlowInfo> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing. setList
		// does not refresh the view itself, so callers must call notifyDataSetChanged.
		this.list = list == null ? new ArrayList<CheckPunishFlowInfo>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CheckPunishFlowInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		CheckPunishFlowInfo info = list.get(position);
		((TextView) convertView).setText(info.username + "  " + format.format(info.time) + "  "
				+ CheckPunishListAdapter.getStatus(info.status));
		return convertView;
	}
}
