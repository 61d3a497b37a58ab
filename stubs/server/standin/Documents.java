package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文：模板（doc_template，带办理步骤）与公文（doc）。公文按步骤转交，办结后分发给模板的 dispatch 人员签收、
 * 给 piyue 人员批阅。正文是一份附件（模块 document_main），可下载和回传。
 */
final class Documents {

	static final String[][] TABS = { { "form", "表单" }, { "doc", "正文" }, { "flow", "流程" }, { "comment", "评论" },
			{ "attachment", "附件" }, { "relations", "相关文档" } };

	static void install(final OaServer s) {
		final Db db = s.db;

		s.at("/mobile/document/getNum", r -> {
			String u = r.uid();
			JsonObject o = new JsonObject();
			o.addProperty("todo", String.valueOf(list(db, u, "todo").size()));
			o.addProperty("agent", String.valueOf(list(db, u, "agent").size()));
			o.addProperty("unread", String.valueOf(list(db, u, "unread").size()));
			o.addProperty("unsignread", String.valueOf(list(db, u, "waitpiyue").size()));
			o.addProperty("draft", String.valueOf(list(db, u, "draft").size()));
			r.json(o);
		});
		s.on("url_document_todo", r -> listReply(r, db, "todo"));
		s.on("url_document_over", r -> listReply(r, db, "over"));
		s.on("url_document_draft", r -> listReply(r, db, "draft"));
		s.on("url_document_alreadyread", r -> listReply(r, db, "alreadyread"));
		s.on("url_document_agent", r -> listReply(r, db, "agent"));
		s.on("url_document_wait_piyue", r -> listReply(r, db, "waitpiyue"));
		s.on("url_document_alreadysign", r -> listReply(r, db, "alreadysign"));
		s.on("url_document_already_piyue", r -> listReply(r, db, "alreadypiyue"));
		// 待阅（documentlist_unread 直接用此路径）
		s.at("/mobile/document/unread", r -> listReply(r, db, "unread"));
		s.on("doc_relations_list_url", r -> {
			JsonObject d = db.get("doc", r.p("q_id"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : list(db, r.uid(), "all"))
				if (d != null && o != d && Db.s(o, "template").equals(Db.s(d, "template"))) l.add(item(db, o, r.uid()));
			r.page(l);
		});

		s.on("url_document_new_list", r -> {
			String folder = r.p("Q_ID").isEmpty() ? "0" : r.p("Q_ID");
			String dept = Db.s(r.user, "dept_id");
			JsonObject cur = db.get("doc_category", folder);
			String parent = cur == null ? "0" : Db.s(cur, "parent_id");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : db.t("doc_category")) {
				if (!Db.s(c, "parent_id").equals(folder)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(c, "q_id"));
				o.addProperty("file_type", "folder");
				o.addProperty("name", Db.s(c, "name"));
				o.addProperty("category_id", folder);
				o.addProperty("parent_id", parent);
				l.add(o);
			}
			for (JsonObject t : db.t("doc_template")) {
				if (!Db.s(t, "category").equals(folder)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(t, "q_id"));
				o.addProperty("file_type", "template");
				o.addProperty("name", Db.s(t, "name"));
				o.addProperty("category_id", folder);
				o.addProperty("parent_id", parent);
				o.addProperty("org_id", dept);
				o.addProperty("org_name", db.deptName(dept));
				l.add(o);
			}
			// NewDocumentList 比较的是不带引号的 NODATA
			if (l.isEmpty()) r.text("NODATA");
			else r.json(Workflow.toArray(l));
		});
		s.on("url_document_create", r -> {
			JsonObject t = db.get("doc_template", r.p("TYPE_ID"));
			JsonObject o = new JsonObject();
			if (t == null || r.p("DOC_TITLE").trim().isEmpty()) {
				o.addProperty("status", "error");
				o.addProperty("msg", t == null ? "模板不存在" : "标题不能为空");
				r.json(o);
				return;
			}
			JsonObject d = Workflow.newRun(db, t, r.p("DOC_TITLE").trim(), r.uid(), "doc");
			d.addProperty("template", Db.s(t, "q_id"));
			d.addProperty("doc_title", r.p("DOC_TITLE").trim());
			d.addProperty("type", Db.s(t, "type"));
			d.addProperty("doc_num", r.p("DOC_NUM"));
			d.addProperty("begin_dept", r.p("BEGIN_DEPT"));
			d.addProperty("urgent_level", "普通");
			String id = Db.s(d, "q_id");
			for (Req.Upload u : r.files("Document[main_doc]")) db.addFile("document_main", id, u.name, u.data, r.uid());
			for (Req.Upload u : r.files("Document[attachment]")) db.addFile("document", id, u.name, u.data, r.uid());
			o.addProperty("status", "ok");
			o.addProperty("detail_url", handleUrl(d));
			o.addProperty("document_id", id);
			o.add("tabShow", tabs());
			r.json(o);
		});

		// 办理页与阅读页
		s.at("/mobile/document/handle", r -> {
			JsonObject d = db.get("doc", r.seg("id"));
			if (d == null) r.html(new Page("公文").h("p", "公文不存在或已删除").html());
			else if (r.has("ACTION")) r.json(act(s, db, d, r));
			else r.html(page(db, d, r.uid()));
		});
		s.at("/mobile/document/read", r -> {
			JsonObject d = db.get("doc", r.seg("id"));
			if (d == null) r.html(new Page("公文").h("p", "公文不存在或已删除").html());
			else if (r.has("ACTION")) r.json(act(s, db, d, r));
			else {
				// 待阅的人打开即为已阅
				if (Db.in(d, "to_read", r.uid())) Db.addTo(d, "read", r.uid());
				r.html(page(db, d, r.uid()));
			}
		});
		s.at("/mobile/document/total", r -> {
			String by = r.seg("type").isEmpty() ? "type" : r.seg("type");
			java.util.Map<String, Integer> n = new java.util.TreeMap<String, Integer>();
			for (JsonObject d : db.t("doc")) {
				String k = by.equals("org") ? db.deptName(Db.s(d, "begin_dept")) : by.equals("year")
						? Db.s(d, "create_time").substring(0, 4) : by.equals("user") ? db.userName(Db.s(d, "create_uid")) : Db.s(d, "type");
				n.put(k, n.containsKey(k) ? n.get(k) + 1 : 1);
			}
			Page p = new Page("公文统计");
			StringBuilder t = new StringBuilder("<table border=\"1\"><tr><th>分类</th><th>数量</th></tr>");
			for (java.util.Map.Entry<String, Integer> e : n.entrySet()) {
				t.append("<tr><td>").append(Page.esc(e.getKey())).append("</td><td>");
				if ("bar".equals(r.seg("viewType")))
					t.append("<div style=\"background:#4a90d9;width:").append(e.getValue() * 30).append("px\">&nbsp;</div>");
				t.append(e.getValue()).append("</td></tr>");
			}
			r.html(p.raw(t.append("</table>").toString()).html());
		});

		// 正文：新版（?P=&id=）回复文件信息，旧版（/id/<q>）回复标题与下载地址
		s.at("/mobile/document/downloadurl", r -> {
			boolean legacy = !r.seg("id").isEmpty();
			String id = legacy ? r.seg("id") : r.p("id");
			JsonObject d = db.get("doc", id);
			List<JsonObject> main = db.files("document_main", id);
			if (d == null || main.isEmpty()) {
				r.jstr("NODATA");
				return;
			}
			JsonObject f = Db.fileView(main.get(0), false);
			JsonObject o = new JsonObject();
			if (legacy) {
				o.addProperty("doc_title", Db.s(d, "doc_title"));
				o.addProperty("thumbnail_url", "/mobile/default/icon/doc" + id + ".png");
				o.addProperty("main_url", Db.s(f, "file_url"));
				o.addProperty("aip_url", Db.s(f, "file_url"));
			} else {
				boolean edit = "handle".equals(r.p("type")) && Db.s(d, "handler").equals(r.uid());
				o.addProperty("edit_priv", edit);
				o.addProperty("file_ext", Db.s(f, "file_ext"));
				o.addProperty("file_name", Db.s(f, "file_name"));
				o.addProperty("file_url", Db.s(f, "file_url"));
				o.addProperty("has_aip", false);
				o.addProperty("seal_priv", edit);
				o.addProperty("write_priv", edit);
				o.addProperty("upload_url", Db.s(f, "upload_url"));
				o.addProperty("download_priv", "true");
				o.addProperty("file_size", Db.s(f, "file_size"));
			}
			r.json(o);
		});
		// 批注后的正文回传
		s.on("url_upload_document", r -> {
			List<JsonObject> main = db.files("document_main", r.seg("id"));
			if (main.isEmpty() || r.files.isEmpty()) {
				r.json(Shell.code2("error", "上传失败"));
				return;
			}
			db.blobs.put(Db.s(main.get(0), "file_id"), r.files.get(0).data);
			main.get(0).addProperty("file_size", String.valueOf(r.files.get(0).data.length));
			r.json(Shell.code2("ok", "上传成功"));
		});

		Workflow.shared(s, "document", "doc");
		s.on("doc_attachment_delete_url", r -> r.json(Workflow.deleteFile(db, r, "document")));
		s.on("doc_delete_comment_url", r -> r.json(Workflow.deleteComment(db, r)));
		s.on("doc_attachment_upload_url", r -> {
			for (Req.Upload u : r.files("Document[attachment]")) db.addFile("document", r.p("id"), u.name, u.data, r.uid());
			JsonObject o = new JsonObject();
			o.addProperty("result", "ok");
			r.json(o);
		});
	}

