/*
 * Displays a document held by a DallaVexUtil core object on a SurfaceView and lets the user
 * scroll, zoom, write, erase, place seals and edit text notes on it. Opening starts in the core (a
 * file, bytes, a download or a blank page). A background path then waits until surfaceChanged has
 * supplied the screen size and runs initOpen, which measures every page, derives a fit-to-width
 * scale, builds the visible page slices in showpages, attaches a screen-sized bitmap for the core
 * to render into and starts the SOThread that prepares draft pages around currPageNum. Touch
 * handlers and the inertia timer rebuild showpages and call draw, which has the core paint each
 * slice into the bitmap and then copies that bitmap to the surface. The flags busy, cancle,
 * isdrawing, ispreparepage and isdragpdf are shared by the UI thread, timers and worker threads,
 * and saveFile polls them before it closes the document.
 */
package dallaVex;

import android.app.ActivityManager;
import com.caltemex.showpdf.PageInfo;
import com.caltemex.showpdf.PageMode;
import com.caltemex.showpdf.ShowPageInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Registers itself as the holder's callback in init, so the surface callbacks decide when drawing
 * can start. Each constructor and insertEmptyPage calls init before using core. Positions
 * exchanged with the core for notes, seals and jumps are expressed in units of 0 to 50000 across a
 * page's width or height.
 */
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;
    private SurfaceHolder holder;
    private DallaVexUtil core;
    /**
     * Prefetch thread created by initOpen or reInitOpen when none is running. Other code wakes it
     * by setting its status to preparepage and calling notify, but only while iswait shows that it
     * is blocked in wait.
     */
    private SOThread sothread = null;

    /**
     * Set as soon as the core has opened a document, even when the open result is a failure;
     * saveFile clears it.
     */
    private boolean isopen = false;
    /**
     * Set only when initOpen or reInitOpen has finished the layout, or when they report a failed
     * open. It gates draw, dragging and touch handling; saveFile clears it.
     */
    private boolean isopened = false;
    /**
     * Set by the blank-page constructors and insertEmptyPage; surfaceCreated branches on it.
     */
    private boolean insertPageMode = false;
    private int pageNum;
    /**
     * onTouchEvent moves x and y into oldx and oldy before reading the new event, so y - oldy is
     * the movement since the previous touch event.
     */
    private float oldx,oldy,x,y;
    private float touchInitialSpacing;
    private float touchInitialScale;
    /**
     * Pixels per unscaled page unit, used for both axes. It stays -1 until initOpen sets it to
     * screenW / pageOriWMax, and pinch zoom changes it afterwards.
     */
    private float scale = -1;
    /**
     * Widest unscaled page width found by initOpen, which makes the widest page exactly fill the
     * screen width.
     */
    private float pageOriWMax = 0;
    private int currPageNum = 0;
    private int downPageNum;
    /**
     * One PageInfo per page, in page order. pageOriW and pageOriH come from the core; pageW and
     * pageH are those sizes times scale, refreshed by computeTotalHeight.
     */
    private List<PageInfo> pagesinfo;
    /**
     * Visible slices in drawing order. Each holds a page index, the offset orix/oriy inside the
     * scaled page, the slice size w/h and the target position x/y on the bitmap. It is replaced on
     * every scroll, zoom or jump.
     */
    private List<ShowPageInfo> showpages;
    /**
     * Index into showpages of the slice under the last hasNode press. getScreenXYFormPageXY and
     * getPageXY rely on it matching downPageNum.
     */
    private int showinfotoken = 0;
    /**
     * Sum of scaled page heights plus one pageSplit gap between each pair of pages. When it is
     * smaller than screenH the pages are centred vertically.
     */
    private float totalHeight;
    /**
     * Fit-to-width scale set by initOpen; a pinch cannot shrink below it.
     */
    private float minzoom;
    private int oldCurrPage = 0;
    /**
     * Gap in pixels between pages, used both as layout spacing and as the stroke width of
     * separator lines.
     */
    private int pageSplit=20;
    /**
     * hasNode reads it to choose drawDraftPageEx or drawAndroidPageEx; draw itself always uses
     * drawDraftPageEx.
     */
    private boolean draft=true;
    /**
     * Height already filled while computeShowPageInfo stacks slices. Every caller resets it to 0
     * before a fresh layout, otherwise the new slices would stop early.
     */
    private int temphasHeight=0;
    /**
     * Width already filled when SinglePage with left_rigntPage places pages side by side;
     * dragPDFSignlePage resets it before each layout.
     */
    private int temphasWeight=0;
    /**
     * Upper limit for scale itself, not a multiple of the fit scale. With screenW 1080 and a
     * 540-unit page, scale starts at 2, so the default limit of 4 allows a further factor of 2.
     */
    private float maxzoom=4;
    public boolean canZoom = true;//是否可以缩放
    /**
     * Current OperType value that chooses how touches are handled.
     */
    private int currAction = 0;
    /**
     * Mode to restore when a temporary mode ends: the eraser tool or a pinch zoom.
     */
    private int oldCurrAction = 0;
    public boolean needDrawPageNum = true;  //是否显示页码标记
    private boolean isUseFingerWrite = true;//是否使用手指1指书写

    private int screenW, screenH;
    /**
     * Written by the download worker in openHttpFile and read by the caller after the latch opens.
     */
    private int downres = 0;//下载文档返回状态
    /**
     * Screen-sized ARGB buffer attached to the core by initOpen. The core renders pages and pen
     * strokes into it, and the draw methods copy it to the surface.
     */
    private Bitmap bitmap;
    /**
     * Inertia timer started by startDragTimer; ACTION_DOWN, saveFile and surfaceChanged cancel it.
     */
    private Timer timer_drag;
    private int time_dragCount;

    /**
     * Semicolon-separated hitTest result: field 0 is the node name, field 1 its type, and fields 5
     * and 7 give the edit box height in hasNodeUp.
     */
    private String nodeInfos;
    private float downx, downy;
    /**
     * True once surfaceChanged has given the view a size and false again after surfaceDestroyed.
     * The open threads poll it because initOpen needs screenW and screenH.
     */
    private boolean viewend = false;

    /**
     * isdrawing covers a draw or draw_left_right in progress, isdragpdf a drag step, and
     * ispreparepage a preparepage run. saveFile waits until busy, isdrawing and ispreparepage are
     * all clear.
     */
    private boolean isdrawing = false;
    private boolean isdragpdf = false;
    private boolean ispreparepage = false;
    /**
     * True while SOThread is blocked in wait, telling other threads that a notify is needed.
     */
    private boolean iswait = false;
    /**
     * Cleared by draw when a visible page had no draft yet. While it is false, preparepage redraws
     * after preparing the current and the next page so the white placeholders get replaced.
     */
    private boolean drawPaged = true;//是否把draft全部绘制完毕
    private boolean isChaoxie = false;
    private String chaoxieContent = "";
    /**
     * With background set, draw paints that bitmap, scaled to the screen width, into the page
     * bitmap before copying it to the surface.
     */
    private boolean isSetbackGround = false;
    private Bitmap background = null;
    /**
     * It has no setter here, so it keeps its initial false value.
     */
    private boolean enableTranslate = false;//设置透明
    /**
     * Receives 10001 with arg1 1 or 0 when an open finishes or fails, 10005 with the new page
     * index when scrolling or swiping changes page, and a message whose what is viewNo after
     * writing stops.
     */
    private Handler myhandler = null;
    /**
     * Minimum note width and height, and maximum height, that insertNote converts to page units by
     * multiplying by 50000 and dividing by 793 or 1123.
     */
    private int defalutNodeW = 200;
    private int defalutNodeH = 100;
    private int defalutNodeHMax = 280;
    private int viewNo;
    /**
     * After a WRITE touch ends, t_hand sends the viewNo message once up_time_togethand
     * milliseconds have passed. b_t_hand marks a pending timer so the next ACTION_DOWN or
     * ACTION_UP can cancel it.
     */
    private Timer t_hand;
    private boolean b_t_hand = false;
    public int up_time_togethand = 500;
    private int fingerType;
    /**
     * Bit mask checked by addSeal: the value 8 must be set for seal mode. The initial 12 includes
     * it, and httpLogin overwrites it with the server value or 0.
     */
    private int seal_handwriting = 12;
    /**
     * Stored by addSeal(String, String, String, int) and used by addSeal(float, float) when the
     * next touch ends in SEAL mode.
     */
    private String sealPath, pfxPath, pfxPwd;
    private int sealMode;
    /**
     * Box for the note editor in screen pixels. hasNode sets left/top to the press point, and
     * hasNodeUp sets right/bottom to the release point or replaces the whole box with the node's
     * geometry.
     */
    private Rect luruText = new Rect();
    /**
     * Press point of a hit node. A later move of more than 20 pixels on either axis marks it as
     * moved and cancels the long press.
     */
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * Name of the node found by the last hasNode hitTest, or an empty name when nothing was hit;
     * hasNodeUp branches on it.
     */
    public String currNodeName = "";
    /**
     * Set to 10 when the node's attribute 25 has the 0x800000 bit, otherwise to 1; only type 10
     * nodes open the text editor in hasNodeUp.
     */
    private int currNodeType;
    private int nodeSizeChange = 30;
    private String currUserName = "";
    public boolean canEditText = false;
    public boolean canInsertText = true;
    private EditText editTextNote;
    /**
     * Names of nodes that may still be edited when their stored owner is sys_admin instead of
     * currUserName.
     */
    private List editNodes = new ArrayList();
    /**
     * The default is MultiPage, in which pages are stacked vertically and scrolled; SinglePage is
     * handled by the separate drag, zoom and draw_left_right paths.
     */
    private PageMode pageMode = PageMode.MultiPage;
    public boolean left_rigntPage = true;

    private boolean isRecordSignData = false;
    /**
     * While isRecordSignData is on, a pen down starts signData, each stylus history point appends
     * "x,y,pressure,millis" to it, and a pen up adds a non-empty stroke to signDatas.
     */
    private List<String> signData;
    private List<List<String>> signDatas = new ArrayList<List<String>>();
    /**
     * Set only by the alpha constructor. clfPaint carries that alpha into every copy of the bitmap
     * to the surface; it stays null otherwise, which draws the bitmap unmodified.
     */
    private boolean isAlpha = false;
    private int alpha = 75;
    private Paint clfPaint = null;
    /**
     * Enables swipe page turns in MultiPage: more than half the screen width horizontally with at
     * most 200 pixels vertically.
     */
    private boolean allowHorizontalTrunPage = false;//允许左右翻页
    private boolean allowGesture = true;//允许触摸手势


    /**
     * Document y of the bottom edge of the visible area as computed by computeHasHeight. dragPDF
     * and startDragTimer compare it with totalHeight to detect the end.
     */
    private float temphastotalHeight;//滚动到当前页为止，已经滚动的高度
    /**
     * Value of temphastotalHeight right after initOpen's first layout, used as the top limit when
     * scrolling back.
     */
    private float initalShowHeight;//首页显示时已经滚动的高度

    /**
     * Inertia parameters: at most 200 timer ticks, drag_flag gives the direction, drag_distance is
     * the step size in pixels, and distance is the vertical step handed to the drag methods,
     * positive when content moves down toward the start.
     */
    private int time_dragCountInit = 200;
    private int drag_flag = 1;
    private float drag_distance = 200;
    private float distance = 0;

    /**
     * Set to 1 to ask running open, draw, prefetch and download code to stop early; initOpen sets
     * it to 2 when it abandons its page loop.
     */
    private int cancle = 0;
    /**
     * 1 while an open, draw or export is running; saveFile and disposeResource wait for it to drop
     * back to 0.
     */
    private int busy = 0;
    private boolean isMoved;
    private int doubleBuffer;

    //长按批注节点时触发
    private Runnable mLongPressRunnable = new Runnable() {
        // Sets isLongPress; hasNodeUp reads it, and hasNodeUp and ACTION_MOVE cancel the runnable
        // with removeCallbacks.
        @Override
        public void run() {
            isLongPress = true;
            System.out.println("ddd:" + currNodeName);
        }
    };
    /**
     * Read by hasNodeUp to choose between opening the note editor and switching to NodeMove; reset
     * after each release.
     */
    private boolean isLongPress = false;

    /**
     * Integer codes stored in currAction and passed to setCurrAction. NodeMove and NodeSizeChange
     * are package-private and are set internally.
     */
    public class OperType{
        public static final int NONE = 0;
        public static final int DRAG = 1;// 拖拽
        public static final int ZOOM = 2;// 缩放
        public static final int ERASER = 3;//橡皮檫
        public static final int WRITE = 4;//曲线
        public static final int SEAL = 5;//盖章
        public static final int TEXT = 6;//文本
        public static final int EDITTEXT = 7;//编辑文本批注
        static final int NodeMove = 8;
        static final int NodeSizeChange = 9;
        public static final int POPWRITE=10;
        public static final int AMPLIFYWRITE=11;
    }

    /**
     * Creates the core and surface callback only; a document has to be opened afterwards through
     * openFile, openTempFile or openHttpFile.
     */
    public DJContentView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DJContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Builds a blank writing surface: the core opens an empty document, gets one backcolor page of
     * w by h, and the view starts in WRITE mode without the page badge. openFileThread then
     * finishes the layout once the surface has a size.
     */
    public DJContentView(Context context, boolean flag, int backcolor, int w, int h) {
        super(context);
        insertPageMode = true;
        this.context = context;
        init();
        core.openFile();
        // Named core option; the background-image constructor sets it to 0 instead when it
        // composites its own background.
        core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
        core.insertEmptyPage(backcolor, w, h);
        currAction = OperType.WRITE;
        needDrawPageNum = false;
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        openFileThread();
    }

    /**
     * Same blank-page setup as the constructor above, but the surface is placed on top with a
     * transparent format. Every copy to the surface goes through clfPaint with the given alpha (0
     * to 255), so the written layer stays translucent.
     */
    public DJContentView(Context context, boolean flag, int backcolor, int w, int h, int alpha) {
        super(context);
        isAlpha = true;
        this.alpha = alpha;
        clfPaint = new Paint();
        clfPaint.setStyle(Paint.Style.STROKE);
        clfPaint.setAlpha(alpha);

        setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);

        insertPageMode = true;
        this.context = context;
        init();
        core.openFile();
        core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
        core.insertEmptyPage(backcolor, w, h);
        currAction = OperType.WRITE;
        needDrawPageNum = false;
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        openFileThread();
    }

    /**
     * Blank page that can show anybitmap behind the ink. With isBacksize true, draw composites the
     * background before each copy to the surface; otherwise the option depends on enableTranslate,
     * which still holds its initial false here.
     */
    public DJContentView(Context context, boolean flag, int backcolor, int w, int h, boolean isBacksize, Bitmap anybitmap) {
        super(context);
        insertPageMode = true;
        this.context = context;

        background = anybitmap;
        init();
        core.openFile();
        if (isBacksize) {
            core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
            isSetbackGround = true;
        } else {
            if (enableTranslate) {
                core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
            } else {
                core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
            }
        }
        core.insertEmptyPage(backcolor, w, h);
        currAction = OperType.WRITE;
        needDrawPageNum = false;
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        openFileThread();
    }

    /**
     * Repeats the background-page constructor on an existing view. init replaces core with a new
     * DallaVexUtil, so the view stops using any previously opened document object. Returns the
     * core's insertEmptyPage result.
     */
    public int insertEmptyPage(int backcolor, int w, int h, boolean isBacksize, Bitmap anybitmap) {
        insertPageMode = true;

        background = anybitmap;
        init();
        core.openFile();
        if (isBacksize) {
            core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
            isSetbackGround = true;
        } else {
            if (enableTranslate) {
                core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
            } else {
                core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
            }
        }
        int ret = core.insertEmptyPage(backcolor, w, h);
        currAction = OperType.WRITE;
        needDrawPageNum = false;
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        openFileThread();

        return ret;
    }

    private void init() {
        core = new DallaVexUtil();

        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Runs the rest of an open off the UI thread: it asks the core to prepare the draft of page 0,
     * then sleeps in 300 ms steps until surfaceChanged sets viewend, and only then calls initOpen,
     * which needs the screen size to compute scale.
     */
    private void openFileThread() {
        new Thread(new Runnable() {
            public void run() {

                try {
                    currPageNum = 0;
                    core.prepareDraftPage(core.objID, currPageNum);
                    core.getDraftPageState(core.objID, currPageNum);
                    while (!viewend) {
                        Thread.sleep(300);
                    }
                    initOpen();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * busy only covers the synchronous core open. Page measuring and layout continue on
     * openFileThread, and only when res is positive. isopen is set even when the open fails.
     */
    public int openTempFile(String FilePath) {
        busy = 1;
        bitmap = null;
        int res = core.openTempFile(FilePath);
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        if (res > 0) {
            openFileThread();
        }

        busy = 0;

        return res;
    }

    public int openTempFile(byte[] data) {
        busy = 1;
        bitmap = null;
        int res = core.openTempFile(data);
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        if (res > 0) {
            openFileThread();
        }

        busy = 0;

        return res;
    }

    /**
     * Takes effect on the next layout; the current showpages keep the old spacing until then.
     */
    public void setPageSplit(int paint) {
        pageSplit = paint;
    }

    /**
     * Returns the core's open result; only a positive value starts the background layout.
     */
    public int openFile(String FilePath) {
        busy = 1;

        bitmap = null;
        int res = core.openFile(FilePath);
        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        if (res > 0) {
            openFileThread();
        }

        busy = 0;

        return res;
    }

    /**
     * 翻到相对当前页的某一页
     */
    public void changePage(int index) {
        // Moves relative to currPageNum and ignores targets outside the document. With 5 pages and
        // currPageNum 3, index 1 goes to page 4, index 2 is ignored, and index 0 does nothing.
        if (index > 0 && currPageNum + index < pageNum) {
            gotoPostion(currPageNum + index, 0, 0, 0, 0);
        }
        if (index < 0 && currPageNum + index >= 0) {
            gotoPostion(currPageNum + index, 0, 0, 0, 0);
        }
    }


    /**
     * 翻到某一页
     */
    public void gotoPage(int index) {
        // Jumps to the top of page index; out-of-range values are ignored.
        if (index >= 0 && index < pageNum) {
            gotoPostion(index, 0, 0, 0, 0);
        }
    }

    /**
     * ================================================
     * 页面模式
     * MultiPage:多页
     * SinglePage:单页
     */
    public PageMode getPageMode() {
        // Only the next rebuild of showpages uses a newly set mode.
        return pageMode;
    }

    public void setPageMode(PageMode mode) {
        pageMode = mode;
    }

    public void setAllowHorizontalTrunPage(boolean allow) {
        allowHorizontalTrunPage = allow;
    }

    /**
	 * ================================================
	 * 清空内存
	 */
    public void clearMemerty(){
        // Passes -1 as the page to prepareDraftPage, the same call saveFile makes before saving.
        core.prepareDraftPage(core.objID, -1);
    }
    /**
	 * ================================================
	 * 新插待编辑文本节点
	 */
    public int insertNote(String txt, int type, int color, int rectL, int rectT, int rectW, int rectH) {
        // Clamps the note box to the page in 0 to 50000 units. The minimums are 200*50000/793 =
        // 12610 wide and 100*50000/1123 = 4452 high, the maximum height is 280*50000/1123 = 12466,
        // and 49990 is the far edge. Example: rectL 40000 with rectW 5000 gets width 12610, which
        // overruns, so rectL moves back to 37380; rectW 20000 at the same left is cut to 9990
        // instead.
        if (rectW < defalutNodeW * 50000 / 793) {
            rectW = defalutNodeW * 50000 / 793;
        }
        if (rectW > 49990) {
            rectW = 49990;
        }
        if (rectL + rectW >= 49990) {
            if (rectW <= defalutNodeW * 50000 / 793) {
                rectL = 49990 - rectW;
            } else {
                rectW = 49990 - rectL;
            }
        }
        if (rectH < defalutNodeH * 50000 / 1123) {
            rectH = defalutNodeH * 50000 / 1123;
        }
        if (rectH > defalutNodeHMax * 50000 / 1123) {
            rectH = defalutNodeHMax * 50000 / 1123;
        }

        // Keeps the left edge at least 10 units in from the page edge.
        if (rectL <= 10) {
            rectL = 10;
        }
        if (rectT + rectH >= 49990) {
            rectT = 49990 - rectH;
        }
        // The 700-unit upward shift is applied after the bottom clamp, so a top of 500 reaches the
        // core as -200.
        rectT -= 700;

        return core.insertNote(core.objID, txt, type, color, rectL, rectT, rectW, rectH);
    }

    /**
     * ================================================
     * 控制操作模式
     *
     * @return
     */
    public int setCurrAction(int curractionModel) {
        // Returns 1 for any value; no range check is made against OperType.
        currAction = curractionModel;

        return 1;
    }

    /**
     * ================================================
     * 设置是否超写
     */
    public void setChaoxie(boolean ischaoxie) {
        // Read only by the two draw methods, and only when a background bitmap is composited:
        // chaoxieContent is then painted in large translucent text over the background.
        isChaoxie = ischaoxie;
    }

    public void setChaoxieContent(String chaoxiecontent) {
        chaoxieContent = chaoxiecontent;
    }

    /**
     * ================================================
     * 设置当前控件号
     */
    public void setViewNo(int i) {
        // Sent as msg.what of the message posted after a WRITE touch ends, so the handler can tell
        // views apart.
        viewNo = i;
    }

    /**
     * ================================================
     * 查看当前鼠标所在页
     *
     * @return
     */
    public int getDownPageNum() {
        // Page index set by hasNode from the slice under the last press in TEXT or EDITTEXT mode.
        return downPageNum;
    }

    /**
     * ================================================
     * 向viewer内核发出指令
     *
     * @return
     */
    public int setValue(String Name, String Value) {
        return core.setValue(core.objID, Name, Value);
    }

    /**
     * ================================================
     * 设置最大缩放倍数
     *
     * @param zoom
     */
    public void setMaxZoom(float zoom) {
        // Compared directly with scale; see maxzoom.
        maxzoom = zoom;
    }

    /**
     * ================================================
     * 将批注节点粘贴到指定的区域位置
     *
     * @param nodesPackage
     * @param area
     * @return
     */
    public int pasteNodesToArea(String nodesPackage, String area) {
        return core.pasteNodesToArea(core.objID, nodesPackage, area);
    }


    /**
     * ================================================
     * 以http方式打开文件（下载并打开后返回，页面随后在后台加载）
     *
     * @param fileurl
     * @return
     */
    public int openHttpFile(final String fileurl, final String filetype) throws Exception {
        // Downloads on a worker thread into a fixed cache file, opens it in the core, then
        // releases the calling thread through the latch. The worker keeps running afterwards: it
        // waits for viewend and runs initOpen if the open succeeded. Setting cancle to 1 during
        // the download makes it return 0. The caller blocks until the open finishes or fails.
        busy = 1;

        downres = 0;

        final CountDownLatch opened = new CountDownLatch(1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Date beginTime = new Date();
                    URL url = new URL(fileurl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    if (inputStream == null) {
                        downres = 0;
                        return;
                    }
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    // The same cache file name is used for every download, so a new download
                    // overwrites the previous one.
                    File tempFile = new File(context.getCacheDir(), "tempdj0001");
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    byte[] buffer = new byte[1024 * 10];
                    int len = 0;
                    // Copies in 10 KB chunks and checks cancle after each read.
                    while ((len = bis.read(buffer)) != -1) {
                        if (cancle == 1) {
                            busy = 0;
                            downres = 0;
                            return;
                        } else {
                            bos.write(buffer, 0, len);
                        }
                    }
                    bos.close();
                    Date endTime = new Date();
                    System.out.println(endTime.getTime() - beginTime.getTime() + "");
                    // Shows the opening notice on the surface if it exists; drawText returns
                    // quietly when the surface cannot be locked.
                    drawText("文档正在打开...", holder);
                    if (cancle == 1) {
                        busy = 0;
                        downres = 0;
                        return;
                    }
                    // filetype chooses between core.openTempFile and core.openFile; a null
                    // filetype goes to openFile.
                    if (filetype != null && filetype.equals("")) {
                        downres = core.openTempFile(tempFile.getAbsolutePath());
                        pageNum = core.numPages;
                        setMemoryInfo();
                        isopen = true;
                    } else {
                        downres = core.openFile(tempFile.getAbsolutePath());
                        pageNum = core.numPages;
                        setMemoryInfo();
                        isopen = true;
                    }
                    // Releases openHttpFile's caller as soon as the core has opened the file;
                    // layout and the 10001 message come later from initOpen.
                    opened.countDown();
                    while (!viewend) {
                        Thread.sleep(100);//延迟更新画面
                    }
                    if (downres > 0) {
                        initOpen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downres = 0;
                    drawText("文档下载失败！", holder);
                } finally {
                    // Counting down a latch that is already at zero has no effect, so this only
                    // matters on the failure and cancel paths that skipped the earlier countDown.
                    opened.countDown();
                }
            }
        }).start();
        opened.await();
        busy = 0;
        return downres;
    }

    public int openFile(byte[] pDocData) {
        bitmap = null;
        busy = 1;

        int res = core.openFile(pDocData);

        pageNum = core.numPages;
        setMemoryInfo();
        isopen = true;
        if (res > 0) {
            openFileThread();
        }

        busy = 0;

        return res;
    }

    /**
     * ================================================
     * 控制是否使用触摸手势以及手写
     *
     * @param allow
     */
    public void setAllowGesture(boolean allow) {
        // When false, finger touches make onTouchEvent return false without handling them; stylus
        // and eraser input is still processed.
        allowGesture = allow;
    }

    /**
     * ================================================
     * 保存bitmap为bmp文件
     */
    //  写入长整数(4个字节)
    private void writeLong(FileOutputStream os, long value) throws IOException {
        // Writes the low four bytes of value, least significant first, as the BMP header fields
        // require.
        byte[] buf = new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF) };

        os.write(buf);
    }

    //  写入整数(2个字节)
    private void writeWord(FileOutputStream os, int value) throws IOException {
        // Writes the low two bytes, least significant first; 0x4D42 therefore comes out as the
        // bytes 0x42 0x4D.
        byte[] buf = new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF) };

        os.write(buf);
    }

    //  写入双字(4个字节)
    private void writeDword(FileOutputStream os, long value) throws IOException {
        // Same byte order and width as writeLong; the two exist only to mirror the header field
        // types.
        byte[] buf = new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF) };
        os.write(buf);
    }

    /**
     * Writes a 24-bit uncompressed BMP: a 14-byte file header and a 40-byte info header (54 bytes
     * in total), then bottom-up rows in blue-green-red order. Alpha is dropped.
     */
    private void saveBmp(Bitmap bitmap, String bmpName) {
        if (bitmap == null)
            return;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int linewidth = w * 3;
        // Each row is 3*w bytes padded to a multiple of 4. Adding w % 4 gives exactly that: w = 5
        // gives 15 + 1 = 16, and w = 6 gives 18 + 2 = 20.
        int add = w % 4;
        try {
            int vImageBufferSize = (linewidth + add) * h;
            File file = new File(bmpName);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream os = new FileOutputStream(bmpName);
            // The file begins with the two-byte BMP signature, followed by the total size, two
            // reserved words and the 54-byte pixel offset.
            writeWord(os, 0x4D42);
            //写入位图文件大小
            writeDword(os, vImageBufferSize + 54);
            writeWord(os, 0);
            writeWord(os, 0);
            //写入位图文件的偏移量
            writeDword(os, 54);
            //写入位图定义的字节数
            writeDword(os, 40);
            //写入图像的宽度
            writeLong(os, w);
            //写入图像的高度
            writeLong(os, h);
            //写入图像的平面数 总是为1
            writeWord(os, 1);
            //写入图像每个像素的位数 24:真彩色
            writeWord(os, 24);
            //写入压缩说明 0:BI_ReGB(不压缩)
            writeDword(os, 0);
            //写入实际图像的大小
            writeDword(os, 0);
            //写入水平分辨率
            writeLong(os, 0);
            //写入垂直分辨率
            writeLong(os, 0);
            //写入位图使用的彩色表中的颜色索引数 为0 表示使用所有颜色
            writeDword(os, 0);
            //写入对图像显示产生重要影响的颜色索引数
            writeDword(os, 0);
            // Pixel buffer for all rows, including padding bytes that stay zero.
            byte b[] = new byte[vImageBufferSize];
            // Row stride in bytes, equal to the padded line width used for vImageBufferSize.
            int position = w * 3 + w % 4;
            for (int y = 0; y < h; y++) {
                for (int x = 0, index = 0; x < w; x++, index += 3) {
                    int pixel = bitmap.getPixel(x, y);
                    // A positive height in the header means bottom-up storage, so screen row y is
                    // written at row h - y - 1.
                    b[(h - y - 1) * position + index] = (byte) Color.blue(pixel);
                    b[(h - y - 1) * position + 1 + index] = (byte) Color.green(pixel);
                    b[(h - y - 1) * position + 2 + index] = (byte) Color.red(pixel);
                }
            }
            os.write(b);
            os.flush();
            os.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as temp.bmp inside directory out. addHandSeal reads the same file name
     * when its image path is a directory.
     */
    public void bmpToSeal(Bitmap bitmap, String out) {
        saveBmp(bitmap, out + "/" + "temp.bmp");
    }

    /**
     * ================================================
     * 删除指定节点
     *
     * @param nodeName
     * @return
     */
    public int delNode(String nodeName) {
        return core.delNode(core.objID, nodeName);
    }

    /**
     * A signImagePath starting with "STRDATA:" goes to the core unchanged; any other value is
     * treated as a directory holding temp.bmp from bmpToSeal. The core then gets the image, the
     * seal mode from signWidth and the add-seal call, and addSeal's result is returned.
     */
    public int addHandSeal(int locationX, int locationY, int pageNo, String signImagePath, String sealName, String innfo, int signWidth) {
        String handPos = String.format("", locationX, locationY, pageNo);
        String nameAndInfo = sealName;
        // innfo must not be null; equals is called on it.
        if (!innfo.equals("")) {
            nameAndInfo = sealName + "" + innfo;
        }
        String signImageurl;
        if (signImagePath.startsWith("STRDATA:")) {
            signImageurl = signImagePath;
        } else {
            signImageurl = signImagePath + "/" + "temp.bmp";
        }
        int i = core.setSealBmpData(core.objID, signImageurl, 100);
        System.out.println("setSealBmpData:" + i);
        core.setSealMode(core.objID, signWidth);
        return core.addSeal(core.objID, handPos, nameAndInfo, "AUTO_ADD_SEAL_FROM_PATH:");
    }

    /**
     * ================================================
     * 获取去除白色背景的PNG图片Base64
     *
     * @return
     */
    public String getPngBase64() {
        // Returns null when there is no live bitmap. Otherwise it works on a mutable ARGB copy, so
        // the displayed bitmap is left as it is.
        busy = 1;
        if (bitmap == null || bitmap.isRecycled()) {
            busy = 0;
            return null;
        }
        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bm.setHasAlpha(true);
        int height = bm.getHeight();
        int width = bm.getWidth();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pix = bm.getPixel(i, j);
                // Pure white and near-white pixels (all channels at least 220, see colorInRange)
                // become 0xffffff, which is white with zero alpha, so only the ink stays opaque in
                // the PNG.
                if (pix == Color.WHITE) {
                    bm.setPixel(i, j, 0xffffff);
                } else {
                    if (colorInRange(pix)) {
                        bm.setPixel(i, j, 0xffffff);
                    }
                }
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, os);
        byte[] b = os.toByteArray();

        busy = 0;

        // Uses the Base64 class of this package; getFileBase64 strips the line breaks from its
        // output, this method does not.
        return Base64.encodeToString(b);
    }

    /**
     * ================================================
     * 保存有底色的PNG图片
     *
     * @return
     */
    public String getWithBackColorPngBase64() {
        // Same export as getPngBase64 but keeps every pixel as rendered, background included.
        busy = 1;
        if (bitmap == null || bitmap.isRecycled()) {
            busy = 0;
            return null;
        }
        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bm.setHasAlpha(true);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, os);
        byte[] b = os.toByteArray();

        busy = 0;

        return Base64.encodeToString(b);
    }


    /**
     * Asks the core to redraw the current page into the bitmap with the named option set to 1,
     * then trims white side columns at the bitmap's own height. Returns null when no bitmap exists
     * or every column is pure white. The option stays at 1 afterwards.
     */
    public String getNoBackPicPngBase64() {
        String s;
        if (bitmap == null) {
            return null;
        }
        core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
        core.drawAndroidPage(core.objID);
        Bitmap bm = bitmap;
        bm = zoomBitmap(bm, bitmap.getWidth(), bitmap.getHeight());
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, os);
        byte[] b = os.toByteArray();
        s = Base64.encodeToString(b);
        return s;
    }

    /**
     * Redraws the page the same way, then returns a copy cropped to the non-white columns and
     * scaled so its height is h. The width follows the aspect ratio of the crop, not w. Returns
     * null for a blank page.
     */
    public Bitmap getcurrSmallBitmap(int w, int h) {
        core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
        core.drawAndroidPage(core.objID);
        return zoomBitmap(bitmap, w, h);
    }

    /**
     * ================================================
     * 去掉左右两侧空白后按目标高度缩放，无内容时返回null
     *
     * @param bitmap
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    private Bitmap zoomBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // Only exact opaque Color.WHITE counts as empty, so transparent or off-white pixels are
        // treated as content.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int nH = 0;

        boolean hasContent = false;
        int farLeft = 0;
        int farRight = width;
        // 判断左右两边的空白区
        int[] bitArr = new int[width * height];
        bitmap.getPixels(bitArr, 0, width, 0, 0, width, height);
        // 从左边缘判断
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pos = j * width + i;
                int color = bitArr[pos];
                if (color != Color.WHITE) {
                    hasContent = true;
                    break;
                }
            }
            if (!hasContent) {
                farLeft = i + 1;//注意，这里记录的是边界
            } else {
                farLeft = i;
                break;
            }
        }
        // 从右边缘判断
        hasContent = false;
        // Scans from the right, with farRight as an exclusive end. Example: width 100 with ink in
        // columns 10 to 89 gives farLeft 10 and farRight 90, a crop 80 pixels wide.
        for (int i = width; i >= farLeft; i--) {
            if (i <= 0) {
                break;
            }
            for (int j = 0; j < height; j++) {
                int pos = j * width + i - 1;
                int color = bitArr[pos];
                if (color != Color.WHITE) {
                    hasContent = true;
                    break;
                }
            }
            if (!hasContent) {
                farRight = i - 1;
            } else {
                farRight = i;
                break;
            }
        }

        // hasContent here reflects only the right-hand scan; with no content at all that scan
        // finds nothing and null is returned.
        if (hasContent) {
            Bitmap tempbm = null;
            Matrix matrix = new Matrix();

            tempbm = Bitmap.createBitmap(
                    bitmap,
                    farLeft,
                    0,
                    farRight - farLeft,
                    nH
                            + height
            );

            // One factor for both axes keeps the aspect ratio: a 400-pixel-high crop asked for
            // height 100 is scaled by 0.25, so 80 by 400 becomes 20 by 100.
            float scale = (float) dstHeight / height;
            matrix.postScale(scale, scale);

            Bitmap demoimage = Bitmap.createBitmap(tempbm, 0, 0, tempbm.getWidth(), tempbm.getHeight(), matrix, true);

            // The intermediate crop is recycled once the scaled copy exists.
            tempbm.recycle();

            return demoimage;
        } else {
            return null;
        }

    }


    /**
     * ================================================
     * 计算批注个数
     *
     * @return
     */
    public int getNoteNum(int noteType) {
        return core.getNoteNum(core.objID, -1, noteType);
    }

    /**
     * ================================================
     * 复制选中的批注节点
     *
     * @return
     */
    public String getNodes() {
        return core.copyNodes(core.objID);
    }

    /**
     * ================================================
     * 将批注节点粘贴到指定的区域位置
     *
     * @param nodesPackage
     * @param leftPos
     * @param topPos
     * @return
     */
    public int pasteNodesEx(String nodesPackage, int leftPos, int topPos, int pageNo, int dir, int pasteType) {
        return core.pasteNodesEx(core.objID, nodesPackage, leftPos, topPos, pageNo, dir, pasteType);
    }

    /**
     * ================================================
     * 电子签名
     *
     * @return
     */
    public int login(String userName, int drawMode, String signImageUrl) {
        // currUserName changes only when the core returns 1. hasNodeUp compares note owners
        // against it to decide who may edit or move a note.
        int i = core.login(core.objID, userName, drawMode, signImageUrl);
        if (i == 1) {
            currUserName = userName;
        }
        return i;
    }


    /**
     * After the merge the page count is read back from the core, the view returns to page 0, and
     * reInitOpen rebuilds the layout on the calling thread. That can block for up to 15 seconds
     * while page 0's draft is polled.
     */
    public int mergeFile(String srcFilePath, int mod) {
        int i = core.mergeFile(core.objID, srcFilePath, mod);
        core.numPages = pageNum = core.getPageCount(core.objID);
        currPageNum = 0;
        reInitOpen();
        return i;
    }

    public void setEditNodes(List aObj) {
        editNodes = aObj;
    }

    public void setUseFingerWrite(boolean use) {
        isUseFingerWrite = use;
    }

    public int setPenProp(int kind, int value) {
        return core.setPenProp(kind, value);
    }

    public void setMyhandler(Handler handler) {
        myhandler = handler;
    }

    /**
     * ================================================
     * 添加印章的简略接口
     */
    public void addSealEX(String sealpfx, String cert, String certpsw,
                          int mod, int pageno, int x, int y) {
        // Holds the same monitor that draw uses, so the seal is added between frames, and the
        // following draw sees it.
        synchronized (this) {
            core.addSealNew(pageno, x, y, sealpfx, cert, certpsw, "", mod);
            draw();
        }
    }

    /**
     * ================================================
     * 添加印章
     *
     * @param sealpfx    印章数据
     * @param cert       证书
     * @param certpsw    证书密码
     * @param mod        签章模式
     */
    public int addSeal(String sealpfx, String cert, String certpsw,
                       int mod) {
        // Only stores the seal parameters and enters SEAL mode. The seal itself is placed by
        // addSeal(float, float) at the point where the next touch is released. Returns 1 when the
        // mode was entered and 0 when the bit value 8 of seal_handwriting is missing (for example
        // after a failed httpLogin).
        sealPath = sealpfx;
        pfxPath = cert;
        pfxPwd = certpsw;
        sealMode = mod;

        int ret = 0;
        if ((seal_handwriting & 8) == 8) {
            this.currAction = OperType.SEAL;
            ret = 1;
        }

        return ret;
    }

    public void disposeResource() {
        // Waits at most 10 × 100 ms for busy to return to 0, then recycles the bitmap whether or
        // not the wait succeeded.
        if (bitmap != null && !bitmap.isRecycled()) {
            int i = 0;
            while (busy != 0 && i < 10) {
                i++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }

        System.gc();
    }

    public boolean isRecordSignData() {
        return isRecordSignData;
    }

    public void setRecordSignData(boolean recordSignData) {
        isRecordSignData = recordSignData;
    }

    public void clearSignDatas() {
        // signData may be null before the first recorded stroke.
        if (signData != null) {
            signData.clear();
        }
        signDatas.clear();
    }

    public List<List<String>> getSignDatas() {
        return signDatas;
    }

    /**
     * ================================================
     * Undo
     *
     * @param PrevPage
     */
    public void undoAll(boolean PrevPage) {
        // true undoes everything and also clears recorded strokes when recording is on; false
        // undoes a single step in the core.
        if (PrevPage) {
            core.undoAll(core.objID);
            if (isRecordSignData) {
                clearSignDatas();
            }
        } else {
            core.undo(core.objID);
        }

        // draft false makes a later hasNode render through drawAndroidPageEx.
        draft = false;
        draw();
    }

    /**
     * ================================================
     * 返回文档的总页数
     *
     * @return
     */
    public int getPageCount() {
        // Returns the count cached when the document was opened or merged, not a fresh query to
        // the core.
        return pageNum;
    }


    /**
     * ================================================
     * 是否已经保存
     *
     * @return
     */
    public int isSaved() {
        return core.isSaved(core.objID);
    }

    /**
     * ================================================
     * 查找文本
     *
     * @return
     */
    public String findText(String findText, int aPageFrom, int aPageTo, int aFlag, int aLimitCount) {
        return core.findText(core.objID, findText, aPageFrom, aPageTo, aFlag, aLimitCount);
    }

    /**
     * ================================================
     * 查找文本，可以增加回车批注的返回
     *
     * @return
     */
    public String findTextEx(String findText, int aPageFrom, int aPageTo, int aFlag, int aLimitCount, int addNote) {
        return core.findTextEx(core.objID, findText, aPageFrom, aPageTo, aFlag, aLimitCount, addNote);
    }


    /**
     * ================================================
     * 根据索引到对象数据,返回文档数据
     */
    public byte[] getFile() {
        return core.getData(core.objID);
    }

    /**
     * ================================================
     * 获得文档的Base64数据
     *
     * @return
     */
    public String getFileBase64() {
        // Removes every kind of line break from the encoded text, so the result is one continuous
        // Base64 string.
        byte[] b = core.getData(core.objID);
        return Base64.encodeToString(b).replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");// 此方法处理自动加入的换行符
    }

    public String getTempFileBase64() {
        byte[] b = core.getAIPData(core.objID);
        return Base64.encodeToString(b).replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");// 此方法处理自动加入的换行符
    }

    /**
     * ================================================
     * 获取属性值
     *
     * @param nodeName
     * @param attrNo
     * @param userName
     * @return
     */
    public String getValueEx(String nodeName, int attrNo, String userName, int nodeIndex, String nodeAttrID) {
        return core.getValueEx(core.objID, nodeName, attrNo, userName, nodeIndex, nodeAttrID);
    }

    /**
     * ================================================
     * 核实证书
     *
     * @param sn   机器码
     * @param licx 证书（秘钥字符串）
     * @return
     */
    private int verifyLic(String sn, String licx) {
        // Adds the "STR:" prefix the core expects before the license text and checks it against
        // the supplied device id; the public overload uses getserialno.
        licx = "STR:" + licx;
        return core.verifyLic(sn, licx);
    }

    public int verifyLic(String licx) {
        licx = "STR:" + licx;
        return core.verifyLic(getserialno(), licx);
    }

    /**
     * ================================================
     * 联机获取秘钥
     *
     * @param url 组件服务器URL地址
     * @return x-证书   或 错误信息
     */
    public String getLicOnline(String url, String key) throws ClientProtocolException, IOException {
        // Looks at the license stored in the "djsignDemo" preferences, then posts the device id
        // from getserialno and key to url plus a fixed path. A reply starting with "android:x-" or
        // "android:X-" is an error text returned without its 8-character "android:" prefix. Any
        // other reply loses that prefix, is checked by verifyLic, and is stored in the preferences
        // only when the core returns 1; otherwise the core's code is returned as text.
        SharedPreferences share = context.getSharedPreferences("djsignDemo", Context.MODE_PRIVATE);
        String licxOld = share.getString("", "");
        if (licxOld.equals("") || licxOld.startsWith("")) {
            ;
        } else {
            int res = verifyLic(licxOld);
            if (res == 1) {
                return "";
            }
        }

        String HttpUrl = url + "/KeyAuth/manage/getLicAndriod.jsp";

        // Allowing everything in the thread policy lets this blocking network call run on
        // whichever thread calls the method, including the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        String sn = getserialno();
        params.add(new BasicNameValuePair("machineInfo", sn));
        params.add(new BasicNameValuePair("", key));
        HttpPost httpPost = new HttpPost(HttpUrl);
        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity entity = httpResponse.getEntity();
        String res = EntityUtils.toString(entity, "utf-8");

        if (res.equals("")) {
            int i = verifyLic(sn, res);
            if (i == 1) {
                return "";
            } else {
                // Error results in this method start with "x-", matching the server's own error
                // replies.
                return "x-未能生成授权";
            }
        } else if (res.startsWith("android:x-") || res.startsWith("android:X-")) {
            return res.substring(8);
        } else {
            if (res.startsWith("android:")) {
                res = res.substring(8);
            }
            System.out.println("" + sn);
            int i = verifyLic(sn, res);
            if (i == 1) {
                SharedPreferences.Editor et = share.edit();
                et.putString("", res);
                et.commit();

                return "";
            } else {
                return i + "";
            }
        }
    }


    /**
     * ================================================
     * http实时身份验证
     */
    public String httpLogin(String url, String key) throws ClientProtocolException, IOException {
        // Posts the device id and USER_ID to url plus a fixed path and sets the seal permission
        // mask from the reply. A reply "android:a;b;c" has the license c checked against the
        // device; if that succeeds and login(key, 2, "") returns 1, seal_handwriting becomes b.
        // Any other outcome sets it to 0, which makes addSeal refuse seal mode. A second field
        // that is not an integer throws NumberFormatException out of this method.
        String pageUrl = url + "/Seal/general/interface/androidlogin.jsp";

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        String sn = getserialno();
        params.add(new BasicNameValuePair("", sn));
        params.add(new BasicNameValuePair("USER_ID", key));
        HttpPost httpPost = new HttpPost(pageUrl);
        httpPost.setEntity(new UrlEncodedFormEntity(params, ""));
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity entity = httpResponse.getEntity();
        String res = EntityUtils.toString(entity, "");

        if (res.equals("")) {
            seal_handwriting = 0;

            return "x-未能生成授权";
        } else if (!res.startsWith("android:")) {
            seal_handwriting = 0;

            return res;
        } else if (res.startsWith("android:x-") || res.startsWith("android:X-")) {
            seal_handwriting = 0;

            return res.substring(8);
        } else {
            res = res.substring("android:".length());
            // Example: "android:u;12;LIC" splits into three fields. LIC is verified, and 12 sets
            // seal_handwriting, which includes the bit value 8 that addSeal requires.
            String[] rets = res.split(";");
            if (rets.length < 3) {
                seal_handwriting = 0;
                return "";
            }
            int i = verifyLic(sn, rets[2]);
            if (i == 1) {
                i = login(key, 2, "");//实时验证

                if (i != 1) {
                    return i + "";
                }

                seal_handwriting = Integer.valueOf(rets[1]);

                return "";
            } else {
                seal_handwriting = 0;

                return i + "";
            }
        }
    }

    /**
     * ================================================
     * 获取设备号
     */
    public String getserialno() {
        // Prefers TelephonyManager.getDeviceId and falls back to the Wi-Fi MAC address when that
        // is null or empty. The result can still be null or empty if neither source yields a
        // value. Both calls require the usual phone-state and Wi-Fi-state permissions.
        String sn = "";
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm!=null){
            sn = tm.getDeviceId();
        }
        if (sn == null||sn.equals("")) {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wifi!=null)
                sn = wifi.getConnectionInfo().getMacAddress();
        }

        return sn;
    }

    /**
     * ================================================
     * 设置批注输入框
     */
    public void setEditTextNote(EditText note) {
        // hasNodeUp writes text and size into this EditText, so it has to be set before a type 10
        // note owned by the user is tapped in TEXT or EDITTEXT mode.
        editTextNote = note;
    }

    /**
     * ================================================
     * 保存文件永久
     *
     * @return
     */
    public int saveFile(String newPath) {
        // Stops all rendering before saving: cancle makes draw, prefetch and open loops return,
        // the core cancels its drawing, and the inertia timer stops. The loop then waits up to 30
        // × 200 ms for busy, isdrawing and ispreparepage to clear; after the timeout it continues
        // anyway.
        cancle = 1;
        core.cancelDrawPage(core.objID);
        if(timer_drag!=null){
            timer_drag.cancel();
        }

        int i = 0;
        for (i = 0; i < 30; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (busy == 0 && !isdrawing && !ispreparepage) {
                break;
            }
        }
        cancle = 0;

        // After this the view treats the document as closed: isopened false makes draw and touch
        // handling no-ops, and objID 0 makes a later initOpen report a failed open.
        isopen = false;
        isopened = false;
        currPageNum = 0;
        // The bitmap is detached and the page cache cleared before the save, so the core no longer
        // draws into the view's buffer.
        core.detachPageBmp(bitmap, core.objID);
        core.prepareDraftPage(core.objID, -1);//清空内存
        int res = core.saveFile(core.objID, newPath);

        core.objID = 0;

        return res;
    }

    /**
     * ================================================
     * 保存文件永久，参数控制保存方式
     *
     * @return
     */
    public int saveFileEx(String dstPath, int filter) {
        // Unlike saveFile, this leaves the document open and the view running.
        return core.saveFileEx(core.objID, dstPath, filter);
    }


    public int getCurrPage() {
        return currPageNum;
    }

    /**
     * ================================================
     * 刷新文档
     */
    public void freshPDF() {
        // Redraws the current layout without rebuilding showpages.
        draw();
    }


    /**
     * ================================================
     * 翻到文档某一个位置
     */
    public void gotoPostion(int pageNo, int orientation, int h, int x, int y) {
        // x, y and h are positions on pageNo in 0 to 50000 units and are converted to scaled
        // pixels. The layout must already exist, because pagesinfo and the scaled page sizes come
        // from initOpen. The prefetch thread is woken so it prepares pages around the new
        // currPageNum.
        currPageNum = pageNo;
        showpages = new ArrayList<ShowPageInfo>();
        core.setValue(core.objID, "", pageNo + "");
        if (iswait) {
            sothread.status = SoThreadStatus.preparepage;
            synchronized (sothread) {
                sothread.notify();
            }
        }
        temphasHeight = 0;
        PageInfo pageinfo = pagesinfo.get(currPageNum);

        float orix = (x / 50000f) * pageinfo.pageW;
        float oriy = (y / 50000f) * pageinfo.pageH;
        float oriright = ((y + h) / 50000f) * pageinfo.pageH;

        // Keeps the view inside the page. With pageH 2000 and screenH 1000, y 45000 maps to 1800
        // and is pulled back to 1000; y 10000 with h 2000 maps to a target bottom of 480, which
        // already fits on the first screen, so oriy becomes 0.
        if (pageinfo.pageH > screenH && oriy > (pageinfo.pageH - screenH)) {
            oriy = pageinfo.pageH - screenH;
        } else if (oriright < screenH) {
            oriy = 0;
        }

        // orix is not clamped here; computeShowPageInfo limits it to the page width.
        computeShowPageInfo(orix, oriy, 0, 0, currPageNum);
        draft = true;
        draw();
    }

    /**
     * Picks a cache-size tier from one eighth of the currently available memory, with thresholds
     * at 32, 16 and 8 MiB. Example: 200 MiB available gives 25 MiB and selects the middle tier.
     * Below 8 MiB no option is sent and the core keeps its own setting.
     */
    private void setMemoryInfo() {
        double mem = getmem_UNUSED(context);

        mem = mem / 8;
        if (mem > 32 * 1024 * 1024) {
            core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
        } else if (mem > 16 * 1024 * 1024) {
            core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
        } else if (mem > 8 * 1024 * 1024) {
            core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
        }
    }


    /**
     * ================================================
     * 根据点击位置获取相对于当前页的批注框坐标
     *
     * @param orix
     * @param oriy
     * @return
     */
    private float[] getScreenXYFormPageXY(int orix, int oriy) {
        // Converts a point in page units on downPageNum to screen pixels inside the slice
        // showinfotoken, adding the heights of the slices above it. Example: pageH 2000, oriy
        // argument 25000 and slice oriy 300 give 700, plus 400 when one 400-pixel slice sits
        // above. Only the slice heights are added, not the pageSplit gaps between them.
        float[] screenXY = new float[2];

        float curX = pagesinfo.get(downPageNum).pageW / 50000f * orix - showpages.get(showinfotoken).orix;
        float curY = pagesinfo.get(downPageNum).pageH / 50000f * (oriy) - showpages.get(showinfotoken).oriy;
        for (int i = 1; i <= showinfotoken; i++) {
            curY += showpages.get(i - 1).h;
        }
        screenXY[0] = curX;
        screenXY[1] = curY;

        return screenXY;
    }

    /**
     * ================================================
     * 根据点击位置获取相对于页的坐标
     *
     * @param x
     * @param y
     * @return
     */
    public int[] getPageXY(float x, float y) {
        // Converts a screen point to page units on downPageNum. index ends at the last slice of
        // that page in showpages. Example: x 100, slice orix 50 and pageW 1500 give (150 × 50000)
        // / 1500 = 5000.
        int[] pageXY = new int[2];

        int index = 0;
        for (int i = 0; i < showpages.size(); i++) {
            ShowPageInfo info = showpages.get(i);
            if (info.pageIndex == downPageNum) {
                index = i;
            }
        }
        int curX = (int) ((x + showpages.get(index).orix) * 50000f / pagesinfo.get(downPageNum).pageW);
        float curY = y + showpages.get(index).oriy;

        // The slices above are counted by showinfotoken from the last hasNode, not by index; the
        // two agree when a page has only one visible slice.
        for (int i = 1; i <= showinfotoken; i++) {
            curY = (int) (curY - showpages.get(i - 1).h);
        }

        int pageY = (int) (curY * 50000f / pagesinfo.get(downPageNum).pageH);

        pageXY[0] = curX;
        pageXY[1] = pageY;

        return pageXY;
    }

    //得到系统内存信息
    private long getmem_UNUSED(Context cx) {
        // Reads the available memory that the system reports through
        // ActivityManager.MemoryInfo.availMem.
        long MEM_UNUSED;
        //得到ActivityManager
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        //创建ActivityManager.MemoryInfo对象
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        //取得剩余的内存空间
        MEM_UNUSED = mi.availMem;

        return MEM_UNUSED;
    }

    //当手指抬起的时候
    private boolean hasNodeUp() {
        // Runs when the touch ends in TEXT or EDITTEXT mode and decides between inserting, editing
        // and moving. With no node hit, insertion is allowed only in TEXT mode. For a short press
        // on a node, the owner stored in the core (or sys_admin for names in editNodes) must match
        // currUserName before the editor is filled. A long press by the owner switches currAction
        // to NodeMove. It returns false on every path, which becomes onTouchEvent's result.
        luruText.right = (int) x;
        luruText.bottom = (int) y;
        if (currNodeName.equals("")) {
            isLongPress = false;
            canEditText = false;
            if (currAction == OperType.TEXT) {
                canInsertText = true;
            } else {
                canInsertText = false;
            }
        } else {
            removeCallbacks(mLongPressRunnable);
            if (!isLongPress && !currNodeName.equals("")) {
                // nodeInfos still holds the hitTest string stored by hasNode for the same press.
                String[] infos = nodeInfos.split(";");
                String testUserName = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
                if (testUserName.equals(currUserName)||(testUserName.equals("sys_admin")&&editNodes.contains(currNodeName))) {
                    String testNodeText = core.getValueEx(core.objID, currNodeName, 2, currUserName, 0, "");

                    // Only type 10 nodes get the inline editor. For other owned nodes the method
                    // returns without changing canEditText.
                    if (currNodeType == 10) {
                        String str_pageWidth = core.getValueEx(core.objID, currNodeName, 8, "", 0, "");
                        String str_pageHeight = core.getValueEx(core.objID, currNodeName, 9, "", 0, "");
                        String str_left = core.getValueEx(core.objID, currNodeName, 6, "", 0, "");
                        String str_top = core.getValueEx(core.objID, currNodeName, 7, "", 0, "");
                        String str_bottom = core.getValueEx(core.objID, currNodeName, 17, "", 0, "");
                        int x1 = Integer.parseInt(infos[5]);
                        int y1 = Integer.parseInt(infos[7]);
                        // Scales the node width from 0 to 50000 page units to screen pixels using
                        // the current page's unscaled width and scale.
                        int pageWidth = (int) (pagesinfo.get(currPageNum).pageOriW * (Integer.parseInt(str_pageWidth) / 50000f) * scale);//50000是基点
                        float[] screenXY = getScreenXYFormPageXY(Integer.parseInt(str_left), Integer.parseInt(str_top));

                        // Values starting with "errorcode" come back from getValueEx when it
                        // fails, so the editor starts empty instead of showing the code.
                        if (testNodeText.startsWith("errorcode")) {
                            testNodeText = "";
                        }
                        editTextNote.setText(testNodeText);
                        luruText.left = (int) screenXY[0];
                        if (luruText.left < 0) {
                            luruText.left = 0;
                        }
                        luruText.top = (int) screenXY[1];
                        luruText.bottom = (int) screenXY[1] + y1 - x1;
                        int newpageWidth = pageWidth;
                        // The editor width is cut so the box ends at the right edge of the screen.
                        if (luruText.left + pageWidth > screenW) {
                            newpageWidth = screenW - luruText.left;
                        }
                        editTextNote.setWidth(newpageWidth);
                        editTextNote.setHeight(y1 - x1);
                        canEditText = true;
                        return false;
                    }

                } else {
                    if (currAction == OperType.TEXT) {
                        canInsertText = true;
                    } else {
                        canEditText = false;
                        canInsertText = false;
                        isLongPress = false;
                    }
                }
                return false;
            }
            if (isLongPress) {
                String userName = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
                if (userName.equals(currUserName)) {
                    currAction = OperType.NodeMove;
                }
                canEditText = false;
                isLongPress = false;
                canInsertText = false;
            }
            // Any release on a node that reaches this point leaves insertion enabled.
            canInsertText = true;
        }
        return false;
    }

    //获取当前点落在哪一页，并设置相关信息
    private void hasNode(int x, int y) {
        // Finds the slice whose vertical range strictly contains the press. If none contains it,
        // the page stays currPageNum and the slice index falls back to the last slice. It then
        // positions the core on that page and slice, renders it, and hit-tests the press point to
        // select a node.
        int rundowpageno = currPageNum;
        int i = 0;
        for (i = 0; i < showpages.size(); i++) {
            ShowPageInfo info = showpages.get(i);
            if (this.y > info.y && this.y < info.y + info.h) {
                rundowpageno = info.pageIndex;
                break;
            }
        }
        if (i >= showpages.size()) {
            i = showpages.size() - 1;
        }
        downPageNum = rundowpageno;
        showinfotoken = i;

        core.gotoPage(core.objID, rundowpageno);

        ShowPageInfo info = showpages.get(showinfotoken);
        // The core has to know the slice geometry before hitTest so that screen x/y map to the
        // correct spot on the page.
        core.setAndroidPageInfo(core.objID, scale, scale, (int) info.orix, (int) info.oriy, (int) info.w, (int) info.h);
        if (draft) {
            core.drawDraftPageEx(core.objID, (int) info.x, (int) info.y);
        } else {
            core.drawAndroidPageEx(core.objID, (int) info.x, (int) info.y);
        }
        luruText.left = 0;
        luruText.top = 0;
        luruText.right = 0;
        luruText.bottom = 0;
        luruText.left = x;
        luruText.top = y;
        canEditText = false;
        canInsertText = true;
        // A result starting with "errorcode" means nothing was hit; otherwise it is split on ";"
        // to get the node name and type.
        nodeInfos = core.hitTest(core.objID, x, y);

        if (!nodeInfos.startsWith("errorcode")) {
            canInsertText = false;
            mLastMotionX = x;
            mLastMotionY = y;
            isMoved = false;
            String[] infos = nodeInfos.split(";");
            currNodeName = infos[0];
            currNodeType = Integer.parseInt(infos[1]);
            // The node type from hitTest is overridden by the 0x800000 bit of attribute 25, and
            // names starting with "cover" are forced to type 1.
            if ((Integer.parseInt(core.getValueEx(core.objID, currNodeName, 25, "", 0, "")) & 0x800000) == 0x800000) {
                currNodeType = 10;
            } else {
                currNodeType = 1;
            }
            if (currNodeName.startsWith("cover")) {
                System.out.println("");
                currNodeType = 1;
            }
        } else {
            currNodeName = "";
        }
    }

    public int getCurrAction() {
        return currAction;
    }

    public Rect getLuruText() {
        return luruText;
    }

    /**
     * Builds an ARGB int by putting alpha in hex in front of "ffffff". Example: 75 gives "4b" and
     * 0x4bffffff. From 128 upward the text is beyond int range, and Integer.valueOf throws
     * NumberFormatException.
     */
    private int getTransparentWhite(int alpha) {
        if (!isAlpha) {
            return Color.WHITE;
        }
        String transpant = Integer.toHexString(alpha);
        return Integer.valueOf(transpant + "ffffff", 16);
    }

    /**
     * Same construction with an arbitrary six-digit hex colour s and the same alpha range.
     */
    private int getTransparentColor(String s, int alpha) {
        if (!isAlpha) {
            return Color.WHITE;
        }
        String transpant = Integer.toHexString(alpha);
        return Integer.valueOf(transpant + s, 16);
    }

    /**
     * Returns the same instance it was given, after setHasAlpha(true) has been applied to it;
     * nothing is duplicated.
     */
    private Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap newbitmap = bitmap;
        newbitmap.setHasAlpha(true);
        return newbitmap;
    }

    //打开文档，完成计算相关信息，创建bitmap,并且创建SO线程
    private void initOpen() {
        // Completes an open once the screen size is known. It measures every page, sets scale so
        // the widest page fills screenW, reuses or starts the SOThread, builds the first layout
        // and creates a screen-sized bitmap for the core. It then waits for page 0's draft before
        // drawing, reports the result to myhandler with message 10001 (arg1 1 or 0), and also runs
        // from surfaceChanged when the width changes.
        busy = 1;

        cancle = 0;
        pageOriWMax = 0;

        // A core object id below 1 means the open failed. The message is drawn and isopened is set
        // so that surfaceChanged keeps treating the view as opened.
        if (core.objID < 1 || cancle == 1) {
            if (core.objID < 1) {
                drawText("文档打开失败:" + core.objID, holder);
                isopened = true;
            }
            busy = 0;

            return;
        }

        pagesinfo = new ArrayList<PageInfo>();

        for (int i = 0; i < pageNum; i++) {
            // Checked once per page so a saveFile during measuring can stop a long document early;
            // the value 2 records that the loop was abandoned.
            if (cancle == 1) {
                cancle = 2;
                busy = 0;

                return;
            }
            core.gotoPage(core.objID, i);

            PageInfo pageInfo = new PageInfo();
            pageInfo.pageOriW = core.getPageWidth(core.objID);
            pageInfo.pageOriH = core.getPageHeight(core.objID);
            pagesinfo.add(pageInfo);

            if (pageOriWMax < pageInfo.pageOriW) {
                pageOriWMax = pageInfo.pageOriW;
            }
        }
        // Example: screenW 1080 and a widest page of 595 units give scale ≈ 1.815, so that page is
        // 1080 pixels wide.
        scale = screenW / pageOriWMax;

        core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, screenW, screenH);

        //启动DrawDraftPage的状态
        core.setValue(core.objID, "", "0");
        // An existing prefetch thread is only woken, and only while it waits; a new one is started
        // when none exists or it was interrupted.
        if (sothread != null && !sothread.isInterrupted()) {
            if (iswait) {
                sothread.status = SoThreadStatus.preparepage;
                synchronized (sothread) {
                    sothread.notify();
                }
            }
        } else {
            sothread = new SOThread();
            sothread.setPriority(Thread.MAX_PRIORITY);
            sothread.start();
        }

        minzoom = scale;
        // Must follow the scale change, because computeTotalHeight is what recomputes every pageW
        // and pageH.
        computeTotalHeight();

        showpages = new ArrayList<ShowPageInfo>();
        temphastotalHeight = 0;
        temphasHeight = 0;
        // A document shorter than the screen starts (screenH - totalHeight) / 2 pixels down so
        // that it appears centred.
        if (totalHeight < screenH) {
            computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2, 0);
        } else
            computeShowPageInfo(0, 0, 0, 0, 0);

        // Records the bottom of the first screen as initalShowHeight, the limit dragPDF uses when
        // scrolling back toward the start.
        computeHasHeight();
        initalShowHeight = temphastotalHeight;
        // The old bitmap is recycled before the new one is created and attached, so a size change
        // gets a buffer matching the new screen.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
        core.attachPageBmp(bitmap, core.objID);
        draft = true;

        // Polls page 0's draft state every 100 ms for up to 150 tries, about 15 seconds, until it
        // reaches 2. Only a state still at 0 counts as failure; a state of 1 after the timeout
        // goes on to draw.
        int state = core.getDraftPageState(core.objID, 0);
        int i = 0;
        while (state < 2 && i < 150) {

            try {
                Thread.sleep(100);//延迟更新画面
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = core.getDraftPageState(core.objID, 0);
        }
        // Failure closes the document through saveFile with an empty path, releases the bitmap,
        // and reports arg1 0.
        if (state == 0) {
            busy = 0;

            drawText("准备第一页失败", holder);
            saveFile("");
            disposeResource();

            if (myhandler != null) {
                Message msg = myhandler.obtainMessage();
                msg.what = 10001;
                msg.arg1 = 0;
                myhandler.sendMessage(msg);
            }
            return;
        }
        if (iswait) {
            sothread.status = SoThreadStatus.preparepage;
            synchronized (sothread) {
                sothread.notify();
            }
        }
        isopened = true;
        busy = 0;
        draw();

        if (myhandler != null) {
            Message msg = myhandler.obtainMessage();
            msg.what = 10001;
            msg.arg1 = 1;
            myhandler.sendMessage(msg);
        }
    }

    //重新打开文档，与initOpen相同，但成功后不发送打开完成消息
    private void reInitOpen() {
        // Same sequence as initOpen, used after mergeFile. The difference is that a successful
        // reopen sends no 10001 message; a failure still sends it with arg1 0.
        busy = 1;

        cancle = 0;
        pageOriWMax = 0;

        if (core.objID < 1 || cancle == 1) {
            if (core.objID < 1) {
                drawText("文档打开失败:" + core.objID, holder);
                isopened = true;
            }
            busy = 0;

            return;
        }

        pagesinfo = new ArrayList<PageInfo>();

        for (int i = 0; i < pageNum; i++) {
            if (cancle == 1) {
                cancle = 2;
                busy = 0;

                return;
            }
            core.gotoPage(core.objID, i);

            PageInfo pageInfo = new PageInfo();
            pageInfo.pageOriW = core.getPageWidth(core.objID);
            pageInfo.pageOriH = core.getPageHeight(core.objID);
            pagesinfo.add(pageInfo);

            if (pageOriWMax < pageInfo.pageOriW) {
                pageOriWMax = pageInfo.pageOriW;
            }
        }
        // As in initOpen, the widest page is fitted to the screen width again because the merge
        // can add wider pages.
        scale = screenW / pageOriWMax;
        core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, screenW, screenH);
        //启动DrawDraftPage的状态
        core.setValue(core.objID, "", "0");
        if (sothread != null && !sothread.isInterrupted()) {
            if (iswait) {
                sothread.status = SoThreadStatus.preparepage;
                synchronized (sothread) {
                    sothread.notify();
                }
            }
        } else {
            sothread = new SOThread();
            sothread.setPriority(Thread.MAX_PRIORITY);
            sothread.start();
        }

        minzoom = scale;
        computeTotalHeight();

        showpages = new ArrayList<ShowPageInfo>();
        temphastotalHeight = 0;
        temphasHeight = 0;
        if (totalHeight < screenH) {
            computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2, 0);
        } else
            computeShowPageInfo(0, 0, 0, 0, 0);

        computeHasHeight();
        initalShowHeight = temphastotalHeight;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
        core.attachPageBmp(bitmap, core.objID);
        draft = true;

        // Same wait for page 0's draft: up to 150 polls 100 ms apart, failing only when the state
        // is still 0.
        int state = core.getDraftPageState(core.objID, 0);
        int i = 0;
        while (state < 2 && i < 150) {

            try {
                Thread.sleep(100);//延迟更新画面
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state = core.getDraftPageState(core.objID, 0);
        }
        if (state == 0) {
            busy = 0;

            drawText("准备第一页失败", holder);
            saveFile("");
            disposeResource();
            if (myhandler != null) {
                Message msg = myhandler.obtainMessage();
                msg.what = 10001;
                msg.arg1 = 0;
                myhandler.sendMessage(msg);
            }

            return;
        }
        if (iswait) {
            sothread.status = SoThreadStatus.preparepage;
            synchronized (sothread) {
                sothread.notify();
            }
        }
        isopened = true;
        busy = 0;
        draw();
    }

    //准备draft
    private void preparepage() {
        // Prepares drafts around the page that is current when it starts: currPageNum, the next
        // three pages, then the page before. Example: currPageNum 5 handles 5, 6, 7, 8 and then 4.
        // Pages whose state is already 2 are skipped. It runs on SOThread, which calls it again if
        // currPageNum changes meanwhile.
        if (cancle == 1) {
            return;
        }
        ispreparepage = true;
        int temppage = currPageNum;
        //现在页
        int state = core.getDraftPageState(core.objID, temppage);
        if (cancle == 1) {
            return;
        }
        if (state != 2) {
            core.prepareDraftPage(core.objID, temppage);
        }

        // While some visible page is still a placeholder (drawPaged false), redraws after each of
        // the first two preparations so pages appear as soon as they are ready.
        if (!drawPaged) {
            draw();
        }
        //当前页下一页（优先级高）
        temppage++;
        if (temppage < pageNum) {
            state = core.getDraftPageState(core.objID, temppage);
            if (cancle == 1) {
                ispreparepage = false;
                return;
            }
            if (state != 2) {
                core.prepareDraftPage(core.objID, temppage);
            }
            if (!drawPaged) {
                draw();
            }
        }
        //准备当前页的后第二页
        temppage++;
        if (temppage < pageNum) {
            state = core.getDraftPageState(core.objID, temppage);
            if (cancle == 1) {
                ispreparepage = false;
                return;
            }
            if (state != 2) {
                core.prepareDraftPage(core.objID, temppage);
            }
        }
        //准备当前页的后第三页
        temppage++;
        if (temppage < pageNum) {
            state = core.getDraftPageState(core.objID, temppage);
            if (cancle == 1) {
                ispreparepage = false;
                return;
            }
            if (state != 2) {
                core.prepareDraftPage(core.objID, temppage);
            }
        }
        //当前页的前一页
        temppage = temppage - 4;
        if (temppage >= 0) {
            state = core.getDraftPageState(core.objID, temppage);
            if (cancle == 1) {
                ispreparepage = false;
                return;
            }
            if (state != 2) {
                core.prepareDraftPage(core.objID, temppage);
            }
        }
        ispreparepage = false;
    }

    //计算当前页前面已经滚动的高度
    private void computeHasHeight() {
        // Computes the document y of the bottom of the visible area: full pages before currPageNum
        // with their gaps, then each visible slice's height plus its start offset, plus the gaps
        // between slices. Example with pages 1000 high, pageSplit 20, currPageNum 2 and slices
        // (oriy 300, h 700) and (oriy 0, h 280): 2000 + 40 + 1000 + 280 + 20 = 3340.
        temphastotalHeight = 0;
        for (int i = 0; i < currPageNum; i++) {
            PageInfo info = pagesinfo.get(i);
            temphastotalHeight += info.pageH;
        }
        temphastotalHeight += pageSplit * (currPageNum);
        for (int i = 0; i < showpages.size(); i++) {
            ShowPageInfo info = showpages.get(i);
            temphastotalHeight += info.h;
            temphastotalHeight += info.oriy;
        }
        temphastotalHeight += pageSplit * (showpages.size() - 1);
    }

    //计算文档的内容高度，其中包括缩放因子的计算
    private void computeTotalHeight() {
        // Also rewrites every page's pageW and pageH from the current scale, so it has to run
        // after each scale change and before any layout. Example: three 842-unit pages at scale
        // 1.815 give 1528.2 each and a total of about 4584.7 + 40.
        totalHeight = 0;
        for (int i = 0; i < pageNum; i++) {
            PageInfo info = pagesinfo.get(i);
            info.pageW = info.pageOriW * scale;
            info.pageH = info.pageOriH * scale;
            totalHeight += info.pageH;
        }
        totalHeight += pageSplit * (pageNum - 1);
    }

    //计算每个页面如何显示信息，pageMode：单页与多页
    private void computeShowPageInfo(float orix, float oriy, float x, float y, int i) {
        // Appends the slices for a view whose first page is i, offset by orix/oriy and placed at
        // x/y. It recurses to the following pages until the screen is filled, so callers start
        // from a new showpages list and a reset temphasHeight (and temphasWeight for side-by-side
        // pages).
        switch (pageMode) {
            case SinglePage:
                ShowPageInfo info = new ShowPageInfo();
                info.pageIndex = i;
                if (left_rigntPage) {
                    info.y = y;
                    info.oriy = oriy;
                    // Side-by-side pages: each page takes the remaining screen width or the rest
                    // of the page, whichever is narrower, and the next page is placed to the right
                    // after pageSplit while more than pageSplit of width is left.
                    info.h = pagesinfo.get(i).pageH < screenH ? (screenH - (pagesinfo.get(i).pageH)) / 2 : screenH;
                    info.orix = orix;
                    info.w = pagesinfo.get(i).pageW - orix >= screenW - temphasWeight ? screenW - temphasWeight : pagesinfo.get(i).pageW - orix;
                    info.x = x;
                    temphasWeight += info.w;
                    showpages.add(info);
                    if (temphasWeight < screenW - pageSplit) {
                        if (i < pageNum - 1) {
                            temphasWeight = temphasWeight + pageSplit;
                            computeShowPageInfo(0, oriy, info.x + temphasWeight, y, i + 1);
                        }
                    }
                } else {
                    // Single vertical slice without recursion: width limited to the screen, narrow
                    // pages centred, height limited by what is left of the screen.
                    info.w = pagesinfo.get(i).pageW < screenW ? pagesinfo.get(i).pageW : screenW;
                    info.orix = (info.w + orix) < pagesinfo.get(i).pageW ? orix : pagesinfo.get(i).pageW - info.w;
                    info.oriy = oriy;
                    info.h = pagesinfo.get(i).pageH - oriy < screenH - temphasHeight ? (pagesinfo.get(i).pageH - oriy) : screenH - temphasHeight;
                    info.x = pagesinfo.get(i).pageW < screenW ? (screenW - (pagesinfo.get(i).pageW)) / 2 : 0;
                    info.y = y;
                    temphasHeight = (int) (temphasHeight + info.h + pageSplit);
                    showpages.add(info);
                }
                break;
            case MultiPage:
                ShowPageInfo mInfo = new ShowPageInfo();
                mInfo.pageIndex = i;
                // A page narrower than the screen is shown whole and centred by x; a wider page
                // shows a screen-wide window, and orix is pulled back so the window does not pass
                // the page's right edge.
                mInfo.w = pagesinfo.get(i).pageW < screenW ? pagesinfo.get(i).pageW : screenW;
                mInfo.orix = (mInfo.w + orix) < pagesinfo.get(i).pageW ? orix : pagesinfo.get(i).pageW - mInfo.w;
                mInfo.oriy = oriy;
                // Height is what is left of the page below oriy or what is left of the screen,
                // whichever is smaller. Example: screenH 1000, pageH 1528 and oriy 1200 give a
                // 328-pixel slice; temphasHeight becomes 348, and the next page gets min(1528,
                // 652) = 652, reaching 1020 and stopping.
                mInfo.h = pagesinfo.get(i).pageH - oriy < screenH - temphasHeight ? (pagesinfo.get(i).pageH - oriy) : screenH - temphasHeight;
                mInfo.x = pagesinfo.get(i).pageW < screenW ? (screenW - (pagesinfo.get(i).pageW)) / 2 : 0;
                mInfo.y = y;
                temphasHeight = (int) (temphasHeight + mInfo.h + pageSplit);
                showpages.add(mInfo);
                if (temphasHeight < screenH) {
                    if (i < pageNum - 1) {
                        computeShowPageInfo(orix, 0, 0, y + mInfo.h + pageSplit, i + 1);
                    }
                }
                break;
        }
    }


    /**
     * Scrolls the MultiPage layout by distance pixels vertically and by the last horizontal finger
     * movement. It runs both from ACTION_MOVE on the UI thread and from the inertia timer thread;
     * synchronized and isdragpdf keep the steps from overlapping.
     */
    private synchronized void dragPDF() {
        if (isdragpdf) {
            return;
        }
        isdragpdf = true;

        if (cancle == 1 || !isopened || showpages == null || showpages.size() < 1 ||
                pagesinfo == null || pagesinfo.size() < 0) {
            isdragpdf = false;
            return;
        }

        // Wakes the prefetch thread so pages near currPageNum are being prepared while the scroll
        // continues.
        core.setValue(core.objID, "", currPageNum + "");
        if (iswait) {
            sothread.status = SoThreadStatus.preparepage;
            synchronized (sothread) {
                sothread.notify();
            }
        }

        ShowPageInfo showinfo = showpages.get(0);
        int currindex = showinfo.pageIndex;
        float tempY;
        float tempX;
        // Refreshes temphastotalHeight so the end and start checks below compare the current
        // bottom edge with the document limits.
        computeHasHeight();
        // A document shorter than the screen can only be panned horizontally; its vertical offset
        // is kept.
        if (totalHeight < screenH) {
            tempX = showinfo.orix + oldx - x;
            if (tempX < 0) {
                tempX = 0;
            }
            tempY = showinfo.oriy;
        } else if (distance <= 0) {
            // Negative distance moves forward. When the bottom edge would pass totalHeight the
            // vertical offset stays where it is, which stops at the end of the document.
            if (temphastotalHeight - distance >= totalHeight) {//到最后
                temphastotalHeight = totalHeight;
                tempY = showinfo.oriy;
            } else {
                tempY = showinfo.oriy - distance;
                if (tempY < 0) {
                    tempY = 0;
                }
            }
            // Horizontal pan follows the finger's last x movement and stops at the left page edge;
            // the right edge is clamped in computeShowPageInfo.
            tempX = showinfo.orix + oldx - x;
            if (tempX < 0) {
                tempX = 0;
            }
            // When the offset passes the bottom of the first visible page, the view continues at
            // the top of the next page. The overshoot is dropped: pageH 1528, oriy 1500 and
            // distance -40 give 1540, and the next page starts at 0 rather than 12.
            if (currPageNum < pageNum - 1 && showinfo.oriy - distance >= pagesinfo.get(showinfo.pageIndex).pageH) {
                currindex++;
                currPageNum = currindex;
                if (myhandler != null) {
                    Message msg = myhandler.obtainMessage();
                    msg.what = 10005;
                    msg.arg1 = currPageNum;
                    myhandler.sendMessage(msg);
                }
                core.setValue(core.objID, "", currPageNum + "");
                if (iswait) {
                    sothread.status = SoThreadStatus.preparepage;
                    synchronized (sothread) {
                        sothread.notify();
                    }
                }
                tempY = 0;
            }
        } else {
            // Positive distance moves back toward the start. At the first screen's bottom edge
            // (initalShowHeight) the offset is kept.
            if (temphastotalHeight - distance <= initalShowHeight) {//到最前
                temphastotalHeight = initalShowHeight;
                tempY = showinfo.oriy;
            } else {
                tempY = showinfo.oriy - distance;
                if (tempY < 0) {
                    // Scrolling above the top of page 0 ends the step without redrawing.
                    if (currindex == 0) {	//已经是第一页且到顶，不再拖动
                        isdragpdf = false;
                        return;
                    }
                    currindex--;
                    currPageNum = currindex;
                    if (myhandler != null) {
                        Message msg = myhandler.obtainMessage();
                        msg.what = 10005;
                        msg.arg1 = currPageNum;
                        myhandler.sendMessage(msg);
                    }
                    // Steps back to the previous page and sets the offset to its full height, so
                    // its first slice is 0 pixels high and further movement reveals it from the
                    // bottom.
                    tempY = pagesinfo.get(currindex).pageH;
                }
            }
            tempX = showinfo.orix + oldx - x;
            if (tempX < 0) {
                tempX = 0;
            }
        }

        // The layout is rebuilt from the new first page and offsets, with vertical centring kept
        // when the whole document is shorter than the screen.
        showpages = new ArrayList<ShowPageInfo>();
        temphasHeight = 0;
        float tempx = 0;
        if (totalHeight < screenH) {
            tempx = (screenH - totalHeight) / 2;
        }
        computeShowPageInfo(tempX, tempY, 0, tempx, currindex);
        draft = true;
        draw();

        isdragpdf = false;
    }

    /**
     * SinglePage counterpart of dragPDF; it only acts when left_rigntPage is set, with pages
     * placed side by side and scrolled horizontally. Vertical movement is clamped to the page, and
     * dragging past the left edge of a page continues on the previous page at the matching
     * distance from its right edge.
     */
    private synchronized void dragPDFSignlePage() {
        if (isdragpdf) {
            return;
        }
        isdragpdf = true;

        if (cancle == 1 || !isopened || showpages == null || showpages.size() < 1 ||
                pagesinfo == null || pagesinfo.size() < 0) {
            isdragpdf = false;
            return;
        }

        core.setValue(core.objID, "", currPageNum + "");
        if (iswait) {
            sothread.status = SoThreadStatus.preparepage;
            synchronized (sothread) {
                sothread.notify();
            }
        }

        ShowPageInfo showinfo = showpages.get(0);
        int currindex = showinfo.pageIndex;
        float currOrix = showinfo.orix;
        float currOriy = showinfo.oriy;
        float tempY;
        float tempX;
        if (left_rigntPage) {
            if (distance <= 0) {
                // Forward movement stops when the page bottom reaches the screen bottom (offset
                // pageH - screenH); backward movement stops at offset 0.
                tempY = showinfo.oriy - distance;
                if (tempY > pagesinfo.get(currindex).pageH - screenH) {
                    tempY = pagesinfo.get(currindex).pageH - screenH;
                }
            } else {
                tempY = showinfo.oriy - distance;
                if (tempY < 0) {
                    tempY = 0;
                }
            }
            tempX = showinfo.orix + oldx - x;
            if (currindex == 0 && tempX < 0) {
                tempX = 0;
            }
            // Example: previous page 1100 wide and tempX -50 give an offset of 1050 on the
            // previous page.
            if (tempX < 0) {
                currindex--;
                tempX = pagesinfo.get(currindex).pageW + tempX;
            }
            // On the last page the offset stops where its right edge meets the visible width.
            if (tempX > pagesinfo.get(currindex).pageW - showinfo.w && currindex == pageNum - 1) {
                tempX = pagesinfo.get(currindex).pageW - showinfo.w;
            }
            showpages = new ArrayList<ShowPageInfo>();
            temphasHeight = 0;
            float tempx = 0;
            if (totalHeight < screenH) {
                tempx = (screenH - totalHeight) / 2;
            }
            temphasWeight = 0;
            computeShowPageInfo(tempX, tempY, 0, tempx, currindex);
            draft = true;
            draw_left_right();
        }
        isdragpdf = false;
    }

    /**
     * Pinch zoom for MultiPage. With temp false it only redraws. Otherwise the new scale is the
     * initial scale times the ratio of the current to the initial finger spacing, clamped to
     * [minzoom, maxzoom], and the view is shifted so the screen centre stays in place. A scale
     * outside the current limits, possible after setMaxZoom lowers the maximum, makes the pinch do
     * nothing.
     */
    public void zoomPDF(boolean temp, MotionEvent event) {
        if (cancle == 1) {
            busy = 0;
            return;
        }

        if (!temp) {
            draft = temp;
            draw();
            return;
        }

        if (scale > maxzoom) {
            return;
        }
        if (scale < minzoom) {
            return;
        }
        float tempDis = spacing(event) / touchInitialSpacing;
        float tempscale;
        // Example: touchInitialScale 1.8 with the spacing going from 300 to 450 gives 2.7. If the
        // previous step was at 2.4, tempDis becomes 2.7 / 2.4 = 1.125, the change since the last
        // step.
        tempscale = touchInitialScale * (tempDis);
        if (tempscale > maxzoom) {
            tempscale = maxzoom;
        } else if (tempscale < minzoom) {
            tempscale = minzoom;
        }
        tempDis = tempscale / scale;
        scale = tempscale;

        ShowPageInfo showinfo = showpages.get(0);
        int currindex = showinfo.pageIndex;
        // Page sizes and the bottom edge are recomputed at the new scale before the new offsets
        // are derived from them.
        computeTotalHeight();
        computeHasHeight();
        PageInfo pageinfo = pagesinfo.get(currindex);
        float temporix = showinfo.orix + (showinfo.w * tempDis - screenW) / 2;
        // Keeps the vertical centre: oriy 400 with screenH 1000 and tempDis 1.125 gives 450 + 62.5
        // = 512.5.
        float tempoiriy = showinfo.oriy * tempDis + (screenH * tempDis - screenH) / 2;
        if (tempDis >= 1) {
            // Zooming in can push the offset past the end of the first page; the view then
            // continues at the top of the following page.
            if (tempoiriy > pageinfo.pageH) {
                currPageNum = currindex + 1;
                tempoiriy = 0;
            }
        } else {
            if (currindex == pageNum - 1 && tempoiriy > pagesinfo.get(currindex).pageH - screenH) {
                tempoiriy = pagesinfo.get(currindex).pageH - screenH;
            }
            // Zooming out can make the offset negative; the overshoot is carried into the previous
            // page's bottom, plus one gap, or clamped to 0 on page 0.
            if (tempoiriy < 0) {
                if (currindex > 0) {
                    currindex--;
                    currPageNum = currindex;
                    tempoiriy = pagesinfo.get(currindex).pageH + tempoiriy + pageSplit;
                } else {
                    currPageNum = 0;
                    tempoiriy = 0;
                }
            }
        }

        float tempx = 0;
        if (totalHeight < screenH) {
            tempx = (screenH - totalHeight) / 2;
        }
        showpages = new ArrayList<ShowPageInfo>();
        temphasHeight = 0;
        computeShowPageInfo(temporix, tempoiriy, 0, tempx, currPageNum);
        draft = temp;
        draw();
    }

    /**
     * SinglePage pinch zoom. It changes the scale the same way as zoomPDF but adjusts the first
     * slice's offsets in place instead of rebuilding showpages. When shrinking, it snaps the slice
     * to the bottom-right of currPageNum.
     */
    public void zoomPDFSinglePDF(boolean temp, MotionEvent event) {
        if (cancle == 1) {
            busy = 0;
            return;
        }

        if (!temp) {
            draft = temp;
            draw_left_right();
            return;
        }

        if (scale > maxzoom) {
            return;
        }
        if (scale < minzoom) {
            return;
        }
        float tempDis = spacing(event) / touchInitialSpacing;
        float tempscale;
        tempscale = touchInitialScale * (tempDis);
        if (tempscale > maxzoom) {
            tempscale = maxzoom;
        } else if (tempscale < minzoom) {
            tempscale = minzoom;
        }
        tempDis = tempscale / scale;
        scale = tempscale;

        computeTotalHeight();
        computeHasHeight();
        ShowPageInfo showinfo = showpages.get(0);
        float tempX = showinfo.y;
        int currindex = showinfo.pageIndex;
        showinfo.orix = showinfo.orix + (screenW * tempDis - screenW) / 2;
        showinfo.oriy = showinfo.oriy + (screenH * tempDis - screenH) / 2;
        if (screenH * tempDis < screenH) {
            showinfo.oriy = pagesinfo.get(currPageNum).pageH - screenH;
        }
        if (screenW * tempDis < screenW) {
            showinfo.orix = pagesinfo.get(currPageNum).pageW - screenW;
        }
        showinfo.y = tempX;

        draft = temp;
        draw();
    }


    private void drawClose() {
        Canvas canvas = null;
        synchronized (holder) {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.GRAY);
            }
        }
        if (canvas != null) {
            //UnlockCanvas
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Fills the surface white and centres text in large translucent letters; if the surface cannot
     * be locked yet it returns without drawing. It locks the holder's canvas itself, so it can be
     * called from the worker threads.
     */
    private void drawText(String text, SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        synchronized (holder) {
            canvas.drawColor(Color.WHITE);
            if (text != null && !text.equals("")) {
                Paint tmpPt = new Paint();
                tmpPt.setTextAlign(Paint.Align.CENTER);
                tmpPt.setAlpha(100);
                tmpPt.setTextSize(60);

                canvas.drawText(text,
                        canvas.getWidth() / 2, canvas.getHeight() / 2,
                        tmpPt);
            }
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Copies the bitmap offset by the last vertical finger movement, then draws gap lines and the
     * "current/total" page badge.
     */
    private void drawBackground() {
        Canvas canvas = null;

        synchronized (holder) {
            canvas = holder.lockCanvas();

            if (canvas != null) {
                if (isAlpha) {
                    canvas.drawColor(getTransparentWhite(alpha));
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                // y - oldy shifts the whole bitmap by the latest drag step before a full redraw
                // catches up.
                canvas.drawBitmap(bitmap, 0, y - oldy, clfPaint);
                Paint mPaint = new Paint();
                mPaint.setStrokeWidth(pageSplit);
                mPaint.setColor(Color.GRAY);

                for (int i = 0; i < showpages.size(); i++) {
                    ShowPageInfo showinfo = showpages.get(i);
                    if ((showinfo.y + showinfo.h) < screenH)//页间分隔线
                    {
                        canvas.drawLine(showinfo.x, showinfo.y + showinfo.h, showinfo.x + showinfo.w, showinfo.y + showinfo.h, mPaint);
                    }
                }
                if (needDrawPageNum) {
                    String pageNum_Info = (currPageNum + 1) + "/" + pageNum;
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(Color.DKGRAY);
                    canvas.drawRect(0, 100, mPaint.measureText(pageNum_Info) + 10, 125, mPaint);

                    mPaint.setColor(Color.WHITE);
                    mPaint.setTextSize(18);
                    canvas.drawText(pageNum_Info, 10, 120, mPaint);
                }
            }
        }
        //UnlockCanvas

        if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
        }

    }

    //绘制main draft
    private void draw() {
        // Renders the current showpages into bitmap through the core, then copies the bitmap to
        // the surface. Holding the view's monitor keeps it from overlapping addSealEX and other
        // draws. It returns early when a save is cancelling, the layout is not ready or the bitmap
        // has been recycled.
        synchronized (this) {
            if (isdrawing) {
                return;
            }
            busy = 1;

            if (cancle == 1 || !isopened || bitmap == null || bitmap.isRecycled()
                    || showpages == null || showpages.size() < 1) {
                busy = 0;

                return;
            }
            Canvas canvasTemp = new Canvas(bitmap);
            Paint mPaint = new Paint();
            ShowPageInfo showinfo;
            mPaint.setStrokeWidth(pageSplit);

            isdrawing = true;

            boolean allDraw = true;

            for (int i = 0; i < showpages.size(); i++) {
                if (cancle == 1) {
                    busy = 0;
                    isdrawing = false;

                    return;
                }
                showinfo = showpages.get(i);
                // A draft state above 0 lets the core draw the slice. A page at state 0 gets a
                // white placeholder and clears allDraw, so drawPaged is cleared and preparepage
                // redraws later.
                int state = core.getDraftPageState(core.objID, showinfo.pageIndex);
                // A document shorter than the screen gets a grey backdrop on the first slice so
                // that the area around the centred pages is grey.
                if (state > 0) {
                    if (totalHeight < screenH && i == 0)
                        canvasTemp.drawColor(Color.GRAY);
                    core.gotoPage(core.objID, showinfo.pageIndex);

                    //核心返回负数座标时不绘制该页内容
                    if ((int) showinfo.orix >= 0 && (int) showinfo.oriy >= 0) {
                        // The core draws only the region described by the slice; the grey band
                        // under it shows beside pages narrower than the screen.
                        core.setAndroidPageInfo(core.objID, scale, scale, (int) showinfo.orix, (int) showinfo.oriy, (int) showinfo.w, (int) showinfo.h);

                        Paint mPaint2 = new Paint();
                        mPaint2.setColor(Color.GRAY);
                        canvasTemp.drawRect(0, (int) showinfo.y, screenW, (int) showinfo.y + (int) showinfo.h, mPaint2);
                        core.drawDraftPageEx(core.objID, (int) showinfo.x, (int) showinfo.y);
                    }
                } else {
                    mPaint.setColor(Color.WHITE);
                    canvasTemp.drawRect(showinfo.x, showinfo.y, screenW, screenH, mPaint);
                    Paint tmpPt = new Paint();
                    tmpPt.setTextAlign(Paint.Align.CENTER);
                    tmpPt.setAlpha(100);
                    tmpPt.setTextSize(60);

                    canvasTemp.drawText("",
                            canvasTemp.getWidth() / 2, (screenH - showinfo.y) / 2,
                            tmpPt);
                    allDraw = false;
                }

                // A grey line in the gap under every page except the last, as long as the gap is
                // on screen.
                if ((showinfo.y + showinfo.h) < screenH && showinfo.pageIndex < pageNum - 1)//页间分隔线
                {
                    mPaint.setColor(Color.GRAY);
                    canvasTemp.drawLine(showinfo.x, showinfo.y + showinfo.h, showinfo.x + showinfo.w, showinfo.y + showinfo.h, mPaint);
                }
                // Below the last page the rest of the screen is filled grey.
                if ((showinfo.y + showinfo.h) < screenH && showinfo.pageIndex == pageNum - 1)//最后一页下方填充灰色
                {
                    mPaint.setColor(Color.GRAY);
                    canvasTemp.drawRect(0, showinfo.y + showinfo.h, screenW, screenH, mPaint);
                }
            }
            if (!allDraw) {
                drawPaged = false;
            }

            if (cancle == 1) {
                busy = 0;
                isdrawing = false;

                return;
            }

            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();

                synchronized (holder) {
                    if (canvas != null) {
                        // With a background image, the bitmap is cleared to white and the
                        // background, scaled to the screen width, is painted over it. The page
                        // content drawn above is therefore replaced by the background before the
                        // copy to the surface.
                        if (isSetbackGround && background != null) {
                            core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
                            Matrix matrix = new Matrix();
                            matrix.setScale((float) screenW / background.getWidth(), (float) screenW / background.getWidth());

                            Canvas c = new Canvas(bitmap);

                            c.drawColor(Color.WHITE);
                            c.drawBitmap(background, matrix, null);
                            if (isChaoxie && !chaoxieContent.equals("")) {
                                Paint tmpPt = new Paint();
                                tmpPt.setAlpha(100);
                                tmpPt.setTextSize(160);
                                c.drawText(chaoxieContent,
                                        bitmap.getWidth() / 2 - 80, bitmap.getHeight() / 2 + 40,
                                        tmpPt);
                            }
                        }
                        // Lays a white wash with alpha 200 over the bitmap before copying it.
                        if (enableTranslate) {
                            core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
                            Canvas c = new Canvas(bitmap);// 挂上画布
                            c.drawARGB(200, 255, 255, 255); // 半透明衬底
                        }

                        // A transparent overlay view clears the surface first so that the previous
                        // frame does not show through clfPaint's alpha.
                        if (isAlpha) {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        }
                        canvas.drawBitmap(bitmap, 0, 0, clfPaint);
                        // Page badge "current/total" on a dark bar between y 100 and 125 at the
                        // left edge, drawn on the surface only and never into the bitmap.
                        if (needDrawPageNum) {
                            String pageNum_Info = (currPageNum + 1) + "/" + pageNum;
                            mPaint.setAntiAlias(true);
                            mPaint.setColor(Color.DKGRAY);
                            canvas.drawRect(0, 100, mPaint.measureText(pageNum_Info) + 30, 125, mPaint);

                            mPaint.setColor(Color.WHITE);
                            mPaint.setTextSize(18);
                            canvas.drawText(pageNum_Info, 10, 120, mPaint);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (canvas != null) {
                    //UnlockCanvas
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Releases busy and isdrawing only on this normal path; the early returns above reset
            // them themselves.
            busy = 0;
            isdrawing = false;
        }
    }

    /**
     * Variant of draw for side-by-side single pages. The grey band starts one gap to the left of
     * each slice, separators are vertical lines at each slice's right edge, and the surface is not
     * cleared before the copy.
     */
    private void draw_left_right() {
        synchronized (this){
            if (isdrawing) {
                return;
            }
            busy = 1;

            if (cancle == 1 || !isopened || bitmap == null || bitmap.isRecycled()
                    || showpages == null || showpages.size() < 1) {
                busy = 0;
                return;
            }
            Canvas canvasTemp = new Canvas(bitmap);
            Paint mPaint = new Paint();
            mPaint.setStrokeWidth(pageSplit);

            isdrawing = true;

            boolean allDraw = true;

            for (int i = 0; i < showpages.size(); i++) {
                if (cancle == 1) {
                    busy = 0;
                    isdrawing = false;

                    return;
                }
                ShowPageInfo showinfo = showpages.get(i);
                int state = core.getDraftPageState(core.objID, showinfo.pageIndex);
                if (state > 0) {
                    if (totalHeight < screenH && i == 0)
                        canvasTemp.drawColor(Color.GRAY);
                    core.gotoPage(core.objID, showinfo.pageIndex);

                    //核心返回负数座标时不绘制该页内容
                    if ((int) showinfo.orix >= 0 && (int) showinfo.oriy >= 0) {
                        core.setAndroidPageInfo(core.objID, scale, scale, (int) showinfo.orix, (int) showinfo.oriy, (int) showinfo.w, (int) showinfo.h);

                        Paint mPaint2 = new Paint();
                        mPaint2.setColor(Color.GRAY);
                        canvasTemp.drawRect((int) showinfo.x - pageSplit, (int) showinfo.y, (int) (showinfo.x + showinfo.w), (int) (showinfo.y + showinfo.h), mPaint2);
                        core.drawDraftPageEx(core.objID, (int) showinfo.x, (int) showinfo.y);
                    }
                } else {
                    mPaint.setColor(Color.WHITE);
                    canvasTemp.drawRect(showinfo.x, showinfo.y, screenW, screenH, mPaint);
                    Paint tmpPt = new Paint();
                    tmpPt.setTextAlign(Paint.Align.CENTER);
                    tmpPt.setAlpha(100);
                    tmpPt.setTextSize(60);

                    canvasTemp.drawText("",
                            canvasTemp.getWidth() / 2, (screenH - showinfo.y) / 2,
                            tmpPt);
                    allDraw = false;
                }

                if ((showinfo.x + showinfo.w) < screenW && showinfo.pageIndex < pageNum - 1)//页间分隔线
                {
                    mPaint.setColor(Color.GRAY);
                    canvasTemp.drawLine(showinfo.x + showinfo.w, 0, showinfo.x + showinfo.w, screenH, mPaint);
                }
            }
            if (!allDraw) {
                drawPaged = false;
            }

            if (cancle == 1) {
                busy = 0;
                isdrawing = false;

                return;
            }

            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();

                synchronized (holder) {
                    if (canvas != null) {
                        if (isSetbackGround && background != null) {
                            core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
                            Matrix matrix = new Matrix();
                            matrix.setScale((float) screenW / background.getWidth(), (float) screenW / background.getWidth());

                            Canvas c = new Canvas(bitmap);

                            c.drawColor(Color.WHITE);
                            c.drawBitmap(background, matrix, null);
                            if (isChaoxie && !chaoxieContent.equals("")) {
                                Paint tmpPt = new Paint();
                                tmpPt.setAlpha(100);
                                tmpPt.setTextSize(160);
                                c.drawText(chaoxieContent,
                                        bitmap.getWidth() / 2 - 80, bitmap.getHeight() / 2 + 40,
                                        tmpPt);
                            }
                        }
                        if (enableTranslate) {
                            core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
                            Canvas c = new Canvas(bitmap);// 挂上画布
                            c.drawARGB(200, 255, 255, 255); // 半透明衬底
                        }

                        canvas.drawBitmap(bitmap, 0, 0, clfPaint);
                        if (needDrawPageNum) {
                            String pageNum_Info = (currPageNum + 1) + "/" + pageNum;
                            mPaint.setAntiAlias(true);
                            mPaint.setColor(Color.DKGRAY);
                            canvas.drawRect(0, 100, mPaint.measureText(pageNum_Info) + 30, 125, mPaint);

                            mPaint.setColor(Color.WHITE);
                            mPaint.setTextSize(18);
                            canvas.drawText(pageNum_Info, 10, 120, mPaint);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (canvas != null) {
                    //UnlockCanvas
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            busy = 0;
            isdrawing = false;
        }
    }

    /**
     * Distance between the first two pointers; the event must contain at least two, as it does in
     * the pinch cases that call it.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Pressure of the first pointer mapped to the core's 1 to 1023 range.
     */
    private int getPressure(MotionEvent event) {
        float x = event.getPressure(0);
        return getPressure(x);
    }

    /**
     * Sends one pen point to the core; callers use mod 0 for pen down and moves, 1 for pen up and
     * 2 for the eraser. The core returns the changed rectangle, and a non-empty one triggers a
     * full copy of the bitmap to the surface. When recording, mod 0 starts a new signData list and
     * mod 1 adds it to signDatas if it holds points; the down point itself is not recorded.
     */
    private void drawPen(float x, float y, int mod, int pressure) {
        int[] rect = core.drawPen(core.objID, mod, x, y, pressure);
        if (isRecordSignData) {
            if (mod == 0) {
                signData = new ArrayList<String>();
            } else if (mod == 1) {
                if (signData != null && signData.size() > 0) {
                    signDatas.add(signData);
                }
            }
        }

        // Any result other than a four-element array is skipped without updating the screen.
        if (rect == null || rect.length != 4) {
            return;
        }

        Rect rectTemp = new Rect(rect[0], rect[1], rect[2], rect[3]);
        if (rectTemp.isEmpty()) {
            return;
        } else {
            Rect rectTemp2 = new Rect(rectTemp);
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();

                synchronized (holder) {
                    if (canvas == null) {
                        return;
                    }
                    // Same surface copy and page badge as draw, without re-rendering the pages,
                    // because the core has already drawn the stroke into the bitmap.
                    if (isAlpha) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    }
                    canvas.drawBitmap(bitmap, 0, 0, clfPaint);

                    if (needDrawPageNum) {
                        Paint mPaint = new Paint();
                        String pageNum_Info = (currPageNum + 1) + "/" + pageNum;
                        mPaint.setAntiAlias(true);
                        mPaint.setColor(Color.DKGRAY);
                        canvas.drawRect(0, 100, mPaint.measureText(pageNum_Info) + 30, 125, mPaint);

                        mPaint.setColor(Color.WHITE);
                        mPaint.setTextSize(18);
                        canvas.drawText(pageNum_Info, 10, 120, mPaint);
                    }
                }
            } finally {
                if (canvas != null) {
                    //UnlockCanvas
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Converts the release point to page units with getPageXY and places the stored seal on the
     * page whose slice contains the point, falling back to currPageNum.
     */
    private void addSeal(float x, float y) {
        int[] pointPos = getPageXY(x, y);
        int currIndex = currPageNum;
        int x2 = pointPos[0];
        int y2 = pointPos[1];
        for (int i = 0; i < showpages.size(); i++) {
            ShowPageInfo info = showpages.get(i);
            if (this.y > info.y && this.y < info.y + info.h) {
                currIndex = info.pageIndex;
                break;
            }
        }
        core.addSealNew(currIndex, x2, y2, sealPath, pfxPath, pfxPwd, "", sealMode);
    }

    /**
     * Starts a fling after a drag ends, unless the view is already at the end or still at the
     * first screen (no fling in either direction there). VelocityTracker reports pixels per 200
     * ms, so more than 500 means over 2500 pixels per second. Each 5 ms tick moves by a step that
     * starts at 80 pixels and shrinks by 2 percent.
     */
    private void startDragTimer() {
        if (vt == null) {
            return;
        }
        if (temphastotalHeight >= totalHeight) {
            return;
        }
        if (temphastotalHeight <= initalShowHeight) {
            return;
        }
        vt.computeCurrentVelocity(200);
        float dragv = vt.getYVelocity();
        // After 200 ticks the step is 80 × 0.98^200 ≈ 1.4 pixels, so the tick counter ends the
        // fling before the step drops below 1.
        if (Math.abs(dragv) > 500) {
            // A positive velocity means the finger moved down, which gives a positive distance and
            // scrolls back toward the start, as a drag does.
            if (dragv >= 0) {
                drag_flag = 1;
            } else {
                drag_flag = -1;
            }
            drag_distance = 80;
            time_dragCount = time_dragCountInit;
            timer_drag = new Timer();
            timer_drag.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (time_dragCount > 0) {
                        if (drag_distance < 1) {//惯性滚动结束
                            timer_drag.cancel();
                            distance = 0;
                            return;
                        }
                        drag_distance = drag_distance * 0.98f;
                        distance = drag_distance * drag_flag;
                        time_dragCount--;

                        switch (pageMode) {
                            case SinglePage:
                                dragPDFSignlePage();
                                break;
                            case MultiPage:
                                dragPDF();
                                break;
                        }
                    } else {
                        timer_drag.cancel();
                        distance = 0;
                        return;
                    }
                }
            }, 0, 5);
        }
    }


    //绘制该路径
    private void drawPenHistoryAll(MotionEvent event, int mod) {

        // 必须检查每个历史点信息是否有效，有时会有超出屏幕外的值
        int mbTotalHistorySize = event.getHistorySize();

        // Draws a stylus move from the event's historical samples only; the current sample is not
        // sent. A sample below screenH ends the whole method without copying to the surface. When
        // recording, signData must already have been started by a pen down while recording was on.
        int nLeft = 0, nTop = 0, nRight = 0, nBottom = 0;
        for (int i = 0; i < mbTotalHistorySize; i++) {
            float x = event.getHistoricalX(i);
            float y = event.getHistoricalY(i);
            if (y > screenH) {
                return;
            }
            float presure = event.getHistoricalPressure(i);

            // Each historical sample becomes its own pen point with its own pressure, so fast
            // strokes keep their shape.
            int[] rect = core.drawPen(core.objID, mod, x, y, getPressure(presure));
            if (isRecordSignData) {
                int pressure = getPressure(presure);
                long timeNow = System.currentTimeMillis();

                signData.add((int) x + "," + (int) y + "," + pressure + "," + timeNow);
            }
            if (rect == null || rect.length != 4) {
                continue;
            }

            // The accumulators start at 0 and not -1, so the -1 branches are not taken. Left and
            // top only drop for negative coordinates, and the rectangle only decides whether the
            // bitmap is copied.
            if (nLeft == -1) {
                nLeft = rect[0];
            } else if (nLeft > rect[0]) {
                nLeft = rect[0];
            }

            if (nTop == -1) {
                nTop = rect[1];
            } else if (nTop > rect[1]) {
                nTop = rect[1];
            }

            if (nRight == -1) {
                nRight = rect[2];
            } else if (nRight < rect[2]) {
                nRight = rect[2];
            }

            if (nBottom == -1) {
                nBottom = rect[3];
            } else if (nBottom < rect[3]) {
                nBottom = rect[3];
            }
        }

        // An empty rectangle means the core reported no change for these samples, so the surface
        // is left as it is.
        Rect rectTemp = new Rect(nLeft, nTop, nRight, nBottom);//获得一个含有历史点至少一个点的邻近矩形
        if (rectTemp.isEmpty()) {
            return;
        } else {
            Rect rectTemp2 = new Rect(rectTemp);

            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    if (canvas == null) {
                        return;
                    }
                    if (isAlpha) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    }
                    canvas.drawBitmap(bitmap, 0, 0, clfPaint);

                    if (needDrawPageNum) {
                        Paint mPaint = new Paint();
                        String pageNum_Info = (currPageNum + 1) + "/" + pageNum;
                        mPaint.setAntiAlias(true);
                        mPaint.setColor(Color.DKGRAY);
                        canvas.drawRect(0, 100, mPaint.measureText(pageNum_Info) + 30, 125, mPaint);

                        mPaint.setColor(Color.WHITE);
                        mPaint.setTextSize(18);
                        canvas.drawText(pageNum_Info, 10, 120, mPaint);
                    }
                }
            } finally {
                if (canvas != null) {
                    //UnlockCanvas
                    holder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }

    private VelocityTracker vt;

    //滑动事件完成文档的滚动、缩放和各种书写
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignores touches until the layout exists, returning true so that the gesture is still
        // consumed. Each event updates x, y, oldx and oldy, then dispatches on the action and
        // currAction: ACTION_DOWN starts drags, strokes, erasing or note hits; a second finger
        // starts zooming; moves scroll, write or zoom; ACTION_UP ends the mode, turns pages,
        // starts flings or places seals.
        if (!isopened || showpages == null || showpages.size() < 1 ||
                pagesinfo == null || pagesinfo.size() < 0) {
            return true;
        }

        int pointercount = event.getPointerCount();

        int action = event.getAction();
        fingerType = event.getToolType(0);
        if (!allowGesture) {
            if (fingerType == MotionEvent.TOOL_TYPE_FINGER) {
                return false;
            }
        }
        //单页左右翻页判断使用更新前的oldx
        float lastOldx = oldx;
        // lastOldx keeps oldx from before this update, so lastOldx - x spans the last two moves
        // when the SinglePage swipe is checked on release.
        oldx = x;
        oldy = y;
        x = event.getX();
        y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                time_dragCount = 0;
                if(timer_drag!=null){
                    timer_drag.cancel();
                }
                System.gc();

                // A new touch cancels a pending end-of-writing message so that it fires only after
                // the last stroke of a series.
                if (b_t_hand) {
                    t_hand.cancel();
                }
                //橡皮擦笔按下时，记录下原始的操作模式并切换为橡皮擦
                if (fingerType == MotionEvent.TOOL_TYPE_ERASER) {
                    // The eraser end of a stylus switches to ERASER for this touch only; ACTION_UP
                    // restores the saved mode.
                    oldCurrAction = currAction;
                    currAction = OperType.ERASER;
                }
                //缩放后手写笔再次按下时恢复书写模式
                if (fingerType == MotionEvent.TOOL_TYPE_STYLUS && currAction == OperType.ZOOM && oldCurrAction == OperType.WRITE) {
                    // A stylus touch after a pinch that started in WRITE mode goes straight back
                    // to writing.
                    currAction = OperType.WRITE;
                    oldCurrAction = OperType.NONE;
                }
                switch (currAction) {
                    case OperType.NONE://拖拽

                        if (vt == null) {
                            vt = VelocityTracker.obtain();
                        } else {
                            vt.clear();
                        }
                        if (vt != null) {
                            vt.addMovement(event);
                        }
                        downx = x;
                        downy = y;
                        break;
                    case OperType.ERASER://橡皮檫
                        //获取当前点落在哪一页，并设置相关信息
                        int downpageno = currPageNum;
                        // Same slice search as hasNode: the slice containing the press, or the
                        // last slice with currPageNum.
                        int i = 0;
                        for (i = 0; i < showpages.size(); i++) {
                            ShowPageInfo info = showpages.get(i);
                            if (this.y > info.y && this.y < info.y + info.h) {
                                downpageno = info.pageIndex;
                                break;
                            }
                        }
                        if (i >= showpages.size()) {
                            i = showpages.size() - 1;
                        }
                        core.gotoPage(core.objID, downpageno);
                        ShowPageInfo info = showpages.get(i);
                        // The Ex call also passes the slice's screen position, which lets the core
                        // map the following pen points from screen to page coordinates.
                        core.setAndroidPageInfoEx(core.objID, scale, scale, (int) info.orix, (int) info.oriy, (int) info.w, (int) info.h, (int) info.x, (int) info.y);
                        drawPen(x, y, 2, 0);
                        break;
                    case OperType.WRITE://曲线
                        oldCurrAction = currAction;
                        // A stylus always writes; a finger writes only when finger writing is on
                        // and otherwise starts a drag with a velocity tracker.
                        if (fingerType == MotionEvent.TOOL_TYPE_STYLUS || isUseFingerWrite) {//处理笔插入操作，开始写字
                            //获取当前点落在哪一页，并设置相关信息
                            int downpageno2 = currPageNum;
                            int i2 = 0;
                            for (i2 = 0; i2 < showpages.size(); i2++) {
                                ShowPageInfo info2 = showpages.get(i2);
                                if (this.y > info2.y && this.y < info2.y + info2.h) {
                                    downpageno2 = info2.pageIndex;
                                    break;
                                }
                            }
                            if (i2 >= showpages.size()) {
                                i2 = showpages.size() - 1;
                            }
                            core.gotoPage(core.objID, downpageno2);
                            ShowPageInfo info2 = showpages.get(i2);
                            core.setAndroidPageInfoEx(core.objID, scale, scale, (int) info2.orix, (int) info2.oriy, (int) info2.w, (int) info2.h, (int) info2.x, (int) info2.y);
                            drawPen(x, y, 0, getPressure(event));//手指落下
                        } else if (fingerType == MotionEvent.TOOL_TYPE_FINGER) {//拖拽
                            if (vt == null) {
                                vt = VelocityTracker.obtain();
                            } else {
                                vt.clear();
                            }
                            if (vt != null) {
                                vt.addMovement(event);
                            }
                            downx = x;
                            downy = y;
                        }
                        break;
                    case OperType.SEAL://盖章
                        break;
                    case OperType.TEXT://文本
                    case OperType.EDITTEXT://编辑文本批注
                        oldCurrAction = currAction;
                        hasNode((int) x, (int) y);
                        break;
                    case OperType.POPWRITE://力插入
                        break;
                    case OperType.AMPLIFYWRITE://放大镜
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts zooming, and only when canZoom is set. The initial
                // spacing and scale are the reference for every later pinch step.
                if (pointercount == 2 && canZoom) {
                    currAction = OperType.ZOOM;
                    touchInitialSpacing = spacing(event);
                    touchInitialScale = scale;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with three or more fingers are ignored.
                if (pointercount > 2) {
                    return true;
                }
                switch (currAction) {
                    case OperType.NONE:
                    case OperType.DRAG:
                        if (vt != null) {
                            vt.addMovement(event);
                        }
                        // Each move scrolls by the vertical distance since the previous event.
                        float tempY = y - oldy;
                        distance = tempY;
                        switch (pageMode) {
                            case SinglePage:
                                dragPDFSignlePage();
                                break;
                            case MultiPage:
                                dragPDF();
                                break;
                        }
                        break;
                    case OperType.ERASER://橡皮擦
                        drawPen(x, y, 2, getPressure(event));
                        break;
                    case OperType.WRITE://曲线
                        // Stylus moves use the batched history points for smoother strokes; finger
                        // writing sends only the current point.
                        if (fingerType == MotionEvent.TOOL_TYPE_STYLUS) {//处理笔墨(插入)操作
                            drawPenHistoryAll(event, 0);
                        } else if (isUseFingerWrite) {
                            drawPen(x, y, 0, getPressure(event));
                        } else {//拖拽
                            if (vt != null) {
                                vt.addMovement(event);
                            }
                            float tempY2 = y - oldy;
                            distance = tempY2;
                            switch (pageMode) {
                                case SinglePage:
                                    dragPDFSignlePage();
                                    break;
                                case MultiPage:
                                    dragPDF();
                                    break;
                            }
                        }
                        break;
                    case OperType.SEAL://盖章
                        break;
                    case OperType.ZOOM://缩放
                        // Zoom steps need exactly two pointers; after one finger lifts, moves in
                        // ZOOM mode do nothing.
                        if (pointercount == 2 && pageMode == PageMode.MultiPage) {
                            zoomPDF(true, event);
                        } else if (pointercount == 2 && pageMode == PageMode.SinglePage) {
                            zoomPDFSinglePDF(true, event);
                        }
                        break;
                    case OperType.NodeSizeChange:
                        break;
                    case OperType.TEXT:
                    case OperType.EDITTEXT:
                        // For type 10 notes, moving more than 20 pixels before the long press
                        // fires cancels it and marks the touch as moved.
                        if (!currNodeName.equals("") && currNodeType == 10) {
                            if (isLongPress || !isMoved) {
                                if (!isLongPress && (Math.abs(mLastMotionX - x) > 20 || Math.abs(mLastMotionY - y) > 20)) {
                                    isMoved = true;
                                    removeCallbacks(mLongPressRunnable);
                                }
                            }
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts during a pinch, the prefetch thread is woken so it can
                // prepare pages for the new scale.
                if (currAction == OperType.ZOOM && iswait) {//释放预读线程
                    sothread.status = SoThreadStatus.preparepage;
                    synchronized (sothread) {
                        sothread.notify();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currAction != OperType.NONE) {
                    switch (currAction) {
                        case OperType.ZOOM://缩放结束，恢复原操作模式
                            // Ends the pinch and returns to the mode saved before it; without a
                            // saved mode that is NONE, and no fling follows.
                            currAction = oldCurrAction;
                            oldCurrAction = OperType.NONE;
                            if (iswait) {//释放预读线程
                                sothread.status = SoThreadStatus.preparepage;
                                synchronized (sothread) {
                                    sothread.notify();
                                }
                            }
                            break;
                        case OperType.ERASER://橡皮擦
                            // Pen up for the eraser; only the eraser tool restores the previous
                            // mode, while ERASER chosen through setCurrAction stays active.
                            drawPen(x, y, 1, 0);
                            if (fingerType == MotionEvent.TOOL_TYPE_ERASER) {//橡皮擦笔抬起
                                currAction = oldCurrAction;
                                oldCurrAction = OperType.NONE;
                            }
                            break;
                        case OperType.WRITE://曲线
                            // A finger in WRITE mode without finger writing was a drag: a long
                            // horizontal swipe turns the page, anything else may start a fling.
                            if (fingerType != MotionEvent.TOOL_TYPE_STYLUS && !isUseFingerWrite) {
                                if (fingerType == MotionEvent.TOOL_TYPE_FINGER) {
                                    float moveX = x - downx;
                                    float moveY = y - downy;
                                    if (allowHorizontalTrunPage && pageMode == PageMode.MultiPage && Math.abs(moveX) > screenW / 2 && Math.abs(moveY) <= 200) {//没有上下移动时进行左右翻页
                                        if (moveX > 0) {
                                            changePage(-1);
                                        } else {
                                            changePage(1);
                                        }
                                    } else {
                                        startDragTimer();
                                    }
                                }
                            } else {
                                // Ends the stroke in the core and, when recording, stores it.
                                drawPen(x, y, 1, 0);
                            }
                            //书写结束后延时通知
                            if (b_t_hand) {
                                // A stroke-end timer left from an earlier touch is cancelled
                                // before a new one is scheduled.
                                t_hand.cancel();
                            }
                            // Posts the viewNo message up_time_togethand milliseconds after the
                            // last WRITE touch ends; a new touch before then cancels it.
                            t_hand = new Timer();
                            t_hand.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (myhandler != null) {
                                        Message msg = new Message();
                                        msg.what = viewNo;
                                        myhandler.sendMessage(msg);
                                    }
                                    t_hand.cancel();
                                    b_t_hand = false;
                                }
                            }, up_time_togethand);
                            b_t_hand = true;
                            break;
                        case OperType.SEAL://盖章
                            // Places the seal where the finger lifted, leaves seal mode and
                            // redraws so the seal appears.
                            addSeal(x, y);
                            currAction = OperType.NONE;
                            freshPDF();
                            break;
                        case OperType.TEXT:
                        case OperType.EDITTEXT:
                            // Note release handling; its false result becomes this event's return
                            // value.
                            return hasNodeUp();
                    }
                    break;
                }

                // NONE mode release: a horizontal swipe of more than half the screen width with at
                // most 200 pixels vertical turns one page in MultiPage and reports the page to the
                // handler.
                float tempX = x - downx;
                float tempY = y - downy;
                if (allowHorizontalTrunPage && pageMode == PageMode.MultiPage && Math.abs(tempX) > screenW / 2 && Math.abs(tempY) <= 200) {//没有上下移动时进行左右翻页
                    if (tempX > 0 && currPageNum > 0) {
                        changePage(-1);
                    } else if (tempX < 0 && currPageNum < pageNum - 1) {
                        changePage(1);
                    }
                    if (myhandler != null) {
                        Message msg = myhandler.obtainMessage();
                        msg.what = 10005;
                        msg.arg1 = currPageNum;
                        myhandler.sendMessage(msg);
                    }
                    return true;
                }
                // MultiPage ends a plain drag with a possible fling; SinglePage snaps between
                // side-by-side pages instead.
                if(pageMode == PageMode.MultiPage){
                    startDragTimer();
                }
                else if (pageMode == PageMode.SinglePage) {
                    if (left_rigntPage) {
                        // The last movement went leftwards. If the next page already fills more
                        // than a third of the screen the view turns to it; otherwise it snaps back
                        // so the current page's right edge meets the screen edge.
                        if (lastOldx - x > 0) {//手指右滑动单页翻到下一页
                            if (showpages.size() > 1) {
                                ShowPageInfo showPageInfo = showpages.get(1);
                                if (showPageInfo.w > screenW / 3 && currPageNum < pageNum - 1) {
                                    System.out.println("aaaaaaaaaaaa");
                                    changePage(1);
                                    if (myhandler != null) {
                                        Message msg = myhandler.obtainMessage();
                                        msg.what = 10005;
                                        msg.arg1 = currPageNum;
                                        myhandler.sendMessage(msg);
                                    }
                                } else {
                                    System.out.println("bbbbbbbbbbbb");
                                    // The snap-back slices are appended to the existing showpages
                                    // and temphasWeight is not reset before the call.
                                    computeShowPageInfo(pagesinfo.get(currPageNum).pageW - screenW, showpages.get(0).oriy, 0, 0, currPageNum);
                                    draft = true;
                                    draw();
                                }
                            }
                        } else if (lastOldx - x < 0) {//手指左边滑到前一页
                            if (showpages.size() > 1) {
                                ShowPageInfo showPageInfo = showpages.get(0);
                                // The last movement went rightwards. The view turns back when the
                                // first visible slice is wider than a third of the screen, and
                                // otherwise shows the current page from its left edge.
                                if (showPageInfo.w > screenW / 3 && currPageNum > 0) {
                                    changePage(-1);
                                    if (myhandler != null) {
                                        Message msg = myhandler.obtainMessage();
                                        msg.what = 10005;
                                        msg.arg1 = currPageNum;
                                        myhandler.sendMessage(msg);
                                    }
                                } else {
                                    System.out.println("ddddddddddddddd");
                                    computeShowPageInfo(0, 0, 0, 0, currPageNum);
                                    draft = true;
                                    draw();
                                }
                            }
                        }
                    }

                }
                break;

        }
        return true;

    }

    /**
     * Stores the new screen size and sets viewend, which releases any open thread waiting for the
     * surface. If the document is already laid out and the width changed, the layout is rebuilt
     * from page 0 on this thread and the view returns to the saved page after a 1.5 second pause.
     * Otherwise it only redraws, or shows the failure text when the core has no document.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        int oldw = screenW;
        int oldh = screenH;

        screenW = w;
        screenH = h;

        viewend = true;
        if(timer_drag!=null){
            timer_drag.cancel();
        }
        if (!isopened) {
            return;
        } else {
            if (oldw != screenW) {
                // initOpen lays out from currPageNum, so it is set to 0 for the rebuild and
                // restored afterwards for the jump back.
                int temp = currPageNum;
                currPageNum = 0;
                if (iswait) {//释放预读线程
                    sothread.status = SoThreadStatus.preparepage;
                    synchronized (sothread) {
                        sothread.notify();
                    }
                }
                initOpen();
                currPageNum = temp;
                if (iswait) {//释放预读线程
                    sothread.status = SoThreadStatus.preparepage;
                    synchronized (sothread) {
                        sothread.notify();
                    }
                }
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gotoPage(currPageNum);
            } else {
                if (core.objID < 1) {
                    drawText("文档打开失败", holder);
                } else {
                    draw();
                }
            }
        }
    }

    // respond to creation of the surface　画板
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Both branches call drawText, which starts the new surface with a white fill before any
        // document is drawn.
        if (!insertPageMode) {
            drawText("", holder);
        } else {
            drawText("", holder);
        }
    }

    // release the resources　背景清空
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing viewend makes any later open wait for the next surfaceChanged, because screen
        // sizes may differ when the surface returns.
        viewend = false;
        doubleBuffer = 0;
    }

    /**
     * States of SOThread's loop: preparepage runs a prefetch round and towait blocks until
     * notified.
     */
    private enum SoThreadStatus {
        preparepage, towait, die
    }

    /**
     * Prefetch loop. It waits while its status is towait, and after each preparepage round it goes
     * back to waiting only when currPageNum did not change during the round; otherwise it prepares
     * again around the new page. It exits when cancle is 1 at the top of a loop pass.
     */
    private class SOThread extends Thread {//预读通知
        private SoThreadStatus status = SoThreadStatus.preparepage;

        @Override
        public void run() {
            super.run();
            while (!isInterrupted() && status != SoThreadStatus.die) {
                if (cancle == 1) {
                    return;
                }
                synchronized (this) {
                    // iswait is set before waiting so that other threads know a notify is needed;
                    // they set status to preparepage first so that the loop does work after
                    // waking.
                    if (status == SoThreadStatus.towait) {
                        try {
                            iswait = true;
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    iswait = false;
                    if (status == SoThreadStatus.preparepage) {
                        oldCurrPage = currPageNum;
                        preparepage();
                        if (oldCurrPage == currPageNum) {
                            status = SoThreadStatus.towait;
                        }
                    }
                }
            }
        }
    }

    //rgb颜色判断
    private boolean colorInRange(int pix) {
        // True when red, green and blue are each at least 220, with alpha ignored. Example:
        // 0xFFDCE0F0 has 220, 224 and 240 and counts as near-white.
        return (((0x00ff0000 & pix) >> 16) >= 220 && ((0x0000ff00 & pix) >> 8) >= 220 && (0x000000ff & pix) >= 220);
    }

    /**
     * Maps a 0.0 to 1.0 pressure to 1 to 1023. Example: 0.5 gives 512, 0 is raised to 1, and 1.0
     * gives 1024, which is cut to 1023.
     */
    private int getPressure(float pre) {
        int ret = (int)(pre*1024);
        if(ret < 1)
            ret = 1;
        else if(ret > 1023)
            ret = 1023;
        return ret;
    }
}
