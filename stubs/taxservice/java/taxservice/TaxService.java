// Stand-in for the tax bureau's server (JATaxService): a small working replacement, reached through an HTTP proxy.
package taxservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

public class TaxService {

	static final String BASE = "http://203.0.113.10:8081/JATaxService/";
	static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Map<String, String> DUTIES = Map.of("legal", "法定代表人", "finance", "财务负责人", "taxAgent", "办税人员", "contact", "联系人");
	static final Map<String, String> ESTATE_TYPES = Map.of("grjzyf", "个人居住用房", "grfjzyf", "个人非居住用房");
	static final Map<String, String> TEXT_FIELDS = Map.of("jyfcdz", "estateAddress", "tel", "tel", "text", "text");
	static final String PASSED = "审核通过", SUPPLY = "补充资料", WAITING = "待审核", CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final LocalDate today = LocalDate.now(); // the day offsets of data.json count from here
	final Random random = new Random();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>(), outbox = new HashMap<>();
	final List<String> feedback = new ArrayList<>();
	final Map<Integer, JsonObject> events = new TreeMap<>(), slots = new TreeMap<>(), queueSlots = new TreeMap<>();
	final List<JsonObject> bookings = new ArrayList<>(), queueRecords = new ArrayList<>();
	JsonObject data;
	JsonArray users, applications;
	HttpServer server;
	ExecutorService pool;

	static class Session {
		String id, user, captcha, invoiceCaptcha;
		int failures;
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	static class Req {
		Session s;
		final Map<String, List<String>> params = new HashMap<>();
		byte[] file;

		String p(String key) {
			List<String> v = params.get(key);
			return v == null || v.get(0) == null ? "" : v.get(0).trim();
		}
	}

	public static TaxService start() {
		System.setProperty("java.awt.headless", "true");
		TaxService t = new TaxService();
		try {
			t.load();
			t.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		t.server.createContext("/", t::handle);
		t.pool = Executors.newCachedThreadPool();
		t.server.setExecutor(t.pool);
		t.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(t.server.getAddress().getPort()));
		System.clearProperty("http.nonProxyHosts");
		return t;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		// the proxy properties stay on this closed port: a request after the stop is refused here, none leaves the machine
	}

	public synchronized String lastSms(String mobile) {
		return outbox.get(mobile);
	}

	public synchronized String captchaOf(String sessionId) {
		Session s = sessions.get(sessionId);
		return s == null ? null : s.captcha;
	}

	public synchronized String invoiceCaptchaOf(String sessionId) {
		Session s = sessions.get(sessionId);
		return s == null ? null : s.invoiceCaptcha;
	}

