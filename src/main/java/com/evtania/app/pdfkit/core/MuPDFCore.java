/*
 * Wraps a pdfbox PDDocument loaded from a file's bytes and serves page count, page size,
 * rendering, text lines, search, stamp annotations with attached data, and text markup
 * annotations. The constructor reads the whole file into memory and loads it; for an encrypted
 * file callers check needsPassword and call authenticatePassword, which reloads from the same
 * bytes. Every public operation takes mLock, and edits set mHasChanges until save writes the
 * document to a temporary file and renames it over the original. Page text is extracted once per
 * page into mTextCache, which is cleared whenever the document is replaced or closed by onDestroy.
 */
package com.evtania.app.pdfkit.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.evtania.app.pdfkit.core.vm.Annotation;
import com.evtania.app.pdfkit.core.vm.TextWord;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * PDF 文档核心。
 * <p>原本由原生渲染库实现；原生库在此不可得，本类把页数、页面尺寸、绘制、文字提取与搜索交给
 * pdfbox-android（com.tom-roush:pdfbox-android）完成。印章以 Stamp 批注写入页面：批注的外观为所给图片，
 * 名称（NM）为印章 id（"img" 加序号），自定义数据保存在批注字典的 RHCustomData 项中，随文档一起保存。
 * <p>坐标均为页面坐标：单位为点，原点在页面左上角，y 向下。所有文档操作串行执行。
 */
public class MuPDFCore {

    private static final String TAG = "MuPDFCore";
    /**
     * Dictionary key under which addCustomData stores raw bytes on a stamp annotation.
     */
    private static final COSName CUSTOM_DATA = COSName.getPDFName("RHCustomData");
    /**
     * Stamps are recognised only by a name starting with this prefix, so other rubber stamps in
     * the file are ignored; nextImageId appends a number to it.
     */
    private static final String IMAGE_ID_PREFIX = "img";

    /**
     * 绘制任务的取消标记
     */
    public class Cookie {
        /**
         * volatile so an abort set on another thread is seen by drawPage without taking the lock.
         */
        private volatile boolean aborted;

        public void abort() {
            aborted = true;
        }

        boolean isAborted() {
            return aborted;
        }
    }

    /**
     * Guards mDocument, mRenderer, mHasChanges and mTextCache; private helpers such as findStamp,
     * stamps and pageOrNull assume the caller already holds it.
     */
    private final Object mLock = new Object();
    private final String mFilePath;
    /**
     * Kept so authenticatePassword can reload with a password without reading the file again.
     */
    private final byte[] mFileData;
    private PDDocument mDocument;
    private PDFRenderer mRenderer;
    /**
     * Set only when the first load fails with InvalidPasswordException; needsPassword also
     * requires mDocument to be null, so it turns false after a successful authenticatePassword.
     */
    private boolean mNeedsPassword;
    private boolean mHasChanges;
    /**
     * Maps a page index to its extracted lines; filled lazily by extractLines.
     */
    private final Map<Integer, List<TextWord[]>> mTextCache = new HashMap<>();

    /**
     * Initialises the pdfbox resources only when they are not yet ready. An encrypted file leaves
     * mDocument null instead of throwing; any other read or load failure propagates to the caller.
     */
    public MuPDFCore(Context context, String filePath) throws Exception {
        if (!PDFBoxResourceLoader.isReady()) {
            PDFBoxResourceLoader.init(context.getApplicationContext());
        }
        mFilePath = filePath;
        mFileData = readFile(new File(filePath));
        try {
            setDocument(PDDocument.load(mFileData));
        } catch (InvalidPasswordException e) {
            mNeedsPassword = true;
        }
    }

    /**
     * Cached text belonged to the previous document, so it is dropped here.
     */
    private void setDocument(PDDocument document) {
        mDocument = document;
        mRenderer = new PDFRenderer(document);
        mTextCache.clear();
    }

    public boolean needsPassword() {
        return mNeedsPassword && mDocument == null;
    }

