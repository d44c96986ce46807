// Stand-in for Facebook's Graph API and FQL server: answers the app's requests from a JSON data set.
package standin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GraphServer {
	/* FQL tables as the data set holds them (columns TEXT unless typed); SQLite answers FQL over a view of each */
	private static final String[] TABLES = { "user(uid,name,first_name,last_name,sex,pic,is_app_user INTEGER,devices)",
			"friend(uid1,uid2)", "friendlist(flid,owner,name,list_type)", "friendlist_member(flid,uid)",
			"album(object_id,owner,name,type,cover_object_id,created INTEGER,modified INTEGER)",
			"photo(object_id,album_object_id,owner,caption,src,src_big,src_big_width INTEGER,src_big_height INTEGER,link,images,created INTEGER,modified INTEGER)",
			"comment(id,object_id,post_id,fromid,text,time INTEGER,likes INTEGER)", "like(object_id,post_id,user_id)",
			"video(vid,owner,title,description,length REAL,thumbnail_link,link,src,src_hq,created_time INTEGER,updated_time INTEGER)",
			"stream(post_id,source_id,actor_id,message,description,type,status_type,attachment,privacy,created_time INTEGER,updated_time INTEGER)" };
	/* Graph objects: table, id column, fields as graphName=column */
	private static final String[][] GRAPH = { { "user", "uid", "id=uid,name,first_name,last_name,gender=sex,picture=pic" },
			{ "photo", "object_id", "id=object_id,name=caption,picture=src,source=src_big,link,width=src_big_width,height=src_big_height,images,from=owner,created_time=created,updated_time=modified" },
			{ "album", "object_id", "id=object_id,name,type,count=photo_count,cover_photo=cover_object_id,from=owner,created_time=created,updated_time=modified" },
			{ "video", "vid", "id=vid,name=title,description,picture=thumbnail_link,source=src,length,from=owner,created_time,updated_time" },
			{ "comment", "id", "id,from=fromid,message=text,created_time=time,like_count=likes" },
			{ "stream", "post_id", "id=post_id,from=actor_id,message,description,type,status_type,created_time,updated_time" },
			{ "friendlist", "flid", "id=flid,name,list_type" } };
	private static final List<String> BOOLS = Arrays.asList("is_app_user");
	private static final List<String> JSONS = Arrays.asList("devices", "images", "attachment", "comment_info", "like_info");
	private static final List<String> TIMES = Arrays.asList("created", "modified", "time", "created_time", "updated_time");
	private static final Pattern TOKENS = Pattern.compile("'[^']*'|\"[^\"]*\"|[^'\"]+|.");

	private static GraphServer server;
	private final File dir;
	private final JSONObject data;
	private final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private SQLiteDatabase db;
	private String me;
	private long seq = 900000;

	private GraphServer(File file) {
		try {
			dir = file.getParentFile();
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			Object a = data.get("account");
			JSONArray list = a instanceof JSONArray ? (JSONArray) a : new JSONArray().put(a);
			for (int i = 0; i < list.length(); i++) accounts.put(list.getJSONObject(i).getString("token"), list.getJSONObject(i).getString("id"));
			for (String t : TABLES) {
				String name = t.substring(0, t.indexOf('('));
				if (!data.has(name)) data.put(name, new JSONArray());
				for (int i = 0; i < data.getJSONArray(name).length(); i++) {
					JSONObject row = data.getJSONArray(name).getJSONObject(i);
					for (String k : TIMES)
						if (row.optLong(k) < 0) row.put(k, now() + row.getLong(k));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("facebook.data " + file + ": " + e, e);
		}
	}

	/** The server with the data set of System property facebook.data (default stubs/facebook/graph.json), loaded once. */
	public static synchronized GraphServer get() {
		if (server == null) server = new GraphServer(new File(System.getProperty("facebook.data", "stubs/facebook/graph.json")));
		return server;
	}

	/** Forgets the loaded data set, so that the next get() loads it again (a test's own call). */
	public static synchronized void reset() {
		if (server != null) server.dirty();
		server = null;
	}

	/** The access token the sign-in stand-in logs in with: of the account System property facebook.account names
	 *  (what the user types on Facebook's sign-in page), else of the data set's first account; null if it holds none. */
	public String accountToken() {
		String id = System.getProperty("facebook.account");
		for (Map.Entry<String, String> a : accounts.entrySet())
			if (id == null || id.equals(a.getValue())) return a.getKey();
		return null;
	}

	/** One Graph request: method GET/POST/DELETE, path such as "fql", "me/friendlists", "123/comments";
	 *  params as sent; token the session's. Returns the body Graph would answer: JSON text, or "true";
	 *  errors as {"error":{"message":..,"type":..,"code":..}}. */
	public synchronized String request(String method, String path, Map<String, String> params, String token) {
		try {
			if (!accounts.containsKey(token)) return error(190, "OAuthException", "Error validating access token: The session is invalid or the token is unknown.");
			Map<String, String> p = params == null ? new HashMap<String, String>() : params;
			open(accounts.get(token));
			String[] s = path.replaceAll("^/+|\\?.*$", "").split("/");
			if (s[0].equals("me")) s[0] = me;
			String what = s.length > 1 ? s[1] : "", kind = s.length < 3 ? find(s[0]) : null;
			if (method.equals("GET")) {
				if (s.length == 1 && s[0].equals("fql")) return fql(p.get("q"));
				if (s.length == 1 && kind != null) return graph(kind, query("SELECT * FROM " + kind + " WHERE " + idColumn(kind) + "=?", s[0]).getJSONObject(0), p).toString();
				if (what.equals("friendlists") && s.length == 2) return list("friendlist", "SELECT * FROM friendlist WHERE owner=?", p, s[0]);
				if (what.equals("mutualfriends") && s.length == 3)
					return list("user", "SELECT * FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1=?) AND uid IN (SELECT uid2 FROM friend WHERE uid1=?)", p, s[0], s[2]);
				if (what.equals("posts") && s.length == 2)
					return list("stream", "SELECT * FROM t_stream WHERE source_id=? AND created_time>=? AND created_time<=? ORDER BY created_time DESC", p, s[0],
							or(p.get("since"), "0"), or(p.get("until"), "" + Long.MAX_VALUE));
			} else if (method.equals("POST") && s.length == 2 && kind != null) {
				String key = kind.equals("stream") ? "post_id" : "object_id", id = s[0] + "_" + (++seq);
				if (what.equals("comments")) {
					add("comment", new JSONObject().put("id", id).put(key, s[0]).put("fromid", me).put("text", or(p.get("message"), "")).put("time", now()).put("likes", 0));
					return new JSONObject().put("id", id).toString();
				}
				if (what.equals("likes")) {
					remove("like", likes(s[0]));
					add("like", new JSONObject().put(key, s[0]).put("user_id", me));
					return "true";
				}
				if (what.equals("feed") && kind.equals("user")) {
					String link = p.get("link");
					JSONArray media = new JSONArray();
					if (p.get("picture") != null) media.put(new JSONObject().put("type", "link").put("src", p.get("picture")).put("href", link));
					add("stream", new JSONObject().put("post_id", id).put("source_id", s[0]).put("actor_id", me).put("message", p.get("message"))
							.put("type", link == null ? "status" : "link").put("status_type", link == null ? "mobile_status_update" : "shared_story")
							.put("created_time", now()).put("updated_time", now()).put("attachment", link == null ? null : new JSONObject().put("fb_object_type", "")
							.put("href", link).put("name", p.get("name")).put("caption", p.get("caption")).put("description", p.get("description")).put("media", media)));
					return new JSONObject().put("id", id).toString();
				}
			} else if (method.equals("DELETE")) {
				if (s.length == 1 && "comment".equals(kind)) {
					remove("comment", r -> s[0].equals(r.optString("id")));
					return "true";
				}
				if (what.equals("likes") && s.length == 2) {
					remove("like", likes(s[0]));
					return "true";
				}
				if (what.equals("permissions") && s.length == 2 && s[0].equals(me)) {
					// the app revoked: the account no longer uses it
					JSONArray users = data.getJSONArray("user");
					for (int i = 0; i < users.length(); i++)
						if (me.equals(users.getJSONObject(i).optString("uid"))) users.getJSONObject(i).put("is_app_user", false);
					// Graph invalidates the access token once the app's permissions are revoked.
					// Here the token stays in accounts and later requests with it still succeed;
					// only is_app_user turns false.
					dirty();
					return "true";
				}
			}
			// Every method and path not matched above ends here, such as GET /{id}/comments, GET
			// /{id}/likes or DELETE of a post, even though Graph itself serves them.
			return error(100, "GraphMethodException", "Unsupported " + method.toLowerCase(Locale.US) + " request. Please read the Graph API documentation.");
		} catch (SQLiteException e) {
			// SQLite checks only SQL, so FQL that Facebook refuses, such as a JOIN or a WHERE on a
			// column that isn't indexable, runs here instead of failing. Only what SQLite can't
			// parse or run gives this 601.
			return error(601, "OAuthException", "(#601) Parser error: " + e.getMessage());
		} catch (Exception e) {
			return error(1, "OAuthException", "An unknown error has occurred: " + e);
		}
	}

	/** A file over HTTP for host and path (GET /{id}/picture on graph.facebook.com, the data set's image files); null if none. */
	public synchronized byte[] file(String host, String path) {
		try {
			path = path.replaceAll("\\?.*", "");
			Matcher m = Pattern.compile("/(\\w+)/picture/?").matcher(path);
			// graph.facebook.com answers /{id}/picture with a redirect to the image and gives a
			// default picture to a user who has none. Here the image's bytes come back directly,
			// and an unknown user or one with no pic gives null.
			if ("graph.facebook.com".equals(host) && m.matches()) {
				JSONArray users = data.getJSONArray("user");
				for (int i = 0; i < users.length(); i++)
					if (users.getJSONObject(i).optString("uid").equals(m.group(1)) && users.getJSONObject(i).has("pic")) {
						URI pic = URI.create(users.getJSONObject(i).getString("pic"));
						return file(pic.getHost(), pic.getPath());
					}
				return null;
			}
			File f = new File(dir, path);
			return path.startsWith("/img/") && !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/* FQL: one query {"data":[rows]}, or a multi-query {'a':'..','b':'.. #a ..'} as [{name, fql_result_set}] in key order */
	private String fql(String q) throws Exception {
		if (!q.trim().startsWith("{")) return new JSONObject().put("data", query(sql(q, null))).toString();
		JSONObject queries = new JSONObject(q);
		Map<String, String> done = new HashMap<String, String>();
		JSONArray result = new JSONArray();
		for (Iterator<String> it = queries.keys(); it.hasNext();) {
			String name = it.next(), sql = sql(queries.getString(name), done);
			done.put(name, sql);
			result.put(new JSONObject().put("name", name).put("fql_result_set", query(sql)));
		}
		return new JSONObject().put("data", result).toString();
	}

	/* FQL to SQLite: "strings" to 'strings', me() to the user's id, the table like quoted, #name to the earlier query as a subquery */
	private String sql(String fql, Map<String, String> done) {
		StringBuilder out = new StringBuilder();
		Matcher m = TOKENS.matcher(fql);
		while (m.find()) {
			String t = m.group();
			if (t.length() > 1 && t.charAt(0) == '"') t = "'" + t.substring(1, t.length() - 1).replace("'", "''") + "'";
			else if (t.charAt(0) != '\'') {
				t = t.replaceAll("(?i)\\bme\\(\\s*\\)", "'" + me + "'").replaceAll("(?i)\\b(from|join)\\s+like\\b", "$1 \"like\"");
				Matcher h = Pattern.compile("#(\\w+)").matcher(t);
				StringBuffer b = new StringBuffer();
				while (h.find()) h.appendReplacement(b, Matcher.quoteReplacement("(" + (done == null ? null : done.get(h.group(1))) + ")"));
				t = h.appendTail(b).toString();
			}
			out.append(t);
		}
		return out.toString();
	}

	/* the in-memory SQLite of the data set, built again after a write; _me holds the token's user for the counted columns */
	private void open(String user) {
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.create(null);
			db.beginTransaction();
			db.execSQL("CREATE TABLE _me(uid TEXT)");
			db.execSQL("INSERT INTO _me VALUES(NULL)");
			for (String t : TABLES) {
				String name = t.substring(0, t.indexOf('(')), cols[] = t.substring(name.length() + 1, t.length() - 1).split(",");
				StringBuilder def = new StringBuilder(), marks = new StringBuilder();
				for (String c : cols) {
					def.append(def.length() == 0 ? "" : ",").append(c.contains(" ") ? c : c + " TEXT");
					marks.append(marks.length() == 0 ? "?" : ",?");
				}
				db.execSQL("CREATE TABLE t_" + name + "(" + def + ")");
				JSONArray rows = data.optJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					Object[] args = new Object[cols.length];
					for (int j = 0; j < cols.length; j++) {
						String c = cols[j].split(" ")[0];
						args[j] = rows.optJSONObject(i).isNull(c) ? null : rows.optJSONObject(i).opt(c);
					}
					db.execSQL("INSERT INTO t_" + name + " VALUES(" + marks + ")", args);
				}
			}
			db.execSQL("INSERT INTO t_friend SELECT uid2,uid1 FROM t_friend");
			for (String t : TABLES) {
				String name = t.substring(0, t.indexOf('('));
				// FQL's stream hides another user's post that only its author may see; the timeline (/posts, from t_stream) still names it
				db.execSQL("CREATE VIEW \"" + name + "\" AS SELECT t.*" + counted(name) + " FROM t_" + name + " t"
						+ (name.equals("stream") ? " WHERE t.privacy IS NOT 'SELF' OR t.source_id=(SELECT uid FROM _me)" : ""));
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		me = user;
		db.execSQL("UPDATE _me SET uid=?", new Object[] { user });
	}

	/* columns FQL counts from other tables, so that a write shows in the next read */
	private static String counted(String name) {
		if (name.equals("user"))
			return ",(SELECT count(*) FROM t_friend a WHERE a.uid1=t.uid AND a.uid2 IN (SELECT uid2 FROM t_friend WHERE uid1=(SELECT uid FROM _me))) AS mutual_friend_count";
		if (name.equals("album")) return ",(SELECT count(*) FROM t_photo p WHERE p.album_object_id=t.object_id) AS photo_count";
		if (!name.equals("photo") && !name.equals("stream")) return "";
		String on = name.equals("photo") ? " WHERE x.object_id=t.object_id" : " WHERE x.post_id=t.post_id";
		return ",'{\"comment_count\":'||(SELECT count(*) FROM t_comment x" + on + ")||'}' AS comment_info"
				+ ",'{\"like_count\":'||(SELECT count(*) FROM t_like x" + on + ")||',\"user_likes\":'||(SELECT CASE count(*) WHEN 0 THEN 'false' ELSE 'true' END FROM t_like x"
				+ on + " AND x.user_id=(SELECT uid FROM _me))||'}' AS like_info";
	}

	/* rows with Graph's JSON types: numbers, booleans, nested JSON; NULL columns left out */
	private JSONArray query(String sql, String... args) throws Exception {
		Cursor c = db.rawQuery(sql, args);
		try {
			JSONArray rows = new JSONArray();
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String n = c.getColumnName(i);
					int type = c.getType(i);
					if (type == Cursor.FIELD_TYPE_INTEGER && BOOLS.contains(n)) row.put(n, c.getLong(i) != 0);
					else if (type == Cursor.FIELD_TYPE_INTEGER) row.put(n, c.getLong(i));
					else if (type == Cursor.FIELD_TYPE_FLOAT) row.put(n, c.getDouble(i));
					else if (type != Cursor.FIELD_TYPE_NULL) row.put(n, JSONS.contains(n) ? new JSONTokener(c.getString(i)).nextValue() : c.getString(i));
				}
				rows.put(row);
			}
			return rows;
		} finally {
			c.close();
		}
	}

	/* the table of a Graph object id, or null */
	private String find(String id) throws Exception {
		for (String[] g : GRAPH)
			if (query("SELECT 1 FROM " + g[0] + " WHERE " + g[1] + "=?", id).length() > 0) return g[0];
		return null;
	}

	private static String idColumn(String kind) {
		for (String[] g : GRAPH)
			if (g[0].equals(kind)) return g[1];
		return null;
	}

	/* a row as the Graph object, with the fields asked for (id always); times as date_format asks (U: unix seconds) */
	private JSONObject graph(String kind, JSONObject row, Map<String, String> p) throws Exception {
		List<String> fields = p.get("fields") == null ? null : Arrays.asList(p.get("fields").split(","));
		String[] spec = null;
		for (String[] g : GRAPH)
			if (g[0].equals(kind)) spec = g;
		JSONObject o = new JSONObject();
		for (String f : spec[2].split(",")) {
			String key = f.split("=")[0];
			Object v = row.opt(f.substring(f.indexOf('=') + 1));
			// Graph fails a request that names a field it doesn't know. Here a name with no
			// mapping in GRAPH is just left out, as is any field whose column is NULL.
			if (v == null || fields != null && !fields.contains(key) && !key.equals("id")) continue;
			if (key.equals("from")) v = query("SELECT uid AS id,name FROM user WHERE uid=?", v.toString()).optJSONObject(0);
			else if (key.endsWith("_time")) v = time(((Number) v).longValue(), p.get("date_format"));
			o.put(key, v);
		}
		if (kind.equals("comment") && fields == null)
			o.put("user_likes", query("SELECT 1 FROM \"like\" WHERE object_id=? AND user_id=?", o.getString("id"), me).length() > 0)
					.put("can_remove", me.equals(row.optString("fromid")));
		return o;
	}

	private String list(String kind, String sql, Map<String, String> p, String... args) throws Exception {
		JSONArray rows = query(sql + " LIMIT " + Integer.parseInt(or(p.get("offset"), "0")) + "," + Integer.parseInt(or(p.get("limit"), "25")), args);
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) out.put(graph(kind, rows.getJSONObject(i), p));
		return new JSONObject().put("data", out).toString();
	}

	private static Object time(long t, String format) {
		if ("U".equals(format)) return t;
		StringBuilder java = new StringBuilder(format == null ? "yyyy-MM-dd'T'HH:mm:ssZ" : "");
		for (char ch : (format == null ? "" : format).toCharArray()) {
			// Graph reads date_format as PHP date() letters. Only Y, m, d, H, i and s are mapped
			// here, and any other letter is printed as itself, so "Y-m-d H:i" works but "c" comes
			// out as a literal c.
			int k = "YmdHis".indexOf(ch);
			java.append(k >= 0 ? new String[] { "yyyy", "MM", "dd", "HH", "mm", "ss" }[k] : Character.isLetter(ch) ? "'" + ch + "'" : String.valueOf(ch));
		}
		SimpleDateFormat f = new SimpleDateFormat(java.toString(), Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t * 1000));
	}

	/* the user's likes of an object or post; an unlike may name a post without its "{uid}_" */
	private Predicate<JSONObject> likes(String id) {
		return r -> me.equals(r.optString("user_id"))
				&& (id.equals(r.optString("object_id")) || id.equals(r.optString("post_id")) || r.optString("post_id").endsWith("_" + id));
	}

	/** Adds a row to a table of the data set, as a change made on Facebook meanwhile (times in unix seconds; a test's own call too). */
	public synchronized void add(String table, JSONObject row) throws Exception {
		data.getJSONArray(table).put(row);
		dirty();
	}

	private void remove(String table, Predicate<JSONObject> drop) throws Exception {
		JSONArray rows = data.getJSONArray(table), keep = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			if (!drop.test(rows.getJSONObject(i))) keep.put(rows.getJSONObject(i));
		data.put(table, keep);
		dirty();
	}

	private void dirty() {
		if (db != null) db.close();
		db = null;
	}

	private static String or(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String error(int code, String type, String message) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"" + type + "\",\"code\":" + code + "}}";
	}
}
