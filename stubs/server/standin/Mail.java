package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子邮件：一封邮件一条记录（from、to 收件人 uid 列表、read_by、deleted_by、draft）。发件（新增的 url_send_email）
 * 让邮件出现在收件人的收件箱和发件人的已发送里；草稿只在草稿箱。
 */
final class Mail {

	static void install(final OaServer s) {
		final Db db = s.db;

		s.on("url_email", r -> r.page(views(db, box(db, r.uid(), "inbox"), r.uid(), "read")));
		s.on("url_email_outbox", r -> r.page(views(db, box(db, r.uid(), "outbox"), r.uid(), "readout")));
		s.on("url_email_draftbox", r -> r.page(views(db, box(db, r.uid(), "draft"), r.uid(), "readdraft")));

		// 邮件主页 emailTable 的数目：收件箱未读数、已发送数、草稿数
		s.at("/mobile/email/getNum", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("inbox", String.valueOf(unread(db, r.uid())));
			o.addProperty("outbox", String.valueOf(box(db, r.uid(), "outbox").size()));
			o.addProperty("draftbox", String.valueOf(box(db, r.uid(), "draft").size()));
			r.json(o);
		});
		s.at("/mobile/email/changeflag", r -> {
			JsonObject m = db.get("email", r.seg("id"));
			if (m != null && visible(m, r.uid())) Db.addTo(m, "read_by", r.uid());
			r.text(m == null ? "ERROR" : "OK");
		});
		s.at("/mobile/email/deleteinbox", r -> {
			JsonObject m = db.get("email", r.seg("id"));
			if (m != null && Db.in(m, "to", r.uid())) Db.addTo(m, "deleted_by", r.uid());
			r.text(m == null ? "ERROR" : "OK");
		});
		s.at("/mobile/email/deleteoutbox", r -> {
			JsonObject m = db.get("email", r.seg("id"));
			if (m != null && Db.s(m, "from").equals(r.uid())) {
				if ("1".equals(Db.s(m, "draft"))) db.t("email").remove(m);
				else m.addProperty("out_deleted", "1");
			}
			r.text(m == null ? "ERROR" : "OK");
		});
		s.at("/mobile/email/getInboxneighbor", r -> r.json(neighbors(db, box(db, r.uid(), "inbox"), r.seg("Q_ID"))));
		s.at("/mobile/email/getOutboxneighbor", r -> {
			JsonObject m = db.get("email", r.seg("Q_ID"));
			String b = m != null && "1".equals(Db.s(m, "draft")) ? "draft" : "outbox";
			r.json(neighbors(db, box(db, r.uid(), b), r.seg("Q_ID")));
		});

		// 详情页（地址以 ID/<q_id> 结尾，客户端据此翻上一封、下一封）
		OaServer.Handler read = r -> {
			JsonObject m = db.get("email", r.seg("ID"));
			if (m == null || !visible(m, r.uid())) {
				r.html(new Page("邮件").h("p", "邮件不存在或已删除").html());
				return;
			}
			if (Db.in(m, "to", r.uid())) Db.addTo(m, "read_by", r.uid());
			Page p = new Page(Db.s(m, "subject"));
			p.h("h3", Db.s(m, "subject"));
			p.line("发件人", db.userName(Db.s(m, "from"))).line("收件人", names(db, m, "to"));
			if (m.has("cc") && m.getAsJsonArray("cc").size() > 0) p.line("抄送", names(db, m, "cc"));
			p.line("时间", Db.s(m, "send_time")).raw("<hr/>").text(Db.s(m, "content"));
			p.files(db.files("email", Db.s(m, "q_id")), false);
			r.html(p.html());
		};
		s.at("/mobile/email/read", read);
		s.at("/mobile/email/readout", read);
		s.at("/mobile/email/readdraft", read);

