/*
 * Stand-in for the school's three servers, which can't be had here: the community REST API
 * (/oauth/token, /api/<method>, /ucenter/friendgroup), the school terminal API (/terminal, one
 * form POST whose "commandtype" names the operation) and the chat WebSocket (/im, ChatRelay).
 * One small program on 127.0.0.1; its data lives in memory, seeded from stubs/standin/data.json
 * (or the file named by the system property standin.data).
 */
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.data.model.Clazz;
import com.ralsarex.mobile72.gs.data.model.FriendMem;
import com.ralsarex.mobile72.gs.data.model.Friends;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnenix.android.school.CommandType;
import com.telnenix.android.school.DESPlus72;
import com.telnenix.api.school.android.comment.CommentBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	/** Life of an access token (the token reply's expires_in). */
	static final long TOKEN_LIFE_MS = 2 * 3600 * 1000L;
	/** JVM-wide (any class loader): tokens issued at or before this System.nanoTime() are expired. */
	private static final String EXPIRED_PROP = "standin.tokens.expired";
	/** JVM-wide: the last verification code sent for a user name. */
	private static final String CODE_PROP = "standin.code.";
	/** JVM-wide: "versionCode,forceBelow" held instead of data.json's version. */
	private static final String VERSION_PROP = "standin.version";
	/** The data file unless the system property standin.data names another. */
	static final String DATA_FILE = "stubs/standin/data.json";
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/** How the REST client and the chat client read JSON. */
	static final Gson REST = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	/** How SchoolApi reads JSON (and how data.json is read). */
	static final Gson PLAIN = new Gson();

	// ---- data (data.json) ----
	static class Data {
		Version version;
		School school;
		List<Room> classes;
		List<Acct> users;
		List<ContactGroup> contactGroups;
		List<SettingsOps.Offer> offerTypes;
		List<SettingsOps.Offer> recTypes;
		List<PhotoOps.AlbumRow> albums;
		List<ContactOps.FamNum> familiarityNumbers;
		SpaceOps.Space space;
	}

	/** The newest client: older ones are told to update, those below forceBelow must. */
	static class Version {
		int versionCode;
		int forceBelow;
		String url;
	}

	static class School {
		long id;
		String name;
	}

	static class Room {
		long id;
		String name;
	}

	/** An account of both servers: type 1 teacher, 3 parent, 4 school admin, 5 agent admin. */
	static class Acct {
		long id;
		String login;
		String password;
		String name;
		String nickname;
		int type;
		String tel;
		String sex;
		String province;
		String avatar;
		/** a teacher's classes */
		List<Long> classes;
		/** a parent's children */
		List<Child> children;
	}

	static class Child {
		long id;
		String name;
		long classId;
	}

	/** One of a user's contact (friend) groups. */
	static class ContactGroup {
		long id;
		long owner;
		String name;
		List<Long> members;
	}

	private static class Session {
		final long user;
		final boolean rest;
		final long expires;
		final long issued = System.nanoTime();

		Session(long user, boolean rest) {
			this.user = user;
			this.rest = rest;
			this.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
		}
	}

	// ---- operations ----
	/** One operation: the reply object for a call (serialized as the side's client reads it). */
	interface Op {
		Object run(Call c);
	}

	/** A request's parameters, its uploaded files, and the signed-in user (operations with a token). */
	static class Call {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		Acct me;

		String get(String key) {
			return p.get(key);
		}

		long num(String key) {
			try {
				return Long.parseLong(p.get(key).trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}
	}

	/** A refusal: REST answers it with HTTP status code and {"error","error_description"}, the school side with {"code","msg"}. */
	static class Refused extends RuntimeException {
		final int code;
		final String error;

		Refused(int code, String error, String msg) {
			super(msg);
			this.code = code;
			this.error = error;
		}
	}

	final Data data;
	final PhotoOps photos = new PhotoOps(this);
	private final Map<String, Session> tokens = new HashMap<String, Session>();
	private final Map<String, Long> refreshTokens = new HashMap<String, Long>();
	private final Map<Long, String> codes = new HashMap<Long, String>();
	private final Map<String, Op> restOps = new HashMap<String, Op>();
	private final Map<String, Op> schoolOps = new HashMap<String, Op>();
	private final Set<String> noToken = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService pool;
	private ChatRelay chat;
	private String url;
	private String imUrl;

	private StandInServer(Data data) {
		this.data = data;
		// REST: the path after /api/ (or after /), replies read by Mobile72Client's Gson
		rest("account.getLoggedInUser", true, c -> restUser(c.me));
		rest("ucenter/friendgroup", true, this::friendGroup);
		new SpaceOps(this).register();
		// school terminal: the commandtype, replies {"code":0,"msg":..,"data":..} read by SchoolApi
		school(CommandType.LOGIN, false, this::schoolLogin);
		school(CommandType.SHOW_USER, true, c -> schoolUser(c.me));
		school(CommandType.UPDATE, false, this::checkVersion);
		school(CommandType.CONTACTS, true, this::groups);
		school(CommandType.GET_DENTIFY, false, this::sendCode);
		school(CommandType.FIND_PASSWORD, false, this::findPassword);
		new SettingsOps(this).register();
		new MessageOps(this).register();
		photos.register();
		new ContactOps(this).register();
	}

	void rest(String method, boolean token, Op op) {
		restOps.put(method, op);
		if (!token) {
			noToken.add("rest:" + method);
		}
	}

	void school(CommandType type, boolean token, Op op) {
		schoolOps.put(type.stringValue(), op);
		if (!token) {
			noToken.add("school:" + type.stringValue());
		}
	}

	// ---- starting ----
	public static StandInServer start(int httpPort, int wsPort) throws IOException {
		StandInServer s;
		try (Reader in = new InputStreamReader(new FileInputStream(
				System.getProperty("standin.data", DATA_FILE)), UTF_8)) {
			s = new StandInServer(PLAIN.fromJson(in, Data.class));
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		s.http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.pool);
		s.http.start();
		s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.photos.giveAvatars();
		if (wsPort == 0) {
			try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, LOOPBACK)) {
				wsPort = free.getLocalPort();
			}
		}
		s.chat = new ChatRelay(s, new InetSocketAddress(LOOPBACK, wsPort));
		s.chat.start();
		s.imUrl = "ws://127.0.0.1:" + wsPort + "/im";
		// the chat server binds on its own thread: wait until it answers
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket(LOOPBACK, wsPort)) {
				break;
			} catch (IOException e) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
		return s;
	}

	/** Starts one server for this JVM unless server.url is set already, and sets the four settings. */
	public static synchronized StandInServer useInThisJvm() {
		if (System.getProperty("server.url") != null) {
			return null;
		}
		try {
			StandInServer s = start(0, 0);
			System.setProperty("server.oauth", s.oauthUrl());
			System.setProperty("server.xxt", s.xxtUrl());
			System.setProperty("server.im", s.imUrl());
			System.setProperty("server.url", s.url());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 8088);
		System.out.println("-Dserver.url=" + s.url());
		System.out.println("-Dserver.oauth=" + s.oauthUrl());
		System.out.println("-Dserver.xxt=" + s.xxtUrl());
		System.out.println("-Dserver.im=" + s.imUrl());
	}

	/** REST base; the app appends /api/... */
	public String url() {
		return url;
	}

	public String oauthUrl() {
		return url + "/oauth/token";
	}

	public String xxtUrl() {
		return url + "/terminal";
	}

	public String imUrl() {
		return imUrl;
	}

	/** The last verification code sent to this user name (as the app sent it), or null. */
	public static String lastCode(String username) {
		return System.getProperty(CODE_PROP + username);
	}

	/** Expires every access token issued so far (REST, school; refresh tokens stay good). */
	public static void expireTokens() {
		System.setProperty(EXPIRED_PROP, String.valueOf(System.nanoTime()));
	}

	/** Makes the server hold this newest version (updates forced below forceBelow); null: data.json's again. */
	public static void setVersion(Integer versionCode, int forceBelow) {
		if (versionCode == null) {
			System.clearProperty(VERSION_PROP);
		} else {
			System.setProperty(VERSION_PROP, versionCode + "," + forceBelow);
		}
	}

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(PhotoOps.FILES)) {
			photos.serve(ex);
			return;
		}
		boolean school = path.equals("/terminal");
		int status = 200;
		Object reply;
		try {
			Call c = read(ex);
			synchronized (this) {
				if (school) {
					reply = terminal(c);
				} else if (path.equals("/oauth/token")) {
					reply = token(c);
				} else {
					reply = rest(path, c);
				}
			}
		} catch (Refused e) {
			status = e.code;
			reply = obj("error", e.error, "error_description", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			reply = obj("error", "server_error", "error_description", String.valueOf(e));
		}
		byte[] out = (school ? PLAIN : REST).toJson(reply).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static Call read(HttpExchange ex) throws IOException {
		Call c = new Call();
		form(ex.getRequestURI().getRawQuery(), c.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && b.find()) {
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
				if (!name.find()) {
					continue;
				}
				String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
				if (file.find()) {
					c.files.put(name.group(1), value.getBytes(ISO_8859_1));
					c.p.put(name.group(1), file.group(1));
				} else {
					c.p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
				}
			}
		} else {
			form(new String(body, UTF_8), c.p);
		}
		return c;
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (!key.isEmpty()) {
				into.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	private Object rest(String path, Call c) {
		String method = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
		Op op = restOps.get(method);
		if (op == null) {
			throw new Refused(404, "unknown_method", "没有这个接口: " + method);
		}
		if (!noToken.contains("rest:" + method)) {
			c.me = session(c.get("access_token"), true, 400);
		}
		return op.run(c);
	}

	private Object terminal(Call c) {
		String command = c.get("commandtype");
		Op op = schoolOps.get(command);
		try {
			if (op == null) {
				throw new Refused(3, null, "不支持的操作: " + command);
			}
			if (!noToken.contains("school:" + command)) {
				c.me = session(c.get("access_token"), false, 4);
			}
			return obj("code", 0, "msg", "ok", "data", op.run(c));
		} catch (Refused e) {
			return obj("code", e.code, "msg", e.getMessage());
		}
	}

	// ---- tokens and accounts ----
	/** The user of a live access token of one side (REST or school), else a refusal with the code given. */
	Acct session(String token, boolean rest, int code) {
		Session s = token == null ? null : tokens.get(token);
		if (s == null || s.rest != rest) {
			throw new Refused(code, "invalid_token", "登录信息无效，请重新登录");
		}
		if (System.currentTimeMillis() > s.expires
				|| s.issued <= Long.getLong(EXPIRED_PROP, Long.MIN_VALUE)) {
			throw new Refused(code, "expired_token", "登录已过期，请重新登录");
		}
		return user(s.user);
	}

	private String issue(Acct u, boolean rest) {
		String t = randomToken();
		tokens.put(t, new Session(u.id, rest));
		return t;
	}

	private String randomToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	Acct user(long id) {
		for (Acct a : data.users) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** By login name or phone number. */
	private Acct byName(String name) {
		for (Acct a : data.users) {
			if (a.login.equals(name) || (a.tel != null && a.tel.equals(name))) {
				return a;
			}
		}
		return null;
	}

	private Acct login(String name, String password) {
		Acct a = byName(name);
		return a != null && a.password.equals(password) ? a : null;
	}

	Room room(long id) {
		for (Room r : data.classes) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	/** A teacher's classes, a parent's children's classes, all the school's classes for an admin. */
	List<Room> rooms(Acct a) {
		List<Room> list = new ArrayList<Room>();
		for (Room r : data.classes) {
			boolean mine = a.type == 4 || a.type == 5 || (a.classes != null && a.classes.contains(r.id));
			if (a.children != null) {
				for (Child ch : a.children) {
					mine |= ch.classId == r.id;
				}
			}
			if (mine) {
				list.add(r);
			}
		}
		return list;
	}

	/** A class's teachers and the parents of its children. */
	List<Acct> members(long classId) {
		List<Acct> list = new ArrayList<Acct>();
		for (Acct a : data.users) {
			if (a.type != 4 && a.type != 5 && room(classId) != null && rooms(a).contains(room(classId))) {
				list.add(a);
			}
		}
		return list;
	}

	List<ContactGroup> contactGroups(Acct a) {
		List<ContactGroup> list = new ArrayList<ContactGroup>();
		for (ContactGroup g : data.contactGroups) {
			if (g.owner == a.id) {
				list.add(g);
			}
		}
		return list;
	}

	private static String decrypt(String des) {
		try {
			return new DESPlus72(Constants.SECRETKEY).decrypt(des);
		} catch (Exception e) {
			return null;
		}
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> result(int result, String message) {
		return obj("result", result, "message", message);
	}

	/** A REST status reply: {"result":result,"desc":desc}. */
	static Result status(int result, String desc) {
		Result r = new Result();
		r.result = result;
		r.desc = desc;
		return r;
	}

	/** The time now as the REST replies give it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The page asked for ("page", from 1; 1 if none) of a list, size items a page. */
	static <T> List<T> page(List<T> all, Call c, int size) {
		int from = (int) Math.min(all.size(), (Math.max(1, c.num("page")) - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The user of this id, else a 404 user_not_found refusal. */
	Acct knownUser(long id) {
		Acct a = user(id);
		if (a == null) {
			throw new Refused(404, "user_not_found", "用户不存在");
		}
		return a;
	}

	CommentBean commentBean(long id, String text, String time, long author) {
		CommentBean b = new CommentBean();
		b.comment_id = id;
		b.text = text;
		b.time = time;
		b.user = restUser(user(author));
		return b;
	}

	// ---- REST operations ----
	/** /oauth/token: password grant (user name with the app's "GS_" prefix) or refresh_token grant. */
	private Object token(Call c) {
		String grant = c.get("grant_type");
		Acct u;
		if ("password".equals(grant)) {
			String name = String.valueOf(c.get("username"));
			u = login(name.startsWith("GS_") ? name.substring(3) : name, c.get("password"));
			if (u == null) {
				throw new Refused(400, "invalid_grant", "用户名或密码错误");
			}
		} else if ("refresh_token".equals(grant)) {
			Long id = refreshTokens.remove(String.valueOf(c.get("refresh_token")));
			if (id == null) {
				throw new Refused(400, "invalid_grant", "refresh_token无效");
			}
			u = user(id);
		} else {
			throw new Refused(400, "unsupported_grant_type", "不支持的授权方式: " + grant);
		}
		String refresh = randomToken();
		refreshTokens.put(refresh, u.id);
		return obj("access_token", issue(u, true), "refresh_token", refresh,
				"expires_in", TOKEN_LIFE_MS / 1000, "token_type", "bearer");
	}

	User restUser(Acct a) {
		User u = new User();
		u.id = a.id;
		u.remote_id = a.id;
		u.accountId = a.id;
		u.name = a.name;
		u.nickname = a.nickname != null ? a.nickname : a.name;
		u.type = a.type;
		u.tel = a.tel;
		u.sex = a.sex;
		u.province_add = a.province;
		u.profile_url = a.avatar;
		u.school = data.school.name;
		u.clazz = new ArrayList<Clazz>();
		for (Room r : rooms(a)) {
			Clazz z = new Clazz();
			z.name = r.name;
			z.school = new Clazz.School();
			z.school.name = data.school.name;
			u.clazz.add(z);
		}
		u.classname = u.clazz.isEmpty() ? null : u.clazz.get(0).name;
		return u;
	}

	/** GetFriendGroup: the members of the user's classes and of the user's contact groups. */
	private Object friendGroup(Call c) {
		Acct u = c.p.containsKey("userId") ? knownUser(c.num("userId")) : c.me;
		Friends f = new Friends();
		f.class_members = new ArrayList<FriendMem>();
		f.friend = new ArrayList<FriendMem>();
		for (Room r : rooms(u)) {
			for (Acct a : members(r.id)) {
				if (a != u) {
					f.class_members.add(friendMem(a, r.id, r.name));
				}
			}
		}
		for (ContactGroup g : contactGroups(u)) {
			for (long id : g.members) {
				f.friend.add(friendMem(user(id), g.id, g.name));
			}
		}
		return f;
	}

	private static FriendMem friendMem(Acct a, long groupId, String groupName) {
		FriendMem m = new FriendMem();
		m.id = a.id;
		m.name = a.name;
		m.type = a.type;
		m.avatar = a.avatar;
		m.dn = a.tel;
		m.groupid = groupId;
		m.groupname = groupName;
		return m;
	}

	// ---- school operations ----
	/** login2: the password comes DES-encrypted; usertype 4/5 must match an admin's type. */
	private Object schoolLogin(Call c) {
		Acct u = login(c.get("username"), decrypt(c.get("password")));
		if (u == null) {
			throw new Refused(3, null, "用户名或密码错误");
		}
		long asked = c.num("usertype");
		if ((asked == 4 || asked == 5) && (u.type == 4 || u.type == 5) && asked != u.type) {
			throw new Refused(3, null, "用户类型不符");
		}
		return obj("access_token", issue(u, false));
	}

	/** getuserinfo: _User; a parent's parentClazz holds a class per child. */
	private Object schoolUser(Acct u) {
		List<Object> parentClazz = new ArrayList<Object>();
		if (u.children != null) {
			for (Child ch : u.children) {
				parentClazz.add(obj("parentid", u.id, "classid", ch.classId, "clazzname", room(ch.classId).name));
			}
		}
		List<Room> mine = rooms(u);
		boolean admin = u.type == 4 || u.type == 5;
		Map<String, Object> m = obj("id", u.id, "name", u.name, "type", u.type,
				"clazzid", admin || mine.isEmpty() ? 0 : mine.get(0).id,
				// for a teacher without a class the app shows clazzname as the message
				"clazzname", admin ? data.school.name : mine.isEmpty() ? "您还没有任教的班级" : mine.get(0).name);
		m.put("parentClazz", parentClazz);
		return m;
	}

	/** uploadversion: clientinfo "province,versionCode,appKey". */
	private Object checkVersion(Call c) {
		String[] info = String.valueOf(c.get("clientinfo")).split(",");
		int have;
		try {
			have = Integer.parseInt(info[1].trim());
		} catch (RuntimeException e) {
			throw new Refused(3, null, "版本信息有误");
		}
		String[] held = System.getProperty(VERSION_PROP, data.version.versionCode + "," + data.version.forceBelow).split(",");
		return obj("update", have < Integer.parseInt(held[0]), "force", have < Integer.parseInt(held[1]),
				"url", url + data.version.url);
	}

	/** getgroupinfo: grouptype 1 the user's classes, 2 class groupid with members, 3 the classes of school schoolid. */
	private Object groups(Call c) {
		long kind = c.num("grouptype");
		List<Room> list = new ArrayList<Room>();
		if (kind == 2) {
			Room r = room(c.num("groupid"));
			if (r == null) {
				throw new Refused(3, null, "班级不存在");
			}
			list.add(r);
		} else if (kind == 3) {
			if (c.num("schoolid") == data.school.id) {
				list.addAll(data.classes);
			}
		} else {
			list.addAll(rooms(c.me));
		}
		List<Object> out = new ArrayList<Object>();
		for (Room r : list) {
			List<Acct> members = members(r.id);
			Map<String, Object> g = obj("id", r.id, "name", r.name, "memberCount", members.size());
			if (kind == 2) {
				List<Object> users = new ArrayList<Object>();
				for (Acct a : members) {
					users.add(obj("id", a.id, "name", a.name, "type", a.type, "clazzid", r.id, "clazzname", r.name));
				}
				g.put("members", users);
			}
			out.add(g);
		}
		return out;
	}

	/** getdentify: sends (stores) a verification code for the user name or phone number. */
	private Object sendCode(Call c) {
		String name = c.get("username");
		Acct u = byName(name);
		if (u == null) {
			return result(0, "用户不存在");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(u.id, code);
		System.setProperty(CODE_PROP + name, code);
		return result(1, "验证码已发送到您的手机" + (u.tel == null ? "" : u.tel.replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2")));
	}

	/** send_pwd: a new password (DES) for the user, with the verification code sent last. */
	private Object findPassword(Call c) {
		Acct u = byName(c.get("username"));
		if (u == null) {
			return result(0, "用户不存在");
		}
		String type = c.get("usertype");
		if (type != null && !type.isEmpty() && !type.equals(String.valueOf(u.type))) {
			return result(0, "用户类型不符");
		}
		String code = codes.get(u.id);
		if (code == null || !code.equals(c.get("dentify"))) {
			return result(0, "验证码错误");
		}
		String password = decrypt(c.get("newpassword"));
		if (password == null || password.isEmpty()) {
			return result(0, "新密码无效");
		}
		codes.remove(u.id);
		u.password = password;
		return result(1, "密码已重置，请用新密码登录");
	}
}
