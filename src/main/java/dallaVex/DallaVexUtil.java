/*
 * Holds one in-memory document per instance: the opened bytes, kept as read, a size and an
 * ink-stroke list for every page, a name/value map and a note map. Opening replaces the pages,
 * strokes and notes and hands out a new positive handle; a failed open leaves objID at 0. To show
 * a page, the caller sets the view mapping with setAndroidPageInfo or its Ex form, attaches a
 * bitmap, selects the page with gotoPage and calls drawDraftPageEx, which paints the background,
 * the PDF content and the strokes. drawPen records pen input in page units and paints each segment
 * straight onto the same bitmap.
 */
package dallaVex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native DJ/AIP document engine (a JNI library that cannot be had here).
 * It keeps only what the viewer calls: a document handle, page sizes, ink drawn with the pen
 * (rendered onto the attached page bitmap), text nodes and the document's bytes, kept unchanged.
 * A PDF is read and drawn by pdfbox-android, as the document SDK's MuPDFCore does: its real pages,
 * each drawn at the size the view asks for, the pen strokes over it. It cannot read the engine's
 * own document format: any other document shows one blank A4 page. Seals and text search are not
 * available, and verifyLic (the licence check) always refuses.
 */
public class DallaVexUtil {

	/** 当前文档句柄，大于0表示已打开 */
	public int objID;
	/**
	 * Page-index bounds checks use this; newDocument and insertPage keep it equal to the number of
	 * page entries.
	 */
	public int numPages;

	/**
	 * Static, so handles keep increasing across instances and a reopened document gets a new
	 * handle.
	 */
	private static int nextDocId = 1;
	private static final int A4_WIDTH = 595;
	private static final int A4_HEIGHT = 842;

	/**
	 * One entry per page, {width, height} in page units; PDF pages carry a third entry, the index
	 * used for rendering.
	 */
	private final List<int[]> pageSizes = new ArrayList<int[]>();
	private final List<List<Stroke>> pageStrokes = new ArrayList<List<Stroke>>();
	/**
	 * setValue and login write here; drawDraftPageEx reads SET_DRAWPAGE_CLEARBK and getValueEx
	 * reads node.attr keys. Opening a document does not clear it.
	 */
	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<String, String> notes = new HashMap<String, String>();
	private byte[] data = new byte[0];
	/**
	 * Goes false on any change to strokes, notes or pages, and true only after an open or a
	 * successful saveFileEx.
	 */
	private boolean saved = true;
	private int currPage;

	/** 打开的是PDF时由它画页面，否则为null */
	private PDFRenderer pdf;

	private Bitmap pageBmp;
	/**
	 * Page-to-bitmap mapping shared by drawing and drawPen: pixel = page unit × scale − ori +
	 * origin.
	 */
	private float scaleX = 1, scaleY = 1;
	/**
	 * viewW and viewH limit the drawn area; viewX and viewY are used only by drawPen, where input
	 * arrives in screen coordinates.
	 */
	private int oriX, oriY, viewW, viewH, viewX, viewY;

	private float penWidth = 2;
	private int penColor = Color.BLACK;
	/**
	 * Non-null between a pen-down and the matching pen-up; move events in between extend it.
	 */
	private Stroke currStroke;

	private static class Stroke {
		float width;
		int color;
		List<float[]> points = new ArrayList<float[]>();
	}

	/**
	 * Resets every page to a blank A4 entry and clears strokes and notes; values, pen settings and
	 * the view mapping carry over. pdf is dropped here, and openData sets it again only for PDF
	 * content.
	 */
	private int newDocument(byte[] content, int pages) {
		pageSizes.clear();
		pageStrokes.clear();
		notes.clear();
		for (int i = 0; i < pages; i++) {
			pageSizes.add(new int[] { A4_WIDTH, A4_HEIGHT });
			pageStrokes.add(new ArrayList<Stroke>());
		}
		data = content;
		pdf = null;
		saved = true;
		currPage = 0;
		numPages = pages;
		objID = nextDocId++;
		return objID;
	}