		// 写信：发送或存草稿（客户端的写信页缺失，接口由替身定义，见 url_send_email）
		s.on("url_send_email", r -> {
			List<String> to = uids(db, r.p("TO_ID")), cc = uids(db, r.p("COPY_TO_ID"));
			boolean draft = "draft".equals(r.p("ACTION"));
			if (!draft && to.isEmpty()) {
				r.json(Shell.status("failed", "请选择收件人"));
				return;
			}
			JsonObject m = r.p("Q_ID").isEmpty() ? null : db.get("email", r.p("Q_ID"));
			if (m == null || !"1".equals(Db.s(m, "draft")) || !Db.s(m, "from").equals(r.uid())) {
				m = new JsonObject();
				db.insert("email", "q_id", m);
			}
			m.addProperty("from", r.uid());
			m.add("to", new com.google.gson.JsonArray());
			for (String u : to) Db.addTo(m, "to", u);
			m.add("cc", new com.google.gson.JsonArray());
			for (String u : cc) {
				Db.addTo(m, "cc", u);
				Db.addTo(m, "to", u);
			}
			m.addProperty("subject", r.p("SUBJECT"));
			m.addProperty("content", r.p("CONTENT"));
			m.addProperty("important", r.p("IMPORTANT").isEmpty() ? "0" : r.p("IMPORTANT"));
			m.addProperty("send_time", Db.now());
			m.addProperty("draft", draft ? "1" : "0");
			String id = Db.s(m, "q_id");
			for (Req.Upload u : r.files) db.addFile("email", id, u.name, u.data, r.uid());
			// 转发：带上原邮件的附件
			JsonObject fw = r.p("FW_ID").isEmpty() ? null : db.get("email", r.p("FW_ID"));
			if (fw != null && visible(fw, r.uid()))
				for (JsonObject a : db.files("email", Db.s(fw, "q_id")))
					db.addFile("email", id, Db.s(a, "file_name"), db.blobs.get(Db.s(a, "file_id")), r.uid());
			if (!draft)
				for (String u : to) s.remind(u, r.uid(), "email", "新邮件：" + r.p("SUBJECT"), "/mobile/email/read/ID/" + id);
			JsonObject o = Shell.status("ok", draft ? "已存草稿" : "发送成功");
			o.addProperty("q_id", id);
			r.json(o);
		});
	}

	private static List<String> uids(Db db, String csv) {
		List<String> l = new ArrayList<String>();
		for (String u : csv.split(",")) if (db.user(u.trim()) != null && !l.contains(u.trim())) l.add(u.trim());
		return l;
	}

	private static String names(Db db, JsonObject m, String k) {
		StringBuilder b = new StringBuilder();
		if (m.has(k)) for (com.google.gson.JsonElement e : m.getAsJsonArray(k)) b.append(b.length() > 0 ? "," : "").append(db.userName(e.getAsString()));
		return b.toString();
	}

	static boolean visible(JsonObject m, String uid) {
		return Db.s(m, "from").equals(uid) || Db.in(m, "to", uid) && !"1".equals(Db.s(m, "draft"));
	}

	static List<JsonObject> box(Db db, String uid, String box) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : Db.newestFirst(db.t("email"))) {
			boolean draft = "1".equals(Db.s(m, "draft"));
			boolean mine = Db.s(m, "from").equals(uid);
			if (box.equals("inbox") ? !draft && Db.in(m, "to", uid) && !Db.in(m, "deleted_by", uid)
					: box.equals("draft") ? draft && mine : !draft && mine && !"1".equals(Db.s(m, "out_deleted")))
				l.add(m);
		}
		return l;
	}

	static int unread(Db db, String uid) {
		int n = 0;
		for (JsonObject m : box(db, uid, "inbox")) if (!Db.in(m, "read_by", uid)) n++;
		return n;
	}

	private static List<JsonObject> views(Db db, List<JsonObject> l, String uid, String page) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : l) out.add(view(db, m, uid, page));
		return out;
	}

	static JsonObject view(Db db, JsonObject m, String uid, String page) {
		String id = Db.s(m, "q_id");
		JsonObject o = new JsonObject();
		o.addProperty("q_id", id);
		boolean inbox = Db.in(m, "to", uid) && !Db.s(m, "from").equals(uid);
		o.addProperty("read_flag", !inbox || Db.in(m, "read_by", uid) ? "1" : "0");
		o.addProperty("subject", Db.s(m, "subject"));
		o.addProperty("send_time", Db.s(m, "send_time"));
		o.addProperty("from_name", db.userName(Db.s(m, "from")));
		o.addProperty("from_user_id", Db.s(m, "from"));
		String first = m.has("to") && m.getAsJsonArray("to").size() > 0 ? m.getAsJsonArray("to").get(0).getAsString() : "";
		o.addProperty("to_name", names(db, m, "to"));
		o.addProperty("to_user_id", first);
		List<JsonObject> files = db.files("email", id);
		o.addProperty("has_attachment", files.isEmpty() ? "0" : "1");
		StringBuilder ids = new StringBuilder();
		for (JsonObject a : files) ids.append(Db.s(a, "file_id")).append(',');
		o.addProperty("attachment_id", ids.toString());
		o.addProperty("important_desc", Db.s(m, "important").isEmpty() ? "0" : Db.s(m, "important"));
		o.addProperty("content", Db.s(m, "content"));
		o.addProperty("whitelist", "1");
		o.addProperty("detail_url", "/mobile/email/" + page + "/ID/" + id);
		return o;
	}

	/** 上一封、下一封：列表按新到旧，Last 为更新的一封 */
	private static JsonObject neighbors(Db db, List<JsonObject> l, String id) {
		int i = -1;
		for (int k = 0; k < l.size(); k++) if (Db.s(l.get(k), "q_id").equals(id)) i = k;
		JsonObject o = new JsonObject();
		o.add("Last", neighbor(db, i > 0 ? l.get(i - 1) : null));
		o.add("Next", neighbor(db, i >= 0 && i + 1 < l.size() ? l.get(i + 1) : null));
		return o;
	}

	private static JsonObject neighbor(Db db, JsonObject m) {
		JsonObject o = new JsonObject();
		o.addProperty("q_id", m == null ? "NODATA" : Db.s(m, "q_id"));
		o.addProperty("from_name", m == null ? "" : db.userName(Db.s(m, "from")));
		o.addProperty("from_user_id", m == null ? "" : Db.s(m, "from"));
		o.addProperty("subject", m == null ? "" : Db.s(m, "subject"));
		o.addProperty("send_time", m == null ? "" : Db.s(m, "send_time"));
		return o;
	}
}
