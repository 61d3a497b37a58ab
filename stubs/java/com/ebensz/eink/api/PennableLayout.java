// Stand-in for the Eben stylus SDK (com.ebensz), a device SDK (its native ink engine runs only on
// Eben pen devices). Only the members the project calls. A real writing pad: finger or pen
// strokes are drawn in the stroke colour and width, and can be exported as a bitmap, cleared,
// saved to a file and loaded back. Pen-only settings (selection mode, side key, task bar icon)
// have no effect here.
package com.ebensz.eink.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ebensz.eink.InkEditor;
import com.ebensz.eink.renderer.InkRenderer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PennableLayout extends FrameLayout {

	private static final int FILE_MAGIC = 0x45424e4b; // "EBNK"

	/** One stroke: its colour, width and points (x0, y0, x1, y1, ...). */
	private static class Stroke {
		int color;
		float width;
		final List<Float> points = new ArrayList<Float>();
		final Path path = new Path();

		void add(float x, float y) {
			if (points.isEmpty()) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			points.add(x);
			points.add(y);
		}
	}

	/** A bitmap placed on the pad with insert(). */
	private static class Picture {
		int left, top;
		Bitmap bitmap;
	}

	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private final List<Picture> pictures = new ArrayList<Picture>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final InkEditor inkEditor = new InkEditor(new InkRenderer(this));
	private int strokeColor = Color.BLACK;
	private float strokeWidth = 3;
	private Stroke current;

	public PennableLayout(Context context) {
		this(context, null);
	}

	public PennableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	public void setSelectionMode(boolean selectionMode) {
	}

	public void setSideKeyEnable(boolean enable) {
	}

	public void showPenIconOnTaskBar(boolean show) {
	}

	/** Which input draws (finger, pen or both on Eben devices); every touch draws here. */
	public void setScrawlAccept(int accept) {
	}

	public InkEditor getInkEditor() {
		return inkEditor;
	}

	public void clear() {
		strokes.clear();
		pictures.clear();
		current = null;
		invalidate();
	}

	public void dispose() {
		clear();
	}

	public void insert(int left, int top, Bitmap bitmap) {
		Picture p = new Picture();
		p.left = left;
		p.top = top;
		p.bitmap = bitmap;
		pictures.add(p);
		invalidate();
	}

	/** The strokes in the form save() writes; empty when nothing is drawn. */
	public byte[] getCanvasGraphicsNodeData() {
		if (strokes.isEmpty()) return new byte[0];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			writeStrokes(new DataOutputStream(bos));
		} catch (IOException e) {
			return new byte[0];
		}
		return bos.toByteArray();
	}

	/** Bounds of the ink and inserted pictures, into rect if given; null when the pad is empty. */
	public Rect computeBounds(Rect rect) {
		RectF all = null;
		RectF b = new RectF();
		for (Stroke s : strokes) {
			s.path.computeBounds(b, true);
			b.inset(-s.width / 2, -s.width / 2);
			if (all == null) all = new RectF(b); else all.union(b);
		}
		for (Picture p : pictures) {
			b.set(p.left, p.top, p.left + p.bitmap.getWidth(), p.top + p.bitmap.getHeight());
			if (all == null) all = new RectF(b); else all.union(b);
		}
		if (all == null) return null;
		Rect out = rect != null ? rect : new Rect();
		all.roundOut(out);
		return out;
	}

	/** The whole pad as a bitmap. */
	public Bitmap exportBitmap() {
		return exportBitmap(new Rect(0, 0, Math.max(getWidth(), 1), Math.max(getHeight(), 1)));
	}

	public Bitmap exportBitmap(Rect area) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(area.width(), 1), Math.max(area.height(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-area.left, -area.top);
		drawInk(canvas);
		return bitmap;
	}

	public boolean save(String path, String tag) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(path));
			out.writeInt(FILE_MAGIC);
			out.writeUTF(tag == null ? "" : tag);
			writeStrokes(out);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) try { out.close(); } catch (IOException ignored) { }
		}
	}

	public boolean load(String path) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(path));
			if (in.readInt() != FILE_MAGIC) return false;
			in.readUTF();
			List<Stroke> loaded = new ArrayList<Stroke>();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Stroke s = new Stroke();
				s.color = in.readInt();
				s.width = in.readFloat();
				int n = in.readInt();
				for (int j = 0; j < n; j++) {
					s.add(in.readFloat(), in.readFloat());
				}
				loaded.add(s);
			}
			strokes.clear();
			strokes.addAll(loaded);
			invalidate();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) try { in.close(); } catch (IOException ignored) { }
		}
	}

	private void writeStrokes(DataOutputStream out) throws IOException {
		out.writeInt(strokes.size());
		for (Stroke s : strokes) {
			out.writeInt(s.color);
			out.writeFloat(s.width);
			out.writeInt(s.points.size() / 2);
			for (Float f : s.points) {
				out.writeFloat(f);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				current = new Stroke();
				current.color = strokeColor;
				current.width = strokeWidth;
				current.add(event.getX(), event.getY());
				strokes.add(current);
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					for (int h = 0; h < event.getHistorySize(); h++) {
						current.add(event.getHistoricalX(h), event.getHistoricalY(h));
					}
					current.add(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (current != null) {
					current.add(event.getX(), event.getY());
					current = null;
				}
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawInk(canvas);
	}

	private void drawInk(Canvas canvas) {
		for (Picture p : pictures) {
			canvas.drawBitmap(p.bitmap, p.left, p.top, null);
		}
		for (Stroke s : strokes) {
			paint.setColor(s.color);
			paint.setStrokeWidth(s.width);
			if (s.points.size() == 2) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(s.points.get(0), s.points.get(1), s.width / 2, paint);
				paint.setStyle(Paint.Style.STROKE);
			} else {
				canvas.drawPath(s.path, paint);
			}
		}
	}
}
