package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** 日程（calendar）、工作日志（diary，含点评）、便签（note_cat、note）。 */
final class Personal {

	static final String[] LEVELS = { "未指定", "重要/紧急", "重要/不紧急", "不重要/紧急", "不重要/不紧急" };
	static final String[] LEVEL_COLORS = { "#999999", "#e02020", "#f08c00", "#2f80ed", "#27ae60" };

	static void install(final OaServer s) {
		final Db db = s.db;

		// ---------------- 日程 ----------------
		s.on("url_calendar", r -> {
			String target = r.p("user_id").isEmpty() ? r.uid() : r.p("user_id");
			if (!target.equals(r.uid()) && !leads(db, r.uid(), target)) target = r.uid();
			Map<String, JsonArray> days = new TreeMap<String, JsonArray>(java.util.Collections.reverseOrder());
			for (JsonObject c : db.t("calendar")) {
				if (!Db.s(c, "uid").equals(target) && !Db.in(c, "owner", target) && !Db.in(c, "tasker", target)) continue;
				String d = Db.s(c, "cal_date");
				if (!days.containsKey(d)) days.put(d, new JsonArray());
				days.get(d).add(event(db, c, r.uid()));
			}
			JsonArray a = new JsonArray();
			for (Map.Entry<String, JsonArray> e : days.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("cal_date", e.getKey());
				o.add("cal_content", e.getValue());
				a.add(o);
			}
			r.json(a);
		});
		s.on("url_newcalendar", r -> {
			JsonObject c = r.p("q_id").isEmpty() ? null : db.get("calendar", r.p("q_id"));
			if (c != null && !Db.s(c, "uid").equals(r.uid())) {
				r.json(Shell.status("failed", "只能修改自己建立的日程"));
				return;
			}
			if (c == null) {
				c = new JsonObject();
				String owner = r.p("user_id").isEmpty() || !leads(db, r.uid(), r.p("user_id")) ? r.uid() : r.p("user_id");
				c.addProperty("uid", r.uid());
				c.addProperty("for_uid", owner);
				db.insert("calendar", "q_id", c);
			}
			String time = r.p("cal_time"), date = r.p("cal_date");
			// 新版客户端的时间带日期、cal_date 为空；修改时只给了时分则仍在原来那天
			if (date.isEmpty()) date = time.length() >= 10 && time.charAt(4) == '-' ? time.substring(0, 10)
					: Db.s(c, "cal_date").isEmpty() ? Db.today() : Db.s(c, "cal_date");
			c.addProperty("cal_date", date);
			c.addProperty("cal_time", time);
			c.addProperty("end_time", r.p("end_time"));
			c.addProperty("cal_type", r.p("cal_type"));
			c.addProperty("cal_level", r.p("cal_level_desc").isEmpty() ? "0" : r.p("cal_level_desc"));
			c.addProperty("content", r.p("content"));
			c.addProperty("owner", r.p("owner"));
			String tasker = r.p("tasker");
			// 给下属安排的日程：下属也是执行人
			if (!Db.s(c, "for_uid").equals(r.uid()) && !Db.in(c, "tasker", Db.s(c, "for_uid")) && !("," + tasker + ",").contains("," + Db.s(c, "for_uid") + ","))
				tasker = tasker.isEmpty() ? Db.s(c, "for_uid") : tasker + "," + Db.s(c, "for_uid");
			c.addProperty("tasker", tasker);
			c.addProperty("remind_time", r.p("remind_time"));
			for (String u : (r.p("owner") + "," + r.p("tasker") + "," + Db.s(c, "for_uid")).split(","))
				if (db.user(u.trim()) != null && !u.trim().equals(r.uid()))
					s.remind(u.trim(), r.uid(), "calender", "日程安排：" + r.p("content"), "");
			r.json(Shell.status("ok", "保存成功"));
		});
		s.on("get_calendar_type_url", r -> r.json(db.settings.getAsJsonObject("calendar_types")));
		s.on("warn_time_url", r -> r.json(db.settings.getAsJsonArray("warn_times")));
		s.on("assgin_users_url", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject u : db.t("users")) {
				if (!Db.s(u, "leader").equals(r.uid())) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(u, "uid"));
				o.addProperty("psn_name", Db.s(u, "user_name"));
				a.add(o);
			}
			r.json(a);
		});

		// ---------------- 工作日志 ----------------
		s.on("url_diary", r -> {
			String f = r.p("FTYPE");
			if (!r.seg("Q_ID").isEmpty() || f.equals("other")) {
				r.page(others(db, r.seg("Q_ID").isEmpty() ? "0" : r.seg("Q_ID"), r.seg("TYPE"), r.uid()));
				return;
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject d : Db.newestFirst(db.t("diary"))) {
				boolean mine = Db.s(d, "uid").equals(r.uid());
				if (f.equals("share") ? !mine && "1".equals(Db.s(d, "share")) : mine) l.add(diary(db, d, r.uid()));
			}
			r.page(l);
		});
		s.at("/mobile/diary/gettype", r -> {
			JsonObject o = db.settings.getAsJsonObject("diary_types").deepCopy();
			// 审核人为写日志人的上级；本人设置 use_workflow 含 diary 时日志走流程
			JsonObject audit = new JsonObject();
			JsonObject leader = db.user(Db.s(r.user, "leader"));
			if (leader != null) audit.addProperty(Db.s(leader, "uid"), Db.s(leader, "user_name"));
			o.add("audit_user", audit);
			o.addProperty("user_workflow", Db.in(r.user, "use_workflow", "diary"));
			r.json(o);
		});
		s.on("url_new_diary", r -> {
			JsonObject d = r.p("Q_ID").isEmpty() ? null : db.get("diary", r.p("Q_ID"));
			if (d != null && !Db.s(d, "uid").equals(r.uid()) || r.p("SUBJECT").trim().isEmpty()) {
				r.json(Shell.code2("error", d == null ? "标题不能为空" : "只能修改自己的日志"));
				return;
			}
			if (d == null) {
				d = new JsonObject();
				d.addProperty("uid", r.uid());
				db.insert("diary", "q_id", d);
			}
			d.addProperty("subject", r.p("SUBJECT").trim());
			d.addProperty("content", r.p("CONTENT"));
			d.addProperty("dia_type", r.p("DIA_TYPE").isEmpty() ? "1" : r.p("DIA_TYPE"));
			d.addProperty("dia_date", r.p("DIA_DATE").isEmpty() ? Db.today() : r.p("DIA_DATE"));
			d.addProperty("share", "1".equals(r.p("SHARE")) ? "1" : "0");
			if (r.has("AUDIT_USER")) d.addProperty("audit_user", r.p("AUDIT_USER"));
			for (Req.Upload u : r.files) db.addFile("diary", Db.s(d, "q_id"), u.name, u.data, r.uid());
			JsonObject o = Shell.code2("ok", "保存成功");
			o.addProperty("q_id", Db.s(d, "q_id"));
			r.json(o);
		});
		s.on("delete_diaray_url", r -> {
			JsonObject d = db.get("diary", r.p("id"));
			if (d == null || !Db.s(d, "uid").equals(r.uid())) {
				r.json(Shell.code2("error", "只能删除自己的日志"));
				return;
			}
			db.t("diary").remove(d);
			r.json(Shell.code2("ok", "删除成功"));
		});
		s.on("url_diary_read", r -> {
			JsonObject d = db.get("diary", r.p("Q_ID"));
			JsonObject o = new JsonObject();
			if (d != null && canRead(db, d, r.uid())) {
				o.addProperty("dia_type_desc", Db.s(db.settings.getAsJsonObject("diary_types"), Db.s(d, "dia_type")));
				o.addProperty("dia_date", Db.s(d, "dia_date"));
				o.addProperty("subject", Db.s(d, "subject"));
				List<JsonObject> files = db.files("diary", Db.s(d, "q_id"));
				o.addProperty("has_attachment", files.isEmpty() ? "0" : "1");
				o.addProperty("content", Db.s(d, "content"));
				o.addProperty("editable", Db.s(d, "uid").equals(r.uid()) ? "1" : "0");
				StringBuilder ids = new StringBuilder(), names = new StringBuilder();
				for (JsonObject a : files) {
					ids.append(Db.s(a, "file_id")).append(',');
					names.append(Db.s(a, "file_name")).append('*');
				}
				o.addProperty("attachment_id", ids.toString());
				o.addProperty("attachment_name", names.toString());
			}
			r.json(o);
		});
		// 附件清单页（旧版日志查看用）
		s.at("/mobile/attach.php", r -> {
			Page p = new Page("附件");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String id : r.p("ATTACHMENT_ID").split(",")) {
				JsonObject a = db.get("attach", id.trim());
				if (a != null) l.add(a);
			}
			r.html(p.files(l, false).html());
		});
		s.at("/mobile/diary/view", r -> {
			JsonObject d = db.get("diary", r.seg("id"));
			if (d == null || !canRead(db, d, r.uid())) {
				r.html(new Page("工作日志").h("p", "日志不存在或无权查看").html());
				return;
			}
			String id = Db.s(d, "q_id");
			if (r.has("ACTION")) {
				if (!r.p("COMMENT").trim().isEmpty()) Workflow.addComment(db, "diary", id, r.uid(), r.p("COMMENT").trim(), "点评");
				r.json(Page.reply(r.p("COMMENT").trim().isEmpty() ? "点评内容不能为空" : "点评成功", false));
				return;
			}
			Page p = new Page(Db.s(d, "subject"));
			p.h("h3", Db.s(d, "subject")).line("作者", db.userName(Db.s(d, "uid"))).line("日期", Db.s(d, "dia_date"))
					.raw("<hr/>").text(Db.s(d, "content"));
			p.files(db.files("diary", id), false);
			for (JsonObject c : db.t("comment"))
				if (Db.s(c, "module").equals("diary") && Db.s(c, "ref").equals(id))
					p.line(db.userName(Db.s(c, "uid")) + " " + Db.s(c, "create_time"), Db.s(c, "content"));
			p.field("点评", "COMMENT", "", true, true).opt("点评", "comment").action("/mobile/diary/view/id/" + id);
			r.html(p.html());
		});

		// ---------------- 便签 ----------------
		s.on("url_get_note_category", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : db.t("note_cat")) {
				if (!Db.s(c, "uid").equals(r.uid())) continue;
				int n = 0;
				for (JsonObject x : db.t("note")) if (Db.s(x, "type_id").equals(Db.s(c, "q_id"))) n++;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(c, "q_id"));
				o.addProperty("type", Db.s(c, "type"));
				o.addProperty("num", String.valueOf(n));
				a.add(o);
			}
			r.json(a);
		});
		s.on("url_create_note_category", r -> {
			if (r.p("type").trim().isEmpty()) {
				r.json(Shell.code("-1", "名称不能为空"));
				return;
			}
			JsonObject c = "update".equals(r.p("action")) ? own(db, "note_cat", r.p("q_id"), r.uid()) : null;
			if (c == null) {
				c = new JsonObject();
				c.addProperty("uid", r.uid());
				db.insert("note_cat", "q_id", c);
			}
			c.addProperty("type", r.p("type").trim());
			r.json(Shell.code("200", "保存成功"));
		});
		s.on("url_delete_note_category", r -> {
			JsonObject c = own(db, "note_cat", r.p("q_id"), r.uid());
			if (c != null) {
				db.t("note_cat").remove(c);
				List<JsonObject> gone = new ArrayList<JsonObject>();
				for (JsonObject n : db.t("note")) if (Db.s(n, "type_id").equals(Db.s(c, "q_id"))) gone.add(n);
				db.t("note").removeAll(gone);
			}
			r.json(Shell.code(c == null ? "-1" : "200", c == null ? "分类不存在" : "删除成功"));
		});
		s.on("url_get_colors", r -> r.json(db.settings.getAsJsonArray("note_colors")));
		s.on("url_get_note_list", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject n : Db.newestFirst(db.t("note")))
				if (Db.s(n, "uid").equals(r.uid()) && Db.s(n, "type_id").equals(r.p("type_id"))) l.add(n);
			r.page(l);
		});
		s.on("url_delete_note", r -> {
			int n = 0;
			for (String id : r.p("q_id").split(",")) {
				JsonObject x = own(db, "note", id.trim(), r.uid());
				if (x != null && db.t("note").remove(x)) n++;
			}
			r.json(Shell.code(n > 0 ? "200" : "-1", n > 0 ? "删除成功" : "便签不存在"));
		});
		s.on("url_create_note", r -> {
			JsonObject n = "update".equals(r.p("action")) ? own(db, "note", r.p("q_id"), r.uid()) : null;
			if (n == null) {
				if (own(db, "note_cat", r.p("type_id"), r.uid()) == null) {
					r.json(Shell.code("-1", "分类不存在"));
					return;
				}
				n = new JsonObject();
				n.addProperty("uid", r.uid());
				n.addProperty("type_id", r.p("type_id"));
				db.insert("note", "q_id", n);
			}
			n.addProperty("content", r.p("content"));
			n.addProperty("color", r.p("color"));
			n.addProperty("edit_time", Db.now());
			r.json(Shell.code("200", "保存成功"));
		});
	}

	private static JsonObject own(Db db, String table, String id, String uid) {
		JsonObject o = db.get(table, id);
		return o != null && Db.s(o, "uid").equals(uid) ? o : null;
	}

	/** uid 是 target 的上级 */
	static boolean leads(Db db, String uid, String target) {
		JsonObject t = db.user(target);
		return t != null && Db.s(t, "leader").equals(uid);
	}

	private static JsonObject event(Db db, JsonObject c, String uid) {
		int lv = (int) Math.max(0, Math.min(LEVELS.length - 1, Req.num(Db.s(c, "cal_level"))));
		JsonObject types = db.settings.getAsJsonObject("calendar_types");
		JsonObject o = new JsonObject();
		o.addProperty("q_id", Db.s(c, "q_id"));
		// 列表按日分组，时间只给时分（客户端同步到手机日历时拼上 cal_date）
		o.addProperty("cal_time", hm(Db.s(c, "cal_time")));
		o.addProperty("end_time", hm(Db.s(c, "end_time")));
		o.addProperty("cal_level_desc", LEVELS[lv]);
		o.addProperty("cal_level_color", LEVEL_COLORS[lv]);
		o.addProperty("content", Db.s(c, "content"));
		o.addProperty("cal_type", types.has(Db.s(c, "cal_type")) ? Db.s(types, Db.s(c, "cal_type")) : Db.s(c, "cal_type"));
		o.addProperty("owner_name", db.names(Db.s(c, "owner")));
		o.addProperty("tasker_name", db.names(Db.s(c, "tasker")));
		o.addProperty("owner_id", Db.s(c, "owner"));
		o.addProperty("tasker_id", Db.s(c, "tasker"));
		o.addProperty("is_create", Db.s(c, "uid").equals(uid) ? "1" : "0");
		o.addProperty("remind_time", Db.s(c, "remind_time"));
		return o;
	}

	private static String hm(String time) {
		int i = time.indexOf(' ');
		return i >= 0 ? time.substring(i + 1) : time;
	}

	private static boolean canRead(Db db, JsonObject d, String uid) {
		// 工作日志所有人可看，个人日志只有本人和被共享时可看
		return Db.s(d, "uid").equals(uid) || "1".equals(Db.s(d, "share")) || "1".equals(Db.s(d, "dia_type"));
	}

	private static JsonObject diary(Db db, JsonObject d, String uid) {
		String id = Db.s(d, "q_id");
		int comments = 0;
		for (JsonObject c : db.t("comment")) if (Db.s(c, "module").equals("diary") && Db.s(c, "ref").equals(id)) comments++;
		JsonObject o = new JsonObject();
		o.addProperty("q_id", id);
		o.addProperty("subject", Db.s(d, "subject") + "（" + Db.s(d, "dia_date") + "）");
		o.addProperty("count_all", String.valueOf(comments));
		o.addProperty("content", Db.s(d, "content"));
		o.addProperty("detail_url", "/mobile/diary/view/id/" + id);
		o.addProperty("has_attachment", db.files("diary", id).isEmpty() ? "0" : "1");
		o.addProperty("is_delete", Db.s(d, "uid").equals(uid) ? "1" : "0");
		o.addProperty("type", "diary");
		o.addProperty("parent_id", Db.s(d, "uid"));
		return o;
	}

	/** 他人日志树：根为部门（type dept），部门下为人员（type user），人员下为其工作日志（type diary） */
	private static List<JsonObject> others(Db db, String qid, String type, String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (type.equals("user")) {
			for (JsonObject d : Db.newestFirst(db.t("diary")))
				if (Db.s(d, "uid").equals(qid) && canRead(db, d, uid) && !qid.equals(uid)) l.add(diary(db, d, uid));
		} else if (type.equals("dept") || !qid.equals("0")) {
			// 返回上一级时客户端只给上一级的 Q_ID（TYPE 为 null），那一级总是部门
			for (JsonObject u : db.t("users")) {
				if (!Db.s(u, "dept_id").equals(qid) || Db.s(u, "uid").equals(uid)) continue;
				l.add(node(Db.s(u, "uid"), Db.s(u, "user_name"), "user", qid));
			}
		} else {
			for (JsonObject d : db.t("depts")) l.add(node(Db.s(d, "dept_id"), Db.s(d, "dept_name"), "dept", "0"));
		}
		return l;
	}

	private static JsonObject node(String id, String name, String type, String parent) {
		JsonObject o = new JsonObject();
		o.addProperty("q_id", id);
		o.addProperty("subject", name);
		o.addProperty("content", "");
		o.addProperty("detail_url", "");
		o.addProperty("has_attachment", "0");
		o.addProperty("type", type);
		o.addProperty("parent_id", parent);
		return o;
	}
}
