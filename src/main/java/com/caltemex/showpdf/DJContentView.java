package com.caltemex.showpdf;

import android.app.ActivityManager;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import dallaVex.Base64;
import dallaVex.DallaVexUtil;

/**
 * The fields below are read and written by the UI thread, the opening thread, SOThread and the
 * inertia Timer thread. Only draw, draw_left_right, addSealEX and the two drag methods lock this
 * object; every other exchange goes through the flag fields.
 */
public class DJContentView extends SurfaceView implements
		SurfaceHolder.Callback {
	private SOThread sothread = null;
	private SurfaceHolder holder;
	private DallaVexUtil core;
	/**
	 * One entry per page in document order, rebuilt by initOpen and reInitOpen. pageOriW/pageOriH
	 * hold the size the core reports, and pageW/pageH hold that size times the current scale,
	 * which computeTotalHeight writes.
	 */
	private List<PageInfo> pagesinfo;// 包括页高度，宽度，索引
	/**
	 * Visible page slices in screen order, top to bottom in MultiPage mode and left to right in
	 * SinglePage mode. Every layout change replaces the list and then refills it through
	 * computeShowPageInfo, so index 0 is always the first visible slice.
	 */
	private List<ShowPageInfo> showpages;

	/**
	 * Codes stored in currAction and oldCurrAction; onTouchEvent switches on them for each down,
	 * move and up event.
	 */
	public class OperType {
		public static final int NONE = 0;
		public static final int DRAG = 1;
		public static final int ZOOM = 2;
		public static final int ERASER = 3;// 橡皮
		public static final int WRITE = 4;// 手写
		public static final int SEAL = 5;// 印章
		public static final int TEXT = 6;// 文本
		public static final int EDITTEXT = 7; // 编辑节点
		public static final int POPWRITE = 10; // 加写
		public static final int AMPLIFYWRITE = 11; // 放大写
		static final int NodeMove = 8; // 移动节点
		static final int NodeSizeChange = 9; // 改变节点大小
	}

	/**
	 * Off-screen ARGB bitmap of screenW by screenH pixels, attached to the core with attachPageBmp
	 * so the core's draw calls paint into it. initOpen recycles it and creates it again, and
	 * disposeResource recycles it.
	 */
	private Bitmap bitmap;
	private boolean isopen = false;
	private boolean isopened = false;// 是否已打开成功
	private boolean isopening = false;// 是否打开了
	private boolean insertPageMode = false;
	/**
	 * Pixels per original page unit. initOpen sets it so the widest page fills the screen width,
	 * and pinch zoom changes it within minzoom..maxzoom. It is -1 until a document has been laid
	 * out.
	 */
	private float scale = -1;// 当前缩放比例
	private float pageOriWMax = 0;// 原始宽度中，最大的宽度（所有页）
	private int currPageNum = 0;// 当前页
	/**
	 * Index into showpages of the slice that the last hasNode hit; getPageXY and
	 * getScreenXYFormPageXY add up the heights of the slices before it.
	 */
	private int showinfotoken = 0;// 显示信息索引
	/**
	 * SOThread copies currPageNum here before a preparation pass and compares afterwards to see
	 * whether the user moved to another page in the meantime.
	 */
	private int oldCurrPage = 0;// 上次预加载时的当前页
	/**
	 * Gap in pixels between pages, painted as a gray line of this stroke width and included in
	 * every height sum.
	 */
	private int pageSplit = 20;// 页面间隙
	/**
	 * Set before most draws and cleared by undoAll and by the end of a zoom. draw itself always
	 * calls drawDraftPageEx; only hasNode chooses between drawDraftPageEx and drawAndroidPageEx by
	 * this flag.
	 */
	private boolean draft = true;// 是否临时
	/**
	 * Running totals that computeShowPageInfo adds to while it chains slices. The vertical one
	 * must be reset to 0 before a new layout starts, or the new slices are sized against space
	 * that earlier layouts already used.
	 */
	private int temphasHeight = 0;// 当前屏已显示的高度
	private int temphasWeight = 0;// 当前屏已显示的宽度
	private float touchInitialSpacing;// 双点缩放触屏间距
	private float touchInitialScale;// 双点缩放起始比例
	private float maxzoom = 4; // 最大缩放比例,默认最大4倍
	public boolean canZoom = true;

	private PageMode pageMode = PageMode.MultiPage;
	private Context context;

	private VelocityTracker vt;
	private int currAction = OperType.NONE;
	/** 动作切换时用于记录为后退 **/
	private int oldCurrAction = OperType.NONE;
	/** 是否需要绘制当前页码 **/
	public boolean needDrawPageNum = true;
	/** 是否允许手指画 **/
	private boolean isUseFingerWrite = true;
	/** 禁止手势 **/
	private boolean allowGesture = true;
	/** 横向翻页 **/
	private boolean allowHorizontalTrunPage = false;
	/** 惯性滑动的次数 **/
	private int time_dragCountInit = 200;
	/** 拖动移动方向，1或-1 **/
	private int drag_flag = 1;
	/**
	 * Step in pixels for each inertial scroll tick; startDragTimer sets it to 80 and every tick
	 * multiplies it by 0.98.
	 */
	private float drag_distance = 200;
	/**
	 * Vertical scroll amount for the next dragPDF call: finger y now minus finger y at the
	 * previous event. A negative value (finger moving up) scrolls toward later pages.
	 */
	private float distance = 0;
	/**
	 * Stop request: 1 makes the preparer, the draw loops and the open sequence return early.
	 * saveFile sets it to 1 and back to 0, and initOpen marks an abort with 2.
	 */
	private int cancle = 0;
	/**
	 * 1 while an open, draw or image export is running. saveFile and disposeResource poll it
	 * before they release the bitmap or the document.
	 */
	private int busy = 0;
	/**
	 * Result of the download and open in openHttpFile; the worker thread writes it and the caller
	 * reads it after the latch is released.
	 */
	private int downres = 0;
	/** 视图是否已就绪，由surfaceChanged设置为true，surfaceDestroyed设置为false **/
	private boolean viewend = false;

	/**
	 * Reentrancy guard for draw and draw_left_right. A call that finds it set returns at once
	 * without drawing, so a redraw requested while another is in progress is dropped.
	 */
	private boolean isdrawing = false;
	/** 是否在拖动 **/
	private boolean isdragpdf = false;
	/** 是否在预加载 **/
	private boolean ispreparepage = false;
	/** 是否在等 **/
	private boolean iswait = false;
	/** 是否所有页都已绘制 **/
	private boolean drawPaged = true;
	/** 判断是否要写潮写字符 ***/
	private boolean isChaoxie = false;
	/** 潮写字符 ***/
	private String chaoxieContent = "";
	/** 是否要设置背景图 **/
	private boolean isSetbackGround = false;
	/** 背景图bitmap **/
	private Bitmap background = null;
	/** 是否要启用透明背景 **/
	private boolean enableTranslate = false;

	/** 点击设备类型 **/
	private int fingerType;
	/**
	 * Touch-down position. ACTION_UP compares against it to tell a horizontal page-turn swipe from
	 * a scroll.
	 */
	private float downx;
	private float downy;
	/** 用于识别是否是点击屏幕 **/
	private static final int TOUCH_SLOP = 20;

	/** 抬笔后通知回调的延时（毫秒） **/
	public int up_time_togethand = 500;
	/**
	 * 权限位，8：允许加盖印章
	 * **/
	private int seal_handwriting = 12;

	/**
	 * Background page preparer. Each pass prepares pages around currPageNum; when the current page
	 * did not change during the pass, the thread parks in wait(). Other code wakes it by setting
	 * status to preparepage and calling notify while holding the thread object's monitor, and only
	 * when iswait shows it is parked.
	 */
	private class SOThread extends Thread {
		private SoThreadStatus status = SoThreadStatus.preparepage;

		@Override
		public void run() {
			super.run();
			// A cancle value of 1 ends the thread completely. initOpen starts a new one only when
			// sothread is null or interrupted.
			while (!this.isInterrupted() && status != SoThreadStatus.die) {
				if (cancle == 1) {
					return;
				}
				// The whole pass runs while holding this thread's monitor, so a caller that
				// synchronizes on sothread in order to notify it waits until the current pass has
				// finished.
				synchronized (this) {
					if (status == SoThreadStatus.towait) {
						try {
							iswait = true;
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					iswait = false;
					switch (status) {
					case preparepage:
						oldCurrPage = currPageNum;
						preparepage();
						// If the page changed during the pass, status stays preparepage and the
						// loop runs another pass for the new page straight away.
						if (oldCurrPage == currPageNum) {
							status = SoThreadStatus.towait;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	private enum SoThreadStatus {
		preparepage,
		towait,
		die
	}

	/** 加写的画笔 ***/
	private Paint clfPaint = null;
	/** 是否透明加写 **/
	private boolean isAlpha = false;
	/** 透明Alpha值 **/
	private int alpha = 75;

	/**
	 * Host callback: what 10001 with arg1 1 or 0 reports whether opening succeeded, what 10005
	 * with arg1 set to the page index reports a page change, and what equal to viewNo is sent a
	 * short delay after a pen lift.
	 */
	private Handler myhandler = null;
	/**
	 * 分屏显示时，手机屏幕左右两个页面中的那一个是当前页
	 * true: 左面页为当前页
	 * false： 右面页为当前页
	 * ***/
	public boolean left_rigntPage = true;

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
	 * 插入空白页的构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param insertPageMode
	 *            无用
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param position
	 *            插入位置
	 */
	public DJContentView(Context context, boolean insertPageMode, int width, int height, int position) {
		// The order of steps matters: init must create core before openFile; the clear-background
		// flag is set before insertEmptyPage; pageNum and isopen are set before openFileThread
		// lays out the pages once the surface is ready.
		super(context);
		this.insertPageMode = true;
		this.context = context;
		init();
		core.openFile();
		// 设置背景透明
		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(width, height, position);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		openFileThread();
	}

	/**
	 * 插入空白页的构造方法(有加写功能)
	 * 
	 * @param context
	 *            上下文
	 * @param insertPageMode
	 *            无用
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param position
	 *            插入位置
	 * @param alpha
	 *            透明值
	 */
	public DJContentView(Context context, boolean insertPageMode, int width, int height, int position, int alpha) {
		super(context);
		isAlpha = true;
		this.alpha = alpha;
		clfPaint = new Paint();
		clfPaint.setStyle(Paint.Style.STROKE);
		clfPaint.setAlpha(alpha);
		// A surface on top of the Z order with a transparent pixel format is composited over the
		// views beneath it; clfPaint carries the alpha into every copy of the bitmap to the
		// screen.
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.insertPageMode = true;
		this.context = context;
		init();
		core.openFile();
		// 设置背景透明
		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(width, height, position);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		openFileThread();
	}

	/**
	 * 插入空白页的构造方法(有加写功能)
	 * 
	 * @param context
	 *            上下文
	 * @param insertPageMode
	 *            无用
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param position
	 *            插入位置
	 * @param withBackground
	 *            是否设置背景图
	 * @param background
	 *            背景图
	 */
	public DJContentView(Context context, boolean insertPageMode, int width, int height, int position,
			boolean withBackground, Bitmap background) {
		super(context);
		this.insertPageMode = true;
		this.context = context;
		this.background = background;
		init();
		core.openFile();
		// With a background the core is told not to clear the page background, and isSetbackGround
		// makes draw paint the scaled background image into the bitmap. Without a background,
		// enableTranslate chooses between the same two core settings.
		if (withBackground) {
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			isSetbackGround = true;
		} else {
			if (enableTranslate) {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			} else {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
			}
		}
		core.insertEmptyPage(width, height, position);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		openFileThread();
	}

	/**
	 * 插入空白页
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param position
	 *            插入位置
	 * @param withBackground
	 *            是否设置背景图
	 * @param background
	 *            背景图
	 */
	public int insertEmptyPage(int width, int height, int position, boolean withBackground,
			Bitmap background) {
		// init replaces core with a new DallaVexUtil and adds this view to the holder's callbacks
		// again, so the view now works on the fresh core with one inserted page. The value
		// returned is the core's insertEmptyPage result.
		insertPageMode = true;
		this.background = background;
		init();
		core.openFile();
		if (withBackground) {
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			isSetbackGround = true;
		} else {
			if (enableTranslate) {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			} else {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
			}
		}
		int temp = core.insertEmptyPage(width, height, position);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		openFileThread();
		return temp;
	}

	/** 初始化变量 **/
	private void init() {
		// Each call creates a new core and registers this view for surface callbacks; every
		// constructor calls it before any core method.
		core = new DallaVexUtil();
		holder = getHolder();
		holder.addCallback(this);
	}

	/** 启动打开文件的线程 **/
	private void openFileThread() {
		// Runs off the caller's thread. It prepares page 0 in the core first, then polls every 300
		// ms until surfaceChanged has set viewend, because initOpen needs screenW and screenH.
		// While no surface appears, the thread keeps looping.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					currPageNum = 0;
					core.prepareDraftPage(core.objID, 0);
					core.getDraftPageState(core.objID, 0);
					while (true) {
						if (viewend == false) {
							Thread.sleep(300);
						} else {
							break;
						}
					}
					initOpen(); // 初始化显示信息
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 打开dp工作区文件
	 * 
	 * @param filePath
	 * @return 打开结果，大于0时开始加载页面
	 */
	public int openTempFile(String filePath) {
		// The open itself runs synchronously on the caller's thread; only the page layout moves to
		// the background. pageNum and isopen are set even when doc is 0 or less, and in that case
		// no layout thread starts.
		busy = 1;
		bitmap = null;
		int doc = core.openTempFile(filePath);
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		if (doc > 0) {
			openFileThread();
		}
		busy = 0;
		return doc;
	}

	/**
	 * 打开dp工作区文件(二进制数据)
	 * 
	 * @param dataPath
	 * @return 打开结果，大于0时开始加载页面
	 */
	public int openTempFile(byte[] dataPath) {
		busy = 1;
		bitmap = null;
		int doc = core.openTempFile(dataPath);
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		if (doc > 0) {
			openFileThread();
		}
		busy = 0;
		return doc;
	}

	/**
	 * 设置页之间的间隙大小
	 * 
	 * @param pageSplit
	 */
	public void setPageSplit(int pageSplit) {
		this.pageSplit = pageSplit;
	}

	/**
	 * 打开dp/eds文件，页面在后台线程中加载
	 * 
	 * @param filePath
	 * @return 打开结果，大于0时开始加载页面
	 */
	public int openFile(String filePath) {
		busy = 1;
		bitmap = null;
		int doc = core.openFile(filePath);
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		if (doc > 0) {
			openFileThread();
		}
		busy = 0;
		return doc;
	}

	/**
	 * 换页
	 * 
	 * @param i
	 */
	public void changePage(int i) {
		// Relative move that is ignored when the target falls outside 0..pageNum-1 or when i is 0.
		// For example, with currPageNum 3 and pageNum 5, i = 2 gives 5, which is not below 5, so
		// nothing happens.
		if (i > 0 && (currPageNum + i) < pageNum) {
			gotoPostion(currPageNum + i, 0, 0, 0, 0);
		} else if (i < 0 && (currPageNum + i) >= 0) {
			gotoPostion(currPageNum + i, 0, 0, 0, 0);
		}
	}

	/**
	 * 跳页
	 * 
	 * @param i
	 */
	public void gotoPage(int i) {
		// Absolute jump with the same bounds check; gotoPostion would throw on an index outside
		// pagesinfo.
		if (i >= 0 && i < pageNum) {
			gotoPostion(i, 0, 0, 0, 0);
		}
	}

	/**
	 * 获取页面模式
	 * 
	 * @return 页面模式
	 */
	public PageMode getPageMode() {
		return pageMode;
	}

	/**
	 * 设置页面模式
	 * 
	 * @param pageMode
	 *            页面模式
	 */
	public void setPageMode(PageMode pageMode) {
		this.pageMode = pageMode;
	}

	/**
	 * 设置是否允许横向翻页
	 * 
	 * @param allowHorizontalTrunPage
	 *            true 允许，false不允许
	 */
	public void setAllowHorizontalTrunPage(boolean allowHorizontalTrunPage) {
		this.allowHorizontalTrunPage = allowHorizontalTrunPage;
	}

	/**
	 * 清理内存
	 */
	public void clearMemerty() {
		// Passes -1 as the page to prepareDraftPage, the same call saveFile makes just before
		// saving.
		core.prepareDraftPage(core.objID, -1);
	}

	/**
	 * 插入办公标注
	 * 
	 * @param content
	 *            内容
	 * @param type
	 *            节点类型
	 * @param flag
	 *            标注样式
	 * @param nodeX
	 *            节点X坐标
	 * @param nodeY
	 *            节点Y坐标
	 * @param nodeW
	 *            节点宽度（相对A4）
	 * @param nodeH
	 *            节点高度（相对A4）
	 * @return
	 */
	public int insertNote(String content, int type, int flag, int nodeX,
			int nodeY, int nodeW, int nodeH) {
		// 位置和缩放控制在有效范围内
		if (nodeW < defalutNodeW * 50000 / 793) {
			// Minimum width is defalutNodeW*50000/793 = 200*50000/793 = 12610 page units in
			// integer division, and maximum is 49990.
			nodeW = defalutNodeW * 50000 / 793;
		} else if (nodeW > 49990) {
			nodeW = 49990;
		}
		// A note that would cross the right bound is handled in two ways: at minimum width it is
		// moved left, for example nodeX 45000 with width 12610 becomes nodeX 37380; otherwise it
		// keeps its x and is narrowed to 49990 - nodeX.
		if (nodeX + nodeW >= 49990) {
			// 宽度为最小值时移动位置
			if (nodeW <= (defalutNodeW * 50000 / 793)) {
				nodeX = 49990 - nodeW;
			} else {
				// 否则缩小宽度
				nodeW = 49990 - nodeX;
			}
		}
		// Height is clamped between 100*50000/1123 = 4452 and 280*50000/1123 = 12466 page units.
		if (nodeH < defalutNodeH * 50000 / 1123) {
			nodeH = defalutNodeH * 50000 / 1123;
		} else if (nodeH > defalutNodeHMax * 50000 / 1123) {
			nodeH = defalutNodeHMax * 50000 / 1123;
		}
		// The x lower bound is applied after the width fit, so a note pushed left still starts at
		// 10 or more.
		if (nodeX <= 10) {
			nodeX = 10;
		}
		if (nodeY + nodeH >= 49990) {
			nodeY = 49990 - nodeH;
		}
		// The 700-unit upward shift comes after all clamping, so a nodeY near 0 reaches the core
		// as a negative value, for example 0 becomes -700.
		nodeY = nodeY - 700;
		return core.insertNote(core.objID, content, type, flag, nodeX, nodeY, nodeW,
				nodeH);
	}

	/**
	 * 设置当前操作类型
	 * 
	 * @param action
	 *            操作类型，参考 {@link OperType}
	 * @return 1
	 */
	public int setCurrAction(int action) {
		// Takes effect on the next touch event; changing it in the middle of a gesture leaves the
		// ACTION_UP handling to the new mode.
		this.currAction = action;
		return 1;
	}

	/** 判断是否要打印潮写字符 **/
	public void setChaoxie(boolean isChaoxie) {
		this.isChaoxie = isChaoxie;
	}

	/** 潮写字符 ***/
	public void setChaoxieContent(String chaoxieContent) {
		this.chaoxieContent = chaoxieContent;
	}

	private int viewNo;

	/**
	 * 设置当前view在数组中的位置,多屏时，各个view通过handler通知调用者那个view代表当前的活动页
	 * 
	 * @param viewNo
	 *            当前view在数组中的位置
	 */
	public void setViewNo(int viewNo) {
		this.viewNo = viewNo;
	}

	/**
	 * 取得手势按下的页码
	 * 
	 * @return 按下的页码
	 */
	public int getDownPageNum() {
		return this.downPageNum;
	}

	/** 业务函数 ******************************************************* **/
	/** 设置基本值 **/
	public int setValue(String par, String value) {
		return core.setValue(core.objID, par, value);
	}

	/**
	 * 设置最大的缩放比例
	 * 
	 * @param zoom
	 */
	public void setMaxZoom(float zoom) {
		this.maxzoom = zoom;
	}

	/** 录入节点到指定区域 **/
	public int pasteNodesToArea(String nodes, String args) {
		return core.pasteNodesToArea(core.objID, nodes, args);
	}

	/**
	 * 打开网络web上的文件（在后台线程中下载并打开，打开后返回，页面随后在后台加载）
	 * 
	 * @param str_url
	 *            URL
	 * @param str_paths
	 *            为空串时按工作区文件打开，否则按普通文件打开
	 * @return 下载结果，大于0时开始加载页面
	 */
	public int openHttpFile(final String str_url, final String str_paths) throws Exception {
		// Blocks the caller on a latch until the worker thread has downloaded and opened the file,
		// or has failed or been cancelled, and then returns downres. Layout continues afterwards
		// on the worker once viewend is true. The latch is released before that wait, so a
		// UI-thread caller is not stuck waiting for surfaceChanged.
		busy = 1;
		downres = 0;
		// Counted down both after the open and in finally, so every exit, including the early
		// returns, releases the caller; an extra countDown on a latch that is already zero has no
		// effect.
		final CountDownLatch opened = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Date d1 = new Date();
					URL url = new URL(str_url);
					URLConnection connection = url.openConnection();
					connection.connect();

					InputStream inputStream = connection.getInputStream();
					// A null stream leaves downres at 0; the return still passes through finally,
					// which releases the caller.
					if (inputStream == null) {
						downres = 0;
						return;
					}

					// 使用的是应用自己的缓存目录
					BufferedInputStream bis = new BufferedInputStream(inputStream);
					// A fixed name in the app cache directory, so each download overwrites the
					// previous one.
					File file = new File(context.getCacheDir(), "tempdj0001");
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] b = new byte[1024 * 10];
					int c;

					// Copies in 10 KB blocks and checks cancle between blocks; a cancellation
					// returns 0.
					while ((c = bis.read(b)) != -1) {
						if (cancle == 1) {
							busy = 0;
							downres = 0;
							return;
						}
						bos.write(b, 0, c);
					}
					bos.close();

					Date d2 = new Date();
					System.out.println("" + (d2.getTime() - d1.getTime()));

					// Shows a status line on the surface while the core opens the file; drawText
					// does nothing when there is no surface yet.
					drawText("文档正在打开...", holder);
					if (cancle == 1) {
						busy = 0;
						downres = 0;
						return;
					}

					// An empty str_paths selects the workspace opener openTempFile; null or any
					// other value selects openFile.
					if (str_paths != null && str_paths.equals("")) {
						downres = core.openTempFile(file.getAbsolutePath());
						pageNum = core.numPages;
						setMemoryInfo();
						isopen = true;
					} else {
						downres = core.openFile(file.getAbsolutePath());
						pageNum = core.numPages;
						setMemoryInfo();
						isopen = true;
					}
					opened.countDown();
					// Waits in 100 ms steps for surfaceChanged, because initOpen sizes the bitmap
					// and the layout from screenW and screenH.
					while (true) {
						if (viewend == false) {
							Thread.sleep(100);
						} else {
							break;
						}
					}
					if (downres > 0) {
						initOpen();
					}
				} catch (Exception e) {
					e.printStackTrace();
					downres = 0;
					drawText("文档下载失败！", holder);
				} finally {
					opened.countDown();
				}
			}
		}).start();
		// Waits for the worker; InterruptedException from await propagates through the declared
		// throws clause.
		opened.await();
		busy = 0;
		return downres;
	}

	/**
	 * 打开二进制文件
	 * 
	 * @param data
	 * @return 打开结果，大于0时开始加载页面
	 */
	public int openFile(byte[] data) {
		bitmap = null;
		busy = 1;
		int doc = core.openFile(data);
		pageNum = core.numPages;
		setMemoryInfo();
		isopen = true;
		if (doc > 0) {
			openFileThread();
		}
		busy = 0;
		return doc;
	}

	/**
	 * 设置是否允许手势
	 * 
	 * @param allowGesture
	 *            允许为true, 不允许是false
	 */
	public void setAllowGesture(boolean allowGesture) {
		this.allowGesture = allowGesture;
	}

	/////////////////////// 以下为bmp相关//////////////////////////////////////////////////////////////
	private void writeLong(FileOutputStream bos, long value) throws IOException {
		// Writes the low 32 bits of value least significant byte first, as BMP headers require;
		// for example 0x00012345 is written as 45 23 01 00. writeDword produces the same bytes.
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		bos.write(src);
	}

	/**
	 * Little-endian 16-bit write: low byte first, then high byte.
	 */
	private void writeWord(FileOutputStream bos, int value) throws IOException {
		byte[] src = new byte[2];
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		bos.write(src);
	}

	private void writeDword(FileOutputStream bos, long value) throws IOException {
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		bos.write(src);
	}

	/**
	 * Writes an uncompressed 24-bit BMP: a 14-byte file header and a 40-byte info header (54 bytes
	 * before the pixels), then rows in BGR order from bottom to top. Alpha is dropped. A null
	 * bitmap writes nothing, and IO failures are only printed.
	 */
	private void saveBmp(Bitmap bmp, String filename) {
		if (bmp == null) {
			return;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Each row takes 3 bytes per pixel plus w%4 pad bytes. The sum is always a multiple of 4,
		// because 3w + (w mod 4) is congruent to 4w modulo 4; for example w = 5 gives 15 + 1 = 16
		// bytes. The pad bytes stay zero from the new array.
		int w_w = w * 3;
		int w_x = w % 4;
		int n_a = w_w + w_x;
		int w_all = n_a * h;
		try {
			File f = new File(filename);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Header fields in order: signature word, total file size, two reserved words, pixel
			// offset 54, info header size 40, width, height, 1 plane, 24 bits per pixel, no
			// compression, then image size, two resolutions and two color counts, all 0.
			FileOutputStream bos = new FileOutputStream(filename);
			// /////////////////////////////////////////////////
			writeWord(bos, 0x4D42);
			// 文件大小：像素数据 + 54字节文件头
			writeDword(bos, w_all + 54);
			writeWord(bos, 0);
			writeWord(bos, 0);
			writeDword(bos, 54);
			// 信息头大小
			writeDword(bos, 40L);
			// w
			writeLong(bos, w);
			// h
			writeLong(bos, h);
			writeWord(bos, (short) 1);
			writeWord(bos, (short) 24);
			writeDword(bos, (long) 0);
			writeDword(bos, (long) 0);
			writeLong(bos, (long) 0);
			writeLong(bos, (long) 0);
			writeDword(bos, (long) 0);
			writeDword(bos, (long) 0);
			//////////////////////////////////////////////////////////////////////////////
			byte[] colorTable = new byte[w_all];
			int index;
			int temp = 0;
			int rgb;
			// BMP按自下而上的行顺序存储
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					rgb = bmp.getPixel(x, y);
					// A positive height means a bottom-up image, so screen row y is stored at row
					// h-1-y; with h = 3, row 0 lands at offset 2*n_a.
					index = (h - 1 - y) * n_a + temp;
					colorTable[index] = (byte) Color.blue(rgb);
					colorTable[index + 1] = (byte) Color.green(rgb);
					colorTable[index + 2] = (byte) Color.red(rgb);
					temp += 3;
				}
				temp = 0;
			}
			bos.write(colorTable);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存 bmp
	 * 
	 * @param bmp
	 *            要保存的bitmap
	 * @param destPath
	 *            保存的目录
	 */
	public void bmpToSeal(Bitmap bmp, String destPath) {
		// Writes destPath/temp.bmp, which is the same file name addHandSeal reads when it is given
		// a directory.
		this.saveBmp(bmp, destPath + "/temp.bmp");
	}

	////////////////////////////////////////////////////////
	/**
	 * 根据节点名字删除
	 * 
	 * @param nodeName
	 *            删除的节点名字
	 * @return
	 */
	public int delNode(String nodeName) {
		return core.delNode(core.objID, nodeName);
	}

	/**
	 * 添加手写签字
	 * 
	 * @param pageIndex
	 *            页号
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param imgPath
	 *            签字图片存储的目录
	 * @param signId
	 *            签字人id
	 * @param sequence
	 *            序列号
	 * @param mode
	 *            模式
	 * @return
	 */
	public int addHandSeal(int pageIndex, int x, int y, String imgPath, String signId,
			String sequence, int mode) {
		String message = String.format("", pageIndex, x, y);
		String signUniqueId = signId;
		// A non-empty sequence is appended to signId to form the seal's unique id; an empty one
		// leaves signId alone.
		if (!sequence.equals("")) {
			signUniqueId = signId + "" + sequence;
		}
		String destImg = imgPath;
		// Values starting with STRDATA: are passed to the core unchanged; anything else is treated
		// as a directory that holds the temp.bmp written by bmpToSeal.
		if (!imgPath.startsWith("STRDATA:")) {
			destImg = imgPath + "/temp.bmp";
		}
		int res = -1;
		// The order matters: image data and mode are set on the core before addSeal. The result of
		// setSealBmpData is only printed, and the returned value is the result of addSeal.
		res = core.setSealBmpData(core.objID, destImg, 100);

		System.out.println("setSealBmpData:" + res);
		core.setSealMode(core.objID, mode);
		res = core.addSeal(core.objID, message, signUniqueId, "AUTO_ADD_SEAL_FROM_PATH:");
		return res;
	}

	/**
	 * 获取当前画面的PNG（白色及近白色像素变为透明）的Base64
	 * 
	 * @return 画面无效时返回null
	 */
	public String getPngBase64() {
		// Works on a mutable ARGB copy, so the displayed bitmap is not changed. busy is held
		// during the per-pixel loop so that disposeResource waits before recycling the source.
		busy = 1;
		if (bitmap != null && !bitmap.isRecycled()) {
			Bitmap copyBit = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			copyBit.setHasAlpha(true);// 保留透明通道
			int x = copyBit.getWidth();
			int y = copyBit.getHeight();
			// 每一列
			for (int i = 0; i < x; i++) {
				// 每一行
				for (int j = 0; j < y; j++) {
					int color = copyBit.getPixel(i, j);
					// Exact white and any pixel whose red, green and blue are all at least 220
					// become fully transparent; the loop makes one getPixel call per pixel and one
					// setPixel call per match.
					if (color == Color.WHITE || colorInRange(color)) {
						int nocolor = Color.argb(0, 255, 255, 255);
						copyBit.setPixel(i, j, nocolor);
					}
				}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 50 has no effect on the output.
			copyBit.compress(Bitmap.CompressFormat.PNG, 50, baos);
			byte[] bitmapBytes = baos.toByteArray();
			busy = 0;
			return Base64.encodeToString(bitmapBytes);
		}
		busy = 0;
		return null;
	}

	/**
	 * Same as getPngBase64 but keeps every pixel, background included.
	 */
	public String getWithBackColorPngBase64() {
		busy = 1;
		if (bitmap != null && !bitmap.isRecycled()) {
			Bitmap copyBit = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			copyBit.setHasAlpha(true);// 保留透明通道
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copyBit.compress(Bitmap.CompressFormat.PNG, 50, baos);
			byte[] bitmapBytes = baos.toByteArray();
			busy = 0;
			return Base64.encodeToString(bitmapBytes);
		}
		busy = 0;
		return null;
	}

	/**
	 * Has the core re-render the current page into the attached bitmap with background clearing
	 * on, then trims blank side columns at unchanged height, because the target height equals the
	 * bitmap's own height. It returns null when there is no bitmap or no non-white pixel, and it
	 * leaves the clear-background setting at 1.
	 */
	public String getNoBackPicPngBase64() {
		if (null == bitmap) {
			return null;
		}
		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.drawAndroidPage(core.objID);
		Bitmap croppedBitmap = zoomBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
		if (null == croppedBitmap) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		croppedBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		return Base64.encodeToString(baos.toByteArray());
	}

	/**
	 * Re-renders like getNoBackPicPngBase64 and then scales to the requested height; zoomBitmap
	 * keeps the aspect ratio, so the result's width follows from height. It can return null.
	 */
	public Bitmap getcurrSmallBitmap(int width, int height) {
		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.drawAndroidPage(core.objID);
		return zoomBitmap(bitmap, width, height);
	}

	/** 去掉左右两侧的白边，并按高度h等比缩放 **/
	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Reads every pixel once into an array so that the column scans index memory instead of
		// calling getPixel.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// 左边
		int left = 0;
		int backColorTemp = Color.WHITE;
		boolean hasGotColor = false;// 去白的标志
		// Scans whole columns left to right for the first one holding any pixel that is not
		// exactly opaque white. Fully transparent pixels differ from Color.WHITE, so they count as
		// content.
		a: for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (pixels[width * y + x] != backColorTemp) {
					hasGotColor = true;
					left = x;
					break a;
				}
			}
		}
		// 右边
		int right = width;
		if (hasGotColor) {
			// Scans back from the right edge; right is an exclusive bound, so ink ending in column
			// 899 gives right = 900.
			b: for (int x = width; x >= left && x > 0; x--) {
				for (int y = 0; y < height; y++) {
					if (pixels[width * y + x - 1] != backColorTemp) {
						hasGotColor = true;
						right = x;
						break b;
					}
				}
			}
		}
		if (hasGotColor) {

			// Crops the columns from left to right at full height, then scales uniformly by
			// h/height. Example: a 1080x1920 bitmap with ink in columns 100..899 and h = 480 gives
			// an 800x1920 crop scaled by 0.25 to 200x480.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, left, 0, right - left, height);
			float x = h / (height * 1f);
			Matrix matrix = new Matrix();
			matrix.postScale(x, x);
			Bitmap nBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
					newBitmap.getHeight(), matrix, true);
			newBitmap.recycle();
			return nBitmap;
		} else {
			return null;
		}
	}

	/**
	 * Ignores alpha and reports whether red, green and blue are each 220 or more; 0xFFE0E0E0 gives
	 * 224 for each channel and passes.
	 */
	private boolean colorInRange(int color) {
		int red = (color & 0xff0000) >> 16;
		int green = (color & 0x00ff00) >> 8;
		int blue = (color & 0x0000ff);
		if (red >= 220 && green >= 220 && blue >= 220) {
			return true;
		}
		return false;
	}

	/**
	 * 获取页面注解数
	 * 
	 * @param nodeType
	 *            注解类型
	 * @return 注解数
	 */
	public int getNoteNum(int nodeType) {
		return core.getNoteNum(core.objID, -1, nodeType);
	}

	/**
	 * 复制当前文档所有注解
	 * 
	 * @return
	 */
	public String getNodes() {
		return core.copyNodes(core.objID);
	}

	/**
	 * 将复制的节点列表进行填充
	 * 
	 * @param nodes
	 *            复制的节点列表
	 * @param nPosRand
	 * @param angel
	 * @param marginx
	 * @param margint
	 * @param space
	 * @return
	 */
	public int pasteNodesEx(String nodes, int nPosRand, int angel, int marginx,
			int margint, int space) {
		return core.pasteNodesEx(core.objID, nodes, nPosRand, angel, marginx, margint, space);
	}

	/**
	 * 帐户登录
	 * 
	 * @param User
	 *            用户名
	 * @param level
	 *            权限级别
	 * @param group
	 *            登录所属的用户组
	 * @return 1：成功
	 */
	public int login(String User, int level, String group) {
		// Only a result of 1 updates currUserName, which hasNodeUp compares against note creators
		// to decide who may edit or move a note.
		int res = core.login(core.objID, User, level, group);
		if (res == 1) {
			currUserName = User;
		}
		return res;
	}

	/**
	 * 打开文档并合并到当前打开的dp中
	 * 
	 * @param p_docPath
	 *            要合并的文档路径
	 * @param p_insertPageNum
	 *            要合入的文档插入的页码
	 * @return 合并结果
	 */
	public int mergeFile(String p_docPath, int p_insertPageNum) {
		// The merge changes the page count, so it is read back from the core. The view then
		// returns to page 0 and reInitOpen rebuilds the layout synchronously on the caller's
		// thread, which can include waiting up to 15 s for the first page.
		int res = core.mergeFile(core.objID, p_docPath, p_insertPageNum);
		core.numPages = core.getPageCount(core.objID);
		pageNum = core.numPages;
		currPageNum = 0;
		reInitOpen();
		return res;
	}

	/** 添加可以进行填写注解的标注 **/
	public void setEditNodes(List editNodes) {
		this.editNodes = editNodes;
	}

	/**
	 * 设置是否支持手指进行手写，默认支持
	 * 
	 * @param isUseFingerWrite
	 *            true 支持手指进行手写 false 不支持手指进行手写
	 */
	public void setUseFingerWrite(boolean isUseFingerWrite) {
		this.isUseFingerWrite = isUseFingerWrite;
	}

	/**
	 * 设置画笔属性
	 * 
	 * @param iPen_SIZE
	 *            属性类型
	 * @param value
	 *            值
	 * @return
	 */
	public int setPenProp(int iPen_SIZE, int value) {
		return core.setPenProp(iPen_SIZE, value);
	}

	public void setMyhandler(Handler myhandler) {
		this.myhandler = myhandler;
	}

	/**
	 * 在指定页和位置加盖印章
	 * 
	 * @param imgPath
	 *            印章
	 * @param pfxPath
	 * @param pfxPwd
	 * @param signType
	 * @param pageNumber
	 * @param x
	 * @param y
	 */
	public void addSealEX(String imgPath, String pfxPath, String pfxPwd, int signType,
			int pageNumber, int x, int y) {
		// Locks the view object, as draw does, so the seal insert cannot interleave with a draw or
		// a drag step; draw then takes the same lock again, which Java allows.
		synchronized (this) {
			core.addSealNew(pageNumber, x, y, imgPath, pfxPath, pfxPwd, "", signType);
			draw();
		}
	}

	private int mLastMotionX;
	private int mLastMotionY;
	private boolean isMoved;

	/**
	 * Only stores the seal parameters and switches to SEAL mode; the seal is placed at the point
	 * where the finger lifts, in onTouchEvent. Bit 0x8 of seal_handwriting must be set: the
	 * default 12 has it set, and httpLogin overwrites the value. The method returns 1 when seal
	 * mode is armed and 0 otherwise.
	 */
	public int addSeal(String sealPath, String pfxPath, String pfxPwd, int signType) {
		this.sealPath = sealPath;
		this.pfxPath = pfxPath;
		this.pfxPwd = pfxPwd;
		this.sealMode = signType;
		/** 判断是否有印章模块 **/
		if ((seal_handwriting & 0x8) == 0x8) {
			currAction = OperType.SEAL;
			return 1;
		} else {
			return 0;
		}
	}

	private String sealPath;
	private String pfxPath;
	private String pfxPwd;
	private int sealMode;

	/**
	 * Waits at most 10 x 100 ms for busy to clear, then recycles the bitmap either way. Afterwards
	 * draw returns early because the bitmap is recycled.
	 */
	public void disposeResource() {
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

	/** 是否记录签字轨迹 ***/
	private boolean isRecordSignData = false;
	/** 存储的每个点 **/
	private List<String> signData;
	/** 保存的所有轨迹点信息 **/
	private List<List<String>> signDatas = new ArrayList<List<String>>();

	/**
	 * When recording is on, each finished stroke becomes one list of "x,y,pressure,millis" strings
	 * in signDatas.
	 */
	public boolean isRecordSignData() {
		return this.isRecordSignData;
	}

	public void setRecordSignData(boolean isRecordSignData) {
		this.isRecordSignData = isRecordSignData;
	}

	/**
	 * Clears both the stroke in progress and all stored strokes; undoAll(true) calls it when
	 * recording is on.
	 */
	public void clearSignDatas() {
		if (this.signData != null) {
			this.signData.clear();
		}
		this.signDatas.clear();
	}

	public List<List<String>> getSignDatas() {
		return this.signDatas;
	}

	/**
	 * 撤销标注
	 * 
	 * @param isForceSaveModify
	 *            true: 撤销全部，false：撤销一步
	 */
	public void undoAll(boolean isForceSaveModify) {
		// The undo runs in the core; draw then repaints the visible slices from the core's current
		// state.
		if (isForceSaveModify) {
			core.undoAll(core.objID);
			if (this.isRecordSignData) {
				//清空所有笔迹
				this.clearSignDatas();
			}
		} else {
			core.undo(core.objID);
		}
		draft = false;
		draw();
	}

	/**
	 * 获取页数
	 * 
	 * @return 页数
	 */
	public int getPageCount() {
		return pageNum;
	}

	/**
	 * 文档是否已保存
	 * 
	 * @return
	 */
	public int isSaved() {
		return core.isSaved(core.objID);
	}

	/**
	 * 查找某个文本首次出现
	 * 
	 * @param find
	 * @param nPageNo
	 * @param nPageX
	 * @param nPageY
	 * @param nFindFlag
	 * @return 查找结果
	 */
	public String findText(String find, int nPageNo, int nPageX, int nPageY, int nFindFlag) {
		return core.findText(core.objID, find, nPageNo, nPageX, nPageY, nFindFlag);
	}

	/**
	 * 在某个区域查找某个文本 所有匹配文字。
	 * 
	 * @param find
	 * @param nPageNo
	 * @param nPageX
	 * @param nPageY
	 * @param nPageW
	 * @param nPageH
	 * @return 查找结果
	 */
	public String findTextEx(String find, int nPageNo, int nPageX, int nPageY, int nPageW, int nPageH) {
		return core.findTextEx(core.objID, find, nPageNo, nPageX, nPageY, nPageW, nPageH);
	}

	/**
	 * 文档二进制数据 文档导出的功能。
	 * 
	 * @return
	 */
	public byte[] getFile() {
		return core.getData(core.objID);
	}

	/**
	 * 文档数据的Base64
	 * @return
	 */
	public String getFileBase64() {
		// The encoder's line breaks are removed so the whole document comes back as one line of
		// Base64.
		String strData = Base64.encodeToString(core.getData(core.objID));
		// 去除换行
		strData = strData.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");
		return strData;
	}

	/**
	 * 工作区数据的Base64
	 * @return
	 */
	public String getTempFileBase64() {
		String strData = Base64.encodeToString(core.getAIPData(core.objID));
		// 去除换行
		strData = strData.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");
		return strData;
	}

	/**
	 * 获取节点属性值
	 * 
	 * @param nodeStrID
	 *            节点name
	 * @param propType
	 *            属性类型
	 * @param addParm
	 * @param accessStatus
	 * @param defaultValue
	 * @return 属性值
	 */
	public String getValueEx(String nodeStrID, int propType, String addParm, int accessStatus,
			String defaultValue) {
		return core.getValueEx(core.objID, nodeStrID, propType, addParm, accessStatus, defaultValue);
	}

	private String currUserName = "";// 设置当前用户名
	public boolean canEditText = false;// 当前是否有可以编辑文本的框
	public boolean canInsertText = true;// 当前是否可以插入文本
	private String nodeInfos;// 当前选中节点的信息
	public String currNodeName = "";// 当前的节点
	private int nodeSizeChange = 30;// 修改节点大小的范围
	private boolean isLongPress = false; // 当前是否是长按状态
	/**
	 * Holds the touch-down point in left/top and the lift point in right/bottom; hasNodeUp
	 * replaces it with the on-screen box for the note's edit field.
	 */
	private Rect luruText = new Rect();
	private EditText editTextNote;
	private int currNodeType;
	/**
	 * Names of notes that hasNodeUp also lets the current user edit when the note was created by
	 * sys_admin.
	 */
	private List editNodes = new ArrayList();// 可以输入注解的类型

	/**
	 * 校验授权
	 * @param serialno
	 *            机器的序列号
	 * @param Lic
	 * @return
	 */
	private int verifyLic(String serialno, String Lic) {
		// Passes the license to the core with a STR: prefix; the public overload does the same,
		// using this device's serial.
		int res = -1;
		res = core.verifyLic(serialno, "STR:" + Lic);
		return res;
	}

	/**
	 * 离线授权使用
	 * @param strLic
	 *            离线授权
	 * @return
	 */
	public int verifyLic(String strLic) {
		int res = -1;
		String serialno = getserialno();
		res = core.verifyLic(serialno, "STR:" + strLic);
		return res;
	}

	/**
	 * 在线获取授权
	 * @param url
	 *            在线授权的网址
	 * @param strLic
	 * @return
	 */
	public String getLicOnline(String url, String strLic) throws ClientProtocolException, IOException {
		// Verification happens in the core against the serial from getserialno; a license that
		// passes is stored in the djsignDemo preferences.
		SharedPreferences setInfos = context.getSharedPreferences("djsignDemo", Context.MODE_PRIVATE);
		String license = setInfos.getString("", "");
		if (!license.equals("") && !license.startsWith("") && verifyLic(license) == 1) {
			return "";
		}
		String request = url + "/KeyAuth/manage/getLicAndriod.jsp";
		// Allowing everything in the calling thread's StrictMode policy lets the blocking HTTP
		// POST run even on the main thread; the relaxed policy stays in effect for that thread
		// afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
				.build();
		StrictMode.setThreadPolicy(policy);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		String serialno = getserialno();
		// 使用NameValuePair来保存要传递的Post参数
		params.add(new BasicNameValuePair("machineInfo", serialno));
		params.add(new BasicNameValuePair("", strLic));
		// 实例化HttpPost
		HttpPost httpRequest = new HttpPost(request);
		// 设置字符集
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
		// 设置参数实体
		httpRequest.setEntity(entity);
		// 获取HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		// 获取HttpResponse实例
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		String rtn = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		if (rtn.equals("")) {
			int res = verifyLic(serialno, rtn);
			if (res == 1) {
				return "";
			} else {
				return "x-" + "未能生成授权";
			}
		} else {
			// A response starting with android:x- or android:X- is returned with its 8-character
			// android: prefix cut off, for example android:x-abc becomes x-abc; other responses
			// have the prefix cut before verification.
			if (rtn.startsWith("android:x-") || rtn.startsWith("android:X-")) {
				rtn = rtn.substring(8);
				return rtn;
			}
			if (rtn.startsWith("android:")) {
				rtn = rtn.substring(8);
			}
			System.out.println("" + serialno);
			int res = verifyLic(serialno, rtn);
			if (res == 1) {
				SharedPreferences.Editor editor = setInfos.edit();
				editor.putString("", rtn);
				editor.commit();
				return "";
			}
			return "" + res;
		}
	}

	/**
	 * 在线登录
	 * @param url
	 *            服务地址
	 * @param usrName
	 *            用户名
	 * @return
	 */
	public String httpLogin(String url, String usrName) throws ClientProtocolException, IOException {
		// Posts the device serial and user id, then expects a response of the form
		// android:<a>;<bits>;<license>. Every failure path sets seal_handwriting to 0, which makes
		// addSeal refuse seal mode.
		String request = url + "/Seal/general/interface/androidlogin.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
				.build();
		StrictMode.setThreadPolicy(policy);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		String serialno = getserialno();
		params.add(new BasicNameValuePair("", serialno));
		params.add(new BasicNameValuePair("USER_ID", usrName));

		// 实例化HttpPost
		HttpPost httpRequest = new HttpPost(request);
		// 设置字符集
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "");
		// 设置参数实体
		httpRequest.setEntity(entity);
		// 获取HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		// 获取HttpResponse实例
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		String rtn = EntityUtils.toString(httpResponse.getEntity(), "");
		if (rtn.equals("")) {
			seal_handwriting = 0;
			return "x-" + "未能生成授权";
		}
		if (!rtn.startsWith("android:")) {
			seal_handwriting = 0;
			return rtn;
		}
		if (rtn.startsWith("android:x-") || rtn.startsWith("android:X-")) {
			rtn = rtn.substring(8);
			seal_handwriting = 0;
			return rtn;
		}
		if (rtn.startsWith("android:")) {
			rtn = rtn.substring(8);
		}
		// Fewer than three semicolon-separated fields is treated as failure. For example
		// android:a;12;LIC splits into a, 12 and LIC.
		String[] toks = rtn.split(";");
		if (toks.length < 3) {
			seal_handwriting = 0;
			return "";
		}
		// The third field is verified as the license, and only then is the user logged in at level
		// 2.
		int res = verifyLic(serialno, toks[2]);
		if (res == 1) {// 授权正确
			res = login(usrName, 2, "");
			if (res == 1) {// 登录成功
				// The second field becomes the permission bits, for example 12, which keeps bit
				// 0x8 and so enables seals. A non-numeric field makes Integer.valueOf throw
				// NumberFormatException.
				seal_handwriting = Integer.valueOf(toks[1]);
				return "";
			}
			return "" + res;// 返回错误码
		} else {
			seal_handwriting = 0;
			return "" + res;// 返回错误码
		}
	}

	/**
	 * 获取手机的序列号，优先取设备号，取不到时取网络的mac地址
	 * @return 如果还获取不到，那么返回空字符串
	 */
	public String getserialno() {
		// Tries the telephony device id first, then the Wi-Fi MAC address when that is null or
		// empty.
		String serialno = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			serialno = tm.getDeviceId();
		}
		if (serialno == null || serialno.equals("")) {
			WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiService != null) {
				serialno = wifiService.getConnectionInfo().getMacAddress();
			}
		}
		return serialno;
	}

	public void setEditTextNote(EditText text) {
		this.editTextNote = text;
	}

	/**
	 * 保存文件
	 * 
	 * @param p_docPath
	 *            保存文档路径：.dp，.dpt
	 * @return 保存结果
	 */
	public int saveFile(String p_docPath) {
		// Shutdown sequence: raise cancle so the preparer, the draws and the open stop; cancel any
		// core render in progress; stop the inertia timer; poll up to 30 x 200 ms for busy,
		// isdrawing and ispreparepage to clear; then detach the bitmap, release pages, save and
		// zero objID. initOpen also calls this with an empty path to close a document whose first
		// page could not be prepared.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// SOThread returns as soon as it sees this value, so the preparer ends here for good.
		cancle = 1;
		core.cancelDrawPage(core.objID);
		if (timer_drag != null) {
			timer_drag.cancel();
		}
		for (int i = 0; i < 30; i++) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (busy == 0 && isdrawing == false && ispreparepage == false) {
				break;
			}
		}
		// cancle is reset before the save so that a later open is not aborted by it.
		cancle = 0;
		isopen = false;
		isopened = false;
		currPageNum = 0;// 重置当前页号
		// Detached before saving so the core no longer draws into a bitmap that disposeResource
		// may recycle afterwards.
		core.detachPageBmp(bitmap, core.objID);
		// 结束相关资源
		core.prepareDraftPage(core.objID, -1);
		int rRes = core.saveFile(core.objID, p_docPath);
		// Zeroing objID makes initOpen and reInitOpen report failure until a new open sets it
		// again.
		core.objID = 0;
		return rRes;
	}

	/**
	 * 保存文件，根据指定模式保存
	 * 
	 * @param p_docPath
	 *            保存文档路径：.dp，.dpt
	 * @param saveMode
	 *            保存模式
	 * @return
	 */
	public int saveFileEx(String p_docPath, int saveMode) {
		// Unlike saveFile, this leaves threads, bitmap and document open, so the view keeps
		// working after the save.
		return core.saveFileEx(core.objID, p_docPath, saveMode);
	}

	/**
	 * 获取当前页码
	 * 
	 * @return
	 */
	public int getCurrPage() {
		return currPageNum;
	}

	/** 刷新 **/
	public void freshPDF() {
		draw();
	}

	/**
	 * 页数由0开始算 定位到具体的页从哪一点开始
	 * 
	 * @param pageNum
	 *            页数
	 * @param screenWidth
	 *            被抓取块的宽度
	 * @param screenHeigth
	 *            被抓取块的高度
	 * @param startX
	 *            开始X坐标
	 * @param startY
	 *            开始Y坐标
	 */
	public void gotoPostion(int pageNum, int screenWidth, int screenHeigth, int startX, int startY) {
		// startX and startY are page units from 0 to 50000 on the target page. The method
		// publishes the new page to the core, wakes the preparer, and rebuilds the layout from
		// scratch beginning at that page.
		this.currPageNum = pageNum;
		showpages = new ArrayList<ShowPageInfo>();
		core.setValue(core.objID, "", "" + currPageNum);
		if (iswait == true) {
			sothread.status = SoThreadStatus.preparepage;
			synchronized (sothread) {
				sothread.notify();
			}
		}

		temphasHeight = 0;
		// Converts the requested start to scaled pixels within the page. oriyo is the requested
		// top, and oriy is first the requested bottom (start plus block height).
		PageInfo pinfo = pagesinfo.get(currPageNum);
		float orix = (float) startX * pinfo.pageW / (float) 50000;
		float oriyo = (float) startY * pinfo.pageH / (float) 50000;
		float oriy = ((float) startY + (float) screenHeigth) / (float) 50000 * pinfo.pageH;
		// A tall page whose requested top lies below the last full-screen position is pinned to
		// pageH-screenH. Otherwise a requested bottom still inside the first screen means the top
		// of the page. Example: pageH 2000, screenH 1000, startY 40000 gives oriyo 1600, which is
		// above 1000, so oriy becomes 1000.
		if (pinfo.pageH > screenH && oriyo > pinfo.pageH - screenH) {
			oriy = pinfo.pageH - screenH;
		} else {
			if (oriy < screenH) {
				oriy = 0;
			} else {
				oriy = oriyo;
			}
		}
		// Only temphasHeight is reset before the layout; in SinglePage mode temphasWeight keeps
		// its previous total.
		computeShowPageInfo(orix, oriy, 0, 0, currPageNum);
		draft = true;
		draw();
	}

	/**
	 * Sizes the core's page image cache from one eighth of the available memory, with thresholds
	 * of 32 MiB, 16 MiB and 8 MiB. For example, 200 MB available gives 25 MB, which selects the
	 * middle branch. Below 8 MiB nothing is set.
	 */
	private void setMemoryInfo() {
		long mem = getmem_UNUSED(context);
		// 以可用内存的1/8作为文档图片内存使用量的大致值
		double eighth = mem / 8.0;
		if (eighth > 33554432) {
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
		} else if (eighth > 16777216) {
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
		} else if (eighth > 8388608) {
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
		}
	}

	/**
	 * Maps page units on downPageNum back to screen pixels, the reverse of getPageXY: scale by the
	 * page's pixel size, subtract the slice origin, then add the heights of the slices above
	 * showinfotoken. For example, x = 25000 on a 1000-pixel-wide page gives 500 minus orix.
	 */
	private float[] getScreenXYFormPageXY(int x, int y) {
		float sx = (float) x * pagesinfo.get(downPageNum).pageW / (float) 50000
				- showpages.get(showinfotoken).orix;
		float sy = (float) y * pagesinfo.get(downPageNum).pageH / (float) 50000
				- showpages.get(showinfotoken).oriy;
		float[] result = new float[2];
		for (int i = 1; i <= showinfotoken; i++) {
			sy = sy + showpages.get(i - 1).h;
		}
		result[0] = sx;
		result[1] = sy;
		return result;
	}

	/** 屏幕坐标转页坐标 **/
	public int[] getPageXY(float x, float y) {
		// Uses the last slice showing downPageNum. Both downPageNum and showinfotoken come from
		// the last hasNode call, so the result depends on which page that call hit.
		int nShowPageIndex = 0; // 底下再查找实际是哪个页面
		int[] result = new int[2];
		for (int i = 0; i < showpages.size(); i++) {
			ShowPageInfo sinfo = showpages.get(i);
			if (sinfo.pageIndex == downPageNum) {
				nShowPageIndex = i;
			}
		}
		// Adds the slice origin to get pixels inside the scaled page, then removes the heights of
		// the slices drawn above showinfotoken.
		x = x + showpages.get(nShowPageIndex).orix;
		y = y + showpages.get(nShowPageIndex).oriy;
		for (int i = 1; i <= showinfotoken; i++) {
			y = (int) (y - showpages.get(i - 1).h);
		}
		// Pixels to page units, for example x = 540 on a 1080-pixel-wide page gives 25000.
		int downx = (int) (x * 50000 / pagesinfo.get(downPageNum).pageW);
		int downy = (int) (y * 50000 / pagesinfo.get(downPageNum).pageH);
		result[0] = downx;
		result[1] = downy;
		return result;
	}

	/**
	 * availMem is the system's free memory in bytes as ActivityManager reports it.
	 */
	private long getmem_UNUSED(Context mContext) {
		long MEM_UNUSED;
		// 得到ActivityManager
		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 创建ActivityManager.MemoryInfo对象
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 取得剩余的内存空间
		activityManager.getMemoryInfo(mi);
		MEM_UNUSED = mi.availMem;
		return MEM_UNUSED;
	}

	/**
	 * Finishes a TEXT or EDITTEXT tap. It stores the lift point, and if hasNode found a note,
	 * either opens editTextNote over it (a short tap by a user allowed to edit) or, after a long
	 * press by its creator, switches to NodeMove. It updates the canEditText and canInsertText
	 * flags and always returns false, which onTouchEvent passes on.
	 */
	private boolean hasNodeUp() {
		luruText.right = (int) x;
		luruText.bottom = (int) y;
		if (!currNodeName.equals("")) {
			removeCallbacks(mLongPressRunnable);
			if (!isLongPress && !currNodeName.equals("")) {
				String[] infos = nodeInfos.split(";");
				String currCreator = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
				// Editing is allowed when the note's creator, read as property 21, is the
				// logged-in user, or when it is sys_admin and the note is listed in editNodes.
				if (currCreator.equals(currUserName) || (currCreator.equals("sys_admin") && this.editNodes.contains(currNodeName))) {
					String currOperator = core.getValueEx(core.objID, currNodeName, 2, currUserName, 0, "");
					if (currNodeType == 10) {
						String strw = core.getValueEx(core.objID, currNodeName, 8, "", 0, "");
						core.getValueEx(core.objID, currNodeName, 9, "", 0, "");
						String strx = core.getValueEx(core.objID, currNodeName, 6, "", 0, "");
						String stry = core.getValueEx(core.objID, currNodeName, 7, "", 0, "");
						core.getValueEx(core.objID, currNodeName, 17, "", 0, "");

						// Fields 5 and 7 of the hitTest string give the note's top and bottom, and
						// their difference becomes the edit box height in pixels.
						int infoStart = Integer.parseInt(infos[5]);
						int infoEnd = Integer.parseInt(infos[7]);

						// The note width from property 8, in page units, is converted to pixels;
						// for example pageOriW 595, width 10000 and scale 2 give 595 * 0.2 * 2 =
						// 238 pixels.
						int w = (int) ((pagesinfo.get(currPageNum).pageOriW) * (Integer.parseInt(strw) / (float) 50000) * scale);
						float[] xy = getScreenXYFormPageXY(Integer.parseInt(strx), Integer.parseInt(stry));
						if (currOperator.startsWith("errorcode")) {
							currOperator = "";
						}
						editTextNote.setText(currOperator);
						luruText.left = (int) xy[0];
						if(luruText.left<0)luruText.left = 0;
						luruText.top = (int) xy[1];
						luruText.bottom =  (int) xy[1] + infoEnd - infoStart ;
						// The edit box is cut at the right screen edge and its left edge is kept
						// at 0 or more.
						if(luruText.left + w > screenW )w = screenW - luruText.left;
						editTextNote.setWidth(w);
						editTextNote.setHeight(infoEnd - infoStart);
						canEditText = true;
					}
				} else {
					if (currAction == OperType.TEXT) {
						canInsertText = true;
					} else {
						isLongPress = false;
						canEditText = false;
						canInsertText = false;
					}
				}
				return false;
			}
			// The creator of a note can switch to NodeMove after a long press; in every case the
			// flags are cleared for the next gesture.
			if (isLongPress) {
				String currCreator = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
				if (currCreator.equals(currUserName)) {
					currAction = OperType.NodeMove;
				}
				isLongPress = false;
				canEditText = false;
				canInsertText = false;
			}
			canInsertText = true;
		} else {
			isLongPress = false;
			canEditText = false;
			if (currAction == OperType.TEXT) {
				canInsertText = true;
			} else {
				canInsertText = false;
			}
		}

		return false;
	}

	/**
	 * 位置是屏幕坐标
	 * 
	 * @param x
	 * @param y
	 */
	private void hasNode(int x, int y) {
		// Finds the slice whose vertical span contains the touch y. When none does, for example in
		// a page gap, it falls back to the last slice while keeping currPageNum as the page.
		int ownPageNum = currPageNum;
		int token;
		for (token = 0; token < showpages.size(); token++) {
			ShowPageInfo sinfo = showpages.get(token);
			float tempY1 = sinfo.y;
			float tempY2 = sinfo.y + sinfo.h;
			if (this.y > tempY1 && this.y < tempY2) {
				ownPageNum = sinfo.pageIndex;
				break;
			}
		}
		// After a full loop token equals showpages.size(), so it is pulled back to a valid index.
		if (token >= showpages.size()) {
			token = showpages.size() - 1;
		}
		downPageNum = ownPageNum;
		showinfotoken = token;
		// The core is set to this slice's page and view window and redraws it before hitTest, so
		// the test uses the geometry currently on screen.
		core.gotoPage(core.objID, ownPageNum);
		ShowPageInfo sinfo = showpages.get(showinfotoken);
		core.setAndroidPageInfo(core.objID, scale, scale, (int) sinfo.orix, (int) sinfo.oriy,
				(int) sinfo.w, (int) sinfo.h);
		if (draft) {
			core.drawDraftPageEx(core.objID, (int) sinfo.x, (int) sinfo.y);
		} else {
			core.drawAndroidPageEx(core.objID, (int) sinfo.x, (int) sinfo.y);
		}
		luruText.left = 0;
		luruText.top = 0;
		luruText.right = 0;
		luruText.bottom = 0;
		luruText.left = x;
		luruText.top = y;
		canEditText = false;
		canInsertText = true;
		// A result starting with errorcode means no note was hit. Otherwise the first two
		// semicolon-separated fields are the name and the type.
		nodeInfos = core.hitTest(core.objID, x, y);
		if (!nodeInfos.startsWith("errorcode")) {
			canInsertText = false;
			mLastMotionX = x;
			mLastMotionY = y;
			this.isMoved = false;
			String[] strs = nodeInfos.split(";");
			currNodeName = strs[0];
			currNodeType = Integer.parseInt(strs[1]);
			String attribute = core.getValueEx(core.objID, currNodeName, 25, "", 0, "");
			int attributeValue = Integer.parseInt(attribute);
			// The type from hitTest is then overridden: bit 0x800000 of property 25 marks a note
			// as editable text (type 10), anything else becomes 1, and names starting with cover
			// are always 1.
			if ((attributeValue & 0x800000) == 0x800000) {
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
		return this.currAction;
	}

	public Rect getLuruText() {
		return this.luruText;
	}

	/** 长按判定 **/
	private Runnable mLongPressRunnable = new Runnable() {
		// Sets the long-press state that hasNodeUp reads; the move handler cancels it with
		// removeCallbacks once the finger travels more than TOUCH_SLOP pixels.
		public void run() {
			isLongPress = true;
			System.out.println("ddd:" + currNodeName);
		}
	};

	/**
	 * Builds an ARGB int by placing the alpha hex digits in front of ffffff; alpha 75 gives
	 * 0x4bffffff. The alpha must be 0..127, because from 128 up the string exceeds Integer's range
	 * and Integer.valueOf throws NumberFormatException.
	 */
	private int getTransparentWhite(int alpha) {
		if (!isAlpha) {
			return Color.WHITE;
		} else {
			String str = Integer.toHexString(alpha);
			return Integer.valueOf(str + "ffffff", 16);
		}
	}

	/**
	 * Same construction with a caller-supplied six-digit RGB hex string and the same 0..127 alpha
	 * range; without alpha mode both helpers return opaque white.
	 */
	private int getTransparentColor(String str, int alpha) {
		if (!isAlpha) {
			return Color.WHITE;
		} else {
			String s = Integer.toHexString(alpha);
			return Integer.valueOf(s + str, 16);
		}
	}

	/**
	 * Returns the same object after marking it as having alpha; no copy is made.
	 */
	private Bitmap copyBitmap(Bitmap bm) {
		bm.setHasAlpha(true);
		return bm;
	}

	/**
	 * Builds the full display state for a newly opened document. It runs on the opening thread, or
	 * on the UI thread when surfaceChanged reports a new width, and ends by sending 10001 with
	 * arg1 1 on success or 0 when the first page never gets prepared.
	 */
	private void initOpen() {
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
		// Each page is measured by moving the core to it; a cancel during the loop returns with
		// cancle set to 2 and no layout.
		pagesinfo = new ArrayList<PageInfo>();
		for (int i = 0; i < pageNum; i++) {
			if (cancle == 1) {
				cancle = 2;
				busy = 0;
				return;
			}
			core.gotoPage(core.objID, i);
			PageInfo pinfo = new PageInfo();
			pinfo.pageOriW = core.getPageWidth(core.objID);
			pinfo.pageOriH = core.getPageHeight(core.objID);
			pagesinfo.add(pinfo);
			if (pageOriWMax < pinfo.pageOriW) {
				pageOriWMax = pinfo.pageOriW;
			}
		}
		// Fit-width scale: for example screenW 1080 and a widest page of 595 give 1.815, which
		// becomes minzoom so that pinch zoom cannot shrink below fit width.
		scale = (float) screenW / pageOriWMax;
		core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, screenW, screenH);
		core.setValue(core.objID, "", "0");
		// A new preparer starts only when none exists or the old one was interrupted; otherwise a
		// parked one is woken to prepare around page 0.
		if (sothread == null || (sothread != null && sothread.isInterrupted())) {
			sothread = new SOThread();
			sothread.setPriority(Thread.MAX_PRIORITY);
			sothread.start();
		} else {
			if (iswait == true) {
				sothread.status = SoThreadStatus.preparepage;
				synchronized (sothread) {
					sothread.notify();
				}
			}
		}
		minzoom = scale;
		computeTotalHeight();// 获取总高
		showpages = new ArrayList<ShowPageInfo>();
		temphastotalHeight = 0;
		temphasHeight = 0;
		// A document shorter than the screen is centered vertically: totalHeight 800 on screenH
		// 1920 gives a top offset of 560.
		if (totalHeight < screenH) {
			computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2, 0);
		} else {
			computeShowPageInfo(0, 0, 0, 0, 0);
		}
		computeHasHeight();
		// Records how far down the document the first screen reaches; dragPDF and startDragTimer
		// treat this value as the top limit.
		initalShowHeight = temphastotalHeight;
		// ///////////////////////////
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// The bitmap is recreated at the current surface size and attached before any draw, since
		// the core renders into it.
		bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		core.attachPageBmp(bitmap, core.objID);
		draft = true;
		int state = core.getDraftPageState(core.objID, 0);
		int i = 0;
		// Polls page 0 every 100 ms for up to 150 tries (15 s), waiting for state 2. Only a state
		// of 0 after the wait counts as failure; state 1 continues.
		while (state < 2 && i < 150) {
			try {
				Thread.sleep(100);
				i++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			state = core.getDraftPageState(core.objID, 0);
		}
		// On failure the document is closed through saveFile with an empty path, the bitmap is
		// released, and the host is told with arg1 0.
		if (state == 0) {
			busy = 0;
			drawText("准备第一页失败", holder);
			// 关闭文档
			saveFile("");
			disposeResource();
			if (myhandler != null) {
				Message msg = myhandler.obtainMessage();
				msg.what = 10001;
				msg.arg1 = 0; // 加载文档失败
				myhandler.sendMessage(msg);
			}
			return;
		}

		if (iswait == true) {
			sothread.status = SoThreadStatus.preparepage;
			synchronized (sothread) {
				sothread.notify();
			}
		}
		isopened = true;
		busy = 0;
		draw();
		// 加载文档完成后回调

		if (myhandler != null) {
			Message msg = myhandler.obtainMessage();
			msg.what = 10001;
			msg.arg1 = 1; // 加载文档成功
			myhandler.sendMessage(msg);
		}
	}

	/**
	 * Same sequence as initOpen, without the success message; mergeFile uses it after the page
	 * count changes.
	 */
	private void reInitOpen() {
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
			PageInfo pinfo = new PageInfo();
			pinfo.pageOriW = core.getPageWidth(core.objID);
			pinfo.pageOriH = core.getPageHeight(core.objID);
			pagesinfo.add(pinfo);
			if (pageOriWMax < pinfo.pageOriW) {
				pageOriWMax = pinfo.pageOriW;
			}
		}
		scale = (float) screenW / pageOriWMax;
		core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, screenW, screenH);
		core.setValue(core.objID, "", "0");
		if (sothread == null || (sothread != null && sothread.isInterrupted())) {
			sothread = new SOThread();
			sothread.setPriority(Thread.MAX_PRIORITY);
			sothread.start();
		} else {
			if (iswait == true) {
				sothread.status = SoThreadStatus.preparepage;
				synchronized (sothread) {
					sothread.notify();
				}

			}

		}
		minzoom = scale;
		computeTotalHeight();// 获取总高
		showpages = new ArrayList<ShowPageInfo>();
		temphastotalHeight = 0;
		temphasHeight = 0;
		if (totalHeight < screenH) {
			computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2, 0);
		} else {
			computeShowPageInfo(0, 0, 0, 0, 0);
		}
		computeHasHeight();
		initalShowHeight = temphastotalHeight;
		// ///////////////////////////
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		core.attachPageBmp(bitmap, core.objID);
		draft = true;
		int state = core.getDraftPageState(core.objID, 0);
		int i = 0;
		while (state < 2 && i < 150) {
			try {
				Thread.sleep(100);
				i++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			state = core.getDraftPageState(core.objID, 0);
		}
		if (state == 0) {
			busy = 0;
			drawText("准备第一页失败", holder);
			// 关闭文档
			saveFile("");
			disposeResource();
			if (myhandler != null) {
				Message msg = myhandler.obtainMessage();
				msg.what = 10001;
				msg.arg1 = 0; // 加载文档失败
				myhandler.sendMessage(msg);
			}
			return;
		}

		if (iswait == true) {
			sothread.status = SoThreadStatus.preparepage;
			synchronized (sothread) {
				sothread.notify();
			}
		}
		isopened = true;
		busy = 0;
		draw();
	}

	/**
	 * Asks the core to prepare the current page, the next three, and then the one before. For
	 * example, currPageNum 5 gives pages 5, 6, 7, 8, then 4. Pages already in state 2 are skipped.
	 * ownPageNum is copied once, so a page change during the pass is handled by SOThread's next
	 * pass.
	 */
	private void preparepage() {
		if (cancle == 1) {
			return;
		}
		ispreparepage = true;
		int ownPageNum = currPageNum;
		int state = core.getDraftPageState(core.objID, ownPageNum);
		if (cancle == 1) {
			return;
		}
		if (state != 2) {
			core.prepareDraftPage(core.objID, ownPageNum);
		}
		// drawPaged is false after a draw met an unprepared slice, so the screen is redrawn once
		// each of the first two pages is ready.
		if (drawPaged == false) {
			draw();
		}
		ownPageNum++;
		if (ownPageNum < pageNum) {
			state = core.getDraftPageState(core.objID, ownPageNum);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (state != 2) {
				core.prepareDraftPage(core.objID, ownPageNum);
			}
			if (drawPaged == false) {
				draw();
			}
		}
		ownPageNum++;
		if (ownPageNum < pageNum) {
			state = core.getDraftPageState(core.objID, ownPageNum);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (state != 2) {
				core.prepareDraftPage(core.objID, ownPageNum);
			}
		}
		ownPageNum++;
		if (ownPageNum < pageNum) {
			state = core.getDraftPageState(core.objID, ownPageNum);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (state != 2) {
				core.prepareDraftPage(core.objID, ownPageNum);
			}
		}
		// After three steps forward, minus 4 gives the page before the current one.
		ownPageNum -= 4;
		if (ownPageNum >= 0) {
			state = core.getDraftPageState(core.objID, ownPageNum);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (state != 2) {
				core.prepareDraftPage(core.objID, ownPageNum);
			}
		}
		ispreparepage = false;
	}

	/**
	 * Estimates how far down the whole document the bottom of the screen is: pages before
	 * currPageNum plus their gaps, plus each visible slice's h and oriy, plus the gaps between
	 * slices. For example, pages 1000 pixels high with pageSplit 20, currPageNum 2 and one slice
	 * with oriy 300 and h 700 give 2000 + 40 + 1000 = 3040.
	 */
	private void computeHasHeight() {
		temphastotalHeight = 0;
		for (int i = 0; i < currPageNum; i++) {
			PageInfo pinfo = pagesinfo.get(i);
			temphastotalHeight += pinfo.pageH;
		}
		// 当前页之前的页间隙
		temphastotalHeight += currPageNum * pageSplit;
		for (int i = 0; i < showpages.size(); i++) {
			ShowPageInfo sinfo = showpages.get(i);
			temphastotalHeight += sinfo.h + sinfo.oriy;
		}
		temphastotalHeight += (showpages.size() - 1) * pageSplit;
	}

	/** 计算总高度 **/
	private void computeTotalHeight() {
		// Also refreshes every page's scaled pageW and pageH, so it must run after each scale
		// change and before any layout. Three pages scaled to 1200 pixels with pageSplit 20 give
		// 3640.
		totalHeight = 0;
		for (int i = 0; i < pageNum; i++) {
			PageInfo pinfo = pagesinfo.get(i);
			pinfo.pageW = pinfo.pageOriW * scale;
			pinfo.pageH = pinfo.pageOriH * scale;
			totalHeight += pinfo.pageH;
		}
		totalHeight += pageSplit * (pageNum - 1);
	}

	/**
	 * 计算当前屏要显示的页面信息，结果追加到showpages
	 * @param orix ：经过缩放后页面相对坐标X
	 * @param oriy ：经过缩放后页面相对坐标Y
	 * @param x  ：当前显示位置X
	 * @param y  : 当前显示位置Y
	 * @param ownPageNum : 当前页面序号
	 **/
	private void computeShowPageInfo(float orix, float oriy, float x, float y, int ownPageNum) {
		// Adds the slice for ownPageNum and, in chained modes, recurses to the next page while
		// screen space is left. Callers must supply a fresh showpages and reset temphasHeight (and
		// temphasWeight for side-by-side layout) first.
		ShowPageInfo sinfo;
		switch (pageMode) {
		case SinglePage:
			sinfo = new ShowPageInfo();
			sinfo.pageIndex = ownPageNum;
			// Side-by-side layout: each slice takes either the rest of the screen width or the
			// rest of the page to the right of orix, whichever is smaller. Further pages follow
			// after a pageSplit gap, starting at orix 0, while more than pageSplit of width is
			// left.
			if (left_rigntPage) {
				sinfo.y = y;
				sinfo.oriy = oriy;
				sinfo.h = pagesinfo.get(ownPageNum).pageH < screenH ? (screenH - pagesinfo
						.get(ownPageNum).pageH) / 2 : screenH;
				sinfo.orix = orix;
				if (pagesinfo.get(ownPageNum).pageW - orix >= screenW - temphasWeight) {
					sinfo.w = screenW - temphasWeight;
					sinfo.x = x;
				} else {
					sinfo.w = pagesinfo.get(ownPageNum).pageW - orix;
					sinfo.x = x;
				}
				temphasWeight += sinfo.w;
				showpages.add(sinfo);
				// 当前屏还有空间时接着显示下一页
				if (temphasWeight < screenW - pageSplit && ownPageNum < pageNum - 1) {
					temphasWeight += pageSplit;
					computeShowPageInfo(0, oriy, sinfo.x
							+ temphasWeight, y, (ownPageNum + 1));
				}
			} else {
				// Single-slice layout: the same sizing as MultiPage, without chaining to the next
				// page.
				sinfo.w = pagesinfo.get(ownPageNum).pageW < screenW ? pagesinfo.get(ownPageNum).pageW
						: screenW;
				sinfo.orix = (sinfo.w + orix < pagesinfo.get(ownPageNum).pageW ? orix : pagesinfo
						.get(ownPageNum).pageW - sinfo.w);
				sinfo.oriy = oriy;
				sinfo.h = (pagesinfo.get(ownPageNum).pageH - oriy < (screenH - temphasHeight) ? pagesinfo
						.get(ownPageNum).pageH - oriy : (screenH - temphasHeight));
				sinfo.x = (pagesinfo.get(ownPageNum).pageW < screenW ? (screenW - pagesinfo
						.get(ownPageNum).pageW) / 2 : 0);
				sinfo.y = y;
				temphasHeight += sinfo.h + pageSplit;
				showpages.add(sinfo);
			}
			break;
		case MultiPage:
			sinfo = new ShowPageInfo();
			sinfo.pageIndex = ownPageNum;
			// Width is capped at the screen, and orix is pulled back so the slice never runs past
			// the page's right edge.
			sinfo.w = pagesinfo.get(ownPageNum).pageW < screenW ? pagesinfo.get(ownPageNum).pageW
					: screenW;
			sinfo.orix = (sinfo.w + orix < pagesinfo.get(ownPageNum).pageW ? orix : pagesinfo
					.get(ownPageNum).pageW - sinfo.w);
			sinfo.oriy = oriy;
			// Height is whatever is smaller, the page left below oriy or the screen left below the
			// slices already placed.
			sinfo.h = (pagesinfo.get(ownPageNum).pageH - oriy < (screenH - temphasHeight) ? pagesinfo
					.get(ownPageNum).pageH - oriy : (screenH - temphasHeight));
			sinfo.x = (pagesinfo.get(ownPageNum).pageW < screenW ? (screenW - pagesinfo
					.get(ownPageNum).pageW) / 2 : 0); // x
			sinfo.y = y;
			// The gap is counted as used height, so the next page starts pageSplit pixels below
			// this slice.
			temphasHeight += sinfo.h + pageSplit;
			showpages.add(sinfo);
			// 当前屏还有空间时接着显示下一页
			if (temphasHeight < screenH && ownPageNum < pageNum - 1) {
				// Later pages start at their top (oriy 0) with the same horizontal offset.
				// Example: screenH 1920, pageH 1500, oriy 1000 give a first slice 500 high; the
				// second slice starts at y 520 with height 1400, the total reaches 1940, and
				// chaining stops.
				computeShowPageInfo(orix, 0, 0, (y + sinfo.h + pageSplit), (ownPageNum + 1));
			}
			break;
		default:
			break;

		}

	}

	/********************************************************************************/

	private synchronized void dragPDF() {
		// Synchronized, and also guarded by isdragpdf, because the UI thread and the inertia Timer
		// thread both call it. A call that overlaps another returns without moving.
		if (isdragpdf == true) {
			return;
		}
		isdragpdf = true;
		// pagesinfo.size() can never be negative, so only a null list, a closed document or an
		// empty layout stops the drag here.
		if (cancle == 1 || isopened == false || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 0) {
			isdragpdf = false;
			return;
		}
		core.setValue(core.objID, "", "" + currPageNum);
		if (iswait == true) {
			sothread.status = SoThreadStatus.preparepage;
			synchronized (sothread) {
				sothread.notify();
			}
		}
		// The first visible slice is the anchor; a scroll moves its oriy, and the rest of the
		// screen is laid out again from it.
		ShowPageInfo sinfo = showpages.get(0);
		int ownPageNum = sinfo.pageIndex;
		computeHasHeight();
		float oriy = sinfo.oriy;
		float orix = sinfo.orix;
		// When the whole document fits on screen, only horizontal panning applies.
		if (totalHeight < screenH) {
			orix = orix + oldx - x;
			if (orix < 0) {
				orix = 0;
			}
		} else {
			if (distance <= 0) {
				// 翻页
				if (temphastotalHeight - distance >= totalHeight) {
					// Scrolling forward past the document's end pins the estimate to totalHeight
					// and keeps oriy, so the view stops at the bottom.
					temphastotalHeight = totalHeight;
				} else {
					// Scrolling forward moves the top of the first slice down the page by
					// -distance pixels.
					oriy = oriy - distance;
					if (oriy < 0) {
						oriy = 0;
					}
				}
				orix = orix + oldx - x;
				if (orix < 0) {
					orix = 0;
				}
				// Once the anchor's top moves past its page height, the view switches to the next
				// page at oriy 0, tells the host with 10005 and wakes the preparer. For example,
				// oriy 900, distance -150 and pageH 1000 give 1050, so the next page starts at its
				// top.
				if (currPageNum < pageNum - 1 && (sinfo.oriy - distance) >= pagesinfo.get(sinfo.pageIndex).pageH) {
					ownPageNum++;
					currPageNum = ownPageNum;
					if (myhandler != null) {
						Message msg = myhandler.obtainMessage();
						msg.what = 10005;
						msg.arg1 = currPageNum;
						myhandler.sendMessage(msg);
					}
					oriy = 0;
					core.setValue(core.objID, "", "" + currPageNum);
					if (iswait == true) {
						sothread.status = SoThreadStatus.preparepage;
						synchronized (sothread) {
							sothread.notify();
						}
					}
				}
			} else {
				// Scrolling back stops at the first-screen position recorded by initOpen.
				if (temphastotalHeight - distance <= initalShowHeight) {
					temphastotalHeight = initalShowHeight;
				} else {
					oriy = oriy - distance;
					if (oriy < 0) {
						if (ownPageNum == 0) {
							isdragpdf = false;
							return;
						}
						// Passing above the top of page 0 ends the drag; above a later page, the
						// previous page becomes the anchor with oriy set to its full height.
						ownPageNum--;
						currPageNum = ownPageNum;
						if (myhandler != null) {
							Message msg = myhandler.obtainMessage();
							msg.what = 10005;
							msg.arg1 = currPageNum;
							myhandler.sendMessage(msg);
						}
						oriy = pagesinfo.get(ownPageNum).pageH;
					}
				}
				orix = orix + oldx - x;
				if (orix < 0) {
					orix = 0;
				}

			}
		}
		// Rebuilds the layout from the new anchor position, keeping the vertical centering used
		// for short documents.
		showpages = new ArrayList<ShowPageInfo>();
		temphasHeight = 0;
		float y = 0;
		if (totalHeight < screenH) {
			y = (screenH - totalHeight) / 2;
		}
		computeShowPageInfo(orix, oriy, 0, y, ownPageNum);
		draft = true;
		draw();
		isdragpdf = false;
	}

	/**
	 * Side-by-side counterpart of dragPDF. It does something only when left_rigntPage is true,
	 * clamps vertical panning inside the current page, and moves between pages horizontally.
	 * currPageNum changes only later, when changePage runs at ACTION_UP.
	 */
	private synchronized void dragPDFSignlePage() {
		if (isdragpdf == true) {
			return;
		}
		isdragpdf = true;
		if (cancle == 1 || isopened == false || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 0) {
			isdragpdf = false;
			return;
		}
		core.setValue(core.objID, "", "" + currPageNum);
		if (iswait == true) {
			sothread.status = SoThreadStatus.preparepage;
			synchronized (sothread) {
				sothread.notify();
			}
		}
		ShowPageInfo sinfo = showpages.get(0);
		int ownPageNum = sinfo.pageIndex;
		float oriy = sinfo.oriy;
		float orix = sinfo.orix;
		if (left_rigntPage) {
			// 高度
			if (distance <= 0) {
				// distance is the change in finger y, so subtracting it moves the view down the
				// page when the finger moves up; the result is capped at pageH-screenH.
				oriy = sinfo.oriy - distance;
				// oriy 越过了最下沿
				if (oriy > pagesinfo.get(sinfo.pageIndex).pageH - screenH) {
					oriy = pagesinfo.get(sinfo.pageIndex).pageH - screenH;
				}
			} else {// 向下滑动
				oriy = sinfo.oriy - distance;
				if (oriy < 0) {
					oriy = 0;
				}
			}
			// 宽度，翻页
			orix = orix + oldx - x;
			// On page 0 a negative orix is clamped, so the view cannot scroll left past the first
			// page.
			if (ownPageNum == 0) {
				if (orix < 0) {
					orix = 0;
				}
			}
			// On later pages, scrolling left of the page start moves to the previous page,
			// counting orix from that page's width.
			if (orix < 0) { // 向前翻页
				ownPageNum--;
				orix = orix + pagesinfo.get(ownPageNum).pageW;
			}
			// On the last page, orix is capped so that the page's right edge meets the slice's
			// right edge.
			if (orix > pagesinfo.get(ownPageNum).pageW - sinfo.w
					&& ownPageNum == pageNum - 1) {
				orix = pagesinfo.get(ownPageNum).pageW - sinfo.w;
			}
			showpages = new ArrayList<ShowPageInfo>();
			temphasHeight = 0;
			float y = 0;
			if (totalHeight < screenH) {
				y = (screenH - totalHeight) / 2;
			}
			// The width accumulator is reset here because computeShowPageInfo chains side-by-side
			// pages by it.
			temphasWeight = 0;
			computeShowPageInfo(orix, oriy, 0, y, ownPageNum);
			draft = true;
			draw_left_right();
		}
		isdragpdf = false;
	}

	/**
	 * Pinch zoom for MultiPage. The new scale is the scale at gesture start times the ratio of the
	 * current finger spacing to the starting spacing, clamped to minzoom..maxzoom, and the layout
	 * is rebuilt around the new position. Passing flag false only redraws with draft cleared.
	 */
	public void zoomPDF(boolean flag, MotionEvent event) {
		if (cancle == 1) {
			busy = 0;
			return;
		}
		if (flag == false) {
			draft = flag;
			draw();
			return;
		}
		if (scale > maxzoom) {
			// 当前已经是最大比例
			return;
		}
		if (scale < minzoom) {
			// 当前已经是最小比例
			return;
		}
		float newDist = spacing(event);
		float nscale = touchInitialScale * (newDist / touchInitialSpacing);
		if (nscale > maxzoom) {
			nscale = maxzoom;
		} else if (nscale < minzoom) {
			nscale = minzoom;
		}
		// Relative change from the previous move event, used to keep the view centre in place.
		float p_nScale = nscale / scale;
		scale = nscale;
		ShowPageInfo sinfo = showpages.get(0);
		int ownPageNum = sinfo.pageIndex;
		// Page sizes and totals must be recomputed for the new scale before any position is
		// derived from them.
		computeTotalHeight();// 获取总高
		computeHasHeight();
		PageInfo pinfo = pagesinfo.get(ownPageNum);
		// Shifts the origin by half of the growth in size so the zoom centres on the screen. For
		// example, p_nScale 1.2, sinfo.oriy 500 and screenH 2000 give oriy = 600 + 200 = 800.
		float orix = sinfo.orix + (sinfo.w * p_nScale - screenW) / 2;
		float oriy = sinfo.oriy * p_nScale + (screenH * p_nScale - screenH) / 2;
		// When zooming in, a top that passes the page's end moves to the top of the next page.
		if (p_nScale >= 1) {
			if (oriy > pinfo.pageH) {
				oriy = 0;
				currPageNum = ownPageNum + 1;
			}
		} else {
			if (ownPageNum == pageNum - 1
					&& oriy > pagesinfo.get(ownPageNum).pageH - screenH) {
				oriy = pagesinfo.get(ownPageNum).pageH - screenH;
			}
			// When zooming out, a negative top moves into the previous page, including the gap, or
			// is clamped to 0 on page 0.
			if (oriy < 0) {
				if (ownPageNum > 0) {
					ownPageNum--;
					currPageNum = ownPageNum;
					oriy = pagesinfo.get(ownPageNum).pageH + oriy
							+ pageSplit;
				} else {
					currPageNum = 0;
					oriy = 0;
				}
			}
		}
		float y = 0;
		if (totalHeight < screenH) {
			y = (screenH - totalHeight) / 2;
		}
		showpages = new ArrayList<ShowPageInfo>();
		temphasHeight = 0;
		computeShowPageInfo(orix, oriy, 0, y, currPageNum);
		this.draft = flag;
		draw();
	}


	/**
	 * Pinch zoom for SinglePage. It adjusts the first slice in place rather than rebuilding the
	 * layout, and ends with draw, not draw_left_right.
	 */
	public void zoomPDFSinglePDF(boolean flag, MotionEvent event) {
		if (cancle == 1) {
			busy = 0;
			return;
		}
		if (flag == false) {
			draft = flag;
			draw_left_right();
			return;
		}
		if (scale > maxzoom) {
			// 当前已经是最大比例
			return;
		}
		if (scale < minzoom) {
			// 当前已经是最小比例
			return;
		}
		float newDist = spacing(event);
		float nscale = touchInitialScale * (newDist / touchInitialSpacing);
		if (nscale > maxzoom) {
			nscale = maxzoom;
		} else if (nscale < minzoom) {
			nscale = minzoom;
		}
		// The same centering idea as zoomPDF, applied to the screen size; when shrinking, the
		// first slice snaps to the bottom right of the current page.
		float p_nScale = nscale / scale;
		scale = nscale;
		computeTotalHeight();// 获取总高
		computeHasHeight();

		ShowPageInfo sinfo = showpages.get(0);
		float y = sinfo.y;
		// left
		sinfo.orix = sinfo.orix + (screenW * p_nScale - screenW) / 2;
		sinfo.oriy = sinfo.oriy + (screenH * p_nScale - screenH) / 2;
		// 高
		if (screenH * p_nScale < screenH) {
			// 将最底端放在最底
			sinfo.oriy = pagesinfo.get(currPageNum).pageH - screenH;
		}
		// 宽
		if (screenW * p_nScale < screenW) {
			// 将最右侧放在最右
			sinfo.orix = pagesinfo.get(currPageNum).pageW - screenW;
		}
		sinfo.y = y;// 保持当前的y不动
		this.draft = flag;
		draw();
	}

	/**
	 * Fills the whole surface with gray.
	 */
	private void drawClose() {
		Canvas canvas = null;
		synchronized (holder) {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.GRAY);
			}
		}
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	private void drawText(String Display, SurfaceHolder holder) {
		// lockCanvas returns null when the surface is not available, so messages sent before the
		// surface exists are dropped. An empty message only clears the surface to white.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		synchronized (holder) {
			canvas.drawColor(Color.WHITE);
			if (!(Display == null || Display.equals(""))) {
				// 设置画笔
				Paint p = new Paint();
				p.setTextAlign(Paint.Align.CENTER);
				p.setAlpha(100);
				p.setTextSize(60);
				canvas.drawText(Display, canvas.getWidth() / 2,
						canvas.getHeight() / 2, p);
			}
		}
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Copies the bitmap shifted by the latest finger movement (y - oldy), then draws page gaps and
	 * the page label on top.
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
				canvas.drawBitmap(bitmap, 0, y - oldy, clfPaint);// 跟着y变
				// 绘制分割线！
				Paint p = new Paint();
				p.setStrokeWidth(pageSplit);
				p.setColor(Color.GRAY);
				for (int i = 0; i < showpages.size(); i++) {
					ShowPageInfo sinfo = showpages.get(i);
					if (sinfo.y + sinfo.h < screenH) {
						canvas.drawLine(sinfo.x, sinfo.y + sinfo.h, sinfo.x + sinfo.w,
								sinfo.y + sinfo.h, p);
					}
				}
				// 绘制页码
				if (needDrawPageNum) {
					String strPageNum = (currPageNum + 1) + "/" + pageNum;
					p.setAntiAlias(true);
					p.setColor(Color.DKGRAY);
					canvas.drawRect(0, 100, p.measureText(strPageNum) + 10, 125, p);
					p.setColor(Color.WHITE);
					p.setTextSize(18);
					canvas.drawText(strPageNum, 10, 120, p);
				}
			}
		}
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Two stages under the view's lock: first the core renders each visible slice into bitmap,
	 * then bitmap is copied to the surface with the overlays. isdrawing turns away overlapping
	 * calls, and busy and isdrawing are cleared on every exit after they are set.
	 */
	private void draw() {
		synchronized (this) {
			if (isdrawing == true) {
				return;
			}
			busy = 1;
			// Nothing is drawn before initOpen finishes, after a cancel, or once the bitmap is
			// recycled.
			if (cancle == 1 || isopened == false || bitmap == null
					|| bitmap.isRecycled() == true || showpages == null
					|| showpages.size() < 1) {
				busy = 0;
				return;
			}
			Paint p;
			int state;
			Canvas bcanvas = null;
			bcanvas = new Canvas(bitmap);
			p = new Paint();
			p.setStrokeWidth(pageSplit);
			isdrawing = true;
			boolean alldraw = true;
			for (int i = 0; i < showpages.size(); i++) {
				if (cancle == 1) {
					busy = 0;
					isdrawing = false;
					return;
				}
				ShowPageInfo sinfo = showpages.get(i);
				state = core.getDraftPageState(core.objID, sinfo.pageIndex);
				// A state above 0 means the core has this page ready enough to draw.
				if (state > 0) {
					if (totalHeight < screenH && i == 0) {
						bcanvas.drawColor(Color.GRAY);// 用灰色填充缝隙
					}
					core.gotoPage(core.objID, sinfo.pageIndex);
					// Slices with a negative origin are not rendered; the int casts truncate
					// toward zero, so origins between -1 and 0 still count as 0.
					if ((int) sinfo.orix >= 0 && (int) sinfo.oriy >= 0) {
						core.setAndroidPageInfo(core.objID, scale, scale,
								(int) sinfo.orix, (int) sinfo.oriy, (int) sinfo.w,
								(int) sinfo.h);
						// 补上空白
						Paint pclf = new Paint();
						// A gray band across the whole width for this slice's rows covers the
						// margins beside pages narrower than the screen before the core paints the
						// page at (x, y).
						pclf.setColor(Color.GRAY);
						bcanvas.drawRect(0, (int) (sinfo.y),
								screenW, (int) sinfo.y + (int) sinfo.h, pclf);
						core.drawDraftPageEx(core.objID, (int) (sinfo.x),
								(int) (sinfo.y));
					}
				} else {
					// An unprepared page is painted white to the bottom right of the screen, and
					// drawPaged is cleared so that preparepage redraws once the page is ready.
					alldraw = false;
					p.setColor(Color.WHITE);
					bcanvas.drawRect(sinfo.x, sinfo.y, screenW, screenH, p);
					// 设置画笔
					Paint paint = new Paint();
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setAlpha(100);
					paint.setTextSize(60);
					bcanvas.drawText("", bcanvas.getWidth() / 2, (screenH - sinfo.y) / 2, paint);
				}
				// 绘制分割线！
				if (sinfo.y + sinfo.h < screenH && sinfo.pageIndex < pageNum - 1) {
					// Gap lines sit below every page except the last; below the last page the rest
					// of the screen is filled gray.
					p.setColor(Color.GRAY);

					// ///////////////////////////////////////////////////////////
					bcanvas.drawLine(sinfo.x
							, sinfo.y + sinfo.h
							, sinfo.x + sinfo.w
							, sinfo.y + sinfo.h, p);
				}
				// 绘制其他区域
				if (sinfo.y + sinfo.h < screenH && sinfo.pageIndex == pageNum - 1) {
					p.setColor(Color.GRAY);
					bcanvas.drawRect(0, sinfo.y + sinfo.h, screenW, screenH, p);
				}
			}
			if (alldraw == false) {
				drawPaged = false;
			}
			if (cancle == 1) {
				busy = 0;
				isdrawing = false;
				return;
			}
			Canvas canvas = null;
			try {
				// The surface lock is released in finally, so an exception while drawing cannot
				// keep the canvas locked.
				canvas = holder.lockCanvas();
				synchronized (holder) {
					if (canvas != null) {
						// With a background set, the bitmap is repainted white plus the background
						// scaled to screen width, and, when enabled, the chaoxie text in 160-pixel
						// type near the centre.
						if (isSetbackGround && background != null) {
							core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
							Matrix matrix = new Matrix();
							bcanvas = new Canvas(bitmap);
							float scaleWidth = ((float) screenW / background.getWidth());
							matrix.setScale(scaleWidth, scaleWidth);
							bcanvas.drawColor(Color.WHITE);
							bcanvas.drawBitmap(background, matrix, null);
							if (isChaoxie && !chaoxieContent.equals("")) {
								// 设置画笔
								Paint paint = new Paint();
								paint.setAlpha(100);
								paint.setTextSize(160);
								bcanvas.drawText(chaoxieContent, bitmap.getWidth() / 2 - 80, bitmap.getHeight() / 2 + 40, paint);
							}
						}
						// Translucent mode lays a white wash of alpha 200 over the bitmap.
						if (enableTranslate) {
							core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
							bcanvas = new Canvas(bitmap);
							bcanvas.drawARGB(200, 0xFF, 0xFF, 0xFF);
						}
						// In alpha mode the surface is cleared to transparent first, so earlier
						// frames do not show through the semi-transparent copy.
						if (isAlpha) {
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						}
						canvas.drawBitmap(bitmap, 0, 0, clfPaint);
						// 绘制页码
						if (needDrawPageNum) {
							// The label reads current page over total, one-based, for example
							// 3/10, on a dark strip 100..125 pixels from the top.
							String strPageNum = (currPageNum + 1) + "/" + pageNum;
							p.setAntiAlias(true);
							p.setColor(Color.DKGRAY);
							canvas.drawRect(0, 100, p.measureText(strPageNum) + 30, 125, p);
							p.setColor(Color.WHITE);
							p.setTextSize(18);
							canvas.drawText(strPageNum, 10, 120, p);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 确保释放画布
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			busy = 0;
			isdrawing = false;
		}
	}

	/**
	 * Side-by-side version of draw. The gray band covers only the slice plus a pageSplit-wide
	 * strip to its left, gap lines are vertical at each slice's right edge, and the surface is not
	 * cleared for alpha mode.
	 */
	private void draw_left_right() {
		synchronized (this) {
			if (isdrawing == true) {
				return;
			}
			busy = 1;
			if (cancle == 1 || isopened == false || bitmap == null
					|| bitmap.isRecycled() == true || showpages == null
					|| showpages.size() < 1) {
				busy = 0;
				return;
			}
			Paint p;
			int state;
			Canvas bcanvas = null;
			bcanvas = new Canvas(bitmap);
			p = new Paint();
			p.setStrokeWidth(pageSplit);
			isdrawing = true;
			boolean alldraw = true;
			for (int i = 0; i < showpages.size(); i++) {
				if (cancle == 1) {
					busy = 0;
					isdrawing = false;
					return;
				}
				ShowPageInfo sinfo = showpages.get(i);
				state = core.getDraftPageState(core.objID, sinfo.pageIndex);
				if (state > 0) {
					if (totalHeight < screenH && i == 0) {
						bcanvas.drawColor(Color.GRAY);// 用灰色填充缝隙
					}
					core.gotoPage(core.objID, sinfo.pageIndex);
					if ((int) sinfo.orix >= 0 && (int) sinfo.oriy >= 0) {
						core.setAndroidPageInfo(core.objID, scale, scale,
								(int) sinfo.orix, (int) sinfo.oriy, (int) sinfo.w,
								(int) sinfo.h);
						// 补上空白
						Paint pclf = new Paint();
						pclf.setColor(Color.GRAY);
						bcanvas.drawRect((int) (sinfo.x) - pageSplit, (int) (sinfo.y),
								(int) (sinfo.x + sinfo.w), (int) (sinfo.y + sinfo.h), pclf);
						core.drawDraftPageEx(core.objID, (int) (sinfo.x),
								(int) (sinfo.y));
					}
				} else {
					alldraw = false;
					p.setColor(Color.WHITE);
					bcanvas.drawRect(sinfo.x, sinfo.y, screenW, screenH, p);
					// 设置画笔
					Paint paint = new Paint();
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setAlpha(100);
					paint.setTextSize(60);
					bcanvas.drawText("", bcanvas.getWidth() / 2, (screenH - sinfo.y) / 2, paint);
				}
				// 绘制分割线！
				if (sinfo.x + sinfo.w < screenW && sinfo.pageIndex < pageNum - 1) {
					p.setColor(Color.GRAY);
					bcanvas.drawLine(sinfo.x + sinfo.w, 0, sinfo.x + sinfo.w, screenH, p);
				}
			}
			if (alldraw == false) {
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
							bcanvas = new Canvas(bitmap);
							float scaleWidth = ((float) screenW / background.getWidth());
							matrix.setScale(scaleWidth, scaleWidth);
							bcanvas.drawColor(Color.WHITE);
							bcanvas.drawBitmap(background, matrix, null);
							if (isChaoxie && !chaoxieContent.equals("")) {
								// 设置画笔
								Paint paint = new Paint();
								paint.setAlpha(100);
								paint.setTextSize(160);
								bcanvas.drawText(chaoxieContent, bitmap.getWidth() / 2 - 80, bitmap.getHeight() / 2 + 40, paint);
							}
						}
						if (enableTranslate) {
							core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
							bcanvas = new Canvas(bitmap);
							bcanvas.drawARGB(200, 0xFF, 0xFF, 0xFF);
						}
						canvas.drawBitmap(bitmap, 0, 0, clfPaint);
						// 绘制页码
						if (needDrawPageNum) {
							String strPageNum = (currPageNum + 1) + "/" + pageNum;
							p.setAntiAlias(true);
							p.setColor(Color.DKGRAY);
							canvas.drawRect(0, 100, p.measureText(strPageNum) + 30, 125, p);
							p.setColor(Color.WHITE);
							p.setTextSize(18);
							canvas.drawText(strPageNum, 10, 120, p);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 确保释放画布
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			busy = 0;
			isdrawing = false;
		}
	}

	/**
	 * Distance in pixels between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		// 两个触点之间的距离
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Maps platform pressure to the range 1..1023 by multiplying by 1024, truncating and clamping:
	 * 0.5 gives 512, 0 gives 1, and 1.0 gives 1024, which becomes 1023.
	 */
	private int getPressure(float modePressure) {
		int iPressureMax = 1023;
		int pressure = (int) (modePressure * 1024);
		if (pressure < 1)
			pressure = 1;
		else if (pressure > iPressureMax)
			pressure = iPressureMax;
		return pressure;
	}

	private int getPressure(MotionEvent event) {
		float modePressure = event.getPressure(0);
		return getPressure(modePressure);
	}

	/**
	 * Passes one point to the core, then copies the whole bitmap to the surface when the core
	 * reports a non-empty changed rectangle. Callers use phase 0 for writing, 2 for erasing and 1
	 * when the tool lifts.
	 */
	private void drawPen(float x, float y, int iPenPhase, int pressure) {
		Rect destRect = new Rect();
		int[] rect = this.core.drawPen(core.objID, iPenPhase, x, y, pressure);
		// While recording, phase 0 starts a new point list and phase 1 keeps it in signDatas if it
		// has points; the points themselves are added in drawPenHistoryAll.
		if (isRecordSignData) {
			if (iPenPhase == 0) {
				signData = new ArrayList<String>();
			} else if (iPenPhase == 1) {
				if (signData != null && signData.size() > 0) {
					signDatas.add(signData);
				}
			}
		}
		// No rectangle or an empty rectangle means nothing changed on screen, so the surface is
		// not locked.
		if (rect == null || rect.length != 4) {
			return;
		} else {
			destRect.left = rect[0];
			destRect.top = rect[1];
			destRect.right = rect[2];
			destRect.bottom = rect[3];
		}
		if (destRect.isEmpty()) {
			return;
		}
		Rect srcRect = new Rect(destRect);
		Canvas canvas = null;
		try {
			// //////////////////
			canvas = holder.lockCanvas();
			synchronized (holder) {
				if (canvas != null) {
					if (isAlpha) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					}
					canvas.drawBitmap(bitmap, 0, 0, clfPaint);
					// 绘制页码
					if (needDrawPageNum) {
						Paint p = new Paint();
						String strPageNum = (currPageNum + 1) + "/" + pageNum;
						p.setAntiAlias(true);
						p.setColor(Color.DKGRAY);
						canvas.drawRect(0, 100, p.measureText(strPageNum) + 30, 125, p);
						p.setColor(Color.WHITE);
						p.setTextSize(18);
						canvas.drawText(strPageNum, 10, 120, p);
					}
				}
			}
			// /////////////////////////
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void addSeal(float x, float y) {
		// Uses the latest touch position in the x and y fields and converts it with getPageXY,
		// which works from the page and slice stored by the last hasNode call.
		int[] point = getPageXY(this.x, this.y);
		int destX = point[0];
		int destY = point[1];
		int ownPageNum = currPageNum;
		// The page that receives the seal is the one whose slice contains the lift point, or
		// currPageNum when the point falls in a gap.
		for (int i = 0; i < showpages.size(); i++) {
			ShowPageInfo sinfo = showpages.get(i);
			float tempY1 = sinfo.y;
			float tempY2 = sinfo.y + sinfo.h;
			if (this.y > tempY1 && this.y < tempY2) {
				ownPageNum = sinfo.pageIndex;
				break;
			}
		}
		core.addSealNew(ownPageNum, destX, destY, this.sealPath, this.pfxPath, this.pfxPwd,
				"", this.sealMode);
	}

	/**
	 * Starts inertial scrolling after a fling in MultiPage mode. Nothing happens without velocity
	 * data or when the view is already at the bottom or at the first-screen position.
	 */
	private void startDragTimer() {
		/** 判断如果没有记录点 **/
		if (vt == null) {
			return;
		}
		/** 已到底部时不做惯性滑动 **/
		if (temphastotalHeight >= totalHeight) {
			return;
		}
		/** 已到顶部时不做惯性滑动 **/
		if (temphastotalHeight <= initalShowHeight) {
			return;
		}
		// Velocity is measured in pixels per 200 ms, so the 500 threshold is 2500 pixels per
		// second.
		vt.computeCurrentVelocity(200);
		float yspeed = vt.getYVelocity();
		// Finger moving down (positive speed) gives positive distance, which scrolls back toward
		// earlier pages, following the finger.
		if (Math.abs(yspeed) > 500) {
			// 下拉
			if (yspeed >= 0) {
				drag_flag = 1;
			}
			// 上提
			else {
				drag_flag = -1;
			}
			drag_distance = 80;
			time_dragCount = time_dragCountInit;
			// Ticks every 5 ms on the Timer's thread for at most 200 ticks; each step is 0.98
			// times the previous one, starting from 78.4. The 200-tick limit is reached before the
			// step drops below 1 (80 * 0.98^200 is about 1.4), for about 3850 pixels of travel in
			// total.
			timer_drag = new Timer();
			timer_drag.schedule(new TimerTask() {
				public void run() {
					// On the last tick distance is reset to 0 so that a later dragPDF call does
					// not repeat the final step.
					if (time_dragCount <= 0 || drag_distance < 1) {
						timer_drag.cancel();
						distance = 0;
					} else {
						drag_distance *= 0.98F;
						distance = drag_distance * drag_flag;
						time_dragCount--;
						switch (DJContentView.this.pageMode) {
						case MultiPage:
							dragPDF();
							break;
						case SinglePage:
							dragPDFSignlePage();
							break;
						default:
							break;
						}
					}
				}
			}, 0, 5);
		}
	}

	/**
	 * Sends every historical sample in a stylus MOVE event to the core in order, so fast strokes
	 * keep all their points. It stops at the first sample below the screen's bottom edge without
	 * updating the surface.
	 */
	private void drawPenHistoryAll(MotionEvent event, int iPenPhase) {
		int Top = 0;
		int left = 0;
		int right = 0;
		int bottom = 0;
		int historySize = event.getHistorySize();
		// The samples are fed before the copy to the surface, so one screen update covers the
		// whole batch.
		for (int i = 0; i < historySize; i++) {
			float x = event.getHistoricalX(i);
			float y = event.getHistoricalY(i);
			if (y > screenH) {
				return;
			}
			float pressure = event.getHistoricalPressure(i);
			int[] rect = this.core.drawPen(core.objID, iPenPhase, x, y, getPressure(pressure));
			if (isRecordSignData) {
				int pressures = getPressure(pressure);
				long time = System.currentTimeMillis();
				// Recorded points are screen pixels with pressure and wall-clock milliseconds, for
				// example 120,340,512,<millis>.
				signData.add((int) x + "," + (int) y + "," + pressures + "," + time);
			}
			if (rect == null || rect.length != 4) {
				continue;
			} else {
				if (left == -1) {
					left = rect[0];
				} else {
					if (left > rect[0]) {
						left = rect[0];
					}
				}
				if (Top == -1) {
					Top = rect[1];
				} else {
					if (Top > rect[1]) {
						Top = rect[1];
					}
				}
				if (right == -1) {
					right = rect[2];
				} else {
					if (right < rect[2]) {
						right = rect[2];
					}
				}
				if (bottom == -1) {
					bottom = rect[3];
				} else {
					if (bottom < rect[3]) {
						bottom = rect[3];
					}
				}
			}
		}
		// The changed rectangle only decides whether the surface is updated; the whole bitmap is
		// copied.
		Rect destRect = new Rect(left, Top, right, bottom);
		if (destRect.isEmpty()) {
			return;
		}
		Rect srcRect = new Rect(destRect);
		Canvas canvas = null;
		try {
			// //////////////////
			canvas = holder.lockCanvas();
			synchronized (holder) {
				if (canvas != null) {
					if (isAlpha) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					}
					canvas.drawBitmap(bitmap, 0, 0, clfPaint);
					// 绘制页码
					if (needDrawPageNum) {
						Paint p = new Paint();
						String strPageNum = (currPageNum + 1) + "/" + pageNum;
						p.setAntiAlias(true);
						p.setColor(Color.DKGRAY);
						canvas.drawRect(0, 100, p.measureText(strPageNum) + 30, 125, p);
						p.setColor(Color.WHITE);
						p.setTextSize(18);
						canvas.drawText(strPageNum, 10, 120, p);
					}
				}
			}
		} finally {
			// 确保释放画布
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/** 业务函数 ******************************************************* **/

	private int downPageNum;// 按下时的页坐标
	/**
	 * Latest touch position, updated at the start of every onTouchEvent; many helpers read these
	 * fields instead of their parameters.
	 */
	private float x, y; // 移动到的点
	private float oldx, oldy;// 上一次的x和y
	private float minzoom;// 最小缩放比例(以完整显示为界限)
	private float totalHeight;// 全部界面高度和
	/**
	 * Compared with totalHeight and initalShowHeight to decide whether scrolling and inertia may
	 * continue.
	 */
	private float temphastotalHeight;// 当前展示的最下底页相对
	private float initalShowHeight;// 首展示的最下底页相对
	/**
	 * Surface size from surfaceChanged; the layout and the bitmap both depend on it.
	 */
	private int screenW;
	private int screenH;
	private int pageNum;
	private Timer timer_drag;
	private int time_dragCount;
	/**
	 * One-shot timer for the delayed pen-lift message; b_t_hand is true while one is pending, so a
	 * new down or lift cancels it first.
	 */
	private Timer t_hand;
	private boolean b_t_hand = false;
	/**
	 * Minimum and maximum note sizes in screen terms that insertNote converts to page units.
	 */
	private int defalutNodeW = 200;
	private int defalutNodeH = 100;
	private int defalutNodeHMax = 280;

	/**
	 * Routes each touch by currAction and tool type. Events are consumed but ignored until a
	 * document is laid out, and with gestures disabled, finger events are refused (returns false).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isopened == false || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 0) {
			return true;
		}
		int pointerCount = event.getPointerCount();
		int action = event.getAction();
		// 点击设备类型：1：手指；2：笔；3：鼠标；4：橡皮
		fingerType = event.getToolType(0);
		if (!allowGesture && fingerType == 1) {
			return false;
		}
		// temx keeps the position from two events back, because oldx is about to take the previous
		// event's x; the SinglePage lift code uses it for swipe direction.
		float temx = oldx;
		float temy = oldy;
		oldx = x;
		oldy = y;
		x = event.getX();
		y = event.getY();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			/** 归零 **/
			time_dragCount = 0;
			// A new touch stops any inertial scroll.
			if (timer_drag != null) {
				timer_drag.cancel();
			}
			System.gc();
			/** 取消待发的抬笔回调 **/
			if (b_t_hand) {
				t_hand.cancel();
			}
			/** 橡皮 **/
			if (fingerType == 4) {
				// An eraser tool switches to ERASER for this gesture only, and the lift handler
				// restores the stored action.
				oldCurrAction = currAction;
				currAction = OperType.ERASER;
			}
			// A stylus touching down while ZOOM was entered from WRITE goes straight back to
			// writing.
			if (fingerType == 2 && currAction == OperType.ZOOM && oldCurrAction == OperType.WRITE) {
				currAction = OperType.WRITE;
				oldCurrAction = OperType.NONE;
			}

			switch (currAction) {
			case OperType.NONE:
				// Velocity tracking starts at down so that the lift handler can decide on inertia.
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
			// 橡皮擦
			case OperType.ERASER: {
				// Finds the slice under the finger as hasNode does, and falls back to the last
				// slice in a gap.
				int ownPageNum = currPageNum;
				int token;
				for (token = 0; token < showpages.size(); token++) {
					ShowPageInfo sinfo = showpages.get(token);
					float tempY1 = sinfo.y;
					float tempY2 = sinfo.y + sinfo.h;
					if (this.y > tempY1 && this.y < tempY2) {
						ownPageNum = sinfo.pageIndex;
						break;
					}
				}
				if (token >= showpages.size()) {
					token = showpages.size() - 1;
				}
				core.gotoPage(core.objID, ownPageNum);
				ShowPageInfo sinfo = showpages.get(token);
				// The Ex variant also gives the slice's screen position, so the core can map
				// screen points of the stroke to page units.
				core.setAndroidPageInfoEx(core.objID, scale, scale, (int) sinfo.orix,
						(int) sinfo.oriy, (int) sinfo.w, (int) sinfo.h, (int) sinfo.x,
						(int) sinfo.y);
				drawPen(x, y, 2, 0);
				break;
			}
			/** 手写 **/
			case OperType.WRITE:
				oldCurrAction = currAction;
				// A stylus always writes; a finger writes only when finger writing is enabled and
				// otherwise starts a pan.
				if (fingerType == 2 || this.isUseFingerWrite) {
					int ownPageNum = currPageNum;
					int token;
					for (token = 0; token < showpages.size(); token++) {
						ShowPageInfo sinfo = showpages.get(token);
						float tempY1 = sinfo.y;
						float tempY2 = sinfo.y + sinfo.h;
						if (this.y > tempY1 && this.y < tempY2) {
							ownPageNum = sinfo.pageIndex;
							break;
						}
					}
					if (token >= showpages.size()) {
						token = showpages.size() - 1;
					}
					core.gotoPage(core.objID, ownPageNum);
					ShowPageInfo sinfo = showpages.get(token);
					core.setAndroidPageInfoEx(core.objID, scale, scale,
							(int) sinfo.orix, (int) sinfo.oriy, (int) sinfo.w,
							(int) sinfo.h, (int) sinfo.x, (int) sinfo.y);
					drawPen(x, y, 0, getPressure(event));
				} else if (fingerType == 1) {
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
			case OperType.SEAL:
				break;
			case OperType.TEXT:
			case OperType.EDITTEXT: {
				oldCurrAction = currAction;
				hasNode((int) x, (int) y);
				break;
			}
			case OperType.POPWRITE:
				break;
			case OperType.AMPLIFYWRITE:
				break;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Moves with more than two pointers are ignored.
			if (pointerCount > 2) {
				return true;
			}
			switch (currAction) {
			/** 无手势 **/
			case OperType.NONE: {
				if (vt != null) {
					vt.addMovement(event);
				}
				// For example, a finger moving from y 800 to 780 gives distance -20, which scrolls
				// 20 pixels toward later pages.
				distance = this.y - oldy;
				switch (pageMode) {
				case MultiPage:
					dragPDF();
					break;
				case SinglePage:
					dragPDFSignlePage();
					break;
				default:
					break;

				}
				break;
			}
			/** 拖拽 **/
			case OperType.DRAG: {
				if (vt != null) {
					vt.addMovement(event);
				}
				distance = this.y - oldy;
				switch (pageMode) {
				case MultiPage:
					dragPDF();
					break;
				case SinglePage:
					dragPDFSignlePage();
					break;
				default:
					break;

				}
				break;
			}
			/** 缩放 **/
			case OperType.ZOOM:
				if (pointerCount == 2 && this.pageMode == PageMode.MultiPage) {
					zoomPDF(true, event);
				} else if (pointerCount == 2 && this.pageMode == PageMode.SinglePage) {
					zoomPDFSinglePDF(true, event);
				}
				break;
			/** 橡皮 **/
			case OperType.ERASER:
				drawPen(x, y, 2, getPressure(event));
				break;
			/** 手写 **/
			case OperType.WRITE: {
				// 笔类型
				if (fingerType == 2) {
					// A stylus goes through the history batch; a finger draws only the current
					// point.
					drawPenHistoryAll(event, 0);
				} else if (this.isUseFingerWrite) {
					drawPen(x, y, 0, getPressure(event));
					//手指拖拽
				} else {
					if (vt != null) {
						vt.addMovement(event);
					}
					distance = this.y - oldy;
					switch (pageMode) {
					case MultiPage:
						dragPDF();
						break;
					case SinglePage:
						dragPDFSignlePage();
						break;
					default:
						break;

					}
				}
				break;
			}
			case OperType.SEAL:
				// 加印不在这动作
				break;
			case OperType.TEXT:
			case OperType.EDITTEXT: {
				/** 移动了就不再进行长按判断 **/
				if (!currNodeName.equals("")
						&& currNodeType == 10) {
					// Moving more than TOUCH_SLOP (20 pixels) from the down point before the long
					// press fires cancels the long press.
					if (isLongPress || !isMoved) {
						float dx = mLastMotionX - this.x;
						float dy = mLastMotionY - this.y;
						//判断移动是否超出范围
						if (!isLongPress
								&& (Math.abs(dx) > TOUCH_SLOP
								|| Math.abs(dy) > TOUCH_SLOP)) {
							isMoved = true;
							removeCallbacks(mLongPressRunnable);
						}
					}
				}
				break;
			}
			case OperType.POPWRITE:
				break;
			case OperType.AMPLIFYWRITE:
				break;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			switch (currAction) {
			case OperType.NONE: {
				float tempdownx = x - downx;
				float tempdowny = y - downy;
				// Horizontal page turn: MultiPage mode with the option enabled, horizontal travel
				// of more than half the screen width and vertical travel of at most 200. With
				// screenW 1080, a swipe of -600 goes to the next page. 10005 is sent even when no
				// turn happened at the first or last page.
				if (this.allowHorizontalTrunPage && this.pageMode == PageMode.MultiPage && Math.abs(tempdownx) > screenW / 2 && Math.abs(tempdowny) <= 200) {
					if (tempdownx > 0 && this.currPageNum > 0) { //上一页
						changePage(-1);
					} else if (tempdownx < 0 && this.currPageNum < pageNum - 1) {//下一页
						changePage(1);
					}
					if (myhandler != null) {
						Message msg = myhandler.obtainMessage();
						msg.what = 10005;
						msg.arg1 = currPageNum;
						myhandler.sendMessage(msg);
					}
				} else {
					if (this.pageMode == PageMode.MultiPage) {
						startDragTimer();
					} else if (this.pageMode == PageMode.SinglePage) {
						// Side-by-side snap: the swipe direction comes from the position two
						// events back.
						float tempdelx = temx - x; //向左滑动为正值
						if (left_rigntPage) {
							if (tempdelx > 0) { //向左移动
								// 显示下一页
								if (showpages.size() > 1) {
									// When the next page shows more than a third of the screen
									// width, the view turns to it; otherwise it settles with the
									// current page's right edge at the screen edge.
									if (showpages.get(1).w > screenW / 3 && this.currPageNum < pageNum - 1) {

										System.out.println("aaaaaaaaaaaa");
										this.changePage(1);
										if (myhandler != null) {
											Message msg = myhandler.obtainMessage();
											msg.what = 10005;
											msg.arg1 = currPageNum;
											myhandler.sendMessage(msg);
										}
									} else { // 下一页露出不足屏幕1/3，停在当前页右侧
										System.out.println("bbbbbbbbbbbb");
										computeShowPageInfo(
												pagesinfo.get(
														currPageNum).pageW
														- screenW,
												showpages.get(0).oriy, 0, 0, currPageNum);
										draft = true;
										draw();
									}
								}
							} else if (temx - x < 0) { //向右移动
								if (showpages.size() > 1) {
									// Swiping right turns back when the current page shows more
									// than a third of the width; otherwise the view returns to the
									// start of the current page.
									if (showpages.get(0).w > screenW / 3 && this.currPageNum > 0) {
										this.changePage(-1);
										if (myhandler != null) {
											Message msg = myhandler.obtainMessage();
											msg.what = 10005;
											msg.arg1 = currPageNum;
											myhandler.sendMessage(msg);
										}
									} else { // 当前页露出不足屏幕1/3，回到当前页开头
										System.out.println("ddddddddddddddd");
										computeShowPageInfo(
												0,
												0,
												0,
												0,
												currPageNum);
										draft = true;
										draw();
									}
								}

							}
						}

					}
				}
				break;
			}
			// 拖拽不处理
			case OperType.DRAG: {
				break;
			}
			// 缩放结束，恢复之前的动作
			case OperType.ZOOM: {
				// The end of a pinch restores the action saved before it, which the WRITE, TEXT
				// and EDITTEXT down handlers store, and wakes the preparer for the new scale.
				currAction = oldCurrAction;
				oldCurrAction = OperType.NONE;
				if (iswait == true) {
					sothread.status = SoThreadStatus.preparepage;
					synchronized (sothread) {
						sothread.notify();
					}
				}
				break;
			}
			// 橡皮
			case OperType.ERASER: {
				drawPen(x, y, 1, 0);
				if (fingerType == 4) {
					currAction = oldCurrAction;
					oldCurrAction = OperType.NONE;
				}
				break;
			}
			// 手写状态
			case OperType.WRITE: {
				// The pen lift ends the stroke in the core; a finger in pan mode instead ends with
				// a page turn or inertia.
				if (fingerType == 2 || this.isUseFingerWrite) {
					drawPen(x, y, 1, 0);
				} else {
					//手指拖拽
					if (fingerType == 1 && !this.isUseFingerWrite) {
						float tempdownx = x - downx;
						float tempdowny = y - downy;
						if (this.allowHorizontalTrunPage && this.pageMode == PageMode.MultiPage && Math.abs(tempdownx) > screenW / 2 && Math.abs(tempdowny) <= 200) {
							if (tempdownx > 0) { //上一页
								changePage(-1);
							} else {//下一页
								changePage(1);
							}
						} else {
							startDragTimer();
						}

					}
				}
				if (b_t_hand) {
					t_hand.cancel();
				}
				// 用定时器去定时发回调
				t_hand = new Timer();
				// Sends what = viewNo up_time_togethand ms after the lift, so a host with several
				// views learns which one was written; a new touch down cancels it first.
				t_hand.schedule(new TimerTask() {
					public void run() {
						if (myhandler != null) {
							Message msg = new Message();
							msg.what = viewNo; // 信息的内容;
							myhandler.sendMessage(msg);
						}
						/* 发送结束，归零 */
						t_hand.cancel();
						b_t_hand = false;
					}
				}, up_time_togethand);
				b_t_hand = true;
				break;
			}
			// 加印直接处理
			case OperType.SEAL:
				// The seal goes on the lift point using the parameters stored by
				// addSeal(String...), and the view then drops back to NONE mode.
				addSeal(x, y);
				currAction = OperType.NONE;
				freshPDF();
				break;
			case OperType.TEXT:
			case OperType.EDITTEXT:
				// The result of hasNodeUp, always false, is returned as this event's result.
				return hasNodeUp();
			case OperType.POPWRITE:
				break;
			case OperType.AMPLIFYWRITE:
				break;

			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts ZOOM, recording the spacing and scale that later moves are
			// measured against.
			if (pointerCount == 2 && canZoom) {
				currAction = OperType.ZOOM;
				touchInitialSpacing = spacing(event);
				touchInitialScale = scale;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger of a pinch wakes the preparer, which may be parked.
			if (currAction == OperType.ZOOM) {
				if (iswait == true) {
					sothread.status = SoThreadStatus.preparepage;
					synchronized (sothread) {
						sothread.notify();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Every size change marks the view ready, which releases the opening threads polling
		// viewend, and stops inertia.
		int lastwidth = screenW;
		int lastheight = screenH;
		screenW = width;
		screenH = height;
		// 视图已就绪
		viewend = true;
		if (timer_drag != null) {
			timer_drag.cancel();
		}
		if (isopened == false) {
			return;
		}
		// A width change rebuilds the whole layout through initOpen on this thread, then returns
		// to the previous page after a 1.5 s pause.
		if(lastwidth != screenW){ // 宽度变化时重新计算显示
			int temppage = currPageNum;
			// currPageNum is 0 during the rebuild so that the layout and the preparation start
			// from page 0, matching initOpen.
			currPageNum = 0;
			if(iswait == true){
				sothread.status = SoThreadStatus.preparepage;
				synchronized (sothread) {
					sothread.notify();
				}
			}
			initOpen();
			currPageNum = temppage;
			if(iswait == true){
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
		} else if(isopened == true && lastwidth == screenW){
			if (core.objID < 1) {
				this.drawText("文档打开失败", holder);
			}else{
				draw();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Both branches only clear the surface to white, since drawText draws no text for an empty
		// message.
		if(!insertPageMode){
			
			drawText("", holder);
		}else{
			
			drawText("", holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later open waits for a new surface before laying out.
		viewend = false;
		doubleBuffer = 0;

	}

	private int doubleBuffer = 0;

}
