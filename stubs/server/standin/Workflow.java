package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流：流程分类与定义（wf_category、wf_flow）、流程实例（wf_run）。实例逐步转交，每步的经办人来自流程定义；
 * 表单页（WebView）上的"保存 / 转交 / 回退"经 M.page.run 提交到 handle 地址。评论、附件、流程记录、会签、盖章和
 * 表单上传也在这里，公文和信息报送共用。
 */
final class Workflow {

	static void install(final OaServer s) {
		final Db db = s.db;

		s.at("/mobile/workflow/getNum", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("index", String.valueOf(todo(db, r.uid()).size()));
			o.addProperty("over", String.valueOf(done(db, r.uid()).size()));
			r.json(o);
		});
		s.on("url_work_flow", r -> runList(r, db, r.p("FTYPE"), null));

		s.on("url_work_category", r -> {
			// 每条都带当前文件夹（category_id）和它的上级（parent_id），客户端据此返回上一级
			String folder = r.p("Q_ID").isEmpty() ? "0" : r.p("Q_ID");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : db.t("wf_category")) {
				if (!Db.s(c, "parent_id").equals(folder)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(c, "q_id"));
				o.addProperty("file_type", "folder");
				o.addProperty("name", Db.s(c, "name"));
				o.addProperty("category_id", folder);
				o.addProperty("parent_id", parentOf(db, folder));
				l.add(o);
			}
			for (JsonObject f : db.t("wf_flow")) {
				if (!Db.s(f, "category").equals(folder)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(f, "q_id"));
				o.addProperty("file_type", "flow");
				o.addProperty("name", Db.s(f, "name"));
				o.addProperty("category_id", folder);
				o.addProperty("parent_id", parentOf(db, folder));
				l.add(o);
			}
			// new_workflow_list 进入空文件夹时比较的是不带引号的 NODATA
			if (l.isEmpty()) r.text("NODATA");
			else r.json(toArray(l));
		});
		s.on("url_getworkflowname", r -> {
			JsonObject f = db.get("wf_flow", r.p("id"));
			JsonArray a = new JsonArray();
			a.add(f == null ? "FALSE" : Db.s(f, "name") + "(" + Db.today() + " " + Db.s(r.user, "user_name") + ")");
			r.json(a);
		});
		s.on("url_new_workflow", r -> {
			JsonObject f = db.get("wf_flow", r.p("APPLICATION_ID"));
			JsonObject o = new JsonObject();
			if (f == null || r.p("PROCESS_NAME").trim().isEmpty()) {
				o.addProperty("status", "ERROR");
				o.addProperty("detail_url", f == null ? "流程不存在" : "名称不能为空");
			} else {
				JsonObject run = newRun(db, f, r.p("PROCESS_NAME").trim(), r.uid(), null);
				o.addProperty("status", "OK");
				o.addProperty("detail_url", todoUrl(run));
			}
			r.json(o);
		});

		// 表单页：GET 显示，带 ACTION 的 POST 是页面动作
		s.at("/mobile/workflow/handle", r -> {
			JsonObject run = db.get("wf_run", r.seg("id"));
			if (run == null) {
				r.html(new Page("工作流").h("p", "工作不存在或已删除").html());
			} else if (r.has("ACTION")) {
				r.json(act(s, db, run, r));
			} else {
				r.html(formPage(db, run, r.uid(), true));
			}
		});
		s.at("/mobile/workflow/view", r -> {
			JsonObject run = db.get("wf_run", r.seg("id"));
			r.html(run == null ? new Page("工作流").h("p", "工作不存在或已删除").html() : formPage(db, run, r.uid(), false));
		});

		shared(s, "workflow", "wf_run");
		s.on("workflow_attachment_delete_url", r -> r.json(deleteFile(db, r, "workflow")));
		s.on("workflow_delete_comment_url", r -> r.json(deleteComment(db, r)));
		s.on("workflow_attachment_upload_url", r -> {
			for (Req.Upload u : r.files("WfRtApplication")) db.addFile("workflow", r.p("id"), u.name, u.data, r.uid());
			JsonObject o = new JsonObject();
			o.addProperty("result", "ok");
			r.json(o);
		});

		// 表单页发起的上传（附件、图片、语音）：MODULE 与 DATA_ID 指明挂到哪条记录
		OaServer.Handler formUpload = r -> {
			for (Req.Upload u : r.files) db.addFile(r.p("MODULE"), r.p("DATA_ID"), u.name, u.data, r.uid());
			r.text(r.files.isEmpty() ? "error" : "ok");
		};
		s.on("form_attachment_upload_url", formUpload);
		s.on("form_picture_upload_url", formUpload);
		s.on("doc_upload_voice_url", formUpload);
		// 手写签批图片：挂到表单所在记录
		OaServer.Handler signature = r -> {
			String module = r.p("FORM_ID").isEmpty() ? "workflow" : r.p("FORM_ID");
			for (Req.Upload u : r.files) db.addFile(module, r.p("DATA_ID"), u.name, u.data, r.uid());
			r.text(r.files.isEmpty() ? "error" : "ok");
		};
		s.on("url_upload_signature", signature);
		s.at("/form/html/countersignSignature", signature);
		// 会签：意见成为评论，语音和签名图片成为附件
		s.on("sign_data_upload_url", r -> {
			String module = r.p("FORM_ID"), ref = r.p("DATA_ID");
			addComment(db, module, ref, r.uid(), r.p("SIGN_CONTENT"), "会签");
			for (Req.Upload u : r.files) db.addFile(module, ref, u.name, u.data, r.uid());
			r.json(Shell.code("200", "提交成功"));
		});

		// 常用语
		s.on("phrase_book_url", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject p : phrases(db, r.uid())) a.add(Db.s(p, "content"));
			r.json(a);
		});
		s.on("phrase_list_url", r -> r.json(toArray(phrases(db, r.uid()))));
		s.on("create_phrase_url", r -> {
			JsonObject p = new JsonObject();
			p.addProperty("uid", r.uid());
			p.addProperty("content", r.p("content"));
			db.insert("phrase", "q_id", p);
			r.json(okCode());
		});
		s.on("edit_phrase_url", r -> {
			JsonObject p = db.get("phrase", r.p("q_id"));
			boolean own = p != null && Db.s(p, "uid").equals(r.uid());
			if (own) p.addProperty("content", r.p("content"));
			r.json(own ? okCode() : Shell.code("error", "常用语不存在"));
		});
		s.on("delete_phrase_url", r -> {
			JsonObject p = db.get("phrase", r.p("q_id"));
			boolean own = p != null && Db.s(p, "uid").equals(r.uid());
			if (own) db.t("phrase").remove(p);
			r.json(own ? okCode() : Shell.code("error", "常用语不存在"));
		});
	}

	/** 工作流与公文共有的评论、流程记录、附件列表和盖章接口：/mobile/<module>/... */
	static void shared(final OaServer s, final String module, final String table) {
		final Db db = s.db;
		final String base = "/mobile/" + module;
		s.at(base + "/attachmentlist", r -> {
			String id = r.seg("id").isEmpty() ? r.p("id") : r.seg("id");
			JsonObject rec = db.get(table, id);
			boolean edit = rec != null && "handle".equals(r.p("type")) && Db.s(rec, "handler").equals(r.uid());
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : db.files(module, id)) {
				JsonObject v = Db.fileView(a, edit);
				// 附件列表里的权限写作 "true"/"false"（表单页 docFormAttachData 里才是 "1"/"0"）
				v.addProperty("edit_priv", String.valueOf(edit));
				v.addProperty("download_priv", "true");
				// 附件行的小图：图片用其本身，其他文件用按扩展名的图标
				if (Db.s(v, "image_url").isEmpty()) v.addProperty("image_url", "/mobile/default/icon/file_" + Db.s(v, "file_ext") + ".png");
				l.add(v);
			}
			r.page(l);
		});
		s.at(base + "/commentlist", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : Db.newestFirst(db.t("comment"))) {
				if (!Db.s(c, "module").equals(module) || !Db.s(c, "ref").equals(r.seg("id"))) continue;
				JsonObject o = c.deepCopy();
				o.addProperty("user_name", db.userName(Db.s(c, "uid")));
				o.addProperty("user_avatar", "/mobile/default/avatar/" + Db.s(c, "uid") + ".png");
				o.addProperty("is_create", Db.s(c, "uid").equals(r.uid()) ? "1" : "0");
				l.add(o);
			}
			r.page(l);
		});
		s.at(base + "/createcomment", r -> {
			JsonObject o = new JsonObject();
			JsonObject rec = db.get(table, r.seg("id"));
			if (rec == null || r.p("CONTENT").trim().isEmpty()) {
				o.addProperty("type", "error");
				o.addProperty("content", rec == null ? "记录不存在" : "评论内容不能为空");
			} else {
				addComment(db, module, r.seg("id"), r.uid(), r.p("CONTENT").trim(), stepName(db, rec));
				o.addProperty("type", "success");
				o.addProperty("content", "评论成功");
			}
			r.json(o);
		});
		s.at(base + "/flowlist", r -> {
			JsonObject rec = db.get(table, r.seg("id"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (rec != null && rec.has("history")) {
				for (JsonElement e : rec.getAsJsonArray("history")) {
					JsonObject h = e.getAsJsonObject().deepCopy();
					h.addProperty("task_user", db.userName(Db.s(h, "uid")));
					h.addProperty("task_time", Db.s(h, "end_time").isEmpty() ? "办理中" : "已办结");
					l.add(0, h);
				}
			}
			r.page(l);
		});
		OaServer.Handler seal = r -> {
			JsonObject rec = db.get(table, r.p("DATA_ID"));
			if (rec == null || r.p("seal_pic").isEmpty()) {
				r.text("FALSE");
				return;
			}
			JsonObject o = new JsonObject();
			o.addProperty("item", r.p("ITEM_ID"));
			o.addProperty("seal_pic", r.p("seal_pic"));
			o.addProperty("uid", r.uid());
			o.addProperty("time", Db.now());
			if (!rec.has("seals")) rec.add("seals", new JsonArray());
			rec.getAsJsonArray("seals").add(o);
			r.text("OK");
		};
		s.at(base + "/saveseal", seal);
		s.at(base + "/SaveCountersignSeal", seal);
	}

	// ---------------- 流程实例 ----------------

	static JsonObject newRun(Db db, JsonObject flow, String name, String uid, String table) {
		JsonObject run = new JsonObject();
		run.addProperty("flow_id", Db.s(flow, "q_id"));
		run.addProperty("process_name", name);
		run.addProperty("create_uid", uid);
		run.addProperty("create_time", Db.now());
		run.addProperty("status", "index");
		run.add("fields", new JsonObject());
		run.add("history", new JsonArray());
		db.insert(table == null ? "wf_run" : table, "q_id", run);
		enter(db, run, flow, 0);
		return run;
	}

	/** 进入第 step 步：经办人为步骤定义的 user（"creator" 为发起人） */
	static void enter(Db db, JsonObject run, JsonObject flow, int step) {
		JsonObject st = steps(flow).get(step).getAsJsonObject();
		String u = Db.s(st, "user");
		// "creator" 为发起人，"field:X" 为实例字段 X 里的 uid（如考勤申请所选的审批人）
		String handler = u.equals("creator") ? Db.s(run, "create_uid")
				: u.startsWith("field:") ? Db.s(run.getAsJsonObject("fields"), u.substring(6)) : u;
		run.addProperty("step", step);
		run.addProperty("handler", handler);
		JsonObject h = new JsonObject();
		h.addProperty("task_num", String.valueOf(step + 1));
		h.addProperty("task_name", Db.s(st, "name"));
		h.addProperty("uid", handler);
		h.addProperty("start_time", Db.now());
		h.addProperty("end_time", "");
		run.getAsJsonArray("history").add(h);
	}

	static JsonArray steps(JsonObject flow) {
		return flow.getAsJsonArray("steps");
	}

	static String stepName(Db db, JsonObject rec) {
		JsonArray h = rec.has("history") ? rec.getAsJsonArray("history") : new JsonArray();
		return h.size() == 0 ? "" : Db.s(h.get(h.size() - 1).getAsJsonObject(), "task_name");
	}

	static String todoUrl(JsonObject run) {
		// 以 /action/index 结尾：查询结果（work_flow_searchresult）按最后一段是否为 index 区分待办与已办
		return "/mobile/workflow/handle/id/" + Db.s(run, "q_id") + "/processId/" + (run.get("step").getAsInt() + 1) + "/action/index";
	}

	static JsonObject flowOf(Db db, JsonObject run) {
		return db.get("wf_flow", Db.s(run, "flow_id"));
	}

	static List<JsonObject> todo(Db db, String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject run : Db.newestFirst(db.t("wf_run")))
			if (Db.s(run, "status").equals("index") && Db.s(run, "handler").equals(uid)) l.add(run);
		return l;
	}

	/** 经手过（办过某一步、不在当前待办里）的实例 */
	static List<JsonObject> done(Db db, String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject run : Db.newestFirst(db.t("wf_run"))) {
			if (Db.s(run, "status").equals("index") && Db.s(run, "handler").equals(uid)) continue;
			boolean mine = Db.s(run, "create_uid").equals(uid);
			for (JsonElement e : run.getAsJsonArray("history")) {
				JsonObject h = e.getAsJsonObject();
				if (Db.s(h, "uid").equals(uid) && !Db.s(h, "end_time").isEmpty()) mine = true;
			}
			if (mine) l.add(run);
		}
		return l;
	}

	/** 待办（index）或已办（over）列表；RUN_ID / RUN_NAME 为查询条件；app 为拆分应用时只列其中的流程 */
	static void runList(Req r, Db db, String ftype, JsonObject app) throws Exception {
		List<JsonObject> src;
		if (ftype.equals("index")) src = todo(db, r.uid());
		else if (ftype.equals("over")) src = done(db, r.uid());
		else {
			src = todo(db, r.uid());
			src.addAll(done(db, r.uid()));
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject run : src) {
			if (app != null && app.has("flows") && !Db.in(app, "flows", Db.s(run, "flow_id"))) continue;
			if (!r.p("RUN_ID").isEmpty() && !Db.s(run, "q_id").equals(r.p("RUN_ID").trim())) continue;
			if (!r.p("RUN_NAME").isEmpty() && !Db.s(run, "process_name").contains(r.p("RUN_NAME").trim())) continue;
			l.add(item(db, run, r.uid()));
		}
		r.page(l);
	}

	static JsonObject item(Db db, JsonObject run, String uid) {
		JsonObject o = new JsonObject();
		boolean todo = Db.s(run, "status").equals("index") && Db.s(run, "handler").equals(uid);
		o.addProperty("q_id", Db.s(run, "q_id"));
		o.addProperty("process_name", Db.s(run, "process_name"));
		o.addProperty("create_time", Db.s(run, "create_time"));
		o.addProperty("create_user", db.userName(Db.s(run, "create_uid")));
		o.addProperty("detail_url", todo ? todoUrl(run) : "/mobile/workflow/view/id/" + Db.s(run, "q_id"));
		return o;
	}

	/** 表单页动作：save 保存，turn 转交下一步（最后一步办结），rollback 退回上一步 */
	static JsonObject act(OaServer s, Db db, JsonObject run, Req r) {
		if (!Db.s(run, "status").equals("index") || !Db.s(run, "handler").equals(r.uid()))
			return Page.reply("您不是当前步骤的经办人", true);
		JsonObject flow = flowOf(db, run);
		int step = run.get("step").getAsInt();
		if (step == 0) {
			for (JsonElement e : flow.getAsJsonArray("fields")) {
				String k = Db.s(e.getAsJsonObject(), "name");
				if (r.has(k)) run.getAsJsonObject("fields").addProperty(k, r.p(k));
			}
		}
		String a = r.p("ACTION");
		if (a.equals("save")) return Page.reply("已保存", false);
		if (!a.equals("turn") && !a.equals("refuse") && !a.equals("rollback")) return Page.reply("未知操作：" + a, false);
		String opinion = r.p("OPINION").trim();
		if (!opinion.isEmpty()) addComment(db, "workflow", Db.s(run, "q_id"), r.uid(), opinion, stepName(db, run));
		JsonArray hist = run.getAsJsonArray("history");
		hist.get(hist.size() - 1).getAsJsonObject().addProperty("end_time", Db.now());
		if (a.equals("refuse") && "1".equals(Db.s(flow, "refusable"))) {
			run.addProperty("status", "over");
			run.addProperty("handler", "");
			run.addProperty("result", "refused");
			s.remind(Db.s(run, "create_uid"), r.uid(), "workflow", "申请未获批准：" + Db.s(run, "process_name"),
					"/mobile/workflow/view/id/" + Db.s(run, "q_id"));
			return Page.reply("已办结（不同意）", true);
		}
		if (a.equals("rollback") && step > 0) {
			enter(db, run, flow, step - 1);
			s.remind(Db.s(run, "handler"), r.uid(), "workflow", "工作被退回：" + Db.s(run, "process_name"), todoUrl(run));
			return Page.reply("已退回上一步", true);
		}
		if (step + 1 >= steps(flow).size()) {
			run.addProperty("status", "over");
			run.addProperty("handler", "");
			s.remind(Db.s(run, "create_uid"), r.uid(), "workflow", "工作已办结：" + Db.s(run, "process_name"),
					"/mobile/workflow/view/id/" + Db.s(run, "q_id"));
			return Page.reply("已办结", true);
		}
		enter(db, run, flow, step + 1);
		s.remind(Db.s(run, "handler"), r.uid(), "workflow", "请办理工作：" + Db.s(run, "process_name"), todoUrl(run));
		return Page.reply("已转交：" + stepName(db, run) + "（" + db.userName(Db.s(run, "handler")) + "）", true);
	}

	static String formPage(Db db, JsonObject run, String uid, boolean handle) {
		JsonObject flow = flowOf(db, run);
		String id = Db.s(run, "q_id");
		boolean mine = handle && Db.s(run, "status").equals("index") && Db.s(run, "handler").equals(uid);
		int step = run.get("step").getAsInt();
		Page p = new Page(Db.s(run, "process_name"));
		p.h("h3", Db.s(run, "process_name"));
		p.line("流水号", id).line("流程", Db.s(flow, "name")).line("发起人", db.userName(Db.s(run, "create_uid")))
				.line("当前步骤", Db.s(run, "status").equals("over") ? ("refused".equals(Db.s(run, "result")) ? "已办结（不同意）" : "已办结") : stepName(db, run) + "（" + db.userName(Db.s(run, "handler")) + "）");
		for (JsonElement e : flow.getAsJsonArray("fields")) {
			JsonObject f = e.getAsJsonObject();
			String k = Db.s(f, "name");
			p.field(Db.s(f, "label"), k, Db.s(run.getAsJsonObject("fields"), k), "1".equals(Db.s(f, "multiline")), mine && step == 0);
			if (mine && step == 0 && "date".equals(Db.s(f, "type")))
				p.raw("<button type=\"button\" onclick=\"Android.mobileSelectDate('" + k + "','date')\">选择日期</button>");
		}
		seals(p, run);
		if (mine) {
			p.field("办理意见", "OPINION", "", true, true);
			p.action("/mobile/workflow/handle/id/" + id);
			// 多个动作时 work_flowview2 把第一项当作标题栏按钮的名字，其余各项放进它弹出的菜单
			p.opt("办理", "menu");
			p.opt(step + 1 >= steps(flow).size() ? "办结" : "转交下一步", "turn").opt("保存", "save");
			if (step > 0 && "1".equals(Db.s(flow, "refusable"))) p.opt("不同意", "refuse");
			else if (step > 0) p.opt("退回", "rollback");
			p.attachPriv(true, true);
			p.raw(tools(db, "workflow", id, uid));
		}
		p.files(db.files("workflow", id), mine);
		return p.html();
	}

	/** 表单页上的签章区 */
	static void seals(Page p, JsonObject rec) {
		if (!rec.has("seals")) return;
		for (JsonElement e : rec.getAsJsonArray("seals")) {
			JsonObject o = e.getAsJsonObject();
			p.raw("<p>签章：<img src=\"" + Page.esc(Db.s(o, "seal_pic")) + "\" height=\"48\"/> " + Page.esc(Db.s(o, "time")) + "</p>");
		}
	}

	/** 表单页工具：上传附件、拍照、语音、盖章、会签（调用 Android 桥） */
	static String tools(Db db, String module, String id, String uid) {
		JsonArray seals = new JsonArray();
		JsonObject u = db.user(uid);
		if (u != null && u.has("seals")) seals = u.getAsJsonArray("seals");
		String bind = Page.esc(seals.toString().replace("'", "\\'"));
		JsonObject sign = new JsonObject();
		for (String k : new String[] { "DATA_ID", "FORM_ID", "ITEM_ID", "TASK_PK", "KEY_ID", "SIGN_ORDER", "SIGN_CONTENT" })
			sign.addProperty(k, "");
		sign.addProperty("DATA_ID", id);
		sign.addProperty("FORM_ID", module);
		sign.addProperty("ITEM_ID", "SIGN");
		String args = "'" + id + "','" + module + "','ATTACH','" + module + "',''";
		return "<p>"
				+ "<button type=\"button\" onclick=\"Android.mobile_Uploadattachments(" + args + ")\">上传附件</button> "
				+ "<button type=\"button\" onclick=\"Android.mobile_Uploadimage(" + args + ")\">拍照上传</button> "
				+ "<button type=\"button\" onclick=\"Android.mobile_Voice(" + args + ")\">语音</button> "
				+ (seals.size() > 0 ? "<button type=\"button\" onclick=\"Android.ElectronicSignature('" + module + "','" + id
						+ "','SEAL','" + bind + "')\">盖章</button> " : "")
				+ "<button type=\"button\" onclick=\"Android.mobile_CountersignVoice('" + Page.esc(sign.toString()) + "')\">会签</button>"
				+ "</p>";
	}

	// ---------------- 评论、附件 ----------------

	static void addComment(Db db, String module, String ref, String uid, String content, String task) {
		JsonObject c = new JsonObject();
		c.addProperty("module", module);
		c.addProperty("ref", ref);
		c.addProperty("uid", uid);
		c.addProperty("content", content);
		c.addProperty("create_time", Db.now());
		c.addProperty("task", task);
		db.insert("comment", "comment_id", c);
	}

	static JsonObject deleteFile(Db db, Req r, String module) {
		JsonObject a = db.get("attach", r.p("file_id"));
		JsonObject o = new JsonObject();
		boolean ok = a != null && Db.s(a, "module").equals(module) && Db.s(a, "uid").equals(r.uid());
		if (ok) {
			db.t("attach").remove(a);
			db.blobs.remove(Db.s(a, "file_id"));
		}
		o.addProperty("result", ok ? "ok" : "error");
		return o;
	}

	static JsonObject deleteComment(Db db, Req r) {
		JsonObject c = db.get("comment", r.p("comment_id"));
		JsonObject o = new JsonObject();
		boolean ok = c != null && Db.s(c, "uid").equals(r.uid());
		if (ok) db.t("comment").remove(c);
		o.addProperty("result", ok ? "ok" : "error");
		return o;
	}

	private static List<JsonObject> phrases(Db db, String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : db.t("phrase")) if (Db.s(p, "uid").equals(uid)) l.add(p);
		return l;
	}

	private static JsonObject okCode() {
		JsonObject o = new JsonObject();
		o.addProperty("code", "ok");
		return o;
	}

	private static String parentOf(Db db, String folder) {
		JsonObject c = db.get("wf_category", folder);
		return c == null ? "0" : Db.s(c, "parent_id");
	}

	static JsonArray toArray(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}
}
