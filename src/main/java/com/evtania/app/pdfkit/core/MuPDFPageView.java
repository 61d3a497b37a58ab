/*
 * Renders one PDF page into a bitmap on a cancellable background task, sized to this view's
 * pixels, and shows it through a child ImageView that fills the view. Search boxes, selected text
 * lines and the selected annotation outline are drawn over it in dispatchDraw. All overlay state
 * is kept in page points and multiplied by getPageScale only when drawn. Text lines and
 * annotations are fetched from MuPDFCore on demand and cached until the page changes or an
 * annotation is added or deleted. setPage must run before layout, and a layout at a new size is
 * what starts a render.
 */
package com.evtania.app.pdfkit.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtania.app.pdfkit.core.enumeration.MuPDFWidgetHit;
import com.evtania.app.pdfkit.core.text.TextProcessor;
import com.evtania.app.pdfkit.core.text.TextSelector;
import com.evtania.app.pdfkit.core.util.concurrent.CancellableAsyncTask;
import com.evtania.app.pdfkit.core.util.concurrent.MuPDFCancellableTaskDefinition;
import com.evtania.app.pdfkit.core.vm.Annotation;
import com.evtania.app.pdfkit.core.vm.TextWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 PDF 页面：在后台按视图大小绘制页面，并在其上画出搜索结果、选中的文字和选中的批注。
 */
public class MuPDFPageView extends ViewGroup implements MuPDFView {

    private final MuPDFCore mCore;
    private final ImageView mEntire;
    /**
     * -1 means no page is bound yet, and draw returns early until setPage assigns one.
     */
    private int mPageNumber = -1;
    /**
     * Page size in points; it starts at 1x1 so measuring and getPageScale have a nonzero size
     * before setPage.
     */
    private PointF mSize = new PointF(1, 1);
    private Bitmap mBitmap;
    /**
     * At most one render is in flight, because both draw and releaseResources cancel the previous
     * task.
     */
    private CancellableAsyncTask<Integer, Bitmap> mDrawTask;
    /**
     * Size of the last render request; onLayout compares against it to skip redrawing at an
     * unchanged size, and 0 forces the next layout to render.
     */
    private int mDrawnWidth;
    private int mDrawnHeight;

    private RectF[] mSearchBoxes;
    /**
     * Two corners in page points with the upper one first; null means nothing is selected.
     */
    private RectF mSelectBox;
    private TextWord[][] mText;
    /**
     * Cached from the last click; set to null after a markup is added or an annotation is deleted.
     */
    private Annotation[] mAnnotations;
    /**
     * Index into mAnnotations, with -1 meaning no annotation is selected.
     */
    private int mSelectedAnnotationIndex = -1;

    private final Paint mSearchPaint = new Paint();
    private final Paint mSelectPaint = new Paint();
    private final Paint mAnnotationPaint = new Paint();

