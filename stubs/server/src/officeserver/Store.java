// Stand-in for the app's .NET SOAP web service: the in-memory state of the stand-in office server,
// seeded from a plain data file (seed.txt), and every operation, called by OfficeServer with the
// method name and the parameters by position.
package officeserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * The operations of server.md §2 (#1-#57) plus those whose callers the project writes (params in call order):
 *  Login(userName, password, imei, deviceName) -> <root><adguid/><displayname/><exchangeid/><username/><sysflag/>
 *      <registercode/></root>; "0" = wrong user or password. Adds a login-history entry (GetUserLoginInfo).
 *  GetNotePaperList(userGuid, exchangeId, listType, pageSize, splitValue, newOrOld) -> DBJ list as getNewestToDealList,
 *      same paging: listType "1" inbox (guid = receipt guid), "2" outbox (sendperson = the recipients), "3" drafts;
 *      fileguid = note guid (also the guid in "2"/"3"), type "290". Feeds GetNotePaperInfoByGUID with status 1/2/0.
 *  GetGroupList(userGuid) -> <root><item guid="" name="" path="" count=""/></root>: departments and the user's own groups.
 *  GetPersonList(groupGuid) -> <root><item adguid displayname path sysflag exchangeid fulldisplayname/></root> in
 *      GPersonParser's order; "" = everyone, a group guid = its members, an org path (User.path) = the people under it.
 *  SendFeedback(userGuid, displayName, content) -> "1" stored; "0" empty content.
 *  GetPushState(userName, imei) -> "1" on / "0" off (default "1");  SetPushState(userName, imei, state) -> "1"; "0" unknown user.
 *  GetCheckCode(userName, mobile, imei, deviceName) -> <root><deviceimei/><devicename/><devicesn/><devicemeid/>
 *      <registercode>6-digit code</registercode><signflag>0</signflag></root> (UserCheckCode's fields); "0" unknown user.
 *  CheckMobileCode(userName, mobile, code, imei, deviceName) -> "1" device bound, "2" device bound to another account,
 *      "3" device already bound to this account, "0" wrong code.
 * List typeCode: "0"/"" all, "1" pending flow steps (待批), "3" notes (type 290), else a document type
 * (seeded: 101 收文, 102 发文, 103 签报). Send dates are unique "yyyy-MM-dd HH:mm:ss.SSS".
 */
final class Store {
	@SuppressWarnings("serial")
	static final class R extends LinkedHashMap<String, String> {
		String g(String k) { String v = get(k); return v == null ? "" : v; }
		boolean is(String k, String v) { return g(k).equals(v); }
		R s(String k, String v) { put(k, v == null ? "" : v); return this; }
	}

	static final String[] ROW = {"guid", "title", "sendperson", "senddate", "isnew", "isout", "istop", "isslow", "isreply", "type", "fileguid", "sign"};
	static final Map<String, String[]> DEF = Map.of(
			"todo", new String[]{"sign", "0", "isnew", "1", "istop", "0", "isslow", "0", "isout", "0", "isreply", "0", "type", "101", "flowsign", "0"},
			"user", new String[]{"order", "0", "sysflag", "0"},
			"note", new String[]{"status", "draft", "senderdel", "0", "isrollback", "0"},
			"receipt", new String[]{"status", "1", "del", "0"},
			"recv", new String[]{"opened", "0"},
			"att", new String[]{"ver", "1"});
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());

	final Map<String, List<R>> tables = new HashMap<>();
	final Map<String, byte[]> bytes = new HashMap<>();
	final Set<String> previews = new HashSet<>();
	final Random random = new Random();
	long last;
	List<String> args;
	String base = "", ip = "";

	Store(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] parts = line.split("(?<!\\\\)\\|");
			R r = add(parts[0].trim());
			for (int i = 1; i < parts.length; i++) {
				int e = parts[i].indexOf('=');
				if (e > 0) r.s(parts[i].substring(0, e).trim(), parts[i].substring(e + 1).replace("\\|", "|"));
			}
			if (r.containsKey("file")) bytes.put(r.g("guid"), Files.readAllBytes(seed.resolveSibling(r.g("file"))));
			else if (parts[0].equals("att")) bytes.put(r.g("guid"), gen(r.g("name"), r.g("text")));
		}
	}

	// ---- generic table helpers ----
	List<R> t(String kind) { return tables.computeIfAbsent(kind, k -> new ArrayList<>()); }
	R add(String kind, String... kv) {
		R r = new R();
		String[] d = DEF.getOrDefault(kind, new String[0]);
		for (int i = 0; i + 1 < d.length; i += 2) r.s(d[i], d[i + 1]);
		for (int i = 0; i + 1 < kv.length; i += 2) r.s(kv[i], kv[i + 1]);
		t(kind).add(r);
		return r;
	}
	Stream<R> all(String kind, Predicate<R> f) { return t(kind).stream().filter(f); }
	R find(String kind, String k, String v) { return v == null || v.isEmpty() ? null : all(kind, r -> r.is(k, v)).findFirst().orElse(null); }
	R user(String guid) { return find("user", "guid", guid); }
	R userByName(String n) { return all("user", r -> r.g("name").equalsIgnoreCase(n) || r.is("guid", n)).findFirst().orElse(null); }
	String a(int i) { return i < args.size() ? args.get(i) : ""; }
	static String guid() { return UUID.randomUUID().toString(); }
	static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
	String now() { last = Math.max(System.currentTimeMillis(), last + 1); return FMT.format(Instant.ofEpochMilli(last)); }
	static String[] split(String s) { return s.isEmpty() ? new String[0] : s.split(";", -1); }
	static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }
	static String or(String a, String b) { return a == null || a.isEmpty() ? b : a; }

	// ---- text helpers ----
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	static String unesc(String s) {
		Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'"));
		StringBuilder b = new StringBuilder();
		while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
		return m.appendTail(b).toString().replace("&amp;", "&");
	}
	/** Lenient value of the first element {@code name} (any case; CDATA kept verbatim, else unescaped). */
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + "\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml == null ? "" : xml);
		if (!m.find()) return "";
		String v = m.group(1).trim();
		return v.startsWith("<![CDATA[") && v.endsWith("]]>") ? v.substring(9, v.length() - 3) : unesc(v);
	}
	/** The attributes (lower-case names) of every {@code <item>} element. */
	static List<Map<String, String>> items(String xml) {
		List<Map<String, String>> l = new ArrayList<>();
		Matcher m = Pattern.compile("<item\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(xml == null ? "" : xml);
		while (m.find()) {
			Map<String, String> a = new HashMap<>();
			Matcher am = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"").matcher(m.group(1));
			while (am.find()) a.put(am.group(1).toLowerCase(), unesc(am.group(2)));
			l.add(a);
		}
		return l;
	}
	static StringBuilder attr(StringBuilder b, String k, String v) { return b.append(' ').append(k).append("=\"").append(esc(v)).append('"'); }
	static StringBuilder el(StringBuilder b, String k, String v) { return b.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'); }
	static String item(String... kv) {
		StringBuilder b = new StringBuilder("<item");
		for (int i = 0; i + 1 < kv.length; i += 2) attr(b, kv[i], kv[i + 1]);
		return b.append("/>").toString();
	}
	static String root(Stream<String> items) { String s = items.collect(Collectors.joining()); return s.isEmpty() ? "<root />" : "<root>" + s + "</root>"; }
	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
	static String html(String text) { return esc(text).replace("\n", "<br/>"); }

	// ---- dispatch ----
	synchronized String call(String op, List<String> params, String base, String ip) {
		args = params;
		this.base = base;
		this.ip = ip;
		for (String s : params)
			if (s.toLowerCase().contains("<userguid>"))
				add("audit", "time", now(), "op", op, "userguid", tag(s, "userguid"), "username", tag(s, "username"), "devicename", tag(s, "devicename"), "title", tag(s, "title"));
		return switch (op.toLowerCase()) {
			case "getnewesttodeallist" -> page(all("todo", r -> mine(r, a(2), a(3)) && typeOk(r, a(6))), a(0), a(1), a(5), order(a(2)));
			case "getsearchtodeallist" -> page(all("todo", r -> mine(r, a(3), a(4)) && (has(r.g("title"), a(0)) || has(r.g("sendperson"), a(0)))), a(1), a(2), a(6), order(a(3)));
			case "gettodeallistbysendguid" -> page(all("todo", r -> mine(r, a(3), a(4)) && r.is("sendguid", a(0))), a(1), a(2), a(6), order(a(3)));
			case "gettodeallistbytop" -> page(all("todo", r -> mine(r, a(2), "0") && r.is("istop", or(a(4), "1"))), a(0), a(1), a(3), order(a(2)));
			case "gettodealcountbystatus" -> String.valueOf(all("todo", r -> mine(r, a(2), or(a(1), "0"))).count());
			case "getalltodealcount" -> counts(a(0), a(1));
			case "updateisnew" -> todo(a(0), r -> { r.s("isnew", "0"); read(r.g("guid")); });
			case "updateistop" -> todo(a(0), r -> r.s("istop", a(1).equals("1") ? "0" : "1"));
			case "setusertodealslow" -> todo(a(0), r -> r.s("isslow", a(2)));
			case "updatefinishdeallist" -> todo(a(0), this::finish);
			case "deletetodealbyguid" -> todo(a(0), r -> { t("todo").remove(r); t("fav").removeIf(f -> f.is("todo", r.g("guid"))); });
			case "getusertodealorder" -> user(a(0)) == null ? "0" : user(a(0)).g("order");
			case "setusertodealorder" -> user(a(0)) == null ? "0" : ok(user(a(0)).s("order", a(2)));
			case "gettodealmutiinfobyguid" -> { R r = find("todo", "guid", a(0)); if (r != null) { r.s("isnew", "0"); read(r.g("guid")); } yield r == null ? "" : detail(r.g("fileguid"), r); }
			case "getsignurl" -> signUrl();
			case "getflowfileinfo" -> detail(a(0), all("todo", r -> r.is("owner", a(3)) && r.is("fileguid", a(0))).min(Comparator.comparing((R r) -> r.g("sign")).thenComparing(r -> r.g("senddate"), Comparator.reverseOrder())).orElse(null));
			case "getattachmentconversion" -> conversion(a(0));
			case "getsomeattachmentbyguid" -> "<root>" + atts(a(0)) + "</root>";
			case "finishflowstep" -> finishFlow(a(0), tag(a(2), "userguid"));
			case "endflowwithflowopinion" -> endFlow();
			case "getflowopinioninfo" -> { String f = flowItems(all("op", r -> r.is("flow", a(0)) && r.is("state", "draft"))); yield f.equals("<FlowList></FlowList>") ? "0" : "<root>" + f + "</root>"; }
			case "updateflowopinion" -> draft(a(0), a(1), tag(a(2), "userguid"));
			case "submitreply" -> todo(tag(a(0), "Guid"), r -> opinion(r.g("fileguid"), r.g("flowguid"), r.g("owner"), tag(a(0), "Content"), "reply"));
			case "backupflowprocessbysendtype" -> backUp();
			case "getmoudleflowstepinfo" -> root(all("step", r -> r.is("doctype", a(0))).map(r -> item("flowid", r.g("flowid"), "flowname", r.g("flowname"))));
			case "sendprocessemail" -> sendProcess();
			case "isnibantodeal" -> all("niban", r -> r.is("doc", a(0)) && r.is("user", a(1))).findAny().isPresent() ? "1"
					: all("niban", r -> r.is("doc", a(0)) && !r.g("content").isEmpty()).findAny().isPresent() ? "0" : "-1";
			case "getreceivefilenotep" -> idea();
			case "updatereceivefilenotep" -> { R r = find("niban", "guid", a(0)); yield r == null ? "0" : ok(r.s("content", a(1)).s("time", now())); }
			case "saveblobattach" -> saveBlob();
			case "updateattachmentinfoforbigattach", "updatapdfattachment" -> replacePdf(a(0));
			case "addnotepaperforbigattach" -> saveNote(a(0), a(1), true);
			case "updatenotepaperforbigattach" -> saveNote(a(0), a(1), false);
			case "sendnotepaper" -> sendNote(noteOf(a(0)));
			case "getnotepaperinfobyguid" -> noteInfo();
			case "deleterevnotepaperbyguid" -> deleteReceived(noteOf(a(0)), a(2));
			case "deletemynotepaperbyguid" -> deleteMine(noteOf(a(0)), a(2));
			case "deleteattachmentbyblobguid" -> { R r = find("att", "guid", a(0)); if (r != null) { t("att").remove(r); bytes.remove(a(0)); } yield r == null ? "0" : "1"; }
			case "repeatnotepaper" -> repeat();
			case "getfilerollbacksimpleinfo" -> { R n = noteOf(a(0)); yield n == null ? "<root />" : receipts(n); }
			case "getnotpaperperson" -> readers();
			case "getmessagecontent" -> { R n = noteOf(a(0)); yield n == null ? "0" : "<root>" + item("MesContent", "您有一条新便笺《" + n.g("title") + "》，请及时查阅。") + "</root>"; }
			case "sendmessage" -> sms();
			case "notepapertoreceivefile" -> toReceived(noteOf(a(0)), a(1));
			case "notepapersendtosupervisefile" -> supervise();
			case "listreceiveflowbydateoruser" -> received();
			case "getreceiveflowdetailsbyguid" -> receivedDetail(find("recv", "guid", a(0)));
			case "listfolder" -> all("folder", r -> r.is("owner", a(0))).map(r -> "{\"guid\":" + q(r.g("guid")) + ",\"name\":" + q(r.g("name")) + ",\"folderName\":" + q(r.g("name")) + ",\"check\":0}").collect(Collectors.joining(",", "[", "]"));
			case "listfile" -> listFile();
			case "iscollection" -> String.valueOf(all("fav", r -> r.is("todo", a(0)) && r.is("owner", a(1))).findAny().isPresent());
			case "changefolder" -> changeFolder();
			case "getmoduleinfobyuserguid" -> modules(a(2));
			case "updateuserpassword" -> { R u = userByName(a(0)); yield u != null && u.is("pwd", a(1)) && !a(2).isEmpty() ? ok(u.s("pwd", a(2))) : "0"; }
			case "getuserlogininfo" -> root(all("login", r -> r.is("user", a(0))).sorted(Comparator.comparing((R r) -> r.g("logintime")).reversed())
					.map(r -> item("logintime", r.g("logintime"), "devicename", r.g("devicename"), "imei", r.g("imei"), "ip", r.g("ip"), "result", r.g("result"))));
			case "deletepushinfo" -> { t("push").removeIf(r -> r.is("user", a(1)) && (a(0).isEmpty() || r.g("imei").isEmpty() || r.is("imei", a(0)))); yield "1"; }
			case "getversion" -> version(find("version", "app", a(0)));
			case "login" -> login();
			case "getnotepaperlist" -> noteList();
			case "getgrouplist" -> root(all("group", r -> r.g("owner").isEmpty() || r.is("owner", a(0))).map(r -> item("guid", r.g("guid"), "name", r.g("name"), "path", r.g("path"), "count", String.valueOf(r.g("members").isEmpty() ? 0 : r.g("members").split(",").length))));
			case "getpersonlist" -> persons(a(0));
			case "sendfeedback" -> a(2).isBlank() ? "0" : ok(add("feedback", "user", a(0), "name", a(1), "content", a(2), "time", now()));
			case "getpushstate" -> { R u = userByName(a(0)); R s = u == null ? null : all("pushstate", r -> r.is("user", u.g("guid")) && r.is("imei", a(1))).findFirst().orElse(null); yield u == null ? "0" : s == null ? "1" : s.g("state"); }
			case "setpushstate" -> setPush();
			case "getcheckcode" -> checkCode();
			case "checkmobilecode" -> checkMobile();
			default -> null;
		};
	}

	static String ok(Object ignored) { return "1"; }
	static boolean has(String s, String key) { return s.toLowerCase().contains(key.toLowerCase()); }
	static boolean mine(R r, String user, String sign) { return r.is("owner", user) && r.is("sign", "1".equals(sign) ? "1" : "0"); }
	static boolean typeOk(R r, String code) {
		return code.isEmpty() || code.equals("0") || (code.equals("1") ? r.is("flowsign", "1") : code.equals("3") ? r.is("type", "290") : r.is("type", code));
	}
	String todo(String guid, java.util.function.Consumer<R> f) {
		R r = find("todo", "guid", guid);
		if (r == null) return "0";
		f.accept(r);
		return "1";
	}
	void finish(R r) { r.s("sign", "1").s("isnew", "0").s("flowsign", "0").s("finished", now()); }
	void read(String todoGuid) { all("receipt", r -> r.is("todo", todoGuid) && !r.is("status", "2")).forEach(r -> r.s("status", "2").s("readtime", now())); }
	R newTodo(String owner, String file, String type, String title, String sender, String senderGuid, String flow, String step) {
		return add("todo", "guid", guid(), "owner", owner, "fileguid", file, "type", type, "title", title, "sendperson", sender, "sendguid", senderGuid,
				"senddate", now(), "flowguid", flow, "flowsign", flow.isEmpty() ? "0" : "1", "step", step);
	}
	void push(R todo) { add("push", "guid", guid(), "user", todo.g("owner"), "imei", "", "todo", todo.g("guid"), "text", todo.g("title"), "time", todo.g("senddate")); }

	// ---- lists ----
	/** The user's stored to-do order (SetUserTodealOrder): 0 newest first, 1 oldest first, 2 by title, 3 by sender. */
	String order(String u) { R x = user(u); return x == null ? "0" : x.g("order"); }
	/**
	 * One page of rows in the given order; split (a row's send date) continues after that row, or with
	 * newOrOld "1" gives the rows before it. A split row no longer listed falls back to comparing dates.
	 */
	String page(Stream<R> rows, String size, String split, String newOrOld, String order) {
		boolean newer = "1".equals(newOrOld), asc = order.equals("1");
		Comparator<R> byDate = Comparator.comparing((R r) -> r.g("senddate")).reversed();
		List<R> sorted = rows.sorted(switch (order) {
			case "1" -> byDate.reversed();
			case "2" -> Comparator.comparing((R r) -> r.g("title")).thenComparing(byDate);
			case "3" -> Comparator.comparing((R r) -> r.g("sendperson")).thenComparing(byDate);
			default -> byDate;
		}).toList();
		int at = split.isEmpty() ? -1 : sorted.indexOf(sorted.stream().filter(r -> r.is("senddate", split)).findFirst().orElse(null));
		Stream<R> s = split.isEmpty() ? sorted.stream() : at >= 0 ? (newer ? sorted.subList(0, at) : sorted.subList(at + 1, sorted.size())).stream()
				: sorted.stream().filter(r -> newer != asc ? r.g("senddate").compareTo(split) > 0 : r.g("senddate").compareTo(split) < 0);
		return root(s.limit(Math.max(0, num(size, 20))).map(r -> {
					StringBuilder b = new StringBuilder("<item");
					for (String k : ROW) attr(b, k, r.g(k));
					return b.append("/>").toString();
				}));
	}
	static String rowJson(R r) {
		return Arrays.stream(ROW).map(k -> q(k.equals("isslow") ? "isSlow" : k) + ":" + q(r.g(k))).collect(Collectors.joining(",", "{", "}"));
	}
	String counts(String code, String u) {
		long todeal = all("todo", r -> mine(r, u, "0") && typeOk(r, code)).count();
		long daipi = all("todo", r -> mine(r, u, "0") && typeOk(r, code) && r.is("flowsign", "1")).count();
		long unread = all("todo", r -> mine(r, u, "0") && typeOk(r, code) && r.is("isnew", "1")).count();
		long urgent = all("todo", r -> mine(r, u, "0") && typeOk(r, code) && r.is("istop", "1")).count();
		long notes = all("receipt", r -> r.is("user", u) && !r.is("del", "1") && !r.is("status", "2")).count();
		long gongwen = all("recv", r -> r.is("owner", u) && !r.is("opened", "1")).count();
		Object[] c = {"todeal", todeal, "daipi", daipi, "daiyuenew", unread, "notepaper", notes, "notice", 0, "gongwen", gongwen, "qingjia", 0, "daiban", todeal, "youjian", notes, "jijian", urgent};
		StringBuilder b = new StringBuilder("<root>");
		for (int i = 0; i < c.length; i += 2) b.append(item("name", (String) c[i], "count", String.valueOf(c[i + 1])));
		return b.append("</root>").toString();
	}
	String noteList() {
		String u = a(0), type = a(2);
		Stream<R> rows;
		if (type.equals("1")) {
			rows = all("receipt", r -> r.is("user", u) && !r.is("del", "1")).map(r -> {
				R n = find("note", "guid", r.g("note")), td = find("todo", "guid", r.g("todo"));
				return n == null ? null : row(r.g("guid"), n, n.g("sendername"), r.g("time"), r.is("status", "2") ? "0" : "1", td == null ? "1" : td.g("sign"));
			}).filter(Objects::nonNull);
		} else {
			boolean sent = type.equals("2");
			rows = all("note", n -> n.is("sender", u) && n.is("status", sent ? "sent" : "draft") && !n.is("senderdel", "1"))
					.map(n -> row(n.g("guid"), n, n.g("zsorg"), n.g(sent ? "sent" : "created"), "0", sent ? "1" : "0"));
		}
		return page(rows, a(3), a(4), a(5), "0");
	}
	R row(String guid, R n, String person, String date, String isnew, String sign) {
		R r = new R();
		r.s("guid", guid).s("title", n.g("title")).s("sendperson", person).s("senddate", date).s("isnew", isnew).s("isout", "0").s("istop", "0")
				.s("isslow", "0").s("isreply", "0").s("type", "290").s("fileguid", n.g("guid")).s("sign", sign);
		return r;
	}

	// ---- details ----
	String url(R att) { return base + "/files/" + att.g("guid") + "/" + URLEncoder.encode(att.g("name"), StandardCharsets.UTF_8).replace("+", "%20"); }
	static String ext(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i).toLowerCase(); }
	String atts(String owner) {
		StringBuilder b = new StringBuilder("<AttachmentList>");
		all("att", r -> r.is("owner", owner)).forEach(r -> {
			int len = bytes.getOrDefault(r.g("guid"), new byte[0]).length;
			String u = url(r);
			b.append("<Attachment");
			attr(b, "guid", r.g("guid")); attr(b, "fileName", r.g("name")); attr(b, "fileLength", len < 1024 ? len + "B" : (len + 1023) / 1024 + "KB");
			attr(b, "fileExt", ext(r.g("name"))); attr(b, "url", u); attr(b, "urloffice", u);
			attr(b, "imgurl", base + "/images/" + or(ext(r.g("name")).replace(".", ""), "file") + ".png").append("/>");
		});
		return b.append("</AttachmentList>").toString();
	}
	String flowItems(Stream<R> ops) {
		return ops.sorted(Comparator.comparing((R r) -> r.g("time")))
				.map(r -> "<Flow" + item("guid", r.g("guid"), "employeeName", r.g("name"), "content", r.g("content"), "endTime", r.g("time")).substring(5))
				.collect(Collectors.joining("", "<FlowList>", "</FlowList>"));
	}
	String flows(String doc) { return flowItems(all("op", r -> r.is("doc", doc) && !r.is("state", "draft"))); }
	R noteOf(String g) {
		R n = find("note", "guid", g), x;
		if (n == null && (x = find("receipt", "guid", g)) != null) n = find("note", "guid", x.g("note"));
		if (n == null && (x = find("todo", "guid", g)) != null) n = find("note", "guid", x.g("fileguid"));
		return n;
	}
	String threadRoot(R n) { return or(n.g("parent"), n.g("guid")); }
	/** §3.2 A_DBJ of document or note {@code file}, as seen through to-do row {@code todo} (may be null). */
	String detail(String file, R todo) {
		R d = find("doc", "guid", file), n = d == null ? find("note", "guid", file) : null, s = d != null ? d : n;
		if (s == null) return "";
		boolean note = n != null;
		String sender = todo != null ? todo.g("sendguid") : note ? n.g("sender") : d.g("senderguid");
		R su = user(sender), own = todo == null ? null : user(todo.g("owner")), qp = note ? null : find("att", "guid", d.g("qianpi"));
		StringBuilder b = new StringBuilder("<root><item>");
		el(b, "guid", todo != null ? todo.g("guid") : file);
		el(b, "title", todo != null ? todo.g("title") : s.g("title"));
		el(b, "sendperson", todo != null ? todo.g("sendperson") : note ? n.g("sendername") : d.g("sender"));
		el(b, "sendpersonguid", sender);
		el(b, "senddate", todo != null ? todo.g("senddate") : note ? or(n.g("sent"), n.g("created")) : d.g("date"));
		el(b, "receiveperson", own == null ? "" : own.g("display"));
		el(b, "receivepersonguid", todo == null ? "" : todo.g("owner"));
		el(b, "type", note ? "290" : d.g("type"));
		el(b, "fileguid", file);
		el(b, "flowguid", note ? "" : todo != null ? todo.g("flowguid") : d.g("flowguid"));
		el(b, "sign", todo == null ? "0" : todo.g("sign"));
		el(b, "istop", todo == null ? "0" : todo.g("istop"));
		el(b, "flowsign", todo != null && todo.is("sign", "0") && todo.is("flowsign", "1") ? "1" : "0");
		el(b, "sendflag", su == null ? (note ? n.g("senderexch") : "") : su.g("exch"));
		el(b, "sysflag", su == null ? (note ? n.g("sendersys") : "") : su.g("sysflag"));
		el(b, "parentguid", note ? threadRoot(n) : "");
		el(b, "isqianpi", qp == null ? "0" : "1");
		el(b, "qianpiurl", qp == null ? "" : url(qp));
		el(b, "qianpiguid", qp == null ? "" : qp.g("guid"));
		el(b, "content", s.g("content"));
		return b.append(flows(file)).append(atts(file)).append("</item></root>").toString();
	}
	String signUrl() {
		R td = find("todo", "guid", a(0));
		R o = find("outsys", "id", or(a(2), td == null ? "" : td.g("isout")));
		return o == null ? "" : base + o.g("url");
	}
	String conversion(String u) {
		Matcher m = Pattern.compile("/files/([^/]+)/").matcher(u);
		if (!m.find() || find("att", "guid", m.group(1)) == null && find("blob", "guid", m.group(1)) == null) return "";
		previews.add(m.group(1));
		return base + "/preview/" + m.group(1) + ".html";
	}

	// ---- flows ----
	R docOfFlow(String flow) {
		R d = find("doc", "flowguid", flow), td = find("todo", "flowguid", flow);
		return d != null ? d : td == null ? null : find("doc", "guid", td.g("fileguid"));
	}
	R opinion(String doc, String flow, String author, String content, String state) {
		R u = user(author);
		return add("op", "guid", guid(), "doc", doc, "flow", flow, "author", author, "name", u == null ? "" : u.g("display"), "content", content, "time", now(), "state", state);
	}
	List<R> active(String flow, String u) { return all("todo", r -> r.is("flowguid", flow) && r.is("sign", "0") && r.is("flowsign", "1") && (u == null || r.is("owner", u))).toList(); }
	String finishFlow(String flow, String u) {
		List<R> act = active(flow, u);
		all("op", r -> r.is("flow", flow) && r.is("author", u) && r.is("state", "draft")).forEach(r -> r.s("state", "0").s("time", now()));
		act.forEach(this::finish);
		return act.isEmpty() ? "0" : "1";
	}
	String endFlow() {
		String flow = a(0), u = tag(a(3), "userguid");
		R d = docOfFlow(flow);
		if (d == null || u.isEmpty()) return "0";
		t("op").removeIf(r -> r.is("flow", flow) && r.is("author", u) && r.is("state", "draft"));
		opinion(d.g("guid"), flow, u, a(2), or(a(4), "0"));
		finishFlow(flow, u);
		return "1";
	}
	String draft(String flow, String content, String u) {
		R d = docOfFlow(flow);
		if (d == null || u.isEmpty()) return "0";
		R r = all("op", o -> o.is("flow", flow) && o.is("author", u) && o.is("state", "draft")).findFirst().orElse(null);
		if (r == null) opinion(d.g("guid"), flow, u, content, "draft");
		else r.s("content", content).s("time", now());
		return "1";
	}
	String backUp() {
		String flow = a(0);
		List<R> act = active(flow, null);
		R d = docOfFlow(flow);
		if (act.isEmpty()) return "0";
		for (R r : act) {
			R u = user(r.g("owner"));
			String to = a(1).equals("1") || d == null ? r.g("sendguid") : or(d.g("senderguid"), r.g("sendguid"));
			finish(r);
			if (!a(2).isBlank()) opinion(r.g("fileguid"), flow, r.g("owner"), a(2), "back");
			push(newTodo(to, r.g("fileguid"), r.g("type"), r.g("title"), u == null ? "" : u.g("display"), r.g("owner"), flow, "退回"));
		}
		return "1";
	}
	String sendProcess() {
		R d = find("doc", "guid", a(1));
		List<Map<String, String>> to = items(a(5));
		if (d == null || to.isEmpty()) return "0";
		String flow = or(a(0), or(d.g("flowguid"), guid()));
		if (d.g("flowguid").isEmpty()) d.s("flowguid", flow);
		active(flow, a(7)).forEach(this::finish);
		for (Map<String, String> p : to) {
			String u = p.getOrDefault("guid", "");
			push(newTodo(u, d.g("guid"), or(a(2), d.g("type")), d.g("title"), a(6), a(7), flow, a(4)));
			if (a(4).equals("拟办") && all("niban", r -> r.is("doc", d.g("guid")) && r.is("user", u)).findAny().isEmpty())
				add("niban", "guid", guid(), "doc", d.g("guid"), "user", u, "content", "");
		}
		return "1";
	}
	/** The flow-handling page (module 流程办理) of user u: his open flow steps, each with 流转 and 返上级 through the page bridge. */
	synchronized String flowPage(String u) {
		String rows = all("todo", r -> mine(r, u, "0") && r.is("flowsign", "1")).sorted(Comparator.comparing((R r) -> r.g("senddate")).reversed())
				.map(r -> "<li>" + esc(r.g("title")) + "（" + esc(r.g("step")) + "，" + esc(r.g("sendperson")) + "）"
						+ " <a href=\"javascript:jhoa.sendProcess('" + r.g("flowguid") + "','" + r.g("fileguid") + "','" + r.g("type") + "')\">流转</a>"
						+ " <a href=\"javascript:jhoa.backUpFlow('" + r.g("flowguid") + "','1','" + r.g("type") + "')\">返上级</a></li>")
				.collect(Collectors.joining());
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>流程办理</title></head><body>"
				+ (rows.isEmpty() ? "<p>没有待办理的流程</p>" : "<ul>" + rows + "</ul>") + "</body></html>";
	}
	String idea() {
		R r = all("niban", n -> n.is("doc", a(1)) && n.is("user", a(0))).findFirst().orElse(find("niban", "doc", a(1)));
		if (r == null) r = add("niban", "guid", guid(), "doc", a(1), "user", a(0), "content", "");
		return "<root><guid>" + r.g("guid") + "</guid><cankaocontent>" + esc(r.g("content")) + "</cankaocontent></root>";
	}

	// ---- uploads ----
	String saveBlob() {
		byte[] data;
		try { data = Base64.getMimeDecoder().decode(a(3)); } catch (IllegalArgumentException e) { return "0"; }
		int total = num(tag(a(4), "total"), 1), n = num(tag(a(4), "nownum"), 1);
		String folder = or(a(1), guid());
		R b = a(2).isEmpty() || n == 1 ? null : find("blob", "guid", a(2));
		if (b == null && !a(2).isEmpty() && n > 1 || b != null && !b.is("folder", folder)) return "0";
		if (b == null) { b = add("blob", "guid", guid(), "folder", folder, "name", a(0), "complete", "0"); bytes.put(b.g("guid"), new byte[0]); }
		byte[] old = bytes.get(b.g("guid")), all = Arrays.copyOf(old, old.length + data.length);
		System.arraycopy(data, 0, all, old.length, data.length);
		bytes.put(b.g("guid"), all);
		if (n >= total) b.s("complete", "1").s("name", a(0));
		return "<root><fileguid>" + folder + "</fileguid><blobguid>" + b.g("guid") + "</blobguid></root>";
	}
	void attach(String folder, String owner) {
		all("blob", b -> !folder.isEmpty() && b.is("folder", folder) && b.is("complete", "1") && !b.is("used", "1")).toList()
				.forEach(b -> add("att", "guid", b.s("used", "1").g("guid"), "owner", owner, "name", b.g("name")));
	}
	String replacePdf(String x) {
		R att = find("att", "guid", tag(x, "blobguid"));
		if (att == null || !att.is("owner", tag(x, "fileguid"))) return "-1";
		String folder = tag(x, "attachfolder");
		R b = all("blob", r -> !folder.isEmpty() && r.is("folder", folder) && r.is("complete", "1")).reduce((p, c) -> c).orElse(null);
		if (b == null) return "0";
		bytes.put(att.g("guid"), bytes.get(b.s("used", "1").g("guid")));
		return ok(att.s("ver", String.valueOf(num(att.g("ver"), 1) + 1)));
	}

	// ---- notes ----
	String saveNote(String x, String hdr, boolean create) {
		R n;
		if (create) {
			String u = or(tag(hdr, "userguid"), tag(x, "dispatchPersonGuid"));
			if (u.isEmpty()) return "0";
			R su = user(u);
			n = add("note", "guid", guid(), "sender", u, "sendername", or(tag(x, "dispatchPerson"), su == null ? tag(hdr, "username") : su.g("display")),
					"sendersys", su == null ? "" : su.g("sysflag"), "senderexch", su == null ? "" : su.g("exch"), "created", now(), "parent", tag(x, "returnguid"));
		} else if ((n = find("note", "guid", tag(x, "Guid"))) == null) return "0";
		String content = tag(x, "Content");// the typed text, or a forward's original HTML kept as it is
		n.s("title", tag(x, "Title")).s("content", content.matches("(?s).*<[a-zA-Z/][^>]*>.*") ? content : html(content)).s("zsorg", tag(x, "zsOrg")).s("zsorgadguid", tag(x, "zsOrgAdGuid"))
				.s("sysflag", tag(x, "sysflag")).s("serverflag", tag(x, "serverflag"));
		attach(tag(x, "attachfolder"), n.g("guid"));
		return n.g("guid");
	}
	String sendNote(R n) {
		if (n == null) return "0";
		String[] ids = split(n.g("zsorgadguid")), names = split(n.g("zsorg"));
		if (Arrays.stream(ids).allMatch(String::isBlank)) return "0";
		n.s("status", "sent").s("sent", now()).s("isrollback", "1");
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i].trim();
			if (id.isEmpty()) continue;
			all("receipt", r -> r.is("note", n.g("guid")) && r.is("user", id) && !r.is("del", "1")).forEach(r -> {
				r.s("del", "1");
				t("todo").removeIf(td -> td.is("guid", r.g("todo")) && td.is("sign", "0"));
			});
			R td = newTodo(id, n.g("guid"), "290", n.g("title"), n.g("sendername"), n.g("sender"), "", "");
			R u = user(id);
			add("receipt", "guid", guid(), "note", n.g("guid"), "user", id, "name", or(at(names, i), u == null ? "" : u.g("display")), "time", td.g("senddate"), "todo", td.g("guid"));
			push(td);
		}
		return "1";
	}
	String noteInfo() {
		R n = noteOf(a(0));
		if (n == null) return "";
		all("receipt", r -> r.is("note", n.g("guid")) && r.is("user", a(2)) && !r.is("del", "1")).forEach(r -> {
			if (!r.is("status", "2")) r.s("status", "2").s("readtime", now());
			R td = find("todo", "guid", r.g("todo"));
			if (td != null) td.s("isnew", "0");
		});
		StringBuilder b = new StringBuilder("<root><item>");
		el(b, "guid", n.g("guid")); el(b, "title", n.g("title")); el(b, "content", n.g("content"));
		el(b, "dispatchperson", n.g("sendername")); el(b, "dispatchpersonguid", n.g("sender")); el(b, "dispatchtime", or(n.g("sent"), n.g("created")));
		el(b, "sendsysflag", n.g("sendersys")); el(b, "sendflag", n.g("senderexch"));
		for (String k : new String[]{"zsorg", "zsorgadguid", "sysflag", "serverflag"}) el(b, k, n.g(k));
		el(b, "parentguid", threadRoot(n)); el(b, "isrollback", n.g("isrollback"));
		return b.append(atts(n.g("guid"))).append("</item></root>").toString();
	}
	String deleteReceived(R n, String u) {
		List<R> rs = n == null ? List.of() : all("receipt", r -> r.is("note", n.g("guid")) && r.is("user", u) && !r.is("del", "1")).toList();
		rs.forEach(r -> { r.s("del", "1"); t("todo").removeIf(td -> td.is("guid", r.g("todo"))); });
		return rs.isEmpty() ? "0" : "1";
	}
	String deleteMine(R n, String u) {
		if (n == null || !n.is("sender", u)) return "0";
		if (n.is("status", "draft")) {
			t("note").remove(n);
			all("att", r -> r.is("owner", n.g("guid"))).toList().forEach(r -> { t("att").remove(r); bytes.remove(r.g("guid")); });
		} else n.s("senderdel", "1");
		return "1";
	}
	String repeat() {
		R src = noteOf(a(0)), u = user(a(2));
		if (src == null) return "";
		R n = add("note", "guid", guid(), "sender", a(2), "sendername", or(a(1), u == null ? "" : u.g("display")), "sendersys", u == null ? "" : u.g("sysflag"),
				"senderexch", u == null ? a(3) : u.g("exch"), "created", now(), "parent", src.g("guid"), "title", src.g("title"), "content", src.g("content"));
		copyAtts(src.g("guid"), n.g("guid"));
		return detail(n.g("guid"), null);
	}
	void copyAtts(String from, String to) {
		all("att", r -> r.is("owner", from)).toList().forEach(r -> {
			String g = guid();
			bytes.put(g, bytes.get(r.g("guid")));
			add("att", "guid", g, "owner", to, "name", r.g("name"));
		});
	}
	String receipts(R n) {
		return root(all("receipt", r -> r.is("note", n.g("guid")) && !r.is("del", "1"))
				.map(r -> item("PersonName", r.g("name"), "PersonGuid", r.g("user"), "ReadStatus", r.g("status"), "ReceiveTime", r.g("time"))));
	}
	String readers() {
		R n = noteOf(a(0));
		if (n == null) return "0";
		if (!a(1).isEmpty() && !n.is("sendername", a(1)) && !Arrays.asList(split(n.g("zsorg"))).contains(a(1))) return "-1";
		return receipts(n);
	}
	String sms() {
		R n = noteOf(a(2));
		if (n == null) return "0";
		List<R> to = all("receipt", r -> r.is("note", n.g("guid")) && !r.is("del", "1") && (a(0).equals("1") || !r.is("status", "2"))).toList();
		to.forEach(r -> add("sms", "guid", guid(), "note", n.g("guid"), "sender", a(4), "content", a(1), "code", a(0), "to", r.g("user"), "time", now()));
		return "1";
	}
	String toReceived(R n, String hdr) {
		String u = tag(hdr, "userguid");
		if (n == null || u.isEmpty()) return "0";
		R r = add("recv", "guid", guid(), "owner", u, "title", n.g("title"), "sender", n.g("sendername"), "time", now().substring(0, 19), "filetype", "便笺",
				"filefrom", n.g("sendername"), "urgency", "一般", "flowcenter", guid(), "note", n.g("guid"), "content", n.g("content"));
		copyAtts(n.g("guid"), r.g("guid"));
		opinion(r.g("guid"), r.g("flowcenter"), u, "转收文", "0");
		all("todo", td -> td.is("owner", u) && td.is("fileguid", n.g("guid")) && td.is("sign", "0")).forEach(this::finish);
		return "1";
	}
	String supervise() {
		Map<String, String> x = Map.of("baseguid", tag(a(0), "baseguid"), "title", tag(a(0), "title"), "toname", tag(a(0), "tousername"), "to", tag(a(0), "touserguid"));
		String from = tag(a(1), "userguid");
		if (x.get("to").isEmpty()) return "0";
		R n = noteOf(x.get("baseguid"));
		R td = newTodo(x.get("to"), n == null ? x.get("baseguid") : n.g("guid"), "290", or(x.get("title"), n == null ? "" : n.g("title")), tag(a(1), "username"), from, "", "");
		add("super", "guid", guid(), "note", td.g("fileguid"), "title", td.g("title"), "from", from, "to", x.get("to"), "todo", td.g("guid"), "time", td.g("senddate"));
		push(td);
		return "1";
	}

	// ---- received documents, favourites, modules, user ----
	String received() {
		String key = a(3).trim();
		int idx = Math.max(1, num(a(1), 1)), size = num(a(2), 20);
		// the field searched, by the app's spinner position: 0 title, 1 sender, 2 date; "5" = no search
		return all("recv", r -> r.is("owner", a(4)) && (a(0).equals("5") || key.isEmpty() || has(r.g(a(0).equals("0") ? "title" : a(0).equals("1") ? "sender" : "time"), key)))
				.sorted(Comparator.comparing((R r) -> r.g("time")).reversed()).skip((long) (idx - 1) * size).limit(size)
				.map(r -> "{\"guid\":" + q(r.g("guid")) + ",\"title\":" + q(r.g("title")) + ",\"sender\":" + q(r.g("sender")) + ",\"time\":" + q(r.g("time")) + "}")
				.collect(Collectors.joining(",", "[", "]"));
	}
	String receivedDetail(R r) {
		if (r == null) return "";
		r.s("opened", "1");
		StringBuilder b = new StringBuilder("<root><item>");
		el(b, "guid", r.g("guid")); el(b, "title", r.g("title")); el(b, "filetype", r.g("filetype")); el(b, "filefrom", r.g("filefrom"));
		el(b, "filenumber", r.g("number")); el(b, "keynumber", r.g("keynumber")); el(b, "urgencydegree", r.g("urgency"));
		el(b, "receivedate", r.g("time")); el(b, "flowcenterguid", r.g("flowcenter"));
		return b.append(flows(r.g("guid"))).append(atts(r.g("guid"))).append("</item></root>").toString();
	}
	String listFile() {
		int idx = Math.max(1, num(a(1), 1)), size = num(a(2), 20);
		return all("fav", f -> f.is("folder", a(0)) && (a(3).isEmpty() || f.is("owner", a(3)))).sorted(Comparator.comparing((R r) -> r.g("time")).reversed())
				.map(f -> find("todo", "guid", f.g("todo"))).filter(Objects::nonNull).skip((long) (idx - 1) * size).limit(size)
				.map(Store::rowJson).collect(Collectors.joining(",", "[", "]"));
	}
	String changeFolder() {
		R td = find("todo", "guid", a(0));
		boolean was = t("fav").removeIf(f -> f.is("todo", a(0)) && f.is("owner", a(1)));
		if (!a(2).equals("1")) return String.valueOf(was);
		R folder = find("folder", "guid", a(3));
		if (td == null || folder == null || !folder.is("owner", a(1))) return "false";
		add("fav", "folder", a(3), "todo", a(0), "owner", a(1), "time", now());
		return "true";
	}
	String modules(String app) {
		Map<String, List<R>> groups = new LinkedHashMap<>();
		all("module", r -> r.is("app", app)).forEach(r -> groups.computeIfAbsent(r.g("group"), k -> new ArrayList<>()).add(r));
		return groups.entrySet().stream().map(e -> "{\"groupname\":" + q(e.getKey()) + ",\"moduleinfo\":" + e.getValue().stream()
				.map(r -> "{\"modulename\":" + q(r.g("name")) + ",\"moduletype\":" + q(r.g("type")) + ",\"moduleurl\":" + q(r.g("url").replace("{user}", a(0)))
						+ ",\"imageurl\":" + q(r.g("image")) + ",\"enName\":" + q(r.g("en")) + "}").collect(Collectors.joining(",", "[", "]")) + "}")
				.collect(Collectors.joining(",", "[", "]"));
	}
	String version(R v) {
		if (v == null) return "";
		return "<root>" + item("version", v.g("version"), "url", base + "/apk/" + v.g("apk"), "length", String.valueOf(apk(v.g("apk")).length),
				"debugversion", v.g("debugversion"), "debugurl", base + "/apk/" + v.g("debugapk"), "debuglength", String.valueOf(apk(v.g("debugapk")).length)) + "</root>";
	}
	String login() {
		R u = all("user", r -> r.g("name").equalsIgnoreCase(a(0))).findFirst().orElse(null);
		boolean good = u != null && u.is("pwd", a(1));
		if (u != null) add("login", "user", u.g("guid"), "logintime", now(), "devicename", a(3), "imei", a(2), "ip", ip, "result", good ? "成功" : "密码错误");
		if (!good) return "0";
		StringBuilder b = new StringBuilder("<root>");
		el(b, "adguid", u.g("guid")); el(b, "displayname", u.g("display")); el(b, "exchangeid", u.g("exch"));
		el(b, "username", u.g("name")); el(b, "sysflag", u.g("sysflag")); el(b, "registercode", u.g("regcode"));
		return b.append("</root>").toString();
	}
	String persons(String g) {
		R grp = find("group", "guid", g);
		List<String> members = grp == null ? null : Arrays.asList(grp.g("members").split(","));
		return root(all("user", u -> g.isEmpty() || (members != null ? members.contains(u.g("guid")) : u.is("path", g) || u.g("path").startsWith(g + "/")))
				.map(u -> item("adguid", u.g("guid"), "displayname", u.g("display"), "path", u.g("path"), "sysflag", u.g("sysflag"),
						"exchangeid", u.g("exch"), "fulldisplayname", u.g("full"))));
	}
	String setPush() {
		R u = userByName(a(0));
		if (u == null) return "0";
		R s = all("pushstate", r -> r.is("user", u.g("guid")) && r.is("imei", a(1))).findFirst().orElseGet(() -> add("pushstate", "user", u.g("guid"), "imei", a(1)));
		return ok(s.s("state", a(2).equals("1") ? "1" : "0"));
	}
	String checkCode() {
		R u = userByName(a(0));
		if (u == null) return "0";
		R c = add("checkcode", "user", u.g("guid"), "mobile", a(1), "imei", a(2), "devicename", a(3), "code", String.format("%06d", random.nextInt(1000000)), "flag", "0", "time", now());
		StringBuilder b = new StringBuilder("<root>");
		el(b, "deviceimei", a(2)); el(b, "devicename", a(3)); el(b, "devicesn", ""); el(b, "devicemeid", "");
		el(b, "registercode", c.g("code")); el(b, "signflag", "0");
		return b.append("</root>").toString();
	}
	String checkMobile() {
		R u = userByName(a(0));
		if (u == null) return "0";
		if (!a(3).isEmpty() && all("checkcode", r -> r.is("imei", a(3)) && r.is("flag", "1") && !r.is("user", u.g("guid"))).findAny().isPresent()) return "2";
		if (all("checkcode", r -> r.is("imei", a(3)) && r.is("flag", "1") && r.is("user", u.g("guid"))).findAny().isPresent()) return "3";
		R c = all("checkcode", r -> r.is("user", u.g("guid")) && r.is("code", a(2))).reduce((p, n) -> n).orElse(null);
		if (c == null) return "0";
		return ok(c.s("flag", "1").s("imei", a(3)).s("mobile", a(1)));
	}

	// ---- plain HTTP content ----
	/** {name, bytes} of an attachment or uploaded blob, or null. */
	synchronized Object[] file(String g) {
		R r = find("att", "guid", g);
		if (r == null) r = find("blob", "guid", g);
		return r == null || !bytes.containsKey(g) ? null : new Object[]{r.g("name"), bytes.get(g)};
	}
	synchronized String preview(String g, String base) {
		Object[] f = previews.contains(g) ? file(g) : null;
		if (f == null) return null;
		String name = (String) f[0], x = ext(name), u = base + "/files/" + g + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
		byte[] data = (byte[]) f[1];
		if (x.matches("\\.html?")) return new String(data, StandardCharsets.UTF_8);
		String body = x.matches("\\.(txt|log|csv|xml|json)") ? "<pre>" + esc(new String(data, StandardCharsets.UTF_8)) + "</pre>"
				: x.matches("\\.(png|jpe?g|gif|bmp)") ? "<img src=\"" + u + "\"/>"
				: "<p>" + esc(name) + " (" + data.length + " bytes)</p><p><a href=\"" + u + "\">下载</a></p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title></head><body><h3>" + esc(name) + "</h3>" + body + "</body></html>";
	}
	static byte[] gen(String name, String text) {
		String x = ext(name);
		if (x.equals(".pdf")) return pdf(text);
		if (x.matches("\\.(png|jpe?g|gif|bmp)")) return png(name.hashCode() & 0xffffff);
		return text.replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
	}
	static byte[] apk(String name) {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(o)) {
				z.setLevel(0);
				ZipEntry e = new ZipEntry("assets/readme.txt");
				e.setTime(0);
				z.putNextEntry(e);
				z.write(("Stand-in update package " + name + "\n").repeat(400).getBytes(StandardCharsets.UTF_8));
			}
			return o.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	static byte[] pdf(String text) {
		StringBuilder c = new StringBuilder("BT /F1 12 Tf 16 TL 60 780 Td");
		String s = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		for (int i = 0; i < s.length(); i += 80) c.append(" (").append(s, i, Math.min(s.length(), i + 80)).append(") Tj T*");
		c.append(" ET");
		String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", b.length()));
			b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = b.length();
		b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
	static byte[] png(int rgb) {
		try {
			int w = 48;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < w; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
				}
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(o);
			d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(d, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return o.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
