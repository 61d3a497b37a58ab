package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * WebView 详情页：普通 HTML。载入后调用 Android.buildHead(...) 画原生标题栏；标题栏按钮经
 * M.page.run(action) 回到页面，页面把表单和动作 POST 给服务器；附件经 Android.docFormAttachData(...) 打开。
 */
final class Page {

	private final StringBuilder body = new StringBuilder();
	private final JsonObject head = new JsonObject();
	private final JsonArray opts = new JsonArray();
	private final JsonArray attach = new JsonArray();
	private String actionUrl = "";
	private boolean form;

	Page(String title) {
		head.add("left", btn("返回", "back"));
		head.addProperty("title", title);
	}

	static JsonObject btn(String n, String a) {
		JsonObject o = new JsonObject();
		o.addProperty("n", n);
		o.addProperty("a", a);
		return o;
	}

	/** 标题栏右侧按钮（或菜单项）；动作 a 连同表单 POST 到 actionUrl */
	Page opt(String n, String a) {
		opts.add(btn(n, a));
		return this;
	}

	Page action(String url) {
		actionUrl = url;
		return this;
	}

	/** 附件栏权限（工作流、公文页用） */
	Page attachPriv(boolean delete, boolean upload) {
		JsonObject o = new JsonObject();
		o.addProperty("delete", delete ? "1" : "0");
		o.addProperty("upload", upload ? "1" : "0");
		head.add("attachment", o);
		return this;
	}

	Page h(String tag, String text) {
		body.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append(">\n");
		return this;
	}

	Page line(String label, String text) {
		body.append("<p><b>").append(esc(label)).append("：</b>").append(esc(text)).append("</p>\n");
		return this;
	}

	/** 正文（多行文本，原样分段显示） */
	Page text(String text) {
		for (String p : text.split("\n")) body.append("<p>").append(esc(p)).append("</p>\n");
		return this;
	}

	Page raw(String html) {
		body.append(html).append('\n');
		return this;
	}

	/** 表单字段：单行（type=text/date）或多行（textarea） */
	Page field(String label, String name, String value, boolean multiline, boolean editable) {
		if (!form) {
			body.append("<form id=\"f\" onsubmit=\"return false\">\n");
			form = true;
		}
		body.append("<p><label>").append(esc(label)).append("</label><br/>");
		String ro = editable ? "" : " readonly=\"readonly\"";
		if (multiline) {
			body.append("<textarea name=\"").append(name).append("\" id=\"").append(name).append("\" rows=\"4\"").append(ro)
					.append('>').append(esc(value)).append("</textarea>");
		} else {
			body.append("<input type=\"text\" name=\"").append(name).append("\" id=\"").append(name).append("\" value=\"")
					.append(esc(value)).append('"').append(ro).append("/>");
		}
		body.append("</p>\n");
		return this;
	}

	Page hidden(String name, String value) {
		if (!form) {
			body.append("<form id=\"f\" onsubmit=\"return false\">\n");
			form = true;
		}
		body.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(esc(value)).append("\"/>\n");
		return this;
	}

	/** 附件列表；点击经 Android.docFormAttachData 打开（图片附带 image_list 供翻看） */
	Page files(List<JsonObject> files, boolean canEdit) {
		if (files.isEmpty()) return this;
		JsonArray images = new JsonArray();
		for (JsonObject a : files) {
			if (Db.isImage(Db.s(a, "file_name"))) {
				JsonObject i = new JsonObject();
				i.addProperty("file_id", Db.s(a, "file_id"));
				i.addProperty("file_name", Db.s(a, "file_name"));
				i.addProperty("file_url", Db.s(Db.fileView(a, false), "file_url"));
				images.add(i);
			}
		}
		body.append("<div class=\"att\"><b>附件：</b><ul>\n");
		for (JsonObject a : files) {
			JsonObject v = Db.fileView(a, canEdit);
			if ("1".equals(Db.s(v, "file_type"))) {
				v.addProperty("image_id", Db.s(a, "file_id"));
				v.add("image_list", images);
			}
			body.append("<li><a href=\"javascript:void(0)\" onclick=\"att(").append(attach.size()).append(")\">")
					.append(esc(Db.s(a, "file_name"))).append("</a> (").append(Db.s(a, "file_size")).append(" B)</li>\n");
			attach.add(v);
		}
		body.append("</ul></div>\n");
		return this;
	}

	String html() {
		if (opts.size() > 0) head.add("opts", opts);
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>")
				.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>")
				.append("<title>").append(esc(Db.s(head, "title"))).append("</title></head><body>\n");
		b.append(body);
		if (form) b.append("</form>\n");
		b.append("<script>\n");
		b.append("var HEAD=").append(js(head)).append(";\nvar ATT=").append(js(attach)).append(";\nvar ACTION_URL=\"")
				.append(actionUrl).append("\";\n");
		b.append("function att(i){if(window.Android)Android.docFormAttachData(JSON.stringify(ATT[i]));}\n");
		b.append("function post(a){var f=document.getElementById('f'),d=[];")
				.append("if(f){for(var i=0;i<f.elements.length;i++){var e=f.elements[i];if(e.name)d.push(encodeURIComponent(e.name)+'='+encodeURIComponent(e.value));}}")
				.append("d.push('ACTION='+encodeURIComponent(a));var x=new XMLHttpRequest();x.open('POST',ACTION_URL,true);")
				.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
				.append("x.onload=function(){var r={};try{r=JSON.parse(x.responseText);}catch(e){}")
				.append("if(window.Android&&r.msg)Android.showTips(r.msg);")
				.append("if(r.close=='1'){if(window.Android)Android.backToList();}else if(r.reload=='1')location.reload();};")
				.append("x.send(d.join('&'));}\n");
		b.append("var M={page:{run:function(a){if(a=='back'){if(window.Android)Android.backToList();else history.back();return;}post(a);},")
				.append("setDate:function(id,v){var e=document.getElementById(id);if(e)e.value=v;}}};\n");
		b.append("var Forms={loadImage:function(){location.reload();}};\n");
		b.append("window.onload=function(){if(window.Android)Android.buildHead(JSON.stringify(HEAD));};\n");
		b.append("</script></body></html>\n");
		return b.toString();
	}

	private static String js(Object json) {
		return json.toString().replace("</", "<\\/");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** 页面动作的回复：提示 msg；close 为 true 时回到列表，否则重新载入页面 */
	static JsonObject reply(String msg, boolean close) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "success");
		o.addProperty("msg", msg);
		o.addProperty(close ? "close" : "reload", "1");
		return o;
	}
}
