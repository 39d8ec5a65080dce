/*
 * Shows check results as an expandable list, one group per inner list of `mData` and one child row
 * per `CheckPunishChild`. Group titles come from `mGroups` at the same index, while group and
 * child counts come only from `mData`. Each child row gets a status label from `getStatus` and a
 * colour picked from its status code. Whether the label shows depends on this child and on a scan
 * of every child in every group. Row views are recycled through holder objects stored as the view
 * tag.
 */
package com.evvimex.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdcl.utils.ULogger;
import com.evvimex.lib.R;
import com.evvimex.lib.entity.CheckPunishChild;
import com.evvimex.lib.entity.CheckPunishGroup;

import java.util.List;

public class CheckPunishListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * One inner list per group. Its outer size is the group count, and `checkIsAllHaveZhengGai`
	 * walks every element of it.
	 */
	private List<List<CheckPunishChild>> mData;
	private LayoutInflater mInflater;
	/**
	 * Read only in `getGroupView`, by the same index as `mData`, so both lists must line up group
	 * for group.
	 */
	private List<CheckPunishGroup> mGroups;
	
	public CheckPunishListAdapter(Context context, List<List<CheckPunishChild>> data,List<CheckPunishGroup> groups) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		mGroups=groups;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).size();
	}

	@Override
	public List<CheckPunishChild> getGroup(int groupPosition) {
		// Returns the group's child list, not its `CheckPunishGroup`, and `getChild` indexes into
		// it.
		return mData.get(groupPosition);
	}

	@Override
	public CheckPunishChild getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so the first child of every group has id 0;
		// `hasStableIds` returning false tells the list not to rely on these ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ai_checkpunish_group, null);
			holder = new GroupViewHolder();
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Any failure while binding is logged and swallowed, so a recycled row keeps the title and
		// arrow it showed before.
		try {
			CheckPunishGroup group = mGroups.get(groupPosition);
			// Concatenating with "" turns a null name into the text "null" instead of throwing.
			holder.tvGroupName.setText(group.name+"");
			ImageView parentImageViw = (ImageView) convertView.findViewById(R.id.iv_arrow);
			if(isExpanded) {
				parentImageViw.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_listextend_sel));
			} else {
				parentImageViw.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_listextend_nor));
			}
		}catch(Exception e){
			ULogger.e(e.toString());
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ai_checkpunish_child, null);
			holder = new ChildViewHolder();
			holder.tvChildName = (TextView) convertView.findViewById(R.id.tv_childname);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		try{
			CheckPunishChild child = getChild(groupPosition, childPosition);
			holder.tvChildName.setText(child.name);

			// Status 0 is green and -1 is red; 1, 2 and any other code use the grey `text_999`
			// colour.
			if(child.status == 0){
				holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.main_green));
			}else if(child.status == -1){
				holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.main_red));
			}else{
				holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_999));
			}
			holder.tvStatus.setText(getStatus(child.status));

			// Hide the status when every item is rectified (0) or passed (1), or this item passed
			if(checkIsAllHaveZhengGai(0) || checkIsAllHaveZhengGai(1) ||
					child.status == 1){
				// Each child bind runs the full scan twice, once per status, so binding cost grows
				// with the total number of children.
				holder.tvStatus.setVisibility(View.INVISIBLE);
			}else {
				holder.tvStatus.setVisibility(View.VISIBLE);
			}

		}catch(Exception e){
			ULogger.e(e.toString());
		}

		return convertView;
	}

	/**
	 * Maps -1, 0, 1 and 2 to fixed labels; any other code falls through to the default, which is
	 * the same label as 1.
	 */
	public static String getStatus(int status){
		String rtn="合格";
		switch (status){
			case -1:
				rtn="不合格";
				break;
			case 0:
				rtn="已整改";
				break;
			case 1:
				rtn="合格";
				break;
			case 2:
				rtn="未提交";
				break;
		}
		return rtn;
	}

	/**
	 * Counts all children and those with the given status, and returns whether the two counts are
	 * equal. Example: statuses {0,0} and {0} give 3 of 3, so the result is true. With no data both
	 * counts are 0, so the result is also true.
	 */
	private Boolean checkIsAllHaveZhengGai(int status){
		int num=0;
		int numAll=0;
		if(mData!=null&&mData.size()>0){
			for(int i=0;i<mData.size();i++){
				List<CheckPunishChild> tempList=mData.get(i);
				for(int j=0;j<tempList.size();j++){
					numAll++;
					CheckPunishChild temp=tempList.get(j);
					if(temp.status==status){
						num++;
					}
				}
			}
		}
		return num==numAll;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		public TextView tvGroupName;
	}

	private class ChildViewHolder {
		public TextView tvChildName;
		public TextView tvStatus;
	}
}
