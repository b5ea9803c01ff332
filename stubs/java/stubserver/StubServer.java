// Stand-in for the app's backend server: answers the .htm API, the version file and the pictures
// from an in-memory Store, on 127.0.0.1 only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

import stubserver.Store.Comment;
import stubserver.Store.Msg;
import stubserver.Store.Scene;
import stubserver.Store.Think;
import stubserver.Store.User;
import stubserver.Store.Vote;

public class StubServer {

	private final Store store = Store.load();
	private final ObjectMapper json = new ObjectMapper();
	private final Random random = new Random();
	private final HttpServer server;
	private final ExecutorService pool;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubServer listening on " + s.getBaseUrl());
	}

	// ---- transport ----

	/** Request parameters: the decoded query plus the multipart parts of the body. */
	static class P {
		final Map<String, String> q = new HashMap<String, String>();
		final Map<String, byte[]> parts = new HashMap<String, byte[]>();

		String s(String k) {
			String v = q.get(k);
			return v == null || v.isEmpty() ? null : v;
		}

		int i(String k) {
			return Integer.parseInt(s(k).trim());
		}

		int i(String k, int def) {
			return s(k) == null ? def : i(k);
		}

		Integer opt(String k) {
			return s(k) == null ? null : i(k);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			if (path.endsWith(".htm")) {
				P p = new P();
				String raw = ex.getRequestURI().getRawQuery();
				if (raw != null)
					for (String pair : raw.split("&")) {
						int eq = pair.indexOf('=');
						p.q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
					}
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data"))
					multipart(in, type, p.parts);
				Map<String, Object> env;
				synchronized (store) {
					try {
						env = api(path, p);
					} catch (RuntimeException e) {
						env = fail("1", "参数错误");
					}
				}
				if (env != null) {
					send(ex, 200, "application/json; charset=UTF-8", json.writeValueAsBytes(env));
					return;
				}
			} else if (path.equals("/sddimg/version/version.js")) {
				Map<String, Object> v;
				synchronized (store) {
					v = map("verCode", String.valueOf(store.verCode), "verName", store.verName, "apkUrl", "/sddimg/version/sdd.apk");
				}
				send(ex, 200, "application/javascript; charset=UTF-8", (json.writeValueAsString(v) + "\n").getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/sddimg/version/sdd.apk")) {
				// Placeholder only: a few bytes standing in for the update package, not a real APK.
				send(ex, 200, "application/vnd.android.package-archive", "PK placeholder sdd.apk\n".getBytes(StandardCharsets.UTF_8));
				return;
			} else {
				byte[] b;
				synchronized (store) {
					b = store.file(path);
				}
				if (b != null) {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
					return;
				}
			}
			send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Splits a multipart/form-data body into its parts by name. */
	static void multipart(byte[] body, String contentType, Map<String, byte[]> parts) {
		int b = contentType.indexOf("boundary=");
		if (b < 0)
			return;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = head < 0 ? -1 : indexOf(body, next, head + 4);
			if (end < 0)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			int n = headers.indexOf("name=\"");
			if (n >= 0)
				parts.put(headers.substring(n + 6, headers.indexOf('"', n + 6)), Arrays.copyOfRange(body, head + 4, end));
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- replies ----

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object body) {
		return map("state", "0", "message", "成功", "body", body);
	}

	private static Map<String, Object> fail(String state, String message) {
		return map("state", state, "message", message, "body", null);
	}

	private static <T> List<T> page(List<T> rows, P p, int size) {
		int no = Math.max(1, p.i("pageno", 1));
		size = p.i("pagesize", size);
		int from = Math.min(rows.size(), (no - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** Seeded avatars are relative paths on this server; login avatars are stored as given. */
	private String abs(String url) {
		return url == null ? "" : url.startsWith("/") ? getBaseUrl() + url : url;
	}

	private Map<String, Object> think(Think t) {
		User u = store.user(t.userId);
		return map("id", t.id, "userId", t.userId, "username", u == null ? "" : u.nickName,
				"headimg", u == null ? "" : abs(u.headImg), "anonymity", t.anonymity,
				"experience", u == null ? 0 : u.experience, "publishTime", t.publishTime, "cont", t.cont,
				"imgUrl", t.imgUrl == null ? "" : t.imgUrl, "eloNum", t.eloNum, "heat", t.heat, "sceneId", t.sceneId);
	}

	private List<Map<String, Object>> thinks(List<Think> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Think t : rows)
			out.add(think(t));
		return out;
	}

	private static Map<String, Object> scene(Scene s) {
		return map("id", s.id, "title", s.title, "imgUrl", s.img(""), "imgSmall", s.img("_300"), "imgGauss", s.img("_hazy"),
				"cont", s.cont, "experience", s.experience, "state", s.state, "version", s.version);
	}

	private Map<String, Object> comment(Comment c) {
		User u = store.user(c.userId);
		return map("id", c.id, "type", 2, "anonymity", c.anonymity, "nick_name", u == null ? "" : u.nickName,
				"experience", u == null ? 0 : u.experience, "in_time", c.inTime, "cont", c.cont, "userId", c.userId);
	}

	private Map<String, Object> listUser(User u, Integer viewer) {
		return map("id", u.id, "nickName", u.nickName, "headImg", abs(u.headImg), "experience", u.experience,
				"isFans", viewer != null && store.follows(viewer, u.id) ? 1 : 0);
	}

	// ---- API ----

	private Map<String, Object> api(String path, P p) {
		switch (path) {
		case "/login.htm": return login(p);
		case "/indexList.htm": return indexList(p);
		case "/sceneList.htm": return sceneList(p);
		case "/refreshSceneList.htm": return refreshSceneList(p);
		case "/thinkingInfo.htm": return thinkingInfo(p);
		case "/thinkingInfoList.htm": return thinkingInfoList(p);
		case "/addComment.htm": return addComment(p);
		case "/delComment.htm": return delComment(p);
		case "/addCollent.htm": return collect(p, true);
		case "/delCollect.htm": return collect(p, false);
		case "/addThinking.htm": return addThinking(p);
		case "/delThinking.htm": return delThinking(p);
		case "/random.htm": return random(p);
		case "/approve.htm": return approve(p);
		case "/userinfo.htm": return userinfo(p);
		case "/addFans.htm": return addFans(p);
		case "/delFans.htm": return delFans(p);
		case "/getIntelligentList.htm": return intelligentList(p);
		case "/notReadMsgList.htm": return notReadMsgList(p);
		case "/updateMsgLookTime.htm": return updateMsgLookTime(p);
		case "/getIsNewThinking.htm": return isNewThinking(p);
		case "/share.htm": return share(p);
		case "/refreshActivity.htm": return refreshActivity(p);
		case "/updateEmail.htm": return updateEmail(p);
		case "/createCode.htm": return createCode();
		case "/dictList.htm": return ok(new ArrayList<Object>(store.dict));
		default: return null;
		}
	}

	private Map<String, Object> login(P p) {
		String openid = p.s("openid");
		if (openid == null)
			return fail("1", "登录失败");
		User u = store.userByOpenid(openid);
		if (u == null) {
			String code = p.s("code");
			if (code == null || !store.codes.remove(code.trim()))
				return fail("116", code == null ? "请输入邀请码" : "邀请码无效");
			store.usedCodes.add(code.trim());
			u = new User();
			u.id = Store.nextId(store.users);
			u.openid = openid;
			u.regTime = Store.now();
			store.users.add(u);
		}
		if (p.s("nickname") != null)
			u.nickName = p.s("nickname");
		if (p.s("headimg") != null)
			u.headImg = p.s("headimg");
		u.lastLoginTime = Store.now();
		return ok(map("id", u.id, "experience", u.experience, "regTime", u.regTime, "lastLoginTime", u.lastLoginTime, "email", u.email));
	}

	/** Whether t is in list type 1, 3, 4, 5 or 6 of uid. */
	private boolean inList(int type, int uid, Think t) {
		switch (type) {
		case 1: return store.follows(uid, t.userId);
		case 3: return t.userId == uid;
		case 4:
			for (Vote v : store.votes)
				if (v.uid == uid && v.winner == t.id)
					return true;
			return false;
		case 5: return store.collects.containsKey(uid) && store.collects.get(uid).contains(t.id);
		case 6:
			for (Comment c : store.comments)
				if (c.userId == uid && c.thinkId == t.id)
					return true;
			return false;
		default: return false;
		}
	}

	private int count(int type, int uid) {
		int n = 0;
		for (Think t : store.thinks)
			if (inList(type, uid, t))
				n++;
		return n;
	}

	private static final Comparator<Think> NEWEST = (a, b) -> a.publishTime.equals(b.publishTime) ? b.id - a.id : b.publishTime.compareTo(a.publishTime);

	private Map<String, Object> indexList(P p) {
		int type = p.i("type", 0);
		Integer sid = p.opt("sid");
		int uid = type == 0 ? 0 : p.i("uid");
		List<Think> rows = new ArrayList<Think>();
		for (Think t : store.thinks)
			if ((sid == null || sid == 1 || t.sceneId == sid) && (type == 0 || inList(type, uid, t)))
				rows.add(t);
		rows.sort(type == 0 ? (a, b) -> a.heat != b.heat ? b.heat - a.heat : b.id - a.id : NEWEST);
		return ok(map("page", map("data", thinks(page(rows, p, 10)))));
	}

	private Map<String, Object> sceneList(P p) {
		List<Object> out = new ArrayList<Object>();
		for (Scene s : store.scenes)
			if (s.id != 1)
				out.add(scene(s));
		return ok(map("data", out));
	}

	private Map<String, Object> refreshSceneList(P p) {
		int version = p.i("version", 0);
		List<Object> out = new ArrayList<Object>();
		for (Scene s : store.scenes)
			if (s.id != 1 && s.version > version)
				out.add(scene(s));
		return ok(out);
	}

	private static Map<String, Object> gone() {
		return fail("109", "该思考已被删除");
	}

	private Map<String, Object> thinkingInfo(P p) {
		Think t = store.think(p.i("tid"));
		if (t == null)
			return gone();
		Integer uid = p.opt("uid");
		Set<Integer> c = uid == null ? null : store.collects.get(uid);
		Scene s = store.scene(t.sceneId);
		return ok(map("scene", s == null ? null : scene(s), "iscollect", c != null && c.contains(t.id) ? 1 : 0, "thinking", think(t)));
	}

	private Map<String, Object> thinkingInfoList(P p) {
		Think t = store.think(p.i("tid"));
		if (t == null)
			return gone();
		List<Comment> rows = new ArrayList<Comment>();
		for (Comment c : store.comments)
			if (c.thinkId == t.id)
				rows.add(c);
		rows.sort((a, b) -> a.inTime.equals(b.inTime) ? b.id - a.id : b.inTime.compareTo(a.inTime));
		List<Object> out = new ArrayList<Object>();
		for (Comment c : page(rows, p, 10))
			out.add(comment(c));
		return ok(map("page", map("data", out)));
	}

	private static Map<String, Object> noUser() {
		return fail("1", "用户不存在");
	}

	private Map<String, Object> addComment(P p) {
		User u = store.user(p.i("uid"));
		Think t = store.think(p.i("tid"));
		if (u == null)
			return noUser();
		if (t == null)
			return gone();
		Comment c = new Comment();
		c.id = Store.nextId(store.comments);
		c.thinkId = t.id;
		c.userId = u.id;
		c.anonymity = p.i("anonymity", 0);
		c.cont = p.s("cont") == null ? "" : p.s("cont");
		c.inTime = Store.now();
		store.comments.add(c);
		if (t.userId != u.id)
			store.message(t.userId, 1, t.id, (c.anonymity == 1 ? "有人" : u.nickName) + "评论了你的思考");
		return ok(comment(c));
	}

	private Map<String, Object> delComment(P p) {
		Comment c = Store.find(store.comments, p.i("cid"));
		if (c == null)
			return fail("1", "评论不存在");
		if (c.userId != p.i("uid"))
			return fail("1", "只能删除自己的评论");
		store.comments.remove(c);
		return ok(null);
	}

	private Map<String, Object> collect(P p, boolean add) {
		User u = store.user(p.i("uid"));
		Think t = store.think(p.i("tid"));
		if (u == null)
			return noUser();
		if (t == null)
			return gone();
		if (add)
			Store.set(store.collects, u.id).add(t.id);
		else
			Store.set(store.collects, u.id).remove(t.id);
		return ok(null);
	}

	private Map<String, Object> addThinking(P p) {
		User u = store.user(p.i("uid"));
		if (u == null)
			return noUser();
		Scene s = store.scene(p.i("sceneid", 2));
		if (s == null)
			return fail("1", "场景不存在");
		Think t = new Think();
		t.id = Store.nextId(store.thinks);
		t.userId = u.id;
		t.sceneId = s.id;
		t.anonymity = p.i("anonymity", 0);
		t.cont = p.s("cont") == null ? "" : p.s("cont");
		t.publishTime = Store.now();
		byte[] pic = p.parts.get("secret_passwords");
		if (p.i("isupload", 0) == 1 && pic != null && pic.length > 0) {
			t.imgUrl = "/sddimg/UserFiles/thinking/" + t.id + "_" + System.currentTimeMillis() + ".jpg";
			store.files.put(t.imgUrl, pic);
		}
		store.thinks.add(t);
		return ok(think(t));
	}

	private Map<String, Object> delThinking(P p) {
		Think t = store.think(p.i("tid"));
		if (t == null)
			return gone();
		if (t.userId != p.i("uid"))
			return fail("1", "只能删除自己的思考");
		store.thinks.remove(t);
		return ok(null);
	}

	private Map<String, Object> random(P p) {
		int uid = p.i("uid");
		Integer aid = p.opt("aid");
		List<Think> others = new ArrayList<Think>();
		for (Think t : store.thinks)
			if (t.userId != uid)
				others.add(t);
		// First only pairs holding aid (aid first), then, if none is left, any pair.
		for (int pass = aid == null ? 1 : 0; pass < 2; pass++) {
			List<Think[]> pairs = new ArrayList<Think[]>();
			for (int i = 0; i < others.size(); i++)
				for (int j = i + 1; j < others.size(); j++) {
					Think a = others.get(i), b = others.get(j);
					if (voted(uid, a.id, b.id))
						continue;
					if (pass == 1 || a.id == aid)
						pairs.add(random.nextBoolean() || pass == 0 ? new Think[] { a, b } : new Think[] { b, a });
					else if (b.id == aid)
						pairs.add(new Think[] { b, a });
				}
			if (!pairs.isEmpty())
				return ok(thinks(Arrays.asList(pairs.get(random.nextInt(pairs.size())))));
		}
		return fail("112", "没有可以比较的思考了");
	}

	private boolean voted(int uid, int a, int b) {
		for (Vote v : store.votes)
			if (v.uid == uid && (v.aid == a && v.bid == b || v.aid == b && v.bid == a))
				return true;
		return false;
	}

	private Map<String, Object> approve(P p) {
		int uid = p.i("uid"), win = p.i("approveid");
		Think a = store.think(p.i("aid")), b = store.think(p.i("bid"));
		if (a == null || b == null)
			return gone();
		if (win != a.id && win != b.id)
			return fail("1", "参数错误");
		Think w = win == a.id ? a : b, l = w == a ? b : a;
		// Elo with K = 32: the winner gains what the loser loses.
		double expected = 1 / (1 + Math.pow(10, (l.eloNum - w.eloNum) / 400.0));
		int d = Math.max(1, (int) Math.round(32 * (1 - expected)));
		w.eloNum += d;
		l.eloNum -= d;
		w.heat++;
		Vote v = new Vote();
		v.uid = uid;
		v.aid = a.id;
		v.bid = b.id;
		v.winner = w.id;
		store.votes.add(v);
		if (w.userId != uid)
			store.message(w.userId, 4, w.id, "有人认同了你的思考");
		return ok(null);
	}

	private Map<String, Object> userinfo(P p) {
		User u = store.user(p.i("lookuid"));
		if (u == null)
			return noUser();
		Integer viewer = p.opt("uid");
		Set<Integer> followed = store.follows.get(u.id);
		return ok(map("id", u.id, "nickName", u.nickName, "headImg", abs(u.headImg), "experience", u.experience,
				"regTime", u.regTime, "attentioncount", followed == null ? 0 : followed.size(),
				"fanscount", store.fans(u.id).size(), "tinkingcount", count(3, u.id),
				"selfiidentitycount", count(4, u.id), "collectcount", count(5, u.id), "commentcount", count(6, u.id),
				"attention", viewer != null && store.follows(viewer, u.id) ? 1 : 0));
	}

	private Map<String, Object> addFans(P p) {
		User l = store.user(p.i("luid")), a = store.user(p.i("auid"));
		if (l == null || a == null)
			return noUser();
		if (store.follows(l.id, a.id))
			return fail("108", "已经关注过了");
		Store.set(store.follows, l.id).add(a.id);
		store.message(a.id, 5, l.id, l.nickName + "关注了你");
		return ok(null);
	}

	private Map<String, Object> delFans(P p) {
		Set<Integer> s = store.follows.get(p.i("luid"));
		if (s != null)
			s.remove(p.i("auid"));
		return ok(null);
	}

	private Map<String, Object> intelligentList(P p) {
		int type = p.i("type", 0);
		List<User> rows = new ArrayList<User>();
		if (type == 0) {
			rows.addAll(store.users);
			rows.sort((a, b) -> a.experience != b.experience ? b.experience - a.experience : a.id - b.id);
		} else {
			int look = p.i("lookuid");
			for (User u : store.users)
				if (type == 1 ? store.follows(look, u.id) : type == 2 && store.follows(u.id, look))
					rows.add(u);
		}
		Integer viewer = p.opt("uid");
		List<Object> out = new ArrayList<Object>();
		for (User u : page(rows, p, 10))
			out.add(listUser(u, viewer));
		return ok(map("data", out));
	}

	private Map<String, Object> notReadMsgList(P p) {
		int uid = p.i("uid");
		List<Msg> rows = new ArrayList<Msg>();
		for (Msg m : store.msgs)
			if (m.userId == uid && !m.read)
				rows.add(m);
		rows.sort((a, b) -> a.intime.equals(b.intime) ? b.id - a.id : b.intime.compareTo(a.intime));
		List<Object> out = new ArrayList<Object>();
		for (Msg m : page(rows, p, 5))
			out.add(map("id", m.id, "type", m.type, "cont", m.cont, "intime", m.intime, "objid", m.objid));
		return ok(map("data", out));
	}

	private Map<String, Object> updateMsgLookTime(P p) {
		for (String id : (p.s("ids") == null ? "" : p.s("ids")).split(",")) {
			Msg m = id.trim().isEmpty() ? null : Store.find(store.msgs, Integer.parseInt(id.trim()));
			if (m != null)
				m.read = true;
		}
		return ok(null);
	}

	private Map<String, Object> isNewThinking(P p) {
		int uid = p.i("uid");
		String since = p.s("clicktime") == null ? "" : p.s("clicktime");
		int n = 0;
		for (Think t : store.thinks)
			if (store.follows(uid, t.userId) && t.publishTime.compareTo(since) > 0)
				n++;
		return ok(map("state", n));
	}

	private Map<String, Object> share(P p) {
		int uid = p.i("uid");
		Think t = store.think(p.i("tid"));
		if (t == null)
			return gone();
		store.shares.add(new int[] { uid, t.id });
		t.heat++;
		return ok(null);
	}

	private Map<String, Object> refreshActivity(P p) {
		Store.Activity a = store.activity;
		return ok(a != null && a.version > p.i("version", 0) ? map("version", a.version, "url", a.url) : null);
	}

	private Map<String, Object> updateEmail(P p) {
		User u = store.user(p.i("uid"));
		if (u == null)
			return noUser();
		u.email = p.s("email");
		return ok(null);
	}

	private Map<String, Object> createCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++)
				sb.append(chars.charAt(random.nextInt(chars.length())));
			code = sb.toString();
		} while (store.codes.contains(code) || store.usedCodes.contains(code));
		store.codes.add(code);
		return ok(map("code", code));
	}
}
