package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 阅读类模块：公告通知、新闻、大事记、督查督办、信息报送、期刊、讨论区（发帖、回帖），文件柜，天气。
 * 公告、新闻、督查按 readers 记录已读；详情页打开即已读。
 */
final class Reading {

	static void install(final OaServer s) {
		final Db db = s.db;

		// ---------------- 公告、新闻、大事记、督查 ----------------
		OaServer.Handler notify = r -> {
			String model = r.seg("model");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject n : sorted(db.t("notify")))
				if (model.isEmpty() || model.equals(Db.s(n, "model"))) l.add(bulletin(db, n, r.uid(), "notify"));
			r.page(l);
		};
		s.on("url_notify", notify);
		s.on("custome_notify_type_url", notify);
		s.on("url_news", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject n : sorted(db.t("news"))) l.add(bulletin(db, n, r.uid(), "news"));
			r.page(l);
		});
		s.on("url_timeline", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject t : Db.newestFirst(db.t("timeline"))) {
				JsonObject o = t.deepCopy();
				o.remove("content");
				o.addProperty("detail_url", "/mobile/timeline/view/id/" + Db.s(t, "q_id"));
				l.add(o);
			}
			r.page(l);
		});
		s.on("url_supervision", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject t : Db.newestFirst(db.t("supervision"))) {
				JsonObject o = bulletin(db, t, r.uid(), "supervision");
				o.addProperty("begin_time", Db.s(t, "begin_time"));
				o.addProperty("category", Db.s(t, "category"));
				l.add(o);
			}
			r.page(l);
		});
		for (final String m : new String[] { "notify", "news", "supervision" }) {
			s.at("/mobile/" + m + "/view", r -> {
				JsonObject n = db.get(m, r.seg("id"));
				if (n == null) {
					r.html(new Page("详情").h("p", "内容不存在或已删除").html());
					return;
				}
				String id = Db.s(n, "q_id");
				if (r.has("ACTION")) {
					// 督查督办：汇报进展
					boolean ok = !r.p("PROGRESS").trim().isEmpty();
					if (ok) Workflow.addComment(db, m, id, r.uid(), r.p("PROGRESS").trim(), "进展");
					r.json(Page.reply(ok ? "已汇报" : "请填写进展", false));
					return;
				}
				Db.addTo(n, "readers", r.uid());
				n.addProperty("clicks", String.valueOf(Math.max(0, Req.num(Db.s(n, "clicks"))) + 1));
				Page p = new Page(Db.s(n, "subject"));
				p.h("h3", Db.s(n, "subject")).line("发布人", db.userName(Db.s(n, "from")));
				if (m.equals("supervision"))
					p.line("类别", Db.s(n, "category")).line("期限", Db.s(n, "begin_time") + " 至 " + Db.s(n, "end_time"));
				else p.line("时间", Db.s(n, "send_time"));
				p.raw("<hr/>").text(Db.s(n, "content"));
				p.files(db.files(m, id), false);
				if (m.equals("supervision")) {
					for (JsonObject c : db.t("comment"))
						if (Db.s(c, "module").equals(m) && Db.s(c, "ref").equals(id))
							p.line(db.userName(Db.s(c, "uid")) + " " + Db.s(c, "create_time"), Db.s(c, "content"));
					p.field("进展情况", "PROGRESS", "", true, true).opt("汇报进展", "report").action("/mobile/supervision/view/id/" + id);
				}
				r.html(p.html());
			});
		}
		s.at("/mobile/timeline/view", r -> {
			JsonObject t = db.get("timeline", r.seg("id"));
			Page p = new Page(t == null ? "大事记" : Db.s(t, "title"));
			if (t == null) p.h("p", "内容不存在或已删除");
			else p.h("h3", Db.s(t, "title")).line("日期", Db.s(t, "event_date")).raw("<hr/>").text(Db.s(t, "content"));
			r.html(p.html());
		});

		// ---------------- 信息报送 ----------------
		s.on("url_collect", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : Db.newestFirst(db.t("collect"))) {
				if (!Db.s(c, "uid").equals(r.uid()) && !Db.s(c, "auditor").equals(r.uid()) && !"1".equals(Db.s(c, "submitted"))) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(c, "q_id"));
				o.addProperty("subject", Db.s(c, "subject"));
				o.addProperty("send_time", Db.s(c, "send_time"));
				o.addProperty("has_attachment", db.files("collect", Db.s(c, "q_id")).isEmpty() ? "0" : "1");
				o.addProperty("category", Db.s(db.settings.getAsJsonObject("collect_types"), Db.s(c, "category")));
				o.addProperty("detail_url", "/mobile/collect/view/id/" + Db.s(c, "q_id"));
				l.add(o);
			}
			r.page(l);
		});
		s.on("url_syscode", r -> {
			JsonObject o = db.settings.getAsJsonObject("collect_types").deepCopy();
			JsonObject audit = new JsonObject();
			for (JsonObject u : db.t("users")) if ("1".equals(Db.s(u, "auditor"))) audit.addProperty(Db.s(u, "uid"), Db.s(u, "user_name"));
			o.add("audit_user", audit);
			o.addProperty("user_workflow", Db.in(r.user, "use_workflow", "collect"));
			r.json(o);
		});
		s.on("url_newcollect", r -> {
			JsonObject o = new JsonObject();
			if (r.p("TITLE").trim().isEmpty()) {
				o.addProperty("code", "ERROR");
				o.addProperty("detail_url", "标题不能为空");
			} else {
				JsonObject c = new JsonObject();
				c.addProperty("uid", r.uid());
				c.addProperty("subject", r.p("TITLE").trim());
				c.addProperty("category", r.p("CATEGORY").isEmpty() ? "1" : r.p("CATEGORY"));
				c.addProperty("content", r.p("CONTENT"));
				c.addProperty("send_time", Db.now());
				// 不走流程的新建（newcollect）带审核人，直接上报给他；走流程的只有标题，在表单页里填写后上报
				boolean direct = r.has("AUDIT_USER");
				c.addProperty("submitted", direct ? "1" : "0");
				if (direct) c.addProperty("auditor", r.p("AUDIT_USER"));
				db.insert("collect", "q_id", c);
				if (direct && !r.p("AUDIT_USER").isEmpty())
					s.remind(r.p("AUDIT_USER"), r.uid(), "collect", "信息报送：" + Db.s(c, "subject"), "/mobile/collect/view/id/" + Db.s(c, "q_id"));
				o.addProperty("code", "OK");
				o.addProperty("detail_url", "/mobile/collect/view/id/" + Db.s(c, "q_id"));
			}
			r.json(o);
		});
		s.at("/mobile/collect/view", r -> {
			JsonObject c = db.get("collect", r.seg("id"));
			if (c == null) {
				r.html(new Page("信息报送").h("p", "信息不存在或已删除").html());
				return;
			}
			String id = Db.s(c, "q_id");
			boolean mine = Db.s(c, "uid").equals(r.uid()) && !"1".equals(Db.s(c, "submitted"));
			if (r.has("ACTION")) {
				if (!mine) {
					r.json(Page.reply("信息已上报，不能修改", true));
					return;
				}
				c.addProperty("content", r.p("CONTENT"));
				if (r.has("CATEGORY")) c.addProperty("category", r.p("CATEGORY"));
				if ("submit".equals(r.p("ACTION"))) {
					c.addProperty("submitted", "1");
					c.addProperty("send_time", Db.now());
					for (JsonObject u : db.t("users"))
						if ("1".equals(Db.s(u, "auditor"))) s.remind(Db.s(u, "uid"), r.uid(), "collect", "信息报送：" + Db.s(c, "subject"), "/mobile/collect/view/id/" + id);
					r.json(Page.reply("已上报", true));
				} else {
					r.json(Page.reply("已保存", false));
				}
				return;
			}
			Page p = new Page(Db.s(c, "subject"));
			p.h("h3", Db.s(c, "subject")).line("报送人", db.userName(Db.s(c, "uid"))).line("状态", "1".equals(Db.s(c, "submitted")) ? "已上报" : "草稿");
			p.field("类别（" + db.settings.getAsJsonObject("collect_types").toString().replaceAll("[{}\"]", "") + "）", "CATEGORY", Db.s(c, "category"), false, mine);
			p.field("内容", "CONTENT", Db.s(c, "content"), true, mine);
			if (mine) {
				p.opt("上报", "submit").opt("保存", "save").action("/mobile/collect/view/id/" + id);
				p.raw(Workflow.tools(db, "collect", id, r.uid()));
			}
			p.files(db.files("collect", id), false);
			r.html(p.html());
		});

		// ---------------- 期刊 ----------------
		s.on("url_periodical", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject p : Db.newestFirst(db.t("periodical"))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Db.s(p, "id"));
				o.addProperty("title", Db.s(p, "title"));
				o.addProperty("url", "/mobile/periodical/issues/id/" + Db.s(p, "id"));
				l.add(o);
			}
			r.page(l);
		});
		s.at("/mobile/periodical/issues", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : Db.newestFirst(db.files("periodical", r.seg("id")))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Db.s(a, "file_id"));
				o.addProperty("title", Db.s(a, "file_name"));
				o.addProperty("url", Db.s(Db.fileView(a, false), "file_url"));
				l.add(o);
			}
			r.page(l);
		});

		// ---------------- 讨论区 ----------------
		s.on("url_discuss_area_type_list", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : db.t("bbs_area")) {
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(a, "q_id"));
				o.addProperty("name", Db.s(a, "name"));
				o.addProperty("comment_url", "/mobile/bbs/cards/id/" + Db.s(a, "q_id"));
				l.add(o);
			}
			r.page(l);
		});
		s.at("/mobile/bbs/cards", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : Db.newestFirst(db.t("bbs_card"))) if (Db.s(c, "area").equals(r.seg("id"))) l.add(card(db, c));
			if ("getNew".equals(r.p("A")) && newer(l, r.p("LATEST_ID")) == 0) r.jstr("NONEWDATA");
			else r.page(l);
		});
		s.at("/mobile/bbs/card", r -> {
			JsonObject c = db.get("bbs_card", r.seg("id"));
			if (c == null) {
				r.html(new Page("讨论区").h("p", "帖子不存在或已删除").html());
				return;
			}
			String id = Db.s(c, "q_id");
			Page p = new Page(Db.s(c, "subject"));
			p.h("h3", Db.s(c, "subject")).line("作者", db.userName(Db.s(c, "uid"))).line("时间", Db.s(c, "create_time"))
					.raw("<hr/>").text(Db.s(c, "content"));
			pictures(p, db.files("bbs", id));
			p.files(db.files("bbs", id), false);
			for (JsonObject x : db.t("bbs_reply")) {
				if (!Db.s(x, "card").equals(id)) continue;
				p.raw("<hr/>").line(db.userName(Db.s(x, "uid")) + " " + Db.s(x, "create_time"), Db.s(x, "content"));
				pictures(p, db.files("bbs_reply", Db.s(x, "q_id")));
				p.files(db.files("bbs_reply", Db.s(x, "q_id")), false);
			}
			r.html(p.html());
		});
		// 发帖、回帖（客户端的发帖和回帖页缺失，接口由替身定义）
		s.on("url_bbs_post", r -> {
			if (db.get("bbs_area", r.p("AREA_ID")) == null || r.p("SUBJECT").trim().isEmpty()) {
				r.json(Shell.status("failed", "请选择版块并填写标题"));
				return;
			}
			JsonObject c = new JsonObject();
			c.addProperty("area", r.p("AREA_ID"));
			c.addProperty("uid", r.uid());
			c.addProperty("subject", r.p("SUBJECT").trim());
			c.addProperty("content", r.p("CONTENT"));
			c.addProperty("create_time", Db.now());
			db.insert("bbs_card", "q_id", c);
			for (Req.Upload u : r.files) db.addFile("bbs", Db.s(c, "q_id"), u.name, u.data, r.uid());
			JsonObject o = Shell.status("ok", "发帖成功");
			o.addProperty("q_id", Db.s(c, "q_id"));
			r.json(o);
		});
		s.on("url_bbs_reply", r -> {
			if (db.get("bbs_card", r.p("Q_ID")) == null || r.p("CONTENT").trim().isEmpty() && r.files.isEmpty()) {
				r.json(Shell.status("failed", "回复内容不能为空"));
				return;
			}
			JsonObject x = new JsonObject();
			x.addProperty("card", r.p("Q_ID"));
			x.addProperty("uid", r.uid());
			x.addProperty("content", r.p("CONTENT"));
			x.addProperty("create_time", Db.now());
			db.insert("bbs_reply", "q_id", x);
			for (Req.Upload u : r.files) db.addFile("bbs_reply", Db.s(x, "q_id"), u.name, u.data, r.uid());
			r.json(Shell.status("ok", "回复成功"));
		});

		// ---------------- 文件柜 ----------------
		s.on("url_file_folder", r -> {
			// 旧公共文件柜（publicfilelist）按 P_ID 取文件夹内容时不带 FTYPE
			String space = !r.p("FTYPE").isEmpty() ? r.p("FTYPE") : r.has("P_ID") ? "public" : "personal";
			String folder = r.has("P_ID") ? r.p("P_ID") : r.p("Q_ID").isEmpty() ? "0" : r.p("Q_ID");
			JsonObject f = db.get("file", folder);
			String parent = f == null ? "0" : Db.s(f, "parent");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : db.t("file")) {
				if (!Db.s(x, "space").equals(space) || !Db.s(x, "parent").equals(folder) || !canSee(x, r.uid())) continue;
				JsonObject o = fileItem(db, x);
				o.addProperty("now_sort", folder);
				o.addProperty("parent_sort", parent);
				l.add(o);
			}
			if (l.isEmpty()) r.jstr("NODATA");
			else r.json(Workflow.toArray(l));
		});
		OaServer.Handler fileView = r -> {
			String id = r.seg("Q_ID").isEmpty() ? r.p("CONTENT_ID") : r.seg("Q_ID");
			JsonObject f = db.get("file", id);
			if (f == null || !canSee(f, r.uid())) {
				r.html(new Page("文件柜").h("p", "文件不存在或无权查看").html());
				return;
			}
			Page p = new Page(Db.s(f, "name"));
			p.h("h3", Db.s(f, "name")).line("创建人", db.userName(Db.s(f, "uid"))).line("时间", Db.s(f, "send_time"))
					.raw("<hr/>").text(Db.s(f, "content"));
			p.files(db.files("file", id), Db.s(f, "uid").equals(r.uid()));
			r.html(p.html());
		};
		s.on("url_file_folderpersonal", fileView);
		s.on("url_file_folderpublic", fileView);

		// ---------------- 天气 ----------------
		s.on("url_weather2", r -> {
			if (r.has("TYPE")) {
				r.json(cities(db, r.p("CODE")));
				return;
			}
			JsonObject w = weather(db, r.p("CITY_NAME"));
			if (w == null) {
				r.text("query failed");
				return;
			}
			JsonArray a = new JsonArray();
			JsonObject now = w.getAsJsonObject("today").deepCopy();
			a.add(now);
			SimpleDateFormat f = new SimpleDateFormat("MM月dd日");
			Calendar c = Calendar.getInstance();
			for (JsonElement e : w.getAsJsonArray("days")) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				JsonObject d = e.getAsJsonObject().deepCopy();
				d.addProperty("date", f.format(c.getTime()));
				a.add(d);
			}
			r.json(a);
		});
		s.on("url_new_weather", r -> {
			if (r.has("TYPE")) {
				r.json(cities(db, r.p("CODE")));
				return;
			}
			JsonObject w = weather(db, r.p("CITY_NAME"));
			if (w == null) {
				r.text("query failed");
				return;
			}
			JsonObject t = w.getAsJsonObject("today");
			JsonObject obs = new JsonObject();
			obs.addProperty("icon", Integer.parseInt(Db.s(t, "img")));
			obs.addProperty("temperature", Db.s(t, "mtemperature"));
			obs.addProperty("windDirCompass", Db.s(t, "wind"));
			obs.addProperty("windSpeed", (int) Req.num(Db.s(w, "wind_speed")));
			obs.addProperty("phrase", Db.s(t, "weather"));
			JsonObject hourly = new JsonObject();
			JsonArray times = new JsonArray(), icons = new JsonArray(), temps = new JsonArray();
			// 逐时预报：种子里该城市的 hours（time 形如 2019-05-01T09:00:00）
			for (JsonElement e : w.getAsJsonArray("hours")) {
				JsonObject h = e.getAsJsonObject();
				times.add(Db.s(h, "time"));
				icons.add(Integer.parseInt(Db.s(h, "img")));
				temps.add((int) Req.num(Db.s(h, "temperature")));
			}
			hourly.add("processTime", times);
			hourly.add("icon", icons);
			hourly.add("temperature", temps);
			JsonObject daily = new JsonObject(), day = new JsonObject(), night = new JsonObject();
			JsonArray dow = new JsonArray(), dIcons = new JsonArray(), dTemps = new JsonArray(), nTemps = new JsonArray();
			Calendar d = Calendar.getInstance();
			// 逐日预报从今天起（客户端跳过第 0 项，即今天）
			JsonArray days = new JsonArray();
			days.add(t);
			days.addAll(w.getAsJsonArray("days"));
			d.add(Calendar.DAY_OF_MONTH, -1);
			for (JsonElement e : days) {
				d.add(Calendar.DAY_OF_MONTH, 1);
				JsonObject x = e.getAsJsonObject();
				dow.add(new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(d.getTime()));
				dIcons.add(Integer.parseInt(Db.s(x, "img")));
				String[] range = Db.s(x, "temperature").replace("℃", "").split("~");
				nTemps.add((int) Req.num(range[0]));
				dTemps.add((int) Req.num(range[range.length - 1]));
			}
			daily.add("dayOfWeek", dow);
			day.add("icon", dIcons);
			day.add("temperature", dTemps);
			night.add("temperature", nTemps);
			daily.add("day", day);
			daily.add("night", night);
			JsonObject o = new JsonObject();
			o.add("vt1observation", obs);
			o.add("vt1hourlyForecast", hourly);
			o.add("vt1dailyForecast", daily);
			r.json(o);
		});
		s.openOn("url_new_weather_icon_url", r -> r.send(200, "image/png", OaServer.png(r.path, 48)));
	}

	// ---------------- 公告、新闻 ----------------

	/** 置顶的在前，其余新到旧 */
	private static List<JsonObject> sorted(List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : Db.newestFirst(l)) if ("1".equals(Db.s(o, "top"))) out.add(o);
		for (JsonObject o : Db.newestFirst(l)) if (!"1".equals(Db.s(o, "top"))) out.add(o);
		return out;
	}

	private static JsonObject bulletin(Db db, JsonObject n, String uid, String module) {
		String id = Db.s(n, "q_id");
		JsonObject o = new JsonObject();
		o.addProperty("q_id", id);
		o.addProperty("read_flag", Db.in(n, "readers", uid) ? "1" : "0");
		o.addProperty("subject", Db.s(n, "subject"));
		o.addProperty("send_time", Db.s(n, "send_time"));
		o.addProperty("from_name", db.userName(Db.s(n, "from")));
		o.addProperty("has_attachment", db.files(module, id).isEmpty() ? "0" : "1");
		o.addProperty("top", "1".equals(Db.s(n, "top")) ? "1" : "0");
		o.addProperty("subject_color", Db.s(n, "subject_color"));
		o.addProperty("click_count", String.valueOf(Math.max(0, Req.num(Db.s(n, "clicks")))));
		o.addProperty("detail_url", "/mobile/" + module + "/view/id/" + id);
		return o;
	}

	static int unread(Db db, String module, String uid) {
		int n = 0;
		for (JsonObject o : db.t(module)) if (!Db.in(o, "readers", uid)) n++;
		return n;
	}

	// ---------------- 讨论区 ----------------

	private static JsonObject card(Db db, JsonObject c) {
		String id = Db.s(c, "q_id");
		JsonObject o = new JsonObject();
		o.addProperty("q_id", id);
		o.addProperty("subject", Db.s(c, "subject"));
		o.addProperty("create_user", db.userName(Db.s(c, "uid")));
		o.addProperty("create_time", Db.s(c, "create_time"));
		o.addProperty("has_attachment", db.files("bbs", id).isEmpty() ? "0" : "1");
		o.addProperty("url", "/mobile/bbs/card/id/" + id);
		return o;
	}

	private static int newer(List<JsonObject> l, String latest) {
		int n = 0;
		for (JsonObject o : l) if (Req.num(Db.id(o)) > Req.num(latest)) n++;
		return n;
	}

	/** 帖子里的图片：点击经 Android.controlPictureShowSize 放大 */
	private static void pictures(Page p, List<JsonObject> files) {
		for (JsonObject a : files) {
			if (!Db.isImage(Db.s(a, "file_name"))) continue;
			String url = Db.s(Db.fileView(a, false), "file_url");
			p.raw("<p><img src=\"" + url + "\" width=\"120\" onclick=\"Android.controlPictureShowSize('" + url + "')\"/></p>");
		}
	}

	// ---------------- 文件柜 ----------------

	private static boolean canSee(JsonObject f, String uid) {
		return !"personal".equals(Db.s(f, "space")) || Db.s(f, "uid").equals(uid);
	}

	private static JsonObject fileItem(Db db, JsonObject x) {
		boolean folder = "folder".equals(Db.s(x, "kind"));
		List<JsonObject> files = db.files("file", Db.s(x, "q_id"));
		JsonObject o = new JsonObject();
		o.addProperty("q_id", Db.s(x, "q_id"));
		o.addProperty("file_type", folder ? "folder" : "file");
		o.addProperty("name", Db.s(x, "name"));
		o.addProperty("send_time", Db.s(x, "send_time"));
		o.addProperty("file_ext", folder ? "" : files.isEmpty() ? "txt" : Db.ext(Db.s(files.get(0), "file_name")));
		o.addProperty("has_attachment", files.isEmpty() ? "0" : "1");
		o.addProperty("sort_id", "0");	// 文件柜的根：与 parent_id 相同即在顶层，客户端只给“返回主界面”
		o.addProperty("parent_id", Db.s(x, "parent"));
		return o;
	}

	/** 文件拆分应用与文件查询：某空间（或某文件夹）里的文件，FILE_NAME 为名称条件 */
	static void splitFiles(Req r, Db db, String space) throws Exception {
		String folder = r.p("Q_ID");
		String name = r.p("FILE_NAME").trim();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : Db.newestFirst(db.t("file"))) {
			if (!Db.s(x, "space").equals(space) || "folder".equals(Db.s(x, "kind")) || !canSee(x, r.uid())) continue;
			if (!folder.isEmpty() && !folder.equals("0") && !Db.s(x, "parent").equals(folder)) continue;
			if (!name.isEmpty() && !Db.s(x, "name").contains(name)) continue;
			JsonObject o = fileItem(db, x);
			o.addProperty("id", Db.s(x, "q_id"));
			o.addProperty("update_time", Db.s(x, "send_time"));
			o.addProperty("url", "/mobile/file/view/Q_ID/" + Db.s(x, "q_id"));
			l.add(o);
		}
		r.page(l);
	}

	// ---------------- 天气 ----------------

	/** 城市选择：CODE 的下一级 {"code":"name"} */
	private static JsonObject cities(Db db, String parent) {
		JsonObject o = new JsonObject();
		for (JsonObject c : db.t("cities")) if (Db.s(c, "parent").equals(parent.isEmpty() ? "0" : parent)) o.addProperty(Db.s(c, "code"), Db.s(c, "name"));
		return o;
	}

	/** CITY_NAME 为 "省_市_县"，按县名（没有时按市名）找天气 */
	private static JsonObject weather(Db db, String cityName) {
		String[] parts = cityName.split("_");
		for (int i = parts.length - 1; i >= 0; i--)
			for (JsonObject w : db.t("weather")) if (!parts[i].isEmpty() && Db.s(w, "city").equals(parts[i])) return w;
		return null;
	}
}
