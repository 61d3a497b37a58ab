/*
 * Runs HttpRequest against an in-process HTTP server on a free loopback port. The server records
 * every form-encoded POST, plus its Cookie header, into requests. Unless reply is set, the handler
 * serves five records two per page through page(), and answers "NODATA" once the offset reaches 5.
 * The tests then check the recorded forms for the paging sequence, the FTYPE and status mapping
 * and the session cookie. They also check how empty or HTML replies are turned into NOMOREDATA or
 * IsLost.
 */
package com.td.lib;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** HttpRequest 的分页列表协议与掉线判断，对着一个本地小服务器 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private HttpServer server;
	private String url;
	/**
	 * The handler adds to this list from the server's thread, so additions are synchronized; the
	 * tests read it only after the client call has returned.
	 */
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	/** 下一次的回复；null 时按 5 条记录、每页 2 条分页回复 */
	private volatile String reply;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS choose a free port, and url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// The body is read until read stops returning bytes, so multi-chunk bodies are joined
			// before decoding.
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (String kv : b.toString("UTF-8").split("&")) {
				if (kv.isEmpty()) continue;
				// The split limit of 2 keeps any '=' inside a value, and a key with no '=' is
				// stored with an empty value.
				String[] p = kv.split("=", 2);
				form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
			// The Cookie header is stored in the same map as the form fields, so one map per
			// request holds everything asserted.
			form.put("Cookie", ex.getRequestHeaders().getFirst("Cookie"));
			synchronized (requests) { requests.add(form); }
			String body = reply != null ? reply : page(form);
			byte[] out = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
	}

	/**
	 * loadList starts at offset 0 and getMore starts at CURRITERMS; for example CURRITERMS 4
	 * returns only q_id 4, and 5 returns "NODATA".
	 */
	private static String page(Map<String, String> form) {
		int from = "getMore".equals(form.get("A")) ? Integer.parseInt(form.get("CURRITERMS")) : 0;
		if (from >= 5) return "\"NODATA\"";
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < Math.min(from + 2, 5); i++) sb.append(i > from ? "," : "").append("{\"q_id\":\"").append(i).append("\"}");
		return sb.append("]").toString();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void pagesUntilNoMoreData() {
		int total = new HttpRequest().getDataListLength(url, "s123", "document_todo");

		// The trace is loadList giving 0 and 1, then getMore at 2, 4 and 5; the last call gets
		// "NODATA", so four requests count five records.
		assertEquals(5, total);
		// 第一页 loadList，之后 getMore 带已显示的条数；公文待办用 ACTION=index 代替 FTYPE
		assertEquals(4, requests.size());
		assertEquals("loadList", requests.get(0).get("A"));
		assertEquals(";s123", requests.get(0).get("p"));
		assertEquals("document_todo", requests.get(0).get("FTYPE"));
		// Each getMore sends the number of records already received.
		String[] curr = { "2", "4", "5" };
		for (int i = 1; i < 4; i++) {
			assertEquals("getMore", requests.get(i).get("A"));
			assertEquals("index", requests.get(i).get("ACTION"));
			assertEquals(null, requests.get(i).get("FTYPE"));
			assertEquals(curr[i - 1], requests.get(i).get("CURRITERMS"));
		}
		// Every request, including the paged ones, must carry the session id as the GOASESSID
		// cookie.
		for (Map<String, String> r : requests) assertEquals("GOASESSID=s123", r.get("Cookie"));
	}

	@Test
	public void statusTagsAndNoMoreData() {
		HttpRequest http = new HttpRequest();
		// The fourth argument comes before the session in p, joined by ';'; the numeric type "2"
		// is sent both as status and as FTYPE.
		http.getDataList(url, "s1", "2", "7");
		assertEquals("7;s1", requests.get(0).get("p"));
		assertEquals("2", requests.get(0).get("status"));
		assertEquals("2", requests.get(0).get("FTYPE"));

		http.getDataList(url, "s1", "diary_share", "7");
		// The type "diary_share" is sent to the server as "share".
		assertEquals("share", requests.get(1).get("FTYPE"));

		reply = "\"NODATA\"";
		// getDataMore turns the server's "NODATA" into "NOMOREDATA" for its caller.
		assertEquals("\"NOMOREDATA\"", http.getDataMore(url, "s1", "notify", "10"));
	}

	@Test
	public void htmlReplyMeansSessionLost() {
		HttpRequest http = new HttpRequest();
		// A reply starting with an HTML doctype or an html tag is taken to mean the session is
		// lost.
		reply = "<!DOCTYPE html>\n<html><body>登录超时</body></html>";
		assertEquals("IsLost", http.getDataList(url, "old", "", "7"));
		reply = "<html><body>login</body></html>";
		assertEquals("IsLost", http.getDataList(url, "old", "", "7"));
		// An empty body does not count as lost; it comes back as "NODATA".
		reply = "";
		assertEquals("\"NODATA\"", http.getDataList(url, "old", "", "7"));
	}
}
