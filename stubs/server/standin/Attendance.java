package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤：上下班登记（attend）、月历与日明细、统计；请假、外出、加班、补卡申请（attend_apply），每份申请带一个
 * 审批流程实例（流程 settings.attend_flow，第二步由申请里选的审批人办理）；外勤签到（out_sign）。
 */
final class Attendance {

	static final String[][] KINDS = { { "leave", "请假" }, { "out", "外出" }, { "overtime", "加班" }, { "addduty", "补卡" } };

	static void install(final OaServer s) {
		final Db db = s.db;

		s.on("attendance_url", r -> r.json(state(db, r.uid())));
		s.on("attendance_url2", r -> {
			String type = r.p("REG_TYPE");
			JsonObject duty = duty(db, type);
			if (duty == null) {
				r.json(Shell.status("failed", "登记类型不正确"));
				return;
			}
			if (r.p("LNG").isEmpty() || r.p("LAT").isEmpty()) {
				r.json(Shell.status("failed", "未获取到位置，无法考勤"));
				return;
			}
			if (record(db, r.uid(), Db.today(), type) != null) {
				r.json(Shell.status("failed", "今天已经登记过" + Db.s(duty, "name")));
				return;
			}
			String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
			JsonObject a = new JsonObject();
			a.addProperty("uid", r.uid());
			a.addProperty("date", Db.today());
			a.addProperty("register_type", type);
			a.addProperty("attend_time", time);
			a.addProperty("attend_location", r.p("LOCATION"));
			a.addProperty("lng", r.p("LNG"));
			a.addProperty("lat", r.p("LAT"));
			boolean on = "1".equals(type);
			boolean late = on ? time.compareTo(Db.s(duty, "time")) > 0 : time.compareTo(Db.s(duty, "time")) < 0;
			a.addProperty("attend_result", late ? (on ? "迟到" : "早退") : "正常");
			// 登记的时间戳：考勤说明（Reason）凭它找到这条登记
			a.addProperty("attend_timestamp", String.valueOf(System.currentTimeMillis()));
			a.addProperty("reason", "");
			db.insert("attend", "q_id", a);
			JsonObject data = new JsonObject();
			data.addProperty("attend_timestamp", Db.s(a, "attend_timestamp"));
			data.add("attend_today", rows(db, r.uid(), Db.today(), false));
			JsonObject o = Shell.status("ok", Db.s(duty, "name") + "登记成功：" + Db.s(a, "attend_result"));
			o.add("data", data);
			r.json(o);
		});
		// 考勤说明：按登记时间戳给自己的登记写原因
		s.at("/mobile/attendance/reason", r -> {
			JsonObject rec = null;
			for (JsonObject a : db.t("attend"))
				if (Db.s(a, "uid").equals(r.uid()) && Db.s(a, "attend_timestamp").equals(r.p("attend_timestamp"))) rec = a;
			if (rec == null) {
				r.json(Shell.status("failed", "考勤记录不存在"));
				return;
			}
			if (r.p("reason").trim().isEmpty()) {
				r.json(Shell.status("failed", "请填写说明"));
				return;
			}
			rec.addProperty("reason", r.p("reason").trim());
			r.json(Shell.status("ok", "说明已提交"));
		});
		s.on("myattendance_url", r -> {
			int year = (int) Req.num(r.p("YEAR")), month = (int) Req.num(r.p("MONTH"));
			JsonArray days = new JsonArray();
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month - 1, 1);
			String today = Db.today();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			while (c.get(Calendar.MONTH) == month - 1) {
				String d = f.format(c.getTime());
				if (d.compareTo(today) <= 0) {
					JsonObject o = new JsonObject();
					o.addProperty("day", d);
					o.addProperty("name", dayState(db, r.uid(), d, c));
					days.add(o);
				}
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			JsonObject data = new JsonObject();
			data.add("month", days);
			data.add("today", rows(db, r.uid(), today, true));
			JsonObject o = new JsonObject();
			o.add("data", data);
			r.json(o);
		});
		s.on("myattendance_url2", r -> {
			// 有 tips 时客户端不读 data，所以只回 status 和 data
			JsonObject o = new JsonObject();
			o.addProperty("status", "ok");
			o.add("data", rows(db, r.uid(), r.p("DAY"), true));
			r.json(o);
		});
		s.on("kaoqin_detail_list_url", r -> {
			String uid = r.p("user_id").isEmpty() ? r.uid() : r.p("user_id");
			if (!uid.equals(r.uid()) && !Personal.leads(db, r.uid(), uid)) uid = r.uid();
			r.json(monthDetail(db, uid, r.p("month"), r.uid()));
		});
		s.on("team_statistics_list_url", r -> {
			JsonArray a = new JsonArray();
			String k = r.p("KWORD").trim();
			for (JsonObject u : db.t("users")) {
				if (!Personal.leads(db, r.uid(), Db.s(u, "uid")) && !u.equals(r.user)) continue;
				if (!k.isEmpty() && !Db.s(u, "user_name").contains(k)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(u, "uid"));
				o.addProperty("psn_name", Db.s(u, "user_name"));
				o.addProperty("mobil_no", Db.s(u, "mobile_no"));
				o.addProperty("tel_no_dept", Db.s(u, "tel_no_dept"));
				a.add(o);
			}
			r.json(a);
		});

		// 审批人与类型
		s.on("get_approve_out_url", r -> r.json(approvers(db, r.user, null, null)));
		s.on("get_approvel_leave_url", r -> r.json(approvers(db, r.user, "type", db.settings.getAsJsonArray("leave_types"))));
		s.on("jiaban_approver_url", r -> r.json(approvers(db, r.user, "type", db.settings.getAsJsonArray("overtime_types"))));
		s.on("patch_card_approver_url", r -> r.json(approvers(db, r.user, "register_type", db.settings.getAsJsonArray("register_types"))));
		s.at("/mobile/attendance/getleaveday", r -> {
			JsonObject o = new JsonObject();
			long days = days(r.p("leave_date1"), r.p("leave_date2"));
			if (days <= 0) {
				o.addProperty("code", "-1");
				o.addProperty("data", "0");
			} else {
				o.addProperty("code", "200");
				o.addProperty("data", String.valueOf(days));
			}
			o.addProperty("unit", "天");
			r.json(o);
		});

		// 申请
		s.on("new_leave_url", r -> r.json(apply(s, r, "leave", "请假：" + typeName(db, "leave_types", r.p("leave_type")) + " "
				+ r.p("leave_date1") + " 至 " + r.p("leave_date2"), r.p("leave_date1"), r.p("leave_date2"), r.p("reason"), "AttendLeave")));
		s.on("new_out_url", r -> r.json(apply(s, r, "out", "外出：" + r.p("place") + " " + r.p("out_time1") + " 至 " + r.p("out_time2"),
				r.p("out_time1"), r.p("out_time2"), r.p("reason"), "AttendOut")));
		s.on("create_jiaban_register_url", r -> {
			// 加班的审批人在 handle_user 里
			r.params.put("leader_id", r.all("handle_user"));
			r.json(apply(s, r, "overtime", "加班：" + r.p("start_time") + " 至 " + r.p("end_time") + "（" + r.p("overtime_hours") + "小时"
					+ r.p("overtime_minutes") + "分钟）", r.p("start_time"), r.p("end_time"), r.p("overtime_reason"), "AttendOvertime"));
		});
		s.on("submit_patch_card_url", r -> r.json(apply(s, r, "addduty", "补卡：" + r.p("date") + " "
				+ typeName(db, "register_types", r.p("register_type")), r.p("date"), r.p("date"), r.p("remark"), "AttendAddDuty")));
		s.on("url_mystart", r -> {
			String want = r.p("STATUS");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : Db.newestFirst(db.t("attend_apply")))
				if (Db.s(a, "uid").equals(r.uid()) && (want.isEmpty() || status(db, a).equals(want))) l.add(applyItem(db, a, r.uid()));
			r.page(l);
		});
		s.on("url_getoutapprove", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : Db.newestFirst(db.t("attend_apply")))
				if ("out".equals(Db.s(a, "type")) && Db.s(a, "check_user").equals(r.uid()) && "0".equals(status(db, a)))
					l.add(applyItem(db, a, r.uid()));
			r.page(l);
		});

		// 外勤签到
		s.on("out_supervisor_list", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : db.t("users")) {
				if (!Personal.leads(db, r.uid(), Db.s(u, "uid"))) continue;
				JsonObject o = new JsonObject();
				o.addProperty("id", Db.s(u, "uid"));
				o.addProperty("name", Db.s(u, "user_name"));
				o.addProperty("priv_name", Db.s(u, "priv_name"));
				l.add(o);
			}
			r.page(l);
		});
		s.on("out_sign_list_time", r -> {
			String uid = r.p("id").isEmpty() ? r.uid() : r.p("id");
			if (!uid.equals(r.uid()) && !Personal.leads(db, r.uid(), uid)) uid = r.uid();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : Db.newestFirst(db.t("out_sign")))
				if (Db.s(o, "uid").equals(uid) && Db.s(o, "create_time").startsWith(r.p("time"))) l.add(o);
			r.page(l);
		});
		s.on("out_sign_create", r -> {
			if (r.p("title").trim().isEmpty()) {
				r.json(Shell.code2("error", "请填写外出事由"));
				return;
			}
			JsonObject o = new JsonObject();
			o.addProperty("uid", r.uid());
			o.addProperty("title", r.p("title").trim());
			o.addProperty("create_time", Db.now());
			for (String k : new String[] { "leave_time", "leave_address", "leave_latitude", "leave_longitude", "arrive_time",
					"arrive_address", "arrive_latitude", "arrive_longitude", "remark" })
				o.addProperty(k, "");
			db.insert("out_sign", "id", o);
			o.addProperty("detail_url", "/mobile/attendance/outsignview/id/" + Db.s(o, "id"));
			r.json(Shell.code2("ok", "已创建"));
		});
		s.on("out_sign_url", r -> {
			JsonObject o = db.get("out_sign", r.p("id"));
			if (o == null || !Db.s(o, "uid").equals(r.uid())) {
				r.json(Shell.code2("error", "外出记录不存在"));
				return;
			}
			String p = r.p("type").equals("leave") || r.p("type").equals("1") ? "leave_" : "arrive_";
			o.addProperty(p + "time", Db.now());
			o.addProperty(p + "address", r.p("address"));
			o.addProperty(p + "latitude", r.p("latitude"));
			o.addProperty(p + "longitude", r.p("longitude"));
			r.json(Shell.code2("ok", p.equals("leave_") ? "出发签到成功" : "到达签到成功"));
		});
		s.on("add_signremarks_url", r -> {
			JsonObject o = db.get("out_sign", r.p("id"));
			if (o == null || !Db.s(o, "uid").equals(r.uid())) {
				r.json(Shell.code2("error", "外出记录不存在"));
				return;
			}
			o.addProperty("remark", r.p("remark"));
			r.json(Shell.code2("ok", "备注已保存"));
		});
		s.at("/mobile/attendance/outsignview", r -> {
			JsonObject o = db.get("out_sign", r.seg("id"));
			Page p = new Page("外出记录");
			if (o == null) p.h("p", "记录不存在");
			else p.h("h3", Db.s(o, "title")).line("出发", Db.s(o, "leave_time") + " " + Db.s(o, "leave_address"))
					.line("到达", Db.s(o, "arrive_time") + " " + Db.s(o, "arrive_address")).line("备注", Db.s(o, "remark"));
			r.html(p.html());
		});

		s.at("/mobile/attendance/applyview", r -> {
			JsonObject a = db.get("attend_apply", r.seg("id"));
			Page p = new Page("考勤申请");
			if (a == null || !Db.s(a, "uid").equals(r.uid()) && !Db.s(a, "check_user").equals(r.uid())) p.h("p", "申请不存在");
			else p.h("h3", Db.s(a, "title")).line("申请人", db.userName(Db.s(a, "uid"))).line("事由", Db.s(a, "reason"))
					.line("状态", "1".equals(status(db, a)) ? "已生效" : "待审批").files(db.files("attend_apply", Db.s(a, "q_id")), false);
			r.html(p.html());
		});
	}

	// ---------------- 登记 ----------------

	/** 班次：settings.duty 里 register_type 为 type 的一项 {register_type, name, time} */
	private static JsonObject duty(Db db, String type) {
		for (JsonElement e : db.settings.getAsJsonArray("duty"))
			if (Db.s(e.getAsJsonObject(), "register_type").equals(type)) return e.getAsJsonObject();
		return null;
	}

	private static JsonObject record(Db db, String uid, String date, String type) {
		for (JsonObject a : db.t("attend"))
			if (Db.s(a, "uid").equals(uid) && Db.s(a, "date").equals(date) && Db.s(a, "register_type").equals(type)) return a;
		return null;
	}

	private static JsonObject state(Db db, String uid) {
		Date now = new Date();
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", String.valueOf(now.getTime() / 1000));
		o.addProperty("time", new SimpleDateFormat("HH:mm:ss").format(now));
		o.addProperty("attend_disable", "0");
		o.addProperty("attend_tips", "");
		o.addProperty("attend_before_show", record(db, uid, Db.today(), "1") == null ? "1" : "0");
		o.addProperty("attend_before_value", "1");
		o.addProperty("attend_after_show", record(db, uid, Db.today(), "2") == null ? "1" : "0");
		o.addProperty("attend_after_value", "2");
		o.add("attend_list", rows(db, uid, Db.today(), false));
		return o;
	}

	/** 某天的明细：每个班次一行（未登记的为空；register_type 为班次编号，单数上班、双数下班），withApply 时再加当天的申请 */
	private static JsonArray rows(Db db, String uid, String date, boolean withApply) {
		JsonArray a = new JsonArray();
		for (JsonElement e : db.settings.getAsJsonArray("duty")) {
			JsonObject d = e.getAsJsonObject();
			JsonObject rec = record(db, uid, date, Db.s(d, "register_type"));
			JsonObject o = new JsonObject();
			o.addProperty("register_type", Db.s(d, "register_type"));
			o.addProperty("register_time", Db.s(d, "time"));
			o.addProperty("duty_type", "正常班");
			o.addProperty("attend_time", Db.s(rec, "attend_time"));
			o.addProperty("attend_location", Db.s(rec, "attend_location"));
			boolean past = date.compareTo(Db.today()) < 0;
			o.addProperty("attend_result", rec != null ? Db.s(rec, "attend_result") : past ? "缺卡" : "");
			o.addProperty("attend_type", rec == null && past ? "queka" : "duty");
			o.addProperty("register_status", rec != null ? Db.s(rec, "attend_result") : past ? "缺卡" : "未登记");
			a.add(o);
		}
		for (JsonObject ap : withApply ? db.t("attend_apply") : new ArrayList<JsonObject>()) {
			if (!Db.s(ap, "uid").equals(uid) || date.compareTo(day(Db.s(ap, "from"))) < 0 || date.compareTo(day(Db.s(ap, "to"))) > 0) continue;
			JsonObject o = new JsonObject();
			o.addProperty("register_type", kindName(Db.s(ap, "type")));
			o.addProperty("register_time", Db.s(ap, "from"));
			o.addProperty("duty_type", kindName(Db.s(ap, "type")));
			o.addProperty("attend_time", Db.s(ap, "to"));
			o.addProperty("attend_location", "");
			String st = status(db, ap);
			o.addProperty("attend_result", st.equals("1") ? "已批准" : st.equals("2") ? "未批准" : "待审批");
			o.addProperty("attend_type", Db.s(ap, "type"));
			o.addProperty("register_status", Db.s(o, "attend_result"));
			a.add(o);
		}
		return a;
	}

	private static String dayState(Db db, String uid, String d, Calendar c) {
		int dow = c.get(Calendar.DAY_OF_WEEK);
		for (JsonObject ap : db.t("attend_apply"))
			if (Db.s(ap, "uid").equals(uid) && "1".equals(status(db, ap)) && d.compareTo(day(Db.s(ap, "from"))) >= 0 && d.compareTo(day(Db.s(ap, "to"))) <= 0)
				return kindName(Db.s(ap, "type"));
		JsonObject on = record(db, uid, d, "1"), off = record(db, uid, d, "2");
		if (on == null && off == null) return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? "休息" : d.equals(Db.today()) ? "" : "缺卡";
		if (on == null || off == null) return d.equals(Db.today()) ? "正常" : "缺卡";
		if (!"正常".equals(Db.s(on, "attend_result"))) return Db.s(on, "attend_result");
		return Db.s(off, "attend_result");
	}

	private static JsonObject monthDetail(Db db, String uid, String month, String viewer) {
		JsonObject u = db.user(uid);
		JsonObject o = new JsonObject();
		o.addProperty("avatar", "/mobile/default/avatar/" + uid + ".png");
		o.addProperty("user_name", Db.s(u, "user_name"));
		JsonArray datas = new JsonArray();
		String[][] groups = { { "duty", "出勤", "正常" }, { "late", "迟到", "迟到" }, { "early", "早退", "早退" } };
		int total = 0;
		for (String[] g : groups) {
			JsonArray list = new JsonArray();
			for (JsonObject a : db.t("attend")) {
				if (!Db.s(a, "uid").equals(uid) || !Db.s(a, "date").startsWith(month) || !g[2].equals(Db.s(a, "attend_result"))) continue;
				JsonObject x = new JsonObject();
				x.addProperty("date", Db.s(a, "date"));
				String why = Db.s(a, "reason");
				x.addProperty("desc", kindName2(Db.s(a, "register_type")) + " " + Db.s(a, "attend_time") + (why.isEmpty() ? "" : "（" + why + "）"));
				list.add(x);
			}
			if (g[0].equals("duty")) total = list.size();
			datas.add(group(g[1], list, g[0]));
		}
		JsonArray queka = new JsonArray();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM").parse(month));
		} catch (Exception e) {
			c.setTime(new Date());
		}
		int m = c.get(Calendar.MONTH);
		while (c.get(Calendar.MONTH) == m && f.format(c.getTime()).compareTo(Db.today()) < 0) {
			if ("缺卡".equals(dayState(db, uid, f.format(c.getTime()), c))) {
				JsonObject x = new JsonObject();
				x.addProperty("date", f.format(c.getTime()));
				x.addProperty("desc", "缺卡");
				queka.add(x);
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		datas.add(group("缺卡", queka, "queka"));
		for (String[] k : KINDS) {
			JsonArray list = new JsonArray();
			for (JsonObject a : db.t("attend_apply")) {
				if (!Db.s(a, "uid").equals(uid) || !k[0].equals(Db.s(a, "type")) || !Db.s(a, "from").startsWith(month)) continue;
				JsonObject x = new JsonObject();
				x.addProperty("date", Db.s(a, "from"));
				x.addProperty("desc", Db.s(a, "title"));
				list.add(x);
			}
			datas.add(group(k[1], list, k[0]));
		}
		o.addProperty("desc", month + " 出勤 " + total + " 次");
		o.addProperty("show_total_btn", uid.equals(viewer) && db.t("users").stream().anyMatch(x -> Db.s(x, "leader").equals(viewer)) ? "1" : "0");
		o.add("datas", datas);
		return o;
	}

	private static JsonObject group(String title, JsonArray list, String type) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("content", list.size() + "次");
		o.addProperty("type", type);
		o.add("list", list);
		return o;
	}

	private static String kindName2(String registerType) {
		return "1".equals(registerType) ? "上班" : "下班";
	}

	// ---------------- 申请 ----------------

	private static JsonObject approvers(Db db, JsonObject me, String typeKey, JsonArray types) {
		JsonArray users = new JsonArray();
		for (JsonObject u : db.t("users")) {
			if (!Db.s(u, "uid").equals(Db.s(me, "leader"))) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", Db.s(u, "uid"));
			o.addProperty("name", Db.s(u, "user_name"));
			users.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("show_shenpi", users.size() == 0 ? "no" : "yes");
		o.add("user", users);
		if (typeKey != null) o.add(typeKey, types);
		return o;
	}

	private static String typeName(Db db, String key, String id) {
		for (JsonElement e : db.settings.getAsJsonArray(key)) {
			JsonObject t = e.getAsJsonObject();
			if (Db.s(t, "id").equals(id)) return t.has("name") ? Db.s(t, "name") : Db.s(t, "desc");
		}
		return "";
	}

	/** 新申请：记录申请并建审批流程实例；没有审批人（show_shenpi 为 no）时直接生效 */
	private static JsonObject apply(OaServer s, Req r, String kind, String title, String from, String to, String reason, String filePrefix) {
		Db db = s.db;
		JsonObject o = new JsonObject();
		if (from.isEmpty() || to.isEmpty() || to.compareTo(from) < 0) {
			o.addProperty("code", "FALSE");
			o.addProperty("tips", "时间填写不正确");
			return o;
		}
		String leader = r.p("leader_id").split(",")[0].trim();
		if (!leader.isEmpty() && db.user(leader) == null) {
			o.addProperty("code", "FALSE");
			o.addProperty("tips", "审批人不存在");
			return o;
		}
		JsonObject a = new JsonObject();
		a.addProperty("uid", r.uid());
		a.addProperty("type", kind);
		a.addProperty("title", title);
		a.addProperty("from", from);
		a.addProperty("to", to);
		a.addProperty("reason", reason);
		a.addProperty("check_user", leader);
		a.addProperty("create_time", Db.now());
		db.insert("attend_apply", "q_id", a);
		for (Req.Upload u : r.files(filePrefix)) db.addFile("attend_apply", Db.s(a, "q_id"), u.name, u.data, r.uid());
		String flowId = "0", url = "";
		if (!leader.isEmpty()) {
			JsonObject flow = db.get("wf_flow", Db.s(db.settings, "attend_flow"));
			JsonObject run = Workflow.newRun(db, flow, title, r.uid(), null);
			JsonObject f = run.getAsJsonObject("fields");
			f.addProperty("TITLE", title);
			f.addProperty("REASON", reason);
			f.addProperty("LEADER", leader);
			// 申请人这一步随提交完成，实例转到审批人
			JsonArray h = run.getAsJsonArray("history");
			h.get(h.size() - 1).getAsJsonObject().addProperty("end_time", Db.now());
			Workflow.enter(db, run, flow, 1);
			for (Req.Upload u : r.files(filePrefix)) db.addFile("workflow", Db.s(run, "q_id"), u.name, u.data, r.uid());
			flowId = Db.s(run, "q_id");
			url = "/mobile/workflow/view/id/" + flowId;
			s.remind(leader, r.uid(), "workflow", "请审批：" + title, Workflow.todoUrl(run));
		}
		for (String u : r.p("to_id").split(","))
			if (db.user(u.trim()) != null) s.remind(u.trim(), r.uid(), "attendance", "知会：" + title, url);
		a.addProperty("flow_id", flowId);
		o.addProperty("code", "OK");
		o.addProperty("flow_id", flowId);
		o.addProperty("detail_url", url);
		o.addProperty("tips", leader.isEmpty() ? "已登记" : "已提交，等待" + db.userName(leader) + "审批");
		return o;
	}

	/** 0 待审批，1 已批准，2 未批准 */
	static String status(Db db, JsonObject a) {
		JsonObject run = "0".equals(Db.s(a, "flow_id")) ? null : db.get("wf_run", Db.s(a, "flow_id"));
		if (run == null) return "1";
		if (!"over".equals(Db.s(run, "status"))) return "0";
		return "refused".equals(Db.s(run, "result")) ? "2" : "1";
	}

	private static JsonObject applyItem(Db db, JsonObject a, String viewer) {
		JsonObject run = db.get("wf_run", Db.s(a, "flow_id"));
		JsonObject o = new JsonObject();
		o.addProperty("q_id", Db.s(a, "q_id"));
		o.addProperty("title", Db.s(a, "title"));
		o.addProperty("type", Db.s(a, "type"));
		o.addProperty("check_user", Db.s(a, "check_user"));
		o.addProperty("check_user_name", db.userName(Db.s(a, "check_user")));
		o.addProperty("create_user_name", db.userName(Db.s(a, "uid")));
		o.addProperty("create_time", Db.s(a, "create_time"));
		o.addProperty("send_time", Db.s(a, "create_time"));
		o.addProperty("flow_id", Db.s(a, "flow_id"));
		o.addProperty("detail_url", run == null ? "/mobile/attendance/applyview/id/" + Db.s(a, "q_id")
				: Db.s(Workflow.item(db, run, viewer), "detail_url"));
		return o;
	}

	private static String kindName(String kind) {
		for (String[] k : KINDS) if (k[0].equals(kind)) return k[1];
		return kind;
	}

	private static String day(String time) {
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	private static long days(String a, String b) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			return (f.parse(b.substring(0, 10)).getTime() - f.parse(a.substring(0, 10)).getTime()) / 86400000L + 1;
		} catch (Exception e) {
			return 0;
		}
	}
}
