/*
 * Shows House entries as a single-selection list: each row shows the House's
 * getClientDecordteplace() text, a check image and green text for the selected row, and a message
 * icon when msg is above zero. The adapter keeps its own list field, and getCount, getItem and
 * getView all read it instead of ArrayAdapter's internal storage. setSelectedItem clears every
 * flag, sets one and redraws.
 */
package com.evvimex.customerlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvimex.customerlib.R;
import com.evvimex.lib.entity.House;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainItemsAdapter extends ArrayAdapter<House> {
	private LayoutInflater mInflater;
	private List<House> list;
	private Context mContext;

	/**
	 * A null or empty argument gets a fresh list; otherwise the caller's list is used directly, so
	 * the caller's later edits show up after a redraw.
	 */
	public MainItemsAdapter(Context context, int item_layoutId, ArrayList<House> al) {
		super(context, item_layoutId);
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		if (al == null || al.size() < 1) {
			this.list = new ArrayList<House>();
		} else {
			this.list = al;
		}

	}

	/**
	 * The position must be within the list, or get throws before the redraw; only one House ends
	 * up checked.
	 */
	public void setSelectedItem(int position) {
		for (House house : this.list) {
			house.checked = false;
		}

		this.list.get(position).checked = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Copies the entries into the held list but does not redraw; callers must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(List<House> lt) {
		list.clear();
		if (lt != null && lt.size() > 0) {
			list.addAll(lt);
		}
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public House getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderCategory holder;
		if (convertView == null) {
			holder = new ViewHolderCategory();

			convertView = mInflater.inflate(R.layout.it_main_item2, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.it_name);
			holder.msg = (ImageView) convertView.findViewById(R.id.it_msg_icon);
			holder.img = (ImageView) convertView.findViewById(R.id.it_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderCategory) convertView.getTag();

		}

		House info = list.get(position);

		holder.name.setText(info.getClientDecordteplace());
		if (info.checked) {
			holder.img.setVisibility(View.VISIBLE);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.main_green));
		} else {
			holder.img.setVisibility(View.GONE);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.text_666));
		}
		if (info.msg > 0) {
			holder.msg.setVisibility(View.VISIBLE);
		} else {
			holder.msg.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolderCategory {
		public ImageView img;
		public TextView name;
		public ImageView msg;
	}

}