	private int failOpen() {
		objID = 0;
		numPages = 0;
		return 0;
	}

	/** 新建空文档 */
	public int openFile() {
		// Zero pages, so nothing draws and drawPen returns null until a page is inserted.
		return newDocument(new byte[0], 0);
	}

	public int openFile(String path) {
		byte[] content = readFile(path);
		return content == null ? failOpen() : openData(content);
	}

	public int openFile(byte[] content) {
		return content == null || content.length == 0 ? failOpen() : openData(content);
	}

	/** PDF交给pdfbox-android：真实的页数和页面尺寸；其他格式为一张空白A4页 */
	private int openData(byte[] content) {
		// Compares the first five bytes with the PDF header; content shorter than five bytes
		// compares fewer characters and never matches.
		if (!new String(content, 0, Math.min(5, content.length)).equals("%PDF-")) {
			return newDocument(content, 1);
		}
		try {
			if (!PDFBoxResourceLoader.isReady()) {
				// 字体等资源在应用的assets里；原生引擎不用Context，这里取本进程的应用
				PDFBoxResourceLoader.init((Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null));
			}
			PDDocument document = PDDocument.load(content);
			// Sizes start as A4 here and are replaced page by page below.
			newDocument(content, document.getNumberOfPages());
			for (int i = 0; i < numPages; i++) {
				PDPage page = document.getPage(i);
				PDRectangle box = page.getCropBox();
				// A rotation of 90 or 270 swaps the sides, e.g. a 595 × 842 crop box rotated 90 is
				// stored as 842 × 595.
				boolean turned = page.getRotation() % 180 != 0;
				// 第三项是PDF中的页号：插入的空白页没有
				pageSizes.set(i, new int[] { Math.round(turned ? box.getHeight() : box.getWidth()),
						Math.round(turned ? box.getWidth() : box.getHeight()), i });
			}
			pdf = new PDFRenderer(document);
			return objID;
		} catch (Exception e) {
			// Any load or setup error gives handle 0 and numPages 0.
			return failOpen();
		}
	}

	public int openTempFile(String path) {
		return openFile(path);
	}

	public int openTempFile(byte[] content) {
		return openFile(content);
	}

	/** 合并文件：在指定位置插入一页 */
	public int mergeFile(int doc, String path, int pageNum) {
		// Only requires the file to exist and be readable; a blank A4 page goes in at pageNum.
		if (doc < 1 || readFile(path) == null) {
			return 0;
		}
		insertPage(A4_WIDTH, A4_HEIGHT, pageNum);
		return 1;
	}

	public int saveFile(int doc, String path) {
		return saveFileEx(doc, path, 0);
	}