    public MuPDFPageView(Context context, MuPDFCore core) {
        super(context);
        mCore = core;
        setWillNotDraw(false);
        mEntire = new ImageView(context);
        // FIT_XY stretches the old bitmap to the new bounds while a render at the new size is
        // still running.
        mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mEntire);
        setBackgroundColor(Color.WHITE);
        mSearchPaint.setColor(0x60FFC107);
        mSelectPaint.setColor(0x602196F3);
        mAnnotationPaint.setColor(0xFF2196F3);
        mAnnotationPaint.setStyle(Paint.Style.STROKE);
        mAnnotationPaint.setStrokeWidth(3);
    }

    void setPage(int page, PointF size) {
        // State is reset only on a real page change, so binding the same page again keeps its
        // selection, search boxes and bitmap.
        if (page != mPageNumber) {
            // releaseResources zeroes the drawn size, so the next layout renders even when the
            // size has not changed.
            releaseResources();
            mSearchBoxes = null;
            mSelectBox = null;
            mText = null;
            mAnnotations = null;
            mSelectedAnnotationIndex = -1;
        }
        mPageNumber = page;
        mSize = size;
        requestLayout();
    }

    MuPDFCore getCore() {
        return mCore;
    }

    @Override
    public int getPage() {
        return mPageNumber;
    }

    /**
     * 每个页面点对应的像素数
     */
    public float getPageScale() {
        // For example, a page 600 points wide shown 1200 pixels wide gives 2.0, so page point
        // (100, 50) is drawn at pixel (200, 100).
        return getWidth() > 0 ? getWidth() / mSize.x : 1.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With UNSPECIFIED the view reports its page size in points, which ReaderView.measureView
        // reads on its first pass to get the page's aspect ratio.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) mSize.x : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) mSize.y : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mEntire.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        mEntire.layout(0, 0, width, height);
        // Zooming in ReaderView changes this view's measured size, so a new render at the higher
        // resolution starts here; moving at the same size renders nothing.
        if (width > 0 && height > 0 && (width != mDrawnWidth || height != mDrawnHeight)) {
            draw(width, height);
        }
    }

    private void draw(final int width, final int height) {
        if (mCore == null || mPageNumber < 0) {
            return;
        }
        // Cancelling first means a slower, older render can never replace a newer one.
        if (mDrawTask != null) {
            mDrawTask.cancel();
        }
        // The size is recorded when the request is made, not when it finishes, so repeated layouts
        // at this size do not restart the task.
        mDrawnWidth = width;
        mDrawnHeight = height;
        mDrawTask = new CancellableAsyncTask<Integer, Bitmap>(new MuPDFCancellableTaskDefinition<Integer, Bitmap>(mCore) {
            @Override
            public Bitmap doInBackground(MuPDFCore.Cookie cookie, Integer... params) {
                // The bitmap is exactly the view's pixel size, so a higher zoom gives a larger and
                // sharper render.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCore.drawPage(bitmap, params[0], width, height, 0, 0, width, height, cookie);
                return bitmap;
            }
        }) {
            @Override
            public void onPostExecute(Bitmap bitmap) {
                // A null result leaves the previous image in place.
                if (bitmap != null) {
                    mBitmap = bitmap;
                    mEntire.setImageBitmap(bitmap);
                    invalidate();
                }
            }
        };
        mDrawTask.execute(mPageNumber);
    }

    @Override
    public void update() {
        // This bypasses the drawn-size check in onLayout, so annotation changes are rendered even
        // though the size has not changed.
        if (getWidth() > 0 && getHeight() > 0) {
            draw(getWidth(), getHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The page image is drawn first, so the overlays appear on top of it.
        super.dispatchDraw(canvas);
        final float scale = getPageScale();
        if (mSearchBoxes != null) {
            for (RectF box : mSearchBoxes) {
                canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, mSearchPaint);
            }
        }
        // The selected line boxes are rebuilt from the text on every frame rather than stored.
        for (RectF line : selectedLines()) {
            canvas.drawRect(line.left * scale, line.top * scale, line.right * scale, line.bottom * scale, mSelectPaint);
        }
        // The bounds check guards against an index left from an older array; the annotation is
        // drawn from its own page-point rectangle.
        if (mAnnotations != null && mSelectedAnnotationIndex >= 0 && mSelectedAnnotationIndex < mAnnotations.length) {
            RectF box = mAnnotations[mSelectedAnnotationIndex];
            canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, mAnnotationPaint);
        }
    }

    private PointF toPagePoint(float x, float y) {
        float scale = getPageScale();
        // x and y are in the parent's coordinates, so the page's offset is removed before dividing
        // by the scale; for example, with left -300, scale 2 and x 100, the result is (100 + 300)
        // / 2 = 200 points.
        return new PointF((x - getLeft()) / scale, (y - getTop()) / scale);
    }

    @Override
    public MuPDFWidgetHit passClickEvent(float x, float y) {
        PointF point = toPagePoint(x, y);
        // Annotations are fetched again on every click, so the hit test sees edits made since the
        // last one.
        mAnnotations = mCore.getAnnotations(mPageNumber);
        // The loop runs from the end, so when annotations overlap, the one later in the array is
        // selected.
        for (int i = mAnnotations.length - 1; i >= 0; i--) {
            if (mAnnotations[i].contains(point.x, point.y)) {
                mSelectedAnnotationIndex = i;
                invalidate();
                return MuPDFWidgetHit.Annotation;
            }
        }
        // A click that misses every annotation clears any previous selection.
        deselectAnnotation();
        return MuPDFWidgetHit.Nothing;
    }

    @Override
    public void selectText(float x0, float y0, float x1, float y1) {
        PointF start = toPagePoint(x0, y0);
        PointF end = toPagePoint(x1, y1);
        // 竖直方向按上下排序，同一行内保持拖动方向
        if (start.y <= end.y) {
            // Only the vertical order is normalised, so left may be greater than right;
            // TextSelector receives the box as start and end points, not as a normalised
            // rectangle.
            mSelectBox = new RectF(start.x, start.y, end.x, end.y);
        } else {
            mSelectBox = new RectF(end.x, end.y, start.x, start.y);
        }
        invalidate();
    }

    @Override
    public void deselectText() {
        mSelectBox = null;
        invalidate();
    }

    /**
     * 选中文字每一行的外框（页面坐标）
     */
    private List<RectF> selectedLines() {
        // TextSelector calls onStartLine, then onWord for each selected word, then onEndLine for
        // each line. The word rectangles are unioned into one page-point box per line, and lines
        // with no selected words are skipped. dispatchDraw and markupSelection both use these
        // boxes, so a markup covers exactly what was highlighted.
        final List<RectF> lines = new ArrayList<>();
        if (mSelectBox == null) {
            return lines;
        }
        new TextSelector(text(), mSelectBox).select(new TextProcessor() {
            RectF line;

            @Override
            public void onStartLine() {
                line = null;
            }

            @Override
            public void onWord(TextWord word) {
                if (line == null) {
                    line = new RectF(word);
                } else {
                    line.union(word);
                }
            }

            @Override
            public void onEndLine() {
                if (line != null) {
                    lines.add(line);
                }
            }
        });
        return lines;
    }

    private TextWord[][] text() {
        // The cache is filled once per page and cleared by setPage.
        if (mText == null) {
            mText = mCore.textLines(mPageNumber);
        }
        return mText;
    }

    @Override
    public void copySelection() {
        if (mSelectBox == null) {
            return;
        }
        // Words are joined by spaces and lines by newlines, and empty lines are skipped; for
        // example, lines ["Hello", "world"] and ["again"] give "Hello world\nagain".
        final StringBuilder text = new StringBuilder();
        new TextSelector(text(), mSelectBox).select(new TextProcessor() {
            StringBuilder line;

            @Override
            public void onStartLine() {
                line = new StringBuilder();
            }

            @Override
            public void onWord(TextWord word) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word.w);
            }

            @Override
            public void onEndLine() {
                if (line.length() > 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                }
            }
        });
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the text is dropped, but the selection is still cleared.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("PDF", text.toString()));
        }
        deselectText();
    }

    @Override
    public void markupSelection(Annotation.Type type) {
        List<RectF> lines = selectedLines();
        // An empty selection adds nothing and keeps the selection.
        if (lines.isEmpty()) {
            return;
        }
        mCore.addMarkupAnnotation(mPageNumber, lines.toArray(new RectF[lines.size()]), type);
        // The cached annotations are dropped so the next click sees the new one, and update
        // renders the page again so the markup appears in the bitmap.
        mAnnotations = null;
        deselectText();
        update();
    }

    @Override
    public void deselectAnnotation() {
        mSelectedAnnotationIndex = -1;
        invalidate();
    }

    @Override
    public void deleteSelectedAnnotation() {
        if (mSelectedAnnotationIndex != -1) {
            // The index refers to the array from the last click, and it is passed straight to the
            // core.
            mCore.deleteAnnotation(mPageNumber, mSelectedAnnotationIndex);
            mSelectedAnnotationIndex = -1;
            mAnnotations = null;
            update();
        }
    }

    @Override
    public void setSearchBoxes(RectF[] searchBoxes) {
        mSearchBoxes = searchBoxes;
        invalidate();
    }

    @Override
    public void releaseResources() {
        // Only the render and bitmap are released, and the overlays are kept; setPage clears
        // those. Zeroing the drawn size makes the next layout render again.
        if (mDrawTask != null) {
            mDrawTask.cancel();
            mDrawTask = null;
        }
        mEntire.setImageBitmap(null);
        mBitmap = null;
        mDrawnWidth = 0;
        mDrawnHeight = 0;
    }
}
