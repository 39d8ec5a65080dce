/*
 * Drives the check-item screens under Robolectric against the local stub server, logged in as the
 * owner and manager accounts the test names refer to. fetch turns a callback-style face call into
 * a blocking one and returns the response data. detail uses it to find a house and a check item by
 * bill number and item id. It then builds the detail activity with both as extras and waits until
 * the flow list has loaded. buttons and assertNewestFlow then check which bottom buttons show and
 * what the server holds as the latest flow after each action.
 */
package com.evvimex.lruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvimex.customerlib.activity.MainActivity;
import com.evvimex.lib.R;
import com.evvimex.lib.activity.AddPhotoActivity;
import com.evvimex.lib.activity.CheckPunishDetailActivity;
import com.evvimex.lib.activity.CheckPunishListActivity;
import com.evvimex.lib.common.UIHelper;
import com.evvimex.lib.entity.CheckPunishChild;
import com.evvimex.lib.entity.CheckPunishFlowInfo;
import com.evvimex.lib.entity.CheckPunishGroup;
import com.evvimex.lib.entity.House;
import com.evvimex.lib.face.CheckPunishDetailFace;
import com.evvimex.lib.face.CheckPunishFace;
import com.evvimex.lib.face.HouseFace;
import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Check items and their actions by role. */
public class CheckJobsTest extends AppCase {