	public int saveFileEx(int doc, String path, int mode) {
		// doc is only checked to be positive. The bytes written are data as opened; strokes, notes
		// and inserted pages are held only in memory.
		if (doc < 1 || path == null || path.length() == 0) {
			return 0;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
			saved = true;
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public int isSaved(int doc) {
		return saved ? 1 : 0;
	}

	public byte[] getData(int doc) {
		return data;
	}

	public byte[] getAIPData(int doc) {
		return data;
	}

	/** 授权校验：本替身没有授权，总是拒绝 */
	public int verifyLic(String serialNo, String lic) {
		return 0;
	}

	public int login(int doc, String user, int level, String group) {
		if (doc < 1) {
			return 0;
		}
		values.put("USER", user);
		return 1;
	}

	public int getPageCount(int doc) {
		return numPages;
	}

	public int getPageWidth(int doc) {
		// Reports the page chosen by gotoPage, not a page argument, so callers must move to the
		// page first.
		return currPage < pageSizes.size() ? pageSizes.get(currPage)[0] : 0;
	}

	public int getPageHeight(int doc) {
		return currPage < pageSizes.size() ? pageSizes.get(currPage)[1] : 0;
	}

	public void gotoPage(int doc, int page) {
		// Out-of-range pages are ignored and the current page stays as it was.
		if (page >= 0 && page < numPages) {
			currPage = page;
		}
	}

	public int insertEmptyPage(int width, int height, int position) {
		if (objID < 1) {
			return 0;
		}
		insertPage(width, height, position);
		return 1;
	}

	private void insertPage(int width, int height, int position) {
		// Out-of-range positions append: with 3 pages, position 5 inserts at index 3. The entry
		// has no PDF index, so the page draws blank with ink only.
		int index = position < 0 || position > numPages ? numPages : position;
		pageSizes.add(index, new int[] { width, height });
		pageStrokes.add(index, new ArrayList<Stroke>());
		numPages = pageSizes.size();
		saved = false;
	}

	public void prepareDraftPage(int doc, int page) {
	}

	/** 页面准备状态：2为已就绪，0为失败 */
	public int getDraftPageState(int doc, int page) {
		// Nothing is prepared in the background, so any page below numPages reports ready at once.
		return doc > 0 && page < numPages ? 2 : 0;
	}

	public void setAndroidPageInfo(int doc, float sx, float sy, int orix, int oriy, int w, int h) {
		scaleX = sx;
		scaleY = sy;
		oriX = orix;
		oriY = oriy;
		viewW = w;
		viewH = h;
	}

	public void setAndroidPageInfoEx(int doc, float sx, float sy, int orix, int oriy, int w, int h,
			int x, int y) {
		setAndroidPageInfo(doc, sx, sy, orix, oriy, w, h);
		viewX = x;
		viewY = y;
	}

	public void attachPageBmp(Bitmap bitmap, int doc) {
		pageBmp = bitmap;
	}

	public void detachPageBmp(Bitmap bitmap, int doc) {
		if (pageBmp == bitmap) {
			pageBmp = null;
		}
	}

	public void cancelDrawPage(int doc) {
	}

	public void drawAndroidPage(int doc) {
		drawAndroidPageEx(doc, 0, 0);
	}

	public void drawAndroidPageEx(int doc, int x, int y) {
		drawDraftPageEx(doc, x, y);
	}

	/** 把当前页（白底或透明底，PDF的页面内容，加上笔迹）画到附加的位图上(x, y)处 */
	public void drawDraftPageEx(int doc, int x, int y) {
		if (pageBmp == null || pageBmp.isRecycled() || currPage >= numPages) {
			return;
		}
		// Zero view sizes fall back to the whole bitmap.
		int w = viewW > 0 ? viewW : pageBmp.getWidth();
		int h = viewH > 0 ? viewH : pageBmp.getHeight();
		Canvas canvas = new Canvas(pageBmp);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		int[] size = pageSizes.get(currPage);
		// With the flag set to "1", the clip area is cleared to transparent; otherwise only the
		// page's scaled extent is painted white. For example, a 595-wide page at scaleX 2 with
		// oriX 100 and x 0 is white up to pixel 1090.
		if ("1".equals(values.get("SET_DRAWPAGE_CLEARBK"))) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		} else {
			Paint bg = new Paint();
			bg.setColor(Color.WHITE);
			canvas.drawRect(new RectF(x, y, x + size[0] * scaleX - oriX, y + size[1] * scaleY - oriY), bg);
		}
		if (pdf != null && size.length > 2) {
			// 底色已画好；pdfbox先用所给画笔铺满页面，故给透明色
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.TRANSPARENT);
			canvas.save();
			// Moves the page origin to x − oriX, y − oriY so PDF content lines up with the
			// strokes, which use the same mapping.
			canvas.translate(x - oriX, y - oriY);
			// Drawing calls on one renderer run one at a time; a render error is ignored and
			// leaves only the background and ink.
			synchronized (pdf) {
				try {
					pdf.renderPageToGraphics(size[2], paint, canvas, scaleX, scaleY);
				} catch (IOException e) {
				}
			}
			canvas.restore();
		}
		// Ink is drawn last so it stays on top of the page content.
		for (Stroke stroke : pageStrokes.get(currPage)) {
			drawStroke(canvas, stroke, x, y);
		}
		canvas.restore();
	}

