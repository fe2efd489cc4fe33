/*
 * Stand-in for the app's backend (the /mvp/<name>.do JSON service, its play pages, icons, QR
 * cards and downloads). State lives in memory; catalogue, messages, config versions and seed
 * accounts come from seed.json (system property "stub.seed", else stubs/server/seed.json).
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		Fail(String code, String msg) { super(msg); this.code = code; }
	}

	static class Customer {
		String id, name, pwd, city, school, email, mobile, addr, postCode, socialId;
		int sex = 9, oprType;
		Integer grade;
	}

	static class Video {
		int qr, grade;
		String title, book, bookId, subject, kid;
	}

	static class Msg {
		String id, name, content;
		int type, localTaken, goalPlays, goalSeconds;
		LocalDateTime time;
		LocalDate valid;
	}

	/** A favourite or a like. */
	static class Mark {
		String id, cust;
		int qr;
		Mark(String id, String cust, int qr) { this.id = id; this.cust = cust; this.qr = qr; }
	}

	static class Play {
		String cust, social;
		int qr, source;
		long secs;
		LocalDateTime time = LocalDateTime.now();
	}

	private HttpServer http;
	private String base;
	private int seq = 1000;
	private final List<JSONObject> configs = new ArrayList<>();
	private final JSONArray grades, knowledges;
	private final Map<Integer, String> gradeNames = new HashMap<>();
	private final Map<Integer, Video> videos = new LinkedHashMap<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, Customer> customers = new LinkedHashMap<>();
	private final Map<String, String> socialBind = new HashMap<>(); // platform|uid -> social id
	private final Map<String, LocalDateTime> terminals = new LinkedHashMap<>();
	private final List<Mark> favs = new ArrayList<>(), peaks = new ArrayList<>();
	private final List<Play> plays = new ArrayList<>();
	private final List<JSONObject> shares = new ArrayList<>(), suggestions = new ArrayList<>(), claims = new ArrayList<>();
	private final Set<String> read = new HashSet<>(), deleted = new HashSet<>(); // cust|msgId

	StubServer(JSONObject seed) throws JSONException {
		JSONArray a = seed.getJSONArray("configs");
		for (int i = 0; i < a.length(); i++) configs.add(a.getJSONObject(i));
		grades = seed.getJSONArray("grades");
		for (int i = 0; i < grades.length(); i++)
			gradeNames.put(grades.getJSONObject(i).getInt("iGrade"), grades.getJSONObject(i).getString("sGrade"));
		knowledges = seed.getJSONArray("knowledges");
		a = seed.getJSONArray("videos");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Video v = new Video();
			v.qr = o.getInt("qr"); v.grade = o.getInt("grade"); v.title = o.getString("title");
			v.book = o.getString("book"); v.bookId = o.getString("bookId");
			v.subject = o.getString("subject"); v.kid = o.getString("kid");
			videos.put(v.qr, v);
		}
		a = seed.getJSONArray("customers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Customer c = newCustomer(o.getString("name"), md5(o.getString("password")));
			c.oprType = o.optInt("oprtype"); c.sex = o.optInt("sex", 9);
			c.grade = o.has("grade") ? o.getInt("grade") : null;
			c.city = o.optString("city", null); c.school = o.optString("school", null);
		}
		a = seed.getJSONArray("messages");
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Msg m = new Msg();
			m.id = o.getString("id"); m.type = o.getInt("type"); m.name = o.getString("name");
			m.content = o.getString("content"); m.localTaken = o.optInt("localTaken");
			m.goalPlays = o.optInt("goalPlays"); m.goalSeconds = o.optInt("goalSeconds");
			m.time = now.minusDays(o.optInt("daysAgo")).minusMinutes(i);
			if (o.has("validDays")) m.valid = m.time.toLocalDate().plusDays(o.optInt("daysAgo") + o.getInt("validDays"));
			msgs.add(m);
		}
		msgs.sort((x, y) -> y.time.compareTo(x.time));
	}

	// ---- life cycle ----

	public static StubServer start(int port) throws IOException {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		StubServer s;
		try {
			s = new StubServer(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad seed " + path + ": " + e.getMessage(), e);
		}
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/mvp/";
		return s;
	}

	public String baseUrl() { return base; }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	// ---- inspection (read-only, for tests) ----

	/** The customer with this user name as {customerid, customername, passwd, sex, grade, city, school, oprtype}, or null. */
	public synchronized JSONObject findCustomer(String name) {
		Customer c = byName(name);
		if (c == null) return null;
		try {
			return infos(c).put("customerid", c.id).put("passwd", c.pwd);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Customer id bound to a social account, or null. */
	public synchronized String socialCustomerId(String platform, String uid) {
		String sid = socialBind.get(platform + "|" + uid);
		for (Customer c : customers.values()) if (sid != null && sid.equals(c.socialId)) return c.id;
		return null;
	}

	public synchronized int favCount(int qr) { return count(favs, qr); }
	public synchronized int peakCount(int qr) { return count(peaks, qr); }
	public synchronized int playCount(int qr) { int n = 0; for (Play p : plays) if (p.qr == qr) n++; return n; }
	public synchronized int shareCount(int qr) { int n = 0; for (JSONObject o : shares) if (o.optInt("iQRId") == qr) n++; return n; }
	public synchronized int terminalCount() { return terminals.size(); }
	/** Each {sLogId, sCustomerId, socialid, socialplatform, iQRId, sShareURL, sTime}. */
	public synchronized List<JSONObject> shares() { return new ArrayList<>(shares); }
	/** Each {sCustomerId, sSocialId, sTermId, sSuggestion, sTime}. */
	public synchronized List<JSONObject> suggestions() { return new ArrayList<>(suggestions); }
	/** Each {sAwardId, sCustomerId, sMsgId, iAwardType, sName, sAddr, sPostCode, sTelNo, sOperator, sTime}. */
	public synchronized List<JSONObject> claims() { return new ArrayList<>(claims); }

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (!path.startsWith("/mvp/")) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
			String name = path.substring(5);
			String q = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (name.startsWith("icon/") && name.endsWith(".png")) {
				int h = name.hashCode();
				int rgb = 0x404040 | ((h & 0x7f) << 16) | ((h >> 8 & 0x7f) << 8) | (h >> 16 & 0x7f);
				send(ex, 200, "image/png", png(48, 48, (x, y) -> rgb));
				return;
			}
			if (name.startsWith("files/")) { file(ex, name.substring(6)); return; }
			if (!name.endsWith(".do")) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
			name = name.substring(0, name.length() - 3);
			if (name.equals("play") || name.equals("vcard")) { page(ex, name, form(q)); return; }
			String text = body.length > 0 ? new String(body, StandardCharsets.UTF_8).trim() : q == null ? "" : q;
			if (!text.startsWith("{")) text = URLDecoder.decode(text, "UTF-8").trim();
			JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			JSONObject resp;
			synchronized (this) {
				resp = dispatch(name, req);
			}
			if (resp == null) { send(ex, 404, "text/plain", ("unknown service " + name).getBytes()); return; }
			sendJson(ex, resp.put("tHead", new JSONObject().put("sErrCode", "0000")));
		} catch (Fail f) {
			sendJson(ex, error(f.code, f.getMessage()));
		} catch (JSONException | IllegalArgumentException e) {
			sendJson(ex, error("9001", "请求格式错误: " + e.getMessage()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, error("9999", "服务器内部错误"));
		} finally {
			ex.close();
		}
	}

	private static JSONObject error(String code, String msg) {
		try {
			return new JSONObject().put("tHead", new JSONObject().put("sErrCode", code).put("sErrMessage", msg));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	private static Map<String, String> form(String q) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (q != null) for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** play.do?qr=N: the page a scanned code opens; vcard.do?cid=X: the customer's QR card. */
	private void page(HttpExchange ex, String name, Map<String, String> p) throws IOException {
		String out = null;
		byte[] img = null;
		synchronized (this) {
			if (name.equals("play")) {
				Video v = videos.get(toInt(p.get("qr")));
				if (v != null) out = "<html><head><meta charset=\"utf-8\"><title>" + v.title + "</title></head><body><h3>"
						+ v.title + "</h3><p>" + v.book + " · " + v.subject + " · " + gradeName(v.grade)
						+ "</p><video src=\"" + download(v) + "\" controls></video><p>播放 " + playCount(v.qr) + " 次</p></body></html>";
			} else if (customers.containsKey(p.get("cid"))) {
				try {
					img = qr(p.get("cid"));
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}
		if (img != null) send(ex, 200, "image/png", img);
		else if (out != null) send(ex, 200, "text/html;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
		else send(ex, 404, "text/plain", "not found".getBytes());
	}

	private void file(HttpExchange ex, String name) throws IOException {
		boolean known = false;
		synchronized (this) {
			for (Video v : videos.values()) known |= download(v).equals(base + "files/" + name);
			for (JSONObject c : configs) known |= name.equals(c.optString("sExtURL").replace("files/", ""));
		}
		if (!known) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
		byte[] b = new byte[2048];
		byte[] head = ("stand-in file " + name).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
		send(ex, 200, name.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive", b);
	}

	// ---- endpoints ----

	private JSONObject dispatch(String name, JSONObject req) throws Fail, JSONException {
		JSONObject head = req.optJSONObject("tHead");
		if (head == null) head = new JSONObject();
		String term = str(head, "sTermId");
		Customer me = customers.get(str(head, "sOprId"));
		if (me == null) me = bySocial(str(req, req.has("socialid") ? "socialid" : "sSocialId"));
		JSONObject r = new JSONObject();
		switch (name) {
		case "term_register":
		case "term_logon":
			if (term.isEmpty()) term = "T" + (++seq);
			terminals.put(term, LocalDateTime.now());
			return r.put("sTermId", term).put("updateConfs", diff(req)).put("sQRValidateURL", base);
		case "config_check":
			return r.put("updateConfs", diff(req));
		case "config_grades":
			return r.put("tConf", conf(3)).put("values", grades);
		case "config_knowledges":
			return r.put("tConf", conf(2)).put("values", knowledges);
		case "customer_register": {
			String user = str(req, "username"), pwd = str(req, "passwd");
			if (user.isEmpty() || pwd.isEmpty()) throw new Fail("1101", "用户名和密码不能为空");
			if (byName(user) != null) throw new Fail("1102", "用户名已存在");
			Customer c = newCustomer(user, pwd);
			JSONObject in = req.optJSONObject("infos");
			if (in != null) {
				c.sex = in.optInt("sex", 9); c.grade = in.isNull("grade") ? null : in.optInt("grade");
				c.school = opt(in, "school", null); c.city = opt(in, "city", null); c.email = opt(in, "email", null);
				c.mobile = opt(in, "mobile", null); c.addr = opt(in, "address", null);
			}
			return r.put("sCustomerId", c.id).put("sTermId", term).put("vcardqrurl", vcard(c));
		}
		case "customer_logon": {
			Customer c = byName(str(req, "customername"));
			if (c == null || !c.pwd.equalsIgnoreCase(str(req, "pwd"))) throw new Fail("1103", "用户名或密码错误");
			return r.put("customerid", c.id).put("infos", infos(c));
		}
		case "social_logon": {
			String uid = str(req, "sSocialuserid"), platform = str(req, "sSocialplatform");
			if (uid.isEmpty() || platform.isEmpty()) throw new Fail("1104", "社交账号信息不完整");
			String key = platform + "|" + uid, sid = socialBind.get(key);
			Customer c = bySocial(sid);
			if (c == null) {
				sid = "S" + (++seq);
				socialBind.put(key, sid);
				c = newCustomer(null, null);
				c.socialId = sid;
			}
			return r.put("sSocialid", sid).put("sCustomerId", c.id).put("bUpdate", false).put("infos", infos(c));
		}
		case "customer_chpwd": {
			Customer c = me != null ? me : byName(str(req, "sCustomername"));
			if (c == null) throw new Fail("1105", "用户不存在");
			if (c.pwd == null || !c.pwd.equalsIgnoreCase(str(req, "sOldpwd"))) throw new Fail("1106", "原密码错误");
			if (str(req, "sNewpwd").isEmpty()) throw new Fail("1107", "新密码不能为空");
			c.pwd = str(req, "sNewpwd");
			return r.put("sCustomerid", c.id);
		}
		case "customer_update": {
			Customer c = need(me);
			if (!req.isNull("iSex")) c.sex = req.getInt("iSex");
			if (!req.isNull("iGrade")) c.grade = req.getInt("iGrade");
			if (!req.isNull("sCity")) c.city = str(req, "sCity");
			if (!req.isNull("sSchool")) c.school = str(req, "sSchool");
			c.email = opt(req, "sEmail", c.email); c.mobile = opt(req, "sMobile", c.mobile); c.addr = opt(req, "sAddr", c.addr);
			return r.put("sCustomerid", c.id);
		}
		case "customer_search":
			return search(req, me, r);
		case "customer_playinfo":
			return r.put("entity", playInfo(req, me));
		case "customer_playreport": {
			Play p = new Play();
			p.qr = video(toInt(str(req, "iQRId"))).qr;
			p.cust = me == null ? null : me.id; p.social = opt(req, "sSocialId", null);
			p.source = req.optInt("iSource"); p.secs = Math.max(0, req.optLong("lPlayDuration"));
			plays.add(p);
			return r;
		}
		case "customer_playlist": {
			Customer c = need(me);
			List<Play> mine = new ArrayList<>();
			Set<Integer> seen = new HashSet<>();
			for (int i = plays.size() - 1; i >= 0; i--) {
				Play p = plays.get(i);
				if (c.id.equals(p.cust) && seen.add(p.qr)) mine.add(p);
			}
			JSONArray a = new JSONArray();
			for (Play p : page(mine, req, r)) {
				Mark f = mark(favs, c, p.qr);
				a.put(item(videos.get(p.qr), f == null ? "" : f.id).put("sPlayDatetime", p.time.format(TIME)));
			}
			return r.put("tResults", a);
		}
		case "customer_setfav":
		case "customer_setpeak": {
			boolean fav = name.equals("customer_setfav");
			String key = fav ? "sFavId" : "sPeakId", id = str(req, key);
			Customer c = need(me);
			List<Mark> list = fav ? favs : peaks;
			if (id.isEmpty()) {
				Mark m = mark(list, c, video(req.optInt("iQRId")).qr);
				if (m == null) list.add(m = new Mark((fav ? "F" : "P") + (++seq), c.id, req.optInt("iQRId")));
				return r.put(key, m.id);
			}
			for (Iterator<Mark> it = list.iterator(); it.hasNext(); ) {
				Mark m = it.next();
				if (m.id.equals(id) && m.cust.equals(c.id)) { it.remove(); return r.put(key, JSONObject.NULL); }
			}
			throw new Fail("1201", fav ? "该收藏不存在" : "该点赞不存在");
		}
		case "customer_favlist": {
			Customer c = need(me);
			List<Mark> mine = new ArrayList<>();
			for (Mark m : favs) if (m.cust.equals(c.id)) mine.add(0, m);
			JSONArray a = new JSONArray();
			for (Mark m : page(mine, req, r)) a.put(item(videos.get(m.qr), m.id));
			return r.put("tResults", a);
		}
		case "social_reportshare": {
			int qr = video(req.optInt("iQRId")).qr;
			String id = "L" + (++seq);
			shares.add(new JSONObject().put("sLogId", id).put("sCustomerId", me == null ? JSONObject.NULL : me.id)
					.put("socialid", opt(req, "socialid", "")).put("socialplatform", str(req, "socialplatform"))
					.put("iQRId", qr).put("sShareURL", str(req, "sShareURL")).put("sTime", LocalDateTime.now().format(TIME)));
			return r.put("sLogId", id);
		}
		case "customer_archievement":
			return achievement(need(me), req.optInt("iPeriodUnit"), r);
		case "customer_msgcheck": {
			Customer c = need(me);
			int total = 0, unread = 0;
			for (Msg m : msgs) if (!deleted.contains(c.id + "|" + m.id)) {
				total++;
				if (!read.contains(c.id + "|" + m.id)) unread++;
			}
			return r.put("iTotalCount", total).put("iReadCount", unread);
		}
		case "customer_msglist":
		case "customer_awardlist": {
			boolean award = name.equals("customer_awardlist");
			Customer c = award ? target(me, req) : need(me);
			int type = award ? 1 : req.optInt("iMsgType");
			boolean withRead = award || req.optBoolean("bRead", true);
			List<Msg> list = new ArrayList<>();
			for (Msg m : msgs)
				if ((type == 0 || m.type == type) && (award || !deleted.contains(c.id + "|" + m.id)) && (withRead || !read.contains(c.id + "|" + m.id)))
					list.add(m);
			JSONArray a = new JSONArray();
			for (Msg m : page(list, req, r)) a.put(msg(m, c));
			return r.put("tMsg", a);
		}
		case "customer_msgselect": {
			Customer c = need(me);
			Msg m = msg(str(req, "sMsgId"));
			read.add(c.id + "|" + m.id);
			return r.put("tMsg", msg(m, c));
		}
		case "customer_msgdelete": {
			Customer c = need(me);
			deleted.add(c.id + "|" + msg(str(req, "sMsgId")).id);
			return r;
		}
		case "customer_awardselect": {
			Customer c = target(me, req);
			Msg m = msg(str(req, "sMsgId"));
			JSONObject cl = claim(c, m);
			r.put("sCustomerId", c.id).put("tMsg", msg(m, c));
			if (cl != null) for (String k : new String[] {"sName", "sAddr", "sPostCode", "sTelNo"}) r.put(k, cl.getString(k));
			else r.put("sName", c.name == null ? "" : c.name).put("sAddr", nz(c.addr)).put("sPostCode", nz(c.postCode)).put("sTelNo", nz(c.mobile));
			return r;
		}
		case "customer_awardcomfirm":
			return r.put("sAwardId", confirm(need(me), req));
		case "customer_suggest": {
			String text = str(req, "sSuggestion");
			if (text.trim().isEmpty()) throw new Fail("1301", "建议内容不能为空");
			suggestions.add(new JSONObject().put("sCustomerId", me == null ? JSONObject.NULL : me.id).put("sSocialId", opt(req, "sSocialId", ""))
					.put("sTermId", term).put("sSuggestion", text).put("sTime", LocalDateTime.now().format(TIME)));
			return r;
		}
		default:
			return null;
		}
	}

	private JSONArray diff(JSONObject req) throws JSONException {
		Map<Integer, Integer> local = new HashMap<>();
		JSONArray a = req.optJSONArray("localConfs");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) local.put(o.optInt("iConfigId"), o.optInt("iConfigVer"));
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : configs) {
			Integer have = local.get(c.getInt("iConfigId"));
			if (c.getInt("iConfigVer") > (have == null ? 0 : have)) out.put(conf(c.getInt("iConfigId")));
		}
		return out;
	}

	private JSONObject conf(int id) throws JSONException {
		for (JSONObject c : configs) if (c.getInt("iConfigId") == id) {
			String url = c.optString("sExtURL");
			return new JSONObject().put("iConfigId", id).put("iConfigVer", c.getInt("iConfigVer"))
					.put("sConfigVername", c.optString("sConfigVername")).put("sExtURL", url.contains("://") ? url : base + url);
		}
		return new JSONObject().put("iConfigId", id).put("iConfigVer", 0).put("sConfigVername", "").put("sExtURL", "");
	}

	private JSONObject search(JSONObject req, Customer me, JSONObject r) throws JSONException {
		String kw = str(req.optJSONObject("tCritiria"), "sCriteria").trim().toLowerCase();
		JSONObject f = req.optJSONObject("tFilters");
		Set<Integer> gs = new HashSet<>();
		Set<String> ks = new HashSet<>();
		JSONArray a = f == null ? null : f.optJSONArray("lGrades");
		for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i, -1) >= 0) gs.add(a.optInt(i));
		a = f == null ? null : f.optJSONArray("lKnowledges");
		for (int i = 0; a != null && i < a.length(); i++) if (!a.optString(i).isEmpty()) ks.add(a.optString(i));
		List<Video> hits = new ArrayList<>();
		for (Video v : videos.values()) {
			String text = (v.title + "|" + v.book + "|" + v.subject + "|" + gradeName(v.grade) + "|" + knowledgeName(v.kid)).toLowerCase();
			if ((kw.isEmpty() || text.contains(kw)) && (gs.isEmpty() || gs.contains(v.grade)) && (ks.isEmpty() || ks.contains(v.kid)))
				hits.add(v);
		}
		JSONObject order = req.optJSONObject("tOrder");
		int by = order == null ? 0 : order.optInt("iOrder");
		boolean desc = order == null || order.optBoolean("desc", true);
		Comparator<Video> cmp = Comparator.comparingInt(v -> by == 0 ? playCount(v.qr) : by == 1 ? favCount(v.qr) : v.qr);
		cmp = desc ? cmp.reversed() : cmp;
		hits.sort(cmp.thenComparingInt(v -> v.qr));
		JSONArray out = new JSONArray();
		for (Video v : page(hits, req, r)) {
			Mark m = me == null ? null : mark(favs, me, v.qr);
			out.put(item(v, m == null ? JSONObject.NULL : m.id));
		}
		return r.put("tResults", out);
	}

	private JSONObject playInfo(JSONObject req, Customer me) throws Fail, JSONException {
		String url = str(req, "sPlayURL").replaceAll("&(tid|cid|sid|isr)=[^&#]*", "");
		Video v = null;
		for (Video x : videos.values()) if (playUrl(x).equalsIgnoreCase(url)) v = x;
		if (v == null) throw new Fail("2002", "无效的二维码地址");
		Mark f = me == null ? null : mark(favs, me, v.qr), p = me == null ? null : mark(peaks, me, v.qr);
		JSONArray rec = new JSONArray();
		for (Video x : videos.values())
			if (x != v && (x.bookId.equals(v.bookId) || x.kid.equals(v.kid)) && rec.length() < 5)
				rec.put(new JSONObject().put("iQrId", x.qr).put("sKnowledgeName", x.title).put("sBookname", x.book)
						.put("sGrade", gradeName(x.grade)).put("sSubject", x.subject).put("sPlayURL", playUrl(x)));
		return item(v, f == null ? JSONObject.NULL : f.id).put("sBookId", v.bookId).put("sResourceId", "R" + v.qr)
				.put("sResourceName", v.title).put("iShareCount", shareCount(v.qr)).put("iPeakCount", peakCount(v.qr))
				.put("sPeakId", p == null ? JSONObject.NULL : p.id).put("sDownloadURL", download(v)).put("tRec", rec);
	}

	private JSONObject achievement(Customer c, int unit, JSONObject r) throws JSONException {
		Map<String, Integer> subjects = new LinkedHashMap<>();
		LocalDate today = LocalDate.now();
		long[] days = new long[7];
		for (Play p : plays) if (c.id.equals(p.cust)) {
			subjects.merge(videos.get(p.qr).subject, 1, Integer::sum);
			long back = ChronoUnit.DAYS.between(p.time.toLocalDate(), today);
			if (back >= 0 && back < 7) days[6 - (int) back] += p.secs;
		}
		long mine = seconds(c);
		int others = 0, less = 0;
		for (Customer o : customers.values())
			if (o != c && Objects.equals(o.grade, c.grade)) {
				others++;
				if (seconds(o) < mine) less++;
			}
		JSONArray sa = new JSONArray(), da = new JSONArray();
		for (Map.Entry<String, Integer> e : subjects.entrySet()) sa.put(new JSONObject().put("sSubject", e.getKey()).put("iCount", e.getValue()));
		for (int i = 0; i < 7; i++) da.put(new JSONObject().put("sDay", today.minusDays(6 - i).format(DateTimeFormatter.ofPattern("MM-dd"))).put("lSeconds", days[i]));
		return r.put("lTotalSeconds", mine).put("iPercentGrade", others == 0 ? (mine > 0 ? 1000 : 0) : less * 1000 / others)
				.put("sPeriodUnit", unit == 1 ? "周" : unit == 2 ? "月" : "天").put("tLearnSubjectCounts", sa).put("tLearnDayTimes", da);
	}

	private String confirm(Customer me, JSONObject req) throws Fail, JSONException {
		String type = str(req, "iAwardType");
		Customer c = customers.get(str(req, "sCustomerId"));
		if (c == null) throw new Fail("1105", "用户不存在");
		if (me.oprType != 1 && (!me.id.equals(c.id) || !type.equals("1"))) throw new Fail("3004", "没有领奖操作权限");
		Msg m = msg(str(req, "sMsgId"));
		if (m.type != 1) throw new Fail("3006", "该消息不是领奖活动");
		if (m.valid != null && LocalDate.now().isAfter(m.valid)) throw new Fail("3005", "活动已结束");
		if (claim(c, m) != null) throw new Fail("3003", "该奖品已经领取过了");
		if (progress(m, c) < 100) throw new Fail("3002", "尚未完成活动任务，不能领奖");
		if (m.localTaken == 1 && !type.equals("0")) throw new Fail("3007", "该奖品只能现场领取");
		if (m.localTaken == 2 && type.equals("0")) throw new Fail("3008", "该奖品只能邮寄领取");
		String id = "W" + (++seq);
		claims.add(new JSONObject().put("sAwardId", id).put("sCustomerId", c.id).put("sMsgId", m.id).put("iAwardType", type)
				.put("sName", str(req, "sName")).put("sAddr", str(req, "sAddr")).put("sPostCode", str(req, "sPostCode"))
				.put("sTelNo", str(req, "sTelNo")).put("sOperator", me.id).put("sTime", LocalDateTime.now().format(TIME)));
		if (!str(req, "sAddr").isEmpty()) c.addr = str(req, "sAddr");
		if (!str(req, "sPostCode").isEmpty()) c.postCode = str(req, "sPostCode");
		if (!str(req, "sTelNo").isEmpty()) c.mobile = str(req, "sTelNo");
		return id;
	}

	// ---- model helpers ----

	private Customer newCustomer(String name, String pwd) {
		Customer c = new Customer();
		c.id = String.valueOf(10000 + customers.size() + 1);
		c.name = name; c.pwd = pwd;
		customers.put(c.id, c);
		return c;
	}

	private Customer byName(String name) {
		for (Customer c : customers.values()) if (c.name != null && c.name.equalsIgnoreCase(name)) return c;
		return null;
	}

	private Customer bySocial(String sid) {
		for (Customer c : customers.values()) if (sid != null && !sid.isEmpty() && sid.equals(c.socialId)) return c;
		return null;
	}

	private static Customer need(Customer c) throws Fail {
		if (c == null) throw new Fail("1001", "请先登录");
		return c;
	}

	/** The customer an operator asks about (sCustomerId). */
	private Customer target(Customer me, JSONObject req) throws Fail {
		if (need(me).oprType != 1) throw new Fail("3004", "只有领奖操作员可以查看");
		Customer c = customers.get(str(req, "sCustomerId"));
		if (c == null) throw new Fail("1105", "用户不存在");
		return c;
	}

	private JSONObject infos(Customer c) throws JSONException {
		return new JSONObject().put("customername", c.name == null ? JSONObject.NULL : c.name).put("sex", c.sex)
				.put("grade", c.grade == null ? JSONObject.NULL : c.grade).put("city", c.city == null ? JSONObject.NULL : c.city)
				.put("school", c.school == null ? JSONObject.NULL : c.school).put("oprtype", c.oprType).put("vcardqrurl", vcard(c));
	}

	private String vcard(Customer c) { return base + "vcard.do?cid=" + c.id; }
	private String playUrl(Video v) { return base + "play.do?qr=" + v.qr; }
	private String download(Video v) { return base + "files/v" + v.qr + ".mp4"; }
	private String gradeName(int g) { return gradeNames.getOrDefault(g, ""); }

	private String knowledgeName(String kid) {
		for (int i = 0; i < knowledges.length(); i++)
			if (kid.equals(knowledges.optJSONObject(i).optString("id"))) return knowledges.optJSONObject(i).optString("name");
		return "";
	}

	private Video video(int qr) throws Fail {
		Video v = videos.get(qr);
		if (v == null) throw new Fail("2001", "视频不存在");
		return v;
	}

	private JSONObject item(Video v, Object favId) throws JSONException {
		String subj = "icon/s" + Math.abs(v.subject.hashCode() % 1000) + ".png";
		return new JSONObject().put("iQrId", v.qr).put("sKnowledgeName", v.title).put("sBookname", v.book)
				.put("sGrade", gradeName(v.grade)).put("sSubject", v.subject).put("iGrade", v.grade)
				.put("iFavCount", favCount(v.qr)).put("iPlayCount", playCount(v.qr)).put("sFavId", favId)
				.put("sSubjectICOURL", base + subj).put("sKnowledgeICOURL", base + "icon/k" + v.qr + ".png").put("sPlayURL", playUrl(v));
	}

	private static int count(List<Mark> list, int qr) { int n = 0; for (Mark m : list) if (m.qr == qr) n++; return n; }

	private static Mark mark(List<Mark> list, Customer c, int qr) {
		for (Mark m : list) if (m.qr == qr && m.cust.equals(c.id)) return m;
		return null;
	}

	private long seconds(Customer c) { long s = 0; for (Play p : plays) if (c.id.equals(p.cust)) s += p.secs; return s; }

	private Msg msg(String id) throws Fail {
		for (Msg m : msgs) if (m.id.equals(id)) return m;
		throw new Fail("3001", "消息不存在");
	}

	private JSONObject claim(Customer c, Msg m) {
		for (JSONObject o : claims) if (o.optString("sCustomerId").equals(c.id) && o.optString("sMsgId").equals(m.id)) return o;
		return null;
	}

	/** Share of the activity goal the customer reached with plays since the activity began, 0-100. */
	private int progress(Msg m, Customer c) {
		if (m.type != 1) return 0;
		long n = 0, s = 0;
		for (Play p : plays) if (c.id.equals(p.cust) && !p.time.isBefore(m.time)) { n++; s += p.secs; }
		long pct = m.goalPlays > 0 ? n * 100 / m.goalPlays : m.goalSeconds > 0 ? s * 100 / m.goalSeconds : 100;
		return (int) Math.min(100, pct);
	}

	private JSONObject msg(Msg m, Customer c) throws JSONException {
		long remain = m.valid == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), m.valid));
		return new JSONObject().put("iMsgType", m.type).put("sMsgId", m.id).put("sName", m.name)
				.put("sValidDate", m.valid == null ? "" : m.valid.format(DAY)).put("sMsgTime", m.time.format(TIME))
				.put("sContent", m.content).put("iProgressPercent", progress(m, c)).put("iDayRemain", (int) remain)
				.put("bRead", read.contains(c.id + "|" + m.id)).put("bAward", claim(c, m) != null).put("iLocalTaken", m.localTaken);
	}

	/** Page iPageNum (first 0) of iPageRows (default 20); sets iCurrentPageNo and bMore on r. */
	private static <T> List<T> page(List<T> all, JSONObject req, JSONObject r) throws JSONException {
		int n = Math.max(0, req.optInt("iPageNum")), rows = req.optInt("iPageRows", 20);
		if (rows <= 0) rows = 20;
		int from = (int) Math.min(all.size(), (long) n * rows), to = Math.min(all.size(), from + rows);
		r.put("iCurrentPageNo", n).put("bMore", to < all.size());
		return all.subList(from, to);
	}

	// ---- small utilities ----

	/** The string at k; "" when absent, JSON null or "null". */
	private static String str(JSONObject o, String k) {
		if (o == null || o.isNull(k)) return "";
		String s = o.optString(k);
		return s.equals("null") ? "" : s;
	}

	private static String opt(JSONObject o, String k, String dflt) { String s = str(o, k); return s.isEmpty() ? dflt : s; }
	private static String nz(String s) { return s == null ? "" : s; }

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		return png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0 : 0xffffff);
	}

	interface Pixels { int rgb(int x, int y); }

	/** An 8-bit RGB PNG, written by hand (no java.awt). */
	static byte[] png(int w, int h, Pixels px) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = px.rgb(x, y);
					z.write(c >> 16); z.write(c >> 8); z.write(c);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.write(n >>> 24); out.write(n >> 16); out.write(n >> 8); out.write(n);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write((int) (v >>> 24)); out.write((int) (v >> 16)); out.write((int) (v >> 8)); out.write((int) v);
	}
}
