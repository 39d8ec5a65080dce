/*
 * post builds a URL-encoded form body and passes it to send, which opens the connection, fills an
 * HttpRsq from the JSON fields error, errmsg and data, and hands it to the listener. getLocal
 * reads back what send cached, so a screen can show stored rows at once and refresh later. map
 * turns the JSON into entity objects by field name.
 */
package com.evvimex.lib.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.R;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.db.TabDBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls: the request runs on a background thread, the answer comes back on the main thread.
 * A successful answer with a table is cached in TabDBHelper under (phone, path, param).
 */
public class BaseFace {
	/**
	 * The Handler is bound to the main looper and shared by all instances, so listeners can update
	 * views directly.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	protected Context context;

	public BaseFace(Context context) {
		this.context = context;
	}

	/** 当前用户手机号，缓存的键 */
	protected static String phone() {
		return BaseApplication.currentUser == null ? "" : BaseApplication.currentUser.getMobtel();
	}

	protected TabDBHelper db() {
		return TabDBHelper.getInstance(context);
	}

	/** form: name, value, name, value ... */
	protected void post(String path, String table, String param, Class<?> type, OnHttpbackLinstener l, String... form) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < form.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			send(path, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"), BaseApplication.getHeadMap(), table, param, type, l);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void send(final String path, final String contentType, final byte[] body, final Map<String, Object> headers,
			final String table, final String param, final Class<?> type, final OnHttpbackLinstener l) {
		final String url = context.getString(R.string.server_url) + path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpRsq rsq = new HttpRsq();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// A connect timeout of 10 s or a read timeout of 20 s raises an IOException,
					// which is reported as -500.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					for (Map.Entry<String, Object> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), String.valueOf(h.getValue()));
					}
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					// A status of 400 or above makes getInputStream throw an IOException, so it is
					// also reported as -500.
					JSONObject json = new JSONObject(read(conn.getInputStream()));
					// When the field is missing, optInt gives 0, which requestResult treats as a
					// failure with the server message.
					rsq.error = json.optInt("error");
					rsq.errmsg = json.optString("errmsg");
					Object data = json.opt("data");
					// Only successful answers with real data are cached, and a null table turns
					// caching off. The raw JSON text is stored rather than the mapped objects.
					if (rsq.error == 1 && table != null && data != null && data != JSONObject.NULL) {
						db().put(table, phone(), path, param, data.toString(), "");
					}
					rsq.data = map(data, type);
				} catch (IOException e) {
					rsq.error = -500;
					rsq.errmsg = "当前网络未连接，请检查网络";
				} catch (Exception e) {
					// JSON or mapping errors end up here with error 0.
					rsq.error = 0;
					rsq.errmsg = "数据解析错误";
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						l.onBack(rsq);
					}
				});
			}
		}).start();
	}

	/** 读取缓存，没有时为 null */
	protected Object getLocal(String table, String path, String param, Class<?> type) {
		HashMap<String, String> row = db().get(table, phone(), path, param);
		try {
			// The stored text goes back through JSONTokener to a JSONArray or JSONObject, so map
			// rebuilds the same objects a live request returns. A parse failure returns null, just
			// like a missing row.
			return row == null ? null : map(new JSONTokener(row.get(TabDBHelper.COLUMN_NAME_CONTENT)).nextValue(), type);
		} catch (Exception e) {
			return null;
		}
	}

	static String read(InputStream in) throws IOException {
		return new String(bytes(in), "UTF-8");
	}

	public static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until end of stream. The stream is closed here, so callers must not reuse it.
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	/** JSON 转实体：数组转 ArrayList，对象按字段名填入 type 的实例；type 为 null 时原样返回 */
	static Object map(Object v, Class<?> type) throws Exception {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof JSONArray && type != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				list.add(map(((JSONArray) v).get(i), type));
			}
			return list;
		}
		if (!(v instanceof JSONObject) || type == null) {
			return v;
		}
		JSONObject json = (JSONObject) v;
		Object o = type.newInstance();
		for (Field f : type.getDeclaredFields()) {
			String n = f.getName();
			// Static fields such as serialVersionUID are skipped, as are keys that are missing or
			// null in the JSON, which keeps the field's default value.
			if (Modifier.isStatic(f.getModifiers()) || !json.has(n) || json.isNull(n)) {
				continue;
			}
			f.setAccessible(true);
			Class<?> t = f.getType();
			// getInt and getLong also accept numeric strings, and getString turns numbers into
			// text.
			f.set(o, t == int.class ? (Object) json.getInt(n) : t == long.class ? (Object) json.getLong(n) : json.getString(n));
		}
		return o;
	}
}
