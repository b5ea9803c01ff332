// Stand-in for the app's backend: the in-memory data of StubServer, seeded from seed.json.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Plain public data, bound by Jackson from seed.json. Callers lock on the store itself.
 */
public class Store {

	public static class Row {
		public int id;
	}

	public static class User extends Row {
		public String openid, nickName, headImg, email, regTime, lastLoginTime;
		public int experience;
	}

	/** Scene pictures are /sddimg/UserFiles/scene/<name>.jpg, <name>_300.jpg and <name>_hazy.jpg. */
	public static class Scene extends Row {
		public String title, name, cont;
		public int experience, state, version;

		public String img(String suffix) {
			return "/sddimg/UserFiles/scene/" + name + suffix + ".jpg";
		}
	}

	public static class Think extends Row {
		public int userId, sceneId, anonymity, eloNum = 1500, heat;
		public String cont, imgUrl = "", publishTime;
	}

	public static class Comment extends Row {
		public int thinkId, userId, anonymity;
		public String cont, inTime;
	}

	public static class Msg extends Row {
		public int userId, type, objid;
		public boolean read;
		public String cont, intime;
	}

	/** One approve.htm vote: the pair and the chosen one. */
	public static class Vote {
		public int uid, aid, bid, winner;
	}

	public static class Activity {
		public int version;
		public String url;
	}

	public List<User> users = new ArrayList<User>();
	public List<Scene> scenes = new ArrayList<Scene>();
	public List<Think> thinks = new ArrayList<Think>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Msg> msgs = new ArrayList<Msg>();
	public List<Vote> votes = new ArrayList<Vote>();
	/** Shares as {uid, tid}. */
	public List<int[]> shares = new ArrayList<int[]>();
	/** follower id -> ids of the users followed. */
	public Map<Integer, Set<Integer>> follows = new LinkedHashMap<Integer, Set<Integer>>();
	/** user id -> ids of the thinks collected. */
	public Map<Integer, Set<Integer>> collects = new LinkedHashMap<Integer, Set<Integer>>();
	/** Unused invitation codes; a code is removed when it registers a user. */
	public Set<String> codes = new LinkedHashSet<String>();
	public Set<String> usedCodes = new LinkedHashSet<String>();
	/** Rows of dictList.htm, e.g. [{"valuess":200}]. */
	public List<Map<String, Object>> dict = new ArrayList<Map<String, Object>>();
	public Activity activity;
	/** Served in /sddimg/version/version.js. */
	public int verCode;
	public String verName;
	/** Stored files by path: uploads, the placeholder apk and the pictures made so far. */
	public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	public static Store load() {
		InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
		try {
			try {
				return new ObjectMapper().readValue(in, Store.class);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	public synchronized void setVersion(int code, String name) {
		verCode = code;
		verName = name;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int nextId(List<? extends Row> rows) {
		int max = 0;
		for (Row r : rows)
			max = Math.max(max, r.id);
		return max + 1;
	}

	public static <T extends Row> T find(List<T> rows, int id) {
		for (T r : rows)
			if (r.id == id)
				return r;
		return null;
	}

	public User user(int id) {
		return find(users, id);
	}

	public Think think(int id) {
		return find(thinks, id);
	}

	public Scene scene(int id) {
		return find(scenes, id);
	}

	public User userByOpenid(String openid) {
		for (User u : users)
			if (openid.equals(u.openid))
				return u;
		return null;
	}

	public static Set<Integer> set(Map<Integer, Set<Integer>> rel, int key) {
		Set<Integer> s = rel.get(key);
		if (s == null)
			rel.put(key, s = new LinkedHashSet<Integer>());
		return s;
	}

	public boolean follows(int luid, int auid) {
		Set<Integer> s = follows.get(luid);
		return s != null && s.contains(auid);
	}

	/** Ids of the users following uid. */
	public List<Integer> fans(int uid) {
		List<Integer> out = new ArrayList<Integer>();
		for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet())
			if (e.getValue().contains(uid))
				out.add(e.getKey());
		return out;
	}

	public void message(int userId, int type, int objid, String cont) {
		Msg m = new Msg();
		m.id = nextId(msgs);
		m.userId = userId;
		m.type = type;
		m.objid = objid;
		m.cont = cont;
		m.intime = now();
		msgs.add(m);
	}

	/** A stored file, or a solid-colour picture made on first request for a known picture path. */
	public byte[] file(String path) {
		byte[] b = files.get(path);
		if (b == null && isPicture(path)) {
			// Hues step by the golden ratio, so every picture made gets its own colour.
			float hue = (files.size() * 0.618034f) % 1f;
			files.put(path, b = solidJpeg(Color.getHSBColor(hue, 0.6f, 0.9f), 120, 160));
		}
		return b;
	}

	private boolean isPicture(String p) {
		for (Scene s : scenes)
			if (p.equals(s.img("")) || p.equals(s.img("_300")) || p.equals(s.img("_hazy")))
				return true;
		for (User u : users)
			if (p.equals(u.headImg))
				return true;
		for (Think t : thinks)
			if (p.equals(t.imgUrl))
				return true;
		return activity != null && p.equals(activity.url);
	}

	static byte[] solidJpeg(Color c, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
