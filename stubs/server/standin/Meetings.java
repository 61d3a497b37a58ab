package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** 会议（列表、详情、投票、签到、新建、接受/拒绝/转发/委托）与领导日程。 */
final class Meetings {

	static void install(final OaServer s) {
		final Db db = s.db;

		s.on("url_meeting", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject m : Db.newestFirst(db.t("meeting"))) {
				if (!involved(m, r.uid())) continue;
				String id = Db.s(m, "q_id");
				JsonObject o = new JsonObject();
				o.addProperty("q_id", id);
				o.addProperty("id", id);
				o.addProperty("read_flag", Db.in(m, "readers", r.uid()) ? "1" : "0");
				o.addProperty("detail_url", "/mobile/meeting/detail/id/" + id);
				for (String k : new String[] { "name", "topic", "meeting_address", "start_time", "end_time" }) o.addProperty(k, Db.s(m, k));
				o.addProperty("has_attachment", db.files("meeting", id).isEmpty() ? "0" : "1");
				l.add(o);
			}
			r.page(l);
		});
		s.at("/mobile/meeting/detail", r -> {
			JsonObject m = db.get("meeting", r.seg("id"));
			if (m == null || !involved(m, r.uid())) {
				r.json(new JsonObject());
				return;
			}
			Db.addTo(m, "readers", r.uid());
			String id = Db.s(m, "q_id");
			JsonObject u = db.user(Db.s(m, "create_uid"));
			JsonObject o = new JsonObject();
			o.addProperty("avatar", "/mobile/default/avatar/" + Db.s(u, "uid") + ".png");
			for (String k : new String[] { "name", "topic", "start_time", "end_time", "meeting_address", "desc" }) o.addProperty(k, Db.s(m, k));
			// meetingview2 以键名作行标题，只认得上面几个键，这几项直接以中文为键
			o.addProperty("主持人", Db.s(m, "presenter"));
			o.addProperty("参会人员", db.names(csv(m, "attendee")));
			o.addProperty("联系人", Db.s(m, "linkman"));
			o.addProperty("联系电话", Db.s(m, "linkman_phone"));
			o.addProperty("meeting_hotel", Db.s(m, "meeting_hotel"));
			for (String k : new String[] { "tel_no_dept", "mobile_no", "signature", "priv_name" }) o.addProperty(k, Db.s(u, k));
			// 本人是否已签到
			o.addProperty("sign_flag", m.has("signed") && m.getAsJsonObject("signed").has(r.uid()) ? "1" : "0");
			JsonArray att = new JsonArray();
			for (JsonObject a : db.files("meeting", id)) att.add(Db.fileView(a, false));
			o.add("attachment", att);
			JsonArray votes = new JsonArray();
			for (JsonObject v : db.t("vote")) {
				if (!Db.s(v, "meeting").equals(id)) continue;
				JsonObject x = new JsonObject();
				x.addProperty("name", Db.s(v, "subject"));
				x.addProperty("url", "/mobile/meeting/votes/id/" + id + "/vote/" + Db.s(v, "q_id"));
				votes.add(x);
			}
			o.add("vote", votes);
			r.json(o);
		});
		s.at("/mobile/meeting/votes", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject v : db.t("vote")) {
				if (!Db.s(v, "meeting").equals(r.seg("id"))) continue;
				if (!r.seg("vote").isEmpty() && !Db.s(v, "q_id").equals(r.seg("vote"))) continue;
				boolean voted = Db.in(v, "voters", r.uid());
				JsonObject vote = new JsonObject();
				vote.addProperty("q_id", Db.s(v, "q_id"));
				vote.addProperty("subject", Db.s(v, "subject"));
				vote.addProperty("content", Db.s(v, "content"));
				vote.addProperty("is_radio", "1".equals(Db.s(v, "radio")));
				vote.addProperty("has_vote", voted);
				vote.addProperty("show_status", voted || "1".equals(Db.s(v, "show")));
				JsonArray items = new JsonArray();
				for (JsonObject i : db.t("vote_item")) {
					if (!Db.s(i, "vote").equals(Db.s(v, "q_id"))) continue;
					JsonObject x = new JsonObject();
					x.addProperty("q_id", Db.s(i, "q_id"));
					x.addProperty("item_name", Db.s(i, "item_name"));
					x.addProperty("result", String.valueOf(Math.max(0, Req.num(Db.s(i, "count")))));
					items.add(x);
				}
				JsonObject o = new JsonObject();
				o.add("vote", vote);
				o.add("voteitem", items);
				l.add(o);
			}
			r.page(l);
		});
		s.at("/mobile/meeting/createvote", r -> {
			String ids = r.p("vote_ids").isEmpty() ? r.p("vote_id") : r.p("vote_ids");
			List<String> items = new ArrayList<String>();
			for (String i : r.p("voteitem_ids").split(",")) if (!i.trim().isEmpty()) items.add(i.trim());
			boolean any = false;
			for (String vid : ids.split(",")) {
				JsonObject v = db.get("vote", vid.trim());
				if (v == null || Db.in(v, "voters", r.uid())) continue;
				int chosen = 0;
				for (JsonObject i : db.t("vote_item")) {
					if (!Db.s(i, "vote").equals(Db.s(v, "q_id")) || !items.contains(Db.s(i, "q_id"))) continue;
					if ("1".equals(Db.s(v, "radio")) && chosen > 0) continue;
					i.addProperty("count", String.valueOf(Math.max(0, Req.num(Db.s(i, "count"))) + 1));
					chosen++;
				}
				if (chosen > 0) {
					Db.addTo(v, "voters", r.uid());
					any = true;
				}
			}
			r.jstr(any ? "OK" : "FALSE");
		});
		s.at("/mobile/meeting/createsign", r -> {
			JsonObject m = db.get("meeting", r.p("meeting_id"));
			JsonObject o = new JsonObject();
			if (m == null || !involved(m, r.uid())) {
				o.addProperty("code", "FALSE");
				o.addProperty("sign_time", "");
			} else {
				if (!m.has("signed")) m.add("signed", new JsonObject());
				JsonObject signed = m.getAsJsonObject("signed");
				o.addProperty("code", signed.has(r.uid()) ? "EXIST" : "OK");
				if (!signed.has(r.uid())) signed.addProperty(r.uid(), Db.now());
				o.addProperty("sign_time", Db.s(signed, r.uid()));
			}
			r.json(o);
		});
		s.on("url_create_metting", r -> {
			if (r.p("name").trim().isEmpty() || r.p("start_time").isEmpty()) {
				JsonObject o = new JsonObject();
				o.addProperty("type", "error");
				o.addProperty("msg", "请填写会议名称和开始时间");
				r.json(o);
				return;
			}
			JsonObject m = new JsonObject();
			for (String k : new String[] { "name", "presenter", "start_time", "end_time", "sign_time", "meeting_address", "linkman",
					"linkman_phone", "desc" })
				m.addProperty(k, r.p(k));
			m.addProperty("topic", r.p("name"));
			m.addProperty("create_uid", r.uid());
			m.add("attendee", new JsonArray());
			for (String u : r.p("attendee").split(",")) if (db.user(u.trim()) != null) Db.addTo(m, "attendee", u.trim());
			db.insert("meeting", "q_id", m);
			String id = Db.s(m, "q_id");
			for (Req.Upload u : r.files) db.addFile("meeting", id, u.name, u.data, r.uid());
			for (JsonElement e : m.getAsJsonArray("attendee"))
				s.remind(e.getAsString(), r.uid(), "meeting", "会议通知：" + r.p("name"), "/mobile/meeting/detail/id/" + id);
			r.jstr("OK");
		});
		// 会议类别数量，依次为：待开、已开、我发起的、抄送我的、会议纪要（存有纪要 summary 的会议）、缺席
		s.on("numurl", r -> {
			int coming = 0, done = 0, mine = 0, copied = 0, minutes = 0, absent = 0;
			String now = Db.now();
			for (JsonObject m : db.t("meeting")) {
				if (Db.s(m, "create_uid").equals(r.uid())) mine++;
				else if (Db.in(m, "attendee", r.uid())) copied++;
				if (!involved(m, r.uid())) continue;
				if (!Db.s(m, "summary").isEmpty()) minutes++;
				if (Db.s(m, "end_time").compareTo(now) < 0) {
					done++;
					if (Db.in(m, "attendee", r.uid()) && !(m.has("signed") && m.getAsJsonObject("signed").has(r.uid()))) absent++;
				} else coming++;
			}
			JsonArray a = new JsonArray();
			for (int n : new int[] { coming, done, mine, copied, minutes, absent }) a.add(String.valueOf(n));
			r.json(a);
		});
		// 旧版会议页的接受、拒绝、转发、委托
		s.on("sign_url", r -> r.json(reply(db, r, "accept")));
		s.on("refuse_url", r -> r.json(reply(db, r, "refuse")));
		s.on("turn_url", r -> r.json(reply(db, r, "turn")));
		s.on("enturn_url", r -> r.json(reply(db, r, "entrust")));

		// ---------------- 领导日程 ----------------
		s.on("url_schedule", r -> {
			int week = r.has("WEEK") ? (int) Req.num(r.p("WEEK")) : -1, year = r.has("YEAR") ? (int) Req.num(r.p("YEAR")) : -1;
			if (week < 0) {
				Calendar c = Calendar.getInstance();
				week = c.get(Calendar.WEEK_OF_YEAR);
				year = c.get(Calendar.YEAR);
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject e : Db.newestFirst(db.t("schedule"))) {
				if (!inWeek(Db.s(e, "begin_time"), week, year)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("q_id", Db.s(e, "q_id"));
				o.addProperty("start_time", Db.s(e, "begin_time"));
				o.addProperty("subject", Db.s(e, "subject"));
				o.addProperty("location", Db.s(e, "location"));
				o.addProperty("detail_url", "/mobile/schedule/detail/id/" + Db.s(e, "q_id"));
				l.add(o);
			}
			r.page(l);
		});
		s.at("/mobile/schedule/detail", r -> {
			JsonObject e = db.get("schedule", r.seg("id"));
			if (e == null) {
				r.jstr("NODATA");
				return;
			}
			JsonObject o = e.deepCopy();
			o.remove("q_id");
			r.json(o);
		});
	}

	private static JsonObject reply(Db db, Req r, String what) {
		JsonObject m = db.get("meeting", r.has("Q_ID") ? r.p("Q_ID") : r.p("ID"));
		JsonObject o = new JsonObject();
		if (m == null || !involved(m, r.uid())) {
			o.addProperty("type", "error");
			o.addProperty("msg", "会议不存在");
			return o;
		}
		String msg;
		if (what.equals("accept")) {
			Db.addTo(m, "accepted", r.uid());
			msg = "已接受";
		} else if (what.equals("refuse")) {
			Db.addTo(m, "refused", r.uid());
			m.addProperty("refuse_" + r.uid(), r.p("REFUSE_OPINION"));
			msg = "已拒绝";
		} else if (what.equals("turn")) {
			for (String u : r.p("READ_USER").split(",")) if (db.user(u.trim()) != null) Db.addTo(m, "attendee", u.trim());
			msg = "已转发";
		} else {
			// 受托人为逗号分隔的 uid（客户端每个后面都带逗号，如 "5,"）
			List<String> to = new ArrayList<String>();
			for (String u : r.p("MANDATARY").split(",")) if (db.user(u.trim()) != null && !u.trim().equals(r.uid())) to.add(u.trim());
			if (to.isEmpty()) {
				o.addProperty("type", "error");
				o.addProperty("msg", "请选择受托人");
				return o;
			}
			m.getAsJsonArray("attendee").remove(new JsonPrimitive(r.uid()));
			for (String u : to) Db.addTo(m, "attendee", u);
			msg = "已委托";
		}
		o.addProperty("type", "success");
		o.addProperty("msg", msg);
		return o;
	}

	static boolean involved(JsonObject m, String uid) {
		return Db.s(m, "create_uid").equals(uid) || Db.in(m, "attendee", uid);
	}

	static int unread(Db db, String uid) {
		int n = 0;
		for (JsonObject m : db.t("meeting")) if (involved(m, uid) && !Db.in(m, "readers", uid)) n++;
		return n;
	}

	private static String csv(JsonObject o, String k) {
		StringBuilder b = new StringBuilder();
		if (o.has(k) && o.get(k).isJsonArray())
			for (JsonElement e : o.getAsJsonArray(k)) b.append(b.length() > 0 ? "," : "").append(e.getAsString());
		return b.toString();
	}

	/** 周数按周日起算或周一起算都认（客户端按所在地区算周数） */
	private static boolean inWeek(String time, int week, int year) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(time.substring(0, 10));
			for (int first : new int[] { Calendar.SUNDAY, Calendar.MONDAY }) {
				Calendar c = Calendar.getInstance();
				c.setFirstDayOfWeek(first);
				c.setMinimalDaysInFirstWeek(1);
				c.setTime(d);
				if (c.get(Calendar.WEEK_OF_YEAR) == week && c.get(Calendar.YEAR) == year) return true;
			}
		} catch (Exception e) {
			// 日期无法解析：不属于任何一周
		}
		return false;
	}
}