	static JsonArray tabs() {
		JsonArray a = new JsonArray();
		for (String[] t : TABS) {
			JsonObject o = new JsonObject();
			o.addProperty("key", t[0]);
			o.addProperty("value", t[1]);
			a.add(o);
		}
		return a;
	}

	static String handleUrl(JsonObject d) {
		return "/mobile/document/handle/id/" + Db.s(d, "q_id");
	}

	/** 某人某一类的公文：todo draft over agent alreadysign unread alreadyread waitpiyue alreadypiyue all */
	static List<JsonObject> list(Db db, String uid, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject d : Db.newestFirst(db.t("doc"))) {
			boolean todo = Db.s(d, "status").equals("index") && Db.s(d, "handler").equals(uid);
			boolean draft = todo && d.get("step").getAsInt() == 0 && Db.s(d, "create_uid").equals(uid);
			boolean over = !todo && handled(d, uid);
			boolean ok;
			switch (kind) {
			case "todo": ok = todo; break;
			case "draft": ok = draft; break;
			case "over": ok = over; break;
			case "agent": ok = Db.in(d, "to_sign", uid); break;
			case "alreadysign": ok = Db.in(d, "signed", uid); break;
			case "unread": ok = Db.in(d, "to_read", uid) && !Db.in(d, "read", uid); break;
			case "alreadyread": ok = Db.in(d, "read", uid); break;
			case "waitpiyue": ok = Db.in(d, "to_piyue", uid); break;
			case "alreadypiyue": ok = Db.in(d, "piyued", uid); break;
			default: ok = todo || over || Db.in(d, "signed", uid) || Db.in(d, "to_sign", uid) || Db.in(d, "read", uid);
			}
			if (ok) l.add(d);
		}
		return l;
	}

	private static boolean handled(JsonObject d, String uid) {
		if (Db.s(d, "create_uid").equals(uid)) return true;
		for (JsonElement e : d.getAsJsonArray("history")) {
			JsonObject h = e.getAsJsonObject();
			if (Db.s(h, "uid").equals(uid) && !Db.s(h, "end_time").isEmpty()) return true;
		}
		return false;
	}

	/** 列表回复；RUN_ID / RUN_NAME 为查询条件；拆分应用（/mobile/custom/index/id/<应用>）配了模板时只列该模板的公文 */
	static void listReply(Req r, Db db, String kind) throws Exception {
		JsonObject app = r.path.startsWith("/mobile/custom/") ? db.get("apps", r.seg("id")) : null;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject d : list(db, r.uid(), kind)) {
			if (app != null && app.has("template") && !Db.s(d, "template").equals(Db.s(app, "template"))) continue;
			if (!r.p("RUN_ID").isEmpty() && !Db.s(d, "q_id").equals(r.p("RUN_ID").trim())) continue;
			if (!r.p("RUN_NAME").isEmpty() && !Db.s(d, "doc_title").contains(r.p("RUN_NAME").trim())) continue;
			l.add(item(db, d, r.uid()));
		}
		r.page(l);
	}

	/** 各公文列表共用的条目（待办类与签收类的字段都在） */
	static JsonObject item(Db db, JsonObject d, String uid) {
		String id = Db.s(d, "q_id");
		boolean todo = Db.s(d, "status").equals("index") && Db.s(d, "handler").equals(uid);
		JsonObject o = new JsonObject();
		o.addProperty("q_id", id);
		o.addProperty("doc_title", Db.s(d, "doc_title"));
		o.addProperty("subject", Db.s(d, "doc_title"));
		o.addProperty("type", Db.s(d, "type"));
		o.addProperty("detail_url", todo ? handleUrl(d) : "/mobile/document/read/id/" + id);
		o.addProperty("thumbnailUrl", "/mobile/default/icon/doc" + id + ".png");
		o.add("tabconfig", tabs());
		o.addProperty("urgent_level", Db.s(d, "urgent_level"));
		o.addProperty("urgent_level_color", "普通".equals(Db.s(d, "urgent_level")) ? "#333333" : "#e02020");
		o.addProperty("read_flag", Db.in(d, "read", uid) ? "1" : "0");
		o.addProperty("send_time", Db.s(d, "create_time"));
		o.addProperty("from_name", db.userName(Db.s(d, "create_uid")));
		o.addProperty("from_user_id", Db.s(d, "create_uid"));
		o.addProperty("has_attachment", db.files("document", id).isEmpty() ? "0" : "1");
		o.addProperty("subject_color", "");
		return o;
	}

	/** 页面动作：save turn rollback（办理人）；sign 签收、piyue 批阅（分发对象） */
	static JsonObject act(OaServer s, Db db, JsonObject d, Req r) {
		String a = r.p("ACTION"), uid = r.uid();
		if (a.equals("sign")) {
			if (!Db.in(d, "to_sign", uid)) return Page.reply("无需签收", true);
			d.getAsJsonArray("to_sign").remove(new com.google.gson.JsonPrimitive(uid));
			Db.addTo(d, "signed", uid);
			Db.addTo(d, "read", uid);
			return Page.reply("已签收", true);
		}
		if (a.equals("piyue")) {
			if (!Db.in(d, "to_piyue", uid)) return Page.reply("无需批阅", true);
			if (!r.p("OPINION").trim().isEmpty())
				Workflow.addComment(db, "document", Db.s(d, "q_id"), uid, r.p("OPINION").trim(), "批阅");
			d.getAsJsonArray("to_piyue").remove(new com.google.gson.JsonPrimitive(uid));
			Db.addTo(d, "piyued", uid);
			Db.addTo(d, "read", uid);
			return Page.reply("已批阅", true);
		}
		if (!Db.s(d, "status").equals("index") || !Db.s(d, "handler").equals(uid)) return Page.reply("您不是当前步骤的办理人", true);
		JsonObject t = db.get("doc_template", Db.s(d, "template"));
		int step = d.get("step").getAsInt();
		if (step == 0 && r.has("doc_title") && !r.p("doc_title").trim().isEmpty()) {
			d.addProperty("doc_title", r.p("doc_title").trim());
			d.addProperty("process_name", r.p("doc_title").trim());
		}
		if (step == 0 && r.has("doc_num")) d.addProperty("doc_num", r.p("doc_num"));
		if (a.equals("save")) return Page.reply("已保存", false);
		String opinion = r.p("OPINION").trim();
		if (!opinion.isEmpty()) Workflow.addComment(db, "document", Db.s(d, "q_id"), uid, opinion, Workflow.stepName(db, d));
		JsonArray hist = d.getAsJsonArray("history");
		hist.get(hist.size() - 1).getAsJsonObject().addProperty("end_time", Db.now());
		if (a.equals("rollback") && step > 0) {
			Workflow.enter(db, d, t, step - 1);
			s.remind(Db.s(d, "handler"), uid, "document", "公文被退回：" + Db.s(d, "doc_title"), handleUrl(d));
			return Page.reply("已退回上一步", true);
		}
		if (step + 1 < Workflow.steps(t).size()) {
			Workflow.enter(db, d, t, step + 1);
			s.remind(Db.s(d, "handler"), uid, "document", "请办理公文：" + Db.s(d, "doc_title"), handleUrl(d));
			return Page.reply("已转交：" + db.userName(Db.s(d, "handler")), true);
		}
		// 办结：分发签收和批阅
		d.addProperty("status", "over");
		d.addProperty("handler", "");
		String read = "/mobile/document/read/id/" + Db.s(d, "q_id");
		for (JsonObject u : db.t("users")) {
			String id = Db.s(u, "uid");
			if (Db.in(t, "piyue", id)) {
				Db.addTo(d, "to_piyue", id);
				s.remind(id, uid, "document", "请批阅公文：" + Db.s(d, "doc_title"), read);
			} else if (!id.equals(Db.s(d, "create_uid"))) {
				Db.addTo(d, "to_sign", id);
				Db.addTo(d, "to_read", id);
				s.remind(id, uid, "document", "请签收公文：" + Db.s(d, "doc_title"), read);
			}
		}
		return Page.reply("已办结并分发", true);
	}

	static String page(Db db, JsonObject d, String uid) {
		String id = Db.s(d, "q_id");
		JsonObject t = db.get("doc_template", Db.s(d, "template"));
		boolean mine = Db.s(d, "status").equals("index") && Db.s(d, "handler").equals(uid);
		int step = d.get("step").getAsInt();
		Page p = new Page(Db.s(d, "doc_title"));
		p.h("h3", Db.s(d, "doc_title"));
		p.line("文号", Db.s(d, "doc_num")).line("类型", Db.s(d, "type")).line("拟稿部门", db.deptName(Db.s(d, "begin_dept")))
				.line("拟稿人", db.userName(Db.s(d, "create_uid"))).line("拟稿时间", Db.s(d, "create_time"))
				.line("状态", Db.s(d, "status").equals("over") ? "已办结" : Workflow.stepName(db, d) + "（" + db.userName(Db.s(d, "handler")) + "）");
		Workflow.seals(p, d);
		p.action("/mobile/document/handle/id/" + id);
		if (mine) {
			if (step == 0) {
				p.field("标题", "doc_title", Db.s(d, "doc_title"), false, true);
				p.field("文号", "doc_num", Db.s(d, "doc_num"), false, true);
			}
			p.field("办理意见", "OPINION", "", true, true);
			// documentview2 把第一项当作标题栏按钮的名字，其余各项放进它弹出的菜单
			p.opt("办理", "menu");
			p.opt(step + 1 >= Workflow.steps(t).size() ? "办结" : "转交下一步", "turn").opt("保存", "save");
			if (step > 0) p.opt("退回", "rollback");
			p.attachPriv(true, true);
			p.raw(Workflow.tools(db, "document", id, uid));
		} else if (Db.in(d, "to_piyue", uid)) {
			p.field("批阅意见", "OPINION", "", true, true);
			p.opt("批阅完毕", "piyue");
		} else if (Db.in(d, "to_sign", uid)) {
			p.opt("签收", "sign");
		}
		p.files(db.files("document", id), mine);
		return p.html();
	}
}
