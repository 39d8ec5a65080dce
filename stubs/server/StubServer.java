// Stands in for the app's server: its HTTP API (JSON answers), state in memory, seeded from seed.txt.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

public class StubServer {
	public final List<String> complaints = new ArrayList<>(), feedback = new ArrayList<>();
	private final List<String[]> areas = new ArrayList<>(), users = new ArrayList<>(), houses = new ArrayList<>(),
			groups = new ArrayList<>(), items = new ArrayList<>(), flows = new ArrayList<>();
	private final Map<String, String> versions = new HashMap<>(), codes = new HashMap<>();
	private final Map<String, String[]> tokens = new HashMap<>();
	private final SecureRandom rnd = new SecureRandom();
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Path dir;
	private final String base;
	private int nextImg = 1;

	public static void main(String[] a) {
		StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8086, a.length > 1 ? a[1] : "stubs/server/seed.txt");
		System.out.println("stub server on " + s.base);
	}

	public static StubServer start(int port, String seedPath) {
		try {
			return new StubServer(port, seedPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StubServer(int port, String seedPath) throws IOException {
		for (String l : Files.readAllLines(Paths.get(seedPath), UTF_8)) {
			if (l.isBlank() || l.startsWith("#")) continue;
			String[] f = l.split("\\|", -1), r = Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
				case "area" -> areas.add(r);
				case "user" -> users.add(r);
				case "house" -> houses.add(r);
				case "group" -> groups.add(r);
				case "item" -> items.add(r);
				case "flow" -> { r[4] = "" + time(r[4]); flows.add(r); }
				case "version" -> versions.put(r[0], r[1]);
			}
		}
		flows.sort((x, y) -> Long.compare(Long.parseLong(y[4]), Long.parseLong(x[4])));
		dir = Files.createTempDirectory("stubserver");
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
		base = "http://localhost:" + port() + "/";
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		try (var s = Files.list(dir)) { s.forEach(f -> f.toFile().delete()); } catch (IOException ignored) { }
		dir.toFile().delete();
	}

	public synchronized String smsCode(String area, String phone) { return codes.get(area + "/" + phone); }

	private static long time(String s) {
		LocalDateTime t = s.length() > 10 ? LocalDateTime.parse(s.replace(' ', 'T')) : LocalDate.parse(s).atStartOfDay();
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String p = x.getRequestURI().getPath().substring(1);
			byte[] body = x.getRequestBody().readAllBytes();
			if (x.getRequestMethod().equals("GET")) {
				if (p.equals("help")) send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助</title></head>"
						+ "<body><h1>帮助</h1><p>登录后可查看房屋进度、检查项和整改流程；如有疑问请通过“意见反馈”联系我们。</p></body></html>").getBytes(UTF_8));
				else if (p.startsWith("download/")) send(x, 200, "application/octet-stream", ("stub download " + p.substring(9)).getBytes(UTF_8));
				else if (p.startsWith("upload/") && p.indexOf('/', 7) < 0 && !p.contains("..") && Files.isRegularFile(dir.resolve(p.substring(7))))
					send(x, 200, "application/octet-stream", Files.readAllBytes(dir.resolve(p.substring(7))));
				else send(x, 404, "text/plain", "not found".getBytes(UTF_8));
				return;
			}
			Map<String, String> q = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), q);
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			String ext = ".jpg";
			if (ct != null && ct.startsWith("multipart/")) {
				String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(body, ISO_8859_1);
				for (int i = s.indexOf(b); i >= 0 && !s.startsWith("--", i + b.length()); ) {
					int h = s.indexOf("\r\n\r\n", i), e = s.indexOf("\r\n" + b, h);
					if (h < 0 || e < 0) break;
					String hd = s.substring(i, h);
					byte[] v = Arrays.copyOfRange(body, h + 4, e);
					Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(hd), n = Pattern.compile("name=\"([^\"]*)\"").matcher(hd);
					if (fn.find()) {
						file = v;
						String f = fn.group(1);
						if (f.matches(".*\\.[A-Za-z0-9]{1,5}")) ext = f.substring(f.lastIndexOf('.'));
					} else if (n.find()) q.put(n.group(1), new String(v, UTF_8));
					i = e + 2;
				}
			} else form(new String(body, UTF_8), q);
			Object[] r = api(p, q, x.getRequestHeaders().getFirst("token"), file, ext);
			send(x, 200, "application/json; charset=utf-8", j(m("error", r[0], "errmsg", r[1], "data", r[2])).getBytes(UTF_8));
		} catch (Exception e) {
			send(x, 500, "application/json; charset=utf-8", j(m("error", 0, "errmsg", "服务器错误: " + e, "data", null)).getBytes(UTF_8));
		} finally {
			x.close();
		}
	}

	private synchronized Object[] api(String p, Map<String, String> q, String token, byte[] file, String ext) throws IOException {
		String[] u = token == null ? null : tokens.get(token);
		if (!Set.of("area/list", "user/login", "user/sendMsg", "user/reg", "version/newest").contains(p) && u == null)
			return err(-200, "登录已过期，请重新登录");
		String billno = q.get("billno");
		List<Object> l = new ArrayList<>();
		switch (p) {
			case "area/list":
				for (String[] a : areas) l.add(m("code", a[0], "name", a[1], "coordinates", a[2]));
				return ok(l);
			case "user/login": {
				u = user(q.get("area"), q.get("username"));
				if (u != null && u[2].isEmpty()) return err(0, "帐户未激活");
				if (u == null || !u[2].equalsIgnoreCase(q.getOrDefault("password", ""))) return err(0, "手机号码或密码错误");
				String t = UUID.randomUUID().toString().replace("-", "");
				tokens.put(t, u);
				String[] a = areas.stream().filter(y -> y[0].equals(q.get("area"))).findFirst().orElseThrow();
				return ok(m("userid", u[3], "username", u[4], "mobtel", u[1], "headImg", u[8], "roleStatus", Integer.valueOf(u[5]),
						"operatorname", u[4], "easemobUsername", u[6], "easemobPassword", u[7], "token", t,
						"imgRootPath", base + "upload/", "coordinates", a[2]));
			}
			case "user/sendMsg": {
				if (user(q.get("area"), q.get("phone")) == null) return err(0, "该手机号码未登记");
				String c = String.format("%06d", rnd.nextInt(1000000));
				codes.put(q.get("area") + "/" + q.get("phone"), c);
				System.out.println("SMS " + q.get("area") + "/" + q.get("phone") + ": " + c);
				return ok(null);
			}
			case "user/reg":
				u = user(q.get("area"), q.get("phone"));
				if (u == null) return err(0, "该手机号码未登记");
				String c = codes.get(q.get("area") + "/" + q.get("phone"));
				if (c == null || !c.equals(q.get("code"))) return err(0, "验证码错误");
				if (q.getOrDefault("password", "").isEmpty()) return err(0, "密码不能为空");
				u[2] = q.get("password").toLowerCase();
				return ok(null);
			case "user/editPwd":
				if (!u[2].equalsIgnoreCase(q.getOrDefault("oldPassword", ""))) return err(0, "原密码错误");
				if (q.getOrDefault("newPassword", "").isEmpty()) return err(0, "新密码不能为空");
				u[2] = q.get("newPassword").toLowerCase();
				return ok(null);
			case "user/feedback":
				feedback.add(u[3] + "|" + q.get("content"));
				return ok(null);
			case "complain/add":
				complaints.add(u[3] + "|" + billno + "|" + q.get("content"));
				return ok(null);
			case "house/list":
				for (String[] h : houses)
					if (h[0].equals(u[1])) l.add(m("billno", h[1], "clientDecordteplace", h[2], "clientHousesAdd", h[3],
							"commencementdate", time(h[4]), "intendedcompletiondate", time(h[5])));
				return ok(l);
			case "version/newest": {
				String v = versions.get(q.get("app"));
				return ok(v == null ? null : m("version", v, "url", base + "download/" + q.get("app") + "-" + v + q.getOrDefault("ext", "")));
			}
			case "check/list": {
				for (String[] g : groups) if (g[0].equals(billno)) l.add(m("id", Integer.valueOf(g[1]), "name", g[2]));
				List<Object> it = new ArrayList<>();
				for (String[] i : items) {
					if (!i[0].equals(billno)) continue;
					List<String[]> fl = flow(billno, i[1]);
					it.add(m("id", Integer.valueOf(i[1]), "parentId", Integer.valueOf(i[2]), "sort", Integer.valueOf(i[3]), "name", i[4],
							"billno", i[0], "require", i[5], "amercement", Integer.valueOf(i[6]), "description", i[7],
							"status", Integer.valueOf(i[8]), "lastPatrolTime", fl.isEmpty() ? 0L : Long.valueOf(fl.get(0)[4]), "times", fl.size()));
				}
				return ok(m("groups", l, "items", it));
			}
			case "check/flow":
				for (String[] f : flow(billno, q.get("itemid")))
					l.add(m("userid", f[2], "username", f[3], "time", Long.valueOf(f[4]), "status", Integer.valueOf(f[5])));
				return ok(l);
			case "check/submit": {
				List<String[]> todo = new ArrayList<>();
				Matcher o = Pattern.compile("\\{[^}]*\\}").matcher(q.getOrDefault("json", ""));
				while (o.find()) {
					Matcher id = Pattern.compile("\"itemid\"\\s*:\\s*\"?(\\d+)").matcher(o.group()),
							st = Pattern.compile("\"status\"\\s*:\\s*\"?(-?\\d+)").matcher(o.group());
					if (!id.find() || !st.find()) return err(0, "提交数据有误");
					String[] i = items.stream().filter(y -> y[0].equals(billno) && y[1].equals(id.group(1))).findFirst().orElse(null);
					if (i == null) return err(0, "检查项不存在");
					todo.add(new String[] { i[1], st.group(1) });
				}
				if (todo.isEmpty()) return err(0, "提交数据有误");
				for (String[] t : todo) {
					items.stream().filter(y -> y[0].equals(billno) && y[1].equals(t[0])).forEach(y -> y[8] = t[1]);
					flows.add(0, new String[] { billno, t[0], u[3], u[4], "" + System.currentTimeMillis(), t[1] });
				}
				return ok(null);
			}
			case "img/upload": {
				if (file == null) return err(0, "没有上传文件");
				int n = nextImg++;
				Files.write(dir.resolve(n + ext), file);
				if (!"headImgAccount".equals(q.get("clazz"))) return ok(n);
				u[8] = n + ext;
				return ok(u[8]);
			}
			default:
				return err(0, "未知接口: " + p);
		}
	}

	private String[] user(String area, String phone) {
		return users.stream().filter(y -> y[0].equals(area) && y[1].equals(phone)).findFirst().orElse(null);
	}

	private List<String[]> flow(String billno, String itemid) {
		return flows.stream().filter(f -> f[0].equals(billno) && f[1].equals(itemid)).toList();
	}

	private static Object[] ok(Object data) { return new Object[] { 1, "成功", data }; }

	private static Object[] err(int code, String msg) { return new Object[] { code, msg, null }; }

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) x.getResponseBody().write(b);
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static String j(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringJoiner s;
		if (o instanceof Map<?, ?> mp) {
			s = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : mp.entrySet()) s.add(j(e.getKey()) + ":" + j(e.getValue()));
			return s.toString();
		}
		if (o instanceof Collection<?> c) {
			s = new StringJoiner(",", "[", "]");
			for (Object e : c) s.add(j(e));
			return s.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
