/*
 * Adapter with one cell per entry in MODULES, which holds a single entry, the acceptance check.
 * Each cell is an 80dp green text view that opens CheckPunishListActivity for the house given to
 * the constructor.
 */
package com.evvimex.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdcl.utils.KScreen;
import com.evvimex.lib.R;
import com.evvimex.lib.activity.CheckPunishListActivity;
import com.evvimex.lib.entity.House;

/** 房屋的功能模块：验收检查 */
public class HouseDetailAdapter extends BaseAdapter {
	private static final String[] MODULES = { "验收检查" };
	private Context mContext;
	private House house;

	public HouseDetailAdapter(Context context, House house) {
		mContext = context;
		this.house = house;
	}

	@Override
	public int getCount() {
		return MODULES.length;
	}

	@Override
	public Object getItem(int position) {
		return MODULES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a fresh cell; convertView is not reused.
		TextView cell = new TextView(mContext);
		cell.setText(MODULES[position]);
		cell.setGravity(Gravity.CENTER);
		cell.setHeight(KScreen.dip2px(mContext, 80));
		cell.setBackgroundColor(mContext.getResources().getColor(R.color.main_green));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// House is Serializable, so it travels in the extra, and CheckPunishListActivity
				// reads it back under the same "House" key.
				mContext.startActivity(new Intent(mContext, CheckPunishListActivity.class).putExtra("House", house));
			}
		});
		return cell;
	}
}
