package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** 登录、注销、找回密码、主界面角标、事务提醒、拆分应用、图片与附件下载、NTKO 授权（总是拒绝）。 */
final class Shell {

	/** R.array.gridtexts 的内置模块，按序号 0..24 */
	static final String[] GRID = { "email", "notify", "workflow", "news", "calendar", "diary", "file", "address",
			"weather", "user", "document", "timeline", "supervise", "qrcode", "collect", "meeting", "schedule",
			"accident", "illegal", "footprint", "attendance", "periodical", "bbs", "weather2", "note" };
	static final String[] TITLES = { "电子邮件", "公告通知", "工作流", "新闻", "日程安排", "工作日志", "文件柜", "通讯簿",
			"天气预报", "人员查询", "公文", "大事记", "督查督办", "扫一扫", "信息报送", "会议", "领导日程", "事故处理", "违停处理",
			"足迹", "考勤", "期刊", "讨论区", "天气", "便签" };

	/** 手机号 -> 短信验证码（短信网关的替身：验证码打印在服务器输出里） */
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	static void install(final OaServer s) {
		final Db db = s.db;

		s.openOn("url_login", r -> {
			JsonObject u = db.userByLogin(r.p("USERNAME"));
			JsonObject o = new JsonObject();
			if (u == null || !Db.s(u, "password").equals(r.p("PASSWORD"))) {
				o.addProperty("status", "NO");
				r.json(o);
				return;
			}
			String uid = Db.s(u, "uid");
			o.addProperty("status", "YES");
			o.addProperty("uid", uid);
			o.addProperty("session_id", s.login(u));
			o.addProperty("login_user_name", Db.s(u, "user_name"));
			o.addProperty("td_myoa_version", OaServer.VERSION);
			o.addProperty("im_host", hostOf(r));
			o.addProperty("im_port", 0);
			o.addProperty("login_func_str", String.join(",", GRID));
			o.addProperty("app_title", Db.s(db.settings, "app_title"));
			o.addProperty("has_newversion", "false");
			o.addProperty("download_url", "");
			o.addProperty("secure_key", "0");
			o.add("user_app", apps(db));
			o.addProperty("logo_url", "/mobile/default/logo.png");
			o.addProperty("logo_md5", md5(OaServer.png("logo", 64)));
			o.addProperty("components", "accident,illegal,footprint,attendance");
			o.addProperty("push_alias", Db.s(u, "user_id"));
			// 在线编辑 SDK 的授权序列号：替身不发任何序列号
			o.addProperty("authorization_code", "");
			o.addProperty("mute_notification", "0");
			o.addProperty("mobile_online_edit", "1");
			JsonObject alert = db.settings.has("alert") ? db.settings.getAsJsonObject("alert").deepCopy() : new JsonObject();
			for (String k : new String[] { "alert_show", "alert_title", "alert_content", "alert_button", "alert_icon",
					"alert_content_align" })
				if (!alert.has(k)) alert.addProperty(k, k.equals("alert_show") || k.equals("alert_content_align") ? "0" : "");
			o.add("alert", alert);
			r.json(o);
		});

		OaServer.Handler logout = r -> {
			String sid = r.cookies.get(OaServer.SESSION);
			if (sid != null) s.sessions.remove(sid);
			r.text("OK");
		};
		s.openOn("login_out_url", logout);
		s.openAt("/mobile/default/logout", logout);
		// 只在从未调用的 ispirittab.logout() 里用到：下线
		s.on("LOGIN_UID", logout);

		s.openOn("is_show_forgetpwd_url", r -> r.json(code("200", "")));
		s.openOn("send_sms_code_url", r -> {
			String mobile = r.p("mobile");
			if (byMobile(db, mobile) == null) {
				r.json(code("-1", "该手机号未绑定用户"));
				return;
			}
			String c = String.format("%06d", new Random().nextInt(1000000));
			smsCodes.put(mobile, c);
			System.out.println("[stand-in SMS] " + mobile + ": " + c);
			r.json(code("200", "验证码已发送"));
		});
		s.openOn("reset_password_url", r -> {
			String mobile = r.p("user_id"), c = smsCodes.get(mobile);
			JsonObject u = byMobile(db, mobile);
			if (u == null || c == null || !c.equals(r.p("sms_code"))) {
				r.json(code("-1", "验证码错误"));
			} else if (r.p("password").isEmpty() || !r.p("password").equals(r.p("password_confirm"))) {
				r.json(code("-2", "两次输入的密码不一致"));
			} else {
				u.addProperty("password", r.p("password"));
				smsCodes.remove(mobile);
				r.json(code("200", "密码已重置"));
			}
		});
		s.openAt("/mobile/default/Upgrade", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("code", "NO");
			o.addProperty("url", "");
			r.json(o);
		});