	/**
	 * Blocks until the listener has fired once. The one-element array lets the anonymous listener
	 * hand the response back, since a captured local must be effectively final. Only the data
	 * field is returned, possibly null, and callers cast it to the list type the call yields.
	 */
	private Object fetch(final java.util.function.Consumer<OnHttpbackLinstener> call) throws Exception {
		final HttpRsq[] r = new HttpRsq[1];
		call.accept(new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				r[0] = rsq;
			}
		});
		waitFor(() -> r[0] != null);
		return r[0].data;
	}

	@SuppressWarnings("unchecked")
	private ActivityController<CheckPunishDetailActivity> detail(String phone, String billno, int item) throws Exception {
		login(phone, "123456");
		House house = null;
		// The last house whose billno matches is kept. With no match, house stays null and the
		// activity gets a null House extra.
		for (House h : (List<House>) fetch(l -> new HouseFace(app).getList(l))) {
			house = billno.equals(h.getBillno()) ? h : house;
		}
		CheckPunishChild child = null;
		// The same scan runs over every group's children: the last child with id equal to item
		// wins, or null if there is none.
		for (CheckPunishGroup g : (ArrayList<CheckPunishGroup>) fetch(l -> new CheckPunishFace(app).getList(billno, l))) {
			for (CheckPunishChild c : g.children) {
				child = c.id == item ? c : child;
			}
		}
		Intent i = new Intent().putExtra(CheckPunishChild.serialName, child).putExtra("House", house);
		ActivityController<CheckPunishDetailActivity> c = Robolectric.buildActivity(CheckPunishDetailActivity.class, i).setup();
		// && binds tighter than ||, so the screen counts as ready when the spinner has stopped and
		// at least one flow row exists. For item 13 only, a shown bottom bar also ends the wait
		// without any flow row.
		waitFor(() -> !((SwipeRefreshLayout) c.get().findViewById(R.id.swipe_layout)).isRefreshing() && flows(c.get()) > 0
				|| item == 13 && c.get().findViewById(R.id.rl_bottom).isShown());
		return c;
	}

	/**
	 * Throws a NullPointerException if the list has no adapter yet.
	 */
	private static int flows(Activity a) {
		return ((ListView) a.findViewById(R.id.lv_list)).getAdapter().getCount();
	}

	/**
	 * Checks the shown state of the three bottom buttons in the order confirm, upload photos,
	 * apply for acceptance.
	 */
	private void buttons(Activity a, boolean confirm, boolean upload, boolean apply) {
		assertShown(confirm, a.findViewById(R.id.btn_comfirm_is_value));
		assertShown(upload, a.findViewById(R.id.btn_upload_pic));
		assertShown(apply, a.findViewById(R.id.btn_apply_acceptance));
	}

	/**
	 * Follows the path from the main screen: the first house-grid cell opens the item list, its
	 * first child has the expected status text in main_red, and a click opens the detail with its
	 * title, punish detail, status image and two flows.
	 */
	@Test
	public void theHouseGridOpensItemsAndAnItemItsDetail() throws Exception {
		login("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.at_house_detail_grid);
		waitFor(() -> grid.getAdapter() != null);
		grid.getAdapter().getView(0, null, grid).performClick();
		CheckPunishListActivity list = (CheckPunishListActivity) next();
		ExpandableListView items = (ExpandableListView) list.findViewById(R.id.elv_check);
		waitFor(() -> items.getExpandableListAdapter() != null);
		assertEquals(2, items.getExpandableListAdapter().getGroupCount());
		TextView status = (TextView) items.getExpandableListAdapter().getChildView(0, 0, false, null, items)
				.findViewById(R.id.tv_status);
		assertEquals("不合格", status.getText().toString());
		assertEquals(list.getResources().getColor(R.color.main_red), status.getCurrentTextColor());
		// 1 is a flat list position, not a child index.
		items.performItemClick(null, 1, 0);
		CheckPunishDetailActivity d = (CheckPunishDetailActivity) next();
		assertEquals("电线穿管", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("200", ((TextView) d.findViewById(R.id.tv_punish_detail)).getText().toString());
		assertEquals(R.drawable.icon_bg_unqualified,
				shadowOf(((ImageView) d.findViewById(R.id.iv_img_status)).getDrawable()).getCreatedFromResId());
		waitFor(() -> flows(d) == 2);
		// The adapter's first item is the one checked as the newest flow.
		CheckPunishFlowInfo newest = (CheckPunishFlowInfo) ((ListView) d.findViewById(R.id.lv_list)).getAdapter().getItem(0);
		assertEquals("9001", newest.userid);
	}

	@Test
	public void ownerConfirmsAFailedItemWithUploadedPhotos() throws Exception {
		ActivityController<CheckPunishDetailActivity> c = detail("13800000001", "GZ001", 11);
		CheckPunishDetailActivity d = c.get();
		buttons(d, true, true, false);
		d.findViewById(R.id.btn_comfirm_is_value).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent photoIntent = nextIntent();
		// The photo screen's id is the billno and item id joined by a hyphen: GZ001 and 11 give
		// GZ001-11.
		assertEquals("GZ001-11", photoIntent.getStringExtra("id"));
		AddPhotoActivity photos = open(AddPhotoActivity.class, photoIntent);
		// A real 8×8 JPEG is written to the cache so the picker result points at a decodable file.
		File file = new File(app.getCacheDir(), "site.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		photos.album(null);
		// The intent album(null) started is answered with RESULT_OK and the file's Uri, as a
		// gallery app would answer it.
		shadowOf(photos).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> ((LinearLayout) photos.findViewById(R.id.photo_layout)).getChildCount() == 1);
		// The stored photo's id is read now because the submit log below must list it, and after a
		// successful submit the local rows for this item are gone.
		int imgId = UIHelper.getLocImgData(app, "GZ001", "11").get(0).getId();
		// Pausing and resuming the detail screen makes it pick up the new photo, which shows as
		// the upload button's text change.
		c.pause().resume();
		waitFor(() -> d.getString(R.string.upload_wrong_pic2).equals(((Button) d.findViewById(R.id.btn_upload_pic)).getText().toString()));
		// a submit the server never gets: its message, the spinner gone, the photos kept
		server.stop();
		ShadowToast.reset();
		d.findViewById(R.id.btn_comfirm_is_value).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(((Dialog) get(d, "dialog")).isShowing());
		// A fresh server from the same seed replaces the stopped one, and the login is repeated
		// before the second submit.
		server = StubServer.start(port(), seed());
		login("13800000001", "123456");
		d.findViewById(R.id.btn_comfirm_is_value).performClick();
		waitFor(() -> d.isFinishing());
		boolean logged = false;
		// The exact submit payload is looked for in the ULog output: item 11, the photo id read
		// above and status 1.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ULog")) {
			logged |= item.msg.equals("提交数据---[{\"itemid\":11,\"imgids\":[" + imgId + "],\"status\":1}]");
		}
		assertTrue(logged);
		// After success, no local photos remain for GZ001/11, and the server's newest flow has
		// status 1 by user 101.
		assertEquals(0, UIHelper.getLocImgData(app, "GZ001", "11").size());
		assertNewestFlow("GZ001", "11", 1, "101");
	}

	@SuppressWarnings("unchecked")
	private void assertNewestFlow(String billno, String item, int status, String userid) throws Exception {
		// Reads the flows straight from the server rather than from the screen. An empty list
		// would throw IndexOutOfBoundsException at get(0).
		CheckPunishFlowInfo newest = ((List<CheckPunishFlowInfo>) fetch(l -> new CheckPunishDetailFace(app).getList(billno, item, l))).get(0);
		assertEquals(status, newest.status);
		assertEquals(userid, newest.userid);
	}

	@Test
	public void managerRefreshesThenAppliesForAcceptance() throws Exception {
		CheckPunishDetailActivity d = detail("13800000003", "GZ003", 32).get();
		buttons(d, false, false, true);
		// A status -1 submit sent directly through the face adds a flow the open screen has not
		// loaded; only the refresh below brings the count to 2.
		fetch(l -> new CheckPunishFace(app).subCheckPunish("GZ003", "[{\"itemid\":32,\"status\":-1}]", l));
		((SwipeRefreshLayout.OnRefreshListener) get(d.findViewById(R.id.swipe_layout), "mListener")).onRefresh();
		waitFor(() -> flows(d) == 2);
		d.findViewById(R.id.btn_apply_acceptance).performClick();
		waitFor(() -> d.isFinishing());
		// Applying for acceptance must leave status 0 by user 103 as the newest flow.
		assertNewestFlow("GZ003", "32", 0, "103");
	}

	@Test
	public void bottomButtonsFollowStatusAndRole() throws Exception {
		// Items 12 and 13 for the owner show only the upload button. Item 31 for the manager shows
		// none and hides the whole bottom bar.
		buttons(detail("13800000001", "GZ001", 12).get(), false, true, false);
		buttons(detail("13800000001", "GZ001", 13).get(), false, true, false);
		CheckPunishDetailActivity passedByManager = detail("13800000003", "GZ003", 31).get();
		buttons(passedByManager, false, false, false);
		assertShown(false, passedByManager.findViewById(R.id.rl_bottom));
	}
}
