/*
 * Shows the inspection items of one house, passed in the "House" extra, as an expandable list of
 * groups. Tapping an item opens CheckPunishDetailActivity with that item and the house. onCreate
 * first shows the locally cached list so something appears at once, and every onResume fetches
 * from the server and replaces the list on success.
 */
package com.evvimex.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.R;
import com.evvimex.lib.adapter.CheckPunishListAdapter;
import com.evvimex.lib.entity.CheckPunishChild;
import com.evvimex.lib.entity.CheckPunishGroup;
import com.evvimex.lib.entity.House;
import com.evvimex.lib.face.CheckPunishFace;
import com.evvimex.lib.utils.TitleUtils;

import java.util.ArrayList;
import java.util.List;

//巡检项列表，extra "House"
public class CheckPunishListActivity extends BaseActivity {
	private House house;
	private ExpandableListView listView;
	/**
	 * groups is whatever list is on screen. The click handler reads from it, and requestResult
	 * uses it to stay quiet when offline with data showing.
	 */
	private ArrayList<CheckPunishGroup> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_check_punish_list);
		house = (House) getIntent().getSerializableExtra("House");
		TitleUtils.IniTitle(this, house.getClientDecordteplace(), null);
		listView = (ExpandableListView) findViewById(R.id.elv_check);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				startActivity(new Intent(CheckPunishListActivity.this, CheckPunishDetailActivity.class)
						.putExtra(CheckPunishChild.serialName, groups.get(groupPosition).children.get(childPosition))
						.putExtra("House", house));
				return true;
			}
		});
		show(new CheckPunishFace(this).getLocalList(house.getBillno()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		new CheckPunishFace(this).getList(house.getBillno(), new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				if (requestResult(CheckPunishListActivity.this, rsq, groups)) {
					// On success, rsq.data is the ArrayList that BaseFace.map built from the JSON
					// array. A null value leaves the old list in place.
					show((ArrayList<CheckPunishGroup>) rsq.data);
				}
			}
		});
	}

	private void show(ArrayList<CheckPunishGroup> list) {
		// The local cache is null until a fetch has succeeded.
		if (list == null) {
			return;
		}
		groups = list;
		List<List<CheckPunishChild>> data = new ArrayList<List<CheckPunishChild>>();
		for (CheckPunishGroup group : groups) {
			data.add(group.children);
		}
		listView.setAdapter(new CheckPunishListAdapter(this, data, groups));
		// A new adapter starts collapsed, so every group is expanded to show all items.
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
	}
}