		OaServer.Handler count = r -> {
			String uid = r.uid();
			JsonObject m = new JsonObject();
			m.addProperty("email", String.valueOf(Mail.unread(db, uid)));
			m.addProperty("notify", String.valueOf(Reading.unread(db, "notify", uid)));
			m.addProperty("news", String.valueOf(Reading.unread(db, "news", uid)));
			m.addProperty("workflow", String.valueOf(Workflow.todo(db, uid).size()));
			m.addProperty("document", String.valueOf(Documents.list(db, uid, "todo").size()));
			m.addProperty("meeting", String.valueOf(Meetings.unread(db, uid)));
			m.addProperty("message", String.valueOf(People.unread(db, uid)));
			JsonObject o = new JsonObject();
			o.addProperty("last_update", String.valueOf(System.currentTimeMillis() / 1000));
			JsonArray a = new JsonArray();
			a.add(m);
			o.add("module", a);
			r.json(o);
		};
		s.at("/mobile/default/count", count);
		s.on("corner_count_url", count);

		s.on("sms_url", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : Db.newestFirst(db.t("sms"))) if (Db.s(o, "to").equals(r.uid())) l.add(o);
			r.page(l);
		});
		s.on("sms_read_url", r -> {
			JsonObject o = db.get("sms", r.p("ID"));
			if (o != null && Db.s(o, "to").equals(r.uid())) o.addProperty("read", "1");
			r.text("OK");
		});

		// 拆分应用与自定义模块：/mobile/custom/index/id/<id>/action/index|over（即 split_app_todo_url / split_app_over_url）
		OaServer.Handler custom = r -> {
			JsonObject app = db.get("apps", r.seg("id"));
			String kind = app == null ? "" : Db.s(app, "detail_url");
			boolean over = "over".equals(r.seg("action"));
			if (kind.equals("custom_workflow")) {
				Workflow.runList(r, db, over ? "over" : "index", app);
			} else if (kind.equals("custom_document")) {
				Documents.listReply(r, db, over ? "over" : "todo");
			} else if (kind.equals("docinbox")) {
				Documents.listReply(r, db, over ? "alreadysign" : "agent");
			} else if (kind.equals("docread")) {
				Documents.listReply(r, db, over ? "alreadyread" : "unread");
			} else if (kind.equals("filepublic") || kind.equals("fileprivate")) {
				Reading.splitFiles(r, db, kind.equals("filepublic") ? "public" : "personal");
			} else {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject o : Db.newestFirst(db.t("custom")))
					if (app != null && Db.s(o, "app").equals(Db.s(app, "id"))) l.add(o);
				r.page(l);
			}
		};
		s.at("/mobile/custom/index", custom);
		s.on("split_app_todo_url", custom);
		s.on("split_app_over_url", custom);
		s.on("url_custom_workflow_data_url", r -> {
			JsonObject app = db.get("apps", r.p("func_id"));
			JsonArray flows = app == null || !app.has("flows") ? new JsonArray() : app.getAsJsonArray("flows");
			JsonObject o = new JsonObject();
			if (flows.size() == 1) {
				JsonObject f = db.get("wf_flow", flows.get(0).getAsString());
				// WorkflowTodoAndOverAct 先读 result（缺了就什么也不打开），不是 "list" 才取 q_id、name
				o.addProperty("result", "flow");
				o.addProperty("q_id", Db.s(f, "q_id"));
				o.addProperty("name", Db.s(f, "name"));
			} else {
				o.addProperty("result", "list");
			}
			r.json(o);
		});
		s.on("url_custom_document_data_url", r -> {
			JsonObject app = db.get("apps", r.p("func_id"));
			JsonObject o = new JsonObject();
			JsonObject t = app == null || !app.has("template") ? null : db.get("doc_template", Db.s(app, "template"));
			if (t != null) {
				// DocToDoAndOverActivity 先 getString("result")，单个模板也要带上
				o.addProperty("result", "one");
				o.addProperty("q_id", Db.s(t, "q_id"));
				o.addProperty("name", Db.s(t, "name"));
				o.addProperty("org_id", Db.s(r.user, "dept_id"));
				o.addProperty("org_name", db.deptName(Db.s(r.user, "dept_id")));
			} else {
				o.addProperty("result", "list");
			}
			r.json(o);
		});

		// 图片：模块图标、徽标、头像（登录页取徽标时可能还没有会话）
		s.openAt("/mobile/default/icon", r -> r.send(200, "image/png", OaServer.png(r.path, 72)));
		s.openAt("/mobile/default/logo.png", r -> r.send(200, "image/png", OaServer.png("logo", 64)));
		s.openAt("/mobile/default/avatar", r -> r.send(200, "image/png", OaServer.png(r.path, 64)));

		// 附件下载与在线编辑后的回传
		// 图片附件不带会话也给（看图页经 ImageLoader 取图，不带 cookie），其他附件要会话
		s.openAt("/mobile/default/download", r -> {
			JsonObject a = db.get("attach", r.seg("id"));
			byte[] data = a == null ? null : db.blobs.get(Db.s(a, "file_id"));
			if (data == null) {
				r.send(404, "text/plain", new byte[0]);
				return;
			}
			String name = Db.s(a, "file_name");
			if (r.user == null && !Db.isImage(name)) {
				r.html(OaServer.LOST);
				return;
			}
			r.ex.getResponseHeaders().set("Content-Disposition",
					"attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
			r.send(200, Db.isImage(name) ? "image/" + Db.ext(name).replace("jpg", "jpeg") : "application/octet-stream", data);
		});
		s.at("/mobile/default/upload", r -> {
			JsonObject a = db.get("attach", r.seg("id"));
			if (a == null || r.files.isEmpty()) {
				r.json(code2("error", "保存失败"));
				return;
			}
			byte[] data = r.files.get(0).data;
			db.blobs.put(Db.s(a, "file_id"), data);
			a.addProperty("file_size", String.valueOf(data.length));
			a.addProperty("time", Db.now());
			r.json(code2("ok", "保存成功"));
		});

		// NTKO/WPS 在线编辑授权：替身是授权服务器，从不放行
		s.on("check_ntko_liscense_url", r -> r.json(code("-1", "该设备未获授权")));
		s.on("ntko_list_url", r -> {
			JsonObject o = new JsonObject();
			JsonArray items = new JsonArray();
			for (JsonObject a : db.t("ntko")) if (Db.s(a, "user_id").equals(r.p("user_id"))) items.add(a);
			o.addProperty("status", items.size() == 0 ? "0" : "1");
			o.add("items", items);
			r.json(o);
		});
		s.on("apply_use_ntko_url", r -> {
			JsonObject a = new JsonObject();
			a.addProperty("user_id", r.p("user_id"));
			a.addProperty("imei", r.p("imei"));
			a.addProperty("device", r.p("device"));
			a.addProperty("apply_time", Db.now());
			a.addProperty("check_time", "");
			// 0 = 待审批；替身没有审批人，申请一直待审
			a.addProperty("status", "0");
			db.insert("ntko", "id", a);
			r.json(code("200", "申请已提交，等待审批"));
		});
		s.on("apply_unbind_ntko_url", r -> {
			List<JsonObject> gone = new ArrayList<JsonObject>();
			for (JsonObject a : db.t("ntko"))
				if (Db.s(a, "user_id").equals(r.p("user_id")) && Db.s(a, "imei").equals(r.p("imei"))) gone.add(a);
			db.t("ntko").removeAll(gone);
			r.json(code("200", gone.isEmpty() ? "没有绑定记录" : "已解除绑定"));
		});
	}

	/** 登录回复的 user_app：内置模块（app_type 2）在前，然后是种子里的拆分应用和通知分类 */
	static JsonArray apps(Db db) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < GRID.length; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(i));
			o.addProperty("title", TITLES[i]);
			o.addProperty("image_url", "/mobile/default/icon/" + GRID[i] + ".png");
			o.addProperty("detail_url", GRID[i]);
			o.addProperty("download_url", "");
			o.addProperty("update_time", "1");
			o.addProperty("app_type", "2");
			a.add(o);
		}
		for (JsonObject app : db.t("apps")) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "title", "detail_url", "app_type" }) o.addProperty(k, Db.s(app, k));
			o.addProperty("image_url", "/mobile/default/icon/app" + Db.s(app, "id") + ".png");
			o.addProperty("download_url", "");
			o.addProperty("update_time", "1");
			a.add(o);
		}
		return a;
	}

	static JsonObject code(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject code2(String code, String tips) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("tips", tips);
		return o;
	}

	static JsonObject status(String status, String tips) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("tips", tips);
		return o;
	}

	private static JsonObject byMobile(Db db, String mobile) {
		for (JsonObject u : db.t("users")) if (!mobile.isEmpty() && Db.s(u, "mobile_no").equals(mobile)) return u;
		return null;
	}

	private static String hostOf(Req r) {
		String h = r.ex.getRequestHeaders().getFirst("Host");
		if (h == null) return "";
		int i = h.lastIndexOf(':');
		return i > 0 ? h.substring(0, i) : h;
	}

	static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JsonArray arr(JsonElement... es) {
		JsonArray a = new JsonArray();
		for (JsonElement e : es) a.add(e);
		return a;
	}
}