	void load() throws IOException {
		try (InputStreamReader in = new InputStreamReader(TaxService.class.getResourceAsStream("/taxservice/data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		users = data.getAsJsonArray("users");
		applications = data.getAsJsonArray("applications");
		for (JsonElement e : data.getAsJsonArray("notices"))
			e.getAsJsonObject().addProperty("expireAt", today.plusDays(num(e, "expireDays")).atTime(23, 59, 59).format(SEC));
		for (JsonElement e : applications)
			e.getAsJsonObject().addProperty("createAt", today.plusDays(num(e, "day")).atTime(10, 0).format(MIN));
		for (JsonElement e : data.getAsJsonArray("counseling")) {
			JsonObject ev = e.getAsJsonObject();
			events.put(num(ev, "id"), ev);
			LocalDate day = today.plusDays(num(ev, "day"));
			JsonArray list = ev.getAsJsonArray("slots");
			ev.addProperty("beginAt", day + " " + str(list.get(0), "begin"));
			ev.addProperty("endAt", day + " " + str(list.get(list.size() - 1), "end"));
			ev.addProperty("appointmentEnabledAt", today.plusDays(num(ev, "openDay")) + " 00:00");
			for (JsonElement se : list) {
				JsonObject slot = se.getAsJsonObject();
				slot.addProperty("beginAt", day + " " + str(slot, "begin"));
				slot.addProperty("endAt", day + " " + str(slot, "end"));
				slot.addProperty("eventId", num(ev, "id"));
				slots.put(num(slot, "id"), slot);
			}
		}
		for (JsonElement e : data.getAsJsonArray("bookings"))
			book(slots.get(num(e, "slotId")), str(e, "username"));
		// queue slots: the next working days (the hall is closed on Saturdays and Sundays)
		JsonObject queue = data.getAsJsonObject("queue");
		LocalDate day = today;
		for (int d = 1; d <= num(queue, "days"); d++) {
			day = TaxRules.nextWorkday(day.plusDays(1));
			JsonArray windows = queue.getAsJsonArray("windows");
			for (int w = 1; w <= windows.size(); w++) {
				JsonObject slot = windows.get(w - 1).getAsJsonObject().deepCopy();
				slot.addProperty("id", 10 * d + w);
				slot.addProperty("date", day.toString());
				slot.addProperty("beginAt", day + " " + str(slot, "begin"));
				slot.addProperty("endAt", day + " " + str(slot, "end"));
				queueSlots.put(10 * d + w, slot);
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			int at = path.indexOf("/JATaxService/");
			if (at < 0) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			path = path.substring(at + "/JATaxService/".length());
			if (path.startsWith("download/")) {
				download(ex, URLDecoder.decode(path.substring(9), StandardCharsets.UTF_8));
				return;
			}
			Req rq = read(ex);
			synchronized (this) {
				if (path.equals("captcha.jpg") || path.equals("getCaptcha.do")) {
					String code = "";
					for (int i = 0; i < 4; i++)
						code += CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length()));
					if (path.equals("captcha.jpg"))
						rq.s.captcha = code;
					else
						rq.s.invoiceCaptcha = code;
					send(ex, 200, "image/png", captchaImage(code));
					return;
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", 0);
				try {
					reply.add("result", dispatch(path, rq, reply));
				} catch (Fail f) {
					reply.addProperty("status", f.code);
					reply.addProperty("result", f.getMessage());
				}
				send(ex, reply.get("status").getAsInt() == 404 ? 404 : 200, "application/json;charset=UTF-8",
						gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ex.getResponseCode() < 0)
				send(ex, 500, "application/json;charset=UTF-8", "{\"status\":500,\"result\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Query string, form or multipart body, and the session of the JSESSIONID cookie. */
	Req read(HttpExchange ex) throws IOException {
		Req rq = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), rq.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			byte[] delim = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
			for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
				next = indexOf(body, delim, pos + delim.length);
				int head = pos + delim.length + 2, split = indexOf(body, "\r\n\r\n".getBytes(), head);
				if (next < 0 || split < 0 || split > next)
					break;
				String headers = new String(body, head, split - head, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
				Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
				if (headers.matches("(?is).*filename=.*"))
					rq.file = content;
				else if (name.find())
					rq.params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), rq.params);
		}
		String sid = null;
		for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : cookie.split(";"))
				if (c.trim().startsWith("JSESSIONID="))
					sid = c.trim().substring(11);
		synchronized (this) {
			rq.s = sid == null ? null : sessions.get(sid);
			if (rq.s == null) {
				rq.s = new Session();
				rq.s.id = Long.toHexString(random.nextLong()).toUpperCase();
				sessions.put(rq.s.id, rq.s);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + rq.s.id + "; Path=/JATaxService");
			}
		}
		return rq;
	}

	static void parseForm(String text, Map<String, List<String>> params) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			// TaxApiClient's getUserRecord URL already ends in '?', so its first key may arrive as "?queueId"
			String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8).replaceFirst("^\\?+", "");
			if (!key.isEmpty())
				params.computeIfAbsent(key, k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Files named in data.json: generated bytes of the listed size; "Range: bytes=n-" resumes with 206. */
	void download(HttpExchange ex, String name) throws IOException {
		JsonObject file = find(data.getAsJsonArray("files"), "name", name);
		if (file == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long size = file.get("size").getAsLong(), from = 0, to = size - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			from = Long.parseLong(r[0].trim());
			if (r.length > 1 && !r[1].trim().isEmpty())
				to = Math.min(to, Long.parseLong(r[1].trim()));
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.sendResponseHeaders(code, to - from + 1);
		int seed = name.hashCode();
		try (OutputStream out = ex.getResponseBody()) {
			byte[] buf = new byte[8192];
			for (long i = from; i <= to; ) {
				int n = (int) Math.min(buf.length, to - i + 1);
				for (int k = 0; k < n; k++)
					buf[k] = (byte) ((i + k) * 31 + seed ^ (i + k) >>> 8);
				out.write(buf, 0, n);
				i += n;
			}
		}
		ex.close();
	}

	static byte[] captchaImage(String code) throws IOException {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random r = new Random();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, 80, 30);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
			g.drawLine(r.nextInt(80), r.nextInt(30), r.nextInt(80), r.nextInt(30));
		}
		// no font (a machine may have none): each character is a block placed by its place in CAPTCHA_CHARS
		for (int i = 0; i < code.length(); i++) {
			int c = CAPTCHA_CHARS.indexOf(code.charAt(i));
			g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
			g.fillRect(5 + i * 18 + c % 4, 4 + c / 4 * 2, 12, 10);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- endpoints

	JsonElement dispatch(String path, Req rq, JsonObject reply) {
		if (path.matches("(user|enterprise|appointment|queue|estate)/.*") && rq.s.user == null)
			throw new Fail(401, "请先登录");
		if (path.matches("enterprise/get.*") && str(user(rq.s.user), "taxpayerId").isEmpty())
			throw new Fail(403, "该功能需要企业用户，请先升级为企业用户");
		switch (path) {
			case "login.do": return login(rq, reply);
			case "logout.do":
				rq.s.user = null;
				return text("");
			case "checkUsername.do":
				if (rq.p("username").isEmpty())
					throw new Fail(1003, "用户名不能为空");
				if (user(rq.p("username")) != null)
					throw new Fail(1001, "该用户名已被注册");
				return text("用户名可以使用");
			case "getEnterpriseName.do": return text(str(enterprise(rq.p("taxpayerId")), "name"));
			case "registSms.do":
				if (find(users, "mobile", rq.p("mobile")) != null)
					throw new Fail(1001, "该手机号码已注册");
				return sms("regist", rq.p("mobile"), "注册");
			case "updatePwdSms.do":
				owner(rq.p("username"), rq.p("mobile"));
				return sms("updatePwd", rq.p("mobile"), "找回密码");
			case "promoteSms.do":
				enterpriseByDuty(rq.p("duty"), rq.p("mobile"));
				return sms("promote", rq.p("mobile"), "升级企业用户");
			case "personalUserRegist.do": return register(rq, "");
			case "enterpriseUserRegist.do": return register(rq, str(enterprise(rq.p("taxpayerId")), "taxpayerId"));
			case "updatePwdOnUser.do": {
				JsonObject u = owner(rq.p("username"), rq.p("mobile"));
				checkSms("updatePwd", rq.p("mobile"), rq.p("sms"));
				return setPassword(u, rq.p("password"), "密码重置成功");
			}
			case "user/updatePwd.do": {
				JsonObject u = user(rq.s.user);
				if (!str(u, "password").equals(rq.p("oldPwd")))
					throw new Fail(1001, "原密码错误");
				return setPassword(u, rq.p("password"), "密码修改成功");
			}
			case "enterprise/upgrade.do": {
				JsonObject ent = enterpriseByDuty(rq.p("duty"), rq.p("mobile"));
				checkSms("promote", rq.p("mobile"), rq.p("sms"));
				user(rq.s.user).addProperty("taxpayerId", str(ent, "taxpayerId"));
				return text("升级成功，已绑定企业：" + str(ent, "name"));
			}
			case "enterprise/getEnterpriseInfo.do": {
				JsonObject ent = enterprise(str(user(rq.s.user), "taxpayerId"));
				JsonArray rows = new JsonArray();
				rows.add(property("纳税人识别号", str(ent, "taxpayerId")));
				rows.add(property("纳税人名称", str(ent, "name")));
				rows.addAll(ent.getAsJsonArray("info"));
				return rows;
			}
			case "enterprise/getTaxesList.do": return enterprise(str(user(rq.s.user), "taxpayerId")).get("taxes");
			case "enterprise/getInvoiceList.do": return enterprise(str(user(rq.s.user), "taxpayerId")).get("invoices");
			case "getLastNewVersion.do": {
				JsonObject v = data.getAsJsonObject("version"), r = new JsonObject();
				if (compareVersions(rq.p("versionNum"), str(v, "versionNumber")) < 0) {
					r.addProperty("downloadURL", BASE + "download/" + str(v, "file"));
					r.addProperty("description", str(v, "description"));
					r.addProperty("versionNumber", str(v, "versionNumber"));
				}
				return r;
			}
			case "notice.do": {
				List<String> excludes = rq.params.getOrDefault("excludes", List.of());
				String now = LocalDateTime.now().format(SEC);
				JsonArray r = new JsonArray();
				for (JsonElement n : data.getAsJsonArray("notices"))
					if (str(n, "expireAt").compareTo(now) > 0 && !excludes.contains(str(n, "id")))
						r.add(pick(n, "id", "content", "expireAt"));
				return r;
			}
			case "suggestionFeedback.do":
				if (rq.p("message").isEmpty())
					throw new Fail(1003, "反馈内容不能为空");
				feedback.add(rq.p("message"));
				reply.addProperty("content", "反馈编号 FK" + feedback.size() + ", 已收到");
				return text("感谢您的反馈，编号FK" + feedback.size());
			case "public/list.do": return articles(rq, a -> a.has("type") && str(a, "type").equals(rq.p("type")), false);
			case "getPolicyArticleList.do": return articles(rq, a -> str(a, "section").equals("sszc") && str(a, "classifyId").equals(rq.p("classifyId")), false);
			case "getTaxKnowledgeArticleList.do": return articles(rq, a -> str(a, "section").equals("szzc") && str(a, "classifyId").equals(rq.p("classifyId")), false);
			case "searchArticle.do": {
				String[] words = rq.p("title").toLowerCase().split("\\s+");
				if (words[0].isEmpty())
					throw new Fail(1003, "请输入搜索关键字");
				return articles(rq, a -> Arrays.stream(words).allMatch(w -> str(a, "title").toLowerCase().contains(w)), true);
			}
			case "public/detail.do": return article(rq.p("key"), "swgg");
			case "getPolicyContentForHt.do": return article(rq.p("key"), "fczc");
			case "getPolicyArticle.do": return article(rq.p("articleId"), "sszc");
			case "getTaxKnowledgeArticle.do": return article(rq.p("articleId"), "szzc");
			case "getArticleDetail.do": return article(rq.p("id"), rq.p("type"));
			case "getPolicyClassify.do": return classifies(data.getAsJsonArray("policyClassify"), "0", null);
			case "getTaxKnowledgeClassify.do": return classifies(data.getAsJsonArray("knowledgeClassify"), "0", null);
			case "getTaxKnowledgeClassifySecond.do": {
				JsonObject parent = find(data.getAsJsonArray("knowledgeClassify"), "id", rq.p("classifyId"));
				if (parent == null)
					throw new Fail(1004, "分类不存在");
				return classifies(data.getAsJsonArray("knowledgeClassify"), rq.p("classifyId"), parent);
			}
			case "getTaxKnowledgeDetail.do": {
				JsonObject c = find(data.getAsJsonArray("knowledgeClassify"), "id", rq.p("classifyId"));
				if (c == null || !c.has("detail"))
					throw new Fail(1004, "该分类没有概述");
				JsonObject r = new JsonObject();
				r.addProperty("title", str(c, "classifyName"));
				r.addProperty("content", str(c, "detail"));
				r.add("attachments", new JsonArray());
				return r;
			}
			case "getReportPeriod.do":
				try {
					return gson.toJsonTree(TaxRules.reportPeriod(Integer.parseInt(rq.p("year"))));
				} catch (RuntimeException e) {
					throw new Fail(1003, "年份不正确：" + rq.p("year"));
				}
			case "line/queryCurrentLine.do": {
				JsonObject r = new JsonObject();
				r.addProperty("current", LocalDateTime.now().format(SEC));
				JsonArray line = new JsonArray();
				int waiting = 0;
				for (JsonElement c : data.getAsJsonArray("counters")) {
					JsonObject row = new JsonObject();
					row.addProperty("name", str(c, "name"));
					row.addProperty("currentNum", String.valueOf(num(c, "issued") - num(c, "served")));
					row.addProperty("dealNum", String.format("%s%03d", str(c, "prefix"), num(c, "served")));
					line.add(row);
					waiting += num(c, "issued") - num(c, "served");
				}
				r.add("line", waiting > 0 ? line : new JsonArray()); // no one waiting in the hall: no queue to show
				return r;
			}
			case "queryInvioce.do": return queryInvoice(rq);
			case "queryTaxMatters.do": {
				for (JsonElement m : data.getAsJsonArray("taxMatters"))
					if (str(m, "revenueRegisterId").equalsIgnoreCase(rq.p("revenueRegisterId")) && str(m, "invoiceNo").equalsIgnoreCase(rq.p("invoiceNo")))
						return m;
				throw new Fail(1004, "未查询到相关涉税事项，请核对税务登记号和文书号");
			}
			case "queryTaxArrears.do": {
				if (rq.p("type").isEmpty())
					throw new Fail(1003, "请选择查询类型");
				JsonArray rows = new JsonArray();
				for (JsonElement a : data.getAsJsonArray("arrears"))
					if (str(a, "type").equals(rq.p("type")) && Arrays.stream(new String[] {"fzrxm", "nsrmc", "swdjh"}).allMatch(k -> str(a, k).contains(rq.p(k))))
						rows.add(pick(a, "nsrmc", "swdjh", "qssz", "hj", "fzrxm", "zjmc", "zjhm", "skssswjg"));
				JsonObject r = new JsonObject();
				r.add("rows", rows);
				return r;
			}
			case "getAddressesList.do": return data.get("offices");
			case "counter/execute.do":
				try {
					JsonArray list = new JsonArray();
					TaxRules.income(rq.p("type"), rq.p("income"), rq.p("dateAt"), rq.p("exclude")).forEach((k, v) -> list.add(property(k, v)));
					JsonObject r = new JsonObject();
					r.add("list", list);
					return r;
				} catch (IllegalArgumentException e) {
					throw new Fail(1003, e.getMessage());
				}
			case "appointment/counseling/list.do": {
				JsonArray r = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("counseling")) {
					JsonObject row = pick(e, "id", "title", "beginAt", "endAt", "address", "appointmentEnabledAt");
					row.addProperty("canceled", e.getAsJsonObject().has("canceled") && e.getAsJsonObject().get("canceled").getAsBoolean());
					row.addProperty("cause", str(e, "cause"));
					row.addProperty("userAppointmented", booking(num(e, "id"), rq.s.user) != null);
					r.add(row);
				}
				return r;
			}
			case "appointment/counseling/detail.do": {
				JsonObject ev = events.get(toInt(rq.p("id")));
				if (ev == null)
					throw new Fail(1004, "辅导活动不存在");
				JsonArray r = new JsonArray();
				for (JsonElement se : ev.getAsJsonArray("slots")) {
					JsonObject row = pick(se, "id", "beginAt", "endAt", "total");
					row.addProperty("count", taken(num(se, "id")));
					JsonObject mine = booking(num(ev, "id"), rq.s.user);
					row.addProperty("userAppointmented", mine != null && num(mine, "slotId") == num(se, "id"));
					r.add(row);
				}
				return r;
			}
			case "appointment/counseling/appointment.do": {
				JsonObject slot = slots.get(toInt(rq.p("id")));
				if (slot == null)
					throw new Fail(1004, "预约时段不存在");
				JsonObject ev = events.get(num(slot, "eventId"));
				String now = LocalDateTime.now().format(MIN);
				if (ev.has("canceled") && ev.get("canceled").getAsBoolean())
					throw new Fail(1005, "本场辅导已取消：" + str(ev, "cause"));
				if (str(slot, "endAt").compareTo(now) <= 0)
					throw new Fail(1005, "该时段已结束");
				if (str(ev, "appointmentEnabledAt").compareTo(now) > 0)
					throw new Fail(1005, "预约尚未开始，开始时间：" + str(ev, "appointmentEnabledAt"));
				if (booking(num(ev, "id"), rq.s.user) != null)
					throw new Fail(1005, "您已预约本场辅导，不能重复预约");
				if (taken(num(slot, "id")) >= num(slot, "total"))
					throw new Fail(1005, "该时段预约已满");
				JsonObject b = book(slot, rq.s.user);
				return text("预约成功，您是该时段第" + num(b, "recordId") + "位");
			}
			case "appointment/counseling/getAppointmentInfo.do": {
				JsonObject b = booking(toInt(rq.p("id")), rq.s.user);
				if (b == null)
					throw new Fail(1004, "未找到您在本场辅导的预约");
				JsonObject slot = slots.get(num(b, "slotId")), r = pick(slot, "beginAt", "endAt");
				r.addProperty("address", str(events.get(num(slot, "eventId")), "address"));
				r.addProperty("recordId", num(b, "recordId"));
				r.addProperty("showingId", num(b, "id"));
				return r;
			}
			case "appointment/counseling/cancel.do": {
				JsonObject b = null;
				for (JsonObject x : bookings)
					if (num(x, "id") == toInt(rq.p("id")))
						b = x;
				if (b == null)
					throw new Fail(1004, "预约记录不存在");
				if (!str(b, "username").equals(rq.s.user))
					throw new Fail(1005, "不能取消他人的预约");
				if (b.get("canceled").getAsBoolean())
					throw new Fail(1701, "该预约已取消"); // ZXYYCancelAsnyTask takes 1701 as done
				cancelable(str(slots.get(num(b, "slotId")), "beginAt"));
				b.addProperty("canceled", true);
				return text("取消预约成功");
			}
			case "queue/getQueueNumberList.do": {
				Map<String, JsonArray> days = new TreeMap<>();
				for (JsonObject slot : queueSlots.values()) {
					JsonObject row = pick(slot, "id", "beginAt", "endAt", "maxCount");
					row.addProperty("currentCount", queueCount(slot));
					row.addProperty("userAppointmented", queueRecord(num(slot, "id"), rq.s.user) != null);
					days.computeIfAbsent(str(slot, "date"), k -> new JsonArray()).add(row);
				}
				return gson.toJsonTree(days);
			}
			case "queue/getQueueNumber.do": {
				JsonObject slot = queueSlots.get(toInt(rq.p("queueId")));
				if (slot == null)
					throw new Fail(1004, "取号时段不存在");
				if (str(slot, "endAt").compareTo(LocalDateTime.now().format(MIN)) <= 0)
					throw new Fail(1005, "该时段已结束");
				for (JsonObject r : queueRecords)
					if (str(r, "username").equals(rq.s.user) && !r.get("canceled").getAsBoolean()
							&& str(queueSlots.get(num(r, "queueId")), "date").equals(str(slot, "date")))
						throw new Fail(1005, "您当天已有预约，不能重复取号");
				if (queueCount(slot) >= num(slot, "maxCount"))
					throw new Fail(1005, "该时段已约满");
				int number = num(slot, "taken") + 1;
				for (JsonObject r : queueRecords)
					if (num(r, "queueId") == num(slot, "id"))
						number++;
				JsonObject r = new JsonObject();
				r.addProperty("id", number);
				r.addProperty("queueId", num(slot, "id"));
				r.addProperty("username", rq.s.user);
				r.addProperty("canceled", false);
				queueRecords.add(r);
				return text("取号成功，您的号码为" + number);
			}
			case "queue/getUserRecord.do": {
				JsonObject r = queueRecord(toInt(rq.p("queueId")), rq.s.user);
				if (r == null)
					throw new Fail(1004, "未找到您在该时段的预约");
				JsonObject out = pick(r, "id", "queueId");
				out.add("beginAt", queueSlots.get(num(r, "queueId")).get("beginAt"));
				out.add("endAt", queueSlots.get(num(r, "queueId")).get("endAt"));
				return out;
			}
			case "queue/cancelQueueNumber.do": {
				JsonObject r = queueRecord(toInt(rq.p("queueId")), rq.s.user);
				if (r == null)
					throw new Fail(1004, "未找到您在该时段的预约");
				cancelable(str(queueSlots.get(num(r, "queueId")), "beginAt"));
				r.addProperty("canceled", true);
				return text("取消预约成功");
			}
			case "estate/getBillOfMaterials.do": return materials(rq.p("type"), null);
			case "estate/receiveBiillsFromUesr.do": {
				String type = rq.p("type");
				checkUpload(rq, type, materials(type, null));
				JsonObject a = new JsonObject();
				a.addProperty("id", String.valueOf(applications.size() + 1));
				a.addProperty("username", rq.s.user);
				a.addProperty("type", type);
				for (String f : TEXT_FIELDS.values())
					a.addProperty(f, rq.p(f));
				a.addProperty("createAt", LocalDateTime.now().format(MIN));
				a.addProperty("status", WAITING);
				a.addProperty("successContent", "");
				applications.add(a);
				return text("提交成功，申请编号" + str(a, "id") + "，请等待审核");
			}
			case "estate/queryApplyList.do": {
				List<JsonObject> mine = new ArrayList<>();
				for (JsonElement a : applications)
					if (str(a, "username").equals(rq.s.user))
						mine.add(0, a.getAsJsonObject()); // later entries are newer
				mine.sort((x, y) -> str(y, "createAt").compareTo(str(x, "createAt")));
				JsonArray rows = new JsonArray();
				int size = Math.max(1, toInt(rq.p("pageSize"), 20)), from = (Math.max(1, toInt(rq.p("pageIndex"), 1)) - 1) * size;
				for (int i = from; i < Math.min(mine.size(), from + size); i++) {
					JsonObject row = pick(mine.get(i), "id", "estateAddress", "createAt", "status", "successContent");
					row.addProperty("type", ESTATE_TYPES.get(str(mine.get(i), "type")));
					rows.add(row);
				}
				JsonObject r = new JsonObject();
				r.addProperty("total", mine.size());
				r.add("rows", rows);
				return r;
			}
			case "estate/getSupplementBillOfMaterials.do": {
				JsonObject a = applicationToSupply(rq);
				return materials(str(a, "type"), a.getAsJsonArray("supplement"));
			}
			case "estate/supplementaryBiillsFromUesr.do": {
				JsonObject a = applicationToSupply(rq), wanted = materials(str(a, "type"), a.getAsJsonArray("supplement"));
				checkUpload(rq, str(a, "type"), wanted);
				for (JsonElement item : wanted.getAsJsonArray("rows"))
					if (TEXT_FIELDS.containsKey(str(item, "key")))
						a.addProperty(TEXT_FIELDS.get(str(item, "key")), rq.p(TEXT_FIELDS.get(str(item, "key"))));
				a.remove("supplement");
				a.addProperty("status", WAITING);
				a.addProperty("successContent", "");
				return text("补充资料已提交，请等待审核");
			}
			default:
				throw new Fail(404, "接口不存在：" + path);
		}
	}

	JsonElement login(Req rq, JsonObject reply) {
		Session s = rq.s;
		if (s.failures >= 3) { // after three failed logins the session must pass the captcha of captcha.jpg
			if (rq.p("captcha").isEmpty() || s.captcha == null)
				throw new Fail(550, "请输入验证码");
			boolean ok = rq.p("captcha").equalsIgnoreCase(s.captcha);
			s.captcha = null; // one try per image
			if (!ok)
				throw new Fail(1002, "验证码错误");
		}
		JsonObject u = user(rq.p("username"));
		if (u == null || !str(u, "password").equals(rq.p("password"))) {
			s.failures++;
			throw new Fail(1001, "用户名或密码错误");
		}
		s.failures = 0;
		s.user = str(u, "username");
		reply.addProperty("message", str(u, "nickname"));
		JsonObject r = pick(u, "id", "nickname", "mobile");
		r.addProperty("description", str(u, "taxpayerId").isEmpty() ? "个人用户" : str(enterprise(str(u, "taxpayerId")), "name"));
		return r;
	}

	JsonElement register(Req rq, String taxpayerId) {
		if (rq.p("username").isEmpty() || rq.p("password").isEmpty())
			throw new Fail(1003, "用户名和密码不能为空");
		if (user(rq.p("username")) != null)
			throw new Fail(1001, "该用户名已被注册");
		if (!rq.p("mobile").isEmpty())
			checkSms("regist", rq.p("mobile"), rq.p("sms"));
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(10001 + users.size()));
		u.addProperty("username", rq.p("username"));
		u.addProperty("password", rq.p("password"));
		u.addProperty("nickname", rq.p("username"));
		u.addProperty("mobile", rq.p("mobile"));
		u.addProperty("taxpayerId", taxpayerId);
		users.add(u);
		return text("（" + rq.p("username") + "）"); // shown as registe_success "注册成功%1$s"
	}

	JsonElement setPassword(JsonObject u, String password, String done) {
		if (password.isEmpty())
			throw new Fail(1003, "新密码不能为空");
		u.addProperty("password", password);
		return text(done);
	}

	JsonElement sms(String purpose, String mobile, String what) {
		if (!mobile.matches("\\d{11}"))
			throw new Fail(1003, "手机号码格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + mobile, code);
		outbox.put(mobile, "【税务】您的" + what + "验证码为" + code + "，请勿泄露给他人。");
		System.out.println("[taxservice SMS] " + mobile + " " + outbox.get(mobile));
		return text("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
	}

	void checkSms(String purpose, String mobile, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(purpose + ":" + mobile)))
			throw new Fail(1002, "短信验证码错误或已失效");
		smsCodes.remove(purpose + ":" + mobile); // valid once
	}

	JsonObject owner(String username, String mobile) {
		JsonObject u = user(username);
		if (u == null || mobile.isEmpty() || !str(u, "mobile").equals(mobile))
			throw new Fail(1001, "用户名与手机号码不匹配");
		return u;
	}

	JsonObject enterpriseByDuty(String duty, String mobile) {
		if (!DUTIES.containsKey(duty))
			throw new Fail(1003, "请选择您在企业中的职务");
		for (JsonElement e : data.getAsJsonArray("enterprises"))
			if (!mobile.isEmpty() && str(e.getAsJsonObject().get("duties"), duty).equals(mobile))
				return e.getAsJsonObject();
		throw new Fail(1001, "该手机号码不是任何企业登记的" + DUTIES.get(duty) + "手机号码");
	}

	JsonObject enterprise(String taxpayerId) {
		JsonObject e = find(data.getAsJsonArray("enterprises"), "taxpayerId", taxpayerId);
		if (e == null)
			throw new Fail(1004, "未找到纳税人识别号" + taxpayerId + "对应的企业");
		return e;
	}

	JsonObject user(String username) {
		return find(users, "username", username);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? toInt(x[i].replaceAll("\\D", ""), 0) : 0, i < y.length ? toInt(y[i].replaceAll("\\D", ""), 0) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/** {rows:[{id,title(,type)}], total} of the matching articles, paged by page/pageSize. */
	JsonElement articles(Req rq, java.util.function.Predicate<JsonObject> filter, boolean withType) {
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement a : data.getAsJsonArray("articles"))
			if (filter.test(a.getAsJsonObject()))
				hits.add(a.getAsJsonObject());
		int size = Math.max(1, toInt(rq.p("pageSize"), 10)), from = (Math.max(1, toInt(rq.p("page"), 1)) - 1) * size;
		JsonArray rows = new JsonArray();
		for (int i = from; i < Math.min(hits.size(), from + size); i++) {
			JsonObject row = pick(hits.get(i), "id", "title");
			if (withType)
				row.addProperty("type", str(hits.get(i), "section"));
			rows.add(row);
		}
		JsonObject r = new JsonObject();
		r.add("rows", rows);
		r.addProperty("total", hits.size());
		return r;
	}

	JsonElement article(String id, String section) {
		for (JsonElement e : data.getAsJsonArray("articles"))
			if (str(e, "id").equals(id) && (section.isEmpty() || str(e, "section").equals(section))) {
				JsonObject r = pick(e, "title", "content");
				JsonArray att = new JsonArray();
				if (e.getAsJsonObject().has("attachments"))
					for (JsonElement f : e.getAsJsonObject().getAsJsonArray("attachments")) {
						JsonObject a = pick(f, "text");
						a.addProperty("url", BASE + "download/" + URLEncoder.encode(str(f, "file"), StandardCharsets.UTF_8));
						att.add(a);
					}
				r.add("attachments", att);
				return r;
			}
		throw new Fail(1004, "文章不存在或已删除");
	}

	/** Classifies under fatherId; a parent with a summary comes first carrying it (the app shows it as the intro). */
	JsonElement classifies(JsonArray all, String fatherId, JsonObject parent) {
		JsonArray r = new JsonArray();
		if (parent != null && parent.has("summary")) {
			JsonObject row = pick(parent, "id", "classifyName", "fatherId");
			row.addProperty("summarize", str(parent, "summary"));
			r.add(row);
		}
		for (JsonElement c : all)
			if (str(c, "fatherId").equals(fatherId) || fatherId.equals("0") && !c.getAsJsonObject().has("fatherId")) {
				JsonObject row = pick(c, "id", "classifyName");
				row.addProperty("fatherId", c.getAsJsonObject().has("fatherId") ? num(c, "fatherId") : 0);
				row.addProperty("summarize", "");
				r.add(row);
			}
		return r;
	}

	JsonElement queryInvoice(Req rq) {
		if (rq.s.invoiceCaptcha == null || !rq.p("yzm").equalsIgnoreCase(rq.s.invoiceCaptcha))
			throw new Fail(1002, "验证码错误");
		for (JsonElement e : data.getAsJsonArray("invoices"))
			if (str(e, "code").equals(rq.p("invoiceNo")) && str(e, "number").equals(rq.p("fphm"))) {
				if (!str(e, "taxpayerId").equals(rq.p("revenueRegisterId")))
					throw new Fail(1004, "发票信息与销售方纳税人识别号不符");
				rq.s.invoiceCaptcha = null; // used
				JsonObject r = new JsonObject();
				r.addProperty("title", "作废".equals(str(e, "status")) ? "查询结果：该发票已作废" : "查询结果：发票信息真实有效");
				JsonArray tips = new JsonArray();
				tips.add("发票代码：" + str(e, "code") + "，发票号码：" + str(e, "number"));
				tips.add("发票种类：" + str(e, "kind"));
				tips.add("开票单位：" + str(enterprise(str(e, "taxpayerId")), "name") + "（" + str(e, "taxpayerId") + "）");
				tips.add("开票日期：" + str(e, "date") + "，金额：" + str(e, "amount") + "元");
				r.add("tips", tips);
				return r;
			}
		throw new Fail(1004, "未查询到该发票信息，请核对发票代码和号码");
	}

	JsonObject book(JsonObject slot, String username) {
		JsonObject b = new JsonObject();
		b.addProperty("id", bookings.size() + 1);
		b.addProperty("slotId", num(slot, "id"));
		b.addProperty("eventId", num(slot, "eventId"));
		b.addProperty("username", username);
		int number = 1; // numbered from all bookings ever made on the slot, cancelled ones included
		for (JsonObject x : bookings)
			if (num(x, "slotId") == num(slot, "id"))
				number++;
		b.addProperty("recordId", number);
		b.addProperty("canceled", false);
		bookings.add(b);
		return b;
	}

	JsonObject booking(int eventId, String username) {
		for (JsonObject b : bookings)
			if (num(b, "eventId") == eventId && str(b, "username").equals(username) && !b.get("canceled").getAsBoolean())
				return b;
		return null;
	}

	int taken(int slotId) {
		int n = 0;
		for (JsonObject b : bookings)
			if (num(b, "slotId") == slotId && !b.get("canceled").getAsBoolean())
				n++;
		return n;
	}

	/** The app tells the user a booking can't be cancelled on its day; neither can a past one. */
	void cancelable(String beginAt) {
		if (beginAt.substring(0, 10).compareTo(LocalDate.now().toString()) <= 0)
			throw new Fail(1005, "预约当天及已过期的预约不能取消");
	}

	int queueCount(JsonObject slot) {
		int n = num(slot, "taken");
		for (JsonObject r : queueRecords)
			if (num(r, "queueId") == num(slot, "id") && !r.get("canceled").getAsBoolean())
				n++;
		return n;
	}

	JsonObject queueRecord(int queueId, String username) {
		for (JsonObject r : queueRecords)
			if (num(r, "queueId") == queueId && str(r, "username").equals(username) && !r.get("canceled").getAsBoolean())
				return r;
		return null;
	}

	/** {total, rows} of the form items of a type; only the keys in `only` when given. */
	JsonObject materials(String type, JsonArray only) {
		JsonArray items = data.getAsJsonObject("materials").getAsJsonArray(type), rows = new JsonArray();
		if (items == null)
			throw new Fail(1003, "未知的房产类型：" + type);
		for (JsonElement i : items)
			if (only == null || only.contains(i.getAsJsonObject().get("key"))) {
				JsonObject row = i.getAsJsonObject().deepCopy(), content = new JsonObject();
				content.addProperty("text", "");
				content.add("pathList", new JsonArray());
				row.add("content", content);
				rows.add(row);
			}
		JsonObject r = new JsonObject();
		r.addProperty("total", rows.size());
		r.add("rows", rows);
		return r;
	}

	JsonObject applicationToSupply(Req rq) {
		JsonObject a = find(applications, "id", rq.p("recordId"));
		if (a == null || !str(a, "username").equals(rq.s.user))
			throw new Fail(1004, "未找到该申请");
		if (!SUPPLY.equals(str(a, "status")))
			throw new Fail(1006, "该申请当前无需补充资料");
		return a;
	}

	/** MD5 of the zip, an entry <type>/<itemKey>/... for each required image item, required text non-empty. */
	void checkUpload(Req rq, String type, JsonObject form) {
		Set<String> entries = new HashSet<>();
		if (!rq.p("MD5").equals("-1")) { // GrfcjySupplyActivity sends "-1" when it has no photos to send
			if (rq.file == null || rq.file.length == 0)
				throw new Fail(1006, "未收到资料压缩包");
			if (!rq.p("MD5").equalsIgnoreCase(md5(rq.file)))
				throw new Fail(1006, "资料压缩包校验失败（MD5不一致），请重新提交");
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(rq.file))) {
				for (ZipEntry e; (e = zip.getNextEntry()) != null; )
					entries.add(e.getName().replace('\\', '/'));
			} catch (IOException e) {
				throw new Fail(1006, "资料压缩包无法读取");
			}
		}
		for (JsonElement item : form.getAsJsonArray("rows")) {
			if (!item.getAsJsonObject().get("required").getAsBoolean())
				continue;
			String key = str(item, "key"), prefix = type + "/" + key + "/";
			boolean given = str(item, "type").equals("image") ? entries.stream().anyMatch(n -> n.startsWith(prefix) && n.length() > prefix.length())
					: !rq.p(TEXT_FIELDS.getOrDefault(key, key)).isEmpty();
			if (!given)
				throw new Fail(1006, "缺少必需资料：" + str(item, "name"));
		}
	}

	// ---------------------------------------------------------------- small helpers

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array)
			if (e.getAsJsonObject().has(key) && str(e, key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject pick(JsonElement from, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			if (from.getAsJsonObject().has(k))
				r.add(k, from.getAsJsonObject().get(k));
		return r;
	}

	static JsonObject property(String name, String value) {
		JsonObject r = new JsonObject();
		r.addProperty("propertyName", name);
		r.addProperty("propertyValue", value);
		return r;
	}

	static JsonPrimitive text(String s) {
		return new JsonPrimitive(s);
	}

	static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static int num(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsInt();
	}

	static int toInt(String s) {
		return toInt(s, -1);
	}

	static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