    /**
     * Returns true at once if a document is already open; any IOException, including a wrong
     * password, yields false and keeps mDocument null.
     */
    public boolean authenticatePassword(String password) {
        synchronized (mLock) {
            if (mDocument != null) {
                return true;
            }
            try {
                setDocument(PDDocument.load(mFileData, password));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Returns 0 while the document is still locked or after onDestroy.
     */
    public int countPages() {
        synchronized (mLock) {
            return mDocument != null ? mDocument.getNumberOfPages() : 0;
        }
    }

    public PointF getPageSize(int page) {
        synchronized (mLock) {
            PDPage pdPage = mDocument.getPage(page);
            PDRectangle box = pdPage.getCropBox();
            // The double modulo normalises negative rotations, e.g. -90 gives (-90 % 360 + 360) %
            // 360 = 270, and quarter turns swap the crop box's width and height.
            int rotation = (pdPage.getRotation() % 360 + 360) % 360;
            if (rotation == 90 || rotation == 270) {
                return new PointF(box.getHeight(), box.getWidth());
            }
            return new PointF(box.getWidth(), box.getHeight());
        }
    }

    /**
     * 把页面按 pageW x pageH 像素的大小绘制，并把其中 (patchX, patchY, patchW, patchH) 的区域写入 bitmap。
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
                         int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
        // The first abort check avoids waiting for the lock; the second catches an abort that
        // arrived while waiting.
        if (cookie != null && cookie.isAborted()) {
            return;
        }
        synchronized (mLock) {
            if (mDocument == null || (cookie != null && cookie.isAborted())) {
                return;
            }
            // getPageSize takes mLock again, which a Java monitor allows for the thread that
            // already holds it.
            PointF size = getPageSize(page);
            Canvas canvas = new Canvas(bitmap);
            // Clipping to the patch size, limited by the bitmap size, keeps the white fill and the
            // page inside the patch; translating by -patchX, -patchY moves the patch's top-left
            // corner to bitmap (0,0).
            canvas.clipRect(0, 0, Math.min(patchW, bitmap.getWidth()), Math.min(patchH, bitmap.getHeight()));
            canvas.drawColor(Color.WHITE);
            canvas.translate(-patchX, -patchY);
            // pdfbox 先用所给画笔铺满页面：白色
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            try {
                // Scales are pixels per point: a 612-point-wide page drawn with pageW 1224 uses
                // scale 2. A rendering error is only logged, and the bitmap keeps what was drawn
                // before it.
                mRenderer.renderPageToGraphics(page, paint, canvas,
                        pageW / size.x, pageH / size.y);
            } catch (IOException e) {
                Log.e(TAG, "绘制页面失败: " + page, e);
            }
        }
    }

    /**
     * 页面上的文字，按行、按词给出
     */
    public TextWord[][] textLines(int page) {
        // The outer array is new, but the inner word arrays are the cached ones, so changing them
        // changes what later calls see.
        List<TextWord[]> lines = extractLines(page);
        return lines.toArray(new TextWord[lines.size()][]);
    }

    /**
     * 在页面上查找文字（不区分大小写，不跨行），返回每处命中的外框
     */
    public RectF[] searchPage(int page, String text) {
        List<RectF> hits = new ArrayList<>();
        // A null or empty query returns no hits without extracting the page.
        if (text == null || text.length() == 0) {
            return new RectF[0];
        }
        // Query and page text are both lower-cased with Locale.ROOT, so matching ignores case
        // without locale-specific rules.
        String needle = text.toLowerCase(Locale.ROOT);
        for (TextWord[] line : extractLines(page)) {
            StringBuilder lineText = new StringBuilder();
            List<RectF> charBoxes = new ArrayList<>();
            for (TextWord word : line) {
                if (word instanceof PositionedWord) {
                    PositionedWord positioned = (PositionedWord) word;
                    // Words are joined by a single space, and an empty box is pushed for it so
                    // charBoxes stays index-aligned with lineText.
                    if (lineText.length() > 0 && lineText.charAt(lineText.length() - 1) != ' ') {
                        lineText.append(' ');
                        charBoxes.add(new RectF());
                    }
                    for (int i = 0; i < positioned.chars.size(); i++) {
                        String piece = positioned.chars.get(i).toLowerCase(Locale.ROOT);
                        lineText.append(piece);
                        // A lower-cased piece can differ in length from the glyph text, so every
                        // resulting char gets the glyph's box, keeping charBoxes.size() equal to
                        // lineText.length().
                        for (int j = 0; j < piece.length(); j++) {
                            charBoxes.add(positioned.boxes.get(i));
                        }
                    }
                }
            }
            String haystack = lineText.toString();
            int from = 0;
            int index;
            // Each hit is the union of the boxes of the matched chars. from advances by the needle
            // length, so overlapping matches are skipped: "aa" in "aaa" is found only at index 0.
            while ((index = haystack.indexOf(needle, from)) != -1) {
                RectF hit = new RectF(charBoxes.get(index));
                for (int i = index + 1; i < index + needle.length() && i < charBoxes.size(); i++) {
                    hit.union(charBoxes.get(i));
                }
                hits.add(hit);
                from = index + Math.max(1, needle.length());
            }
        }
        return hits.toArray(new RectF[hits.size()]);
    }

    /**
     * Runs the text stripper over one page and caches the result, even an empty list after a
     * failure, so a failed page is not retried; when no document is open the empty list is
     * returned without caching.
     */
    private List<TextWord[]> extractLines(final int page) {
        synchronized (mLock) {
            List<TextWord[]> cached = mTextCache.get(page);
            if (cached != null) {
                return cached;
            }
            final List<TextWord[]> lines = new ArrayList<>();
            if (mDocument == null) {
                return lines;
            }
            try {
                PDFTextStripper stripper = new PDFTextStripper() {
                    private final List<TextWord> current = new ArrayList<>();

                    @Override
                    protected void writeString(String text, List<TextPosition> textPositions) {
                        PositionedWord word = new PositionedWord();
                        for (TextPosition position : textPositions) {
                            float left = position.getXDirAdj();
                            float bottom = position.getYDirAdj();
                            float top = bottom - position.getHeightDir();
                            word.addChar(position.getUnicode(),
                                    new RectF(left, top, left + position.getWidthDirAdj(), bottom));
                        }
                        if (word.w.length() > 0) {
                            current.add(word);
                        }
                    }

                    @Override
                    protected void writeLineSeparator() {
                        // A separator with no pending words adds no empty line.
                        if (!current.isEmpty()) {
                            lines.add(current.toArray(new TextWord[current.size()]));
                            current.clear();
                        }
                    }

                    @Override
                    protected void endPage(PDPage pdPage) {
                        // Flushes the last line of the page, which no separator follows.
                        writeLineSeparator();
                    }
                };
                // Sorting by position gives words in reading order rather than content-stream
                // order; stripper pages are 1-based, hence page + 1.
                stripper.setSortByPosition(true);
                stripper.setStartPage(page + 1);
                stripper.setEndPage(page + 1);
                stripper.getText(mDocument);
            } catch (IOException e) {
                Log.e(TAG, "提取文字失败: " + page, e);
            }
            mTextCache.put(page, lines);
            return lines;
        }
    }

    /**
     * 带逐字外框的词，供搜索使用
     */
    private static class PositionedWord extends TextWord {
        /**
         * chars and boxes are parallel lists: entry i of one belongs to entry i of the other.
         */
        final List<String> chars = new ArrayList<>();
        final List<RectF> boxes = new ArrayList<>();

        void addChar(String text, RectF box) {
            // Empty or null glyph text is dropped, so it never occupies a slot in either list.
            if (text == null || text.length() == 0) {
                return;
            }
            chars.add(text);
            boxes.add(box);
            add(text, box);
        }
    }

    //#region 印章

    /**
     * 在页面的 (x, y, width, height) 处加盖图片（PNG/JPEG 字节），返回印章 id；失败返回 null
     */
    public String addImage(int page, int x, int y, int width, int height, byte[] image) {
        // Rejects null images and non-positive sizes; the bitmap is decoded before taking the
        // lock, so decoding does not block other operations.
        if (image == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return null;
        }
        synchronized (mLock) {
            if (mDocument == null) {
                return null;
            }
            try {
                PDPage pdPage = mDocument.getPage(page);
                // The decoded bitmap is embedded losslessly as an image XObject.
                PDImageXObject xObject = LosslessFactory.createFromImage(mDocument, bitmap);

                PDAppearanceStream appearance = new PDAppearanceStream(mDocument);
                // The appearance box is width x height with its origin at 0,0 and the image fills
                // it; the annotation rectangle then places that box on the page.
                appearance.setBBox(new PDRectangle(width, height));
                appearance.setResources(new PDResources());
                PDPageContentStream content = new PDPageContentStream(mDocument, appearance);
                content.drawImage(xObject, 0, 0, width, height);
                content.close();

                PDAppearanceDictionary appearanceDictionary = new PDAppearanceDictionary();
                appearanceDictionary.setNormalAppearance(appearance);

                // One above the highest numeric suffix on any page, e.g. existing stamps img3 and
                // img7 give img8.
                String id = nextImageId();
                PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
                stamp.setAnnotationName(id);
                // x and y are page coordinates; toPdfRect converts the box into the
                // bottom-left-origin PDF space.
                stamp.setRectangle(toPdfRect(pdPage, new RectF(x, y, x + width, y + height)));
                stamp.setAppearance(appearanceDictionary);
                stamp.setPrinted(true);
                stamp.setLocked(true);
                pdPage.getAnnotations().add(stamp);
                mHasChanges = true;
                return id;
            } catch (IOException e) {
                Log.e(TAG, "加盖图片失败", e);
                return null;
            }
        }
    }

    /**
     * Replaces any earlier data under the key, stored as a PDF string so it is saved with the
     * file; returns false for an unknown id or null data.
     */
    public boolean addCustomData(int page, String id, byte[] data) {
        synchronized (mLock) {
            PDAnnotation stamp = findStamp(page, id);
            if (stamp == null || data == null) {
                return false;
            }
            stamp.getCOSObject().setItem(CUSTOM_DATA, new COSString(data));
            mHasChanges = true;
            return true;
        }
    }

    public byte[] getCustomData(int page, String id) {
        synchronized (mLock) {
            PDAnnotation stamp = findStamp(page, id);
            if (stamp == null) {
                return null;
            }
            COSString data = (COSString) stamp.getCOSObject().getDictionaryObject(CUSTOM_DATA);
            // Returns null both for an unknown stamp and for a stamp without data.
            return data != null ? data.getBytes() : null;
        }
    }

    public boolean deleteCustomData(int page, String id) {
        synchronized (mLock) {
            PDAnnotation stamp = findStamp(page, id);
            // Also false when the stamp carries no data, so a second delete of the same data
            // reports false.
            if (stamp == null || !stamp.getCOSObject().containsKey(CUSTOM_DATA)) {
                return false;
            }
            stamp.getCOSObject().removeItem(CUSTOM_DATA);
            mHasChanges = true;
            return true;
        }
    }

    public boolean deleteImage(int page, String id) {
        synchronized (mLock) {
            PDAnnotation stamp = findStamp(page, id);
            if (stamp == null) {
                return false;
            }
            try {
                // Removes the matched annotation from the page's list and sets the list back on
                // the page so the page dictionary reflects the removal.
                List<PDAnnotation> annotations = mDocument.getPage(page).getAnnotations();
                annotations.remove(stamp);
                mDocument.getPage(page).setAnnotations(annotations);
                mHasChanges = true;
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * 页面上包含点 (x, y) 的印章 id
     */
    public String[] getImgIDS(int page, int x, int y) {
        // Converts each stamp rectangle back to page coordinates and tests the point; overlapping
        // stamps all match, in page order.
        synchronized (mLock) {
            List<String> ids = new ArrayList<>();
            PDPage pdPage = pageOrNull(page);
            if (pdPage != null) {
                for (PDAnnotation stamp : stamps(pdPage)) {
                    if (toPageRect(pdPage, stamp.getRectangle()).contains(x, y)) {
                        ids.add(stamp.getAnnotationName());
                    }
                }
            }
            return ids.toArray(new String[ids.size()]);
        }
    }

    /**
     * 页面上全部印章的 id
     */
    public String[] listImageIdInternal(int page) {
        synchronized (mLock) {
            List<String> ids = new ArrayList<>();
            PDPage pdPage = pageOrNull(page);
            if (pdPage != null) {
                for (PDAnnotation stamp : stamps(pdPage)) {
                    ids.add(stamp.getAnnotationName());
                }
            }
            return ids.toArray(new String[ids.size()]);
        }
    }

    /**
     * Caller must hold mLock. Looks only on the given page and returns the first stamp with that
     * name, or null for a bad page, a null id or no match.
     */
    private PDAnnotation findStamp(int page, String id) {
        PDPage pdPage = pageOrNull(page);
        if (pdPage == null || id == null) {
            return null;
        }
        for (PDAnnotation stamp : stamps(pdPage)) {
            if (id.equals(stamp.getAnnotationName())) {
                return stamp;
            }
        }
        return null;
    }

    /**
     * Keeps rubber stamps whose name starts with the prefix; if reading the annotations fails,
     * whatever was collected so far is returned.
     */
    private List<PDAnnotation> stamps(PDPage pdPage) {
        List<PDAnnotation> result = new ArrayList<>();
        try {
            for (PDAnnotation annotation : pdPage.getAnnotations()) {
                String name = annotation.getAnnotationName();
                if (annotation instanceof PDAnnotationRubberStamp && name != null
                        && name.startsWith(IMAGE_ID_PREFIX)) {
                    result.add(annotation);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "读取批注失败", e);
        }
        return result;
    }

    /**
     * Scans every page; names whose suffix is not a number, such as imgA or a bare img, are
     * ignored, and with no numbered stamps the result is img1.
     */
    private String nextImageId() throws IOException {
        int max = 0;
        for (PDPage pdPage : mDocument.getPages()) {
            for (PDAnnotation stamp : stamps(pdPage)) {
                try {
                    max = Math.max(max, Integer.parseInt(stamp.getAnnotationName().substring(IMAGE_ID_PREFIX.length())));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return IMAGE_ID_PREFIX + (max + 1);
    }

    //#endregion

    //#region 文字标记批注

    /**
     * 为选中的文字（每行一个外框）添加高亮、下划线或删除线批注
     */
    public void addMarkupAnnotation(int page, RectF[] lines, Annotation.Type type) {
        // Types other than UNDERLINE and STRIKEOUT fall through to highlight; colours are blue for
        // underline, red for strikeout and yellow for highlight.
        if (lines == null || lines.length == 0) {
            return;
        }
        synchronized (mLock) {
            PDPage pdPage = pageOrNull(page);
            if (pdPage == null) {
                return;
            }
            String subtype;
            float[] rgb;
            switch (type) {
                case UNDERLINE:
                    subtype = PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE;
                    rgb = new float[]{0f, 0f, 1f};
                    break;
                case STRIKEOUT:
                    subtype = PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT;
                    rgb = new float[]{1f, 0f, 0f};
                    break;
                default:
                    subtype = PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT;
                    rgb = new float[]{1f, 1f, 0f};
                    break;
            }
            PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(subtype);
            // Eight floats per line give the upper-left, upper-right, lower-left and lower-right
            // corners as x,y pairs in PDF space, so three lines need 24 values.
            float[] quads = new float[lines.length * 8];
            RectF bounds = null;
            for (int i = 0; i < lines.length; i++) {
                PDRectangle r = toPdfRect(pdPage, lines[i]);
                float[] q = {r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getUpperRightY(),
                        r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getLowerLeftY()};
                System.arraycopy(q, 0, quads, i * 8, 8);
                // bounds grows to the union of all line rectangles and becomes the annotation
                // rectangle.
                if (bounds == null) {
                    bounds = new RectF(lines[i]);
                } else {
                    bounds.union(lines[i]);
                }
            }
            markup.setRectangle(toPdfRect(pdPage, bounds));
            markup.setQuadPoints(quads);
            markup.setColor(new PDColor(rgb, PDDeviceRGB.INSTANCE));
            markup.setPrinted(true);
            try {
                // Appearances are built before the annotation is added, so a failure here leaves
                // the page unchanged.
                markup.constructAppearances(mDocument);
                pdPage.getAnnotations().add(markup);
                mHasChanges = true;
            } catch (IOException e) {
                Log.e(TAG, "添加标记失败", e);
            }
        }
    }

    /**
     * 页面上的文字标记批注
     */
    public Annotation[] getAnnotations(int page) {
        // Order and filtering match markups(), which deleteAnnotation also uses, so an index from
        // this array selects the same annotation as long as the page is not changed in between.
        synchronized (mLock) {
            List<Annotation> result = new ArrayList<>();
            PDPage pdPage = pageOrNull(page);
            if (pdPage != null) {
                for (PDAnnotationTextMarkup markup : markups(pdPage)) {
                    RectF r = toPageRect(pdPage, markup.getRectangle());
                    result.add(new Annotation(r.left, r.top, r.right, r.bottom, markupType(markup)));
                }
            }
            return result.toArray(new Annotation[result.size()]);
        }
    }

    /**
     * 删除 getAnnotations 返回的第 index 个批注
     */
    public void deleteAnnotation(int page, int index) {
        synchronized (mLock) {
            PDPage pdPage = pageOrNull(page);
            if (pdPage == null) {
                return;
            }
            List<PDAnnotationTextMarkup> markups = markups(pdPage);
            // An index outside the current markup list is ignored silently.
            if (index < 0 || index >= markups.size()) {
                return;
            }
            try {
                List<PDAnnotation> annotations = pdPage.getAnnotations();
                annotations.remove(markups.get(index));
                pdPage.setAnnotations(annotations);
                mHasChanges = true;
            } catch (IOException e) {
                Log.e(TAG, "删除批注失败", e);
            }
        }
    }

    /**
     * Squiggly markups are left out, so they are neither listed nor deletable by index.
     */
    private List<PDAnnotationTextMarkup> markups(PDPage pdPage) {
        List<PDAnnotationTextMarkup> result = new ArrayList<>();
        try {
            for (PDAnnotation annotation : pdPage.getAnnotations()) {
                if (annotation instanceof PDAnnotationTextMarkup
                        && !PDAnnotationTextMarkup.SUB_TYPE_SQUIGGLY.equals(annotation.getSubtype())) {
                    result.add((PDAnnotationTextMarkup) annotation);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "读取批注失败", e);
        }
        return result;
    }

    /**
     * Any subtype other than underline or strikeout is reported as highlight.
     */
    private static Annotation.Type markupType(PDAnnotationTextMarkup markup) {
        if (PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE.equals(markup.getSubtype())) {
            return Annotation.Type.UNDERLINE;
        }
        if (PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT.equals(markup.getSubtype())) {
            return Annotation.Type.STRIKEOUT;
        }
        return Annotation.Type.HIGHLIGHT;
    }

    //#endregion

    public boolean hasChanges() {
        synchronized (mLock) {
            return mHasChanges;
        }
    }

    /**
     * 把改动写回文档文件（先写临时文件再替换）
     */
    public void save() {
        // Writing to a sibling temp file first leaves the original untouched when saving fails;
        // the temp file is then deleted and mHasChanges stays true.
        synchronized (mLock) {
            if (mDocument == null) {
                return;
            }
            File target = new File(mFilePath);
            // e.g. doc.pdf is written as doc.pdf.saving in the same directory, so the rename stays
            // within one directory.
            File temp = new File(target.getParentFile(), target.getName() + ".saving");
            try {
                mDocument.save(temp);
                if (!temp.renameTo(target)) {
                    throw new IOException("无法替换文件: " + mFilePath);
                }
                mHasChanges = false;
            } catch (IOException e) {
                Log.e(TAG, "保存文档失败", e);
                temp.delete();
            }
        }
    }

    /**
     * Closes and drops the document; afterwards the methods that check for a document return
     * early, and the text cache is emptied even when no document was open.
     */
    public void onDestroy() {
        synchronized (mLock) {
            if (mDocument != null) {
                try {
                    mDocument.close();
                } catch (IOException ignore) {
                }
                mDocument = null;
                mRenderer = null;
            }
            mTextCache.clear();
        }
    }

    private PDPage pageOrNull(int page) {
        // Bounds-checks the index so callers get null instead of an exception for a bad page.
        if (mDocument == null || page < 0 || page >= mDocument.getNumberOfPages()) {
            return null;
        }
        return mDocument.getPage(page);
    }

    /**
     * 页面坐标（左上原点）转为 PDF 用户空间矩形（左下原点）
     */
    private static PDRectangle toPdfRect(PDPage pdPage, RectF rect) {
        // With rotation 0 and crop box 0,0,612,792, page rect left 10, top 20, right 110, bottom
        // 70 becomes llx 10, lly 792 - 70 = 722, width 100, height 50.
        PDRectangle box = pdPage.getCropBox();
        int rotation = (pdPage.getRotation() % 360 + 360) % 360;
        // For rotated pages the page-space axes map to different PDF axes, and 90 and 270 swap
        // width and height.
        switch (rotation) {
            case 90:
                return new PDRectangle(box.getLowerLeftX() + rect.top, box.getLowerLeftY() + rect.left,
                        rect.height(), rect.width());
            case 180:
                return new PDRectangle(box.getUpperRightX() - rect.right, box.getLowerLeftY() + rect.top,
                        rect.width(), rect.height());
            case 270:
                return new PDRectangle(box.getUpperRightX() - rect.bottom, box.getUpperRightY() - rect.right,
                        rect.height(), rect.width());
            default:
                break;
        }
        float llx = box.getLowerLeftX() + rect.left;
        float lly = box.getUpperRightY() - rect.bottom;
        return new PDRectangle(llx, lly, rect.width(), rect.height());
    }

    /**
     * Inverse of toPdfRect for each rotation, so a rect converted there and back returns
     * unchanged, which is what lets getImgIDS hit-test in page coordinates.
     */
    private static RectF toPageRect(PDPage pdPage, PDRectangle rect) {
        PDRectangle box = pdPage.getCropBox();
        int rotation = (pdPage.getRotation() % 360 + 360) % 360;
        if (rotation == 90) {
            float left = rect.getLowerLeftY() - box.getLowerLeftY();
            float top = rect.getLowerLeftX() - box.getLowerLeftX();
            return new RectF(left, top, left + rect.getHeight(), top + rect.getWidth());
        }
        if (rotation == 180) {
            float left = box.getUpperRightX() - rect.getUpperRightX();
            float top = rect.getLowerLeftY() - box.getLowerLeftY();
            return new RectF(left, top, left + rect.getWidth(), top + rect.getHeight());
        }
        if (rotation == 270) {
            float left = box.getUpperRightY() - rect.getUpperRightY();
            float top = box.getUpperRightX() - rect.getUpperRightX();
            return new RectF(left, top, left + rect.getHeight(), top + rect.getWidth());
        }
        float left = rect.getLowerLeftX() - box.getLowerLeftX();
        float top = box.getUpperRightY() - rect.getUpperRightY();
        return new RectF(left, top, left + rect.getWidth(), top + rect.getHeight());
    }

    /**
     * Pre-sizes the buffer to the file length, at least 32 bytes, and reads in 16 KiB chunks; the
     * stream is closed even when reading fails.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
