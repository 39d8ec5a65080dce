/*
 * Runs the house screen shared by both main activities. It shows the locally cached houses first,
 * replaces them with the server list when that arrives, and lets the user switch houses from a
 * title drop-down when there is more than one. Construction also starts a reverse geocode of the
 * stored area coordinates. Its province or city result builds the offline-map catalogue on a
 * worker thread, and the main-thread handler then starts a Wi-Fi-only download and logs its
 * progress. Location callbacks only refresh the shared current position, and callers are expected
 * to call init() after construction and stopLocation() when the host ends.
 */
package com.evvimex.customerlib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.NetWorkUtils;
import com.evvimex.customerlib.R;
import com.evvimex.customerlib.adapter.MainItemsAdapter;
import com.evvimex.customerlib.view.ComplainDialog;
import com.evvimex.customerlib.view.ComplainDialog.ClickListenerInterface;
import com.evvimex.lib.activity.BaseActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.adapter.HouseDetailAdapter;
import com.evvimex.lib.entity.House;
import com.evvimex.lib.face.HouseFace;
import com.evvimex.lib.utils.SPUtils;
import com.evvimex.lib.utils.ULog;
import com.evvimex.lib.view.ScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main implements AMapLocationListener,ClickListenerInterface,OnGeocodeSearchListener, OfflineMapDownloadListener {
	/**
	 * Formats the millisecond dates of the selected house as year/month/day for the completion and
	 * start date labels.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Handled by the no-argument update(), which only logs the download state of the located
	 * offline map.
	 */
	private static final int UPDATE_LIST=0;
	/**
	 * Posted from the catalogue worker thread once cityMap is built, so the download starts back
	 * on the handler's thread.
	 */
	private static final int DISMISS_INIT_DIALOG=1;
	BaseActivity activity;
	private ImageView titleimg, rightimg, backimg;
	private TextView titletxt,name,gq,sj;
	private LinearLayout titleLayout;
	private ArrayList<House> houses;
	private ComplainDialog dialog;
	private ScrollGridView grid;
	private HouseDetailAdapter adapter;
	// items layout
	private RelativeLayout itemsLayout;
	private ListView items;
	private MainItemsAdapter itemsAdapter;
	/**
	 * House whose details fill the page; set from houses at the index passed to update(int,
	 * boolean).
	 */
	private House currenthouse;
	private GeocodeSearch geocoderSearch;

	// 离线地图部分
	public OfflineMapManager amapManager = null;
	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
	/**
	 * Key 0 holds the summary map, 1 the municipalities, 2 Hong Kong and Macau, and i+3 the cities
	 * of the i-th province in the manager's list, led by a pseudo-city for the whole province; a
	 * province with exactly one city gets an empty list at its key.
	 */
	private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();
	/**
	 * Outer key and inner index in cityMap of the entry whose name equals mCityName; both stay -1
	 * until a match is found, and checkOfflineIsInit refuses to download until then.
	 */
	private int mPPosition = -1, mCPosition = -1;
	//更新数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_LIST:
				update();
				break;
			case DISMISS_INIT_DIALOG:
				downOfflineMap();
				handler.sendEmptyMessage(UPDATE_LIST);
				break;
			}
		}

	};
	//高德定位部分
	private LocationManagerProxy mAMapLocationManager;
	public Main(BaseActivity activity){
		this.activity=activity;
		// The layout is set before anything else because every later findViewById in this class
		// reads from it.
		activity.setContentView(R.layout.a_house);
		geocoderSearch = new GeocodeSearch(this.activity);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// The coordinate string is only geocoded when it holds a comma after its first character;
		// otherwise no offline map is ever set up.
		if (!TextUtils.isEmpty(BaseApplication.currentAreaCoordinates) && BaseApplication.currentAreaCoordinates.indexOf(",") > 0) {
			getAddress(BaseApplication.strToLonLatlng(BaseApplication.currentAreaCoordinates));
		}
	}

	/**
	 * Shows cached houses and requests fresh ones, then starts location updates.
	 */
	public void init() {
		getLocal();
		startLocation();
	}

	/**
	 * The cached list is drawn at once so the page is not empty while the server request runs.
	 */
	private void getLocal() {
		houses = (ArrayList<House>) new HouseFace(activity).getLocalList();
		update(0, true);
		getServ();
	}

	private void getServ() {
		new HouseFace(activity).getList(new OnHttpbackLinstener() {
			public void onBack(HttpRsq rsq) {
				// Only when requestResult accepts the response is the list replaced and redrawn
				// from the first house with the header.
				if (activity.requestResult(activity, rsq, houses)) {
					houses = (ArrayList<House>) rsq.data;
					update(0, true);
				}
			}
		});
	}

	/**
	 * position must be a valid index into houses. showHead is true on a fresh list, rebuilding the
	 * title and possibly showing the ad for the first house; it is false on a user pick, which
	 * only refreshes details and calls chkUpdate.
	 */
	private void update(int position, boolean showHead) {
		if (houses != null && houses.size() > 0) {
			currenthouse = houses.get(position);
			iniLayout();
			if (showHead) {
				iniTitle();
				showAds(houses.get(0).getBillno());
			} else {
				activity.chkUpdate(false);
			}
		}
	}

	/**
	 * Binds the title bar and the settings button on every load; the house drop-down is only wired
	 * when there are at least two houses.
	 */
	private void iniTitle() {
		//tittle layout
		backimg = (ImageView) activity.findViewById(R.id.az_title_include_back_img);
		titleimg = (ImageView) activity.findViewById(R.id.az_title_include_icon);
		titletxt = (TextView) activity.findViewById(R.id.az_title_include_txt);
		rightimg = (ImageView) activity.findViewById(R.id.az_title_include_search_img);
		titleLayout = (LinearLayout) activity.findViewById(R.id.az_title_include_layout);
		rightimg.setVisibility(View.VISIBLE);
		backimg.setVisibility(View.GONE);
		rightimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, SettingActivity.class));
			}
		});
		//item lauout
		itemsLayout = (RelativeLayout) activity.findViewById(R.id.items_layout);
		items = (ListView) activity.findViewById(R.id.lv_items);
		// For example, with one house the title reads the app name and has no arrow or click; with
		// three, the first house's place is shown and the list offers all three.
		if (houses != null && houses.size() > 1) {
			titletxt.setText(houses.get(0).getClientDecordteplace());
			itemsAdapter = new MainItemsAdapter(activity, 2, houses);
			items.setAdapter(itemsAdapter);
			((MainItemsAdapter) items.getAdapter()).setSelectedItem(0);
			titleimg.setVisibility(View.VISIBLE);
			titleLayout.setClickable(true);
			itemsLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideItems();
				}
			});
			// 展示
			titleLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (itemsLayout.getVisibility() == View.GONE) {
						showItems();
					} else {
						hideItems();
					}
				}
			});
			// 更新选中
			items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Closes the list before refreshing so the details of the picked house are
					// visible; showHead false keeps the ad dialog from reappearing.
					hideItems();
					((MainItemsAdapter) items.getAdapter()).setSelectedItem(position);
					titletxt.setText(itemsAdapter.getItem(position).getClientDecordteplace());
					update(position, false);
				}
			});
		} else {
			titletxt.setText(activity.getResources().getString(R.string.app_name));
			titleimg.setVisibility(View.GONE);
			titleLayout.setClickable(false);
		}
	}

	/** 展示items */
	private void showItems() {
		titleimg.setSelected(true);
		itemsLayout.setVisibility(View.VISIBLE);
	}

	/** 隐藏items */
	private void hideItems() {
		itemsLayout.setVisibility(View.GONE);
		titleimg.setSelected(false);
	}

	//填充数据
	private void iniLayout() {
		name = (TextView)activity.findViewById(R.id.name);
		gq=(TextView)activity.findViewById(R.id.gq);
		sj=(TextView)activity.findViewById(R.id.sj);
		name.setText(currenthouse.getClientHousesAdd());
		// A date of zero or less leaves the label blank instead of formatting the epoch.
		if(currenthouse.getIntendedcompletiondate()>0){
			gq.setText(simpleDateFormat.format(currenthouse.getIntendedcompletiondate()));
		}else{
			gq.setText("");
		}
		if(currenthouse.getCommencementdate()>0){
			sj.setText(simpleDateFormat.format(currenthouse.getCommencementdate()));
		}else{
			sj.setText("");
		}
		grid=(ScrollGridView)activity.findViewById(R.id.at_house_detail_grid);
		adapter=new HouseDetailAdapter(activity, currenthouse);
		grid.setAdapter(adapter);
	}

	//展示广告
	private void showAds(String billno) {
		if (!SPUtils.get(activity, "ads", "").equals("check")) {
			if (dialog == null)
				dialog = new ComplainDialog(activity, billno);
			dialog.setLisntener(this);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			activity.chkUpdate(false);
		}
	}

	/**
	 * Stopping first means repeated calls never leave a second listener registered.
	 */
	private void startLocation() {
		stopLocation();
		Log.e("定位监听开始", "main");
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(activity);
			// Asks the "lbs" provider for fixes at most every 10000 ms and after 10 m of movement.
			mAMapLocationManager.requestLocationData(
					"lbs", 10000, 10, this);
		}
	}

	/**
	 * Removes the listener, destroys the proxy and nulls it so the next startLocation creates a
	 * new one.
	 */
	public void stopLocation() {
		Log.e("定位监听结束", "main");
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only fixes whose error code is 0 overwrite the shared location.
		if (aLocation != null&& aLocation.getAMapException().getErrorCode() == 0) {
			BaseApplication.currentLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 响应逆地理编码
	 */
	private void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是通用多还是GPS
		geocoderSearch.getFromLocationAsyn(query);
	}



	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 means success; the formatted address must exist even though only province and
		// city are read.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String province = result.getRegeocodeAddress().getProvince();
				String city=result.getRegeocodeAddress().getCity();
				downOffLineMap(province,city);
			}
		}
	}

	/**
	 * Prefers the city: province "广东省" with city "深圳市" gives type 2 and name "深圳", while an empty
	 * city gives type 1 and the province name.
	 */
	private void downOffLineMap(String province,String city){
		int type=1;
		String name=province;
		if(!TextUtils.isEmpty(city)){
			type=2;
			name=city;
		}
		mCityName=name.replace("市", "");
		mCityType=type;
		initOfflineMap();
	}
	
	/**
	 * Static, so every instance of this class shares the last located name and type.
	 */
	private static String mCityName="";
	private static int mCityType=1;
	//初始化离线地图
	private void initOfflineMap() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Handler looperHandler = new Handler();
				looperHandler.postDelayed(new Runnable() {
					public void run() {
						initOfflineMapData();
						handler.sendEmptyMessage(DISMISS_INIT_DIALOG);
						handler.removeCallbacks(this);
						Looper.myLooper().quit();
					}
				}, 10);
				Looper.loop();
			}
		}).start();
	}

	// 初始化离线地图数据
	private void initOfflineMapData() {
		amapManager = new OfflineMapManager(activity, this);
		provinceList = amapManager.getOfflineMapProvinceList();
		List<OfflineMapProvince> bigCityList = new ArrayList<OfflineMapProvince>();
		List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
		List<OfflineMapCity> gangaoList = new ArrayList<OfflineMapCity>();
		List<OfflineMapCity> gaiyaotuList = new ArrayList<OfflineMapCity>();
		// 按省省管理城市
		for (int i = 0; i < provinceList.size(); i++) {
			OfflineMapProvince offlineMapProvince = provinceList.get(i);
			List<OfflineMapCity> city = new ArrayList<OfflineMapCity>();
			OfflineMapCity aMapCity = getCicy(offlineMapProvince);
			// 直辖市单独管理，市会遍历直辖市
			if (offlineMapProvince.getCityList().size() != 1) {
				city.add(aMapCity);
				city.addAll(offlineMapProvince.getCityList());
			} else {
				cityList.add(aMapCity);
				bigCityList.add(offlineMapProvince);
			}
			// 市
			cityMap.put(i + 3, city);
		}
		// 概要图
		OfflineMapProvince title0 = new OfflineMapProvince();
		title0.setProvinceName("概要图");
		provinceList.add(0, title0);
		// 直辖市
		OfflineMapProvince title1 = new OfflineMapProvince();
		title1.setProvinceName("直辖市");
		provinceList.add(1, title1);
		// 港澳
		OfflineMapProvince title2 = new OfflineMapProvince();
		title2.setProvinceName("港澳");
		provinceList.add(2, title2);
		provinceList.removeAll(bigCityList);
		// 港澳和概要图独立管理
		for (OfflineMapProvince aMapProvince : bigCityList) {
			if (aMapProvince.getProvinceName().contains("香港")
					|| aMapProvince.getProvinceName().contains("澳门")) {
				gangaoList.add(getCicy(aMapProvince));
			} else if (aMapProvince.getProvinceName().contains("全国概要图")) {
				gaiyaotuList.add(getCicy(aMapProvince));
			}
		}
		try {
			// 直辖市删除不需要的
			cityList.remove(4);
			cityList.remove(4);
			cityList.remove(4);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 概要图
		cityMap.put(0, gaiyaotuList);
		// 直辖市
		cityMap.put(1, cityList);
		// 港澳
		cityMap.put(2, gangaoList);
		//处理定位所在位置部分
		for (int i = 0; i < cityMap.size(); i++) {
			List<OfflineMapCity> mapCities = cityMap.get(i);
			for (int j = 0; j < mapCities.size(); j++) {
				if (mapCities.get(j).getCity().equals(mCityName)) {
					mPPosition = i;
					mCPosition = j;
				}
			}
		}
	}

	/**
	 *下载地图
	 */
	private void downOfflineMap() {
		// 下载离线地图
		try {
			if (checkOfflineIsInit()) {
				ULog.e("开始下载离线地图");
				 if(mCityType==1){
					 amapManager.downloadByProvinceName(mCityName);
				 }else{
					 amapManager.downloadByCityName(mCityName); 
				 }
			}
		} catch (AMapException e) {
			Log.e("离线地图下载", "离线地图 异常" + e.getErrorMessage());
		}
		handler.sendEmptyMessage(UPDATE_LIST);
	}

	//检查离线地图数据
	private Boolean checkOfflineIsInit(){
		Boolean flag=false;
		//网络可用才继续
		if(!NetWorkUtils.isNetworkAvailable(activity)){
			return flag;
		}
		//wifi的时候继续，否则直接退出
		if(!NetWorkUtils.isWifi(activity)){
			return flag;
		}
		//检查数据
		if(!TextUtils.isEmpty(mCityName)&&mPPosition!=-1&&mCPosition!=-1&&amapManager!=null&&cityMap!=null&&cityMap.size()>0){
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Wraps a province as a city carrying its name, size, progress, state and URL, so provinces
	 * can sit in the same lists as cities.
	 */
	public OfflineMapCity getCicy(OfflineMapProvince aMapProvince) {
		OfflineMapCity aMapCity = new OfflineMapCity();
		aMapCity.setCity(aMapProvince.getProvinceName());
		aMapCity.setSize(aMapProvince.getSize());
		aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
		aMapCity.setState(aMapProvince.getState());
		aMapCity.setUrl(aMapProvince.getUrl());
		return aMapCity;
	}

	// 查询离线地图的状态信息
	private void update() {
		try {
			if (cityMap != null && cityMap.size() > 0
					&& !TextUtils.isEmpty(mCityName)) {
				OfflineMapCity mapCity = cityMap.get(mPPosition).get(mCPosition);
				if (mapCity != null) {
					mapCity = amapManager.getItemByCityName(mapCity.getCity());
				} else {
					return;
				}
				int state = mapCity.getState();
				int completeCode = mapCity.getcompleteCode();
				if (state == OfflineMapStatus.SUCCESS) {
					ULog.e("下载状态:安装完成");
				} else if (state == OfflineMapStatus.LOADING) {
					ULog.e("下载状态:正在下载" + completeCode + "%");
				} else if (state == OfflineMapStatus.WAITING) {
					ULog.e("下载状态:等待中");
				} else if (state == OfflineMapStatus.UNZIP) {
					ULog.e("下载状态:正在解压" + completeCode + "%");
				} else if (state == OfflineMapStatus.LOADING) {
					ULog.e("下载状态:下载");
				} else if (state == OfflineMapStatus.PAUSE) {
					ULog.e("下载状态:暂停中");
				} else {
					ULog.e("下载状态:未下载");
				}
			}
		} catch (Exception e) {
			ULog.e("离线地图更新异常:" + e.getLocalizedMessage());
		}
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		if (status == OfflineMapStatus.LOADING) {
			ULog.e("download: " + completeCode + "%," + downName);
			if(NetWorkUtils.isNetworkAvailable(activity)&&!NetWorkUtils.isWifi(activity))
				amapManager.pause();
		}else {
			switch (status) {
			case OfflineMapStatus.SUCCESS:
				ULog.e("离线地图下载完成");
				break;
			case OfflineMapStatus.UNZIP:
				ULog.e("unzip: " + completeCode + "%," + downName);
				break;
			case OfflineMapStatus.WAITING:
				break;
			case OfflineMapStatus.PAUSE:
				ULog.e("pause: " + completeCode + "%," + downName);
				break;
			case OfflineMapStatus.STOP:
				break;
			case OfflineMapStatus.ERROR:
				ULog.e("download:  ERROR " + downName);
				break;
			case OfflineMapStatus.EXCEPTION_AMAP:
				ULog.e("download:  EXCEPTION_AMAP " + downName);
				break;
			case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
				ULog.e("download:  EXCEPTION_NETWORK_LOADING (网络异常)"+ downName);
				amapManager.pause();
				break;
			case OfflineMapStatus.EXCEPTION_SDCARD:
				ULog.e("download:  EXCEPTION_SDCARD " + downName);
				break;
			default:
				break;
			}
		}
		handler.sendEmptyMessage(UPDATE_LIST);
	}
	
	@Override
	public void onCheckUpdate(boolean hasNew, String name) {
		if(hasNew&&mCityName.equals(name)){
			ULog.e(name+" 地图有更新");
			downOfflineMap();
		}
	}
	

	@Override
	public void onRemove(boolean success, String name, String describe) {
		ULog.e("onRemove " + name + " : " + success + " , " + describe);
		handler.sendEmptyMessage(UPDATE_LIST);
	}

	@Override
	public void doCancel() {
		if (!dialog.isShowing()) {
			activity.chkUpdate(false);
		}
	}
	

}
