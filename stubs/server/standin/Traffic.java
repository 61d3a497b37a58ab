package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 交警附加模块：事故处理（accident，status 1 待审核、2 审核未通过、3 审核通过；取号时建一条草稿 0）、违停处理（illegal）
 * 和足迹（footprint，定位服务定时上传的点）。现场照片存为附件（模块 accident / illegal）。
 */
final class Traffic {

	static void install(final OaServer s) {
		final Db db = s.db;
		installFootprint(s);

		// ---------------- 事故 ----------------
		s.on("url_accident_no", r -> {
			JsonObject a = new JsonObject();
			a.addProperty("uid", r.uid());
			a.addProperty("status", "0");
			db.insert("accident", "id", a);
			a.addProperty("accident_no", "SG" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Req.num(Db.s(a, "id"))));
			JsonObject o = new JsonObject();
			o.addProperty("accident_no", Db.s(a, "accident_no"));
			o.addProperty("id", Db.s(a, "id"));
			r.json(o);
		});
		s.on("url_accident_list", r -> {
			String st = r.p("status").isEmpty() ? r.p("FTYPE") : r.p("status");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : Db.newestFirst(db.t("accident"))) {
				if (!Db.s(a, "status").equals(st)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("id", Db.s(a, "id"));
				o.addProperty("accident_id", Db.s(a, "id"));
				o.addProperty("accident_no", Db.s(a, "accident_no"));
				o.addProperty("form", Db.s(a, "form"));
				o.addProperty("accident_time", Db.s(a, "accident_time"));
				o.addProperty("submit_user", db.userName(Db.s(a, "uid")));
				l.add(o);
			}
			r.page(l);
		});
		s.on("url_accident_needcachedata", r -> {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "street_info", "the_centre_info", "insurance_company_info", "photo_category" })
				o.add(k, db.settings.getAsJsonArray(k));
			r.json(o);
		});
		s.on("url_accident_detail", r -> {
			JsonObject a = db.get("accident", r.p("accident_id"));
			if (a == null) {
				r.jstr("NODATA");
				return;
			}
			JsonObject o = new JsonObject();
			o.addProperty("accident_id", Db.s(a, "id"));
			for (String k : new String[] { "accident_no", "accident_time", "location", "form" }) o.addProperty(k, Db.s(a, k));
			// 受理中心存的是 id，客户端显示并按名字回选，所以回名字
			String centre = Db.s(a, "the_centre");
			for (com.google.gson.JsonElement c : db.settings.getAsJsonArray("the_centre_info"))
				if (Db.s(c.getAsJsonObject(), "id").equals(centre)) centre = Db.s(c.getAsJsonObject(), "name");
			o.addProperty("the_centre", centre);
			o.add("users", a.has("users") ? a.getAsJsonArray("users") : new JsonArray());
			o.add("audit_logs", a.has("audit_logs") ? a.getAsJsonArray("audit_logs") : new JsonArray());
			JsonArray photos = new JsonArray();
			for (JsonObject f : db.files("accident", Db.s(a, "id"))) {
				JsonObject p = new JsonObject();
				p.addProperty("id", Db.s(f, "file_id"));
				p.addProperty("file_name", Db.s(Db.fileView(f, false), "file_url"));
				p.addProperty("category", Db.s(f, "category"));
				photos.add(p);
			}
			o.add("photos", photos);
			r.json(o);
		});
		// 新建或退回后修改：每车一组逗号分隔的字段；oldpic<类别>_id 为保留的旧照片，uploadedfile_<类别>0<序号> 为新照片
		s.on("url_accident_update", r -> {
			JsonObject a = db.get("accident", r.p("accident_id"));
			if (a == null || !Db.s(a, "uid").equals(r.uid()) || !"0".equals(Db.s(a, "status")) && !"2".equals(Db.s(a, "status"))) {
				r.text("err");
				return;
			}
			if (r.p("accident_time").trim().isEmpty() || r.p("location").trim().isEmpty() || r.p("car_no").trim().isEmpty()) {
				r.text("must");
				return;
			}
			for (String k : new String[] { "accident_no", "accident_time", "location", "form", "the_centre" }) a.addProperty(k, r.p(k));
			String[] names = r.p("name").split(",", -1), cars = r.p("car_no").split(",", -1), comps = r.p("insurance_company").split(",", -1),
					nos = r.p("insurance_no").split(",", -1), lic = r.p("driver_license").split(",", -1), hits = r.p("hit_part").split(",", -1);
			JsonArray users = new JsonArray();
			for (int i = 0; i < cars.length; i++) {
				if (cars[i].trim().isEmpty()) continue;
				JsonObject u = new JsonObject();
				u.addProperty("id", String.valueOf(i + 1));
				u.addProperty("name", at(names, i));
				u.addProperty("car_no", cars[i].trim());
				u.addProperty("insurance_company", at(comps, i));
				u.addProperty("insurance_no", at(nos, i));
				u.addProperty("driver_licence", at(lic, i));
				u.addProperty("hit_part", at(hits, i));
				users.add(u);
			}
			a.add("users", users);
			// 修改时只保留 oldpic 里列出的旧照片
			if ("2".equals(Db.s(a, "status"))) {
				List<String> keep = new ArrayList<String>();
				for (String k : r.params.keySet())
					if (k.startsWith("oldpic")) for (String id : r.p(k).split(",")) keep.add(id.trim());
				List<JsonObject> gone = new ArrayList<JsonObject>();
				for (JsonObject f : db.files("accident", Db.s(a, "id"))) if (!keep.contains(Db.s(f, "file_id"))) gone.add(f);
				db.t("attach").removeAll(gone);
			}
			for (Req.Upload u : r.files("uploadedfile_")) {
				String code = u.field.substring("uploadedfile_".length());
				JsonObject f = db.addFile("accident", Db.s(a, "id"), u.name.endsWith(".jpg") ? u.name : u.name + ".jpg", u.data, r.uid());
				f.addProperty("category", code.length() > 1 ? code.substring(0, code.length() - 2) : code);
			}
			a.addProperty("status", "1");
			r.jstr("OK");
		});

		// ---------------- 违停 ----------------
		s.on("url_illegal_getlist", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : Db.newestFirst(db.t("illegal"))) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "id", "the_no", "illegal_location", "illegal_time" }) o.addProperty(k, Db.s(x, k));
				l.add(o);
			}
			r.page(l);
		});
		s.on("url_illegal_detail", r -> {
			JsonObject x = db.get("illegal", r.p("id"));
			if (x == null) {
				r.jstr("NODATA");
				return;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "the_no", "car_no", "car_color", "car_type", "car_no_color", "illegal_time", "illegal_location",
					"lkdm", "lddm", "mi" })
				o.addProperty(k, Db.s(x, k));
			List<JsonObject> pics = db.files("illegal", Db.s(x, "id"));
			for (int i = 0; i < 3; i++) o.addProperty("pic" + (i + 1), i < pics.size() ? Db.s(Db.fileView(pics.get(i), false), "file_url") : "");
			r.json(o);
		});
		s.on("url_illegal_needcachedata", r -> {
			JsonObject o = new JsonObject();
			o.add("lddm", db.settings.getAsJsonObject("lddm"));
			o.add("dldm", db.settings.getAsJsonArray("dldm"));
			r.json(o);
		});
		s.on("url_illegal_create", r -> {
			if (r.p("car_no").trim().isEmpty() || r.p("illegal_time").trim().isEmpty() || r.p("illegal_location").trim().isEmpty()) {
				r.text("must");
				return;
			}
			JsonObject x = new JsonObject();
			x.addProperty("uid", r.uid());
			for (String k : new String[] { "the_no", "car_no", "car_color", "car_type", "car_no_color", "illegal_time", "illegal_location",
					"lkdm", "lddm", "mi" })
				x.addProperty(k, r.p(k));
			db.insert("illegal", "id", x);
			for (Req.Upload u : r.files("uploadedfile_"))
				db.addFile("illegal", Db.s(x, "id"), u.name.endsWith(".jpg") ? u.name : u.name + ".jpg", u.data, r.uid());
			r.jstr("OK");
		});
	}

	/** 足迹：GetLocationService 上传一个点（latitude, longitude, address, loc_time）；带 A 时按列表协议读回本人的点 */
	static void installFootprint(final OaServer s) {
		final Db db = s.db;
		s.on("footprints_url", r -> {
			if (!r.p("A").isEmpty()) {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject f : Db.newestFirst(db.t("footprint"))) if (Db.s(f, "uid").equals(r.uid())) l.add(f);
				r.page(l);
				return;
			}
			if (r.p("latitude").isEmpty() || r.p("longitude").isEmpty()) {
				r.json(result("error", "缺少经纬度"));
				return;
			}
			JsonObject f = new JsonObject();
			f.addProperty("uid", r.uid());
			for (String k : new String[] { "latitude", "longitude", "address" }) f.addProperty(k, r.p(k));
			f.addProperty("loc_time", r.p("loc_time").isEmpty() ? Db.now() : r.p("loc_time"));
			db.insert("footprint", "id", f);
			r.json(result("ok", "已上传"));
		});
	}

	private static JsonObject result(String code, String tips) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("tips", tips);
		return o;
	}

	private static String at(String[] a, int i) {
		return i < a.length ? a[i].trim() : "";
	}
}