	private void drawStroke(Canvas canvas, Stroke stroke, float x, float y) {
		Paint paint = penPaint(stroke.width, stroke.color);
		for (int i = 0; i < stroke.points.size(); i++) {
			float[] p = stroke.points.get(i);
			// The first point pairs with itself, giving a zero-length line that the round cap
			// shows as a dot.
			float[] q = i == 0 ? p : stroke.points.get(i - 1);
			canvas.drawLine(q[0] * scaleX - oriX + x, q[1] * scaleY - oriY + y,
					p[0] * scaleX - oriX + x, p[1] * scaleY - oriY + y, paint);
		}
	}

	private Paint penPaint(float width, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		// The width follows the zoom but never falls below one pixel.
		paint.setStrokeWidth(Math.max(1, width * scaleX));
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	/**
	 * 手写：phase 0按下，2移动，1抬起；x、y为屏幕坐标。
	 * 笔迹画到附加位图上，返回需要刷新的区域 {left, top, right, bottom}。
	 */
	public int[] drawPen(int doc, int phase, float x, float y, int pressure) {
		if (doc < 1 || currPage >= numPages) {
			return null;
		}
		// Inverse of the drawing mapping: x 250, viewX 50, oriX 100 and scaleX 2 give page x 150.
		float px = (x - viewX + oriX) / scaleX;
		float py = (y - viewY + oriY) / scaleY;
		// A move or lift with no stroke in progress also starts a new stroke, so that input is
		// still recorded.
		if (phase == 0 || currStroke == null) {
			currStroke = new Stroke();
			currStroke.width = penWidth;
			currStroke.color = penColor;
			pageStrokes.get(currPage).add(currStroke);
			saved = false;
		}
		float[] last = currStroke.points.isEmpty() ? new float[] { px, py }
				: currStroke.points.get(currStroke.points.size() - 1);
		currStroke.points.add(new float[] { px, py });
		// The previous point mapped back to screen space; for a stroke's first point it is the
		// current point, so a dot is drawn.
		float lastX = last[0] * scaleX - oriX + viewX;
		float lastY = last[1] * scaleY - oriY + viewY;
		if (pageBmp != null && !pageBmp.isRecycled()) {
			// Only the new segment is painted here; a redraw through drawDraftPageEx repaints
			// every stroke on the page.
			new Canvas(pageBmp).drawLine(lastX, lastY, x, y, penPaint(currStroke.width, currStroke.color));
		}
		if (phase == 1) {
			currStroke = null;
		}
		// The returned rectangle spans the segment plus the pen width and two pixels, so the
		// caller can invalidate just that area.
		int pad = (int) (penWidth * scaleX) + 2;
		return new int[] { (int) Math.min(lastX, x) - pad, (int) Math.min(lastY, y) - pad,
				(int) Math.max(lastX, x) + pad, (int) Math.max(lastY, y) + pad };
	}

	/** 笔属性：线宽和颜色（颜色按引擎的BGR顺序传入） */
	public int setPenProp(int width, int bgrColor) {
		penWidth = width;
		// Swaps the red and blue bytes and makes the colour opaque: 0x0000FF becomes opaque red.
		penColor = Color.rgb(Color.blue(bgrColor), Color.green(bgrColor), Color.red(bgrColor));
		return 1;
	}

	public void undo(int doc) {
		if (currPage < numPages) {
			List<Stroke> strokes = pageStrokes.get(currPage);
			if (!strokes.isEmpty()) {
				strokes.remove(strokes.size() - 1);
				saved = false;
			}
		}
	}

	public void undoAll(int doc) {
		for (List<Stroke> strokes : pageStrokes) {
			strokes.clear();
		}
		saved = false;
	}

	public int setValue(int doc, String name, String value) {
		values.put(name, value);
		return 1;
	}

	public String getValueEx(int doc, String node, int attr, String addParm, int status, String defaultValue) {
		// The key is node, a dot and attr, e.g. "Title.3"; only a setValue with that exact name
		// supplies it.
		String value = values.get(node + "." + attr);
		return value != null ? value : defaultValue;
	}

	/** 本替身的节点不支持点选 */
	public String hitTest(int doc, int x, int y) {
		return "errorcode:-1";
	}

	public int insertNote(int doc, String content, int type, int flag, int x, int y, int w, int h) {
		if (doc < 1) {
			return 0;
		}
		// Names run note1, note2 and so on by the count at insert time; delNode expects such a
		// name.
		notes.put("note" + (notes.size() + 1), content);
		saved = false;
		return 1;
	}

	public int delNode(int doc, String name) {
		if (notes.remove(name) == null) {
			return 0;
		}
		saved = false;
		return 1;
	}

	public int getNoteNum(int doc, int page, int type) {
		return notes.size();
	}

	/**
	 * 复制当前页的笔迹，格式为 线宽,颜色:x y,x y;...（每笔一段，以"|"分隔）
	 */
	public String copyNodes(int doc) {
		// Coordinates are page units, not pixels; e.g. width 2, black, points (1, 2) and (3, 4)
		// give "2.0,-16777216:1.0 2.0;3.0 4.0".
		StringBuilder sb = new StringBuilder();
		if (currPage >= numPages) {
			return "";
		}
		for (Stroke stroke : pageStrokes.get(currPage)) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(stroke.width).append(',').append(stroke.color).append(':');
			for (int i = 0; i < stroke.points.size(); i++) {
				float[] p = stroke.points.get(i);
				sb.append(i == 0 ? "" : ";").append(p[0]).append(' ').append(p[1]);
			}
		}
		return sb.toString();
	}

