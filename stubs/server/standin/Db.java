package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 内存中的记录库：种子文件 seed.json 的 settings 是固定设置，其余每个数组是一张表，记录是 JSON 对象，请求会增删改它们。 */
final class Db {

	final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** 附件内容：file_id -> 字节 */
	final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
	final JsonObject settings;

	Db(File seed) throws IOException {
		JsonObject root = JsonParser.parseString(dates(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)))
				.getAsJsonObject();
		settings = root.has("settings") ? root.remove("settings").getAsJsonObject() : new JsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			List<JsonObject> l = t(e.getKey());
			for (JsonElement o : e.getValue().getAsJsonArray()) l.add(o.getAsJsonObject());
		}
		// 种子附件的内容是文本 text（图片附件为按名字生成的 PNG，PDF 附件为文字每行一页的 PDF），载入为文件字节
		for (JsonObject a : t("attach")) {
			String text = a.has("text") ? a.remove("text").getAsString() : a.get("file_name").getAsString();
			String name = a.get("file_name").getAsString();
			byte[] data = isImage(name) ? OaServer.png(text, 64) : ext(name).equals("pdf") ? OaServer.pdf(text) : text.getBytes(StandardCharsets.UTF_8);
			blobs.put(a.get("file_id").getAsString(), data);
			a.addProperty("file_size", String.valueOf(data.length));
		}
	}

	/** 种子里的 {today}、{today+N}、{today-N} 换成相对今天的日期，使日程、会议、考勤等总落在当前 */
	private static String dates(String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(text);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			if (m.group(1) != null) c.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
			m.appendReplacement(b, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
		m.appendTail(b);
		return b.toString();
	}

	List<JsonObject> t(String name) {
		List<JsonObject> l = tables.get(name);
		if (l == null) tables.put(name, l = new ArrayList<JsonObject>());
		return l;
	}

	static String id(JsonObject o) {
		for (String k : new String[] { "q_id", "msg_id", "id", "file_id", "comment_id", "uid", "dept_id" })
			if (o.has(k)) return o.get(k).getAsString();
		return "";
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	JsonObject get(String table, String id) {
		for (JsonObject o : t(table)) if (id(o).equals(id)) return o;
		return null;
	}

	boolean remove(String table, String id) {
		return t(table).remove(get(table, id));
	}

	/** 新记录的编号：表中最大编号加一 */
	String newId(String table) {
		long max = 0;
		for (JsonObject o : t(table)) max = Math.max(max, Req.num(id(o)));
		return String.valueOf(max + 1);
	}

	/** 加入一条记录，编号写在 key 下，返回记录 */
	JsonObject insert(String table, String key, JsonObject o) {
		o.addProperty(key, newId(table));
		t(table).add(o);
		return o;
	}

	/** 按编号从新到旧 */
	static List<JsonObject> newestFirst(List<JsonObject> l) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.sort(r, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Req.num(id(b)), Req.num(id(a)));
			}
		});
		return r;
	}

	static boolean in(JsonObject o, String k, String v) {
		JsonElement e = o.get(k);
		if (e == null) return false;
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) if (x.getAsString().equals(v)) return true;
			return false;
		}
		for (String x : e.getAsString().split(",")) if (x.trim().equals(v)) return true;
		return false;
	}

	static void addTo(JsonObject o, String k, String v) {
		if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
		if (!in(o, k, v)) o.getAsJsonArray(k).add(v);
	}

	// ---------------- 人员 ----------------

	JsonObject user(String uid) {
		for (JsonObject u : t("users")) if (s(u, "uid").equals(uid)) return u;
		return null;
	}

	JsonObject userByLogin(String name) {
		for (JsonObject u : t("users")) if (s(u, "user_id").equals(name)) return u;
		return null;
	}

	String userName(String uid) {
		JsonObject u = user(uid);
		return u == null ? "" : s(u, "user_name");
	}

	String deptName(String deptId) {
		JsonObject d = get("depts", deptId);
		return d == null ? "" : s(d, "dept_name");
	}

	/** 逗号分隔的 uid 换成逗号分隔的姓名 */
	String names(String uids) {
		StringBuilder b = new StringBuilder();
		for (String u : uids.split(",")) {
			if (u.trim().isEmpty()) continue;
			if (b.length() > 0) b.append(',');
			b.append(userName(u.trim()));
		}
		return b.toString();
	}

	// ---------------- 附件 ----------------

	/** 保存一个上传的文件，挂到 module 模块的 ref 记录下 */
	JsonObject addFile(String module, String ref, String name, byte[] data, String uid) {
		JsonObject a = new JsonObject();
		a.addProperty("module", module);
		a.addProperty("ref", ref);
		a.addProperty("file_name", name);
		a.addProperty("file_size", String.valueOf(data.length));
		a.addProperty("uid", uid);
		a.addProperty("time", now());
		insert("attach", "file_id", a);
		blobs.put(s(a, "file_id"), data);
		return a;
	}

	List<JsonObject> files(String module, String ref) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : t("attach")) if (s(a, "module").equals(module) && s(a, "ref").equals(ref)) l.add(a);
		return l;
	}

	static String ext(String name) {
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1).toLowerCase();
	}

	static boolean isImage(String name) {
		String e = ext(name);
		return e.equals("png") || e.equals("jpg") || e.equals("jpeg") || e.equals("gif") || e.equals("bmp");
	}

	/** 附件在各列表和 docFormAttachData 里的样子 */
	static JsonObject fileView(JsonObject a, boolean canEdit) {
		String id = s(a, "file_id"), name = s(a, "file_name");
		boolean img = isImage(name);
		String url;
		try {
			url = "/mobile/default/download/id/" + id + "/" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		JsonObject o = new JsonObject();
		o.addProperty("file_id", id);
		o.addProperty("file_name", name);
		o.addProperty("file_ext", ext(name));
		o.addProperty("file_size", s(a, "file_size"));
		o.addProperty("file_type", img ? "1" : "0");
		o.addProperty("is_image", img ? "1" : "0");
		o.addProperty("file_url", url);
		o.addProperty("image_url", img ? url : "");
		o.addProperty("edit_priv", canEdit ? "1" : "0");
		o.addProperty("upload_url", "/mobile/default/upload/id/" + id);
		o.addProperty("download_priv", "1");
		o.addProperty("fileName", name);
		o.addProperty("url", url);
		o.addProperty("fileSize", s(a, "file_size"));
		return o;
	}

	// ---------------- 时间 ----------------

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
