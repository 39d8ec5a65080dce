/*
 * Tests the main screen for logged-in users: switching houses from the title, the single-house
 * title, the complaint prompt and form, the update check, device location, and offline-map
 * download by network type. main logs in and waits for the title's search icon to show, which the
 * tests take as the screen having loaded. network replaces the active connection
 * ConnectivityManager reports. logged searches the ULog tag for an exact message, which is how the
 * map test follows download progress.
 */
package com.evvimex.lruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.evvimex.customerlib.R;
import com.evvimex.customerlib.activity.MainActivity;
import com.evvimex.customerlib.activity.SettingActivity;
import com.evvimex.customerlib.view.ComplainDialog;
import com.evvimex.lib.activity.AddComplainActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.utils.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** Main screen, complaint prompt, update check, location, offline map. */
public class MainJobsTest extends AppCase {

	private MainActivity main(String phone) throws Exception {
		login(phone, "123456");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.az_title_include_search_img).isShown());
		return a;
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets a connected network of the given type as the active one, so code reading the active
	 * network sees mobile or Wi-Fi as chosen.
	 */
	private void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void severalHousesAreSwitchedFromTheTitle() throws Exception {
		MainActivity a = main("13800000001");
		assertEquals("天河花园 3栋 1201", text(a, R.id.az_title_include_txt));
		a.findViewById(R.id.az_title_include_layout).performClick();
		assertShown(true, a.findViewById(R.id.items_layout));
		ListView items = (ListView) a.findViewById(R.id.lv_items);
		// Position 1 picks the second house. The dropdown closes, and the title, address, date and
		// grid all follow that house, whose grid has a single cell.
		items.performItemClick(null, 1, 1);
		assertShown(false, a.findViewById(R.id.items_layout));
		assertEquals("海珠雅苑 5栋 802", text(a, R.id.az_title_include_txt));
		assertEquals("广州市海珠区江南大道 20 号", text(a, R.id.name));
		assertEquals("2024/12/20", text(a, R.id.gq));
		assertEquals(1, ((android.widget.GridView) a.findViewById(R.id.at_house_detail_grid)).getAdapter().getCount());
		a.findViewById(R.id.az_title_include_search_img).performClick();
		assertEquals(SettingActivity.class.getName(), target(nextIntent()));
	}

	@Test
	public void oneHouseShowsTheAppName() throws Exception {
		MainActivity a = main("13800000002");
		// With one house the title falls back to the app name and the dropdown icon is hidden.
		assertEquals(app.getString(R.string.app_name), text(a, R.id.az_title_include_txt));
		assertShown(false, a.findViewById(R.id.az_title_include_icon));
	}

	@Test
	public void complaintPromptOpensTheFormUntilTickedAway() throws Exception {
		main("13800000001");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof ComplainDialog && prompt.isShowing());
		((CheckBox) prompt.findViewById(R.id.at_complain_get_check)).setChecked(true);
		prompt.findViewById(R.id.at_complain_get_txt).performClick();
		Intent i = nextIntent();
		assertEquals("GZ001", i.getStringExtra("billno"));
		AddComplainActivity form = open(AddComplainActivity.class, i);
		form.submit(null);
		waitToast("请输入投诉内容");
		((TextView) form.findViewById(com.evvimex.lib.R.id.form_edt1)).setText("墙面开裂");
		form.submit(null);
		waitFor(() -> form.isFinishing());
		// The stub server records a complaint as userid|billno|text.
		assertEquals("101|GZ001|墙面开裂", server.complaints.get(0));
		Robolectric.buildActivity(MainActivity.class).setup();
		// A second main screen must show a ConfirmDialog other than the first prompt. The loop
		// checks that every shown dialog is either that prompt or not a ComplainDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != prompt);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(d == prompt || !(d instanceof ComplainDialog));
		}
	}

	@Test
	public void updateCheckOffersANewerVersionAndTellsWhenAskedOtherwise() throws Exception {
		MainActivity a = main("13800000002");
		// With the default installed version, the server's 2.0 is offered, and the positive button
		// opens its download URL.
		a.chkUpdate(false);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ConfirmDialog d = (ConfirmDialog) ShadowDialog.getLatestDialog();
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Intent i = nextIntent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://localhost:" + port() + "/download/lrclient-2.0.lrcustomer", i.getDataString());
		// Setting the installed versionName to 2.0 makes it equal to the offer. Then the check
		// with true toasts that it is up to date, while the check with false shows no toast.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		a.chkUpdate(true);
		waitToast("当前已是最新版本");
		ShadowToast.reset();
		a.chkUpdate(false);
		settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeviceLocationBecomesTheCurrentLocation() throws Exception {
		main("13800000002");
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(23.1);
		l.setLongitude(113.3);
		// A fix simulated through the shadow LocationManager must reach
		// BaseApplication.currentLocation. The longitude is compared with a 1e-9 tolerance.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		waitFor(() -> BaseApplication.currentLocation != null);
		assertEquals(113.3, BaseApplication.currentLocation.longitude, 1e-9);
	}

	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ULog")) {
			if (item.msg.equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theAreasCityMapDownloadsOnWifiOnly() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("广州市");
		address.setAddressLine(0, "广东省广州市越秀区");
		// GeocodeSearch is constructed before its geocoder field is read. The shadow set on that
		// Geocoder answers any reverse lookup with the prepared address.
		new GeocodeSearch(app);
		shadowOf((Geocoder) field(GeocodeSearch.class, "geocoder")).setFromLocation(Collections.singletonList(address));
		network(ConnectivityManager.TYPE_MOBILE);
		main("13800000002");
		// On mobile data the first status message is logged but the download-start message never
		// is. A new main screen on Wi-Fi runs the download through to completion.
		waitFor(() -> logged("下载状态:未下载"));
		assertFalse(logged("开始下载离线地图"));
		network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> logged("下载状态:安装完成"));
		assertTrue(logged("离线地图下载完成"));
	}
}
