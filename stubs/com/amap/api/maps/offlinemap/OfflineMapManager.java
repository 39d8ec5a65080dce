// Stand-in for the AMap SDK: offline map list (from offlinemap.txt) and a simulated download reported on the main thread.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;

import com.amap.api.maps.AMapException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);

		void onCheckUpdate(boolean hasNew, String name);

		void onRemove(boolean success, String name, String describe);
	}

	private final OfflineMapDownloadListener listener;
	private final Handler main;
	private final List<OfflineMapProvince> provinces = new ArrayList<>();
	private final Map<OfflineMapCity, Thread> jobs = new HashMap<>();
	private volatile boolean destroyed;

	/**
	 * The city list is read from a bundled offlinemap.txt resource instead of being fetched from
	 * AMap's servers as the SDK does.
	 */
	public OfflineMapManager(Context context, OfflineMapDownloadListener l) {
		listener = l;
		main = new Handler(context.getMainLooper());
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("offlinemap.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] parts = line.split(":"), p = parts[0].trim().split(" ");
				OfflineMapProvince prov = new OfflineMapProvince();
				prov.setProvinceName(p[0]);
				prov.setUrl(p[1] + ".zip");
				for (String c : parts[1].split(",")) {
					String[] f = c.trim().split(" ");
					OfflineMapCity city = new OfflineMapCity();
					city.setCity(f[0]);
					city.setUrl(f[1] + ".zip");
					city.setSize(Long.parseLong(f[2]));
					prov.getCityList().add(city);
					prov.setSize(prov.getSize() + city.getSize());
				}
				provinces.add(prov);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() { return new ArrayList<>(provinces); }

	private OfflineMapCity find(String name, boolean city) {
		for (OfflineMapProvince p : provinces)
			for (OfflineMapCity c : city ? p.getCityList() : List.<OfflineMapCity>of(p))
				if (c.getCity().equals(name)) return c;
		return null;
	}

	public OfflineMapCity getItemByCityName(String name) {
		OfflineMapCity c = find(name, true);
		return c != null ? c : find(name, false);
	}

	public void downloadByCityName(String name) throws AMapException { start(find(name, true), name); }

	public void downloadByProvinceName(String name) throws AMapException { start(find(name, false), name); }

	private void start(final OfflineMapCity item, String name) throws AMapException {
		if (item == null) throw new AMapException(1, "no offline map named " + name);
		synchronized (jobs) {
			if (jobs.containsKey(item) || item.getState() == OfflineMapStatus.SUCCESS) return;
			// The download is simulated: a thread sleeps 50 ms per 25% step and reports on the
			// main thread, moving no data, unlike the SDK, which downloads the map files.
			Thread t = new Thread(() -> {
				int done = item.getcompleteCode() >= 100 ? 0 : item.getcompleteCode();
				try {
					report(item, OfflineMapStatus.WAITING, done);
					for (; ; done = Math.min(100, done + 25)) {
						Thread.sleep(50);
						report(item, OfflineMapStatus.LOADING, done);
						if (done == 100) break;
					}
					report(item, OfflineMapStatus.SUCCESS, 100);
				} catch (InterruptedException e) {
					report(item, OfflineMapStatus.PAUSE, done);
				}
				synchronized (jobs) { jobs.remove(item); }
			});
			jobs.put(item, t);
			t.start();
		}
	}

	private void report(OfflineMapCity item, int state, int code) {
		main.post(() -> {
			List<OfflineMapCity> all = new ArrayList<>(List.of(item));
			if (item instanceof OfflineMapProvince) all.addAll(((OfflineMapProvince) item).getCityList());
			for (OfflineMapCity c : all) {
				c.setState(state);
				c.setCompleteCode(code);
			}
			if (!destroyed) listener.onDownload(state, code, item.getCity());
		});
	}

	public void pause() {
		synchronized (jobs) {
			for (Thread t : jobs.values()) t.interrupt();
		}
	}

	public void destroy() {
		destroyed = true;
		pause();
	}
}
