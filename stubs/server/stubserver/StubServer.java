/* Replacement server (test side): content server (index.php?c=demo&a=index&s=...), member service
   (/qj-web-rfid/mobile/member/...), payment-signing pages, SMS gateway, version check, indoor-map pages and
   images, on 127.0.0.1 ports 80, 8083 and 8089. All replies are computed from in-memory state loaded from
   seed.json. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
	static final int[] PORTS = {80, 8083, 8089};
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final String BOOK = "id,code,name,author,zuozhe,miaoshu,image,adds,jiage,chuban,content",
			GOODS = "id,name,jiage,image,content,adds", POINTS = "id,name,jifen,image,content",
			COURSE = "code,name,teacher,price,room,room_code,sk_date,image,content",
			ACT = "dh,name,type,begin_time,time,num,image,image2,image3,room_code,adds,content",
			EAT = "id,name,tese,ren,image,adds,content";
	static StubServer running;
	JsonObject db;
	final Map<String, byte[]> images = new HashMap<>();

	public static synchronized StubServer start() {
		if (running == null) {
			StubServer s = new StubServer();
			s.reset();
			try {
				for (int p : PORTS) {
					HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p), 0);
					h.createContext("/", s);
					h.start();
				}
				System.setProperty("stubserver.running", "true");
			} catch (java.net.BindException e) {
				// already served by this JVM's other class loader (another Robolectric sandbox), else fail
				if (System.getProperty("stubserver.running") == null) throw new UncheckedIOException(e);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			running = s;
		}
		return running;
	}

	public synchronized void reset() {
		try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
			byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
			db = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Live state (tables of seed.json), e.g. for a test to change the version record. */
	public synchronized JsonObject data() {
		return db;
	}

	/** Text of the last SMS sent to mobile through /msg/HttpBatchSendSM, or null. */
	public static String lastSms(String mobile) {
		return running == null ? null : running.sms(mobile);
	}

	synchronized String sms(String mobile) {
		JsonObject m = null;
		for (JsonObject o : rows("sms", "mobile", mobile)) m = o;
		return m == null ? null : s(m, "msg");
	}

	public static void main(String[] args) {
		StubServer s = start();
		JsonObject m = s.db.getAsJsonArray("members").get(0).getAsJsonObject();
		System.out.println("StubServer on 127.0.0.1 ports 80, 8083, 8089");
		System.out.println("demo login: mobile " + s(m, "mobile") + " password " + s(m, "passWord")
				+ " pay password " + s(m, "pay") + " memberNo " + s(m, "memberNo"));
	}

	// ---- HTTP ----

	public void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] out;
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			boolean post = "POST".equals(x.getRequestMethod());
			if (post) q.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String host = x.getRequestHeaders().getFirst("Host");
			host = "http://" + (host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", ""));
			Object r;
			synchronized (this) {
				r = route(path, q, host, post);
			}
			if (r == null) {
				code = 404;
				r = "not found: " + path;
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
			} else {
				String t = r instanceof JsonElement ? G.toJson((JsonElement) r) : (String) r;
				if (r instanceof JsonElement) type = "application/json; charset=UTF-8";
				else if (t.startsWith("<!DOCTYPE")) type = "text/html; charset=UTF-8";
				out = t.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	Object route(String path, Map<String, String> q, String host, boolean post) throws Exception {
		if (path.equals("/index.php")) return content(q.getOrDefault("s", ""), q, host);
		if (path.startsWith("/qj-web-rfid/mobile/member/")) return member(path.substring(27), q, host);
		if (path.startsWith("/images/")) return image(path);
		if (path.endsWith(".apk")) return ("APK placeholder " + s(cfg("version"), "versionName") + " " + path).getBytes(StandardCharsets.UTF_8);
		switch (path) {
			case "/msg/HttpBatchSendSM": return sendSms(q);
			case "/stub/reset": reset(); return "ok";
			case "/update.txt": return s(cfg("version"), "versionCode");
			case "/wxpay/wxpay.php": return wxpay(q);
			case "/alipay/signatures_url.php": return alipay(q);
			case "/reg/register.php": return regPage(q, post);
		}
		if (path.startsWith("/pages/")) {
			JsonElement p = db.getAsJsonObject("pages").get(path.substring(7).replace(".html", ""));
			return p == null ? null : html("", p.getAsString());
		}
		if (path.matches("/(inner/)?intest/(showui|monitor)\\.php")) return mapPage(path, q);
		return null;
	}

	// ---- content server ----

	Object content(String sel, Map<String, String> q, String host) {
		String id = g(q, "id"), page = g(q, "page");
		JsonObject top = cfg("top");
		switch (sel) {
			case "banner": {
				JsonArray a = new JsonArray();
				for (JsonObject b : rows("banners", null, null)) {
					JsonObject c = b.deepCopy();
					if (s(b, "url").startsWith("/")) c.addProperty("url", host + s(b, "url"));
					a.add(c);
				}
				return a;
			}
			case "book": return page(books("total", null), BOOK, page);
			case "pai": {
				String t = g(q, "time");
				if (t.equals("3")) {
					List<JsonObject> l = books(null, b -> d(b, "rec") > 0);
					l.sort(Comparator.comparingDouble(b -> d(b, "rec")));
					return page(l, BOOK, page);
				}
				return page(books(t.equals("1") ? "week" : "month", null), BOOK, page);
			}
			case "da": return list(books(null, b -> s(b, "code").equals(s(top, "book"))), BOOK);
			case "daxiang":
				if (id.equals("1")) return list(books(null, b -> s(b, "code").equals(s(top, "book"))), BOOK);
				if (id.equals("2")) return list(rows("goods", "id", s(top, "goods")), GOODS);
				if (id.equals("3")) return list(rows("points", "id", s(top, "points")), POINTS);
				return "[]";
			case "tushu":
			case "tiao": return list(books(null, b -> s(b, "code").equals(id) || s(b, "id").equals(id)), BOOK);
			case "tsx": return list(books(null, b -> s(b, "code").equals(g(q, "code"))), BOOK);
			case "sousuo": {
				String k = id.toLowerCase();
				return page(books(null, b -> (s(b, "name") + " " + s(b, "author") + " " + s(b, "miaoshu")).toLowerCase().contains(k)), BOOK, page);
			}
			case "shangl": return db.getAsJsonArray("goodsCats");
			case "shang": return list(rows("goods", "id", s(top, "goods")), GOODS);
			case "shangpin": return page(rows("goods", null, null), GOODS, page);
			case "shangfl": return page(rows("goods", "cat", g(q, "fl")), GOODS, page);
			case "shangx": return list(rows("goods", "id", id), GOODS);
			case "ji": return list(rows("points", "id", s(top, "points")), POINTS);
			case "jifen": return page(rows("points", null, null), POINTS, page);
			case "jifenx": return list(rows("points", "id", id), POINTS);
			case "kefl": return cats("courses");
			case "ke": return page(rows("courses", null, null), COURSE, page);
			case "kef": return page(rows("courses", "cat", g(q, "fl")), COURSE, page);
			case "kex": return list(rows("courses", "code", id), COURSE);
			case "huodongfl": return cats("activities");
			case "huodong": return page(acts(a -> true), ACT, page);
			case "hdfl": return page(acts(a -> s(a, "cat").equals(g(q, "fl"))), ACT, page);
			case "huotime": return list(acts(a -> s(a, "begin_time").startsWith(g(q, "time"))), ACT);
			case "huoid": return list(acts(a -> s(a, "dh").equals(g(q, "dh"))), ACT);
			case "can": return page(rows("eats", null, null), EAT, page);
			case "canx": return list(rows("eats", "id", id), EAT);
			case "xiaoxiq": {
				List<JsonObject> l = rows("messages", null, null);
				l.sort(Comparator.comparing((JsonObject m) -> s(m, "time")).reversed());
				return list(l, "id,name,content,time");
			}
			case "paoma": return list(rows("messages", "id", id), "id,name,content,time");
			case "yijian": {
				if (g(q, "jianyi").trim().isEmpty()) return res(false, "反馈内容不能为空", null);
				add("feedback", obj("member", g(q, "member"), "jianyi", g(q, "jianyi"), "tel", g(q, "tel"), "time", now()));
				return res(true, "感谢您的反馈", null);
			}
			case "bangzhu": {
				JsonArray a = new JsonArray();
				a.add(obj("content", s(db.getAsJsonObject("cfg"), "help")));
				return a;
			}
			case "shangwang": return host + s(db.getAsJsonObject("cfg"), "wifi");
			case "shji": {
				JsonObject v = cfg("version");
				return obj("versionName", s(v, "versionName"), "versionCode", v.get("versionCode"),
						"description", s(v, "description"), "downloadUrl", host + s(v, "apk"));
			}
		}
		return null;
	}

	List<JsonObject> books(String rank, Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject b : rows("books", null, null)) {
			if (f != null && !f.test(b)) continue;
			JsonObject c = b.deepCopy();
			c.addProperty("zuozhe", s(b, "author"));
			l.add(c);
		}
		if (rank != null) l.sort(Comparator.comparingDouble(b -> -d(b, rank)));
		return l;
	}

	List<JsonObject> acts(Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : rows("activities", null, null)) {
			if (!f.test(a)) continue;
			JsonObject c = a.deepCopy();
			c.addProperty("num", (int) d(a, "num") + rows("enrol", "dh", s(a, "dh")).size());
			l.add(c);
		}
		return l;
	}

	JsonArray cats(String table) {
		Set<String> names = new LinkedHashSet<>();
		for (JsonObject o : rows(table, null, null)) names.add(s(o, "cat"));
		JsonArray a = new JsonArray();
		for (String n : names) a.add(obj("name", n));
		return a;
	}

	Object page(List<JsonObject> l, String fields, String page) {
		int p = page.trim().isEmpty() ? 1 : Integer.parseInt(page.trim()), n = (int) d(db.getAsJsonObject("cfg"), "page");
		int from = (p - 1) * n;
		if (p < 1 || from >= l.size()) return p > 1 ? "102" : "[]";
		return list(l.subList(from, Math.min(l.size(), from + n)), fields);
	}

	static Object list(List<JsonObject> l, String fields) {
		if (l.isEmpty()) return "[]";
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(pick(o, fields));
		return a;
	}

	// ---- member service ----

	Object member(String a, Map<String, String> p, String host) {
		String no = g(p, "memberNo");
		switch (a) {
			case "memberDl": {
				JsonObject m = one("members", "mobile", g(p, "mobile"));
				if (m == null) return res(false, "该手机号未注册", null);
				if (!s(m, "passWord").equals(g(p, "passWord"))) return res(false, "密码错误", null);
				return res(true, "登录成功", acct(m));
			}
			case "memberZc": return register(p);
			case "memberGp": {
				JsonObject m = one("members", "mobile", g(p, "mobile"));
				if (m == null) return res(false, "该手机号未注册", null);
				if (g(p, "newPassword").isEmpty()) return res(false, "新密码不能为空", null);
				m.addProperty("passWord", g(p, "newPassword"));
				return res(true, "密码已重置", obj("passWord", s(m, "passWord"), "mobile", s(m, "mobile")));
			}
			case "memberXpmxcx": {
				JsonObject x = one("receipts", "dh", g(p, "dh"));
				if (x == null || !g(p, "type").isEmpty() && !g(p, "type").equals(s(x, "type").equals("图书卡") ? "0" : "1"))
					return res(false, "小票不存在", new JsonArray());
				String n = "";
				int c = 0;
				double t = 0;
				for (JsonElement e : x.getAsJsonArray("items")) {
					JsonArray i = e.getAsJsonArray();
					n += (n.isEmpty() ? "" : "、") + i.get(0).getAsString();
					c += i.get(1).getAsInt();
					t += i.get(2).getAsDouble();
				}
				return res(true, "查询成功", arr(obj("name", n, "number", String.valueOf(c), "money", fmt(t), "time", s(x, "time"), "type", s(x, "type"))));
			}
			case "memberJfgzcx": return res(true, "查询成功", arr(obj("des", s(db.getAsJsonObject("cfg"), "rules"))));
		}
		JsonObject m = one("members", "memberNo", no);
		if (m == null) return a.matches("memberJfcx|memberXfkcx|memberTskcx|memberXpcx|memberDzqcx|memberHdbmcx|memberKcgwccx|courseCx|courseRc")
				? res(false, "会员不存在", new JsonArray()) : res(false, "会员不存在", null);
		int rowsN = g(p, "rows").isEmpty() ? 10 : Integer.parseInt(g(p, "rows")), pg = g(p, "page").isEmpty() ? 1 : Integer.parseInt(g(p, "page"));
		switch (a) {
			case "memberMmxg": {
				if (!s(m, "passWord").equals(g(p, "passWord"))) return res(false, "原密码错误", null);
				if (g(p, "newPassWord").isEmpty()) return res(false, "新密码不能为空", null);
				m.addProperty("passWord", g(p, "newPassWord"));
				return res(true, "密码修改成功", obj("passWord", s(m, "passWord"), "mobile", s(m, "mobile")));
			}
			case "memberBj":
				for (String k : "aliasName,zjId,sex,birthday,area,love,memberName".split(","))
					if (p.containsKey(k)) m.addProperty(k, p.get(k));
				return res(true, "保存成功", new JsonObject());
			case "memberCx": {
				JsonObject r = pick(m, "aliasName,memberName,zjId,love,sex,birthday,mobile");
				r.addProperty("areaName", s(m, "area"));
				return res(true, "查询成功", r);
			}
			case "memberQd": {
				if (s(m, "qd").equals(today())) return res(false, "今天已经签到!", new JsonObject());
				int pts = (int) d(db.getAsJsonObject("cfg"), "sign");
				m.addProperty("qd", today());
				credit(m, "jf", "每日签到", pts);
				return res(true, "签到成功，获得" + pts + "积分", new JsonObject());
			}
			case "memberZxjfcx": return res(true, "查询成功", acct(m));
			case "memberJfcx": return res(true, "查询成功", arr(pageOf(ledger(no, "jf"), rowsN, pg), "name,number,time"));
			case "memberXfkcx":
			case "memberTskcx": { // amounts unsigned: the app puts its own sign before them
				JsonArray r = arr(pageOf(ledger(no, a.equals("memberXfkcx") ? "xfk" : "tsk"), rowsN, pg), "name,number,time");
				for (JsonElement e : r) e.getAsJsonObject().addProperty("number", s(e.getAsJsonObject(), "number").replace("-", ""));
				return res(true, "查询成功", r);
			}
			case "memberXfkcz": {
				double v = num(g(p, "payMoney"));
				if (v <= 0) return res(false, "充值金额错误", null);
				if (!paidOrder(v)) return res(false, "未找到已支付的订单", null);
				credit(m, "xfk", g(p, "payType") + "充值", v);
				return res(true, "充值成功", obj("yue", fmt(d(m, "xfk"))));
			}
			case "memberZfyf": {
				double v = num(g(p, "payMoney"));
				if (v < 0 || v > d(m, "xfk")) return res(false, "余额不足", null);
				if (v > 0) credit(m, "xfk", "邮寄发票邮费", -v);
				add("invoices", obj("m", no, "addr", g(p, "fpAddr"), "postage", v, "time", now()));
				return res(true, "支付成功", obj("yue", fmt(d(m, "xfk"))));
			}
			case "memberBc": {
				JsonObject c = one("cards", "pass", g(p, "cardPass"));
				if (c == null || g(p, "cardPass").isEmpty()) return res(false, "卡密错误", null);
				if (!s(c, "used").isEmpty()) return res(false, "该卡已被使用", null);
				c.addProperty("used", no);
				String t = s(c, "t");
				credit(m, t, "充值卡充值", d(c, "value"));
				return res(true, "绑定成功，充值" + fmt(d(c, "value")) + "元", obj("cardT", t.equals("tsk") ? "0" : "1", "ye", fmt(d(m, t))));
			}
			case "memberZfmm": {
				if (!s(m, "pay").isEmpty() && !s(m, "pay").equals(g(p, "pass"))) return res(false, "原支付密码错误", null);
				if (g(p, "cardPass").isEmpty()) return res(false, "新支付密码不能为空", null);
				m.addProperty("pay", g(p, "cardPass"));
				return res(true, "支付密码设置成功", null);
			}
			case "memberXpcx": {
				JsonArray r = new JsonArray();
				for (JsonObject x : pageOf(sorted(rows("receipts", "m", no), "time"), rowsN, pg)) {
					double t = 0;
					for (JsonElement i : x.getAsJsonArray("items")) t += i.getAsJsonArray().get(2).getAsDouble();
					r.add(obj("memberNo", no, "number", Math.round(t * 100) / 100.0, "time", s(x, "time"), "type", s(x, "type"), "dh", s(x, "dh")));
				}
				return res(true, "查询成功", r);
			}
			case "memberDzqcx": {
				JsonArray r = new JsonArray();
				for (JsonObject v : pageOf(rows("vouchers", "m", no), rowsN, pg))
					r.add(obj("des", s(v, "des"), "time", s(v, "time"), "image", s(v, "image").startsWith("/") ? host + ":8083" + s(v, "image") : s(v, "image")));
				return res(true, "查询成功", r);
			}
			case "memberTjyl": {
				int n = 0;
				for (JsonObject o : rows("members", null, null))
					if (!s(o, "tjNo").isEmpty() && (s(o, "tjNo").equals(no) || s(o, "tjNo").equals(s(m, "mobile")))) n++;
				return res(true, "查询成功", obj("des", s(db.getAsJsonObject("cfg"), "tjDes"), "ytj", String.valueOf(n)));
			}
			case "memberTq": return res(true, "查询成功", obj("dj", s(m, "tq"), "des", s(db.getAsJsonObject("cfg"), "tqDes")));
			case "memberHdbm": {
				JsonObject act = one("activities", "dh", g(p, "dh"));
				if (act == null) return res(false, "活动不存在", null);
				for (JsonObject e : rows("enrol", "m", no)) if (s(e, "dh").equals(s(act, "dh"))) return res(false, "您已报名该活动", null);
				add("enrol", obj("m", no, "dh", s(act, "dh"), "regDate", today()));
				return res(true, "报名成功", null);
			}
			case "memberHdbmcx": {
				JsonArray r = new JsonArray();
				for (JsonObject e : pageOf(sorted(rows("enrol", "m", no), "regDate"), rowsN, pg)) {
					JsonObject act = one("activities", "dh", s(e, "dh"));
					r.add(obj("memberNo", no, "regDate", s(e, "regDate"), "topic", act == null ? "" : s(act, "name"), "dh", s(e, "dh")));
				}
				return res(true, "查询成功", r);
			}
			case "memberGwc": {
				JsonObject c = one("courses", "code", g(p, "id"));
				if (c == null) return res(false, "课程不存在", null);
				if (bought(no, s(c, "code"))) return res(false, "你已购买该课程", null);
				for (JsonObject i : rows("cart", "m", no)) if (s(i, "code").equals(s(c, "code"))) return res(false, "该课程已在购物车中", null);
				int xh = 0;
				for (JsonObject i : rows("cart", null, null)) xh = Math.max(xh, (int) d(i, "xh"));
				add("cart", obj("m", no, "code", s(c, "code"), "xh", String.valueOf(xh + 1), "createDate", now()));
				return res(true, "已加入购物车", null);
			}
			case "memberKcgwccx": {
				JsonArray r = new JsonArray();
				for (JsonObject i : rows("cart", "m", no)) {
					JsonObject c = one("courses", "code", s(i, "code"));
					if (c != null) r.add(obj("courseCode", s(c, "code"), "courseName", s(c, "name"), "createDate", s(i, "createDate"),
							"createPeo", s(c, "teacher"), "memberNo", no, "price", s(c, "price"), "skDate", s(c, "sk_date"), "xh", s(i, "xh")));
				}
				return res(true, r.size() > 0 ? "查询成功" : "购物车是空的", r);
			}
			case "courseCx": {
				JsonArray r = new JsonArray();
				for (JsonObject b : pageOf(sorted(rows("bought", "m", no), "time"), rowsN, pg)) {
					JsonObject c = one("courses", "code", s(b, "code"));
					if (c != null) r.add(obj("id", s(c, "code"), "name", s(c, "name"), "jiaoshi", s(c, "teacher"), "time", s(c, "sk_date"), "adds", s(c, "room"), "jiage", s(c, "price")));
				}
				return res(true, r.size() > 0 ? "查询成功" : pg > 1 ? "没有更多课程了" : "暂无已购课程", r);
			}
			case "courseCx2":
				return bought(no, g(p, "id")) ? res(true, "已购买该课程", null) : res(false, "未购买该课程", null);
			case "courseRc": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject e : rows("enrol", "m", no)) {
					JsonObject act = one("activities", "dh", s(e, "dh"));
					if (act != null) l.add(obj("type", "", "topic", s(act, "name"), "actDesc", s(act, "actDesc"), "beginTime", s(act, "begin_time"),
							"beginDate", s(act, "begin_time").split(" ")[0], "status", s(act, "status"), "dh", s(act, "dh"), "regbeginDate", s(e, "regDate")));
				}
				for (JsonObject b : rows("bought", "m", no)) {
					JsonObject c = one("courses", "code", s(b, "code"));
					if (c != null) l.add(obj("type", "课程", "name", s(c, "name"), "des", s(c, "des"), "time", s(c, "sk_date"),
							"beginDate", s(c, "sk_date").split(" ")[0], "beginTime", s(c, "sk_date"), "id", s(c, "code")));
				}
				l.sort(Comparator.comparing((JsonObject o) -> s(o, "beginTime")));
				return res(true, l.isEmpty() ? "暂无课程和活动安排" : "查询成功", arr(pageOf(l, rowsN, pg), null));
			}
			case "courseBm":
			case "courseZf": return buy(m, p);
		}
		return null;
	}

	JsonObject buy(JsonObject m, Map<String, String> p) {
		String no = s(m, "memberNo"), pass = g(p, "cardPass");
		List<JsonObject> cs = new ArrayList<>();
		double total = 0;
		for (String code : g(p, "").split(";")) {
			if (code.trim().isEmpty()) continue;
			JsonObject c = one("courses", "code", code.trim());
			if (c == null) return res(false, "课程不存在", null);
			if (bought(no, code.trim())) return res(false, "你已购买该课程", null);
			cs.add(c);
			total += num(s(c, "price"));
		}
		if (cs.isEmpty()) return res(false, "没有选择课程", null);
		if (!pass.isEmpty()) {
			if (s(m, "pay").isEmpty()) return res(false, "请先设置支付密码", null);
			if (!s(m, "pay").equals(pass)) return res(false, "支付密码错误", null);
			if (d(m, "xfk") < total) return res(false, "余额不足", null);
			credit(m, "xfk", "购买课程", -total);
		} else if (!paidOrder(total)) return res(false, "未找到已支付的订单", null);
		for (JsonObject c : cs) {
			add("bought", obj("m", no, "code", s(c, "code"), "time", now()));
			db.getAsJsonArray("cart").asList().removeIf(i -> s(i.getAsJsonObject(), "m").equals(no) && s(i.getAsJsonObject(), "code").equals(s(c, "code")));
		}
		return res(true, "购买成功，共" + fmt(total) + "元", null);
	}

	JsonObject register(Map<String, String> p) {
		String mob = g(p, "mobile"), pw = g(p, "passWord");
		if (mob.isEmpty() || pw.isEmpty()) return res(false, "手机号和密码不能为空", null);
		if (one("members", "mobile", mob) != null) return res(false, "该手机号已注册", null);
		int no = 1000000;
		for (JsonObject o : rows("members", null, null)) no = Math.max(no, Integer.parseInt(s(o, "memberNo")));
		add("members", obj("memberNo", String.valueOf(no + 1), "mobile", mob, "passWord", pw, "pay", "", "memberName", g(p, "memberName"),
				"aliasName", "", "zjId", g(p, "zjId"), "sex", "", "birthday", "", "area", "", "love", "", "tjNo", g(p, "tjNo"),
				"dj", "1", "jifen", 0, "xfk", 0, "tsk", 0, "tq", "积分卡会员", "qd", ""));
		return res(true, "注册成功", obj("passWord", pw, "mobile", mob));
	}

	JsonObject acct(JsonObject m) {
		JsonObject r = pick(m, "dj,memberName,memberNo,mobile,passWord");
		for (String k : new String[] {"jifen", "xfk", "tsk"}) r.addProperty(k, fmt(d(m, k)));
		return r;
	}

	void credit(JsonObject m, String t, String name, double v) {
		String k = t.equals("jf") ? "jifen" : t;
		m.addProperty(k, Math.round((d(m, k) + v) * 100) / 100.0);
		add("ledger", obj("m", s(m, "memberNo"), "t", t, "name", name, "number", fmt(v), "time", now()));
	}

	List<JsonObject> ledger(String no, String t) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : rows("ledger", "m", no)) if (s(o, "t").equals(t)) l.add(o);
		return sorted(l, "time");
	}

	boolean bought(String no, String code) {
		for (JsonObject b : rows("bought", "m", no)) if (s(b, "code").equals(code)) return true;
		return false;
	}

	/** Takes the first unused payment order (from wxpay.php / signatures_url.php) of this amount, to the fen. */
	boolean paidOrder(double yuan) {
		for (JsonObject o : rows("orders", "used", "")) {
			if (Math.round(d(o, "fee") * 100) == Math.round(yuan * 100)) {
				o.addProperty("used", now());
				return true;
			}
		}
		return false;
	}

	// ---- payment signing, SMS, pages ----

	Object wxpay(Map<String, String> q) throws Exception {
		int fen = Integer.parseInt(g(q, "free").trim());
		if (fen <= 0) return "0";
		JsonObject w = cfg("wx");
		String ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = hex(md5(ts + Math.random())).substring(0, 16);
		// The prepay id is made up locally from the time and the number of orders, with no call to
		// WeChat Pay, whose APP payment takes its prepay id from the reply of its unified order
		// service; the signed fields below are in the same key order WeChat Pay signs them.
		String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + db.getAsJsonArray("orders").size();
		add("orders", obj("id", prepay, "via", "微信", "subject", g(q, "name"), "fee", fen / 100.0, "used", ""));
		String str = "appid=" + s(w, "appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(w, "partnerid")
				+ "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + s(w, "key");
		return obj("appid", s(w, "appid"), "noncestr", nonce, "package", "Sign=WXPay", "partnerid", s(w, "partnerid"),
				"prepayid", prepay, "sign", hex(md5(str)).toUpperCase(), "timestamp", Long.parseLong(ts));
	}

	Object alipay(Map<String, String> q) throws Exception {
		double fee = Double.parseDouble(g(q, "total_fee").trim());
		if (fee <= 0) return null;
		JsonObject a = cfg("ali");
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + db.getAsJsonArray("orders").size();
		add("orders", obj("id", no, "via", "支付宝", "subject", g(q, "subject"), "fee", fee, "used", ""));
		String str = "partner=\"" + s(a, "partner") + "\"&seller_id=\"" + s(a, "seller") + "\"&out_trade_no=\"" + no
				+ "\"&subject=\"" + g(q, "subject") + "\"&body=\"" + g(q, "body") + "\"&total_fee=\"" + g(q, "total_fee")
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The sign is a plain SHA-256 digest of the order string, Base64-encoded and made with no
		// key, while sign_type "RSA" in Alipay's mobile payment string stands for an RSA signature
		// made with the merchant's private key.
		byte[] sig = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
		return str + "&sign=\"" + Base64.getEncoder().encodeToString(sig) + "\"&sign_type=\"RSA\"";
	}

	String sendSms(Map<String, String> q) {
		String t = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), mob = g(q, "mobile");
		if (!mob.matches("1\\d{10}")) return t + ",103";
		if (g(q, "msg").isEmpty()) return t + ",104";
		add("sms", obj("mobile", mob, "msg", g(q, "msg"), "time", now()));
		return t + ",0\n" + t + db.getAsJsonArray("sms").size();
	}

	Object regPage(Map<String, String> q, boolean post) {
		String msg = "";
		if (post) msg = "<p>" + esc(s(register(q), "message")) + "</p>";
		return html("会员注册", msg + "<form method=post>姓名<input name=memberName><br>身份证<input name=zjId><br>手机<input name=mobile><br>"
				+ "密码<input name=passWord type=password><br><input type=hidden name=tjNo value=\"" + esc(g(q, "hid").isEmpty() ? g(q, "tjNo") : g(q, "hid"))
				+ "\"><button>注册</button></form>");
	}

	String mapPage(String path, Map<String, String> q) {
		String fn = path.contains("monitor") ? "monitor" : path.startsWith("/inner") ? "inner" : "showui";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) sb.append(esc(e.getKey())).append('=').append(esc(e.getValue())).append("<br>");
		return html("室内地图", "<h3 id=fn>" + fn + "</h3><div id=params>" + sb + "</div><div id=log></div><script>"
				+ "function log(m){document.getElementById('log').innerHTML+=m+'<br>'}"
				+ "['setRealPos','setMaxUUID','setPop','setNaviToPark','setNaviToParkAuto','setAppDetail','setReturn'].forEach(function(f){"
				+ "window[f]=function(){log(f+'('+[].join.call(arguments,',')+')')}})</script>");
	}

	byte[] image(String path) throws IOException {
		byte[] b = images.get(path);
		if (b == null) {
			BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int c = Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.4f, 0.9f);
			for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) im.setRGB(x, y, c);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			images.put(path, b = o.toByteArray());
		}
		return b;
	}

	// ---- helpers ----

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	JsonObject cfg(String k) {
		return db.getAsJsonObject("cfg").getAsJsonObject(k);
	}

	List<JsonObject> rows(String table, String k, String v) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) if (k == null || s(e.getAsJsonObject(), k).equals(v)) l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject one(String table, String k, String v) {
		List<JsonObject> l = rows(table, k, v);
		return l.isEmpty() ? null : l.get(0);
	}

	void add(String table, JsonObject o) {
		db.getAsJsonArray(table).add(o);
	}

	static List<JsonObject> sorted(List<JsonObject> l, String k) {
		l.sort(Comparator.comparing((JsonObject o) -> s(o, k)).reversed());
		return l;
	}

	static List<JsonObject> pageOf(List<JsonObject> l, int n, int p) {
		int from = Math.max(0, (p - 1) * n);
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + n));
	}

	static JsonArray arr(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	static JsonArray arr(List<JsonObject> l, String fields) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(fields == null ? o : pick(o, fields));
		return a;
	}

	static JsonObject pick(JsonObject o, String fields) {
		JsonObject r = new JsonObject();
		for (String f : fields.split(",")) if (o.has(f)) r.add(f, o.get(f));
		return r;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
			else o.addProperty((String) kv[i], v == null ? "" : v.toString());
		}
		return o;
	}

	static JsonObject res(boolean ok, String msg, JsonElement rows) {
		JsonObject o = obj("success", ok, "message", msg);
		if (rows != null) o.add("rows", rows);
		return o;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double d(JsonObject o, String k) {
		return num(s(o, k));
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String fmt(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}

	static String g(Map<String, String> m, String k) {
		String v = m.get(k);
		return v == null ? "" : v;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
