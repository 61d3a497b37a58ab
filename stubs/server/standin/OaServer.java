package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * 办公服务器的替身（stands in for the office server that the client talks to; the real server is not
 * available). JDK HttpServer on 127.0.0.1. Endpoint paths come from src/main/res/values/urls.xml (and the
 * few path strings in strings.xml) by R.string name, plus the literal paths the client code uses. Data: the
 * seed file stubs/server/seed.json, kept in memory and changed by requests.
 *
 * Start alone: java -Doa.port=8765 -cp target/classes:&lt;gson.jar&gt; standin.OaServer (in the project directory;
 * -Doa.home=&lt;dir&gt; if started elsewhere).
 */
public class OaServer {

	/** 会话 cookie 名 */
	static final String SESSION = "GOASESSID";
	static final String VERSION = "2.0.20190501";
	/** 会话失效时的页面，客户端见到 "<!DOCTYPE html" 开头即判为掉线 */
	static final String LOST = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/><title>登录超时</title></head>"
			+ "<body><p>用户未登录或登录已超时，请重新登录。</p></body></html>\n";

	interface Handler {
		void handle(Req r) throws Exception;
	}

	private final int port;
	private final File home;
	private HttpServer http;
	private ExecutorService pool;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Set<Handler> open = new HashSet<Handler>();
	/** R.string 名 -> 路径 */
	final Map<String, String> paths = new HashMap<String, String>();
	/** 会话号 -> uid */
	final Map<String, String> sessions = new HashMap<String, String>();
	Db db;

	public OaServer(int port) {
		this.port = port;
		home = new File(System.getProperty("oa.home", "."));
	}

	public void start() throws IOException {
		readPaths(new File(home, "src/main/res/values/urls.xml"));
		readPaths(new File(home, "src/main/res/values/strings.xml"));
		// 名字不含 url、放在 strings.xml 里的几个路径：那里还没有路径值时用这些
		String[][] fallback = { { "LOGIN_UID", "/mobile/default/offline" }, { "out_supervisor_list", "/mobile/attendance/outsupervisors" },
				{ "out_sign_list_time", "/mobile/attendance/outsignlist" }, { "out_sign_create", "/mobile/attendance/outsigncreate" } };
		for (String[] f : fallback) if (!paths.containsKey(f[0])) paths.put(f[0], f[1]);
		db = new Db(new File(home, "stubs/server/seed.json"));
		Shell.install(this);
		Workflow.install(this);
		Documents.install(this);
		Mail.install(this);
		People.install(this);
		Personal.install(this);
		Reading.install(this);
		Meetings.install(this);
		Attendance.install(this);
		Traffic.install(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::dispatch);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		OaServer s = new OaServer(Integer.getInteger("oa.port", 8765));
		s.start();
		System.out.println("OA stand-in server at " + s.getUrl());
	}

	// ---------------- 路由 ----------------

	private void readPaths(File f) throws IOException {
		if (!f.exists()) return;
		String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>([^<]*)</string>").matcher(xml);
		while (m.find()) {
			String v = m.group(2).replace("&amp;", "&").replace("\\'", "'").trim();
			if (v.startsWith("/mobile/")) paths.put(m.group(1), v);
		}
	}

	/** 路径模板去掉 "%" 所在的 /键/% 部分和结尾的 "/"，得到登记用的前缀 */
	private static String norm(String p) {
		int pc = p.indexOf('%');
		if (pc >= 0) {
			p = p.substring(0, pc);
			if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
			p = p.substring(0, p.lastIndexOf('/'));
		}
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	/** 按 R.string 名登记需要会话的接口；strings 里没有的名字不登记 */
	void on(String name, Handler h) {
		String p = paths.get(name);
		if (p != null) at(p, h);
	}

	/** 不需要会话的接口 */
	void openOn(String name, Handler h) {
		on(name, h);
		open.add(h);
	}

	void at(String path, Handler h) {
		routes.put(norm(path), h);
	}

	void openAt(String path, Handler h) {
		at(path, h);
		open.add(h);
	}

	/** 整段精确匹配，否则逐段缩短找最长的已登记前缀（/mobile/email/changeflag/id/5 -> /mobile/email/changeflag） */
	private Handler route(String path) {
		String p = path;
		while (p.length() > 0) {
			Handler h = routes.get(p);
			if (h != null) return h;
			p = p.substring(0, Math.max(0, p.lastIndexOf('/')));
		}
		return null;
	}

	private void dispatch(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			Handler h = route(r.path);
			if (h == null) {
				r.send(404, "text/plain; charset=utf-8", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (this) {
				session(r);
				if (r.user == null && !open.contains(h)) {
					r.html(LOST);
					return;
				}
				h.handle(r);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** 会话号依次取自 cookie GOASESSID、字段 P、字段 p（"uid;会话号"）、请求头 p */
	private void session(Req r) {
		String[] cand = { r.cookies.get(SESSION), r.p("P"), after(r.p("p")), after(r.ex.getRequestHeaders().getFirst("p")) };
		for (String c : cand) {
			if (c != null && sessions.containsKey(c)) {
				r.sid = c;
				r.user = db.user(sessions.get(c));
				return;
			}
		}
	}

	private static String after(String p) {
		if (p == null) return null;
		int i = p.indexOf(';');
		return i < 0 ? p : p.substring(i + 1);
	}

	String login(JsonObject user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, Db.s(user, "uid"));
		return sid;
	}

	/** 给 uid 发一条事务提醒（提醒页 sms_url 里列出） */
	void remind(String to, String from, String type, String subject, String url) {
		JsonObject o = new JsonObject();
		o.addProperty("to", to);
		o.addProperty("from_user", db.userName(from));
		o.addProperty("subject", subject);
		o.addProperty("send_time", Db.now());
		o.addProperty("sms_type", type);
		o.addProperty("detail_url", url);
		o.addProperty("read", "0");
		db.insert("sms", "id", o);
	}

	// ---------------- 图片 ----------------

	/** 纯色 PNG（模块图标、头像、徽标、天气图标），颜色由名字决定 */
	static byte[] png(String name, int size) {
		try {
			int h = name.hashCode();
			byte r = (byte) (64 + (h & 0x7f)), g = (byte) (64 + ((h >> 8) & 0x7f)), b = (byte) (64 + ((h >> 16) & 0x7f));
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0);
				for (int x = 0; x < size; x++) {
					raw.write(r);
					raw.write(g);
					raw.write(b);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) z.write(buf, 0, d.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(out);
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(size);
			ih.writeInt(size);
			ih.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(o, "IHDR", ihdr.toByteArray());
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		o.write(t);
		o.write(data);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		o.writeInt((int) c.getValue());
	}

	// ---------------- PDF ----------------

	/** A4 的 PDF，文字每行一页：页顶红色报头，下面是该行文字（宋体 STSong-Light，不嵌入，由阅读器自备） */
	static byte[] pdf(String text) {
		String[] lines = text.split("\n");
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add(""); // 页树，页都加好后再填
		objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
		objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
				+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R >>");
		objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
				+ " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
		StringBuilder kids = new StringBuilder();
		for (String line : lines) {
			StringBuilder hex = new StringBuilder();
			for (char c : line.toCharArray()) hex.append(String.format("%04X", (int) c));
			String content = "0.8 0 0 rg 40 770 515 40 re f 0 0 0 rg BT /F1 20 Tf 50 720 Td <" + hex + "> Tj ET";
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ objects.size() + " 0 R >>");
			kids.append(objects.size()).append(" 0 R ");
		}
		objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + lines.length + " >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
