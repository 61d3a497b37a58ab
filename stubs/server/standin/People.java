package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员与组织（用户、部门、组织树 XML、通讯簿、电话区号）和微讯（单聊、群聊、群管理、常用联系人、置顶）。
 * 微讯消息表 im_msg：from、to（单聊对方 uid）或 group（群号）、kind（text voice image file）、timestamp。
 */
final class People {

	private static long lastTs;

	static void install(final OaServer s) {
		final Db db = s.db;

		// ---------------- 人员、部门 ----------------
		s.on("url_user_choose", r -> {
			// 客户端把关键字转成了小写，比对时不分大小写
			String k = r.p("KWORD").trim().toLowerCase(), q = r.p("QTYPE");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : db.t("users")) {
				String hay = q.equals("org") ? db.deptName(Db.s(u, "dept_id")) : q.equals("role") ? Db.s(u, "priv_name") : Db.s(u, "user_name") + Db.s(u, "user_id");
				if (k.isEmpty() || hay.toLowerCase().contains(k)) l.add(brief(db, u));
			}
			if (l.isEmpty()) r.text("NODATA");
			else r.json(Workflow.toArray(l));
		});
		s.on("url_user_info", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : db.t("users")) {
				JsonObject o = brief(db, u);
				// 编号 q_id 供下拉刷新的 LATEST_ID：getNew 答比它新的人员
				o.addProperty("q_id", Db.s(u, "uid"));
				o.addProperty("user_avatar", "/mobile/default/avatar/" + Db.s(u, "uid") + ".png");
				o.addProperty("dept_long_name", deptLong(db, Db.s(u, "dept_id")));
				o.addProperty("detail_url", "/mobile/user/view/id/" + Db.s(u, "uid"));
				o.addProperty("sex", Db.s(u, "sex"));
				l.add(o);
			}
			r.page(Db.newestFirst(l));
		});
		s.on("url_user_detail", r -> {
			JsonObject u = db.user(r.p("Q_ID"));
			r.json(u == null ? new JsonObject() : detail(db, u, r.user));
		});
		s.at("/mobile/user/view", r -> {
			JsonObject u = db.user(r.seg("id"));
			Page p = new Page("人员信息");
			if (u == null) p.h("p", "人员不存在");
			else p.h("h3", Db.s(u, "user_name")).line("部门", db.deptName(Db.s(u, "dept_id"))).line("角色", Db.s(u, "priv_name"))
					.line("手机", Db.s(u, "mobile_no")).line("工作电话", Db.s(u, "tel_no_dept")).line("电子邮件", Db.s(u, "email"));
			r.html(p.html());
		});
		s.on("url_dept_choose", r -> {
			JsonArray a = new JsonArray();
			if ("get_USER".equals(r.p("A"))) {
				for (JsonObject u : db.t("users"))
					for (String d : r.p("Q_ID").split(",")) if (d.trim().equals(Db.s(u, "dept_id"))) a.add(brief(db, u));
			} else {
				for (JsonObject d : db.t("depts")) {
					JsonObject o = new JsonObject();
					o.addProperty("dept_id", Db.s(d, "dept_id"));
					o.addProperty("dept_name", Db.s(d, "dept_name"));
					o.addProperty("rating", String.valueOf(level(db, d)));
					a.add(o);
				}
			}
			r.json(a);
		});
		s.on("url_depttree", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject d : db.t("depts")) {
				boolean child = false;
				for (JsonObject c : db.t("depts")) if (Db.s(c, "parent").equals(Db.s(d, "dept_id"))) child = true;
				JsonObject o = new JsonObject();
				o.addProperty("dept_id", Db.s(d, "dept_id"));
				o.addProperty("dept_name", Db.s(d, "dept_name"));
				o.addProperty("mhasParent", !"0".equals(Db.s(d, "parent")));
				o.addProperty("mhasChild", child);
				o.addProperty("rate", String.valueOf(level(db, d)));
				o.addProperty("level", level(db, d));
				a.add(o);
			}
			r.json(a);
		});
		// 组织树：先比对 md5，再取 XML
		s.at("/mobile/default/xml", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("type", Shell.md5(orgXml(db).getBytes("UTF-8")).equals(r.p("md5")) ? "noupdate" : "update");
			o.addProperty("url", s.paths.containsKey("org_url") ? s.paths.get("org_url") : "");
			r.json(o);
		});
		s.on("org_url", r -> r.send(200, "text/xml; charset=utf-8", orgXml(db).getBytes("UTF-8")));

		// ---------------- 通讯簿 ----------------
		OaServer.Handler contacts = r -> {
			String k = r.p("KWORD").trim(), name = r.p("PSN_NAME").trim(), dept = r.p("DEPT_NAME").trim();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : db.t("contact")) {
				if (!k.isEmpty() && !Db.s(c, "psn_name").contains(k) && !Db.s(c, "mobil_no").contains(k)) continue;
				if (!name.isEmpty() && !Db.s(c, "psn_name").contains(name)) continue;
				if (!dept.isEmpty() && !Db.s(c, "dept_name").contains(dept)) continue;
				l.add(c);
			}
			r.json(Workflow.toArray(l));
		};
		s.on("url_contact", contacts);
		s.on("url_contact_view", r -> {
			JsonObject c = db.get("contact", r.p("Q_ID"));
			r.json(c == null ? new JsonObject() : c);
		});
		s.on("url_tel_no", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t : db.t("telno")) {
				String area = r.p("AREA").trim(), tel = r.p("TEL_NO").trim(), post = r.p("POST_NO").trim();
				if (!area.isEmpty() && !(Db.s(t, "province") + Db.s(t, "city") + Db.s(t, "county") + Db.s(t, "town")).contains(area)) continue;
				if (!tel.isEmpty() && !Db.s(t, "tel_no").equals(tel)) continue;
				if (!post.isEmpty() && !Db.s(t, "post_no").equals(post)) continue;
				if (area.isEmpty() && tel.isEmpty() && post.isEmpty()) continue;
				a.add(t);
			}
			if (a.size() == 0) r.text("NOFINDDATA");
			else r.json(a);
		});

		// ---------------- 微讯 ----------------
		s.on("message_recent_contacts_list_url", r -> {
			Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
			List<JsonObject> msgs = new ArrayList<JsonObject>(db.t("im_msg"));
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JsonObject m = msgs.get(i);
				if (!sees(db, m, r.uid())) continue;
				String key = m.has("group") ? "g" + Db.s(m, "group") : "u" + (Db.s(m, "from").equals(r.uid()) ? Db.s(m, "to") : Db.s(m, "from"));
				if (!last.containsKey(key)) last.put(key, m);
			}
			JsonArray a = new JsonArray();
			for (Map.Entry<String, JsonObject> e : last.entrySet()) {
				String id = e.getKey().substring(1);
				boolean group = e.getKey().startsWith("g");
				String name = group ? Db.s(db.get("im_group", id), "name") : db.userName(id);
				JsonObject o = new JsonObject();
				o.addProperty("id", id);
				o.addProperty("name", name);
				o.addProperty("short_name", shortName(name));
				o.addProperty("type", group ? "group" : "user");
				o.addProperty("unread", String.valueOf(unreadWith(db, r.uid(), id, group)));
				o.addProperty("msg_time", Db.s(e.getValue(), "send_time"));
				a.add(o);
			}
			if (a.size() == 0) r.jstr("NODATA");
			else r.json(a);
		});
		s.on("message_same_depart_list_url", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : db.t("users"))
				if (Db.s(u, "dept_id").equals(Db.s(r.user, "dept_id")) && !u.equals(r.user)) l.add(contact(u));
			listOrNodata(r, l);
		});
		s.on("message_frequentContacts_list_url", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : db.t("users")) if (Db.in(r.user, "frequent", Db.s(u, "uid"))) l.add(contact(u));
			listOrNodata(r, l);
		});
		s.on("message_group_list_url", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject g : db.t("im_group")) {
				if (!Db.in(g, "members", r.uid())) continue;
				JsonObject o = new JsonObject();
				o.addProperty("id", Db.s(g, "id"));
				o.addProperty("name", Db.s(g, "name"));
				l.add(o);
			}
			listOrNodata(r, l);
		});
		s.on("message_contacts_search_list_url", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject u : db.t("users"))
				if (!r.p("KWORD").trim().isEmpty() && Db.s(u, "user_name").contains(r.p("KWORD").trim())) a.add(contact(u));
			if (a.size() == 0) r.text("NODATA");
			else r.json(a);
		});

		s.on("url_messagedetail", r -> {
			boolean group = "group".equals(r.p("TYPE"));
			String peer = r.p("USER_UID");
			boolean fresh = "getnew".equalsIgnoreCase(r.p("A"));
			long after = Req.num(r.p("MSG_TIME"));
			JsonArray a = new JsonArray();
			List<JsonObject> msgs = db.t("im_msg");
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JsonObject m = msgs.get(i);
				if (!sees(db, m, r.uid()) || !with(m, r.uid(), peer, group)) continue;
				if (fresh && Req.num(Db.s(m, "timestamp")) <= after) continue;
				Db.addTo(m, "read_by", r.uid());
				a.add(view(db, m, r.uid()));
			}
			if (a.size() == 0) r.text(fresh ? "NONEWDATA" : "NODATA");
			else r.json(a);
		});
		s.on("url_sendmessage", r -> {
			if (db.user(r.p("DEST_UID")) == null || r.p("CONTENT").trim().isEmpty()) {
				r.json(Shell.status("failed", "发送失败"));
				return;
			}
			send(db, r.uid(), r.p("DEST_UID"), null, "text", r.p("CONTENT"), null, "");
			r.json(Shell.status("ok", "发送成功"));
		});
		// 语音、图片、文件（单聊）
		s.on("url_uploadvoice", r -> {
			// 本地文件发给同事时 DEST_UID 可以是逗号分隔的多人
			List<String> to = new ArrayList<String>();
			for (String u : r.p("DEST_UID").split(",")) if (db.user(u.trim()) != null) to.add(u.trim());
			if (to.isEmpty() || r.files.isEmpty()) {
				r.json(Shell.status("failed", "发送失败"));
				return;
			}
			for (String t : to) for (Req.Upload u : r.files) send(db, r.uid(), t, null, kind(r), "", u, r.p("DURATION"));
			r.json(Shell.status("ok", "发送成功"));
		});
		s.on("url_send_group_message", r -> {
			JsonObject g = db.get("im_group", r.p("GROUP_ID"));
			if (g == null || !Db.in(g, "members", r.uid()) || r.files.isEmpty() && r.p("CONTENT").trim().isEmpty()) {
				r.json(Shell.status("failed", "发送失败"));
				return;
			}
			if (r.files.isEmpty()) send(db, r.uid(), null, r.p("GROUP_ID"), "text", r.p("CONTENT"), null, "");
			for (Req.Upload u : r.files) send(db, r.uid(), null, r.p("GROUP_ID"), kind(r), "", u, r.p("DURATION"));
			r.json(Shell.status("ok", "发送成功"));
		});
		OaServer.Handler forward = r -> {
			JsonObject m = db.get("im_msg", r.p("msg_id"));
			if (m == null || !sees(db, m, r.uid())) {
				r.json(Shell.status("failed", "消息不存在"));
				return;
			}
			for (String u : r.p("user_uid").split(",")) {
				if (db.user(u.trim()) == null) continue;
				JsonObject c = m.deepCopy();
				c.remove("group");
				c.remove("read_by");
				c.remove("deleted_by");
				c.addProperty("from", r.uid());
				c.addProperty("to", u.trim());
				stamp(c);
				db.insert("im_msg", "msg_id", c);
			}
			r.json(Shell.status("ok", "转发成功"));
		};
		s.on("url_weixun_personal_forward", forward);
		s.on("url_weixun_group_forward", forward);
		s.on("personal_msg_manage_url", r -> {
			String a = r.p("A"), peer = r.p("user_uid");
			if (a.equals("info")) {
				JsonObject u = db.user(peer);
				JsonObject o = u == null ? new JsonObject() : detail(db, u, r.user);
				o.addProperty("is_top", Db.in(r.user, "top", peer) ? "1" : "0");
				o.addProperty("status", u == null ? "failed" : "ok");
				r.json(o);
				return;
			}
			if (a.equals("delete")) {
				JsonObject m = db.get("im_msg", r.p("msg_id"));
				if (m != null && sees(db, m, r.uid())) Db.addTo(m, "deleted_by", r.uid());
			} else if (a.equals("clear")) {
				for (JsonObject m : db.t("im_msg")) if (with(m, r.uid(), peer, false)) Db.addTo(m, "deleted_by", r.uid());
			} else if (a.equals("top")) {
				Db.addTo(r.user, "top", peer);
			} else if (a.equals("nottop") && r.user.has("top")) {
				r.user.getAsJsonArray("top").remove(new JsonPrimitive(peer));
			}
			r.json(Shell.status("ok", "操作成功"));
		});
		s.on("group_msg_manage_url", r -> {
			JsonObject m = db.get("im_msg", r.p("msg_id"));
			if (m != null && sees(db, m, r.uid())) Db.addTo(m, "deleted_by", r.uid());
			r.json(Shell.status(m == null ? "failed" : "ok", m == null ? "消息不存在" : "删除成功"));
		});
		s.on("set_frequentContacts_url", r -> {
			String u = r.p("user_id");
			if (Db.in(r.user, "frequent", u)) r.user.getAsJsonArray("frequent").remove(new JsonPrimitive(u));
			else if (db.user(u) != null) Db.addTo(r.user, "frequent", u);
			r.json(Shell.status("ok", "操作成功"));
		});
		s.on("url_group_manage", r -> r.json(group(db, r)));

		// 旧版会话列表
		s.on("url_message", r -> {
			JsonObject o = new JsonObject();
			JsonArray data = new JsonArray();
			for (JsonObject u : db.t("users")) {
				if (u.equals(r.user)) continue;
				JsonObject last = null;
				for (JsonObject m : db.t("im_msg")) if (sees(db, m, r.uid()) && with(m, r.uid(), Db.s(u, "uid"), false)) last = m;
				if (last == null) continue;
				JsonObject d = new JsonObject();
				d.addProperty("user_uid", Db.s(u, "uid"));
				d.addProperty("user_name", Db.s(u, "user_name"));
				d.addProperty("read_flag", unreadWith(db, r.uid(), Db.s(u, "uid"), false) == 0 ? "1" : "0");
				d.addProperty("time", Db.s(last, "send_time"));
				d.addProperty("avatar", "/mobile/default/avatar/" + Db.s(u, "uid") + ".png");
				d.addProperty("msg", Db.s(last, "content"));
				d.addProperty("t", Db.s(last, "timestamp"));
				d.addProperty("online", "0");
				d.addProperty("last_timestamps", Db.s(last, "timestamp"));
				data.add(d);
			}
			o.addProperty("update_time", Db.now());
			o.add("data", data);
			r.json(o);
		});
	}

	// ---------------- 微讯内部 ----------------

	private static String kind(Req r) {
		String c = r.p("MSG_CATE");
		return c.isEmpty() ? "voice" : c;
	}

	private static void stamp(JsonObject m) {
		long now = Math.max(System.currentTimeMillis(), lastTs + 1);
		lastTs = now;
		m.addProperty("timestamp", String.valueOf(now));
		m.addProperty("send_time", Db.now());
	}

	static JsonObject send(Db db, String from, String to, String group, String kind, String content, Req.Upload file, String duration) {
		JsonObject m = new JsonObject();
		m.addProperty("from", from);
		if (to != null) m.addProperty("to", to);
		if (group != null) m.addProperty("group", group);
		m.addProperty("kind", kind);
		m.addProperty("content", content);
		m.addProperty("duration", duration);
		stamp(m);
		Db.addTo(m, "read_by", from);
		db.insert("im_msg", "msg_id", m);
		if (file != null) {
			JsonObject a = db.addFile("im", Db.s(m, "msg_id"), file.name, file.data, from);
			m.addProperty("file_id", Db.s(a, "file_id"));
			if (content.isEmpty()) m.addProperty("content", file.name);
		}
		return m;
	}

	/** uid 能看见的消息（单聊双方或群成员，且未被他删除或清空） */
	private static boolean sees(Db db, JsonObject m, String uid) {
		if (Db.in(m, "deleted_by", uid)) return false;
		if (m.has("group")) {
			JsonObject g = db.get("im_group", Db.s(m, "group"));
			if (g == null || !Db.in(g, "members", uid)) return false;
			return !g.has("cleared") || Req.num(Db.s(g.getAsJsonObject("cleared"), uid)) < Req.num(Db.s(m, "timestamp"));
		}
		return Db.s(m, "from").equals(uid) || Db.s(m, "to").equals(uid);
	}

	private static boolean with(JsonObject m, String uid, String peer, boolean group) {
		if (group) return Db.s(m, "group").equals(peer);
		if (m.has("group")) return false;
		return Db.s(m, "from").equals(uid) && Db.s(m, "to").equals(peer) || Db.s(m, "from").equals(peer) && Db.s(m, "to").equals(uid);
	}

	private static int unreadWith(Db db, String uid, String peer, boolean group) {
		int n = 0;
		for (JsonObject m : db.t("im_msg")) if (sees(db, m, uid) && with(m, uid, peer, group) && !Db.in(m, "read_by", uid)) n++;
		return n;
	}

	/** 微讯未读总数（主界面角标 message） */
	static int unread(Db db, String uid) {
		int n = 0;
		for (JsonObject m : db.t("im_msg")) if (sees(db, m, uid) && !Db.in(m, "read_by", uid)) n++;
		return n;
	}

	private static JsonObject view(Db db, JsonObject m, String uid) {
		String from = Db.s(m, "from"), kind = Db.s(m, "kind");
		JsonObject o = new JsonObject();
		o.addProperty("msg_id", Db.s(m, "msg_id"));
		o.addProperty("user_uid", from);
		o.addProperty("user_name", db.userName(from));
		o.addProperty("content", Db.s(m, "content"));
		o.addProperty("send_time", Db.s(m, "send_time"));
		o.addProperty("avatar", "/mobile/default/avatar/" + from + ".png");
		o.addProperty("msg_type_name", kind);
		o.addProperty("msg_from", from.equals(uid) ? "1" : "0");
		o.addProperty("isvoicemsg", kind.equals("voice") ? "1" : kind.equals("image") ? "2" : kind.equals("file") ? "3" : "0");
		JsonObject a = m.has("file_id") ? db.get("attach", Db.s(m, "file_id")) : null;
		JsonObject f = a == null ? null : Db.fileView(a, false);
		o.addProperty("attachment_url", f == null ? "" : Db.s(f, "file_url"));
		o.addProperty("attachment_name", f == null ? "" : Db.s(f, "file_name"));
		o.addProperty("attachment_exp", f == null ? "" : Db.s(f, "file_ext"));
		o.addProperty("attachment_size", f == null ? "" : Db.s(f, "file_size"));
		o.addProperty("duration", Db.s(m, "duration"));
		o.addProperty("timestamp", Db.s(m, "timestamp"));
		return o;
	}

	private static JsonObject group(Db db, Req r) {
		String a = r.p("A");
		JsonObject g = db.get("im_group", r.p("group_id"));
		if (a.equals("create")) {
			JsonObject n = new JsonObject();
			n.addProperty("name", r.p("group_name").trim().isEmpty() ? "新建群组" : r.p("group_name").trim());
			n.addProperty("subject", "");
			n.addProperty("introduction", "");
			n.addProperty("remark", "");
			n.addProperty("owner", r.uid());
			Db.addTo(n, "members", r.uid());
			for (String u : r.p("group_uid").split(",")) if (db.user(u.trim()) != null) Db.addTo(n, "members", u.trim());
			db.insert("im_group", "id", n);
			JsonObject o = Shell.status("ok", "创建成功");
			o.addProperty("group_id", Db.s(n, "id"));
			return o;
		}
		if (g == null || !Db.in(g, "members", r.uid())) return Shell.status("failed", "群组不存在");
		boolean owner = Db.s(g, "owner").equals(r.uid());
		switch (a) {
		case "info": {
			JsonObject o = new JsonObject();
			o.addProperty("status", "ok");
			o.addProperty("group_id", Db.s(g, "id"));
			o.addProperty("group_name", Db.s(g, "name"));
			o.addProperty("group_user_num", String.valueOf(g.getAsJsonArray("members").size()));
			o.addProperty("group_introduction", Db.s(g, "introduction"));
			o.addProperty("group_subject", Db.s(g, "subject"));
			o.addProperty("remark", Db.s(g, "remark"));
			o.addProperty("is_group_mamage", owner ? "1" : "0");
			o.addProperty("is_top", Db.in(g, "top_by", r.uid()) ? "1" : "0");
			JsonArray users = new JsonArray();
			for (JsonElement e : g.getAsJsonArray("members")) {
				JsonObject u = new JsonObject();
				u.addProperty("id", e.getAsString());
				u.addProperty("name", db.userName(e.getAsString()));
				u.addProperty("avatar", "/mobile/default/avatar/" + e.getAsString() + ".png");
				users.add(u);
			}
			o.add("user_list", users);
			return o;
		}
		case "adduser":
			for (String u : r.p("group_uid").split(",")) if (db.user(u.trim()) != null) Db.addTo(g, "members", u.trim());
			return Shell.status("ok", "添加成功");
		case "removeuser":
			if (!owner) return Shell.status("failed", "只有群主可以移除成员");
			for (String u : r.p("group_uid").split(","))
				if (!u.trim().equals(r.uid())) g.getAsJsonArray("members").remove(new JsonPrimitive(u.trim()));
			return Shell.status("ok", "移除成功");
		case "update":
			if (!owner) return Shell.status("failed", "只有群主可以修改群资料");
			g.addProperty("name", r.p("group_name"));
			g.addProperty("subject", r.p("group_subject"));
			g.addProperty("introduction", r.p("group_introduction"));
			g.addProperty("remark", r.p("remark"));
			return Shell.status("ok", "修改成功");
		case "deletegroup":
			if (!owner) return Shell.status("failed", "只有群主可以解散群组");
			db.t("im_group").remove(g);
			return Shell.status("ok", "群组已解散");
		case "deleteuser":
			g.getAsJsonArray("members").remove(new JsonPrimitive(r.uid()));
			return Shell.status("ok", "已退出群组");
		case "top":
			Db.addTo(g, "top_by", r.uid());
			return Shell.status("ok", "已置顶");
		case "nottop":
			if (g.has("top_by")) g.getAsJsonArray("top_by").remove(new JsonPrimitive(r.uid()));
			return Shell.status("ok", "已取消置顶");
		case "clearmsg":
			if (!g.has("cleared")) g.add("cleared", new JsonObject());
			g.getAsJsonObject("cleared").addProperty(r.uid(), String.valueOf(Math.max(System.currentTimeMillis(), lastTs)));
			return Shell.status("ok", "已清空");
		default:
			return Shell.status("failed", "未知操作");
		}
	}

	// ---------------- 人员 ----------------

	private static void listOrNodata(Req r, List<JsonObject> l) throws Exception {
		if (l.isEmpty()) r.jstr("NODATA");
		else r.json(Workflow.toArray(l));
	}

	private static String shortName(String name) {
		return name.length() <= 2 ? name : name.substring(name.length() - 2);
	}

	private static JsonObject contact(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Db.s(u, "uid"));
		o.addProperty("user_name", Db.s(u, "user_name"));
		o.addProperty("short_name", shortName(Db.s(u, "user_name")));
		return o;
	}

	static JsonObject brief(Db db, JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("user_uid", Db.s(u, "uid"));
		o.addProperty("user_id", Db.s(u, "user_id"));
		o.addProperty("user_name", Db.s(u, "user_name"));
		o.addProperty("priv_name", Db.s(u, "priv_name"));
		o.addProperty("dept_name", db.deptName(Db.s(u, "dept_id")));
		return o;
	}

	static JsonObject detail(Db db, JsonObject u, JsonObject viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", Db.s(u, "uid"));
		o.addProperty("avatar", "/mobile/default/avatar/" + Db.s(u, "uid") + ".png");
		o.addProperty("user_name", Db.s(u, "user_name"));
		o.addProperty("dept_name", db.deptName(Db.s(u, "dept_id")));
		o.addProperty("sex", Db.s(u, "sex"));
		o.addProperty("user_priv", Db.s(u, "priv_name"));
		o.addProperty("priv_name", Db.s(u, "priv_name"));
		o.addProperty("position", Db.s(u, "position"));
		for (String k : new String[] { "oicq_no", "tel_no_dept", "mobile_no", "email", "signature" }) o.addProperty(k, Db.s(u, k));
		o.addProperty("top_contact", Db.in(viewer, "frequent", Db.s(u, "uid")) ? "1" : "0");
		o.addProperty("whitelist", "1");
		return o;
	}

	private static int level(Db db, JsonObject d) {
		int n = 0;
		while (d != null && !"0".equals(Db.s(d, "parent")) && n < 20) {
			d = db.get("depts", Db.s(d, "parent"));
			n++;
		}
		return n;
	}

	private static String deptLong(Db db, String id) {
		JsonObject d = db.get("depts", id);
		if (d == null) return "";
		String p = Db.s(d, "parent");
		return "0".equals(p) ? Db.s(d, "dept_name") : deptLong(db, p) + "/" + Db.s(d, "dept_name");
	}

	/**
	 * 组织树 XML：&lt;org&gt; 下每个部门和人员一个 &lt;node id pid name type&gt;，type "d" 为部门、"u" 为人员；
	 * 人员节点的 id 是 uid，部门节点的 id 是 10000 + dept_id（同一编号空间里不与 uid 冲突）。
	 */
	static String orgXml(Db db) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<org>\n");
		for (JsonObject d : db.t("depts")) {
			String p = Db.s(d, "parent");
			b.append("<node id=\"").append(10000 + Req.num(Db.s(d, "dept_id"))).append("\" pid=\"")
					.append("0".equals(p) ? "0" : String.valueOf(10000 + Req.num(p))).append("\" name=\"")
					.append(Page.esc(Db.s(d, "dept_name"))).append("\" type=\"d\"/>\n");
		}
		for (JsonObject u : db.t("users"))
			b.append("<node id=\"").append(Db.s(u, "uid")).append("\" pid=\"").append(10000 + Req.num(Db.s(u, "dept_id")))
					.append("\" name=\"").append(Page.esc(Db.s(u, "user_name"))).append("\" type=\"u\" user_id=\"")
					.append(Page.esc(Db.s(u, "user_id"))).append("\"/>\n");
		return b.append("</org>\n").toString();
	}
}