	/** 把copyNodes得到的笔迹贴到当前页，偏移(marginx, margint) */
	public int pasteNodesEx(int doc, String nodes, int posRand, int angle, int marginx, int margint, int space) {
		if (doc < 1 || currPage >= numPages || nodes == null || nodes.length() == 0) {
			return 0;
		}
		try {
			// Strokes parsed before a malformed entry stay on the page even though the call
			// returns 0.
			for (String s : nodes.split("\\|")) {
				String[] headAndPoints = s.split(":");
				String[] head = headAndPoints[0].split(",");
				Stroke stroke = new Stroke();
				stroke.width = Float.parseFloat(head[0]);
				stroke.color = Integer.parseInt(head[1]);
				for (String point : headAndPoints[1].split(";")) {
					String[] xy = point.split(" ");
					// The offset is added in page units.
					stroke.points.add(new float[] { Float.parseFloat(xy[0]) + marginx,
							Float.parseFloat(xy[1]) + margint });
				}
				pageStrokes.get(currPage).add(stroke);
			}
		} catch (RuntimeException e) {
			return 0;
		}
		saved = false;
		return 1;
	}

	public int pasteNodesToArea(int doc, String nodes, String args) {
		return pasteNodesEx(doc, nodes, 0, 0, 0, 0, 0);
	}

	/** 盖章需要引擎的签章功能，本替身不支持 */
	public int addSeal(int doc, String pos, String info, String sealPath) {
		return 0;
	}

	public void addSealNew(int page, int x, int y, String sealPath, String pfxPath, String pfxPwd,
			String extra, int mode) {
	}

	public int setSealBmpData(int doc, String imgData, int mode) {
		return 0;
	}

	public void setSealMode(int doc, int mode) {
	}

	/** 本替身没有文字层，查找不到 */
	public String findText(int doc, String text, int page, int x, int y, int flag) {
		return "";
	}

	public String findTextEx(int doc, String text, int page, int x, int y, int w, int h) {
		return "";
	}

	private static byte[] readFile(String path) {
		// Returns null for a missing path, a directory or a read error; the whole file is held in
		// memory.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
