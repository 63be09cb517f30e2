/*
 * Shows a document held by a SrvSealUtil core object on a SurfaceView, and lets the user scroll,
 * pinch-zoom, write, erase, edit form fields and place seals on it. An open call loads the file
 * into core. Once surfaceChanged has supplied the screen size, initOpen measures every page, fits
 * the widest page to the screen width and builds showpages, the visible slices of pages. It also
 * attaches a screen-sized buffer bitmap, which draw() fills slice by slice and posts to the
 * surface. A background SOThread, woken by sendPrepareOrder, prepares the current and neighbouring
 * pages, while clearPages lists visible pages to re-render after scrolling or zooming.
 * onTouchEvent routes gestures by currAction; node and seal positions use a 0..50000 scale across
 * page width and height, and the class also handles server login, license checks and seal
 * signature verification.
 */
package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.EditText;

import com.caltemex.editutil.DJEditViewUtil;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import srvSeal.SrvSealUtil;
import android.graphics.Matrix;
import android.text.TextUtils;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import srvSeal.Base64;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;
import android.os.StrictMode;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import org.json.JSONObject;
import srvSeal.DesUtils;
import android.app.ActivityManager;
import android.telephony.TelephonyManager;
import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import srvSeal.EncUtil;
import android.os.Message;
import android.view.ViewConfiguration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import java.util.TimerTask;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.text.NumberFormat;
import java.io.FileInputStream;
import java.util.Properties;

/*
 * 显示控件视图，为图综库提供绘图的场所
 */
@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * 是否使用callback的回调方式打开文件
	 */
    /**
     * surface就绪后是否需要打开文件
     */
	private boolean isCallbackOpen=false;
	/**图综SDK接口*/
	/** 核心接口对象 */
    /**
     * 核心操作,也就是一个管理器,让View加载Pdf文件或者xml文件时候.
     * 也同时处理手写板中的笔迹的生成,清除...以及管理页面的引用
     */
	private SrvSealUtil core;
    /**
     * 后台线程,主要用于准备页面
     */
	private SOThread sothread=null;
	/**pdf文档的总页数*/
	/** 总页数 */
	private int pageNum;  
	/** 标识文档是否已经打开 */
    /**
     * 用于标识是否打开了pdf文件
     */
	private boolean isopened=false;
	
	
	/**绘图用的SurfaceHolder*/
	private SurfaceHolder holder;
    /**
     * 是否为插入页模式
     */
	private boolean insertPageMode=false;// 用于指示该视图拥有插入页面的模式
	/** 显示的页面 信息 */
	private  List<PageInfo> pagesinfo;
	/**
	 * Slices of pages currently on screen, top to bottom. Each entry maps a region of a scaled
	 * page (orix, oriy, w, h) to a screen position (x, y). computeShowPageInfo rebuilds the list
	 * after every scroll, zoom or page jump. Touch, draw and hit-test code reads entry 0 or
	 * searches the list by y, so it is expected to hold at least one slice once a document is
	 * open; onTouchEvent and the drag methods check this before using it.
	 */
	private  List<ShowPageInfo> showpages;
	/** 缩放系数 */
    /**
     * 逻辑页面到物理页面的缩放因子,具体可以参考 {@link SrvSealUtil}的setAndroidPageInfo方法
     */
	private  float  scale=-1; 
	/**
	 * Widest unscaled page width found by initOpen or reComput. initOpen divides screenW by it, so
	 * the widest page exactly fills the screen width and narrower pages are centered.
	 */
	private float pageOriWMax=0;
	/** 当前页号 */
    /**
     * currPageNum 记录 当前pdf页面的索引
     */
	private int currPageNum=0;
	/** 当前页在showpages集合中的序号 */
	private int showinfotoken=0;
	private int oldCurrPage=0;
    /**
     * 是否所有页面都已准备完成
     */
	private boolean allPrepared=true;
	
	/**
	 * Used both as the gap and as the stroke width of separator lines.
	 */
    // Gap between pages in pixels, also used as the divider stroke width.
	private int  pageSplit=20;// 分隔线的宽度
	private int  pageSplitColor=Color.GRAY;// 分行线的颜色
	
	
	/**
	 * When true, single-page horizontal dragging lets the first and last page move past the screen
	 * edge. A swipe beyond them then reports PAGE_INTO with an out-of-range page (currPageNum-1 or
	 * currPageNum+1) to myhandler, leaving the host to decide what to show.
	 */
	public boolean zsh_changepagetoken=false;
	
	/**
	 * Value of temphastotalHeight right after opening or inserting a page. dragPDF treats
	 * scrolling back to this height as reaching the top of the document, and startDragTimer only
	 * starts a fling above it.
	 */
	private float initalShowHeight;// 初始显示高度
	
	/**
	 * Height of all pages at the current scale plus one pageSplit gap between each pair of
	 * neighbours; set by computeTotalHeight.
	 */
	private float totalHeight;
	/**
	 * Document height from the top down to the bottom of the visible slices, filled in by
	 * computeHasHeight. It is compared with totalHeight and initalShowHeight to detect the ends of
	 * the document, and it places the scroll-bar thumb.
	 */
	private float temphastotalHeight;
	
	/**
	 * Screen height already used while computeShowPageInfo recursively adds MultiPage slices.
	 * Callers reset it to 0 before rebuilding showpages; otherwise the new layout stops early.
	 */
	private int temphasHeight=0;
	private int temphasWeight=0;
	
	
	/**单页缩放比率，供缩放控件使用*/
	private float minzoom;//缩放的下限
	/**
	 * Upper bound for scale during pinch zoom. The lower bound, minzoom, is set to the fit-width
	 * scale in initOpen.
	 */
	private float maxzoom=4;
	
	
	// 用于多指触屏
	private float oldx;
	/**
	 * oldx/oldy hold the previous touch position. onTouchEvent copies x/y into them before reading
	 * the new event, so drags and pans use the difference between consecutive events.
	 */
	private float oldy;
	/**触摸位置点*/
	private float x;
	private float y;
	/** 是否允许缩放 */
	public boolean canZoom= true;
	/** 记录当前手势操作*/
	/** 当前动作标识 */
	private int currAction=OperType.NONE;
	/** 前次动作标识 */
	private int oldCurrAction=OperType.NONE;//用于恢复记录前一的操作
	/**
	 * Touch point recorded when hasNode hits a node. It is the reference point for the 20 px move
	 * tolerance around a pending long press.
	 */
	private int mLastMotionX;//拖动最后一次点击的位置
	/** 上次触摸位置 */
	private int mLastMotionY;
	
	/**是否绘制标识页码控件*/
	public boolean needDrawPageNum=true;
	/**是否绘制录入区域边框*/
	/**是否绘制背景*/
	private boolean isDrawBackgroud=false;
	/**缓冲区背景色*/
	private int backgroundColor=Color.GRAY;
	
	/**双指缩放开始时的间距与比率*/
	/**缩放时手指指尖之间的距离*/
	 private float touchInitialSpacing;// 多指触屏的用于判断放大的初始距离
	/**缩放前的scale值*/
	 private float touchInitialScale;// 多指触屏的初始缩放比例
	 /**
	  * Touch position when a node move or resize starts. dragNode and zoomNode add the distance
	  * from it to the node's original hitTest coordinates, so the node follows the finger without
	  * jumping.
	  */
	 private float touchDragStartX;
	 private float touchDragStartY;

	 
	 
	/**是否使用手指书写*/
	private boolean isUseFingerWrite=true;//是否使用手指写字
	/**触摸时获取的画笔类型 1:手指 2：手写笔 4：Eraser 默认为下列
	   public static final int TOOL_TYPE_UNKNOWN = 0;
	   public static final int TOOL_TYPE_FINGER = 1;
	   public static final int TOOL_TYPE_STYLUS = 2;
	   public static final int TOOL_TYPE_MOUSE = 3;
	   public static final int TOOL_TYPE_ERASER = 4;
	*/
	private int fingerType;
	private int doubleBuffer;
	/**
	 * Sent as Message.what to myhandler once writing has paused, so a host with several views can
	 * tell which one finished.
	 */
	private int viewNo;
    /**
     * View的绘制缓冲
     */
	private Bitmap bitmap;
	/**
	 * Optional EditText that hasNodeUp fills with a text node's content and sizes to the node's
	 * on-screen area.
	 */
	private EditText editTextNote;

	
	/** 是否允许手指操作 */
	 private boolean allowGesture=true;
	/** 是否允许横向滑动 */
	 private boolean allowHorizontalTrunPage=false;//允许手势横向翻页
	
	
	/** 速度跟踪对象 */
	 private VelocityTracker vt;  
	   /** 
	     * 判断为手指滑动的阀值，滑动距离大于这个距离判断为touchMove 
	     */ 
	 private static final int TOUCH_SLOP = 20;  
	
	 
	 
	/**
	 * Maximum number of 10 ms ticks an inertial scroll runs. startDragTimer copies it into
	 * time_dragCount, and each tick decrements that counter.
	 */
	private int time_dragCountInit=200;
	/**拖动计时的计数**/
	private int time_dragCount;//连续滑动时，手指未作停顿，滑动计时
	/**响应拖动的计时器**/
    /**
     * 定时器
     */
	private Timer timer_drag;
	/**
	 * Direction of the inertial scroll, copied from the sign of the fling velocity; multiplied
	 * into distance each tick.
	 */
	private int drag_flag=1;// 1 向下翻页  -1向上翻页
	/**
	 * Per-tick scroll step of the inertial timer in pixels. startDragTimer sets it to 80 and each
	 * tick multiplies it by 0.98; the timer stops once it falls below 1.
	 */
	private float drag_distance=200;// 翻页距离 (单位100分之1英寸)
	/** 上次移动的纵向距离 */
	private float distance=0;// 翻页累计距离(单位100分之1英寸)
	/**
	 * Timer that posts viewNo to myhandler up_time_togethand ms after a pen-up. A new touch or
	 * pen-up cancels it while b_t_hand is true, so only the last pause in writing is reported.
	 */
	private Timer t_hand;// 抬起手后，持续触发的定时器
	/**取消绘图标记*/
    /**
     * 判断是否取消线程 0 不取消,1是取消
     */
	private int cancle = 0;
    /**
     * 是否在处理文件,0否,1是
     */
	private int busy = 0;
	private int downres = 0;
    /**
     * surface是否可用
     */
	private boolean viewend=false;
	/**标记正在绘图，防止重入*/
	private boolean isdrawing=false;
	/**
	 * Reentry guard shared by dragPDF and dragPDFSinglePage. Both are reached from the touch
	 * thread and from the inertial timer's thread, and a second call while one runs returns at
	 * once.
	 */
	private boolean isdragpdf=false;

	/**
	 * True while preparepage runs on the worker thread. saveFile waits for it to clear before
	 * closing the document.
	 */
	private boolean ispreparepage=false;
	
    /**
     * 后台线程是否处于等待状态
     */
	private boolean iswait=false;
	
	/**按下时的位置点*/
	private float downx;
	/**
	 * downx/downy keep the ACTION_DOWN point. On ACTION_UP the distance from it decides whether a
	 * horizontal swipe turns the page.
	 */
	private float downy;
	// 该标志是否正在超限书写
	/**是否绘制超写提示文字*/
	private boolean isChaoxie=false;
	
	// 超限书写内容，包括X坐标、Y坐标、及页码
	private String chaoxieContent="";

	/**由外部设置背景图*/
	private boolean isSetbackGround=false;
	/**
	 * Bitmap drawn under the page content when isSetbackGround is true. draw() scales it to the
	 * screen width and blends it with DARKEN, so dark page content stays on top.
	 */
	private Bitmap background=null;
	
	// 记录编辑块的信息
	/**
	 * 元素框选择控制
	 */
	/**元素的属性信息*/
	private String nodeInfos;
	
	// 记录校验信息
	private String sealData;
	/**
	 * Last reply read by getSummaryData, kept for the host to inspect.
	 */
	private String sumData;
	/**
	 * Points of the stroke being recorded, each as "x,y,pressure,timeMillis". On pen-up the list
	 * is moved into signDatas and replaced by a new empty list.
	 */
	private List<String> signData;
	// 设置印章大小
	private int sealZoom=100;
	
	private static final float NO_INIT = -999;

	/**用于外部监听事件*/
	private Handler myhandler = null;
	
	
	/**屏幕宽度*/
    /**
     * 屏窗大小
     */
	private int screenW;
	/**
	 * screenW/screenH are the surface size reported by surfaceChanged. They size the buffer bitmap
	 * and bound every layout calculation, so they are 0 until the surface exists; this is why
	 * opening waits for viewend.
	 */
	private int screenH;
	
	// 印章布局在区域的大小
	private int defalutNodeW  = 200;
	/**
	 * defalutNodeW/defalutNodeH are minimum note sizes in screen pixels. insertNote converts them
	 * to the 0..50000 page scale by assuming a 793x1123 pixel page; zoomNode keeps resized text
	 * nodes at least defalutNodeW wide.
	 */
	private int defalutNodeH  = 100;
	/**
	 * Maximum note height in pixels for insertNote; it becomes 12466 on the 0..50000 scale (280 *
	 * 50000 / 1123).
	 */
	private int defalutNodeHMax=280;
	
	// 平铺时长按拖动标志
	/**抬笔后的延迟通知计时器是否在运行*/
	private boolean b_t_hand=false;
	/**
	 * Delay in ms before the end-of-writing message goes to myhandler; exposed as
	 * getCopyModeTime/setCopyModeTime.
	 */
	private int up_time_togethand = 500;

	// 平铺模式，手动签拖动时，笔迹是否是高亮的
	private int seal_handwriting=12;
	
	/**控制框批绘图*/
	/**框选区域*/
	private Rect luruText = new Rect();
	
	// 当前触碰的块名
	/**选择的节点名称，包括屏幕手写*/
    /**
     * 当前节点的名称
     */
	public String currNodeName = "";
	
	// 选块框的绘制状态，0不画
	/**笔迹XUKUANG绘制标识*/
	private int xukuangDraw =0;
	
	// 选块框的颜色
	public int xukuangColor = Color.BLUE;
	
	/*** 选中节点改变大小时的边缘值**/
	private int nodeSizeChange=30;
	
	/**当前用户名称**/
	private String currUserName="";
	
	/**是否可以编辑文本*/
	public boolean canEditText =false;
	
	/**是否可以进行文本插入*/
	public boolean canInsertText =true;
	
	/**
	 * When true, a long press on a handwriting node owned by the current user arms
	 * mLongPressRunnableDrag so the node can be moved. When false, handwriting nodes get no long
	 * press at all.
	 */
	public boolean canMoveWriteArea =false;
	
	/**
	 * Node names the host allows to be edited. isContain matches entries with or without the
	 * "PageN." prefix, and a sys_admin node is editable only when it is listed here.
	 */
	private List<String> editNodes = new ArrayList<String>();
	
	/**页面显示模式*/
	private PageMode pageMode=PageMode.MultiPage;

	/**
	 * SinglePage layout and horizontal page turning act only while this is true.
	 * computeShowPageInfo adds no slice in SinglePage mode otherwise, and dragPDFSinglePageUp
	 * returns at once.
	 */
	public boolean left_rigntPage=true;
	
	// 是否要记录笔迹数据
	private boolean isRecordSignData=false;
	
	// 记录每页的笔迹数据
	private List<List<String>> signDatas=new ArrayList<List<String>>();
	
	/**是否透明显示*/
	private boolean isAlpha=false;

	/**定义颜色透明色 提供绘图全局参考*/
	private Boolean isTransparentPen=true;
	
	/**
	 * Alpha 0..255 used for clfPaint and for the translucent white laid over the surface when
	 * isAlpha is set.
	 */
	private int alpha =75;
	
	/**绘制缓冲图所用画笔*/
	private Paint clfPaint =null;
	
	/**
	 * Last page reported with PAGE_SWITCH. ACTION_MOVE sends the message again only when
	 * currPageNum differs from it.
	 */
	private int oldPage=0;
	
	/**
	 * When true, tapping nodes in TEXT or EDITTEXT mode opens DJEditViewUtil's built-in editors:
	 * text, calendar, combo or numeric input, chosen by node type.
	 */
	private boolean isUseDefaultPopView=false;
	
	/*
	 * 点击位置的坐标值
	 */
	private int clickPage=0;
	
	/**
	 * clickNodeX/Y/Width/Height describe the last tap or dragged rectangle for the host. hasNodeUp
	 * and AUTO_HANDLE fill them in 0..50000 page units; for a touched editable node hasNodeUp
	 * overwrites them with the node's screen rectangle.
	 */
	private int clickNodeX=0;
	
	private int clickNodeY=0;
	
	private int clickNodeWidth=0;
	
	private int clickNodeHeight=0;
	
    /**
     * 是否锁屏
     */
	private boolean lockScreen=false;
	
	/**
	 * Second switch, together with canZoom, that must be true for a two-finger touch to enter
	 * ZOOM.
	 */
	public boolean allzoom=true;

	/**是否自动播放语音*/
	private boolean isAutoPlayVoice =false;
	
    /**
     * 加载调用提示
     */
	private String loadPrompt="加载中...";
	
	/**语音播放器*/
	private DJMusicPlayer mediaPlayer;
	
	/**
	 * Previous pen sample. drawPenMove and drawPenHistoryAll test the segment from it to the new
	 * point against the view border, which detects a stroke leaving the view.
	 */
	private PointF oldPenPoint=new PointF();
	
	/**
	 * Pressure of the previous pen sample, 1..1023. getIntersection averages it with the new
	 * pressure for the border points.
	 */
	private int oldPenPress=0;
	
	/**需要清除缓存池的页面*/
    /**
     * 需要清空笔迹的页面集合
     */
	private  List<Integer> clearPages=new ArrayList<Integer>();

	/**
	 * File name of the audio attachment being played. It is extracted into JAR_PATH under this
	 * name and deleted when playback ends or a new tap stops it.
	 */
	private String voiceName;

	/**
	 * 1 for the insert-page constructors, 0 otherwise. When 1, the zoom layout keeps the page from
	 * starting below the screen top and aligns a short scroll to the page bottom.
	 */
	private int viewType=0;
	
	/**
	 *是否可以使用橡皮擦
	 */
	private boolean canUseErase=true;
	
	// 权限常量
	// 允许加批注和签名
	private static final int AUTHORITY_ALL = 3;

	private static final String AUTHORIZATION_FILENAME = "djserial";

	/**
	 * 权限
	 */
	private int authority =AUTHORITY_ALL;
	
	/**
	 * 是否显示移动过程的滚动条
	 */
	private boolean showScroll=false;
	
	/**
	 * 滚动条的状态
	 * 0：未开始移动/移动结束
	 * 1：正在移动
	 * 2：移动停止
	 */
	private int scrollState=0;
	
	// 默认笔宽
	private int penWidth=10;
	
	// 默认笔颜色
	private int penColor=Color.BLACK;

	/**
	 * Folder on external storage that holds the certificate file, extracted audio and
	 * lic.properties.
	 */
	private static final String JAR_PATH = Environment.getExternalStorageDirectory()+File.separator+"caltemex"+File.separator;
	// 证书路径
	private static final String PFX_PATH = JAR_PATH + "djuser.pfx";
	/**
	 * Where serverLogin writes a type-1 certificate received from the server.
	 */
	private static final String CER_PATH = JAR_PATH + "djuser.cer";

	// 主机名校验，使用系统默认的校验规则
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();


	/**
	 * Hostname verifier that hands every check to the platform default captured in
	 * PLATFORM_HOSTNAME_VERIFIER.
	 */
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String str, SSLSession session) {
			return PLATFORM_HOSTNAME_VERIFIER.verify(str, session);
		}
	};

	/**
	 * pfxPath/pfxPwd hold the key file and password given to addSeal or addHandSeal; the seal is
	 * placed with them when the next SEAL or HAND_SEAL touch ends. certPath/certPwd hold the
	 * certificate saved by serverLogin; login, saveFile and saveFileEx(flag 1) clear them.
	 */
	private String pfxPath;
	private String certPath;
	private String pfxPwd;
	private String certPwd;
	
	/**
	 * Lock object shared by getNodes, saveFile and saveFileEx, so closing or saving the document
	 * cannot overlap copying nodes out of it.
	 */
	private String SYN_SIGNAL="SYN_SIGNAL";//同步状态信号

	
    /**
     * 是否暂停页面准备
     */
	private boolean stopPrepare=false;

    /**
     * 中转图片生成页码
     */
	private int transformPicPage=-1;

	/**
	 * Seal image path stored by addSeal or addHandSeal. sealMode is the key mode passed to core
	 * when the seal is placed.
	 */
	private String sealPath;
	private int sealMode;
	
	
	//通过参数设置pdf的显示
	public DJContentView(Context context, AttributeSet attrs) {
		// Layout constructor. No document is opened here: the host calls an open method, and page
		// layout then waits for the surface to report its size.
		super(context, attrs);
		this.context=context;
		this.authority =AUTHORITY_ALL;
		init();
	}



	//通过代码,添加本地pdf文件
	public DJContentView(Context context) {
		// Constructor for views created in code; it sets up the same state as the layout
		// constructor, with viewType 0.
		super(context);
		this.context=context;
		this.authority =AUTHORITY_ALL;
		this.viewType=0;
		init();
	}
	/*
	 * 创建插入页面的模式 参数:宽/高/插页号
	 */
	public DJContentView(Context context, boolean isTempFile, int pageWidth,
			int pageHeight, int pageNum) {
		// Builds a view on a single blank page. It opens core without a file, sets
		// SET_DRAWPAGE_CLEARBK to 1 and inserts one page of the given size. The view starts in
		// WRITE mode without the page-number badge, and the layout runs on a background thread
		// that waits for the surface.
		super(context);
		this.insertPageMode = true;
		this.context=context;
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		init();
		// core must hold a document object before the page can be inserted; each later core call
		// passes core.objID.
		core.openFile();

		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	
	//设置笔画透明度的插入页面模式
	public DJContentView(Context context, boolean isTempFile, int pageWidth,
			int pageHeight, int pageNum,int alpha) {
		// Same as the blank-page constructor, but translucent. clfPaint carries the alpha, and the
		// surface is placed on top and made transparent, so whatever lies behind the view shows
		// through around the strokes.
		super(context);
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		this.isAlpha= true;
		this.alpha=alpha;
		clfPaint = new Paint();
		clfPaint.setStyle(Paint.Style.STROKE);
		clfPaint.setAlpha(alpha);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT); // 显示背景透明
		this.insertPageMode = true;
		this.context=context;
		init();
		core.openFile();

		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	
	/**
	 * @param context
	 * @param isTempFile
	 * @param pageWidth 页面宽度
	 * @param pageHeight 页面高度
	 * @param pageNum 插页号
	 * @param alpha 初次的透明度参数
	 * @param isTransparentPen 是否使用笔记的透明效果
	 */
	public DJContentView(Context context, boolean isTempFile, int pageWidth, int pageHeight, int pageNum, int alpha,boolean isTransparentPen) {
		// isTransparentPen decides where the alpha goes. When true, clfPaint gets the alpha and
		// the buffer is drawn translucent. When false, clfPaint stays null: draw() clears the
		// buffer to transparent and lays a translucent white over the surface, so strokes stay
		// opaque.
		super(context);
		this.authority =AUTHORITY_ALL;
		if(isTransparentPen)
		{
			clfPaint = new Paint();
			clfPaint.setStyle(Paint.Style.STROKE);
			clfPaint.setAlpha(alpha);
		}
		this.isTransparentPen=isTransparentPen;
		this.viewType=1;
		this.isAlpha= true;
		this.alpha=alpha;
		
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT); // 显示背景透明
		this.insertPageMode = true;
		this.context=context;
		init();
		core.openFile();

		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	
	
	/**
	 * 
	 * @param context
	 * @param isTempFile
	 * @param pageWidth
	 * @param pageHeight
	 * @param pageNum
	 * @param isKeepImage 是否保留背景
	 * @param bitmap
	 */
	public DJContentView(Context context, boolean isTempFile, int pageWidth,
			int pageHeight, int pageNum, boolean isKeepImage, Bitmap bitmap) {
		// With isKeepImage, the given bitmap is drawn under the page, and core gets
		// SET_DRAWPAGE_CLEARBK 0 so the page drawing leaves it visible. Without it the bitmap is
		// stored but not drawn.
		super(context);
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		this.insertPageMode = true;
		this.context=context;
		this.background=bitmap;
		init();
		core.openFile();
		
		if(isKeepImage){
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			this.isSetbackGround=true;
		}else{
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		}
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	
	/**
	 * Combines the kept-background page with the translucent surface of the alpha constructor.
	 */
	public DJContentView(Context context, boolean isTempFile, int pageWidth,
			int pageHeight, int pageNum, boolean isKeepImage, Bitmap bitmap,int alpha) {
		super(context);
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		this.isAlpha= true;
		this.alpha=alpha;
		clfPaint = new Paint();
		clfPaint.setStyle(Paint.Style.STROKE);
		clfPaint.setAlpha(alpha);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT); // 显示背景透明
		this.insertPageMode = true;
		this.context=context;
		this.background=bitmap;
		init();
		core.openFile();
		
		if(isKeepImage){
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			this.isSetbackGround=true;
		}else{
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		}
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	

    public int getCopyModeTime() {
		return up_time_togethand;
	}

	public void setCopyModeTime(int copyModeTime) {
		this.up_time_togethand = copyModeTime;
	}
	
	
	/**
	 * Type code from the second hitTest field of the last touched node, or -1 after the node was
	 * cleared.
	 */
	public int getCurrNodeType() {
		return currNodeType;
	}

	/**元素类型*/
	private int currNodeType;

	public void setShowScroll(boolean  showScroll) {
		this.showScroll = showScroll;
	}
	
	public String getCertPath() {
		return certPath;
	}

	public String getCertPwd() {
		return certPwd;
	}

	public String getLoadPrompt() {
		return loadPrompt;
	}

	public void setLoadPrompt(String loadPrompt) {
		this.loadPrompt = loadPrompt;
	}

	public boolean isAutoPlayVoice() {
		return isAutoPlayVoice;
	}

	public void setAutoPlayVoice(boolean isAutoPlayVoice) {
		this.isAutoPlayVoice = isAutoPlayVoice;
	}

	/**
	 * 锁屏 锁屏的意思是指在屏幕上的点击事件不响应
	 */
	public void lockScreen(){
		// While locked, onTouchEvent consumes every event without acting on it. getNoteNodeNames
		// and getBitmap lock the screen while they take page preparation over from the worker
		// thread.
		lockScreen=true;
	}
	
	public void unLockScreen(){
		lockScreen=false;
	}
	
	/**
	 * pdf是处于锁屏状态
	 * @return
	 */
	public boolean isLockScreen(){
		return lockScreen;
	}

	public boolean isUseDefaultPopView() {
		return isUseDefaultPopView;
	}
	
	public void setUseDefaultPopView(boolean isUseDefaultPopView) {
		this.isUseDefaultPopView = isUseDefaultPopView;
	}


	public int getClickPage() {
		return clickPage;
	}
	
	public int getClickNodeX() {
		return clickNodeX;
	}
	
	public int getClickNodeY() {
		return clickNodeY;
	}

	public int getClickNodeWidth() {
		return clickNodeWidth;
	}

	public int getClickNodeHeight() {
		return clickNodeHeight;
	}

	/**
	 * Overrides View's version: the color only fills the buffer bitmap in draw(). No View
	 * background is set.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor){
		this.backgroundColor=backgroundColor;
	}

	public boolean isCanUseErase() {
		return canUseErase;
	}

	public void setCanUseErase(boolean canUseErase) {
		this.canUseErase = canUseErase;
	}
	
	private Context context;
	/**
	 * 插入空白页的接口
	 * @param pageWidth 宽度
	 * @param pageHeight 高度
	 * @param pageNum 页码
	 * @param isKeepImage 是否保存背景
	 * @param bitmap 平铺图
	 * @return 插入空白页的结果
	 */
	public int insertEmptyPage(int pageWidth, int pageHeight, int pageNum,
			boolean isKeepImage, Bitmap bitmap) {
		// Reinitializes the view around a new empty document. init creates a new core and
		// registers the surface callback again; the steps then match the kept-background
		// constructor. Returns core.insertEmptyPage's result.
		int result=-1;
		this.insertPageMode = true;
		this.background=bitmap;
		init();
		core.openFile();
		
		if(isKeepImage){
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			this.isSetbackGround=true;
		}else{
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		}
		result=core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = OperType.WRITE;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
		return result;
	}
	
	/**
	 * 插入和第一页原始页面同样大小的空白页
	 * @param pageNum
	 * @return
	 */
	public int insertEmptyPage(int pageNum) {
		
		
		// Inserts a page sized from the first page's unscaled width and height times 1.33. For
		// example, a 600x800 first page gives a 798x1064 insert.
		int result=core.insertEmptyPage((int) (pagesinfo.get(0).pageOriW * 1.33 ),
				(int) (pagesinfo.get(0).pageOriH * 1.33), pageNum);
		// The page count is read back from core rather than incremented, so pageNum and
		// core.numPages agree with the document.
		core.numPages = core.getPageCount(core.objID);
		this.pageNum = core.numPages;
		// The layout restarts from the first page after an insert; reComput then adds one
		// pagesinfo entry at pageNum and rescales every page.
		currPageNum=0;

		// 重新计算信页的偏移量
		reComput(pageNum, 1) ;
		showpages.clear();

		float sx = 0;
		float sy = 0;

		float ox = 0;

		float oy = 0;
		// SinglePage centers the first page when it is smaller than the screen. For example, an
		// 800 px wide page on a 1080 px screen gets sx = 140.
		if (pageMode == PageMode.SinglePage) {
			
			if (pagesinfo.get(0).pageW < screenW) {
				sx = (screenW - pagesinfo.get(0).pageW) / 2.0f;
			}
			if (pagesinfo.get(0).pageH < screenH) {
				sy = (screenH - pagesinfo.get(0).pageH) / 2.0f;
			}
			computeShowPageInfo(ox, oy, sx, sy, 0);
		} else {
			
			temphastotalHeight=0;
			temphasHeight=0;
			
			
			// MultiPage centers the whole document vertically only when all pages together are
			// shorter than the screen.
			if (totalHeight < screenH) {
				sx = 0;
				sy = (screenH - totalHeight) / 2;
				computeShowPageInfo(ox, oy, sx, sy, 0) ;
			} else {
				sx = 0;
				sy = 0;
				computeShowPageInfo(ox, oy, sx, sy, 0);
			}
			computeHasHeight();
			initalShowHeight = temphastotalHeight;// 初始高就是显示高
		}
		return result;
	}
	/**
	 * view初始化
	 */
	private void init() {
		// A new core replaces any earlier one, so every call starts from a fresh document object
		// with objID reset.
		core =new SrvSealUtil();
		holder = getHolder();
		// The surface callbacks drive viewend, the screen size and any deferred open, so
		// registration must happen before any open call.
		holder.addCallback(this);
	
		isUseDefaultPopView = false;
		this.lockScreen=false;
		this.allzoom=true;
		
		// 默认笔宽
		this.penWidth=10;
		
		// 默认笔颜色
		this.penColor=Color.BLACK;
	}
	/**
	 * 利用线程打开,等待界面初始化完成后再打开
	 */
	private void openFileThread(){
		// Layout has to wait until surfaceChanged has set viewend and the screen size, because
		// initOpen sizes the scale and the buffer bitmap from screenW/screenH. The thread polls
		// every 300 ms.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					currPageNum = 0;
					while(true){
						if (viewend) break;// 等待界面的初始化
						Thread.sleep(300);
					}
						initOpen(false);
						// Skipped when a save cancelled the layout while it ran.
						if(cancle != 1)
						sendClearPageOrderToSoThread() ;// 发送清除页面缓存
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}}).start();
	}
	
	
	/**
	 * 同步发送打开pdf信号
	 * @return
	 */
	private int openFileSYN(){
		// Same steps as openFileThread, but run on the caller's thread. It is only called once
		// viewend is true: from the synchronous open methods or from surfaceChanged.
		currPageNum = 0;
		initOpen(false);
		sendClearPageOrderToSoThread();
		return 0;
	}

	/**
	 * 打开临时文件
	 */
	public int openTempFile(String filename) {
		// Opens through core.openTempFile. When ret > 0, the layout runs in the background once
		// the surface is ready; busy covers only the synchronous part.
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filename);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0)
		openFileThread();
		busy = 0;
		return ret;
	}
	
	/**
	 * 同步操作打开临时文件
	 */
	public int openTempFileSYN(String filename) {
		// When the surface is not ready, isCallbackOpen defers the layout to surfaceChanged;
		// otherwise it runs now on this thread, and initOpen's OPEN_FILE message reports the
		// result.
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filename);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0){
			if(!viewend){
				isCallbackOpen=true;
			}else{
				openFileSYN();
				busy = 0;
			}
		}
		busy = 0;
		return ret;
	}	

	/**
	 * 从内存中打开临时文件
	 */
	public int openTempFile(byte[] filedata) {
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filedata);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0)
		openFileThread();
		busy = 0;
		return ret;
	}
	/**
	 * 同步操作从内存中打开临时文件
	 */
	public int openTempFileSYN(byte[] filedata) {
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filedata);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0){
			if(!viewend){
				isCallbackOpen=true;
			}else{
				openFileSYN();
				busy = 0;
			}
		}
		busy = 0;
		return ret;
	}
	/**
	 * 设置切片高度
	 * @param pageSplit
	 */
	public void setPageSplit(int pageSplit){
		this.pageSplit=pageSplit;
	}
	
	/**
	 * 设置切片颜色
	 * @param pageSplitColor
	 * 
	 */
	public void setPageSplitColor(int pageSplitColor){
		this.pageSplitColor=pageSplitColor;
	}
	
	
	/**
	 * 
	 * @param filename
	 * @return  大于0时开始打开文件
	 */
	public int openFile(String filename) {
		// The buffer bitmap is dropped first, so initOpen creates a fresh one sized to the screen
		// for the new document.
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret=core.openFile(filename);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0)
		openFileThread();
		busy = 0;
		return ret;
	}
	
	/**
	 * 同步打开方法
	 * @param filename
	 * @return  大于0时开始打开文件
	 */
	public int openFileSYN(String filename) {
		// Synchronous variant. busy is cleared here only on the branch that lays out immediately;
		// after a deferred open, surfaceChanged clears it.
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret=core.openFile(filename);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0){
			if(!viewend){
				isCallbackOpen=true;
			}else{
				openFileSYN();
				busy = 0;
			}
		}
		return ret;
	}

	/**
	 * 
	 * @param filedata pdf的文件数据
	 * @return  大于0时开始打开文件
	 */
	public int openFile(byte[] filedata) {
		oldPage=0;
		bitmap = null;
		busy = 1;
		int ret=core.openFile(filedata);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0)
		openFileThread();
		busy = 0;
		return ret;
	}
	
	/**
	 * 同步方式打开文件
	 * @param filedata pdf的文件数据
	 * @return  大于0时开始打开文件
	 */
	public int openFileSYN(byte[] filedata) {
		oldPage=0;
		bitmap = null;
		busy = 1;
		int ret=core.openFile(filedata);
		pageNum = core.numPages;
		setMemoryInfo();
		if (ret > 0){
			if(!viewend){
				isCallbackOpen=true;
			}else{
				openFileSYN();
				busy = 0;
			}
		}
		return ret;
	}	
	
	/**
	 * @param pageOffset 翻到两页的偏移量
	 * 将页码直接翻到与当前页码偏移的量
	 */
	public void changePage(int pageOffset) {
		// Moves by pageOffset only when the target stays within 0..pageNum-1; the view is redrawn
		// either way. For example at index 3 of 5 pages, an offset of 1 goes to index 4, and an
		// offset of 2 is ignored.
		if (pageOffset>0 && currPageNum+pageOffset<pageNum) {
			gotoPostion(currPageNum+pageOffset, 0, 0, 0, 0);
		}else if(pageOffset<0 && currPageNum+pageOffset>=0){
			gotoPostion(currPageNum+pageOffset, 0, 0, 0, 0);
		}
		freshPDF();
	}
	

	/**
	 * 直接翻到第几页
	 * @param pageNum 翻到第几页
	 */
	public void gotoPage(int  pageNum){
		// Out-of-range numbers are ignored. Otherwise the page is shown from its top-left corner
		// and the worker is asked to prepare it.
		if(pageNum>=0 && pageNum < this.pageNum){
			gotoPostion(pageNum, 0, 0, 0, 0);
			freshPDF();
		}
	}
	
	/**
	 * 直接跳到第几页,并移动到页尾
	 * @param pageNum 翻到第几页
	 */
	public void gotoPageBottom(int pageNum){
		// Shows the page starting partway down rather than at the top. The worker is told the new
		// current page before the layout is built.
		if(pageNum>=0 && pageNum<this.pageNum){
			currPageNum=pageNum;
			
			if (this.showpages == null) {//确保该全局变量不为null
				showpages = new ArrayList<ShowPageInfo>();
			} else {
				showpages.clear();
			}
			core.setValue(core.objID, "SET_CURRPDF_PAGE", currPageNum+"");
			sendPrepareOrder() ;//prepare draft page info 
			
			temphasHeight=0;
			temphasWeight=0;
			
			float toDrawRegionLeftX=0;
			float oriy = 0;
			float sy = 0;
			float ox = 0;
			float sx = 0;
				
				// The view starts 40% down the scaled page (20000 of 50000). The first test clamps
				// that offset so the page bottom meets the screen bottom; the second returns to
				// the top when 40% of the page is less than one screen. With screenH 1000: pageH
				// 1500 gives 500, pageH 2000 gives 0 and pageH 3000 gives 1200.
				PageInfo pageInfo=this.pagesinfo.get(currPageNum);
				// 将y方向的坐标点位置，转换到单页原始图片中
				ox = toDrawRegionLeftX / 50000.0f
						* pageInfo.pageW;
				oriy = 20000/ 50000.0f
						* pageInfo.pageH;

				
				float locaY =20000/ 50000.0f
						* pageInfo.pageH;
				
				if (pageInfo.pageH > screenH && oriy > pageInfo.pageH -screenH) {
					oriy = pageInfo.pageH -screenH;
				} else if(locaY < screenH){
					oriy=0;
				}
				if (pageMode == PageMode.SinglePage) {
					if (pagesinfo.get(currPageNum).pageW < screenW) {
						sx = (screenW - pagesinfo.get(currPageNum).pageW) / 2.0f;
					}
					if (pagesinfo.get(currPageNum).pageH < screenH) {
						sy = (screenH - pagesinfo.get(currPageNum).pageH) / 2.0f;
					}
				}
				Log.d("clf", "sy=" + oriy);
				computeShowPageInfo(ox, oriy, sx, sy, currPageNum) ;
		}
	}
	
	public PageMode getPageMode() {
		return pageMode;
	}

	public void setPageMode(PageMode pageMode) {
		this.pageMode = pageMode;
	}

	/**
	 * 设置是否允许手势横向翻页
	 * @param allowHorizontalTrunPage
	 */
	public  void setAllowHorizontalTrunPage(boolean allowHorizontalTrunPage){
		this.allowHorizontalTrunPage=allowHorizontalTrunPage;
	}
	
	
	/**
	 * Passes -1 to prepareDraftPage, the same call saveFile makes before closing the document.
	 */
	public void clearMemerty() {
		this.core.prepareDraftPage(core.objID, -1);
	}

	/**是否已触发长按*/
	private boolean isLongPress = false;
	
	/**
	 * Long press marks the touched node with frame state 2; the drag variant below uses 1.
	 */
	// 长按节点：显示虚框
	/**长按后以虚框方式2标记当前节点*/
	private Runnable mLongPressRunnable=new Runnable(){
		@Override
		public void run() {
			// Runs on the UI thread after the long-press timeout, unless touch-up or a move
			// removes it first. xukuangDraw 2 draws the node frame with the round resize handle at
			// its bottom-right corner.
			isLongPress=true;
			xukuangDraw =2;
			xukuangnode=currNodeName;
			freshPDF();
			
		}	
	};
	
	// 长按手写节点：拖动
	/**长按后以虚框方式1标记当前节点*/
	private Runnable mLongPressRunnableDrag=new Runnable(){
		@Override
		public void run() {
			// Frame without the resize handle (state 1). It is used for handwriting nodes when
			// canMoveWriteArea is set, since those can be moved but not resized.
			isLongPress=true;
			xukuangDraw =1;
			xukuangnode=currNodeName;
			freshPDF();
		}
	};
	
	private Runnable mLongPressRunnableDel=new Runnable(){
		@Override
		public void run() {
			// DELETE mode: marks the node and opens DJEditViewUtil's delete view for it.
			// isLongPress is reset at once because the popup takes over from here, not a later
			// touch-up.
			isLongPress=true;
			xukuangDraw =1;
			xukuangnode=currNodeName;
			freshPDF();
			isLongPress=false;
			
			DJEditViewUtil util=new DJEditViewUtil(context);
			util.showView(util.getDelView(xukuangnode, DJContentView.this));
		}
	};

	// 没有拖动定时器时刷新页面
	private Runnable freshRunnable=new Runnable(){
		@Override
		public void run() {
			// Posted by preparepage from the worker thread when a page that needed a refresh is
			// ready. It is skipped while an inertial scroll runs, because every timer tick redraws
			// anyway.
			if (timer_drag == null) {
				freshPDF();
			}
		}
	};
	// 当前选中节点
	/**笔迹XUKUANG节点名称*/
	public String xukuangnode;
	
	/**
	 * 插入批注，宽高不足默认值时按默认值处理（默认值按793x1123的页面换算到50000的坐标）
	 */
	public int insertNote(String nodeName, int nodeType, int pageIndex, int x, int y, int w, int h){
		// All values are on the 0..50000 page scale. The minimum width converts the 200 px default
		// on a 793 px wide page into 12610 units; the minimum height is 4452.
		int minWidth = defalutNodeW * 50000 / 793;
		int width;
		if(w < minWidth){
			width = minWidth;
		}else{
			width = w;
		}
		if(width > 49990){
			width = 49990;
		}
		// 超出右边界时，默认宽度则左移，否则缩小宽度
		if(x + width >= 49990){
			// A note at the minimum width is shifted left so it ends at 49990; a wider one is cut
			// to end there. For example, x 45000 at the minimum width becomes x 37380.
			if(width <= minWidth){
				x = 49990 - width;
			}else{
				width = 49990 - x;
			}
		}
		int height;
		if(h < defalutNodeH * 50000 / 1123){
			height = defalutNodeH * 50000 / 1123;
		}else{
			height = h;
		}
		if(height > defalutNodeHMax * 50000 / 1123){
			height = defalutNodeHMax * 50000 / 1123;
		}
		if(y > 49980){
			y = 49980;
		}
		// The note is placed 700 units above y and at least 10 units from the left edge. A w or h
		// of 0 gives the fixed sizes 8000 or 1500 instead of the clamped ones.
		int left = x <= 10 ? 10 : x;
		int top = y - 700;
		int noteWidth = w == 0 ? 8000 : width;
		int noteHeight = h == 0 ? 1500 : (y + height >= 49990 ? 49990 - y : height);
		return core.insertNote(core.objID, nodeName, nodeType, pageIndex, left, top, noteWidth, noteHeight);
	}
	
	/** 按指定宽高插入批注 */
	public int insertNoteByWH(String nodeName, int nodeType, int pageIndex, int x, int y, int w, int h){
		// Clamps x and y into 10..49980 and trims the size so the note ends at 49990 at most. For
		// example, x 49000 with w 2000 gives a width of 990.
		int top = 10;
		if(x < 10){
			x = 10;
		}
		if(x > 49980){
			x = 49980;
		}
		if(y >= 10){
			top = y;
		}
		if(top > 49980){
			top = 49980;
		}
		int width = x + w >= 49990 ? 49990 - x : w;
		int height = top + h >= 49990 ? 49990 - top : h;
		return core.insertNote(core.objID, nodeName, nodeType, pageIndex, x, top, width, height);
	}
	
	/** 以sys_admin身份按指定宽高插入批注 */
	public int insertNoteBySys(String nodeName, int nodeType, int pageIndex, int x, int y, int w, int h){
		// Logs in as sys_admin first and returns -999 unless that login returns 1, so the note is
		// created under that account. The login also sets currUserName, which affects later
		// ownership checks.
		if(login("sys_admin", 2, "") != 1){
			return -999;
		}
		int top = 10;
		if(x < 10){
			x = 10;
		}
		if(x > 49980){
			x = 49980;
		}
		if(y >= 10){
			top = y;
		}
		if(top > 49980){
			top = 49980;
		}
		int width = x + w >= 49990 ? 49990 - x : w;
		int height = top + h >= 49990 ? 49990 - top : h;
		return core.insertNote(core.objID, nodeName, nodeType, pageIndex, x, top, width, height);
	}
	
	/**
	 * Clears oldCurrAction, so ZOOM or ERASER cannot later restore an older mode. Every mode
	 * except TEXT and EDITTEXT unlocks the screen, and switching to NONE drops the node frame.
	 * Always returns 1.
	 */
	public int setCurrAction(int currAction){
		this.currAction = currAction;
		this.oldCurrAction = OperType.NONE;
		// 除6、7外的动作都解除锁屏
		if(currAction != OperType.TEXT && currAction != OperType.EDITTEXT){
			this.lockScreen = false;
		}
		if(currAction == OperType.NONE && (xukuangDraw == 1 || xukuangDraw == 2)){
			xukuangDraw = 0;
			xukuangnode = "";
		}
		return 1;
	}
	
	public void setChaoxie(boolean bo) {
		this.isChaoxie = bo;
	}
	public void setChaoxieContent(String content) {
		this.chaoxieContent = content;
	}
	
	/**视图编号**/
	public void setViewNo(int viewNo) {
		this.viewNo = viewNo;
	}
	
	/**
	 * 对某一元素的属性赋值
	 * @param xpath：元素的xpath
	 * @param value:属性值
	 */
	public int setValue(String xpath,String value){
		// xpath may also be a core command name, such as SET_SERVER_TIME or SET_CURRPDF_PAGE as
		// used elsewhere in this class.
		return core.setValue(core.objID,xpath,value);
	}
	
	/**
	 * 对多个元素的属性赋值
	 * @param data：元素的xpath与属性值的对应表
	 */
	public int setModelData(Map<String,String> data){
		// Returns 1 without checking the individual results. Nothing is written when no document
		// is open (objID 0), and an empty map returns at once.
		if(data.isEmpty())
			return 1;
		if(core.objID>0){
			for(String xpath:data.keySet()){
				String value=data.get(xpath);
				int ret = core.setValue(core.objID,xpath,value);
				System.out.println("obj.res:"+ret);
			}
		}
		return 1;
	}
	
	/**
	 * 对某一元素的属性赋值
	 * @param xpath：元素的xpath
	 * @param value:属性值
	 */
	public int setValueEx(String xpath,int type,int pos,String value){
		return core.setValueEx(core.objID,xpath, type, pos, value);
	}
	
	/**
	 * 获取下拉列表当前选项的index
	 * @param xpath：下拉列表元素的xpath
	 * @return 当前选项的index
	 */
	public int getComboxIndex(String xpath){
		if(TextUtils.isEmpty(xpath)){
			return -1;
		}
		// Info type 3 reads the selected index. A non-numeric reply, or "" for errorcode=-3, gives
		// -1.
		String retStr=getValueEx(xpath, 3, "", 0, "");
		try {
			return Integer.parseInt(retStr);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * 获取下拉列表当前选项的内容
	 * @param xpath：下拉列表元素的xpath
	 * @return 当前选项的内容
	 */
	public String getComboxText(String xpath){
		if(TextUtils.isEmpty(xpath)){
			return "";
		}
		return getValueEx(xpath, 2, "", 0, "");
	}
	
	/**
	 * 获取下拉列表所有选项的内容
	 * @param xpath：下拉列表元素的xpath
	 * @return 选项的内容集合
	 */
	public List<String> getComboxTexts(String xpath){
		List<String> rtnList = new ArrayList<String>();
		if(TextUtils.isEmpty(xpath)){
			return rtnList;
		}
		// Options are read from index 1 upward with type 2 until getValueEx returns empty, which
		// includes core's errorcode=-3 replies.
		int i=1;
		String retStr=getValueEx(xpath, 2, "", i, "");
		while(!TextUtils.isEmpty(retStr)){
			rtnList.add(retStr);
			i++;
			retStr=getValueEx(xpath, 2, "", i, "");
		}
		return rtnList;
	}
	
	/**
	 * 设置下拉列表为index指定的选项
	 * @param xpath：下拉列表元素的xpath
	 * @param index：选项的索引
	 * @return
	 */
	public int setComboxIndex(String xpath,int index){
		return setValueEx(xpath, 3, index, "");
	}
	
	public void setMaxZoom(float zoom) {
		this.maxzoom = zoom;
	}
	public float getMaxZoom() {
		return this.maxzoom;
	}
	public float getMinZoom() {
		return this.minzoom;
	}
	
	/**
	 * 设置页面缩放比例
	 * @param zoom
	 */
	public void setZoom(float zoom) {
		// Sets scale directly without clamping to minzoom/maxzoom and rescales every page.
		// showpages keeps its old offsets; the clear order then makes the worker re-prepare the
		// visible pages at the new scale.
		this.scale = zoom;
		computeTotalHeight();
		this.freshPDF();
		sendClearPageOrderToSoThread();
	}
	
	public float getCurrZoom() {
		return this.scale;
	}
	
	public int pasteNodesToArea(String destUserName, String area) {
		return core.pasteNodesToArea(core.objID, destUserName, area);
	}
	
	/**
	 * Copies the response body to fileDir in 10 KB chunks and returns 1. A failed connection or
	 * read throws IOException to the caller.
	 */
	public int downLoadFile( String downloadUrl, String fileDir) throws IOException {
		URL url = new URL(downloadUrl);
		URLConnection connection = null;
		
		connection = url.openConnection();
		
		//建立http的连接
		connection.connect();
		
		InputStream in = connection.getInputStream();
		if(in==null){
			return -1;
		}
		
		BufferedInputStream bin = new BufferedInputStream(in);
		
		//建立写入目标文件的输出流
		FileOutputStream fileOutStream = new FileOutputStream(fileDir);
		BufferedOutputStream out = new BufferedOutputStream(fileOutStream);

		//开始下载和写入文件
		byte[] buffers = new byte[1024 * 10];
		int lens = 0;
		while ((lens = bin.read(buffers)) != -1) {
			out.write(buffers, 0, lens);
		}
		out.close();
		
		return 1;
	}
	
	public int openHttpFile( String downloadUrl, String fileType) throws IOException {
		// Downloads into a uniquely named temp file on external storage, opens it, then deletes
		// it. fileType "" opens it as a temp file and "pdf" as a PDF; any other type only
		// downloads and returns 1. -999 and -998 report a failed download after drawing a message
		// on the surface.
		String fileDir = Environment.getExternalStorageDirectory() + File.separator + "tempdj" + UUID.randomUUID().toString();
		
		int downLoadSuccess = downLoadFile( downloadUrl,  fileDir);
		
		if(downLoadSuccess != 1){
			drawText("文档下载失败！", holder);
			return -999;
		}
		
		File tempFile = new File(fileDir);
		if(!tempFile.exists() || tempFile.length() <= 0){
			drawText("文档下载失败！", holder);
			return -998;
		}
		
		// 类型不匹配时返回下载结果
		int ret = downLoadSuccess;
		if( "".equalsIgnoreCase(fileType)){
			ret = openTempFile(fileDir);
		}else if( "pdf".equalsIgnoreCase(fileType)){
			ret = openFile(fileDir);
		}
		
		if (tempFile.exists() || tempFile.isFile()) {  
			tempFile.delete();  
        }  
		
		return ret;
	}
	
	public void setAllowGesture(boolean allowGesture) {
		this.allowGesture = allowGesture;
	}
	
	/**
	 * Little-endian 16-bit write, as BMP headers require. For example, 0x4D42 is written as the
	 * bytes 0x42 then 0x4D.
	 */
	private void writeWord(FileOutputStream stream,int value) throws IOException {
		stream.write(new byte[] {(byte) value, (byte) (value >> 8)});
	}

	/**
	 * Little-endian 32-bit write: the low byte comes first and only the low 32 bits of value are
	 * kept.
	 */
	private void writeDword(FileOutputStream stream,long value) throws IOException {
		stream.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}

	/**
	 * Same 4-byte little-endian write as writeDword; saveBmp uses it for the signed header fields.
	 */
	private void writeLong(FileOutputStream stream,long value) throws IOException {
		stream.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}
	
	
	/**
	 * Writes only when the file does not exist yet; an existing file is left as it is.
	 */
	public void savePng(Bitmap bit, String fileName){
		
		File bmpFile = new File(fileName);
		if (!bmpFile.exists()) {
			try {
				bmpFile.createNewFile();
				FileOutputStream out = new FileOutputStream(fileName);
				bit.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Writes a 24-bit BMP: a 14-byte file header and a 40-byte info header (54 bytes in all), then
	 * pixel rows bottom-up with blue, green, red bytes. Alpha is dropped. A null bitmap writes
	 * nothing.
	 */
	public void saveBmp(Bitmap bit, String fileName) {
		if (bit == null){
			return;
		}
		int wid = bit.getWidth();
		int hei = bit.getHeight();
		int bytesPerLine = (wid * 3 + wid % 4);
		int wrlen = bytesPerLine * hei;
		FileOutputStream stream;
		byte b[] = null;
		try {
			int size = 54 + wrlen;
			File bmpFile = new File(fileName);
			if(!bmpFile.exists()){
				bmpFile.createNewFile();
			}
			stream = new FileOutputStream(fileName);
			
			// File header: signature, total size, two reserved words, and offset 54 to the pixels.
			writeWord(stream,0x4D42);
			writeDword(stream,size);
			writeWord(stream,0);
			writeWord(stream,0);
			writeDword(stream,54);
			writeDword(stream,40);
			
			// Info header: width, height, one plane, 24 bits per pixel, no compression, then zero
			// for the image size, the resolutions and the palette counts.
			writeLong(stream,wid);
			writeLong(stream,hei);
			writeWord(stream,1);
			writeWord(stream,24);
			writeDword(stream,0);
			writeDword(stream,0);
			writeLong(stream,0);
			writeLong(stream,0);
			writeDword(stream,0);
			writeDword(stream,0);
			
			// 像素行自下而上存放
			b = new byte[wrlen];
			int k= 0;
			for (int i = hei - 1; i >= 0; i--) {
				for (int j = 0; j < wid; j++) {
					int pixel = bit.getPixel(j, i);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int blue = Color.blue(pixel);
					b[k * bytesPerLine + j * 3] = (byte) blue;
					b[k * bytesPerLine + j * 3 + 1] = (byte) green;
					b[k * bytesPerLine + j * 3 + 2] = (byte) red;
				}
				k++;
			}

				stream.write(b);
				stream.flush();
				stream.close();
		} catch ( FileNotFoundException e ){
			e.printStackTrace();
		} catch( IOException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Writes the bitmap as temp.bmp inside the folder sealFile.
	 */
	public void bmpToSeal(Bitmap bitmap,String sealFile){
		saveBmp(bitmap, sealFile+"/temp.bmp");
	}
	
	/**删除批注，returen执行状态码*/
	public int delNode(String nodexpath){
		if(TextUtils.isEmpty(nodexpath))
			return -999;
		setValue(nodexpath, ""); // 先清空节点的Text属性
		int state = core.delNode(core.objID, nodexpath);
		if(state == 0 ||state == 1){// 删除成功
			// 如果删除的是当前选中节点，清空选中状态
			if(nodexpath.equals(xukuangnode)){
				xukuangDraw = 0;
				xukuangnode = "";
				currNodeName = "";
			}
		}
		return state;
	}
	
	
	/** 确认取消选中节点*/
	public void uncheck(){
		if(!TextUtils.isEmpty(xukuangnode)){
			xukuangDraw = 0;
			xukuangnode = "";
			currNodeName = "";
		}
	}
	
	/**
	 * busy is raised while the buffer is copied, so disposeResource waits before recycling it.
	 */
	public String getTransparentPngBase64() {
		
		this.busy = 1;// 禁止重复异步点击
		
		if(bitmap==null || bitmap.isRecycled()){
			this.busy = 0;// 复位异步状态
			return null;
		}
		
		// 白色及colorInRange范围内的点设为透明
		Bitmap map = bitmap.copy(Bitmap.Config.ARGB_8888,true);
		map.setHasAlpha(true);
		int width = map.getWidth();
		int height = map.getHeight();

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int color = map.getPixel(i, j);
				// Pure white and near-white pixels (each channel 220 or more) become fully
				// transparent, so only darker strokes remain.
				if(color == Color.WHITE ||colorInRange(color)){
					map.setPixel(i, j, 0x00FFFFFF);
				}
			}
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality argument 50 has no effect. Line breaks are stripped from
        // the Base64 text so it fits on one line.
        map.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] bitmapBytes = baos.toByteArray();
        this.busy = 0;// 复位异步状态
        return Base64.encodeToString(bitmapBytes).replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");
	}
	
	//获取PNG的base64码
	public String getPngBase64() {
		
		this.busy = 1;// 禁止重复异步点击
		
		if(bitmap==null || bitmap.isRecycled()){
			this.busy = 0;// 复位异步状态
			return null;
		}
		
		Bitmap map = bitmap.copy(Bitmap.Config.ARGB_8888,true);
		map.setHasAlpha(true);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        map.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] bitmapBytes = baos.toByteArray();
        this.busy = 0;// 复位异步状态
        return Base64.encodeToString(bitmapBytes).replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");
	}
	//并且移除空白
	public String getCutPngBase64() {
		
		// Crops a copy of the buffer to the bounding box of its non-white pixels before encoding.
		this.busy = 1;// 禁止重复异步点击
		
		if(bitmap==null || bitmap.isRecycled()){
			this.busy = 0;// 复位异步状态
			return null;
		}
		
		Bitmap tempMap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
		tempMap.setHasAlpha(true);
		
		// 这里是裁剪 同时 去除白色的区域
		int xleft=0,xright=0,ytop=0,ybottom=0;
		
		int width = tempMap.getWidth();
		int height = tempMap.getHeight();
		
		int[] pixels = new int[width*height];
		tempMap.getPixels(pixels, 0, width, 0, 0, width, height);
		
		// Scanning column by column, the first non-white pixel seeds all four bounds. With an
		// all-white buffer they stay 0, and a 1x1 image from the corner is encoded.
		int x,y;
		
		//查找第一个非白点
		insideloop:
		for(x=0;x<width;x++){
			for(y=0;y<height;y++){
				int index = y*width+x;
				if(pixels[index] != Color.WHITE){
					xleft = x;
					xright = x;
					ytop = y;
					ybottom = y;
					break insideloop;
				}
			}
		}
		
		for(int i=0;i<width;i++){
			for(int j=0;j<height;j++){
				int index=j*width+i;
				if(pixels[index] != Color.WHITE){

					// 更新非白区域的边界
					if (i < xleft) {
						xleft = i;
					} else if (i > xright) {
						xright = i;
					}

					if (j < ytop) {
						ytop = j;
					} else if (j > ybottom) {
						ybottom = j;
					}
				}
			}
		}
		Bitmap activite = Bitmap.createBitmap(tempMap, xleft, ytop,
				xright-xleft+1, ybottom-ytop+1);
		
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        activite.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] bitmapBytes = baos.toByteArray();
        this.busy = 0;// 复位异步状态
        // Unlike the other encoders here, any line breaks in the Base64 text are kept.
        return Base64.encodeToString(bitmapBytes);
	}
	//并且移除空白
	public String getNoPicPngBase64(boolean isC) {

		// Redraws the current page with SET_DRAWPAGE_CLEARBK 1 before reading the buffer. It then
		// trims white columns and, when isC is set, turns white and near-white pixels transparent.
		// Returns null when the buffer is missing or entirely white.
		if (bitmap == null) {
			return null;
		}
		this.core.setValue(this.core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		this.core.drawAndroidPage(this.core.objID);
		
		Bitmap tempMap = zoomBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight());
		if (tempMap == null) {
			return null;
		}
		if (isC) {
			Bitmap map = tempMap.copy(Bitmap.Config.ARGB_8888, true);
			map.setHasAlpha(true);
			int width = map.getWidth();
			int height = map.getHeight();

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					int color = map.getPixel(i, j);
					if (color == Color.WHITE || colorInRange(color)) {
						map.setPixel(i, j, 0x00FFFFFF);
					}
				}
			}
			tempMap = map;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tempMap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] bitmapBytes = baos.toByteArray();
		return Base64.encodeToString(bitmapBytes);
	}
	
	/**
	 * Redraws the page into the buffer the same way as getNoPicPngBase64 and returns it trimmed
	 * and scaled by zoomBitmap.
	 */
	public Bitmap getcurrSmallBitmap(int showwidth, int showheight) {
		this.core.setValue(this.core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		this.core.drawAndroidPage(this.core.objID);
		return zoomBitmap(bitmap, showwidth,showheight);
	}
	
	//并且移除空白
	private Bitmap zoomBitmap(Bitmap tempMap, int showwidth, int showheight) {
		// 这里是裁剪 同时 去除白色的区域
		int xleft = 0, xright = 0, yleft = 0, yright = 0;

		// Trims white columns on the left and right but keeps the full height. It scales both axes
		// by showheight / height, so the result keeps the source aspect ratio. For example, a
		// 1080x1920 buffer with showheight 480 is scaled by 0.25. Returns null when every pixel is
		// white.
		int width = tempMap.getWidth();
		int height = tempMap.getHeight();

		int[] pixels = new int[width * height];
		tempMap.getPixels(pixels, 0, width, 0, 0, width, height);

		boolean isEmpty = true;
		int x, y;

		vxleftloop: // 先从左往右
		for (x = 0; x < width; x++) {
			vycolommloop: for (y = 0; y < height; y++) {
				int index = width * y + x;
				if (pixels[index] != Color.WHITE) {
					isEmpty = false;
					xleft = x;
					break vxleftloop;
				}
			}
		}

		// x counts one past the column tested, so xright is an exclusive bound and the crop width
		// is xright - xleft.
		vxrightloop: // 再从右往左
		for (x = width; x >= xleft; x--) {
			if (x > 0) {
				vycolommloop: for (y = 0; y < height; y++) {
					int index = width * y + (x - 1);// 得到像素索引
					if (pixels[index] != Color.WHITE) {
						isEmpty = false;
						xright = x;
						break vxrightloop;
					}
				}
			}
		}
		if (isEmpty == false) {
			Bitmap activite = Bitmap.createBitmap(tempMap, xleft, yleft,
					xright - xleft, yright - yleft + height);
			Matrix matrix = new Matrix();
			// 计算缩放比例.
			float scaleWidth = (float) showheight / height;
			// 取得想要缩放的matrix参数.
			matrix.postScale(scaleWidth, scaleWidth);

			// 得到新的图片
			Bitmap newBm = Bitmap.createBitmap(activite, 0, 0,
					activite.getWidth(), activite.getHeight(), matrix, true);
			
			activite.recycle();
			return newBm;
			
		}else{
			return null;
		}
	}
	
	/** 获取批注记录数 **/
	public int getNoteNum(int flag) {
		// Passes -1 as the page argument, with flag selecting the kind of node counted; isHasData
		// uses flag 1.
		return this.core.getNoteNum(this.core.objID, -1, flag);
	}
	
	/** @param index：索引，从0开始
	 *  @param flag：节点类型标志
	 */
	public String getNoteByIndex(int index, int flag) {
		return this.core.getNoteByIndex(this.core.objID, index, flag);
	}
	/**
	 * sys_admin as owner gets null. For documents with more than two pages, every page not yet
	 * prepared is prepared here first, so the node walk below sees nodes on all pages.
	 */
	public List<String> getNoteNodeNames(String owner){
		if(!TextUtils.isEmpty(owner)){
			if("sys_admin".equals(owner)){// 系统自动，不添加任何节点
				return null;
			}
		}
		
		// 判定页面是否已准备，没有的话需要准备
		if(getPageCount()>2){ // 页数大于两页时
			boolean shouldPreparePage = false;
			for(int i=0;i<getPageCount();i++){
				if(this.core.getDraftPageState(this.core.objID, i)<=0){
					shouldPreparePage = true;
					break;
				}
			}
			
			// Preparation runs on this thread once the worker is parked. stopPrepare makes
			// preparepage return at once, and the loop waits for iswait, which the worker sets
			// just before it waits.
			if(shouldPreparePage){
				if(!this.stopPrepare){
					this.lockScreen();
					this.stopPrepare = true;
				}
				while(!iswait){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// 准备节点
				for (int i = 0; i < getPageCount(); i++) {
					if (this.core.getDraftPageState(this.core.objID, i) <= 0) {
						this.core.prepareDraftPage(this.core.objID, i);
					}
				}
				this.stopPrepare = false;
				this.unLockScreen();
			}

		}
		int currIndex = 0;
		String nodeName = "NOT_INIT";
		List<String> list = new ArrayList<String>();
		
		// Walks the nodes by index with flag 2 until an empty or errorcode name comes back. With
		// no owner, sys_admin nodes are skipped; otherwise only nodes whose owner (type 21)
		// matches are kept. A node is listed only if its type-2 value reads without an error.
		while(!TextUtils.isEmpty(nodeName) && !nodeName.startsWith("errorcode")){
			nodeName = getNoteByIndex(currIndex++, 2);// 获取所有节点
			if(!TextUtils.isEmpty(nodeName) && !nodeName.startsWith("errorcode")){
				String belong = this.core.getValueEx(this.core.objID, nodeName, 21, "", 0, "");
				if(TextUtils.isEmpty(owner)){
					// 不允许添加系统自动节点
					if(!"sys_admin".equals(belong)){// 这个地方要过滤掉系统自动添加的节点
						String value = this.core.getValueEx(this.core.objID, nodeName, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(nodeName);
						}
					}
				}else{
					if(owner.equals(belong)){	
						String value = this.core.getValueEx(this.core.objID, nodeName, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(nodeName);
						}
					}
				}
			}	
		}
		return list;
	}
	
	/**
	 * Same walk as getNoteNodeNames but with flag 10 and no page preparation; it keeps the nodes
	 * whose type-2 value read returns an error code.
	 */
	public List<String> getHandNodeNames(String owner){
		if(!TextUtils.isEmpty(owner)){
			if("sys_admin".equals(owner)){// 系统自动，不添加任何节点
				return null;
			}
		}
		int currIndex = 0;
		String nodeName = "NOT_INIT";
		List<String> list = new ArrayList<String>();
		while(!TextUtils.isEmpty(nodeName) && !nodeName.startsWith("errorcode")){
			nodeName = getNoteByIndex(currIndex++, 10);// 获取所有节点
			if(!TextUtils.isEmpty(nodeName) && !nodeName.startsWith("errorcode")){
				String belong = this.core.getValueEx(this.core.objID, nodeName, 21, "", 0, "");
				if(TextUtils.isEmpty(owner)){
					// 不允许添加系统自动节点
					if(!"sys_admin".equals(belong)){// 这个地方要过滤掉系统自动添加的节点
						String value = this.core.getValueEx(this.core.objID, nodeName, 2, "", 0, "");
						if(value.startsWith("errorcode")){
							list.add(nodeName);
						}
					}
				}else{
					if(owner.equals(belong)){	
						String value = this.core.getValueEx(this.core.objID, nodeName, 2, "", 0, "");
						if(value.startsWith("errorcode")){
							list.add(nodeName);
						}
					}
				}
			}	
		}
		return list;
	}
	
	/**
	 * Same walk with flag 10 as getHandNodeNames, but keeps nodes whose value reads without an
	 * error. Unlike the other two, it does not reject sys_admin as owner up front; then only
	 * sys_admin nodes match.
	 */
	public List<String> getEditNodeNames(String owner){
		int currIndex = 0;
		String nodeName = "NOT_INIT";
		List<String> list = new ArrayList<String>();
		while(!TextUtils.isEmpty(nodeName) && !nodeName.startsWith("errorcode")){
			nodeName = getNoteByIndex(currIndex++, 10);// 获取所有节点
			if(!TextUtils.isEmpty(nodeName) && !nodeName.startsWith("errorcode")){
				String belong = this.core.getValueEx(this.core.objID, nodeName, 21, "", 0, "");
				if(TextUtils.isEmpty(owner)){
					// 不允许添加系统自动节点
					if(!"sys_admin".equals(belong)){// 这个地方要过滤掉系统自动添加的节点
						String value = this.core.getValueEx(this.core.objID, nodeName, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(nodeName);
						}
					}
				}else{
					if(owner.equals(belong)){	
						String value = this.core.getValueEx(this.core.objID, nodeName, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(nodeName);
						}
					}
				}
			}	
		}
		return list;
	}

    /**
     * 获取可分配现场手写任务的手写节点
     * @param userName 用户名(为空时取所有非管理员节点)
     * @return 手写节点列表
     * 
     */
    public List<String> getExHandNodeNames(String userName)
    {
    	// Walks flag-1 nodes. With no user name, non-sys_admin nodes are taken; otherwise only the
    	// user's own. A node is listed when its type-2 value read returns an error code.
    	if (!TextUtils.isEmpty(userName) && "sys_admin".equals(userName))
        {
            return null;
        }
        List<String> names = new ArrayList<String>();
        
        String noteNo = "NOT_INIT";
        int idx = 0;
        // The name that ends the walk is skipped by the continue below, and the while test then
        // stops the loop.
        while ((!TextUtils.isEmpty(noteNo) && !noteNo.startsWith("errorcode")))
        {
            noteNo = getNoteByIndex(idx, 1);
            idx++;
            if (TextUtils.isEmpty(noteNo) || noteNo.startsWith("errorcode"))
                continue;

            //判断此节点是否是已有现场手写权限
            String adminName = core.getValueEx(core.objID, noteNo, 21, "", 0, "");
            if (TextUtils.isEmpty(userName))
            {
                if (!"sys_admin".equals(adminName))
                    if (core.getValueEx(core.objID, noteNo, 2, "", 0, "").startsWith("errorcode"))
                        names.add(noteNo);
            }
            else if (userName.equals(adminName))
            {
                if (core.getValueEx(core.objID, noteNo, 2, "", 0, "").startsWith("errorcode"))
                    names.add(noteNo);
            }
        }
        return names;
    }

    /**
     * 根据节点名称获取节点设置时间
     * @param noteNo 节点id
     * @return 节点设置时间
     * 
     */
    public String getNoteCreateTime(String noteNo)
    {
    	//节点签章时间
        String createTime = core.getValueEx(core.objID, noteNo, 27, "", 0, "");
        // Type 27 of the node; error replies and empty values both give "".
        if (!TextUtils.isEmpty(createTime) && !createTime.startsWith("errorcode"))
        {
            return createTime;
        }
        return "";
    }

    /**
     * 遍历指定用户下一个签章节点
     * @param userCode 用户编号
     * @param noteName 节点名称
     * @return  签章节点名称
     * 
     */
    public String getNextNote(String userCode, String noteName)
    {
        return core.getNextNote(core.objID, userCode, 0, noteName);
    }

    /**
     * 遍历下一个印章用户
     * @param userCode 用户编号
     * @return  用户编号
     * 
     */
    public String getNextUser(String userCode)
    {
        return core.getNextUser(core.objID, userCode, 0);
    }
    
   
    /**
     * 获取所有印章节点名
     * @return  所有印章节点名
     */
    public List<String> getAllNodeInfo()
    {
    	// Collects users by chaining getNextUser, starting from "", and then chains getNextNote
    	// within each user. Both lists grow while they are iterated, so the loops go on until the
    	// chains return "". A null first user gives an empty list.
    	List<String> userlist = new ArrayList<String>();
        List<String> nodenamelist = new ArrayList<String>();
        String userCode = "";
        userCode = getNextUser("");
        if(userCode == null)
        	return nodenamelist;
        if (!"".equals(userCode))
        {
        	userlist.add(userCode);
        }
        String nodeName = "";
        for (int i = 0; i < userlist.size(); i++)
        {
            userCode = getNextUser(userCode);
            if (!userCode.equals(""))
            	userlist.add(userCode);
            nodeName = getNextNote(userlist.get(i), nodeName);
            if (!"".equals(nodeName))
            {
            	nodenamelist.add(nodeName);
                for (int j = 0; j < nodenamelist.size(); j++)
                {
                    nodeName = getNextNote(userlist.get(i), nodenamelist.get(j));
                    if (!nodeName.equals(""))
                    	nodenamelist.add(nodeName);
                }
            }
        }
        return nodenamelist;
    }
    
  /**
   * 遍历指定用户下的所有签章节点
 * @param userCode 用户编号
 * @return 签章节点列表,没有节点时为null
 */
public List<String> getUserNodes(String userCode)
    {    	
    	// Follows getNextNote from "" until it returns empty. Returns null rather than an empty
    	// list when the user has no seal node.
    	String nodeName = core.getNextNote(core.objID, userCode, 0, "");
    	if (TextUtils.isEmpty(nodeName))
    		return null;
    	List<String> nodes = new ArrayList<String>();
    	while (!TextUtils.isEmpty(nodeName))
        {
    		nodes.add(nodeName);
    		nodeName = core.getNextNote(core.objID, userCode, 0, nodeName);
        }
    	return nodes;
    }

    /**
     * 获取用户的未执行手写任务的手写节点
     * @param userName 用户名
     * @return 手写节点列表
     * 
     */
    public List<String> getUserFSHandNodes(String userName)
    {
    	// Among flag-1 nodes owned by userName, keeps those whose type-22 value is empty or an
    	// error. A null or empty userName returns null.
    	if (TextUtils.isEmpty(userName))
            return null;

        List<String> nodenames = new ArrayList<String>();
        String noteNo = "NOT_INIT";
        int index = 0;
        while ((!TextUtils.isEmpty(noteNo) && !noteNo.startsWith("errorcode")))
        {
            noteNo = getNoteByIndex(index, 1);
            index++;
            if (TextUtils.isEmpty(noteNo) || noteNo.startsWith("errorcode"))
                continue;

            //判断编辑权限是否是此用户
            String adminName = core.getValueEx(core.objID, noteNo, 21, "", 0, "");
            if (userName.equals(adminName))
            {
                //协同手写路径是否存在（是否有未执行的协同手写任务）
                String ftpPath = core.getValueEx(core.objID, noteNo, 22, "", 0, "");
                if (TextUtils.isEmpty(ftpPath) || ftpPath.startsWith("error"))
                {
                    nodenames.add(noteNo);
                }
            }
        }
        return nodenames;
    }
    
    //复制节点
    public String getNodes()
    {
        // Holds SYN_SIGNAL, so the copy cannot run while saveFile closes the document.
        synchronized (SYN_SIGNAL)
        {
            return core.copyNodes(core.objID);
        }
    }
    
    //临时复制节点
    public String getNodesEx(int pageNum, String nodeName)
    {
        return core.copyNodesEx(core.objID, pageNum, nodeName);
    }

    //被复制临时节点
    public int pasteNodesEx(String noteVal, int pageNum, int mode, int width, int height, int filesize)
    {
        return core.pasteNodesEx(core.objID, noteVal, pageNum, mode, width, height, filesize);
    }

    //被复制节点
    public int pasteNodes(String nodesJson)
    {
        return core.pasteNodes(core.objID, nodesJson);
    }
    
    /**
     * 登录服务
     * @param userCode 用户编号
     * @param model 印模模式
     * @param data 数据
     * @return 登录结果
     * 
     */
    public int login(String userCode, int model, String data)
    {
    	// On success the user becomes currUserName, which gates node editing, moving and deletion,
    	// and any certificate stored by serverLogin is forgotten.
    	int res_nRet = core.login(core.objID, userCode, model, data);
        if (res_nRet == 1)
        {
            currUserName = userCode;
            certPath = "";
            certPwd = "";
        }
        return res_nRet;
    }
    
    /**
     * 追加于源文件
     * @param srcFileName 文件路径
     * @param pageStart 插入位置
     * @return 合并结果
     */
    public int mergeFile(String srcFileName, int pageStart)
    {
    	// pageStart is clamped to 0..numPages. The change in page count tells reComput how many
    	// pagesinfo entries to insert; for example, merging a 3-page file into 5 pages at 2
    	// inserts entries 2, 3 and 4. The visible layout is then rebuilt from the first slice's
    	// old position.
    	if (pageStart < 0) pageStart = 0;
        if (pageStart > core.numPages)
            pageStart = core.numPages;
    	int nRet = core.mergeFile(core.objID, srcFileName, pageStart);
        core.numPages = core.getPageCount(core.objID);
        int sumPages = core.numPages - pageNum;
        pageNum = core.numPages;
        //需要重新计算总高度与每页的信息
        reComput(pageStart, sumPages);//此函数用于更新pagesinfo
        
      //重新计算显示布局showpages
		if (showpages != null && showpages.size() > 0)
		{
			float oriX = showpages.get(0).orix;
			float oriY = showpages.get(0).oriy;
			float mX = showpages.get(0).x;
			float mY = showpages.get(0).y;
			int tIndex = showpages.get(0).pageIndex;
			showpages.clear();
			temphasHeight = 0;
			computeShowPageInfo(oriX, oriY, mX, mY, tIndex);
            
		}
		return nRet;
    }
    
    /**
     * Calls core.gotoPage with a growing index, so each inserted entry reads that page's size, and
     * pagesinfo.add pushes later entries down. Afterwards core goes back to currPageNum, and every
     * scaled size is recomputed at the current scale.
     */
    private void reComput(int pagefrom, int sumpage)
    {
    	PageInfo pageinfo=null;
    	for (int i = 0; i < sumpage; i++)
        {
            core.gotoPage(pagefrom);
            pageinfo = new PageInfo();
            float ww = core.getPageWidth(core.objID);
            float hh = core.getPageHeight(core.objID);

            pageinfo.pageOriW = ww;
            pageinfo.pageOriH = hh;
            pagesinfo.add(pagefrom, pageinfo);
            pagefrom++;

            //记录所有页面宽的最大值
            if (pageOriWMax < pageinfo.pageOriW)
            {
                pageOriWMax = pageinfo.pageOriW;
            }
        }
    	core.gotoPage(currPageNum);
    	computeTotalHeight();
    }
    
    public int setUserInfoEx(String key, int mode, int dtype, String v)
    {
    	return core.setUserInfoEx(core.objID, key, mode, dtype, v);
    }
    
    /**
     * 获取签章核验信息
     * @return 多条签章核验信息
     * @throws Exception
     */
    public List<Map<String, Object>> getVerifyInfo() throws Exception
    {
    	// For each seal from getNextSeal ("" ends the loop), parses its PKCS#7 blob and verifies
    	// the first signer with the public key of the matching embedded certificate. For a
    	// detached signature, core's original data is hashed with the signer's digest algorithm
    	// and the CMS object is rebuilt around that hash. The result is forced false if embedded
    	// content differs from core's SHA data, or if seal info 0 is not "0".
    	boolean verifyRes = false;		//签章验证结果
    	Map<String, Object> map;		//单个签章所有信息
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	//所有签章信息
    	
    	String sealid = "";
    	while(true){
    		sealid = core.getNextSeal(core.objID, sealid);
    		if(sealid.equals("")){
    			break;
    		}else {
    			map = new HashMap<String, Object>();
    			byte[] sealP7 = core.getSealP7(core.objID, sealid);
    			
    			CMSSignedData p7 = new CMSSignedData(sealP7);
    			SignerInformationStore signers = p7.getSignerInfos();
    			// Only the first signer of each seal is checked.
    			SignerInformation signer = (SignerInformation)signers.getSigners().iterator().next();
    			if (p7.getSignedContent() == null) {
    				//签名数据不含原文时,按签名者的摘要算法计算原文摘要后再验证
    				Map certhash = new HashMap();
    				certhash.put(signer.getDigestAlgOID(), MessageDigest.getInstance(signer.getDigestAlgOID())
    						.digest(core.getSealSignOriData(core.objID, sealid)));
    				p7 = new CMSSignedData(certhash, sealP7);
    				signer = (SignerInformation)p7.getSignerInfos().getSigners().iterator().next();
    			}
    			Store cs = p7.getCertificates();
    			Collection certCollection = cs.getMatches(signer.getSID());
    			Iterator certIt = certCollection.iterator();
    			X509CertificateHolder cert_holder = (X509CertificateHolder)certIt.next();
    			CertificateFactory cf = CertificateFactory.getInstance("X.509");
    			Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(cert_holder.getEncoded()));
    			
    	        verifyRes = signer.verify(certificate.getPublicKey(), new BouncyCastleProvider());
    	        byte[] shaData= core.getSealSignSHAData(core.objID, sealid);
    	        // 原文摘要只在签名数据含原文时与之比对
    	        boolean temp=p7.getSignedContent() == null || Arrays.equals(shaData, (byte[])p7.getSignedContent().getContent());
    	        if(!temp)
    	        {
    	        	verifyRes=false;
    	        }   	        
    	        if(!(core.getSealInfo(core.objID, sealid, 0).equals("0"))){
    	        	verifyRes = false;
    	        }
    			map.put("verifyRes", verifyRes);
    			map.put("certInfo", (X509Certificate)certificate);
    			list.add(map);
    		}
    	}
    	return list;
    }
    
    //获取签章验证信息
    public List<Map<String, Object>> getSealListInfos() throws Exception{
    	// Same signature check with a string result: "1" valid, "2" signature check failed, "3"
    	// valid signature but seal info 0 is not "0". The seal id is included in each map.
    	String verifyRes = "";
    	String sealid = "";
    	List<Map<String, Object>> list = new ArrayList();
    	while (true)
        {
    		Map<String, Object> info = new HashMap<String, Object>();
            sealid = core.getNextSeal(core.objID, sealid);
            if (sealid.equals("")) break;
            
            byte[] sealP7 = core.getSealP7(core.objID, sealid);
	    	
	    	CMSSignedData p7 = new CMSSignedData(sealP7);
	    	CMSTypedData cmsContent = p7.getSignedContent();
	    	SignerInformationStore signers = p7.getSignerInfos();
			SignerInformation signer = (SignerInformation)signers.getSigners().iterator().next();
			Store store = p7.getCertificates();
			Collection certCollection = store.getMatches(signer.getSID());
			Iterator certIt = certCollection.iterator();
			X509CertificateHolder cert_holder = (X509CertificateHolder)certIt.next();
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_holder.getEncoded()));
			if (cmsContent == null)
            {
                //签名数据不含原文时,按签名者的摘要算法计算摘要后再验证
                byte[] oridata = core.getSealSignOriData(core.objID, sealid);

                String digestMethod = signer.getDigestAlgOID();
                MessageDigest hashMethod = MessageDigest.getInstance(digestMethod);
                hashMethod.update(oridata);
                byte[] shaData = hashMethod.digest();
                
				Map certhash = new HashMap();
				certhash.put(digestMethod, shaData);
            	p7 = new CMSSignedData(certhash, sealP7);
            	signers = p7.getSignerInfos();
    			signer = (SignerInformation)signers.getSigners().iterator().next();
    			store = p7.getCertificates();
    			certCollection = store.getMatches(signer.getSID());
    			certIt = certCollection.iterator();
    			cert_holder = (X509CertificateHolder)certIt.next();
    			cf = CertificateFactory.getInstance("X.509");
    			certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_holder.getEncoded()));
            }
    		// The certificate comes from the rebuilt CMS object when the signature was detached,
    		// so it matches the signer that is verified.
    		boolean state = signer.verify(certificate.getPublicKey(), new BouncyCastleProvider());
    		if(state){
    			if(!"0".equals(core.getSealInfo(core.objID, sealid, 0))){
    				verifyRes = "3";
            	}else {
            		verifyRes = "1";
				}
    		}else{
    			verifyRes = "2";
    		}
	        info.put("sealId", sealid);
            info.put("verifyRes", verifyRes);
            info.put("certInfo", certificate);
            list.add(info);
        }
    	return list;
    }
    
    public void setEditNodes(List valuearr){
    	editNodes = valuearr;
	}
    
    public void setUseFingerWrite(boolean flag){
		isUseFingerWrite = flag;
	}
    
    /**
     * 设置笔宽与颜色
     * 
     * @param w 笔宽
     * @param clr 颜色
     * @return 设置结果
     */
    public int setPenProp(int w, int clr)
    {
    	// penColor gets clr with red and blue swapped, for getHandleSignData's color string, while
    	// core receives clr unchanged. setPenAttr swaps once and then calls this, so core gets the
    	// swapped value and penColor ends up in the caller's order.
    	int r = Color.red(clr);
	    int g = Color.green(clr);
	    int b = Color.blue(clr);
	    penColor = Color.rgb(b, g, r);  
        penWidth = w;
        return core.setPenProp(w, clr);
    }

    /**
     * 交换颜色的红蓝分量后设置笔宽与颜色
     * 
     * @param w 笔宽
     * @param clr 颜色
     * @return 设置结果
     */
    public int setPenAttr(int w, int clr)
    {
        int r = Color.red(clr);
        int g = Color.green(clr);
        int b = Color.blue(clr);
        clr = Color.rgb(b, g, r);

        penColor = clr; penWidth = w;
        return setPenProp(w, clr);
    }    
    public void setMyhandler(Handler value)
    {
        this.myhandler = value;
    }
    
    /**
     * Needs full authority (3). Places the seal synchronously through addSealNew and redraws on
     * success; synchronized on the view, so concurrent calls queue.
     */
    public int addSealEX(String pathname, String username, String password,
			int sigleOrDevelop, int mW, int mH, int pageNum) {
		if (!sealAuthority(authority))
			return -999;
		synchronized (this) {
			int ret = core.addSealNew(mW, mH, pageNum, pathname, username,
					password, "", sigleOrDevelop);
			if (ret == 1)
				freshPDF();
			return ret;
		}

	}
    
    /**
     * Does not stamp yet. It stores the seal parameters and, when bit 8 of seal_handwriting is
     * set, switches to SEAL, so the next touch-up stamps at that point. Returns 0 when the bit is
     * clear; seal_handwriting starts at 12, which has it set.
     */
    public int addSeal(String filename, String pwdfile, String pwd, int onecertmode)
    {
    	//判断印模权限
        if (!sealAuthority(authority))
            return -999;

        int res_nRet = 1;
        
        this.sealPath = filename;//一张确定用户的图章
        this.pfxPath = pwdfile;
        this.pfxPwd = pwd;
        this.sealMode = onecertmode;
        if ((seal_handwriting & 8) == 8)
        {
            currAction = OperType.SEAL;
            res_nRet = 1;
        }
        else
        {
        	res_nRet = 0;
        }
    	return res_nRet;
    }
    
    
    public int addAipSeal(String imageData, int signMethod)
    {
        //判断印模权限
        if (!sealAuthority(authority))
            return -999;

        int res_nRet = 1;

        this.sealData = imageData;//一张确定用户的图章
        this.sealMode = signMethod;
        if ((seal_handwriting & 8) == 8)
        {
            currAction = OperType.SEAL;
            res_nRet = 1;
        }
        else
        {
            res_nRet = 0;
        }
        return res_nRet;

    }
       
    /**
     * Builds the position string "x,y,0,z,", and appends ";PWD:=" plus pwd to the key string when
     * a password is given. It then sets the seal image from path, scaled by mbt, sets the key mode
     * and adds the seal. addHandSeal(float, float) passes page, x, y as x, y, z, giving
     * "page,x,0,y," with the seal zoom in mbt.
     */
    public int addHandSealEx(String path, String teststr, String pwd, int mode, int x, int y, int z, int mbt)
    {
        //判断印模权限
        if (!sealAuthority(authority))
            return -999;
        String str = String.format("%d,%d,0,%d,", x, y, z);
        if ((!pwd.equals("")))
        {
            //有密码时附加到密钥参数
            teststr += ";PWD:=" + pwd;
        }
        
        int ret = core.setSealBmpData(core.objID, path, mbt);
        System.out.println("setSealBmpData:"+ret);
        core.setSealMode(core.objID, mode);//设置密钥类型
        return core.addSeal(core.objID, str, teststr, "AUTO_ADD_SEAL_FROM_PATH:");
    }
    
    
    /**
     * 设置手写章参数,等待盖章操作
     * @param path 印章路径
     * @param teststr 密钥路径
     * @param pwd 密钥密码
     * @param mode 签章模式
     * @param z 缩放比例
     * @return 1成功,0失败,-999无印模权限
     */
    public int addHandSeal(String path, String teststr, String pwd, int mode, int z)
    {
    	
        //判断印模权限
        if (!sealAuthority(authority))
            return -999;

        // Stores the parameters and zoom for a handwritten seal. When bit 8 of seal_handwriting is
        // set it switches to HAND_SEAL, so the next touch-up places the seal there.
        int res_nRet = 1;
        
        this.sealZoom = z;
        this.sealPath = path;
        this.pfxPath = teststr;
        this.pfxPwd = pwd;
        this.sealMode = mode;

        if ((seal_handwriting & 8) == 8)
        {
            currAction = OperType.HAND_SEAL;
            res_nRet = 1;
        }
        else
        {
            res_nRet = 0;
        }

    	return res_nRet;
    }
    /***
     * 外部请求接口添加签章
     * @param sealDataOri 印模数据,以"STRDATA:"开头时为字符串数据
     * @param x  签章的横向坐标
     * @param y  签章的纵向坐标
     * @param z  签章的缩放比例
     * @param mode 签章模式
     * @return 添加成功返回1,失败返回-101
     * 
     */
    
    private int addSealExternal(String sealDataOri, int x, int y, int z, int mode)
    {
        int res_nRet = 1;

        String str = String.format("%d,%d,%d,%d,", x, y, 0, z);

        core.setSealMode(core.objID, mode);//设置密钥类型
        //单独处理字符串类型的印模数据
        if (sealDataOri.startsWith("STRDATA:"))
        {
            sealDataOri = sealDataOri.replace("STRDATA:", "");
            str = String.format("%d,%d,%d,%d,%s", x, y, 4, z, sealDataOri);
        }
        else
            str = String.format("%d,%d,%d,%d,%s", x, y, 8, z, sealDataOri);

        res_nRet = core.addSeal(core.objID, str, "", "AUTO_ADD_SEAL_FROM_PATH");

        if (res_nRet != 1)
            return -101;

        return res_nRet;
    }
    
    
    
    /**
     * 获取摘要数据
     * @return 摘要数据
     */
    public String getSummaryData()
    {    	
    	// Reads GET_AIPSIGN_ORIDATA as info type 3; an error reply gets a hint appended asking the
    	// user to stamp first.
    	sumData = getValueEx("GET_AIPSIGN_ORIDATA", 3, "", 0, "");
    		
    		if (sumData.startsWith("error"))
                return sumData + ",请先盖章！";
    		return sumData;
    }
    
    public int aipExternalSign(String digestType, String signValue)
    {
        return setValueEx("SET_AIPSIGN_ORIDATA:" + digestType, 3, 2, signValue);
    }

	/**
	 * Stamps with seal mode 1, sends the Base64 SHA data as a query to the server's TestSign URL,
	 * and writes the server's Base64-decoded reply into the document bytes at getSignPos as hex
	 * text via chgBs. Returns null on any failure, including a non-200 reply.
	 */
	public byte[] toSign(String path, int x, int y, int z, String sealServerUrl)
    {
    	try
        {
            int mode = 1;// 单签章
            String str = String.format("%d,%d,%d,%d,", x, y, 0, z);

            core.setSealMode(core.objID, mode);// 设置签章类型

            int nRet = core.setSealBmpData(core.objID, path, 20);
            if (nRet != 1)
                return null;
            nRet = core.addSeal(core.objID, str, "", "AUTO_ADD_SEAL_FROM_PATH");

            if (nRet != 1)
            {
                return null;
            }
            else
            {
                byte[] oldByte = core.getData(core.objID);
                byte[] shaData = core.getSignSHAData(core.objID);
                int index = core.getSignPos(core.objID);
                
                String oridata = sealServerUrl + "/Paperless/servlet/TestSign";
                String signData = Base64.encodeToString(shaData);
                oridata += "?oridata=" + URLEncoder.encode(signData, "UTF-8");
                URL url = new URL(oridata);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                int code = conn.getResponseCode();

                if (code != 200)
                {
                    String info = "服务器返回错误";
                    // 服务返回错误
                    Log.d("caltemex", "info-addHandSeal-fail:" + info + ",code=" + code);
                    return null;
                }

                // 加签

                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1)
                {
                    outstream.write(buffer, 0, len);
                }
                inStream.close();
                outstream.close();
                return chgBs(oldByte, index, Base64.decode(outstream.toByteArray()));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
	
	/*
	 * 根据服务器地址对文档进行签名或盖章
	 * 
	 * @param serverUrl
	 *            ESS电子签章系统服务器地址
	 * @param sealData
	 *            印章数据
	 * @param sealType
	 *            盖章类型，只接受0、4或8；为0时通过setSealBmpData设置印章
	 * @param keySn
	 *            登录服务器的账号
	 * @param pwd
	 *            登录服务器的密码
	 * @param pageNo
	 *            要盖章的页码。以0为起始值
	 * @param x
	 *            印章x坐标，范围0-50000
	 * @param y
	 *            印章y坐标，范围0-50000
	 * @param sealZoom
	 *            印章缩放比例，必须大于0
	 * @param reloadFile
	 *            是否重新加载最新文档
	 * @return byte[]或null。若返回null，请调用log看日志输出的错误描述
	 */
	public byte[] toOldSign(String serverUrl, String sealData, int sealType,
			String keySn, String pwd, int pageNo, int x, int y, int sealZoom,
			boolean reloadFile) {

		if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(sealData)) {
			Log.d("caltemex", "toOldSign()错误的入参：ip或者sealData为空");
			return null;
		}
		if (sealType != 0 && sealType != 4 && sealType != 8) {
			Log.d("caltemex", "toOldSign()错误的入参：不识别的sealType类型");
			return null;
		}
		if (pageNo < 0 || pageNo >= pageNum) {
			Log.d("caltemex", "toOldSign()错误的入参：pageNo页码超出范围");
			return null;
		}
		if (x < 0 || x > 50000 || y < 0 || y > 50000) {
			Log.d("caltemex", "toOldSign()错误的入参：x,y坐标超出0-50000范围");
			return null;
		}
		if (sealZoom <= 0) {
			Log.d("caltemex", "toOldSign()错误的入参：sealZoom必须大于0");
			return null;
		}

		// Reloading round-trips the current document: its bytes are taken, the document is closed
		// with saveFile(""), and it is reopened in core from those bytes.
		if (reloadFile) {
			byte[] temp = getFile();
			saveFile("");
			if (core.openFile(temp) < 1) {
				Log.d("caltemex", "toSign():转换pdf文档时重载失败");
				return null;
			}
		}

		try {
			int res = -1;
			String info = "";

			// Type 0 sets the seal image from sealData at sealZoom; types 4 and 8 pass sealData
			// inside the position string. The fields are page, x, type, y.
			if (sealType == 0) {
				info = String.format("%d,%d,%d,%d,%s", pageNo, x, sealType, y,
						"");
				core.setSealMode(core.objID, 1);
				res = core.setSealBmpData(core.objID, sealData, sealZoom);
				if (res != 1) {
					Log.d("caltemex", "toOldSign():设置印章错误res=" + res);
					return null;
				}
			} else {
				core.setSealMode(core.objID, 1);
				info = String.format("%d,%d,%d,%d,%s", pageNo, x, sealType, y,
						sealData);
			}

			res = core.addSeal(core.objID, info, "", "AUTO_ADD_SEAL_FROM_PATH");
			if (res != 1) {
				Log.d("caltemex", "toOldSign():盖章错误res=" + res);
				return null;
			}

			byte[] srcData = core.getData(core.objID);
			byte[] data = core.getSignSHAData(core.objID);
			int offset = core.getSignPos(core.objID);

			String src_data = Base64.encodeToString(data);

			if (!serverUrl.endsWith("/")) {
				serverUrl += "/";
			}
			serverUrl += "Seal/general/interface/UserSign.jsp";
			// Allows network I/O on the calling thread, which may be the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			// Form fields are URL-encoded as gb2312, and the reply is decoded the same way.
			String param = new StringBuffer().append("SIGN_MODE=2")
					.append("&KEY_SN=")
					.append(URLEncoder.encode(keySn, "gb2312"))
					.append("&SRC_DATA=").append(URLEncoder.encode(src_data, "gb2312")).append("&PWD=")
					.append(URLEncoder.encode(pwd, "gb2312")).toString();

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					param.getBytes().length + "");
			conn.setDoOutput(true); // 设置是否有输出
			OutputStream outStream = conn.getOutputStream();
			outStream.write(param.getBytes());
			outStream.flush();
			outStream.close();
			int code = conn.getResponseCode();

			Log.d("caltemex", "code=" + code);
			if (code != 200) {
				Log.d("caltemex", "toOldSign():服务器返回错误,code=" + code);
				return null;
			}
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outStr = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStr.write(buffer, 0, len);
			}
			inputStream.close();
			outStr.close();
			byte[] b = outStr.toByteArray();
			String temp = new String(b, "gb2312");

			if (TextUtils.isEmpty(temp)) {
				Log.d("caltemex", "toOldSign():服务器返回数据空!");
				return null;
			}

			// The reply is split on "::" into four fields. Field 1 "0" means success, with field 2
			// the Base64 signature; "1" means an error with the message in field 2.
			String[] value = temp.split("::");
			if (value != null && value.length == 4) {
				if ("0".equals(value[1])) {
					return chgBs(srcData, offset, Base64.decode(value[2]));
				} else if ("1".equals(value[1])) {
					Log.d("caltemex", "toOldSign():error-" + value[2]);
					return null;
				}
			} else {
				Log.d("caltemex", "toOldSign():error-" + temp);
				return null;
			}
			Log.d("caltemex", "toOldSign():error-" + temp);
			return null;
		} catch (Exception e) {
			Log.d("clf", "---------------------Exception");
			e.printStackTrace();
			Log.d("caltemex", "exception=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes des as lowercase hex text into src starting at offset, two bytes per input byte, and
	 * returns src itself. For example, des {0x3F} at offset 100 sets src[100] = '3' and src[101] =
	 * 'f'. An out-of-range write is caught and logged, and the bytes written so far remain.
	 */
	private static byte[] chgBs(byte[] src, int offset, byte[] des) {
		byte[] temp = new byte[des.length * 2];
		try {
			for (int i = 0; i < des.length; i++) {
				byte[] tt = bt2bt(des[i]);
				int t = i * 2;
				temp[t] = tt[0];
				temp[t + 1] = tt[1];
			}

			int toLen = temp.length;
			for (int m = offset; m < offset + toLen; m++) {
				src[m] = temp[m - offset];
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	/**
	 * Splits a byte into its high and low 4 bits, each turned into an ASCII hex digit by toByte.
	 */
	private static byte[] bt2bt(byte a) throws Exception {
		byte[] b = new byte[2];
		b[0] = toByte((a & 0xf0) >> 4);
		b[1] = toByte(a & 0xf);
		return b;
	}

	/**
	 * 资源回收
	 */
	public void disposeResource() {
		// Stops the worker and waits up to 10 x 100 ms for busy to clear, so a running draw or
		// encode is not cut off; then it recycles the buffer and releases the player. The field
		// keeps the recycled bitmap, and draw() and the encoders check isRecycled.
		if (sothread != null) {
			sothread.interrupt();
		}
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
		if (mediaPlayer != null) {
			mediaPlayer.releaseRes();
		}
		System.gc();
	}

	/**
	 * 是否记录手写笔迹数据
	 * 
	 * @param isRecordSignData
	 *            建议在绘制笔迹前调用
	 */
	public void setRecordSignData(boolean isRecordSignData) {
		// Creates the point list on first use; strokes are recorded only in WRITE mode.
		this.isRecordSignData = isRecordSignData;
		if (isRecordSignData && signData == null) {
			signData = new ArrayList<String>();
		}
	}

	// 清空所有已记录的笔迹数据
	private void clearSignDatas() {
		if (signData != null) {
			signData.clear();
		}
		signDatas.clear();
	}

	/**
	 * Drops the stroke in progress and the last finished stroke while more than one is recorded; a
	 * single finished stroke is kept.
	 */
	private void clearLastSignDatas() {
		if (signData != null) {
			signData.clear();
		}
		if (signDatas.size() > 1) {
			signDatas.remove(signDatas.size() - 1);
		}
	}

	/**
	 * 所有笔迹数据
	 * 
	 * @return List<List<String>>类型的返回值
	 */
	public List<List<String>> getSignDatas() {
		// A stroke in progress with more than two points is moved into the result first; shorter
		// ones stay pending.
		if (signDatas != null) {
			if (signData != null && signData.size() > 2) {
				signDatas.add(signData);
				signData = new ArrayList<String>();
			}
		}
		return signDatas;
	}

	/**
	 * 手写笔迹数据
	 * 
	 * @return String类型的返回值
	 */
	public String getHandleSignData() {
		// Format: "width,height,P1024", an optional ",#rrggbb" when penColor is not black, then
		// one "(x,y,p;...)" group per stroke without timestamps. For example, a 1080x1920 view
		// with one black two-point stroke gives "1080,1920,P1024(10,20,512;30,40,600;)".
		if (signDatas != null && (signDatas.size() > 0 || (signData != null && signData.size() > 2))) {
			if (signData != null && signData.size() > 2) {
				signDatas.add(signData);
				signData = new ArrayList<String>();
			}
			StringBuilder temp = new StringBuilder();
			StringBuilder one = new StringBuilder();
			StringBuilder p = new StringBuilder();
			for (List<String> line : signDatas) {
				one.setLength(0);
				p.setLength(0);
				for (int i = line.size() - 1; i >= 0; i--) {
					String node = line.get(i);
					String[] points = node.split(",");
					if (i == 0) {
						p.setLength(0);
						p.append(points[0]).append(",");
						p.append(points[1]).append(",");
						p.append(points[2]).append(";");
						one.insert(0, p.toString());
					} else {
						p.setLength(0);
						p.append(points[0]).append(",");
						p.append(points[1]).append(",");
						p.append(points[2]).append(";");
						one.insert(0, p.toString());
					}
				}
				one.append(")");
				one.insert(0, "(");
				temp.append(one);
			}
			if (penColor != Color.BLACK) {
				temp.insert(0, "," + getColorStr(penColor));
			}
			temp.insert(0, "P1024");
			temp.insert(0, getHeight() + ",");
			temp.insert(0, getWidth() + ",");
			return temp.toString();
		}
		return "";
	}

	/**
	 * Two lowercase hex digits per channel, zero-padded. For example, red gives "#ff0000".
	 */
	private String getColorStr(int penColor) {
		int red = Color.red(penColor);
		int green = Color.green(penColor);
		int blue = Color.blue(penColor);
		String temp = Integer.toHexString(red);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String sReturn = "#" + temp;
		temp = Integer.toHexString(green);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		sReturn += temp;
		temp = Integer.toHexString(blue);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		sReturn += temp;
		return sReturn;
	}

	/**
	 * 撤销录入所有笔迹，或者仅撤销最后一次笔迹
	 * 
	 * @param isAll
	 *            true全部撤销，false撤销最后一条笔迹
	 */
	public void undoAll(boolean isAll) {
		// Undoes in core, then removes the matching recorded points so getHandleSignData agrees
		// with the page.
		if (isAll) {
			core.undoAll(core.objID);
			if (isRecordSignData) {
				clearSignDatas();
			}
		} else {
			core.undo(core.objID);
			if (isRecordSignData) {
				clearLastSignDatas();
			}
		}
		xukuangDraw = 0;
		freshPDF();
	}

	/**
	 * 返回页总数
	 * 
	 * @return int类型的返回值
	 */
	public int getPageCount() {
		return pageNum;
	}

	/**
	 * 返回文档原始宽度
	 * 
	 * @return
	 */
	public float getPageWidth() {
		return core.getPageWidth(core.objID);
	}

	/**
	 * 返回文档原始高度
	 * 
	 * @return
	 */
	public float getPageHight() {
		return core.getPageHeight(core.objID);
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
	 * 查找pdf文档中的文字
	 * 
	 * @param findStr
	 *            查找的文字
	 * @param startPage
	 *            起始页
	 * @param endPage
	 *            结束页
	 * @return 查找结果
	 */
	public String findText(String findStr, int startPage, int endPage,
			int number, int alert) {
		return core.findText(core.objID, findStr, startPage, endPage, number,
				alert);
	}

	/**
	 * 查找pdf文档中的文字（扩展）
	 * 
	 * @param findStr
	 *            查找的文字
	 * @param startPage
	 *            起始页
	 * @param endPage
	 *            结束页
	 * @return 查找结果
	 */
	public String findTextEx(String findStr, int startPage, int endPage,
			int number, int alert, int newPage) {
		return core.findTextEx(core.objID, findStr, startPage, endPage, number,
				alert, newPage);
	}

	/**
	 * 返回当前文档数据
	 */
	public byte[] getFile() {
		return core.getData(core.objID);
	}
	
	/**
	 * 获取当前已设置过的AIP数据
	 * @return
	 */
	public byte[] getTempFile(){
		return core.getAIPData(core.objID);
	}

	/**
	 * 返回当前文档数据的base64编码内容（去除换行）
	 */
	public String getFileBase64() {
		byte[] bytes = core.getData(core.objID);
		String base64 = Base64.encodeToString(bytes);
		base64 = base64.replaceAll("\r\n", "");
		base64 = base64.replaceAll("\n", "");
		base64 = base64.replaceAll("\r", "");
		return base64;
	}
	
	/**
	 * 返回当前AIP数据的base64编码内容（去除换行）
	 */
	public String getTempFileBase64() {
		byte[] bytes = core.getAIPData(core.objID);
		String base64 = Base64.encodeToString(bytes);
		base64 = base64.replaceAll("\r\n", "");
		base64 = base64.replaceAll("\n", "");
		base64 = base64.replaceAll("\r", "");
		return base64;
	}

	/**
	 * 扩展获取信息方法
	 * 
	 * @return 获取到的信息，以errorcode=-3开头时返回空字符串
	 */
	public String getValueEx(String infoID, int pageIndex, String location,
			int value, String other) {
		// Only errorcode=-3 replies become empty. Other error codes come back unchanged, so
		// callers still test startsWith("errorcode").
		String res = core.getValueEx(core.objID, infoID, pageIndex, location,
				value, other);
		if (!TextUtils.isEmpty(res)) {
			if (res.startsWith("errorcode=-3")) {
				res = "";
			}
		}
		return res;
	}

	/**
	 * 获取信息方法
	 * 
	 * @param infoID
	 *            要获取的信息类型
	 * @return 获取到的信息，以errorcode=-3开头时返回空字符串
	 */
	public String getValue(String infoID) {
		String res = core.getValue(core.objID, infoID);
		if (!TextUtils.isEmpty(res)) {
			if (res.startsWith("errorcode=-3")) {
				res = "";
			}
		}
		return res;
	}

	/**
	 * 验证deviceLic授权码
	 * 
	 * @param serialno
	 *            设备序列号
	 * @param deviceLic
	 *            授权码
	 * @return 验证结果；serialno为空时返回-999
	 */
	private int verifyLic(String serialno, String deviceLic) {
		if (serialno == null || "".equals(serialno)) {
			return -999;
		} else {
			return core.verifyLic(serialno, "STR:" + deviceLic);
		}

	}
	
	
	/**
	 * 直接用deviceLic授权码进行验证
	 * @param deviceLic
	 * @return 验证结果；设备序列号为空时返回-999
	 */
	public int verifyLic(String deviceLic) {
		// getserialno queries the telephony service on each of its up to three calls here.
		if (getserialno() == null || "".equals(getserialno())) {
			return -999;
		} else {
			return core.verifyLic(getserialno(),
					"STR:" + deviceLic);
		}
	}

	/**
	 * 根据设备序列号获取授权码并验证
	 * 
	 * @return 验证结果
	 * 
	 *         -996：设备序列号或授权码为空
	 * 
	 *         -997：获取授权码时IO异常
	 */
	public int verifyLic() {
		// Looks up the license stored under the bare device id in lic.properties, then verifies it
		// with core.
		String deviceId = getserialno();
		if(TextUtils.isEmpty(deviceId)){
			Log.d("caltemex","verifyLic:deviceId is null");
			return -996;
		}
		
		try {
			String deviceLic = InternalUtil.getLicValueC(deviceId);
			if(TextUtils.isEmpty(deviceLic)){
				return -996;
			}
			
			return verifyLic(deviceLic);
		} catch (IOException e) {
			e.printStackTrace();
			return -997;
		}
	}

	/**
	 * 根据Id获取授权码并验证
	 * 
	 * @param id
	 *            要获取授权码的Id
	 * @return 验证结果
	 * 
	 *         -996：key或授权码为空
	 * 
	 *         -997：获取授权码时IO异常
	 * 
	 *         -998：授权文件不存在
	 */
	public int verifyLicById(String id) {
		// Needs lic.properties to exist. The key is "deviceId:id", the form getLicOnline stores
		// after a successful online verification.
		if (!InternalUtil.existsFile()) {
			return -998;
		}
		String deviceId = getserialno();
		String key = InternalUtil.createKey(deviceId, id);
		if(TextUtils.isEmpty(key)){
			Log.d("caltemex","verifyLicense:key is null");
			return -996;
		}
		String deviceLic = "";
		
		try {
			deviceLic = InternalUtil.getLicValue(key);
		} catch (IOException e) {
			e.printStackTrace();
			return -997;
		}
		
		if(TextUtils.isEmpty(deviceLic)){
			Log.d("caltemex","verifyLicense:lic is null");
			return -996;
		}
		
		return verifyLic(deviceLic);
	}

	/**
	 * 将给定数组转换为16进制字符串
	 * 
	 * @param sourceByte
	 *            需转换的byte数组
	 * @param arrayLength
	 *            需转换的长度
	 * @return 16进制字符串
	 */
	public static String bytearrayToHexString(byte[] sourceByte, int arrayLength) {
		// Two lowercase hex digits per byte, high half first; arrayLength is clamped to 0..length.
		// For example, {0x0A, 0xFF} gives "0aff".
		StringBuffer sb = new StringBuffer(""); // 定义一个字符串保存每一个字符对应的十六进制
		// 若参数小于0则设为0
		if (arrayLength < 0) {
			arrayLength = 0;
		}

		// 若参数大于byte的长度，则设置为byte的长度
		if (arrayLength > sourceByte.length) {
			arrayLength = sourceByte.length;
		}

		for (int i = 0; i < arrayLength; i++) {
			int v = sourceByte[i] & 0xF0;

			v = v >> 4;

			// 取得该字符对应的十六进制的字符
			sb.append("0123456789abcdef".charAt((byte) v));

			v = sourceByte[i] & 0xF;
			sb.append("0123456789abcdef".charAt((byte) v));
		}

		return sb.toString();
	}

	/**
	 * 服务器登陆
	 * 
	 * @param serverUrl
	 *            服务器地址
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param typeFace
	 *            系统标识
	 * @return 成功返回"ok"，失败返回以"fail-"开头的描述
	 */
	public String serverLogin(String serverUrl, String username,
			String password, String typeFace) {
		// Sends JSON with the SHA-256 hex of the password and the MD5 hex of the device serial. On
		// code 1, a user without hand or seal rights gets authority stored and "ok" at once.
		// Otherwise any certificate is saved, the returned license is verified, core login runs,
		// server time and user code are set, and authority is stored last.
		String char_table = getserialno();
		if (TextUtils.isEmpty(char_table)) {
			return "fail-serialNo空";
		}
		if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username)) {
			return "fail-空的参数值";
		}
		if (!serverUrl.endsWith("/")) {
			serverUrl = serverUrl + "/";
		}

		// Allows network I/O on the calling thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());
		InputStream is = null;
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] digest_sha = sha.digest(password.getBytes());
			String sha_password = bytearrayToHexString(digest_sha,
					digest_sha.length);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest_md5 = md5.digest(char_table.getBytes());
			String uuid_md5 = bytearrayToHexString(digest_md5,
					digest_md5.length);
			JSONObject jsonMap = new JSONObject();
			jsonMap.put("userId", URLEncoder.encode(username, "UTF-8"));
			jsonMap.put("userPassword", sha_password);
			jsonMap.put("systemId", URLEncoder.encode(typeFace, "UTF-8"));
			jsonMap.put("uuid", uuid_md5);
			jsonMap.put("imei", "imei");
			URL url = new URL(serverUrl + "ESS/api/serviceForMobile/"
					+ "Authentication");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(3000); // 设置超时时间
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// 设置文件类型:
			connection.setRequestProperty("Content-Type", "application/json");
			connection.connect();
			String jsonStr = jsonMap.toString();
			// 由于是post请求，参数要放在http正文内，因此需要通过输出流进行写入：
			OutputStream os = new BufferedOutputStream(
					connection.getOutputStream());
			os.write(jsonStr.getBytes("UTF-8"));
			os.flush();
			os.close();
			int code = connection.getResponseCode();
			if (code == 200) {
				is = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bt = new byte[1024];
				int len = 0;
				while ((len = is.read(bt)) != -1) {
					baos.write(bt, 0, len);
				}
				is.close();
				baos.close();
				connection.disconnect();
				byte[] b = baos.toByteArray();
				jsonStr = new String(b, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				int mCode = jsonObject.getInt("code");
				String message = jsonObject.getString("message");
				int timeCode = -1;
				int verifyCode = -1;
				int loginCode = -1;
				if (mCode == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					int authority = data.getInt("authority");

					Log.d("caltemex", "authority=" + authority);
					if (handAuthority(authority) || sealAuthority(authority)) {
						String certificateType = data
								.getString("certificateType"); // 证书类型，0:无证书，1:cer证书，2:pfx证书
						String certContent;
						// certificateType "0" means no certificate; "1" a cer file written to
						// CER_PATH; "2" a pfx with an encrypted password.
						if ("0".equals(certificateType)) {
							certPath = "";
							certPwd = "";
						} else {
							certContent = data.getString("certContent");
							if (TextUtils.isEmpty(certContent)) {
								certPath = "";
								certPwd = "";
							} else if ("1".equals(certificateType)) {
								byte[] data1 = Base64.decode(certContent);
								File f = new File(
										Environment
												.getExternalStorageDirectory()
												+ File.separator + "caltemex");
								if (!f.exists()) {
									f.mkdirs();
								}
								// The type-1 certificate goes to external storage under JAR_PATH,
								// and certPwd stays empty.
								FileOutputStream fos = new FileOutputStream(
										CER_PATH);
								fos.write(data1);
								fos.flush();
								fos.close();
								certPath = CER_PATH;
								certPwd = "";
							} else if ("2".equals(certificateType)) {
								byte[] data2 = Base64.decode(certContent);
								// The pfx goes to app-private storage, and its password is
								// decrypted with DesUtils before being kept in certPwd.
								File f = new File(getContext().getFilesDir(),
										"caltemex");
								if (!f.exists()) {
									f.mkdirs();
								}
								File pfxFile = new File(f, "djuser.pfx");
								FileOutputStream fos = new FileOutputStream(
										pfxFile);
								fos.write(data2);
								fos.flush();
								fos.close();
								certPath = pfxFile.getAbsolutePath();
								String pwd = data.getString("certPassword");
								DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");
								certPwd = des.decrypt(pwd);
							}
						}
					} else {
						// 无手写及盖章权限时直接登录成功
						this.authority = authority;
						return "ok";
					}
					String serverTime = data.getString("serverTime");
					String userCode = data.getString("userName");
					String authentication = data.getString("authentication");

					verifyCode = verifyLic(authentication);
					if (verifyCode == 1) {
						loginCode = core.login(core.objID, username, 2, "");
						if (loginCode == 1) {
							currUserName = username;
							if (!TextUtils.isEmpty(serverTime)) {
								// serverTime is in seconds. Half a second is added before it is
								// formatted as yyyy-MM-dd HH:mm:ss for SET_SERVER_TIME.
								long time = Long.parseLong(serverTime) * 1000;
								time += 500;
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								timeCode = setValue("SET_SERVER_TIME",
										simpleDateFormat.format(time));
								Log.d("caltemex", "timeCode=" + timeCode);
							}
							if (!TextUtils.isEmpty(userCode)) {
								int setUserCode = setUserInfoEx(
										username, 0, 1, userCode);
								Log.d("caltemex", "setUserCode=" + setUserCode);
							}
							this.authority = authority;
							return "ok";
						} else {
							return "fail-loginCode=" + loginCode;
						}
					} else {
						return "fail-verifyCode=" + verifyCode;
					}
				} else {
					return "fail-mCode=" + mCode + ";" + "message=" + message;
				}
			} else {
				connection.disconnect();
				return "fail-code=" + code;
			}
		} catch (Exception e) {
			return "fail-Exception=" + e.getMessage();
		}
	}
	/**
	 * Returns "ok" at once when the stored license for mng_id already verifies. Otherwise it posts
	 * the serial and mng_id, strips the "android:" prefix, verifies the license and stores it
	 * under "serial:mng_id" on success. Replies starting with android:x- or android:X- are
	 * returned without the prefix as the error text.
	 */
	public String getLicOnline(String ip, String mng_id) throws IOException {
		if (TextUtils.isEmpty(mng_id))
			return "x-参数user_id不能为空值";
		int codeRes = verifyLicById(mng_id);
		if (codeRes == 1)
			return "ok";
		if (TextUtils.isEmpty(ip))
			return "x-参数ip不能为空值" + "codeRes=" + codeRes;
		if (!ip.endsWith("/")) {
			ip += "/";
		}
		String path = ip + "KeyAuth/manage/getLicAndriod.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");

		String data = "machineInfo=" + URLEncoder.encode(serialno, "UTF-8") + "&mng_id="
				+ URLEncoder.encode(mng_id, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");

		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultJson = new String(data1);
			if (TextUtils.isEmpty(resultJson))
				return "x-未能生成授权" + "null";
			else if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				return resultJson.substring(8);
			}
			if (resultJson.startsWith("android:")) {
				resultJson = resultJson.substring(8);
			}

			System.out.println("授权号：" + serialno);
			int result = verifyLic(serialno, resultJson);
			if (result == 1) {
				InternalUtil.update(InternalUtil.createKey(serialno, mng_id), resultJson);
				return "ok";
			} else {
				return "x-验证授权时错误码：" + result;
			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;

		}

	}

	/**
	 * Returns the raw reply on success, prefixes failures with "error-" and does not store the
	 * license.
	 */
	public String getLicStrOnline(String ip, String mng_id) throws IOException {
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mng_id))
			return "error-未能生成返回信息,参数有空值";
		String path = ip + "/KeyAuth/manage/getLicAndriod.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");

		String data = "machineInfo=" + URLEncoder.encode(serialno, "UTF-8") + "&mng_id="
				+ URLEncoder.encode(mng_id, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultJson = new String(data1);
			if (TextUtils.isEmpty(resultJson))
				return null;

			else if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				return "error-" + resultJson.substring(8);
			} else if (resultJson.startsWith("x-服务器异常")) {
				// Drops the leading "x" of the reply.
				return "error-" + resultJson.substring(1);
			} else if (resultJson.startsWith("android:")) {
				int result = verifyLic(serialno, resultJson.substring(8));
				if (result == 1)
					return resultJson;
				else
					return "error-" + "x-验证授权时错误码：" + result;
			} else {
				return resultJson;
			}
		} else {
			return "error-未能生成返回信息,服务器返回code=" + code;
		}

	}

	/**
	 * After the "android:" prefix the reply is split on ';'. Field 1 becomes seal_handwriting and
	 * field 2 is the license to verify. Every failure except a failed core login or an HTTP error
	 * resets seal_handwriting to 0, which makes addSeal and addHandSeal return 0.
	 */
	public String httpLogin(String ip, String mng_id) throws IOException {
		String path = ip + "/Seal/general/interface/androidlogin.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");

		String data = "SNO=" + URLEncoder.encode(serialno, "UTF-8") + "&USER_ID="
				+ URLEncoder.encode(mng_id, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");

		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultJson = new String(data1);
			if (resultJson.equals("")) {
				seal_handwriting = 0;
				return "x-未能生成授权";
			}
			if (!resultJson.startsWith("android:")) {
				seal_handwriting = 0;
				return resultJson;
			}
			if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				seal_handwriting = 0;
				return resultJson.substring(8);
			}
			// Fewer than three fields cannot hold the license in field 2.
			String[] strings = resultJson.substring(8).split(";");
			if (strings.length < 3) {
				seal_handwriting = 0;
				return "x-服务器返回信息有误";
			}
			int result = verifyLic(serialno, strings[2]);
			if (result == 1) {
				int res = login(mng_id, 2, "");
				if (res == 1) {
					seal_handwriting = Integer.valueOf(strings[1]);
					return "ok";
				} else {
					return "x-login错误码：" + res;
				}
			} else {
				seal_handwriting = 0;
				return "x-验证授权时错误码：" + result;
			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;
		}
	}

	/**
	 * Encrypts "serial;id;millis;" with EncUtil, posts it, and decrypts the reply. Field 3 must
	 * equal the millis sent, so a reply made for another request is rejected before the license in
	 * field 2 is verified.
	 */
	public String httpLoginCanForword(String ip, String mng_id) throws IOException {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		long time = new Date().getTime();
		String sourceData = serialno + ";" + mng_id + ";" + time + ";";
		EncUtil encUtil = new EncUtil();
		String encData = encUtil.encDataBase64(sourceData.getBytes("gbk"));
		URL url = new URL(ip);
		HttpURLConnection conn = null;
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			conn = https;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");
		String data = "encdata=" + encData;
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultStr = new String(data1);
			if (resultStr.equals("")) {
				return "x-未能生成授权";
			}
			System.out.println("服务器返回值：" + resultStr);
			String resultJson = new String(new EncUtil().decData(resultStr), "gbk");
			if (!resultJson.startsWith("android:")) {
				return resultJson;
			}
			if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				return resultJson.substring(8);
			}
			String[] strings = resultJson.substring(8).split(";");
			if (strings.length < 4) {
				return "x-服务器返回信息有误";
			}
			// the server must echo back the timestamp sent in the request
			long timeTmp = Long.parseLong(strings[3]);
			// Compares the echoed timestamp with the one sent; a mismatch stops the login without
			// touching seal_handwriting.
			if (timeTmp != time) {
				return "x-授权过程出错,数据被篡改";
			}
			int result = verifyLic(serialno, strings[2]);
			if (result == 1) {
				int res = login(mng_id, 2, "");
				if (res == 1) {
					seal_handwriting = Integer.valueOf(strings[1]);
					return "ok";
				} else {
					return "x-login错误码：" + res;
				}
			} else {
				seal_handwriting = 0;
				return "x-验证授权时错误码：" + result;
			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;

		}
	}

	private static void trustAllHosts() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((java.security.KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries getImei(0) by reflection, then getDeviceId, then the wlan0 MAC address; the first
	 * non-empty value wins. A failed reflective call falls through to getDeviceId.
	 */
	public String getserialno() {
		String serialno = "";

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonyManager) {
			final Class<?> telephonyManagerClass = telephonyManager.getClass();
			try {
				serialno = (String) telephonyManagerClass.getDeclaredMethod("getImei", int.class)
						.invoke(telephonyManager, 0);
				if ((null != serialno) && !"".equals(serialno)) {
					Log.i("设备序列号：", "IMEI:" + serialno);
				}
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException e) {
				serialno = getDeviceId();
			}
		}
		if (null == serialno || serialno.equals("")) {
			serialno = getDeviceId();
			if ((null != serialno) && !"".equals(serialno)) {
				Log.i("设备序列号：", serialno);
			}
		}
		if (null == serialno || serialno.equals("")) {
			serialno = getMacAddress();
		}
		return serialno;
	}

	/**
	 * Uppercase hex bytes joined by colons, or "" when there is no wlan0 interface or it reports
	 * no address.
	 */
	private String getMacAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}
					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getDeviceId() {
		String serialno = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			serialno = tm.getDeviceId();
		}
		return serialno;
	}
	public void setEditTextNote(EditText edittext){
		editTextNote=edittext;
	}
	/**
	 * Closes the document. cancle 1 stops drawing, layout, preparation and the worker, and
	 * inertial scrolling is stopped. It waits up to 30 x 200 ms for busy, drawing and preparation
	 * to end, saves to path if one is given, then detaches the buffer and closes core (objID 0).
	 * It returns 1 only if both saves return 1; an empty path returns -999, but the document is
	 * still closed.
	 */
	public int saveFile(String path) {
		synchronized (SYN_SIGNAL) {
			int res = -999;
			cancle = 1;
			if (timer_drag != null) {
				try {
					timer_drag.cancel();
				} catch (Exception e) {
				}
				timer_drag = null;
			}
			// wait up to 30 * 200 ms for drawing and page preparation to finish
			int count = 0;
			while (count < 30) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (busy == 0 && !isdrawing&&!ispreparepage)
					break;
				count++;
			}
			if (!TextUtils.isEmpty(path)) {
				res = core.saveFileEx(core.objID, path, 0);
				Log.d("caltemex", "saveRes=" + res);
			}
			core.cancelDrawPage(core.objID);
			// cancle is cleared again so a later open can draw and prepare pages.
			cancle = 0;
			isopened = false;
			currPageNum = 0;
			core.detachPageBmp(bitmap, core.objID);
			core.prepareDraftPage(core.objID, -1);
			int saveRes = core.saveFile(core.objID, "");
			Log.d("caltemex", "save=" + saveRes);
			core.objID = 0;
			if (!TextUtils.isEmpty(certPath)) {
				certPath = "";
				certPwd = "";
			}
			authority=3;
			if(res==1&&saveRes==1)
				return 1;
			else {
				if(res!=1)
					return res;
				else
					return saveRes;
			}
		}
	}

	public int saveFileEx(String path, int flag) {
		synchronized (SYN_SIGNAL) {
			if (flag == 1) {
				authority=3;
				if (!TextUtils.isEmpty(certPath)) {
					certPath = "";
					certPwd = "";
				}
			}
			return core.saveFileEx(core.objID, path, flag);
		}
	}
	public void freshPDF() {
		draw();
	}
	public void freshClearPDF(){
		sendClearPageOrderToSoThread();
	}
	public int getCurrPage(){
		return currPageNum;
	}
	/**
	 * x_screen and y_screen are offsets into the page on the 0..50000 scale. y_screen is clamped
	 * to that range, and x_page/y_page are not read. For example, y_screen 25000 on a 2000 px tall
	 * scaled page starts the view 1000 px down.
	 */
	public void gotoPostion(int page, int x_page,int y_page,int x_screen,int y_screen){
		currPageNum = page;
		if (showpages == null) {
			showpages = new ArrayList<ShowPageInfo>();
		} else {
			showpages.clear();
		}
		if(y_screen<0)
			y_screen=0;
		if(y_screen>50000)
			y_screen=50000;
		core.setValue(core.objID, "SET_CURRPDF_PAGE", "" + currPageNum);
		sendPrepareOrder();
		temphasHeight = 0;
		temphasWeight = 0;
		
		// positions are given in units of 1/50000 of the page size
		float x_screen_tmp =0;
		float y_screen_tmp=0;
		x_screen_tmp=pagesinfo.get(currPageNum).pageW*(x_screen/50000f);
		y_screen_tmp=pagesinfo.get(currPageNum).pageH*(y_screen/50000f);
		
		float empty_weight = 0;
		float empty_height = 0;
		if (pageMode == PageMode.SinglePage) {
			if (pagesinfo.get(currPageNum).pageW < screenW)
				empty_weight = (screenW - pagesinfo.get(currPageNum).pageW) / 2f;
			if (pagesinfo.get(currPageNum).pageH < screenH)
				empty_height = (screenH - pagesinfo.get(currPageNum).pageH) / 2f;
		}
		computeShowPageInfo(x_screen_tmp, y_screen_tmp, empty_weight,
				empty_height, currPageNum);
	}
	/**
	 * Takes an eighth of the available system memory and sets a page-image cache of 12 MiB or 8
	 * MiB from it; below 8 MiB core's default stays. For example, 200 MB free gives 25 MB, so 12
	 * MiB is set.
	 */
	private void setMemoryInfo(){
		double mem=(double)this.getmem_UNUSED(context);		
		mem=mem/8;
		if(mem>12*1024*1024){
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", ""+(12*1024*1024));
		}else if(mem>8*1024*1024){
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", ""+(8*1024*1024));
		}
	}
	/**
	 * Converts 0..50000 page coordinates to screen pixels using the page size of pageIndex and the
	 * offsets of the slice at showinfotoken, which hasNode or the DELETE handler set.
	 */
	private float[] getScreenXYFormPageXY(int pageIndex,int pageX,int pageY){
		float[] result=new float[2];
		float x_screen_tmp =(pagesinfo.get(pageIndex).pageW/50000f) * pageX-showpages.get(showinfotoken).orix+showpages.get(showinfotoken).x;
		float y_screen_tmp =(pagesinfo.get(pageIndex).pageH/50000f) * pageY-showpages.get(showinfotoken).oriy+showpages.get(showinfotoken).y;
		result[0]=x_screen_tmp;
		result[1]=y_screen_tmp;
		return result;
	}
	/**
	 * Inverse mapping. It picks the slice whose top is above y with the next slice's top below it
	 * (the last slice catches everything else), then scales the in-page offset to 0..50000. For
	 * example, x 540 on a 1080 px wide page shown from x 0 gives 25000.
	 */
	public int[] getPageXY(float x, float y){
		int[] result=new int[2];
		int pagenum = 0;
		int showIndex = 0;
		if (showpages != null&&showpages.size()>0) {
			// find the shown page under the screen y coordinate
			for (int i = 0; i < showpages.size(); i++) {
				if (i == showpages.size() - 1) {
					pagenum = showpages.get(i).pageIndex;
					showIndex = i;
					break;
				} else {
					if (showpages.get(i).y < y && y < showpages.get(i + 1).y) {
						pagenum = showpages.get(i).pageIndex;
						showIndex = i;
						break;
					} else {
						continue;
					}
				}
			}
		}
		float x_tmp=(x + showpages.get(showIndex).orix - showpages.get(showIndex).x)*50000f
				/pagesinfo.get(pagenum).pageW;
		float y_tmp= (y + showpages.get(showIndex).oriy - showpages.get(showIndex).y)*50000f
				/ pagesinfo.get(pagenum).pageH;
		result[0]=(int)x_tmp;
		result[1]=(int)y_tmp;
		return result;
	}
    private long getmem_UNUSED(Context mContext) {
      ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(memoryInfo);
      return memoryInfo.availMem;
    }

	/**
	 * Handles touch-up in TEXT and EDITTEXT modes. It records the touched rectangle in page units,
	 * then either offers text insertion, prepares editing of the touched node, or turns a
	 * completed long press into NodeMove for the node's owner. It returns false in every case, and
	 * onTouchEvent passes that back.
	 */
	private boolean hasNodeUp()
	{
		int x = (int) this.x;
		int y = (int) this.y;
		luruText.right = x;
		luruText.bottom = y;
		int[] xy = this.getPageXY(luruText.left, luruText.top);
		int[] wh = this.getPageXY(luruText.right, luruText.bottom);
		clickPage = calculateClickPage(luruText.left, luruText.top);
		clickNodeX = xy[0];
		clickNodeY = xy[1];
		clickNodeWidth = wh[0] - xy[0];
		clickNodeHeight = wh[1] - xy[1];
		// In TEXT mode, a tap that ends before the long press fires cancels it and offers
		// inserting text, even over a node.
		int key;
		if (OperType.TEXT == currAction && !isLongPress)
		{
			this.removeCallbacks(mLongPressRunnable);
			this.removeCallbacks(mLongPressRunnableDrag);
			isLongPress = false;
			canEditText = false;
			canInsertText = true;
			if (isUseDefaultPopView)
			{
				DJEditViewUtil util = new DJEditViewUtil(context);
				util.showView(util.getEditView(null, this, OperType.TEXT,0));
			}
			return false;
		}
		else if (currNodeName.equals(""))
		{
			isLongPress = false;
			canEditText = false;
			if (currAction == OperType.TEXT)
			{
				canInsertText = true;
				if (isUseDefaultPopView)
				{
					DJEditViewUtil util = new DJEditViewUtil(context);
					util.showView(util.getEditView(null, this, OperType.TEXT,0));
				}
			}else{
				canInsertText = false;
			}
			return false;
		}
		else
		{
			this.removeCallbacks(mLongPressRunnable);
			this.removeCallbacks(mLongPressRunnableDrag);
			if (!isLongPress)
			{
				String[] info = nodeInfos.split(";");
				String name = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
				// Editable when the node belongs to the current user, or is a sys_admin node
				// listed in editNodes.
				if (name.equals(this.currUserName)
						|| (name.equals("sys_admin") && isContain(editNodes, this.currNodeName)))
				{
					// Type 25 holds format flags. Bit 0x8000 is the same one isHandWrtieNode
					// checks, and such text nodes are dropped below.
					key = Integer.parseInt(core.getValueEx(core.objID, currNodeName, 25, "", 0, ""));
					// Cover nodes skip editing and go straight to NodeMove with the framed
					// selection.
					if (this.currNodeType == 10 && isCoverNode(this.currNodeName))
					{
						currAction = OperType.NodeMove;
						this.xukuangDraw = 2;
						xukuangnode = currNodeName;
						freshPDF();
					}else if(this.currNodeType == 10 && isVoiceNode(this.currNodeName))
					{
						currNodeName = "";
						currNodeType = -1;
					}else if (this.currNodeType == 10 && ((key & 0x8000) == 0x8000))
					{
						currNodeName = "";
						currNodeType = -1;
					}
					else if (this.currNodeType == 10 && isHandWrtieNode(this.currNodeName))
					{
						currNodeName = "";
						currNodeType = -1;
					}
					else if (this.currNodeType == 10 || this.currNodeType == 5
							|| this.currNodeType == 2)
					{

						// For text, combo and type-2 nodes, hitTest fields 3..7 give the page and
						// the node's screen rectangle. The rectangle is clamped to the screen and
						// copied into clickNode* and luruText.
						int page = Integer.parseInt(info[3]);
						int nodeX = Integer.parseInt(info[4]);
						int nodeY = Integer.parseInt(info[5]);
						int nodeRight = Integer.parseInt(info[6]);
						int nodeBottom = Integer.parseInt(info[7]);
						this.clickPage = page;
						this.clickNodeX = nodeX;
						if (this.clickNodeX < 0)
							this.clickNodeX = 0;
						this.clickNodeY = nodeY;
						if (this.clickNodeY < 0)
							this.clickNodeY = 0;
						if (nodeRight > screenW)
							this.clickNodeWidth = screenW - this.clickNodeX;
						else
							this.clickNodeWidth = nodeRight - this.clickNodeX;
						if (nodeBottom > screenH)
							this.clickNodeHeight = screenH - this.clickNodeY;
						else
							this.clickNodeHeight = nodeBottom - this.clickNodeY;

						luruText.left = this.clickNodeX;
						luruText.top = this.clickNodeY;
						luruText.right = this.clickNodeX + this.clickNodeWidth;
						luruText.bottom = this.clickNodeY + this.clickNodeHeight;
						if (this.editTextNote != null
								&& this.currNodeType == 10)
						{
							String txt = core.getValueEx(core.objID,
									this.currNodeName, 2, this.currUserName, 0, "");
							if (txt.startsWith("errorcode"))
								txt = "";
							editTextNote.setText(txt);
							editTextNote.setWidth(clickNodeWidth);
							editTextNote.setHeight(clickNodeHeight);
						}
						canEditText = true;
					}
					else
					{
						this.currNodeName = "";
						this.currNodeType = -1;
					}

				}
				else
				{
					if (currAction == OperType.TEXT)
					{

						canInsertText = true;
					}
					else
					{
						isLongPress = false;
						canEditText = false;
						canInsertText = false;

						this.currNodeName = "";
					}
				}
				// Picks the built-in editor from the node's format: calendar for date fields,
				// numeric input for float, integer and amount fields, a combo list for type-5
				// combo nodes, and plain text otherwise.
				if(isUseDefaultPopView && !isLongPress && currAction == OperType.EDITTEXT && !TextUtils.isEmpty(currNodeName))
				{
					if(getCurrNodeType() == 10)//文本域类型节点
					{
						if(isDateNode(currNodeName) || isChineseDateNode(currNodeName))
						{
							String datetext = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showCalendarView(util.getCalendarView(datetext, this));
						}else if(isEditBoxNode(currNodeName))
						{
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, OperType.EDITTEXT,1));
						}else if(isFloatingNode(currNodeName)){
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, OperType.EDITTEXT,2));
						}else if(isIntegerNode(currNodeName)){
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, OperType.EDITTEXT,3));
						}else if(isAmountNode(currNodeName)){
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, OperType.EDITTEXT,4));
						}
					}else if(getCurrNodeType() == 5)
					{
						if(isComBoxNode(currNodeName))
						{
							int index = getComboxIndex(currNodeName);
							List<String> mList = getComboxTexts(currNodeName);
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getComboxView(this, mList, index));
						}
					}else if(getCurrNodeType() == 2)
					{
						String text = getValueEx(currNodeName, 2, currUserName, 1, "");
						DJEditViewUtil util = new DJEditViewUtil(context);
						util.showView(util.getEditView(text, this, OperType.EDITTEXT,1));
					}
				}
				return false;
			}// 正常点击
			else
			{
				// Only the owner gets NodeMove after a long press. The earlier action stays in
				// oldCurrAction so the next touch-up can restore it.
				if (this.isLongPress)
				{
					String name = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
					if (name.equals(this.currUserName))
					{
						if(oldCurrAction != currAction)
						{
							oldCurrAction = currAction;
						}
						currAction = OperType.NodeMove;
					}
					isLongPress = false;
					canEditText = false;
					canInsertText = false;
				}// 长按拖动处理
				canInsertText = true;
			}
		}
		return false;
	}

	/**
	 * Entries of the form "PageN.name" must match the node exactly. A bare entry matches a
	 * "PageN.name" node by the part after the first dot, or a bare node exactly; for example,
	 * "sign1" matches "Page2.sign1".
	 */
	private boolean isContain(List<String> list, String node)
	{
		if (list == null || list.size() <= 0)
			return false;
		if (TextUtils.isEmpty(node))
			return false;
		String temp = "";
		for (int i = 0; i < list.size(); i++)
		{
			temp = list.get(i);
			if (temp.startsWith("Page") && temp.contains("."))
			{
				if (temp.equals(node))
					return true;
				else
					continue;
			}
			else
			{
				if (node.startsWith("Page") && node.contains("."))
				{
					String nodetemp = node.split("\\.")[1];
					if (temp.equals(nodetemp))
						return true;
				}
				else
				{
					if (temp.equals(node))
						return true;
					else
						continue;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the slice under the touch, stores it in showinfotoken, and gives core that slice's
	 * page, scale and position before drawing it, so hitTest works in screen coordinates. hitTest
	 * returns ';'-separated fields, of which this class uses 0 name, 1 type, 3 page index and 4-7
	 * the rectangle, or an errorcode string.
	 */
	private void hasNode(int x, int y)
	{
		int currPage = currPageNum;
		ShowPageInfo spi = null;
		int i = 0;
		for (i = 0; i < showpages.size(); i++)
		{
			spi = showpages.get(i);
			float top = spi.y;
			float bottom = spi.y + spi.h;
			if (this.y > top && this.y < bottom)
			{
				currPage = spi.pageIndex;
				break;
			}
		}
		if (i >= showpages.size())
			i = showpages.size() - 1;
		showinfotoken = i;
		core.gotoPage(currPage);
		spi = showpages.get(i);
		core.setAndroidPageInfo(core.objID, scale, scale, (int) (spi.orix),
				(int) (spi.oriy), (int) (spi.w), (int) (spi.h));
		core.drawDraftPageEx(core.objID, (int) (spi.x), (int) (spi.y));
		luruText.left = 0;
		luruText.top = 0;
		luruText.right = 0;
		luruText.bottom = 0;
		luruText.left = x;
		luruText.top = y;
		canEditText = false;
		canInsertText = true;
		// A hit disables text insertion and stores the touch point for the long-press tolerance.
		nodeInfos = core.hitTest(core.objID, x, y);
		if (!nodeInfos.startsWith("errorcode"))
		{
			canInsertText = false;
			mLastMotionX = x;
			mLastMotionY = y;
			String[] info = nodeInfos.split(";");
			// Node names are "Page" + (page index + 1) + "." + name; for example, page index 0 and
			// name sign1 give Page1.sign1.
			currNodeName = "Page" + (Integer.parseInt(info[3]) + 1) + "."
					+ info[0];
			this.currNodeType = Integer.parseInt(info[1]);
			// For type-5 nodes, type-12 function 240 or 241 toggles the node through "TAG" in
			// EDITTEXT mode when it is editable, redraws, and reports the checked option texts to
			// myhandler. Function 242 keeps the node for the combo popup; any other case drops it.
			if (this.currNodeType == 5)
			{
				String fun = getValueEx(currNodeName,12,"",0,"");
				if (currAction == OperType.EDITTEXT && isContain(editNodes, this.currNodeName) && ("240".equals(fun) || "241".equals(fun)))
				{
					core.setValue(core.objID, this.currNodeName, "TAG");
					this.freshPDF();
					List<String> list = getCheckboxInfo(currNodeName);
					String temp = "";
					for (int j = 0; list != null && j < list.size(); j++)
					{
						String str = list.get(j);
						temp += str + "  ";
					}
					if (myhandler != null)
					{
						Message msg = myhandler.obtainMessage();
						msg.what = DJCode.CHECKBOX_CHANGE;
						msg.obj = temp;
						myhandler.sendMessage(msg);
					}
					currNodeName = "";
					currNodeType = -1;
				}else if(currAction == OperType.EDITTEXT && isContain(editNodes, this.currNodeName) && "242".equals(fun))
				{
					currNodeType = 5;
				}
				else
				{
					currNodeName = "";
					currNodeType = -1;
				}
			}
			// 长按操作
			if (!TextUtils.isEmpty(currNodeName) && (this.currNodeType == 10||this.currNodeType == 2||(currNodeType == 4)))
			{
				// Long press is armed only for nodes owned by the current user, never for
				// sys_admin ones; handwriting nodes arm it only when canMoveWriteArea is set.
				String name = core.getValueEx(core.objID, currNodeName, 21,
						"", 0, "");
				if (!TextUtils.isEmpty(name) && !"sys_admin".equals(name)
						&& name.equals(this.currUserName))
				{
					if (!isHandWrtieNode(currNodeName))
					{
						this.postDelayed(mLongPressRunnable,
								ViewConfiguration.getLongPressTimeout());
					} else if (canMoveWriteArea)
					{
						this.postDelayed(mLongPressRunnableDrag,
								ViewConfiguration.getLongPressTimeout());
					}
				}

			}

		}else{
			currNodeName = "";
			currNodeType = -1;
		}
	}

	/**
	 * Type 3 is a bit mask of checked options, and bit i-1 set adds option i's text. For example,
	 * 5 (binary 101) returns options 1 and 3. An error reply gives null.
	 */
	public List<String> getCheckboxInfo(String name)
	{
		List<String> list = new ArrayList<String>();
		String info = core.getValueEx(core.objID, name,3,"",0,"");
		if(info.startsWith("errorcode"))
			return null;
		int selectIndex = Integer.valueOf(info);
		String binary = Integer.toBinaryString(selectIndex);
		for(int i = 1;i<=binary.length();i++)
		{
			if(((1<<(i-1)) & selectIndex) == 0)
				continue;
			else
			{
				list.add(core.getValueEx(core.objID, name, 2, "", i, ""));
			}
		}
		return list;
	}

	/**
	 * Type 3 is the selected index; the option text at that index is read with type 2. An error
	 * gives "".
	 */
	public String getRadioBtnInfo(String name)
	{
		String info = core.getValueEx(core.objID, name,3,"",0,"");
		if(info.startsWith("errorcode"))
			return "";
		int flag = Integer.valueOf(info);
		return core.getValueEx(core.objID, name, 2, "", flag, "");
	}

	public int getCurrAction()
	{
		return currAction;
	}

	public Rect getLuruText()
	{
		return this.luruText;
	}

	private int getTransparentWhite(int alpha)
	{
		if (!isAlpha)
			return Color.WHITE;
		String temp = Integer.toHexString(alpha);
		if (temp.length() == 1)
			temp = "0" + temp;
		return Color.parseColor("#" + temp + "ffffff");
	}

	/**
	 * Accepts "#rrggbb" or "rrggbb" and returns an ARGB int with the given alpha; any other form
	 * gives opaque white. For example, "ff0000" with alpha 128 parses "#80ff0000".
	 */
	private int getTransparentColor(String color, int alpha)
	{
		if (TextUtils.isEmpty(color))
			return Color.WHITE;
		if (!(color.startsWith("#") && color.length() == 7))
		{
			if (color.startsWith("#") || color.length() != 6)
				return Color.WHITE;
		}
		else
		{
			color = color.substring(1);
		}
		String temp = Integer.toHexString(alpha);
		if (temp.length() == 1)
			temp = "0" + temp;
		return Color.parseColor("#" + temp + color);
	}

	/**
	 * An out-of-range alpha returns the color unchanged. Otherwise the RGB goes through the string
	 * form; white with alpha 75 gives #4bffffff.
	 */
	private int getTransparentColor(int color, int alpha)
	{
		if (alpha < 0 || alpha > 255)
			return color;
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		String rs = Integer.toHexString(red);
		String gs = Integer.toHexString(green);
		String bs = Integer.toHexString(blue);
		if (rs.length() == 1)
			rs = "0" + rs;
		if (gs.length() == 1)
			gs = "0" + gs;
		if (bs.length() == 1)
			bs = "0" + bs;
		return getTransparentColor(rs + gs + bs, alpha);
	}
	/**
	 * Lays out a newly opened document. It reads each page's unscaled size, fits the widest page
	 * to screenW, builds the first slices, creates or resizes the buffer and attaches it to core,
	 * and prepares the visible pages on this thread. Failure on page 0 closes the document and
	 * reports OPEN_FILE with arg1 0; success redraws and reports arg1 1. isSilentMode suppresses
	 * the message.
	 */
	private void initOpen(boolean isSilentMode)
	{
		busy = 1;
		cancle = 0;
		pageOriWMax = 0f;
		if (core.objID < 1 || cancle == 1)
		{
			if (core.objID < 1)
			{
				String error = "文档打开失败:" + core.objID;
				drawText(error, holder);
				isopened = true;
			}
			busy = 0;
			return;
		}
		if(pagesinfo == null)
			pagesinfo = new ArrayList<DJContentView.PageInfo>();
		else
			pagesinfo.clear();
		for (int i = 0; i < pageNum; i++)
		{
			// A save started meanwhile aborts the layout; cancle is marked 2 and busy is released.
			if(cancle == 1)
			{
				cancle = 2;
				busy = 0;
				return;
			}
			core.gotoPage(i);
			PageInfo info = new PageInfo();
			info.pageOriW = core.getPageWidth(core.objID);
			info.pageOriH = core.getPageHeight(core.objID);
			pagesinfo.add(info);
			if(pageOriWMax < info.pageOriW)
			{
				pageOriWMax = info.pageOriW;
			}
		}
		// For example, a 1080 px screen and a widest page of 595 give a scale of about 1.815.
		// minzoom is set to this, so pinch zoom cannot go below fit-to-width.
		scale = screenW / pageOriWMax;
		core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, screenW,screenH);
		core.setValue(core.objID, "SET_CURRPDF_PAGE", String.valueOf(0));
		minzoom = scale;
		computeTotalHeight();
        if(showpages == null)
        	showpages = new ArrayList<DJContentView.ShowPageInfo>();
        else
        	showpages.clear();
        if (pageMode == PageMode.SinglePage)
        {
			float x = 0;
			float y = 0;
			// 居中处理
			x = pagesinfo.get(0).pageW < screenW ? (screenW - pagesinfo.get(0).pageW) / 2f
					: 0;
			y = pagesinfo.get(0).pageH < screenH ? (screenH - pagesinfo.get(0).pageH) / 2f
					: 0;
			computeShowPageInfo(0, 0, x, y, 0);
        }
        else
        {
        	temphastotalHeight = 0;
        	temphasHeight = 0;
        	if(totalHeight < screenH)
        	{
        		float y = (screenH - totalHeight)/2f;
        		computeShowPageInfo(0, 0, 0, y, 0);
        	}else
        	{
        		computeShowPageInfo(0, 0, 0, 0, 0);
        	}
        	computeHasHeight();
        	initalShowHeight = temphastotalHeight;
        }
        // A buffer of the wrong size, for example after rotation, is detached, recycled and
        // replaced, and the new one is attached, so core and draw() share the same bitmap.
        if (bitmap != null
				&& (bitmap.getWidth() != screenW || bitmap.getHeight() != screenH)
				&& (core != null && core.objID > 0))
		{
			core.detachPageBmp(bitmap, core.objID);
			bitmap.recycle();
			System.gc();
			bitmap = null;
			bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
			bitmap.setHasAlpha(true);
			core.attachPageBmp(bitmap, core.objID);
		}else if (bitmap == null)
		{
			bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
			bitmap.setHasAlpha(true);
			core.attachPageBmp(bitmap, core.objID);
		}
        for(int i = 0;i< showpages.size();i++)
        {
        	core.prepareDraftPage(core.objID, showpages.get(i).pageIndex);
        }
		// Only page 0's state decides success, even when the layout starts elsewhere.
		int result = core.getDraftPageState(core.objID, 0);
		if (result < 1)
		{
			busy = 0;
			drawText("准备第一页失败", holder);
			saveFile("");
			disposeResource();
			if (myhandler != null && !isSilentMode)
			{
				android.os.Message msg = myhandler.obtainMessage();
				msg.what = DJCode.OPEN_FILE;
				msg.arg1 = 0;
				myhandler.sendMessage(msg);
			}
			return;
		}
		isopened = true;
		busy = 0;
		freshPDF();
		if (myhandler != null && !isSilentMode)
		{
			android.os.Message msg = myhandler.obtainMessage();
			msg.what = DJCode.OPEN_FILE;
			msg.arg1 = 1;
			myhandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the worker thread. It prepares the current page, the next two and the previous one,
	 * in that order. For pages in clearPages (refresh requests after scrolling, zooming or
	 * opening), state 1 is prepared again, a redraw is posted and the page leaves the list. If the
	 * page or scale changed between steps it returns with allPrepared false, so the worker runs
	 * again from the new position.
	 */
	private void preparepage() {
		if (cancle == 1) {
			return;
		}
		if (stopPrepare) {
			allPrepared = true;
			clearPages.clear();
			return;
		}
		ispreparepage = true;
		allPrepared = true;
		int now_currPageNum = currPageNum;
		// Scale is compared in thousandths, so changes smaller than 0.001 do not restart the pass.
		int now_scale = (int) (scale * 1000);
		int currnum = currPageNum;
		int currPageState = core.getDraftPageState(core.objID, currnum);
		if(cancle == 1){
			return;
		}
		if (stopPrepare) {
			allPrepared = true;
			clearPages.clear();
			return;
		}
		if(currPageState>0){
			if(clearPages.contains(new Integer(currnum))){
				if(currPageState<2){
					core.prepareDraftPage(core.objID, currnum);	
				}
				//刷新pdf
				post(freshRunnable);
				if(clearPages.contains(new Integer(currnum))){
					try {
						clearPages.remove(new Integer(currnum));//listi必须是对象的形式，这个东西才会起作用，如果直接给int的值，相当于数组下标
					} catch (Exception e) {
					}
				}
			}
		}else {
			allPrepared = false;
			core.prepareDraftPage(core.objID, currnum);
			if(clearPages.contains(new Integer(currnum))){
				post(freshRunnable);
			}
		}
		
		int nextnum = currnum + 1;
		if (nextnum < pageNum) {
			if (now_currPageNum != currPageNum
					|| now_scale != (int) (scale * 1000)) {
				allPrepared = false;
				return;
			}
			int nextPageState = core.getDraftPageState(core.objID, nextnum);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (stopPrepare) {
				allPrepared = true;
				clearPages.clear();
				return;
			}
			if (nextPageState > 0) {
				if (clearPages.contains(new Integer(nextnum))) {
					if (nextPageState < 2) {
						core.prepareDraftPage(core.objID, nextnum);
					}
					post(freshRunnable);
					if (clearPages.contains(new Integer(nextnum))) {
						try {
							clearPages.remove(new Integer(nextnum));// listi必须是对象的形式，这个东西才会起作用，如果直接给int的值，相当于数组下标
						} catch (Exception e) {
						}
					}
				}
			} else {
				allPrepared = false;
				core.prepareDraftPage(core.objID, nextnum);
				if (clearPages.contains(new Integer(nextnum))) {
					post(freshRunnable);
				}
			}
		}
		// The second following page is prepared when missing, but no redraw is posted for it here.
		int nextnum2 = nextnum + 1;
		if (nextnum2 < pageNum) {
			if (now_currPageNum != currPageNum
					|| now_scale != (int) (scale * 1000)) {
				allPrepared = false;
				return;
			}
			int nextPage2State = core.getDraftPageState(core.objID, nextnum2);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (stopPrepare) {
				allPrepared = true;
				clearPages.clear();
				return;
			}
			if (nextPage2State > 0) {
				if (clearPages.contains(new Integer(nextnum2))) {
					if (nextPage2State < 2) {
						core.prepareDraftPage(core.objID, nextnum2);
					}
					post(freshRunnable);
					if (clearPages.contains(new Integer(nextnum2))) {
						try {
							clearPages.remove(new Integer(nextnum2));// listi必须是对象的形式，这个东西才会起作用，如果直接给int的值，相当于数组下标
						} catch (Exception e) {
						}
					}
				}
			} else {
				allPrepared = false;
				core.prepareDraftPage(core.objID, nextnum2);
			}
		}
		// nextnum2 - 3 is the page before the current one; it is prepared only when its state is
		// below 1 and ignores clearPages.
		if (nextnum2 - 3 >= 0) {
			if (now_currPageNum != currPageNum
					|| now_scale != (int) (scale * 1000)) {
				allPrepared = false;
				return;
			}
			int prevPageState = core.getDraftPageState(core.objID, nextnum2 - 3);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (stopPrepare) {
				allPrepared = true;
				clearPages.clear();
				return;
			}
			if (prevPageState < 1) {
				allPrepared = false;
				core.prepareDraftPage(core.objID, nextnum2 - 3);
			}
		}
		if (now_currPageNum != currPageNum
				|| now_scale != (int) (scale * 1000)) {
			allPrepared = false;
		}
		ispreparepage = false;
	}

 	//计算已经显示的页面的高度
	private void computeHasHeight(){
		// Sums the heights and gaps of pages before currPageNum, then each visible slice's height
		// plus its top offset oriy, plus the gaps between slices. For example, 1000 px pages with
		// gap 20, currPageNum 2 and one slice with oriy 300 and h 700 give 2000 + 40 + 1000 =
		// 3040.
		temphastotalHeight = 0;
		for (int i = 0; i < currPageNum; i++) {
			PageInfo pageinfo = pagesinfo.get(i);
			temphastotalHeight += pageinfo.pageH;
		}
		temphastotalHeight += (pageSplit * currPageNum);
		for (int i = 0; i < showpages.size(); i++) {		
			ShowPageInfo showpageinfo = showpages.get(i);
			temphastotalHeight += showpageinfo.h + showpageinfo.oriy;
		}
		temphastotalHeight += (pageSplit * (showpages.size()-1));
	}
	//按当前缩放比例计算所有页面的总高度
	private void computeTotalHeight(){
		// Also refreshes every pageW/pageH from the unscaled size at the current scale, so it must
		// run after a scale change and before layout. For example, three 800 px pages with gap 20
		// give 2440.
		totalHeight = 0;
		for (int i = 0; i < pageNum; i++) {
			PageInfo pageinfo = pagesinfo.get(i);
			pageinfo.pageW = pageinfo.pageOriW * scale;
			pageinfo.pageH = pageinfo.pageOriH * scale;
			totalHeight += pageinfo.pageH;			
		}
		totalHeight += (pageSplit * (pageNum-1));
	}
	//计算ShowPageInfo
	private void computeShowPageInfo(float orix,float oriy,float x,float y
			,int pageindex){
		// Appends slices to showpages, which callers clear first. SinglePage adds one slice whose
		// size is cut to the screen space right of and below (x, y). MultiPage adds the page from
		// (orix, oriy), then recurses into the following pages from their tops until temphasHeight
		// reaches screenH or the pages run out.
		switch (pageMode) {
		case SinglePage:
		{
			// 只显示一页
			ShowPageInfo showpageinfo = new ShowPageInfo();	
			showpageinfo.pageIndex = pageindex;
			if(left_rigntPage){
				showpageinfo.orix = orix;
				showpageinfo.oriy = oriy;
				showpageinfo.x = x;
				showpageinfo.y = y;
				if(pagesinfo.get(pageindex).pageW - orix <= screenW - x){
					showpageinfo.w = pagesinfo.get(pageindex).pageW - orix;
				}else {
					showpageinfo.w = screenW - x;
				}
				if(pagesinfo.get(pageindex).pageH - oriy <= screenH - y){
					showpageinfo.h = pagesinfo.get(pageindex).pageH - oriy;
				}else {
					showpageinfo.h = screenH - y;
				}
				showpages.add(showpageinfo);				
			}		
			break;}
		case MultiPage:
			// 纵向连续显示多页，直到填满屏幕
			ShowPageInfo showpageinfo = new ShowPageInfo();	
			showpageinfo.pageIndex = pageindex;
			// A page wider than the screen is shown screenW wide, with orix pulled back so the
			// slice ends at the page edge; narrower pages are centered. For example, pageW 1500 on
			// a 1080 px screen with orix 600 gives orix 420.
			showpageinfo.w = pagesinfo.get(pageindex).pageW < screenW ? pagesinfo.get(pageindex).pageW:(float)screenW;
			showpageinfo.orix = showpageinfo.w + orix < pagesinfo.get(pageindex).pageW ? orix : pagesinfo.get(pageindex).pageW - showpageinfo.w;
			showpageinfo.oriy = oriy;
			// The height is whichever is less: what remains of the page below oriy, or what
			// remains of the screen.
			showpageinfo.h = pagesinfo.get(pageindex).pageH - oriy < screenH - temphasHeight? pagesinfo.get(pageindex).pageH - oriy : screenH - temphasHeight;
			showpageinfo.x = pagesinfo.get(pageindex).pageW < screenW ? (screenW - pagesinfo.get(pageindex).pageW)/2: 0;
			showpageinfo.y = y;
			temphasHeight = (int) (temphasHeight + (showpageinfo.h + pageSplit));
			showpages.add(showpageinfo);
			if(temphasHeight<screenH && pageindex<pageNum-1){
				// orix carries over to the following pages, so horizontal panning stays aligned
				// across them.
				computeShowPageInfo(orix,0,0,y+showpageinfo.h+pageSplit,pageindex+1);
			}
			break;
		default:
			break;
		}
	}
	/* 反推算，PDF信息
	 * 参数1，屏幕坐标点
	 * 参数2：缩放比例
	 * 返回值：数组，参数1，2是拖动的位移值，参数3，4调整的偏移量，参数5，页面索引*/
	public float[] inverseCompute(PointF screenPoint,float scale){
		// Given the pinch center and a new scale, builds a layout that keeps the document point
		// under the center in place. The center is mapped to unscaled page coordinates with the
		// old this.scale, and the method then finds where that page must start at the new scale.
		// It returns {orix, oriy, x, y, page} in the order computeShowPageInfo takes them.
		int index = 0;
		int pageNum = 0;

		if(showpages != null && showpages.size()>0){
			for (int i = 0; i < showpages.size(); i++) {
				if(i==showpages.size()-1){
					index = i;
					pageNum = showpages.get(i).pageIndex;
					break;
				}
				if(showpages.get(i).y < screenPoint.y
						&& screenPoint.y < showpages.get(i+1).y){
					index = i;
					pageNum = showpages.get(i).pageIndex;
					break;
				}
			}
		}else {
			pageNum = 0;
		}
		PointF pdfPoint = new PointF();
		pdfPoint.x = (screenPoint.x + showpages.get(index).orix - showpages.get(index).x)/this.scale;//pdf的缩放位移
		pdfPoint.y = (screenPoint.y + showpages.get(index).oriy - showpages.get(index).y)/this.scale;//pdf的缩放位移
		float drag_xdistance;
		float drag_ydistance;
		float drag_xoffset;
		float drag_yoffset;
		// If the point lies lower on the scaled page than on screen, the page starts above the
		// screen top by the difference; otherwise the page top lies below the screen top.
		if(pdfPoint.y * scale >= screenPoint.y){
			drag_yoffset = pdfPoint.y * scale - screenPoint.y;
			drag_xdistance = 0;
		}else{
			float temp = pdfPoint.y * scale + 0;
			drag_xdistance = screenPoint.y - temp;
			// A gap no wider than one separator keeps the page starting at the screen top.
			if(drag_xdistance <= pageSplit){
				drag_yoffset = 0;
				drag_xdistance = 0;
			}else if(pageNum-1>=0){
				// Otherwise earlier pages are walked back, subtracting each scaled height and gap,
				// until one covers the screen top; its index and offset are returned.
				int tempindex = pageNum;
				drag_yoffset = 0;
				drag_xdistance = 0;
				// 向前逐页查找屏幕坐标点所在的页面
				while ((screenPoint.y - temp)>pageSplit && pageNum-1>=0) {
					float templore = temp + pageSplit;//加上页面间距
					pageNum = pageNum-1;
					float tempH = pagesinfo.get(pageNum).pageOriH * scale;
					float tempore = screenPoint.y - templore;
					if(tempH>=tempore){
						drag_yoffset = pagesinfo.get(pageNum).pageOriH * scale - tempore;
						temp = screenPoint.y;
						tempindex = pageNum;
						continue;
					}
					temp = templore + pagesinfo.get(pageNum).pageOriH * scale;
					if(pageNum==0){
						drag_xdistance = screenPoint.y - temp;
						drag_yoffset = 0;
						tempindex = 0;
						continue;
					}
					tempore = screenPoint.y - temp;
					if(tempore<= pageSplit){
						tempindex = pageNum;
						drag_xdistance = tempore;
						drag_yoffset = 0;
					}
				}
				pageNum = tempindex;
			}else {
				drag_yoffset = 0;
				pageNum = 0;
			}
		}
		// Narrow pages are centered. Wide ones scroll so the center keeps its x; for example,
		// pdfPoint.x 300 at scale 2 under screen x 500 gives orix 100.
		if(pagesinfo.get(pageNum).pageOriW * scale < screenW){
			drag_xoffset = (screenW - pagesinfo.get(pageNum).pageOriW * scale)/2;	
			drag_ydistance = 0;
		}else {
			drag_ydistance = pdfPoint.x * scale - screenPoint.x;
			drag_xoffset = 0;
		}	
		// For insert-page views the page may not start below the screen top, and a view past the
		// page bottom is aligned to it.
		if(viewType==1 && drag_xdistance >0){
			drag_xdistance = 0;
		}else if(viewType==1 && drag_yoffset + screenH > pagesinfo.get(pageNum).pageOriH * scale){
			//底部对齐
			drag_yoffset = pagesinfo.get(pageNum).pageOriH * scale - screenH;
		}
		return new float[]{drag_ydistance,drag_yoffset,drag_xoffset,drag_xdistance
				,(float)pageNum};
	}
	/* 反推算，PDF信息
	 * 参数1，屏幕坐标点
	 * 参数2：缩放比例
	 * 返回值：数组，参数1，2是拖动的位移值，参数3，4调整的偏移量，参数5，页面索引，参数6，7显示的宽和高*/
	public float[] inverseComputeSinglePDF(PointF screenPoint,float scale){
		// SinglePage version using the first slice and currPageNum. It also returns the visible
		// width and height of the page at the new scale, cut to the screen space right of and
		// below the page.
		int pageNum = currPageNum;
		PointF pdfPoint = new PointF();
		pdfPoint.x = (screenPoint.x + showpages.get(0).orix - showpages.get(0).x)/this.scale;//pdf的缩放位移
		pdfPoint.y = (screenPoint.y + showpages.get(0).oriy - showpages.get(0).y)/this.scale;//pdf的缩放位移
		float drag_xdistance;
		float drag_ydistance;
		float drag_xoffset;
		float drag_yoffset;
		//pdf实际显示的大小
		float showPDFH;
		float showPDFW;
		if(pagesinfo.get(pageNum).pageOriW * scale < screenW){
			drag_xoffset = (screenW - pagesinfo.get(pageNum).pageOriW * scale)/2;	
			drag_ydistance = 0;
		}else {
			drag_ydistance = pdfPoint.x * scale - screenPoint.x;
			drag_xoffset = 0;
		}
		if(pdfPoint.y * scale>=screenPoint.y){
			drag_yoffset = pdfPoint.y * scale - screenPoint.y;
			drag_xdistance = 0;
		}else {
			drag_xdistance = screenPoint.y - pdfPoint.y  * scale;
			drag_yoffset = 0;
		}

		showPDFW = pagesinfo.get(pageNum).pageOriW * scale - drag_ydistance;
		float hasableW = this.screenW - drag_xoffset;
		showPDFH = pagesinfo.get(pageNum).pageOriH * scale - drag_yoffset;
		float hasableH = this.screenH - drag_xdistance;
		if(hasableW<showPDFW){
			showPDFW = hasableW;
		}
		if(hasableH<showPDFH){
			showPDFH = hasableH;
		}
		
		if(viewType==1 && drag_xdistance >0){
			drag_xdistance = 0;
		}else if(viewType==1 && drag_yoffset + screenH > pagesinfo.get(pageNum).pageOriH * scale){
			//底部对齐
			drag_yoffset = pagesinfo.get(pageNum).pageOriH * scale - screenH;
		}
		return new float[]{drag_ydistance,drag_yoffset,drag_xoffset,drag_xdistance
				,(float)pageNum,showPDFW,showPDFH};
	}
	
	//pdf的拖拉
	private synchronized void dragPDF() {
		// One MultiPage scroll step by distance, which is positive when the finger moves down.
		// When the whole document fits the screen only horizontal panning applies. Otherwise the
		// first slice's oriy shifts by distance: crossing its top steps back a page and passing
		// its bottom steps forward. Reaching either end of the document stops inertial scrolling
		// and sends DRAW_TOP or DRAW_BOTTOM.
		if (isdragpdf) {
			return;
		}
		isdragpdf = true;
		if (cancle == 1 || !isopened || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 1
				) {
			isdragpdf = false;
			return;
		}
		if(showScroll && scrollState==0){
			scrollState = 1;
		}
		
		core.setValue(core.objID, "SET_CURRPDF_PAGE", ""+currPageNum);
		sendPrepareOrder();

		ShowPageInfo showpageinfo;
		try {
			showpageinfo = showpages.get(0);
		} catch (Exception e) {
			Log.i("当前显示的页码数", showpages.size()+"");
			e.printStackTrace();
			return;
		}
		int pageindex = showpageinfo.pageIndex;
		float tempdistance;
		float mleft = 0;
		float moffsetY = 0;
		computeHasHeight();
		if(totalHeight<screenH){
			//任意方向拖动，所有页面显示在一个界面
			mleft = showpageinfo.orix + oldx - x;
			if(mleft< 0){
				mleft = 0;
			}
			moffsetY = showpageinfo.oriy;
		}else {
			  tempdistance = distance;
			  if (tempdistance > 0) {	
				// The top is reached when the shown height would drop to the height right after
				// opening.
				if (temphastotalHeight - tempdistance <= initalShowHeight){
					temphastotalHeight = initalShowHeight;
					moffsetY = showpageinfo.oriy;
					if (timer_drag != null) {
			            try {
			                timer_drag.cancel();
			            } catch (Exception e) {
			            }
			            timer_drag = null;
			        }
					if(myhandler!=null){
						myhandler.sendEmptyMessage(DJCode.DRAW_TOP);
					}
				} else {
					moffsetY = showpageinfo.oriy - tempdistance;
					//到上一页
					if (moffsetY < 0) {
						if (pageindex == 0) {//已经是第一页
							isdragpdf = false;
							return;
						}
						pageindex = pageindex - 1;
						// The previous page is entered at its bottom edge, with oriy equal to its
						// full height.
						tempdistance = pagesinfo.get(pageindex).pageH;
						moffsetY = tempdistance;
						currPageNum = pageindex;
					}
				}
				// Horizontal pan by the finger's x movement, never below 0.
				mleft = showpageinfo.orix + oldx - x;
				if(mleft< 0){
					mleft = 0;
				}
			  }else if(tempdistance<=0){
				  if (temphastotalHeight - tempdistance >= totalHeight){
					  temphastotalHeight = totalHeight;
					  moffsetY = showpageinfo.oriy;
					  if (timer_drag != null) {
				            try {
				                timer_drag.cancel();
				            } catch (Exception e) {
				            }
				            timer_drag = null;
				        }
					  if(myhandler != null){
						  myhandler.sendEmptyMessage(DJCode.DRAW_BOTTOM);
					  }
				  } else {
					  moffsetY = showpageinfo.oriy - tempdistance;		  
					  if(moffsetY<0){
						  moffsetY = 0;
					  }
				  }
				  mleft = showpageinfo.orix + oldx - x;
				  if(mleft< 0){
					  mleft = 0;
				  }
				  //判断要不要显示下一页
				  if (currPageNum < pageNum - 1
						  && showpageinfo.oriy - tempdistance >= pagesinfo.get(showpageinfo.pageIndex).pageH) {
					  // The next page becomes the first slice once the offset passes the current
					  // page's height.
					  pageindex = pageindex + 1;
					  currPageNum = pageindex;
					  //设置当前显示的是第几页
					  core.setValue(core.objID, "SET_CURRPDF_PAGE", ""+currPageNum);
					  sendPrepareOrder();
					  moffsetY = 0;
				  }
			  }
			} 
		
		if (showpages == null) {
			showpages = new ArrayList<ShowPageInfo>();			
		}else {
			showpages.clear();
		}
		temphasHeight = 0;
		// A document shorter than the screen is centered vertically.
		tempdistance = totalHeight<screenH ? (screenH-totalHeight)/2 : 0;
		computeShowPageInfo(mleft,moffsetY,0,tempdistance,pageindex);
		freshPDF();
		isdragpdf = false;
	}
	//单页模式下pdf的拖拉
	private synchronized void dragPDFSinglePage() {
		// SinglePage pan by the finger movement. Horizontally it first uses up the scrolled-in
		// part (orix) before moving the slice's screen x; the first and last pages stop at the
		// edge unless zsh_changepagetoken is set. Vertically it scrolls only when the page is
		// taller than the screen, keeping oriy within 0..pageH-screenH.
		if (isdragpdf) {
			return;
		}
		isdragpdf = true;
		if (cancle == 1 || !isopened || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 1
				) {
			isdragpdf = false;
			return;
		}
		//设置当前显示的是第几页
		core.setValue(core.objID, "SET_CURRPDF_PAGE", ""+currPageNum);
		sendPrepareOrder();
		float xdif = x - oldx;
		float ydif = y - oldy;
		ShowPageInfo showpageinfo = showpages.get(0);
		float top_orix = showpageinfo.orix;
		float top_oriy = showpageinfo.oriy;
		float top_x = showpageinfo.x ;
		float top_y = showpageinfo.y ;
		int pageindex = showpageinfo.pageIndex;
		
		if(left_rigntPage){
				if(xdif>0){
					if(top_orix>xdif){
						top_orix = top_orix-xdif;
					}else if( !zsh_changepagetoken && pageindex==0){
						if(!(pagesinfo.get(pageindex).pageW>screenW && showpages.get(0).x >=0)
								&& !(pagesinfo.get(pageindex).pageW<=screenW && (showpages.get(0).x >=screenW-pagesinfo.get(pageindex).pageW))){
							top_x = top_x+xdif;
							top_orix = 0;
						}
					}else {
						top_x = top_x+xdif;
						top_orix = 0;
					}
				}else if(xdif<0){
					if(top_x>-xdif){
						top_x = top_x+xdif;
					}else if(!zsh_changepagetoken && pageindex==pageNum-1){
						if(!(pagesinfo.get(pageindex).pageW>screenW && showpages.get(0).orix >=0)
								&& !(pagesinfo.get(pageindex).pageW<=screenW && (showpages.get(0).orix <=0))){
							top_x = top_x+xdif;
							top_orix = 0;
						}
					}else {
						top_orix = top_orix + (-xdif);
						top_x = 0;
					}
				}
			
			// Pages shorter than the screen are centered vertically and do not scroll.
			if (pagesinfo.get(currPageNum).pageH > screenH) {
				if (ydif > 0) {
					if (top_oriy > ydif) {
						top_oriy = top_oriy - ydif;
					} else {
						top_oriy = 0;
						top_y = 0;
					}
				} else if (ydif < 0) {
					if (top_y > -ydif) {
						top_y = top_y + ydif;
					} else {
						if (pagesinfo.get(currPageNum).pageH - top_oriy - screenH > ydif) {
							top_oriy = top_oriy - ydif;
							if (top_oriy > pagesinfo.get(currPageNum).pageH
									- screenH) {
								top_oriy = pagesinfo.get(currPageNum).pageH
										- screenH;
							}
						}
						top_y = 0;
					}
				}
			} else {
				top_y = ((float) (screenH - pagesinfo
						.get(currPageNum).pageH)) / 2;
				top_oriy = 0;
			}
			showpages.clear();
			computeShowPageInfo(top_orix,top_oriy,top_x,top_y,pageindex);
			freshPDF();
		}
		isdragpdf = false;
	}
	
	/**
	 * 单页页面翻页操作
	 */
	private void dragPDFSinglePageUp() {
		// On finger-up in SinglePage, turns the page when the drag has pulled it past a third of
		// the screen. A left swipe with orix beyond screenW/3 goes forward; a right swipe with the
		// page's right edge at the screen edge goes back. Otherwise a partly dragged page snaps to
		// show its right or left edge.
		if(!this.left_rigntPage)//非左右翻页模式时不处理
			return;
		
		float changePage_X = this.screenW/3.0f;
		
		float pageW2CompareW = changePage_X;/**页面比屏幕窄时的比较阈值*/
		
		if(this.pagesinfo.get(this.currPageNum).pageW < this.screenW){
			// For pages narrower than the screen, the threshold drops by the unused width. For
			// example, pageW 900 on screenW 1080 gives 900 - 1080 + 360 = 180.
			pageW2CompareW = this.pagesinfo.get(this.currPageNum).pageW - this.screenW + changePage_X;
		}
		
		if(this.downx-this.x>0){/**左滑下翻页*/
			if(this.showpages.get(0).x==0 && this.showpages.get(0).orix > changePage_X &&
					(this.screenW-this.showpages.get(0).w) > pageW2CompareW && (this.currPageNum+1)<=this.pageNum-1){
				changePage(1);//下一页
				if(this.myhandler != null){
					Message msg = myhandler.obtainMessage();
					msg.what = DJCode.PAGE_INTO;
					msg.arg1 = this.currPageNum;
					myhandler.sendMessage(msg);
				}
				}else{
					if(this.zsh_changepagetoken && this.showpages.get(0).x==0 && this.showpages.get(0).orix > changePage_X &&
							(this.screenW-this.showpages.get(0).w) > pageW2CompareW && (this.currPageNum+1)>this.pageNum-1 && this.myhandler != null){
						Message msg = myhandler.obtainMessage();
						msg.what = DJCode.PAGE_INTO;
						msg.arg1 = this.currPageNum+1;
						myhandler.sendMessage(msg);
					}
					
					if(this.showpages.get(0).x == 0 && this.showpages.get(0).orix > 0 &&
							(this.screenW-this.showpages.get(0).w) > pageW2CompareW - changePage_X){
						//显示当前页右侧
						float orix;
						float oriy=this.showpages.get(0).oriy;
						float y=this.showpages.get(0).y;
						int top = this.showpages.get(0).pageIndex;
						float tempOri = this.pagesinfo.get(this.currPageNum).pageW-this.screenW;
						orix = tempOri < 0? 0:tempOri;
						
						this.showpages.clear();
						computeShowPageInfo(orix, oriy, 0, y, top);
					}
				}
			
		}else if(this.downx-this.x<0){/**右滑上翻页*/
			if(this.showpages.get(0).orix==0 && 
					(this.showpages.get(0).x+this.showpages.get(0).w)==this.screenW && 
					(this.screenW-this.showpages.get(0).w) > pageW2CompareW
					&& (this.currPageNum-1)>=0){
					changePage(-1);
					
					if(this.myhandler != null){
						Message msg = myhandler.obtainMessage();
						msg.what = DJCode.PAGE_INTO;
						msg.arg1 = this.currPageNum;
						myhandler.sendMessage(msg);
					}
				}else{
					if(this.zsh_changepagetoken && this.showpages.get(0).orix==0 && 
							(this.showpages.get(0).x+this.showpages.get(0).w)==this.screenW && 
							(this.screenW-this.showpages.get(0).w) > pageW2CompareW && (this.currPageNum-1)<0 && this.myhandler != null){
						Message msg = myhandler.obtainMessage();
						msg.what = DJCode.PAGE_INTO;
						msg.arg1 = this.currPageNum-1;
						myhandler.sendMessage(msg);
					}
					
					if(this.showpages.get(0).orix==0 && 
							(this.showpages.get(0).x+this.showpages.get(0).w)==this.screenW && 
							(this.screenW-this.showpages.get(0).w) > pageW2CompareW - changePage_X){
						//显示当前页左侧
						float orix=0;
						float oriy=this.showpages.get(0).oriy;
						float x;
						float y=this.showpages.get(0).y;
						int top = this.showpages.get(0).pageIndex;
						float tempOri = this.screenW-this.pagesinfo.get(this.currPageNum).pageW;
						x = tempOri > 0 ? tempOri:0;
						
						this.showpages.clear();
						computeShowPageInfo(orix, oriy, x, y, top);
						
					}
				}
			
		}

		
	}
	
	/**
	 * 缩放操作函数
	 * */
	public synchronized void zoomPDF(boolean flag,MotionEvent event) {
		// Multiplies touchInitialScale by the ratio of the current finger spacing to the initial
		// spacing, clamped to minzoom..maxzoom. For example, fingers moving from 200 to 300 px
		// apart at an initial scale of 1.5 give 2.25. inverseCompute rebuilds the layout so the
		// midpoint stays under the fingers.
		if(this.cancle==1){
			this.busy = 0;
			return;
		}
		
		// Returns without change when scale already lies outside the bounds, as setZoom can leave
		// it.
		if(this.scale>this.maxzoom)
			return;
		else if(this.scale<this.minzoom)
			return;
		
		/**计算缩放比率*/
		float scaleV = spacing(event) / touchInitialSpacing;
		
		// The scale is taken relative to the start of the pinch rather than the previous event, so
		// rounding does not accumulate.
		float newDist = this.touchInitialScale*scaleV;
		
		if (newDist > this.maxzoom) {
			newDist = this.maxzoom;
		} else if(newDist<this.minzoom){
			newDist = this.minzoom;
		}
		
		PointF tempPointF = new PointF();
		tempPointF.x = (event.getX(0) + event.getX(1)) / 2;
		tempPointF.y = (event.getY(0) + event.getY(1)) / 2;
		
		/**计算出拉伸缩放图后的相关数据*/
		float[] posixy = inverseCompute(tempPointF, newDist);
		this.currPageNum = (int)posixy[4];
		this.scale = newDist;
		computeTotalHeight();
		if(this.showpages == null)
			this.showpages = new ArrayList<ShowPageInfo>();
		else
			this.showpages.clear();
		
		this.temphastotalHeight = 0;
		this.temphasHeight = 0;
		computeShowPageInfo(posixy[0],posixy[1],posixy[2],posixy[3],(int)posixy[4]);
		computeHasHeight();
		freshPDF();
	}
	
	/**
	 * 单页缩放操作函数
	 * */
	public void zoomPDFSinglePDF(boolean flag,MotionEvent event) {
		// SinglePage version; the slice comes straight from inverseComputeSinglePDF's seven
		// values.
		if(this.cancle==1){
			this.busy = 0;
			return;
		}
		
		if(this.scale>this.maxzoom)
			return;
		else if(this.scale<this.minzoom)
			return;
		
		/**计算缩放比率*/
		float scaleV = spacing(event) / touchInitialSpacing;
		
		float newDist = this.touchInitialScale*scaleV;
		
		if (newDist > this.maxzoom) {
			newDist = this.maxzoom;
		} else if(newDist<this.minzoom){
			newDist = this.minzoom;
		}
		
		PointF tempPointF = new PointF();
		tempPointF.x = (event.getX(0) + event.getX(1)) / 2;
		tempPointF.y = (event.getY(0) + event.getY(1)) / 2;
		
		/**计算出拉伸缩放图后的相关数据*/
		float[] posixy = inverseComputeSinglePDF(tempPointF, newDist);
		if(posixy == null)
			return;
		
		this.scale = newDist;
		this.computeTotalHeight();
		this.computeHasHeight();
		
		this.showpages.clear();
		ShowPageInfo showpageinfo = new ShowPageInfo();
		showpageinfo.orix = posixy[0];
		showpageinfo.oriy = posixy[1];
		showpageinfo.x = posixy[2];
		showpageinfo.y = posixy[3];
		showpageinfo.pageIndex = this.currPageNum;
		showpageinfo.w = posixy[5];
		showpageinfo.h = posixy[6];
		this.showpages.add(showpageinfo);

		freshPDF();
	}
	
	/**
	 * 以灰色清屏
	 */
	private void drawClose(){
		Canvas canvas = null;
		synchronized (this.holder) {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.GRAY);
			}
		}
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * 屏幕输出提示信息
	 */
	private void drawText(String showtext,SurfaceHolder holder) {
		// Clears the surface to white and centers a message; it is used before a document is ready
		// and when opening fails. When the surface is not available the canvas is null and nothing
		// is drawn.
		Canvas canvas = holder.lockCanvas();//锁定画布
		synchronized (holder) {
			if (canvas == null) {
				return ;
			}
			canvas.drawColor(Color.WHITE);
			if(showtext!=null && !showtext.equals("")){
				Paint paint = new Paint();
				paint.setTextAlign(Paint.Align.CENTER);//设置文字的对齐方向
				paint.setAlpha(100);
				paint.setTextSize(60);
				canvas.drawText(showtext, canvas.getWidth()/2,  canvas.getHeight()/2 , paint); 
			}
		}
		holder.unlockCanvasAndPost(canvas);
	}
	

	/**
	 * 划屏时按y方向偏移绘制缓冲区图片
	 * */
	private void drawBackground() {
		Canvas canvas = null;
		synchronized (holder) {
			canvas = holder.lockCanvas();//锁定画布
			if (canvas != null) {
				canvas.drawBitmap(bitmap, 0, y-oldy, clfPaint);
															
				Paint p = new Paint();
				p.setStrokeWidth(pageSplit);
				p.setColor(Color.GRAY);
				for(int i=0;i<this.showpages.size();i++){
					ShowPageInfo showpageinfo = this.showpages.get(i);
					if((showpageinfo.y+showpageinfo.h)<this.screenH){
						canvas.drawLine(showpageinfo.x, showpageinfo.y + showpageinfo.h,
								showpageinfo.x + showpageinfo.w,
								showpageinfo.y + showpageinfo.h, p);
					}
				}
				
				if(this.needDrawPageNum){
					/**增加绘制页码框*/
					String pagenumstr = (this.currPageNum+1)+"/"+this.pageNum;
					p.setAntiAlias(true);  //设置画笔的抗锯齿效果
			        p.setColor(Color.DKGRAY);
					canvas.drawRect(0, 100, p.measureText(pagenumstr) + 10, 125, p);
					p.setColor(Color.WHITE);
					p.setTextSize(18);
					canvas.drawText(pagenumstr, 10, 120, p);	
				}
				 
			}
		}
		/**要加下面的，确保每次都提交*/
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}
	
	/*
	 * 根据显示页信息，先在缓冲区绘制各页内容，再提交到SurfaceView
	 * */
	private synchronized void draw() {
		// Renders the visible slices into the buffer, then composes the buffer onto the surface. A
		// page that is not ready shows a white area with a placeholder and asks the worker to
		// prepare it. The node frame and scroll bar are then drawn into the buffer; on screen come
		// the background, translucency, page-number badge and the AUTO_HANDLE rectangle.
		// synchronized plus isdrawing keep calls from several threads from overlapping.
		if(this.isdrawing)
			return;

		/**标记绘图忙*/
		this.busy = 1;

		if(this.cancle==1 || !this.isopened || bitmap==null || bitmap.isRecycled() || this.showpages == null || this.showpages.size()<1){
			this.busy = 0;
			return;
		}
		
		Canvas canvas = new Canvas(bitmap); //带缓冲区
		 ShowPageInfo showpageinfo = null;
		 Paint paint = new Paint();
		 paint.setStrokeWidth(pageSplit);
		 Paint cleanBlc = new Paint();
		 cleanBlc.setColor(Color.WHITE);
		
		 this.isdrawing = true;
		 
		 // Translucent mode without pen alpha clears the buffer to transparent, so only page
		 // content and strokes remain.
		 if(this.isAlpha && !this.isTransparentPen)
			 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		 else
			 canvas.drawColor(this.backgroundColor);
		int isPage = 0;
		for (int i = 0; i < showpages.size();) {
			
			if(this.cancle==1){
				this.busy = 0;
				this.isdrawing = false;
				return;
			}
			
			try {
				showpageinfo = showpages.get(i);
				isPage = core.getDraftPageState(core.objID,
						showpageinfo.pageIndex);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("caltemex", "exceptionE-" + e.getMessage());
			}
			
			if (isPage > 0) {
				core.gotoPage(showpageinfo.pageIndex);
				// A negative orix is clamped to 0 before core is told the region to draw.
				if(showpageinfo.orix <0)
					showpageinfo.orix = 0;
				
				if(((int)showpageinfo.orix>=0) && ((int)showpageinfo.oriy >=0)){
					if(this.isAlpha && !this.isTransparentPen)
					{}else{
						canvas.drawRect(showpageinfo.x, showpageinfo.y, showpageinfo.x
								+ showpageinfo.w,
								showpageinfo.y + showpageinfo.h, cleanBlc);
					}
					
					/** 根据显示缩放比率  求得显示范围 */
					core.setAndroidPageInfo(core.objID, this.scale, this.scale,	
							(int) showpageinfo.orix,//原图左上角
							(int) showpageinfo.oriy, 
							(int) showpageinfo.w,  //显示宽高
							(int) showpageinfo.h);
			
					// Core draws the region set by setAndroidPageInfo just above at the slice's
					// screen position.
					core.drawDraftPageEx(core.objID, (int)showpageinfo.x, (int)showpageinfo.y);
				}			
			} else {
				/**页面数据未准备好，通知SDK准备*/
				sendPrepareOrder();
				
				paint.setColor(Color.WHITE);
				canvas.drawRect(showpageinfo.x, showpageinfo.y, 
						screenW, screenH, paint);
				
				/**文本显示*/
				Paint textpaint = new Paint();
				textpaint.setTextAlign(Paint.Align.CENTER);//设置文字的对齐方向
				textpaint.setAlpha(100);
				textpaint.setTextSize(60);
				canvas.drawText("正在渲染", canvas.getWidth()/2, (this.screenH-showpageinfo.y)/2.0f, textpaint);
			}
			
			/**多页有分割线*/
			if(((showpageinfo.y + showpageinfo.h)<this.screenH) && (showpageinfo.pageIndex<this.pageNum-1)){
				// Separator under a slice that ends above the screen bottom; none is drawn after
				// the last page.
				paint.setColor(this.pageSplitColor);
				canvas.drawLine(showpageinfo.x, showpageinfo.y + showpageinfo.h,
						showpageinfo.x + showpageinfo.w,
						showpageinfo.y + showpageinfo.h, paint);	
			}
			
			i++;
		}
		
			if(this.cancle==1){
				this.busy = 0;
				this.isdrawing = false;
				return;
			}
			
			//框批显示绘图
			switch(this.xukuangDraw){
			case 1:
				drawxukuang(this.xukuangnode,false);
				break;
			case 2:
				drawxukuang(this.xukuangnode,true);
				break;
		    default:
		    	break;	
		}
		
		// The bar shows only while a scroll is in progress (scrollState 1) and the heights are
		// known.
		if(this.showScroll && this.scrollState==1 && this.screenW>0 && this.screenH>0 && totalHeight>0 && temphastotalHeight>0)
			drawScroll();
		
		canvas = null;
		try {
			canvas = holder.lockCanvas();//锁定画布
			synchronized (holder) {
				if (canvas != null) 
				{		
					// Lays white and the background, scaled to screen width, under the pages
					// just drawn: each pixel keeps the darker of the two, so the page content
					// stays. For example, screenW 1080 and a background width of 540 give
					// factor 2.
					if(this.isSetbackGround && this.background != null){
						/**清除背景背景色为透明色 之后由外部背景 底*/
						core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
						
						/**按屏幕宽度缩放背景图*/
						Matrix matrix = new Matrix();
						Canvas cas = new Canvas(bitmap);
						float p = this.screenW * 1.0f / background.getWidth();
						matrix.setScale(p, p);
						Paint under = new Paint();
						under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
						cas.drawColor(Color.WHITE, PorterDuff.Mode.DARKEN);
						cas.drawBitmap(background, matrix, under);
											
						if(this.isChaoxie && !this.chaoxieContent.equals("")){
							/**超写提示*/
							Paint textpaint = new Paint();
							textpaint.setAlpha(100);
							textpaint.setTextSize(160);
							cas.drawText(this.chaoxieContent, bitmap.getWidth()/2-80, bitmap.getHeight()/2+40, textpaint);
						}

					}
					/**透明色*/
					if(this.isAlpha){
						// In translucent mode the surface is cleared first. With isTransparentPen
						// false a white at the given alpha covers it; otherwise clfPaint's alpha
						// makes the buffer itself translucent.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if(!this.isTransparentPen)
							canvas.drawColor(getTransparentColor(Color.WHITE, alpha));
					}
					
					canvas.drawBitmap(bitmap, 0, 0, clfPaint);
					
					if(this.needDrawPageNum){
						/**增加绘制页码框*/
						String pagenumstr = (this.currPageNum+1)+"/"+this.pageNum;
						paint.setAntiAlias(true);  //设置画笔的抗锯齿效果
				        paint.setColor(Color.DKGRAY);
						canvas.drawRect(0, 100, paint.measureText(pagenumstr) + 30, 125, paint);
						paint.setColor(Color.WHITE);
						paint.setTextSize(18);
						canvas.drawText(pagenumstr, 10, 120, paint);	
					}
					
					/**录入区域边框*/
					if(this.isDrawBackgroud){
						Paint p = new Paint();
						p.setColor(this.xukuangColor);
						p.setStyle(Paint.Style.STROKE);  
						canvas.drawRect(this.luruText.left, this.luruText.top,
								this.luruText.right,this.luruText.bottom, p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			/**要加下面的，确保每次都提交*/
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
			busy = 0;
			this.isdrawing = false;
		}
	}
	
	/**
	 * 绘制滚动条
	 */
	private void drawScroll(){
		// A 10 px bar at the right edge of the buffer. The thumb height is screenH² / totalHeight,
		// and its top maps temphastotalHeight - screenH over 0..totalHeight - screenH. For
		// example, screenH 1000, totalHeight 4000 and temphastotalHeight 2500 give a 250 px thumb
		// at 375.
		if(this.totalHeight<=this.screenH){
			Canvas scroll = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(Color.parseColor("#626060"));
			p.setStyle(Paint.Style.FILL);  
			scroll.drawRect(this.screenW-10,0,this.screenW,this.screenH, p);
		}else{
			Canvas scroll = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(Color.parseColor("#66626060"));
			p.setStyle(Paint.Style.FILL);  
			scroll.drawRect(this.screenW-10,0,this.screenW,this.screenH, p);
			
			/**滑块高度*/
			float height = this.screenH*this.screenH/this.totalHeight;
			if(height>this.screenH)
				height = this.screenH;
			
			// The thumb range and the scroll range, used to scale the position.
			float thirdTemp = this.totalHeight - this.screenH;
			float fourthTemp = this.screenH - height;
			/**滑块顶部位置*/
			float barTop = (this.temphastotalHeight-this.screenH)*fourthTemp/thirdTemp;
			
			if((barTop + height) > this.screenH){
				barTop = this.screenH - height;
			}
			p.setColor(Color.parseColor("#626060"));
			scroll.drawRect(this.screenW-10,barTop,this.screenW,barTop + height, p);
			
		}
		
	}
	
	/**
	 * 框批绘图
	 **/
	public void drawxukuang(String node,boolean isBatch){
		// Reads the node's position (types 8, 9), size (6, 7) and page (20), and converts them to
		// screen corners with getScreenXYFormPageXY.
		String dx = core.getValueEx(core.objID,node, 8, "", 0, "");
		String dy = core.getValueEx(core.objID,node, 9, "", 0, "");
		String dw = core.getValueEx(core.objID,node, 6, "", 0, "");
		String dh = core.getValueEx(core.objID,node, 7, "", 0, "");
		String strPageNum = core.getValueEx(core.objID, node, 20, "", 0, "");
		int w=Integer.parseInt(dw);
		int h=Integer.parseInt(dh);
		int x=Integer.parseInt(dx);
		int y=Integer.parseInt(dy);
		int pagenum =Integer.parseInt(strPageNum);
		/**批注区域两角的屏幕坐标*/
		float[] oldxy = getScreenXYFormPageXY(pagenum,w,h);
		float[] afterxy = getScreenXYFormPageXY(pagenum,x+w,h+y);

		int tempW = (int)this.pagesinfo.get(this.currPageNum).pageW;
		int tempH = (int)this.pagesinfo.get(this.currPageNum).pageH;
		// In SinglePage, the centering offset of a small page is taken off both corners.
		if(this.pageMode == PageMode.SinglePage){
			if(tempW < this.screenW){
				oldxy[0] -= (float)((this.screenW-tempW)/2);
				afterxy[0] -= (float)((this.screenW-tempW)/2);
			}
			
			if(tempH < this.screenH){
				oldxy[1] -= (float)((this.screenH-tempH)/2);
				afterxy[1] -= (float)((this.screenH-tempH)/2);
			}
		}
		drawxukuang((int)oldxy[0],(int)oldxy[1],(int)afterxy[0],(int)afterxy[1],isBatch);
	}
	/**框批绘图*/
	public void drawxukuang(int l,int t,int r,int b,boolean isBatch){
		// Draws the frame lines into the buffer, so they appear with the next composition. With
		// isBatch, a circle of radius nodeSizeChange marks the bottom-right resize handle.
		Canvas canvas = new Canvas(bitmap);
		Paint p;
		p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAlpha(125);
		p.setColor(this.xukuangColor);
		Rect rect = new Rect();
		rect.left = l-2;
		rect.top = t-2;
		rect.right = r+2;
		rect.bottom = b+2;
		
		//框框窗口
		canvas.drawLine(l, t, r, t, p); // 上边的线
		canvas.drawLine(l, t, l, b, p); // 左边的线
		canvas.drawLine(l , b, r , b, p); // 下边的线
		canvas.drawLine(r, t, r, b, p); // 右边的线
		
		if(isBatch){
			/**---------结束点 的 显示-------*/
			RectF rectf=new RectF();
			rectf.left=r-this.nodeSizeChange;
			rectf.top=b-this.nodeSizeChange;
			rectf.right=r+this.nodeSizeChange;
			rectf.bottom=b+this.nodeSizeChange;
			canvas.drawOval(rectf, p);
		}
		
		// In AMPLIFYWRITE mode a line is also drawn 10 px right of the parent node (type 120),
		// when the node has one.
		if(this.currAction == OperType.AMPLIFYWRITE){
			/**在父节点框批右侧画一条线*/
			String xukuangfather=core.getValueEx(core.objID, this.xukuangnode,
					120, "", 0,"");
			if(!xukuangfather.startsWith("errorcode")){
				String fdx=core.getValueEx(core.objID,xukuangfather, 8, "", 0, "");
				String fdy=core.getValueEx(core.objID,xukuangfather, 9, "", 0, "");
				String fdw=core.getValueEx(core.objID,xukuangfather, 6, "", 0, "");
				String fdh=core.getValueEx(core.objID,xukuangfather, 7, "", 0, "");
				String strPgNum = core.getValueEx(core.objID, xukuangfather, 20, "", 0, "");
				
				int fw=Integer.parseInt(fdw);
				int fh=Integer.parseInt(fdh);	
				int fx=Integer.parseInt(fdx);	
				int fy=Integer.parseInt(fdy);
				int pagenm =Integer.parseInt(strPgNum);
				int txtright = fw + fx;
				
				float[] fxy=getScreenXYFormPageXY(pagenm,txtright,fh);
				float[] fafterxy=getScreenXYFormPageXY(pagenm,txtright,fh+fy);
				canvas.drawLine(fxy[0]+10, fxy[1], (fafterxy[0]+10), fafterxy[1], p);//一条线
			}

		}
	}

    /**
     * Fast path for pen strokes. It copies only rect, or the whole buffer when rect is null, from
     * the buffer to the surface, without re-rendering the pages.
     */
    private synchronized void draw(Rect rect) {
        Canvas canvas = null;
        try {
            if (rect == null) {
                canvas = this.holder.lockCanvas();
            } else {
                canvas = this.holder.lockCanvas(rect);
            }
            if (canvas == null) {
                return;
            }
            synchronized (this.holder) {
                if (this.isAlpha) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (!this.isTransparentPen) {
                        canvas.drawColor(getTransparentColor(Color.WHITE, this.alpha));
                    }
                }
                if (rect == null) {
                    canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.clfPaint);
                } else {
                    canvas.drawBitmap(this.bitmap, rect, rect, this.clfPaint);
                }
                if (this.needDrawPageNum) {
                    Paint paint = new Paint();
                    String pageString = (this.currPageNum + 1) + "/" + this.pageNum;
                    paint.setAntiAlias(true);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawRect(0.0f, 100.0f, paint.measureText(pageString) + 30.0f, 125.0f, paint);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(18.0f);
                    canvas.drawText(pageString, 10.0f, 120.0f, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private synchronized void draw_left_right() {
        if (!this.isdrawing) {
            this.busy = 1;
            if (this.cancle != 1) {
                if (this.isopened) {
                    if (!(this.bitmap == null || this.bitmap.isRecycled() || this.showpages == null || this.showpages.size() < 1)) {
                        Canvas bitmapCanvas = new Canvas(this.bitmap);
                        Paint white_line = new Paint();
                        white_line.setStrokeWidth((float) this.pageSplit);
                        this.isdrawing = true;
                        for (int i = 0; i < this.showpages.size(); i++) {
                            if (this.cancle == 1) {
                                this.busy = 0;
                                this.isdrawing = false;
                                return;
                            }
                            ShowPageInfo pageInfo = this.showpages.get(i);
                            if (this.core.getDraftPageState(this.core.objID, pageInfo.pageIndex) > 0) {
                                if (this.totalHeight < ((float) this.screenH) && i == 0) {
                                    bitmapCanvas.drawColor(Color.GRAY);
                                }
                                this.core.gotoPage(pageInfo.pageIndex);
                                if (((int) pageInfo.orix) >= 0 && ((int) pageInfo.oriy) >= 0) {
                                    this.core.setAndroidPageInfo(this.core.objID, this.scale, this.scale, (int) pageInfo.orix, (int) pageInfo.oriy, (int) pageInfo.w, (int) pageInfo.h);
                                    Paint gray = new Paint();
                                    gray.setColor(Color.GRAY);
                                    bitmapCanvas.drawRect((float) (((int) pageInfo.x) - this.pageSplit), (float) ((int) pageInfo.y), (float) ((int) (pageInfo.x + pageInfo.w)), (float) ((int) (pageInfo.y + pageInfo.h)), gray);
                                    this.core.drawDraftPageEx(this.core.objID, (int) pageInfo.x, (int) pageInfo.y);
                                }
                            } else {
                                // Page not rendered yet: white area with a placeholder text
                                white_line.setColor(Color.WHITE);
                                bitmapCanvas.drawRect(pageInfo.x, pageInfo.y, (float) this.screenW, (float) this.screenH, white_line);
                                Paint p2 = new Paint();
                                p2.setTextAlign(Paint.Align.CENTER);
                                p2.setAlpha(100);
                                p2.setTextSize(60.0f);
                                bitmapCanvas.drawText("正在渲染", bitmapCanvas.getWidth() / 2, (((float) this.screenH) - pageInfo.y) / 2.0f, p2);
                            }
                            if (pageInfo.x + pageInfo.w < ((float) this.screenW) && pageInfo.pageIndex < this.pageNum - 1) {
                                white_line.setColor(Color.GRAY);
                                bitmapCanvas.drawLine(pageInfo.x + pageInfo.w, 0.0f, pageInfo.x + pageInfo.w, (float) this.screenH, white_line);
                            }
                        }
                        if (this.cancle == 1) {
                            this.busy = 0;
                            this.isdrawing = false;
                        } else {
                            Canvas screenCanvas = null;
                            try {
                                screenCanvas = this.holder.lockCanvas();
                                synchronized (this.holder) {
                                    if (!(screenCanvas == null || !this.isSetbackGround || this.background == null)) {
                                        this.core.setValue(this.core.objID, "SET_DRAWPAGE_CLEARBK", "0");
                                        Matrix bgMatrix = new Matrix();
                                        Canvas bgCanvas = new Canvas(this.bitmap);
                                        // Uniform scale to the screen width keeps the aspect
                                        // ratio. For example, a 540 px background on a 1080 px
                                        // screen gives a scale of 2.0. White and the background
                                        // go under the pages drawn: each pixel keeps the darker.
                                        float scaleXY = ((float) this.screenW) / ((float) this.background.getWidth());
                                        bgMatrix.setScale(scaleXY, scaleXY);
                                        Paint under = new Paint();
                                        under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                                        bgCanvas.drawColor(Color.WHITE, PorterDuff.Mode.DARKEN);
                                        bgCanvas.drawBitmap(this.background, bgMatrix, under);
                                        if (this.isChaoxie && !this.chaoxieContent.equals("")) {
                                            Paint sp = new Paint();
                                            sp.setAlpha(100);
                                            sp.setTextSize(160.0f);
                                            bgCanvas.drawText(this.chaoxieContent, (this.bitmap.getWidth() / 2) - 80, (this.bitmap.getHeight() / 2) + 40, sp);
                                        }
                                    }
                                    if (screenCanvas != null) {
                                        screenCanvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.clfPaint);
                                        if (this.needDrawPageNum) {
                                            String pageString = (this.currPageNum + 1) + "/" + this.pageNum;
                                            white_line.setAntiAlias(true);
                                            white_line.setColor(Color.DKGRAY);
                                            screenCanvas.drawRect(0.0f, 100.0f, white_line.measureText(pageString) + 30.0f, 125.0f, white_line);
                                            white_line.setColor(Color.WHITE);
                                            white_line.setTextSize(18.0f);
                                            screenCanvas.drawText(pageString, 10.0f, 120.0f, white_line);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (screenCanvas != null) {
                                    this.holder.unlockCanvasAndPost(screenCanvas);
                                }
                            }
                            this.busy = 0;
                            this.isdrawing = false;
                        }
                    }
                }
            }
            this.busy = 0;
        }
    }

    /**
     * Distance between the first two pointers; for example, (0,0) and (300,400) give 500.
     */
    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    private int getPressure(MotionEvent event) {
        return getPressure(event.getPressure(0));
    }

    /**
     * Sends one pen sample to core; this class uses action 0 for down, 1 for up and 2 for move or
     * erase. Down resets the previous-point state, and up moves a point lying exactly on the
     * border one pixel inward. While recording in WRITE mode, down starts a stroke and up closes
     * it into signDatas. Up in WRITE copies the buffer to screen; an erase move with a 4-value
     * rectangle triggers a full redraw.
     */
    private void drawPen(float penX, float penY, int action, int pressure) {
        float xf = penX;
        float yf = penY;
        if (action == 0) {
            this.oldPenPoint.x = 0.0f;
            this.oldPenPoint.y = 0.0f;
            this.oldPenPress = 0;
            this.core.drawPen(this.core.objID, action, xf, yf, pressure);
        } else if (action == 1) {
            // Keep the pen-up point inside the view border
            if (xf == 0.0f) {
                xf = 1.0f;
            }
            if (xf == ((float) this.screenW)) {
                xf = (float) (this.screenW - 1);
            }
            if (yf == 0.0f) {
                yf = 1.0f;
            }
            if (yf == ((float) this.screenH)) {
                yf = (float) (this.screenH - 1);
            }
        }
        int[] arr = this.core.drawPen(this.core.objID, action, xf, yf, pressure);
        if (this.isRecordSignData && this.currAction == OperType.WRITE) {
            if (action == 0) {
                if (this.signData == null) {
                    this.signData = new ArrayList<>();
                }
                this.signData.add((int) xf + "," + (int) yf + "," + getPressure(pressure) + "," + System.currentTimeMillis());
            } else if (action == 1 && this.signData.size() > 0) {
                this.signData.add((int) xf + "," + (int) yf + "," + getPressure(pressure) + "," + System.currentTimeMillis());
                this.signDatas.add(this.signData);
                this.signData = new ArrayList<>();
            }
        }
        if (action == 1 && this.currAction == OperType.WRITE) {
            draw((Rect) null);
        } else if (action == 2 && this.currAction == OperType.ERASER && arr != null && arr.length == 4) {
            freshPDF();
        }
    }

    /**
     * Starts inertial scrolling after a MultiPage fling, but only between the document's top and
     * bottom limits and when the vertical speed over 200 ms exceeds 500 px. A Timer calls the drag
     * method every 10 ms on its own thread. The 200-tick limit ends it before the step falls below
     * 1 px (about 1.4 px is left), and the visible pages are then re-prepared.
     */
    private void startDragTimer() {
        if (this.vt != null && this.temphastotalHeight < this.totalHeight && this.temphastotalHeight > this.initalShowHeight) {
            this.vt.computeCurrentVelocity(200);
            float vy = this.vt.getYVelocity();
            if (Math.abs(vy) > 500.0f) {
                if (vy >= 0.0f) {
                    this.drag_flag = 1;
                } else {
                    this.drag_flag = -1;
                }
                this.drag_distance = 80.0f;
                this.time_dragCount = this.time_dragCountInit;
                this.timer_drag = new Timer();
                // Inertial scrolling: the step shrinks by 2% every 10 ms
                this.timer_drag.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (DJContentView.this.time_dragCount <= 0 || DJContentView.this.drag_distance < 1.0f) {
                            try {
                                DJContentView.this.timer_drag.cancel();
                            } catch (Exception e) {
                            }
                            DJContentView.this.timer_drag = null;
                            DJContentView.this.distance = 0.0f;
                            if (DJContentView.this.showScroll && DJContentView.this.scrollState == 1) {
                                DJContentView.this.scrollState = 0;
                            }
                            DJContentView.this.sendClearPageOrderToSoThread();
                            return;
                        }
                        DJContentView.this.drag_distance = DJContentView.this.drag_distance * 0.98f;
                        DJContentView.this.distance = ((float) DJContentView.this.drag_flag) * DJContentView.this.drag_distance;
                        DJContentView.this.time_dragCount--;
                        switch (DJContentView.this.pageMode) {
                            case SinglePage:
                                DJContentView.this.dragPDFSinglePage();
                                return;
                            case MultiPage:
                                DJContentView.this.dragPDF();
                                return;
                            default:
                                return;
                        }
                    }
                }, 0, 10);
            }
        }
    }

    /**
     * Finger writing. Each point inside the view goes to core as a move. The first point that
     * leaves the view ends the stroke with a pen-up there and closes any recorded stroke. Only the
     * rectangle core reports is copied to the screen, clamped to the view.
     */
    private void drawPenMove(float penX, float penY, int action, int pressure) {
        float yf = penY;
        RectF border = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        PointF curr = new PointF(penX, yf);
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        if (penX >= 0.0f && penX <= ((float) getWidth()) && yf >= 0.0f && yf <= ((float) getHeight())) {
            int[] rety = this.core.drawPen(this.core.objID, action, penX, yf, 0);
            if (this.isRecordSignData) {
                if (this.signData == null) {
                    this.signData = new ArrayList<>();
                }
                this.signData.add((int) penX + "," + (int) yf + ",0," + System.currentTimeMillis());
            }
            if (rety != null && rety.length == 4) {
                left = rety[0];
                top = rety[1];
                right = rety[2];
                bottom = rety[3];
            }
        } else if (isCriticalPoint(border, this.oldPenPoint, curr) == 1) {
            // The stroke left the view: end it here
            this.core.drawPen(this.core.objID, 1, penX, yf, 0);
            if (this.isRecordSignData && this.signData.size() > 0) {
                this.signDatas.add(this.signData);
                this.signData = new ArrayList<>();
            }
        }
        this.oldPenPoint.x = curr.x;
        this.oldPenPoint.y = curr.y;
        Rect r = new Rect(left, top, right, bottom);
        // A rectangle with no edge above 0, such as the -1 defaults when core reported none, is
        // not drawn.
        if (!r.isEmpty() && (r.left > 0 || r.top > 0 || r.right > 0 || r.bottom > 0)) {
            if (r.left < 0) {
                r.left = 0;
            }
            if (r.right > this.screenW) {
                r.right = this.screenW;
            }
            if (r.top < 0) {
                r.top = 0;
            }
            if (r.bottom > this.screenH) {
                r.bottom = this.screenH;
            }
            draw(r);
        }
    }

    private void drawPenHistoryAll(MotionEvent event, int action) {
        // Stylus writing. For a segment that leaves the view, the border crossing is found and
        // four evenly spaced points from the previous point up to it are sent, the last as a
        // pen-up, so the stroke ends on the border; action2 then stays 1 for the rest of the
        // event. Points inside the view are sent with action2. The union of core's rectangles is
        // copied to the screen once.
        int action2 = action;
        int histCount = event.getHistorySize();
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        // Replays the batched samples in order so fast strokes keep every point. The event's
        // current point is not part of the history, so it follows as the last sample.
        for (int histIndex = 0; histIndex <= histCount; histIndex++) {
            float histX = histIndex < histCount ? event.getHistoricalX(histIndex) : event.getX();
            float histY = histIndex < histCount ? event.getHistoricalY(histIndex) : event.getY();
            float histPressure = histIndex < histCount ? event.getHistoricalPressure(histIndex) : event.getPressure();
            RectF border = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            PointF curr = new PointF(histX, histY);
            if (isCriticalPoint(border, this.oldPenPoint, curr) == 1) {
                // The stroke crosses the view border: add the points on the border
                float[] firstCP = getIntersection(border, this.oldPenPoint, curr, this.oldPenPress, getPressure(histPressure));
                if (firstCP != null) {
                    float[] AP = getThreePoints(border, this.oldPenPoint, firstCP, 1);
                    for (int apIndex = 0; apIndex < 4; apIndex++) {
                        float tx = AP[apIndex * 2];
                        float ty = AP[(apIndex * 2) + 1];
                        if (tx == -999.0f) {
                            break;
                        }
                        // -999 marks unused slots in getThreePoints' result; the last real point
                        // is sent as a pen-up.
                        if (apIndex == 3 || AP[((apIndex + 1) * 2)] == -999.0f) {
                            action2 = 1;
                        }
                        if (tx <= 0.0f) {
                            tx = 1.0f;
                        }
                        if (tx >= ((float) this.screenW)) {
                            tx = ((float) this.screenW) - 1.0f;
                        }
                        if (ty <= 0.0f) {
                            ty = 1.0f;
                        }
                        if (ty >= ((float) this.screenH)) {
                            ty = ((float) this.screenH) - 1.0f;
                        }
                        Log.d("PenTrace", apIndex + "补点:tx=" + tx + ";ty=" + ty);
                        int[] arr = this.core.drawPen(this.core.objID, action2, tx, ty, (int) AP[8]);
                        if (arr != null && arr.length == 4) {
                            if (left == -1) {
                                left = arr[0];
                            } else if (left > arr[0]) {
                                left = arr[0];
                            }
                            if (top == -1) {
                                top = arr[1];
                            } else if (top > arr[1]) {
                                top = arr[1];
                            }
                            if (right == -1) {
                                right = arr[2];
                            } else if (right < arr[2]) {
                                right = arr[2];
                            }
                            if (bottom == -1) {
                                bottom = arr[3];
                            } else if (bottom < arr[3]) {
                                bottom = arr[3];
                            }
                        }
                        if (this.isRecordSignData) {
                            if (this.signData == null) {
                                this.signData = new ArrayList<>();
                            }
                            if (action2 == 1) {
                                if (this.signData.size() > 0) {
                                    this.signDatas.add(this.signData);
                                    this.signData = new ArrayList<>();
                                }
                            } else {
                                this.signData.add((int) tx + "," + (int) ty + "," + (int) AP[8] + "," + System.currentTimeMillis());
                            }
                        }
                    }
                }
            }
            this.oldPenPoint.x = histX;
            this.oldPenPoint.y = histY;
            this.oldPenPress = getPressure(histPressure);
            if (histX >= 0.0f && histX <= ((float) getWidth()) && histY >= 0.0f && histY <= ((float) getHeight())) {
                int[] ret = this.core.drawPen(this.core.objID, action2, histX, histY, getPressure(histPressure));
                if (this.isRecordSignData) {
                    if (this.signData == null) {
                        this.signData = new ArrayList<>();
                    }
                    this.signData.add((int) histX + "," + (int) histY + "," + getPressure(histPressure) + "," + System.currentTimeMillis());
                }
                if (ret != null && ret.length == 4) {
                    if (left == -1) {
                        left = ret[0];
                    } else if (left > ret[0]) {
                        left = ret[0];
                    }
                    if (top == -1) {
                        top = ret[1];
                    } else if (top > ret[1]) {
                        top = ret[1];
                    }
                    if (right == -1) {
                        right = ret[2];
                    } else if (right < ret[2]) {
                        right = ret[2];
                    }
                    if (bottom == -1) {
                        bottom = ret[3];
                    } else if (bottom < ret[3]) {
                        bottom = ret[3];
                    }
                }
            }
        }
        Rect r = new Rect(left, top, right, bottom);
        if (!r.isEmpty() && (r.left > 0 || r.top > 0 || r.right > 0 || r.bottom > 0)) {
            if (r.left < 0) {
                r.left = 0;
            }
            if (r.right > this.screenW) {
                r.right = this.screenW;
            }
            if (r.top < 0) {
                r.top = 0;
            }
            if (r.bottom > this.screenH) {
                r.bottom = this.screenH;
            }
            draw(r);
        }
    }

    /**
     * Uses the touch position this.x/this.y converted to page units, and the page of the slice
     * under it; the float parameters are not read.
     */
    private int addHandSeal(float x, float y) {
        int[] xy = getPageXY(this.x, this.y);
        int pageX = xy[0];
        int pageY = xy[1];
        int realpage = this.currPageNum;
        int i = 0;
        while (true) {
            if (i >= this.showpages.size()) {
                break;
            }
            ShowPageInfo spi = this.showpages.get(i);
            float y0 = spi.y;
            float y1 = spi.y + spi.h;
            if (this.y > y0 && this.y < y1) {
                realpage = spi.pageIndex;
                break;
            }
            i++;
        }
        return addHandSealEx(this.sealPath, this.pfxPath, this.pfxPwd, this.sealMode, realpage, pageX, pageY, this.sealZoom);
    }

    /**
     * Same placement as addHandSeal(float, float), using addSealNew with the stored seal, key and
     * mode and an empty reason.
     */
    private int addSeal(float x, float y) {
        int[] xy = getPageXY(this.x, this.y);
        int pageX = xy[0];
        int pageY = xy[1];
        String reason = "";
        int realpage = this.currPageNum;
        int i = 0;
        while (true) {
            if (i >= this.showpages.size()) {
                break;
            }
            ShowPageInfo spi = this.showpages.get(i);
            float y0 = spi.y;
            float y1 = spi.y + spi.h;
            if (this.y > y0 && this.y < y1) {
                realpage = spi.pageIndex;
                break;
            }
            i++;
        }
        return this.core.addSealNew(realpage, pageX, pageY, this.sealPath, this.pfxPath, this.pfxPwd, reason, this.sealMode);
    }
	
	/**
	 * Dispatches touches by event type and currAction. DOWN starts the action (pen down, hit test,
	 * node grab, velocity tracking), MOVE continues it (drag, pinch, stroke, node move or resize),
	 * and UP finishes it (fling, page turn, pen up, seal placement, node popups). A stylus eraser
	 * switches to ERASER and a second finger to ZOOM; the eraser restores the earlier action on
	 * UP, and ZOOM restores it unless it was TEXT.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(lockScreen)return true;
		
		//三个及以上触摸点时不处理
		int pointcount = event.getPointerCount();

		// Three or more pointers are declined, so the system may deliver them elsewhere.
		if(pointcount>=3)return false;
		
		/******* 判断是否已经打开文档 *******/
		if (!isopened || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 1)  return false;
		
		int action = event.getAction();
		
		//获取笔类型 1:手指 2：手写笔 4：Eraser
		fingerType = event.getToolType(0);

		/** 不允许手势时忽略手指操作 */
		if (!allowGesture && fingerType == MotionEvent.TOOL_TYPE_FINGER) return false;
		//不允许使用橡皮擦时,返回false
		if(fingerType == MotionEvent.TOOL_TYPE_ERASER && !canUseErase)return false;
		
		// x and y are fields, so the previous event's point stays in oldx/oldy for drag deltas.
		oldx=x;oldy=y;
		x = event.getX();
		y = event.getY();
		
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					downx=x;
					downy=y;
				 	time_dragCount = 0;
				 	if(timer_drag != null)
				 	{
				 		try{ timer_drag.cancel(); }catch (Exception e) {}
				 		timer_drag = null;
				 	}
				 	System.gc();
				 	
				 	// A new touch cancels the pending end-of-writing message, so a pause between
				 	// strokes is not reported.
				 	if(b_t_hand)//延迟绘制前的处理
				 		t_hand.cancel();
				 	
					//优先进行橡皮擦动作
					if(fingerType == MotionEvent.TOOL_TYPE_ERASER){
						oldCurrAction = currAction;
						currAction = OperType.ERASER;
					}
					// A stylus touching down after a pinch that began in WRITE mode goes straight
					// back to writing.
					if(fingerType == MotionEvent.TOOL_TYPE_STYLUS && currAction == OperType.ZOOM && oldCurrAction == OperType.WRITE){
						currAction = OperType.WRITE;
						oldCurrAction = OperType.NONE;
					}
					switch (currAction) {
						case OperType.NONE:	//浏览状态,开始记录速度
							{
								 if(vt == null)
									  	vt = VelocityTracker.obtain();
								  else
									  	vt.clear();
								  if(vt != null)
										vt.addMovement(event);
									
							}
							break;
				
						case OperType.ERASER:	//手写擦除动作
							//获取触摸点所在的页
							int showpageindex = currPageNum;
							// Finds the page under the touch and tells core where that slice lies
							// on screen before erasing at the point.
							int j = 0;
							for ( j = 0; j < showpages.size(); j++) {
								ShowPageInfo showPageInfo = showpages.get(j);
								float f1 = showPageInfo.y;
								float f2 = showPageInfo.y + showPageInfo.h;
								if (y > f1 && y < f2) {
									showpageindex = showPageInfo.pageIndex;
									break;
								}
							}
							if(j >= showpages.size())
								j = showpages.size()-1;
							
							core.gotoPage(showpageindex);
							ShowPageInfo sp = showpages.get(j);//获取当前绘制页
							core.setAndroidPageInfoEx(core.objID, scale, scale,(int) sp.orix, (int) sp.oriy, (int) sp.w,(int) sp.h, (int) sp.x, (int) sp.y);
							drawPen(x,y,2,0);	
							break;
				
						case OperType.WRITE:	//手写动作
							oldCurrAction = currAction;
							if(fingerType == MotionEvent.TOOL_TYPE_STYLUS || isUseFingerWrite)
							{
								//判断是否有功能键权限
								if(!handAuthority(authority))break;
								//获取触摸点所在的页
								int showpageindex1 = currPageNum;
								int i = 0;
								for (; i < showpages.size(); i++) {
									ShowPageInfo showPageInfo = showpages.get(i);
									float f1 = showPageInfo.y;
									float f2 = showPageInfo.y + showPageInfo.h;
									if (y > f1 && y < f2) {
										showpageindex1 = showPageInfo.pageIndex;
										break;
									}
								}
								if(i >= showpages.size())
									i = showpages.size()-1;
								// core is moved to the touched page only when more than one slice
								// is visible.
								if(showpages.size() > 1){
									core.gotoPage(showpageindex1);
								}
								ShowPageInfo sp1 = showpages.get(i);//获取当前绘制页
								core.setAndroidPageInfoEx(core.objID, scale, scale,(int) sp1.orix, (int) sp1.oriy, (int) sp1.w,(int) sp1.h, (int) sp1.x, (int) sp1.y);
								drawPen(x,y,0,getPressure(event));
							}
							//判断是否支持手指作画
							else if(fingerType == MotionEvent.TOOL_TYPE_FINGER)
							{
								if (vt == null)
									vt = VelocityTracker.obtain();
								else
									vt.clear();
								if (vt != null)
									vt.addMovement(event);
							}
							break;
				
						case OperType.TEXT:
						case OperType.EDITTEXT:
							oldCurrAction = currAction;
							//判定是否点中节点
							hasNode((int) x, (int) y);
							break;
				
						case OperType.NodeMove:	//拖动节点
								//获取当前位置是否点中节点
								String nodelocation[] = nodeInfos.split(";");
								//1、改变节点
								int left = Integer.parseInt(nodelocation[4]);
								int top = Integer.parseInt(nodelocation[5]);
								int right = Integer.parseInt(nodelocation[6]);
								int bottom = Integer.parseInt(nodelocation[7]);
								int pageindex = Integer.parseInt(nodelocation[3]);
								//2、绘制框选节点
								core.gotoPageNew(pageindex);
								for (int i = 0; i < showpages.size(); i++) {
									ShowPageInfo sinfo = showpages.get(i);
									if(sinfo.pageIndex == pageindex){
										core.setAndroidPageInfoEx(core.objID, scale, scale, (int)sinfo.orix, (int)sinfo.oriy,(int)sinfo.w, (int)sinfo.h, (int)sinfo.x, (int)sinfo.y);
										break;
									}
								}
								// Type 3 nodes cannot be resized. A touch within nodeSizeChange
								// (30 px) of the right edge resizes, one inside the node moves it,
								// and anywhere else drops the selection while currAction stays
								// NodeMove until UP.
								boolean isCanZoomNode = true;
								if(currNodeType==3){//类型3的节点不可缩放
									isCanZoomNode = false;
								}
								//3、如果当前点在节点右边缘附近 则是缩放
								if(isCanZoomNode&&x >= right-nodeSizeChange && x <= right+nodeSizeChange && y >= top-nodeSizeChange&& y <= bottom+nodeSizeChange && !isHandWrtieNode(currNodeName)){
									core.setNotePosEx(core.objID, currNodeName,left, top, right, bottom, 1);
									currAction = OperType.NodeSizeChange;
									touchDragStartX = x;
									touchDragStartY = y;
									xukuangnode = currNodeName;
									
								}
								else if(x >= left && x <= right && y <=bottom && y >=top){
									core.setNotePosEx(core.objID, currNodeName,left, top, right, bottom, 1);
										touchDragStartX = x;
										touchDragStartY = y;
										xukuangnode = currNodeName;
								}
								else{
										xukuangDraw = 0;
										xukuangnode = "";
										currNodeName = "";
										nodeInfos = "";
								}
						
							break;
							
						case OperType.AUTO_HANDLE:
							// Starts the selection rectangle; MOVE stretches it, and UP converts
							// it to page units.
							isDrawBackgroud = true;
							luruText.left = (int)x;
							luruText.top = (int)y;
							break;
						case OperType.DELETE://初始化长按时间
							//获取触摸点所在的页
							int showpageindex2 = currPageNum;
							// Hit-tests at the touch. Only a node owned by the current user arms
							// the delete long press; touching anything else clears any selection
							// and returns true at once.
							int k = 0;
							for ( k = 0; k < showpages.size(); k++) {
								ShowPageInfo showPageInfo = showpages.get(k);
								float f1 = showPageInfo.y;
								float f2 = showPageInfo.y + showPageInfo.h;
								if (y > f1 && y < f2) {
									showpageindex2 = showPageInfo.pageIndex;
									break;
								}
							}
							if(k >= showpages.size())
								k = showpages.size()-1;
							
							showinfotoken = k;
							core.gotoPage(showpageindex2);
							ShowPageInfo sp2 = showpages.get(k);//获取当前绘制页
							core.setAndroidPageInfo(core.objID, scale, scale,(int) sp2.orix, (int) sp2.oriy, (int) sp2.w,(int) sp2.h);
							core.drawDraftPageEx(core.objID,(int)sp2.x, (int)sp2.y);
							//判断点中的节点信息
							String nodeinfos = core.hitTest(core.objID, (int)x,(int)y);
							Log.d("clf", "nodeInfos=" + nodeinfos);
							isLongPress = false;
							currNodeName = "";
							if(!TextUtils.isEmpty(nodeinfos) && !nodeinfos.startsWith("errorcode") ){
								String[] nodeinfo = nodeinfos.split(";");
								String nodename = "Page"+(Integer.parseInt(nodeinfo[3])+1)+"."+nodeinfo[0];
								String authorid = core.getValueEx(core.objID, nodename, 21,"",0,"");
									if(!TextUtils.isEmpty(authorid) && !authorid.startsWith("errorcode") && authorid.equals(currUserName)){
									currNodeName = nodename;
									postDelayed(mLongPressRunnableDel, ViewConfiguration.getLongPressTimeout());
									break;
								}
								else
								{
									if(!TextUtils.isEmpty(xukuangnode))
									{
										uncheck();
										freshPDF();
									}
									return true;
								}
							}
							else{
								if(!TextUtils.isEmpty(xukuangnode))
								{
									uncheck();
									freshPDF();
								}
								return true;
							}
						default:
							break;
					}

					break;
				
				case MotionEvent.ACTION_MOVE:
					if(pointcount > 2){
						return true;
					}else{
						
						// The host hears about page changes during a move, not only at its end.
						if(myhandler != null && currPageNum != oldPage){
							oldPage = currPageNum;
							//通知页面改变
							myhandler.sendEmptyMessage(DJCode.PAGE_SWITCH);
						}
			
						switch (currAction) {
							case OperType.NONE:
				
								if (clearPages.size() > 0) {
									clearPages.clear();
								}
						
								if (vt != null)
									vt.addMovement(event);
						
								// distance is positive when the finger moves down, which scrolls
								// toward earlier content.
								distance=y-oldy;
								switch (pageMode) {
									case SinglePage:
										dragPDFSinglePage();
										break;
									case MultiPage:
										dragPDF();
										break;
								}
				
								break;
							case OperType.DRAG:
								if (clearPages.size() > 0) {
									clearPages.clear();
								}
						
								if (vt != null)
									vt.addMovement(event);
				
								distance=y-oldy;
								switch (pageMode) {
									case SinglePage:
										dragPDFSinglePage();
										break;
									case MultiPage:
										dragPDF();
										break;
								}
								break;
							case OperType.ZOOM://双指缩放
								if (clearPages.size() > 0) {
									clearPages.clear();
								}
								// Pinch zoom needs exactly two pointers; the mode chooses between
								// the two zoom methods.
								if(pointcount == 2 && pageMode == PageMode.MultiPage){
									zoomPDF(true, event);
									break;
								}
								if(pointcount == 2 && pageMode == PageMode.SinglePage){
									zoomPDFSinglePDF(true, event);
								}
								break;
							case OperType.ERASER://擦除
								drawPen(x, y, 2, getPressure(event));
								break;
							case OperType.WRITE:
								
								// A stylus writes with all batched samples; finger writing uses
								// only the current point.
								if(fingerType == MotionEvent.TOOL_TYPE_STYLUS)  //手写笔
								{
									if(handAuthority(authority))
										drawPenHistoryAll(event,0);
									break;
								}
								else if(isUseFingerWrite)
								{
									if(handAuthority(authority))
										drawPenMove(x, y, 0,getPressure(event));
									break;
								}
									
								// A finger in WRITE mode without finger writing scrolls the way
								// NONE does.
								if (vt != null)
									vt.addMovement(event);
								distance=y-oldy;
								switch (pageMode) {
								case SinglePage:
									dragPDFSinglePage();
									break;
								case MultiPage:
									dragPDF();
									break;
								}
								
								break;
							case OperType.TEXT:
							case OperType.EDITTEXT:
								if(currNodeName.equals("") || currNodeType != 10 || !isLongPress)break;
				
								//x、y偏移都不超过20 不算移动
								if(Math.abs((mLastMotionX - x))<= 20 && Math.abs((mLastMotionY - y)) <=20)
									break;

								//移动超过20像素 取消长按
								removeCallbacks(mLongPressRunnable);
								removeCallbacks(mLongPressRunnableDrag);

								break;
							case OperType.NodeMove: //对节点进行拖动
								if(!TextUtils.isEmpty(nodeInfos)){
									dragNode(event, nodeInfos.split(";"));
								}
								break;
							case OperType.NodeSizeChange:
								zoomNode(event, nodeInfos.split(";"),currNodeType);
								break;
				
							case OperType.AUTO_HANDLE:
								luruText.right = (int)x;
								luruText.bottom = (int)y;
								freshPDF();
								break;
								
							default:
								break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					
					if(showScroll && scrollState == 1) scrollState = 0;
					
					switch (currAction) {
						
						case OperType.NONE:
				
							// A horizontal move of more than half the screen width, with at most
							// 200 px vertical drift, turns the page in MultiPage when allowed.
							// Otherwise MultiPage may start a fling, and SinglePage snaps or turns
							// the page.
							float deltaX1=x-downx;
							float deltaY1=y-downy;
							
							if(allowHorizontalTrunPage && pageMode == PageMode.MultiPage && Math.abs(deltaX1) > screenW/2 && Math.abs(deltaY1 )  <= 200 ){//横移动超过屏幕一半距离,判定为翻页操作.
								if(deltaX1>0 && currPageNum>0){
									changePage(-1);
								}else if(deltaX1<0 && currPageNum<pageNum-1){
									changePage(+1);
								}
							}else if(pageMode == PageMode.MultiPage){
								startDragTimer();
							}else if(pageMode == PageMode.SinglePage){
								dragPDFSinglePageUp();
							}
				
							/******播放语音*******/
							//自动播放:点中音频节点时取出音频并播放
							if(isAutoPlayVoice){
								// Auto-play: a tap on a type-4 node with an audio attachment stops
								// any playing clip, extracts the tapped one and plays it.
								String voice = core.hitTest(core.objID, (int)x,(int)y);
								if(!TextUtils.isEmpty(voice) && !voice.startsWith("errorcode")){
									String[] voiceinfo = voice.split(";");
									//判断source是否为音频
									if("4".equals(voiceinfo[1])){
										if(isVoiceNode(voiceinfo[0])){
											//正在播放时停止播放
											if(mediaPlayer != null && mediaPlayer.getState() == 1){
												mediaPlayer.stopMusic();
												//删除文件
												File file = new File(JAR_PATH + voiceName);
												if(file.exists()){
													file.delete();
												}
											}
											// The attachment's type-54 path supplies the file
											// name; its bytes are written into JAR_PATH under that
											// name.
											String temp = core.getValueEx(core.objID, voiceinfo[0],54,"",0,"");
											String[] temps = temp.split(File.separator);
											voiceName = temps[temps.length-1];
											saveTo(getAttachDataByName(voiceinfo[0]), JAR_PATH + voiceName);
											if(mediaPlayer == null){
												initMediaPlayer();
											}
											try {
												mediaPlayer.playMusic(JAR_PATH + voiceName);//播放语音
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
				
							sendClearPageOrderToSoThread();
							break;
						case OperType.DRAG:
							if (pageMode == PageMode.SinglePage) {
								dragPDFSinglePageUp();
								freshPDF();
							}
							break;
						case OperType.ZOOM://缩放结束,恢复前次动作
							if(oldCurrAction != OperType.TEXT){
								currAction = oldCurrAction;
							}
							oldCurrAction = OperType.NONE;
							break;
						case OperType.ERASER://擦除结束
							drawPen(x, y, 1, 0);
							// An eraser tool gives back the action that was active before it
							// touched down.
							if(fingerType == MotionEvent.TOOL_TYPE_ERASER){
								currAction = oldCurrAction;
								oldCurrAction = OperType.NONE;
							}
							break;
						
						case OperType.WRITE:
							if(fingerType == MotionEvent.TOOL_TYPE_STYLUS || isUseFingerWrite)
							{
								if(handAuthority(authority))
									drawPen(x, y, 1,0);
							}
							//判断是否支持手指作画
							else if(fingerType == MotionEvent.TOOL_TYPE_FINGER)
							{
								float deltaX=x-downx;
								float deltaY=y-downy;
								if(allowHorizontalTrunPage && pageMode == PageMode.MultiPage && Math.abs(deltaX) > screenW/2 && Math.abs(deltaY)  <= 200 ){//横移动超过屏幕一半距离,判定为翻页操作.
									if(deltaX>0){
										changePage(-1);
									}else{
										changePage(1);
									}
								}
								else if(pageMode == PageMode.MultiPage){
									sendClearPageOrderToSoThread();
									startDragTimer();
								}else if(pageMode == PageMode.SinglePage){
									dragPDFSinglePageUp();
									freshPDF();
								}
							}
							// Each pen-up restarts the countdown, so myhandler receives viewNo
							// once, up_time_togethand ms after the last stroke.
							if(b_t_hand)
							{
								t_hand.cancel();
							}
							//延迟通知外部书写结束
							t_hand = new Timer();
							t_hand.schedule(new TimerTask() {

								@Override
								public void run() {
									if(myhandler != null){
										Message msg = new Message();
										msg.what = DJContentView.this.viewNo;
										myhandler.sendMessage(msg);
									}
									t_hand.cancel();
									b_t_hand=false;
								}
							}, up_time_togethand);
							b_t_hand=true;
							break;
						// The result goes to myhandler as SEAL with arg1, and the mode returns to
						// NONE, so each addSeal call places one seal.
						case OperType.SEAL:// 在点的位置盖章
							int sealResult = addSeal(x,y);
							if(myhandler != null){
								Message msg = new Message();
								msg.what = DJCode.SEAL;
								msg.arg1 = sealResult;
								//通知盖章结果
								myhandler.sendMessage(msg);
							}
				
							currAction = OperType.NONE;
							freshPDF();
							break;
						case OperType.TEXT:
						case OperType.EDITTEXT:
							return hasNodeUp();
						case OperType.NodeMove:
						case OperType.NodeSizeChange:
							// Ends a node move or resize; a move started from TEXT returns to
							// EDITTEXT, and any other restores the earlier action.
							xukuangDraw = 0;
							if(oldCurrAction == OperType.TEXT){
								currAction  = OperType.EDITTEXT;
							}else{
								currAction = oldCurrAction;
							}
							oldCurrAction = OperType.NONE;
							this.canInsertText = false;
							this.canEditText = false;
							this.currNodeName = "";
							freshPDF();
							break;
						case OperType.DELETE:
							//取消长按
							removeCallbacks(mLongPressRunnableDel);
							break;
						case OperType.AUTO_HANDLE:
				
							// Hides the rectangle and stores the selection in page units for the
							// host.
							isDrawBackgroud = false;
							luruText.right = (int) x;
							luruText.bottom = (int) y;
				
							int[] pointxy = getPageXY(luruText.left, luruText.top);
							int[] widthheight = getPageXY(luruText.right, luruText.bottom);
				
							clickPage = calculateClickPage(luruText.left, luruText.top);
							clickNodeX = pointxy[0];
							clickNodeY = pointxy[1];
							clickNodeWidth = widthheight[0] - pointxy[0];
							clickNodeHeight = widthheight[1] - pointxy[1];
							freshPDF();
							break;
						case OperType.HAND_SEAL:// 在点的位置盖手写章
							// Places the handwritten seal, reports the result as SEAL, then clears
							// the node state and restores the earlier action.
							int handSealResult = addHandSeal(x,y);
							if(myhandler != null){
								Message msg = new Message();
								msg.what = DJCode.SEAL;
								msg.arg1 = handSealResult;
								//通知盖章结果
								myhandler.sendMessage(msg);
							}
				
							
							currAction = OperType.NONE;
							freshPDF();
							xukuangDraw = 0;
							if(oldCurrAction == OperType.TEXT){
								currAction  = OperType.EDITTEXT;
							}else{
								currAction = oldCurrAction;
							}
							oldCurrAction = OperType.NONE;
							this.canInsertText = false;
							this.canEditText = false;
							this.currNodeName = "";
							freshPDF();
							break;
							
						default:
							break;
					}
					
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					//双指按下时进入缩放状态
					if(pointcount == 2 && canZoom && currAction != OperType.TEXT && currAction != OperType.EDITTEXT
							&& currAction != OperType.NodeMove && currAction != OperType.NodeSizeChange && allzoom){
						// Two pointers enter ZOOM unless a node is being edited, moved or resized.
						// The spacing and scale at this moment are the baseline for zoomPDF.
						currAction = OperType.ZOOM;
						touchInitialSpacing = spacing(event);
						touchInitialScale = scale;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if(currAction != OperType.ZOOM)break;
					// Releasing one finger after a pinch asks the worker to re-render the visible
					// pages at the new scale.
					sendClearPageOrderToSoThread();
					break;
				default:
					break;
			}
			return true;
	}

	/**
	 * 拖拽批注节点
	 */
	private void dragNode(MotionEvent event, String[] cords){
		// Moves the node by the finger's offset since the grab: the hitTest left/top plus the
		// delta, in screen coordinates, after core is told where the page is shown.
		float gapX = event.getX() - this.touchDragStartX;
		float gapY = event.getY() - this.touchDragStartY;
		int newLeft = Integer.parseInt(cords[4]) + (int)gapX;
		int newTop = Integer.parseInt(cords[5]) + (int)gapY;
		
		// 右、下坐标只做解析，移动时宽高传0
		Integer.parseInt(cords[6]);
		Integer.parseInt(cords[7]);
	
		int page = Integer.parseInt(cords[3]);
		this.core.gotoPageNew(page);
		for(int i = 0;i<this.showpages.size();i++){
			if(this.showpages.get(i).pageIndex == page){
				
				core.setAndroidPageInfoEx(core.objID, scale, scale, (int)this.showpages.get(i).orix,(int)this.showpages.get(i).oriy ,
						 (int)this.showpages.get(i).w , (int)this.showpages.get(i).h, (int)this.showpages.get(i).x, (int)this.showpages.get(i).y);
				break;
			}
		}
		core.setNotePos(core.objID, cords[0], newLeft, newTop, 0, 0);
		freshPDF();
	}
	
	/**
	 * 伸缩批注节点
	 * @param drawType
	 */
	public void zoomNode(MotionEvent event, String[] cords, int drawType){

		// Moves the right and bottom edges by the finger's offset.
		float gapX = event.getX() - this.touchDragStartX;
		float gapY = event.getY() - this.touchDragStartY;
		
		int Left = Integer.parseInt(cords[4]);
		int Top = Integer.parseInt(cords[5]);
		
		int newRight = Integer.parseInt(cords[6]) + (int)gapX;
		int newBottom = Integer.parseInt(cords[7]) + (int)gapY;
		
		int page = Integer.parseInt(cords[3]);
		
		this.core.gotoPageNew(page);
		for(int i = 0;i<this.showpages.size();i++){
			if(this.showpages.get(i).pageIndex == page){
				
				core.setAndroidPageInfoEx(core.objID, scale, scale, (int)this.showpages.get(i).orix,(int)this.showpages.get(i).oriy ,
						 (int)this.showpages.get(i).w , (int)this.showpages.get(i).h, (int)this.showpages.get(i).x, (int)this.showpages.get(i).y);
				break;
			}
		}
		
		// A resize that would cross the left or top edge is ignored. Text nodes (type 10) stay at
		// least defalutNodeW wide; for example, left 100 and a new right of 250 give a right edge
		// of 300.
		if(newBottom > Top && newRight > Left){
			if(drawType == 10 && (newRight - Left < defalutNodeW)){
				int W = Left + defalutNodeW;
				core.setNotePos(core.objID, cords[0], Left, Top, W, newBottom);
			}else{
				core.setNotePos(core.objID, cords[0], Left, Top, newRight, newBottom);
			}
		}
	
		freshPDF();
	}
	
	/**
	 * 内部自用测试工具
	 */
	public void ceshi(){
		Log.d("testuser", "screenW="+screenW+";screenH="+screenH);
		Log.d("testuser", "curraction="+currAction);
		Log.d("testuser", "clear="+clearPages.size());
	}
	
	
	/**
	 * Marks every visible page as needing a refresh and wakes the worker; preparepage then
	 * re-prepares those pages and posts redraws. It is called when scrolling, zooming or opening
	 * settles.
	 */
	private void sendClearPageOrderToSoThread(){
		if(clearPages.size()>0){
			clearPages.clear();
		}
		for(int i = 0;i<showpages.size();i++){
			try{
				clearPages.add(new Integer(showpages.get(i).pageIndex));
			}catch(Exception e){

				Log.i("当前显示页数", showpages.size()+" "+i );
				e.printStackTrace();
			}
		}
		
		sendPrepareOrder();
	}
	
	/**
	 * @param point1  线段第一个点
	 * @param point2  线段第二个点
	 * @return  1 第一个点在rect内，第二个点在rect外
			    2 第一个点在rect外，第二个点在rect内
			    0 其他情况
	 */
	private int isCriticalPoint(RectF rect,PointF point1,PointF point2)
	{
		boolean myInnerIsCriPoint = isInnerPoint(rect,point1);      // 第一个点在rect内
		boolean otherInnerIsCriPoint = isInnerPoint(rect, point2);  // 第二个点在rect内

		if(myInnerIsCriPoint && !otherInnerIsCriPoint)
		{
			return 1;
		}else if(!myInnerIsCriPoint && otherInnerIsCriPoint)
		{
			return 2;
		}else{
			return 0;
		}
	}
	
	/**
	 * 求线段point1-point2与rect边的交点
	 * @return  {交点x, 交点y, (x + y) / 2}，无交点时返回null
	 */
	private float[] getIntersection(RectF rect,PointF point1,PointF point2,float x,float y) {
		// Tries the top, right, bottom and left edges in turn and takes the first crossing that is
		// not an endpoint of the segment. A crossing found outside the rect is pulled 2 px toward
		// its center. The third value is the mean of x and y, which callers pass as the two
		// pressures.
		PointF intersectionPoint = null;
	
		float rectF_L = rect.left;
		float rectF_R = rect.right;
		float rectF_B = rect.bottom;
		float rectF_T = rect.top;
		
		List<PointF[]> allLinestSegmentPoints = new ArrayList<PointF[]>();
		
		// rect_左上
		PointF rect_UL = new PointF(rectF_L, rectF_T);
		// rect_右上
		PointF rect_UR = new PointF(rectF_R, rectF_T);
		// rect_左下
		PointF rect_BL = new PointF(rectF_L, rectF_B);
		// rect_右下
		PointF rect_BR = new PointF(rectF_R, rectF_B);

		PointF[] ul_ur = { rect_UL, rect_UR };
		PointF[] ur_br = { rect_UR, rect_BR };
		PointF[] br_bl = { rect_BR, rect_BL };
		PointF[] bl_ul = { rect_BL, rect_UL };
		allLinestSegmentPoints.add(ul_ur);
		allLinestSegmentPoints.add(ur_br);
		allLinestSegmentPoints.add(br_bl);
		allLinestSegmentPoints.add(bl_ul);

		// 循环找到相交点
		for (int i = 0; i < allLinestSegmentPoints.size(); i++) {
			PointF[] pos = allLinestSegmentPoints.get(i);
			intersectionPoint = getIntersectionFromLinesegments(pos[0], pos[1],
					point1, point2);
			if (intersectionPoint != null) 
			{
				// 交点的坐标和线段的某一端点重合的话，说明没有交点。
				if ((intersectionPoint.x == point1.x && intersectionPoint.y == point1.y)
					|| (intersectionPoint.x == point2.x && intersectionPoint.y == point2.y))
				{
					intersectionPoint = null;
				} else {
					break;
				}
			}
		}
		
		// 找到正确的相交点后返回
		
		if (intersectionPoint != null) {
			// 交点在rect外面时，向rect中心移动2
			if (!isInnerPoint(rect, intersectionPoint)) {
				// 排开点的中心点
				PointF center = new PointF(
						(rectF_L + rectF_R) / 2,
						(rectF_T + rectF_B) / 2);
				if (intersectionPoint.x > center.x) {
					intersectionPoint.x -= 2f;
				} else if (intersectionPoint.x < center.x) {
					intersectionPoint.x += 2f;
				}

				if (intersectionPoint.y > center.y) {
					intersectionPoint.y -= 2f;
				} else if (intersectionPoint.y < center.y) {
					intersectionPoint.y += 2f;
				}
			}

			float baseWidth = (x + y) / 2;

			return new float[] { intersectionPoint.x, intersectionPoint.y,
					baseWidth };
		}else
		{
			return null;
		}
	}
	
	/**
	 * Fills four points. lineType 1 steps from rect_aimLoc toward the crossing in quarters, ending
	 * on it; any other value steps from the crossing toward rect_aimLoc. Unused slots keep -999,
	 * and slot 8 carries the pressure. For example, (100,100) to a crossing at (100,0) gives
	 * (100,75), (100,50), (100,25), (100,0).
	 */
	private float[] getThreePoints(RectF rect,PointF rect_aimLoc,float[] pdfIntersectPoints,int lineType)
	{
		if(pdfIntersectPoints == null)
		{
			return null;
		}
		
		float x,y;
		float[] numList = new float[9]; 
		numList[0] = -999;
		numList[1] = -999;
		numList[2] = -999;
		numList[3] = -999;
		numList[4] = -999;
		numList[5] = -999;
		numList[6] = -999;
		numList[7] = -999;
		numList[8] = pdfIntersectPoints[2];

		
		if(lineType == 1)
		{
			// 从rect_aimLoc向交点方向生成四个点
			
			if (pdfIntersectPoints[0] == rect_aimLoc.x && pdfIntersectPoints[1] == rect_aimLoc.y) // 没有横，竖的例子
			{

			} else if (pdfIntersectPoints[0] == rect_aimLoc.x && pdfIntersectPoints[1] != rect_aimLoc.y) { // y竖的
				float tempNum = (pdfIntersectPoints[1] - rect_aimLoc.y)/ 4;
				if(tempNum != 0){
					for(int i=0;i<4;i++)
					{
						x = rect_aimLoc.x;
						y = rect_aimLoc.y+(i+1)*tempNum;
						
						numList[2*i] = x;
						numList[2*i+1] = y;
					}
				}
			} else if (pdfIntersectPoints[0] != rect_aimLoc.x && pdfIntersectPoints[1] == rect_aimLoc.y) { // x横的
				float tempNum = (pdfIntersectPoints[0] - rect_aimLoc.x)/4;
				if(tempNum != 0){
					for(int i=0;i<4;i++)
					{
						x = rect_aimLoc.x+(i+1)*tempNum;
						y = rect_aimLoc.y;
						
						numList[2*i] = x;
						numList[2*i+1] = y;
					}
				}
				
				
			} else { // 正常的线外点
				float temp1 = (pdfIntersectPoints[0] - rect_aimLoc.x)/4;
				float temp2 = (pdfIntersectPoints[1] - rect_aimLoc.y)/4;
				if(temp1 != 0 || temp2 != 0 )
				{
					if(temp1 == 0 && temp2 != 0)
					{
						for(int i=0;i<4;i++)
						{
							x = rect_aimLoc.x;
							y = rect_aimLoc.y+(i+1)*temp2;
							
							numList[2*i] = x;
							numList[2*i+1] = y;
						}
					}else if(temp1 != 0 && temp2 == 0)
					{
						for(int i=0;i<4;i++)
						{
							x = rect_aimLoc.x+(i+1)*temp1;
							y = rect_aimLoc.y;
							
							numList[2*i] = x;
							numList[2*i+1] = y;
						}
					}else
					{
						for(int i=0;i<4;i++)
						{
							x = rect_aimLoc.x+(i+1)*temp1;
							y = rect_aimLoc.y+(i+1)*temp2;
							
							numList[2*i] = x;
							numList[2*i+1] = y;
						}
					}
				}
			}

		}else
		{
			// 从交点向rect_aimLoc方向生成四个点
			if (pdfIntersectPoints[0] == rect_aimLoc.x && pdfIntersectPoints[1] == rect_aimLoc.y) // 没有横，竖的例子
			{

			} else if (pdfIntersectPoints[0] == rect_aimLoc.x && pdfIntersectPoints[1] != rect_aimLoc.y) { // y竖的
				float tempNum = (rect_aimLoc.y - pdfIntersectPoints[1])/ 4;
				if(tempNum != 0){
					for(int i=0;i<4;i++)
					{
						x = pdfIntersectPoints[0];
						y = pdfIntersectPoints[1]+(i+1)*tempNum;
						numList[2*i] = x;
						numList[2*i+1] = y;
					}
				}
				
			} else if (pdfIntersectPoints[0] != rect_aimLoc.x && pdfIntersectPoints[1] == rect_aimLoc.y) { // x横的
				float tempNum = (rect_aimLoc.x - pdfIntersectPoints[0])/4;
				if(tempNum != 0){
					for(int i=0;i<4;i++)
					{
						x = pdfIntersectPoints[0]+(i+1)*tempNum;
						y = pdfIntersectPoints[1];
						numList[2*i] = x;
						numList[2*i+1] = y;
					}
				}
				
				
			} else { // 正常的线外点
				float temp1 = (rect_aimLoc.x - pdfIntersectPoints[0])/4;
				float temp2 = (rect_aimLoc.y - pdfIntersectPoints[1])/4;
				if(temp1 != 0 || temp2 != 0 )
				{
					if(temp1 == 0 && temp2 != 0)
					{
						for(int i=0;i<4;i++)
						{
							x = pdfIntersectPoints[0];
							y = pdfIntersectPoints[1]+(i+1)*temp2;
							
							numList[2*i] = x;
							numList[2*i+1] = y;
						}
					}else if(temp1 != 0 && temp2 == 0)
					{
						for(int i=0;i<4;i++)
						{
							x = pdfIntersectPoints[0]+(i+1)*temp1;
							y = pdfIntersectPoints[1];
							
							numList[2*i] = x;
							numList[2*i+1] = y;
						}
					}else
					{
						for(int i=0;i<4;i++)
						{
							x = pdfIntersectPoints[0]+(i+1)*temp1;
							y = pdfIntersectPoints[1]+(i+1)*temp2;
							numList[2*i] = x;
							numList[2*i+1] = y;
						}
					}

				}
			}
		}

		return numList;
	}
	
	/**
	 * 判断一个点是否在矩形内
	 * */
	private boolean isInnerPoint(RectF rect,PointF point){
		// Edges count as inside.
		if(point.x >= rect.left && point.x <= rect.right && point.y>=rect.top && point.y <= rect.bottom){
			return true;
		}else
		{
			return false;
		}
	}

	/**
	 * 计算两条线段的交点
	 * 
	 * @param lineSegmentPoint1_A
	 * 线段1的第一个点
	 * @param lineSegmentPoint1_B
	 * 线段1的第二个点
	 * @param lineSegmentPoint2_A
	 * 线段2的第一个点
	 * @param lineSegmentPoint2_B
	 * 线段2的第二个点
	 * @return 交点坐标，无交点时返回null
	 */
	private PointF getIntersectionFromLinesegments(PointF lineSegmentPoint1_A,
			PointF lineSegmentPoint1_B, PointF lineSegmentPoint2_A,
			PointF lineSegmentPoint2_B) {
		// Handles vertical and horizontal segments separately so no slope divides by zero; other
		// pairs intersect the two lines y = kx + b. Parallel vertical or horizontal pairs give
		// null, and any result must lie within both segments' bounding boxes.
		PointF intersectionPoint = new PointF();

		if (lineSegmentPoint1_A.x == lineSegmentPoint1_B.x) {
			if (lineSegmentPoint2_A.x == lineSegmentPoint2_B.x) {
				// lineSegmentPoint1和lineSegmentPoint2都是竖直线，而且相互平行，无交点
				return null;
			} else if (lineSegmentPoint2_A.y == lineSegmentPoint2_B.y) {
				intersectionPoint.x = lineSegmentPoint1_A.x;
				intersectionPoint.y = lineSegmentPoint2_A.y;
			} else {
				// 线1竖直，线2倾斜
				/** 先算出k、b */
				float k = (lineSegmentPoint2_B.y - lineSegmentPoint2_A.y)
						/ (lineSegmentPoint2_B.x - lineSegmentPoint2_A.x);
				float b = (lineSegmentPoint2_B.x * lineSegmentPoint2_A.y - lineSegmentPoint2_A.x
						* lineSegmentPoint2_B.y)
						/ (lineSegmentPoint2_B.x - lineSegmentPoint2_A.x);

				
				intersectionPoint.x = lineSegmentPoint1_A.x;
				intersectionPoint.y = k * lineSegmentPoint1_A.x + b;

			}
		} else if (lineSegmentPoint1_A.y == lineSegmentPoint1_B.y)
		{
			if (lineSegmentPoint2_A.x == lineSegmentPoint2_B.x) {
				intersectionPoint.x = lineSegmentPoint2_A.x;
				intersectionPoint.y = lineSegmentPoint1_A.y;
			} else if (lineSegmentPoint2_A.y == lineSegmentPoint2_B.y) {
				
				// 线1水平，线2水平的两个平行的线段，无交点
				return null;
			} else {
				/** 先算出k、b */
				float k = (lineSegmentPoint2_B.y - lineSegmentPoint2_A.y)
						/ (lineSegmentPoint2_B.x - lineSegmentPoint2_A.x);
				float b = (lineSegmentPoint2_B.x * lineSegmentPoint2_A.y - lineSegmentPoint2_A.x
						* lineSegmentPoint2_B.y)
						/ (lineSegmentPoint2_B.x - lineSegmentPoint2_A.x);

				intersectionPoint.x = (lineSegmentPoint1_A.y - b) / k;
				intersectionPoint.y = lineSegmentPoint1_A.y;

			}
		}else 
		{
			if (lineSegmentPoint2_A.x == lineSegmentPoint2_B.x) {
				// 线1倾斜，线2竖直
				/** 先算出k */
				float k = (lineSegmentPoint1_B.y - lineSegmentPoint1_A.y)
						/ (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x);
				float b = (lineSegmentPoint1_B.x * lineSegmentPoint1_A.y - lineSegmentPoint1_A.x
						* lineSegmentPoint1_B.y)
						/ (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x);
				
				intersectionPoint.x = lineSegmentPoint2_A.x;
				intersectionPoint.y = k * lineSegmentPoint2_A.x + b;
				
				
			} else if (lineSegmentPoint2_A.y == lineSegmentPoint2_B.y)
			{
				// 线1倾斜，线2水平
				/** 先算出k */
				float k = (lineSegmentPoint1_B.y - lineSegmentPoint1_A.y)
						/ (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x);
				float b = (lineSegmentPoint1_B.x * lineSegmentPoint1_A.y - lineSegmentPoint1_A.x
						* lineSegmentPoint1_B.y)
						/ (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x);

				intersectionPoint.x = (lineSegmentPoint2_A.y - b) / k;
				intersectionPoint.y = lineSegmentPoint2_A.y;
			} else
			{
				/** 先算出线1的k、b */
				float k = (lineSegmentPoint1_B.y - lineSegmentPoint1_A.y)
						/ (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x);
				float b = (lineSegmentPoint1_B.x * lineSegmentPoint1_A.y - lineSegmentPoint1_A.x
						* lineSegmentPoint1_B.y)
						/ (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x);

				/** 再算出x */
				intersectionPoint.x = ((lineSegmentPoint1_B.x - lineSegmentPoint1_A.x)
						* (lineSegmentPoint2_B.x * lineSegmentPoint2_A.y - lineSegmentPoint2_A.x * lineSegmentPoint2_B.y)
						- (lineSegmentPoint1_B.x * lineSegmentPoint1_A.y - lineSegmentPoint1_A.x * lineSegmentPoint1_B.y)
						* (lineSegmentPoint2_B.x - lineSegmentPoint2_A.x))
						/ ((lineSegmentPoint1_B.y - lineSegmentPoint1_A.y) * (lineSegmentPoint2_B.x - lineSegmentPoint2_A.x)
						- (lineSegmentPoint1_B.x - lineSegmentPoint1_A.x) * (lineSegmentPoint2_B.y - lineSegmentPoint2_A.y));

				intersectionPoint.y = k * intersectionPoint.x + b;
			}
		}

		// 判断交点是否在线段上面,如果有一个点不在，没有交点
		if (pointInLinesegments(intersectionPoint, lineSegmentPoint1_A, lineSegmentPoint1_B) && pointInLinesegments(intersectionPoint, lineSegmentPoint2_A, lineSegmentPoint2_B)) {
			return intersectionPoint;
		}else
		{
			return null;
		}

	}

	/**
	 * 判断点是否在线段两端点所围的矩形范围内
	 * 
	 * @param point
	 *            待测试点坐标
	 * @param lineSegmentPoint1
	 *            线端点1
	 * @param lineSegmentPoint2
	 *            线端点2
	 * @return 点在范围内返回true；否则false
	 */
	public static boolean pointInLinesegments(PointF point, PointF lineSegmentPoint1, PointF lineSegmentPoint2) 
	{
		// Bounding-box test only; the callers' point is already on both lines.
		double max_x, max_y, min_x, min_y;

		max_x = lineSegmentPoint1.x > lineSegmentPoint2.x ? lineSegmentPoint1.x : lineSegmentPoint2.x;
		min_x = lineSegmentPoint1.x > lineSegmentPoint2.x ? lineSegmentPoint2.x : lineSegmentPoint1.x;
		max_y = lineSegmentPoint1.y > lineSegmentPoint2.y ? lineSegmentPoint1.y : lineSegmentPoint2.y;
		min_y = lineSegmentPoint1.y > lineSegmentPoint2.y ? lineSegmentPoint2.y : lineSegmentPoint1.y;

		if (point.x >= min_x && point.x <= max_x && point.y >= min_y && point.y <= max_y) 
		{
			return true;
		}

		return false;
	}
	
	/**
	 * 判断点是否在两点所围的矩形范围内
	 */
	private boolean isOkPoint(PointF point, PointF lineSegmentPoint1, PointF lineSegmentPoint2) 
	{
		double max_x, max_y, min_x, min_y;

		max_x = lineSegmentPoint1.x > lineSegmentPoint2.x ? lineSegmentPoint1.x : lineSegmentPoint2.x;
		min_x = lineSegmentPoint1.x > lineSegmentPoint2.x ? lineSegmentPoint2.x : lineSegmentPoint1.x;
		max_y = lineSegmentPoint1.y > lineSegmentPoint2.y ? lineSegmentPoint1.y : lineSegmentPoint2.y;
		min_y = lineSegmentPoint1.y > lineSegmentPoint2.y ? lineSegmentPoint2.y : lineSegmentPoint1.y;

		return point.x >= min_x && point.x <= max_x && point.y >= min_y && point.y <= max_y;
	}
	
	/**
	 * 点击屏幕操作，返回屏幕所显示页中序号
	 * @param downX  点击x坐标
	 * @param downY  点击y坐标
	 * @return  该页号为0的话，说明点击的地方不正确
	 */
	private int calculateClickPage(int downX,int downY){
		// Same slice search as getPageXY; it returns the page index, and also 0 when nothing is
		// shown.
		if(showpages == null || showpages.size() <= 0){
			return 0;
		}
		
		for(int i = 0;i<showpages.size();i++){
			
			if(i == showpages.size()-1){
				return showpages.get(i).pageIndex;
			}
			
			if(showpages.get(i).y<downY && downY< showpages.get(i+1).y ){
				return showpages.get(i).pageIndex;
			}
		}
		return 0;
	}

	
	private boolean saveTo(byte[] data,String pathStr){
		try {
			File mfile = new File(pathStr);
			FileOutputStream mfout = new FileOutputStream(mfile);
			mfout.write(data);
			mfout.flush();
			mfout.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
	
	
	/**
	 * Appends to dir/fileName, creating the folder and file if needed; returns false if creation
	 * or writing fails.
	 */
	public static boolean saveAppendTo(byte[] data, String dir,String fileName) {  
        boolean res = false;  
        File file = new File(dir);  
        if (!file.exists() || !file.isDirectory()){
            file.mkdirs();  
        }  
        File f = new File(dir+File.separator+fileName);  
        if (!f.exists() || !f.isFile()) {  
            try {  
                f.createNewFile();  
            } catch (IOException e) {  
                e.printStackTrace();  
                return false;  
            }  
        }  
        FileOutputStream fos = null;  
        try {  
            fos = new FileOutputStream(f, true);  
            fos.write(data);  
            fos.flush();  
            fos.close();  
            res = true;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return res;  
    }
	
	
	/**
	 * The player's callbacks delete the extracted audio file after playback or a playback error,
	 * so files in JAR_PATH do not pile up.
	 */
	private void initMediaPlayer(){
		mediaPlayer = new DJMusicPlayer(){
			@Override
			public void operationAfterPlay() {
				super.operationAfterPlay();
				File file = new File(JAR_PATH+voiceName);
				if(file.exists() && file.isFile())
				{
					file.delete();
				}
			}
			@Override
			public void operationAfterPlayError() {
				super.operationAfterPlayError();
				File file = new File(JAR_PATH+voiceName);
				if(file.exists() && file.isFile())
				{
					file.delete();
				}
			}
		};
	}
	
	public byte[] getAttachDataByName(String objName) {
		return core.getAttachDataByName(core.objID, objName);
	}
	
	public int insertEmbFile(String objName, String srcEmbPath,int x,int y,int immval){
		return core.insertEmbFile(core.objID,objName, srcEmbPath,x, y,immval);
	}
	
	public boolean isCoverNode(String node){
		
		if(TextUtils.isEmpty(node)){
			return false;
		}
		// Bit 0x1000 of the type-50 value marks a cover node.
		String temp = core.getValueEx(core.objID, node,50, "", 0, "");
		int tempValue = Integer.parseInt(temp);
		
		int typevalue = tempValue & 0x1000;
		
		return typevalue == 4096;
	}
	
	public int dateCalculate(String start,String end){
		// Inclusive day count between two yyyyMMdd strings: the same day gives 1, the 1st to the
		// 3rd of a month gives 3, and an end before the start gives -1. A length other than 8 also
		// gives -1.
		if (start.length() != 8||end.length() != 8) {
			return -1;
		}
		
		SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(
				"yyyyMMdd");
		
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = dateSimpleDateFormat.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			endDate = dateSimpleDateFormat.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		GregorianCalendar startCal = new GregorianCalendar();
		GregorianCalendar endCal = new GregorianCalendar();

		startCal.setTime(startDate);
		endCal.setTime(endDate);
		float gap = endCal.getTimeInMillis() - startCal.getTimeInMillis();
		
		if(gap >= 0){
			return (int) (gap / (1000 * 24 * 60 * 60)) + 1;
		}else{
			return -1;
		}
	}
	
	public String dateTransform(String date){
		// Turns an eight-digit yyyyMMdd string into Chinese numerals followed by 年, 月 and 日; index
		// 10 of the table is 十.
		char[] initWords = new char[] { '〇', '一', '二', '三', '四', '五', '六', '七', '八',
				'九', '十' };
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		
		char[] yearChars = year.toCharArray();
		char[] monthChars = month.toCharArray();
		char[] dateChars = day.toCharArray();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < yearChars.length; i++) {
			int temp = Integer.parseInt(yearChars[i] + "");
			// Every digit of the year prints as its numeral, zeros included: "2005" gives 二〇〇五.
			sb.append(initWords[temp]);
		}
		sb.append("年");

		for (int i = 0; i < monthChars.length; i++) {
			int temp = Integer.parseInt(monthChars[i] + "");
			boolean isZere = temp == 0 ? true : false;

			// A tens digit of 0 is omitted and 1 prints as 十, so "05" gives 五 and "12" gives 十二;
			// a units digit of 0 is omitted, so "10" gives 十.
			if (i == 0) {

				if (isZere) {
					sb.append("");
				} else {
					sb.append(initWords[10]);
				}

			} else if (!isZere) {
				sb.append(initWords[temp]);
			}

		}
		sb.append("月");

		for (int i = 0; i < dateChars.length; i++) {
			int temp = Integer.parseInt(dateChars[i] + "");
			boolean isZere = temp == 0 ? true : false;

			// A tens digit of 0 is omitted, 1 prints as 十, and 2 or 3 prints as that numeral plus
			// 十; "25" gives 二十五. A units digit of 0 is omitted, so "20" gives 二十.
			if (i == 0) {

				if (isZere) {
					sb.append("");
				} else {
					if (temp == 1) {
						sb.append(initWords[10]);
					} else {
						sb.append(initWords[temp]);
						sb.append(initWords[10]);
					}

				}

			} else if (!isZere) {
				sb.append(initWords[temp]);
			}

		}
		sb.append("日");

		return sb.toString();
	}	

    /**
     * return 阿拉伯金额字符串转化为大写金额字符串
     *
     * @param numStr 阿拉伯型数字字符串
     * @return 对应的大写金额
     */
    public String amountInWord(String numStr) {
        // Converts an amount into uppercase Chinese currency text, with three decimal places (角,
        // 分, 厘) and integer digits up to the thousands of 兆. Digits are aligned to the right of
        // the unit table, so the last always lands on 厘. Runs of zeros collapse into one 零, and 兆,
        // 亿, 万 and 元 are kept even over a zero digit. For example, "105" gives 壹佰零伍元整.
        double num = Double.parseDouble(numStr);// 进行字符串转换
        NumberFormat fmt = NumberFormat.getInstance();// 创建一个数值格式化对象
        fmt.setGroupingUsed(false);// 设置不使用千位分隔符
        String tmp = fmt.format(num);// 进行数据格式化

        // 进行数据验证
        if (num < 0) {
            return "金额不得小于零";
        }
        if (num > 10000000000000000D)
            return "参数非法";

        if ("0".equals(tmp)) {
            return "零元整";
        }

        // 数字大写定义
        final char[] ChineseNumber = {'零', '壹', '贰', '叁', '肆', '伍', '陆',
                '柒', '捌', '玖'};
        String num2 = "";// 转换后的数字
        // 小数部分统一为三位
        if (numStr.contains(".")) {
            // The fraction is cut or padded to three digits: "0.5" becomes "500" and "1.2345"
            // keeps "234".
            String[] tmpArray = numStr.split("\\.");
            for (int i = 0; i < tmpArray.length; i++) {
                if (tmpArray[1].length() < 3) {
                    double t = Double.parseDouble(tmpArray[1]);
                    double t2 = Math.pow(10, tmpArray[1].length());
                    String t3 = String.valueOf((int) (t * 1000 / t2));
                    // 补足三位小数
                    while (t3.length() < 3) {
                        t3 = "0" + t3;
                    }
                    tmpArray[1] = t3;
                } else {
                    tmpArray[1] = tmpArray[1].substring(0, 3);
                }
                num2 += tmpArray[i];
            }
        } else {
            num2 = numStr + "000";
        }


        final char[] ChineseUnit = {'仟', '佰', '拾', '兆', '仟', '佰', '拾',
                '亿', '仟', '佰', '拾', '万', '仟', '佰', '拾', '元', '角', '分', '厘'};

        String rmb = "";

        boolean isZero = false;
        // flagIndex starts where the first digit meets the table, so the digit count decides the
        // highest unit. For example, six digits start at 佰.
        int flagIndex = ChineseUnit.length - num2.length();
        for (int i = 0; i < ChineseUnit.length; i++) {
            if (i < num2.length()) {
                char num1 = num2.charAt(i);
                int indexNum = num1 - '0';
                if (num1 == '0') {
                    isZero = true;
                    if (ChineseUnit[flagIndex] == '兆' || ChineseUnit[flagIndex] == '亿' || ChineseUnit[flagIndex] == '万' || ChineseUnit[flagIndex] == '元') {
                        isZero = false;
                        rmb += ChineseUnit[flagIndex];
                    }
                } else {
                    if (isZero) {
                        rmb += "零";
                        isZero = false;
                    }
                    rmb += ChineseNumber[indexNum];
                    rmb += ChineseUnit[flagIndex];
                }
            }
            flagIndex++;
        }
        //  最后可以在后面加整
        if (rmb.endsWith("元")) {
            rmb += "整";
        }
        // 最后返回的大写金额
        return rmb;
    }

    /**
     * 是否为日期节点
     *
     * @param nodeName 节点名
     * @return true 是 false 不是
     */
    public boolean isDateNode(String nodeName) {
        int tag = getNodeTypeTag(nodeName);
        return tag == 0x10000000;
    }

    /**
     * 是否是中文日期节点
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isChineseDateNode(String nodeName) {
        int tag = getNodeTypeTag(nodeName);
        return tag == 0x70000000;
    }

    /**
     * 是否是浮点类型节点
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isFloatingNode(String nodeName) {
        int tag = getNodeTypeTag(nodeName);
        return tag == 0x30000000;
    }

    /**
     * 是否是整型节点
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isIntegerNode(String nodeName) {
        int tag = getNodeTypeTag(nodeName);
        return tag == 0x20000000;
    }

    /**
     * 是否是金额类型
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isAmountNode(String nodeName) {
        int tag = getNodeTypeTag(nodeName);
        return tag == 0x40000000;
    }

    /**
     * 获取节点类型Tag值
     *
     * @param nodeName 节点名
     * @return tag值<br>
     * 0x00000000 通用填充字段<br>
     * 0x10000000 日期变量格式<br>
     * 0x20000000 整型变量格式<br>
     * 0x30000000 浮点型变量格式<br>
     * 0x40000000 金额变量格式<br>
     * 0x70000000 中文日期格式<br>
     * 返回 -1 说明是差错代码
     */
    private int getNodeTypeTag(String nodeName) {
        if (TextUtils.isEmpty(nodeName)) {
            return -1;
        }

        String noteTyp = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        if (!"10".equals(noteTyp)) {
            return -1;
        }

        String typeStr = core.getValueEx(core.objID, nodeName, 51, "", 0, "");
        int tmpType = Integer.parseInt(typeStr);
        // Bits 28 to 30 of the type-51 value hold the format, and only type-10 nodes have one. For
        // example, 0x20000005 gives 0x20000000, an integer field.
        int tag = tmpType & 0x70000000;
        return tag;
    }

    /**
     * 是否是填充字段可编辑节点
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isEditBoxNode(String nodeName) {
        if (TextUtils.isEmpty(nodeName)) {
            return false;
        }

        String noteTyp = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        if (!"10".equals(noteTyp)) {
            return false;
        }

        // Bit 0x00800000 of the type-25 flags marks a fillable field. Cover, date, float, amount
        // and integer fields are excluded because they get their own editors.
        String lattice = core.getValueEx(core.objID, nodeName, 25, "", 0, "");
        int tmpFormat = Integer.parseInt(lattice);
        int format = tmpFormat & 0x00800000;
        if (format == 0x00800000) {
            return !isCoverNode(nodeName) && !isDateNode(nodeName) && !isFloatingNode(nodeName) && !isAmountNode(nodeName) && !isIntegerNode(nodeName);
        }
        return false;

    }


    /**
     * 是否是手写节点
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isHandWrtieNode(String nodeName) {
        if (TextUtils.isEmpty(nodeName)) {
            return false;
        }

        String noteTyp = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        if (!"10".equals(noteTyp)) {
            return false;
        }

        String lattice = core.getValueEx(core.objID, nodeName, 25, "", 0, "");
        // A type-10 node counts as handwriting when it is neither a fillable field nor has bit
        // 0x8000 set.
        int tmpFormat = Integer.parseInt(lattice);


        int format = tmpFormat & 0x00800000;
        if (format == 0x00800000) {
            return false;
        }

        int dunyin = tmpFormat & 0x00008000;
        if (dunyin == 0x00008000) {
            return false;
        }

        return true;

    }

    /**
     * 是否是录音节点
     *
     * @param nodeName 节点名
     * @return true是 false不是
     */
    public boolean isVoiceNode(String nodeName) {
        // Audio means type 4 with a type-54 path whose last suffix occurs in ".amr.mp3", so "amr"
        // and "mp3" match; a path without a suffix does not.
        if (TextUtils.isEmpty(nodeName) || nodeName.startsWith("errorcode")) {
            return false;
        }
        String typeNo = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        if ("4".equals(typeNo)) {
            String mediaPath = core.getValueEx(core.objID, nodeName, 54, "", 0, "");
            if (TextUtils.isEmpty(mediaPath)) {
                return false;
            } else {
                String[] tmp = mediaPath.split(File.separator);
                String endFilePath = tmp[tmp.length - 1];
                tmp = endFilePath.split("\\.");
                if (tmp.length <= 1) {
                    return false;
                }
                String suffix = tmp[tmp.length - 1];

                if (".amr.mp3".contains(suffix))
                    return true;
                else
                    return false;

            }
        }
        return false;

    }

    /**
     * 是否是SpinnerBox类型
     *
     * @param nodeName 节点名称
     * @return true   是
     */
    public boolean isComBoxNode(String nodeName) {
        if (TextUtils.isEmpty(nodeName) || nodeName.startsWith("errorcode")) {
            return false;
        }
        String typeNo = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        // Type-12 function 242 is the combo list that hasNode keeps for the combo popup.
        if ("242".equals(typeNo)) {
            return true;
        }
        return false;
    }

    /**
     * 获取pdf的指定页面图片
     *
     * @param pagenum   页面索引
     * @param destWidth >0时表示指定宽度,缩放比例以此为准
     * @param destHeight >0时表示指定高度,缩放比例以此为准
     * @param scale     宽高都未指定时使用的缩放比例
     * @return 页面图片
     */
    public Bitmap getBitmap(int pagenum, int destWidth, int destHeight, float scale) {
        // Renders one page into a new white bitmap outside the screen layout. The size comes from
        // both targets (the smaller scale fits the box), from one target, or from scale; for
        // example, a 600x800 page into 300x300 uses 0.375 and gives 225x300. Afterwards the screen
        // buffer is reattached, and page info is reset to the screen.
        if (core.objID <= 0) {
            return null;
        }
        if ((pagenum < 0) || (pagenum > core.numPages - 1)) {
            return null;
        }
        // With no target size, a scale of zero or less gives no bitmap; nothing is locked yet.
        if (destWidth <= 0 && destHeight <= 0 && scale <= 0) {
            return null;
        }
        // The screen is locked and the worker parked (stopPrepare, then waiting for iswait), so
        // nothing else draws through core while the temporary bitmap is attached.
        this.lockScreen();
        this.stopPrepare = true;
        while (!iswait) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // For the current page, the sizes are read from core directly; another page is reached
        // with gotoPageNew.
        if (getCurrPage() != pagenum) {
            core.gotoPageNew(pagenum);
        } else {
            core.pageWidth = core.getPageWidth(core.objID);
            core.pageHeight = core.getPageHeight(core.objID);
        }
        int width = 0, height = 0;
        // scale is overwritten with the factor actually used, because setAndroidPageInfo below
        // needs it.
        if (destWidth > 0 && destHeight > 0) {
            float tscale = destWidth / core.pageWidth;
            float tscale1 = destHeight / core.pageHeight;
            if (tscale1 < tscale) {
                tscale = tscale1;
            }
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            // The scale parameter is overwritten with the scale actually used.
            scale = tscale;
        } else if (destWidth > 0 && destHeight <= 0) {
            float tscale = destWidth / core.pageWidth;
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else if (destWidth <= 0 && destHeight > 0) {
            float tscale = destHeight / core.pageHeight;
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else {
            if (scale <= 0) {
                return null;
            }
            width = (int) (core.pageWidth * scale);
            height = (int) (core.pageHeight * scale);
        }
        Bitmap pageBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        pageBitmap.setHasAlpha(false);
        pageBitmap.eraseColor(Color.parseColor("#ffffff"));
        core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, width, height);
        core.attachPageBmp(pageBitmap, core.objID);
        core.drawAndroidPage(core.objID);
        core.detachPageBmp(pageBitmap, core.objID);
        core.attachPageBmp(bitmap, core.objID);
        this.stopPrepare = false;
        this.unLockScreen();
        // Screen page info is reset to the screen's scale and size, which the temporary bitmap
        // replaced even at the same scale. The page is reloaded only if rendering moved core off
        // the current page.
        core.setAndroidPageInfo(core.objID, this.scale, this.scale, 0, 0, screenW,
                screenH);
        if (getCurrPage() != pagenum) {
            core.gotoPageNew(getCurrPage());
        }
        sendClearPageOrderToSoThread();
        return pageBitmap;
    }

    /**
     * 获取pdf的指定页面,之后不恢复原页面状态
     *
     * @param pagenum   页面索引
     * @param destWidth 根据宽度来确定图片大小
     * @param destHeight 根据高度确定图片大小
     * @param scale     按比例进行缩放
     * @return 页面图片
     */
    public Bitmap getBitmapNoReset(int pagenum, int destWidth, int destHeight,
                                   float scale) {
        // Same as getBitmap, but the worker stays parked, the screen locked and core pointed at
        // the temporary bitmap, so several pages can be rendered in a row. transformPicPage
        // remembers the page core is on, and recoveryBreakPoint restores the view.
        if (core.objID <= 0) {
            return null;
        }
        if ((pagenum < 0) || (pagenum > core.numPages - 1)) {
            return null;
        }
        // Only the first call of a series locks and records the page shown; later calls reuse that
        // state.
        if (!stopPrepare) {
            this.lockScreen();
            this.stopPrepare = true;
            transformPicPage = getCurrPage();
        }
        while (!iswait) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (transformPicPage != pagenum) {
            core.gotoPageNew(pagenum);
        } else {
            core.pageWidth = core.getPageWidth(core.objID);
            core.pageHeight = core.getPageHeight(core.objID);
        }
        transformPicPage = pagenum;
        int width = 0, height = 0;
        if (destWidth > 0 && destHeight > 0) {
            float tscale = destWidth / core.pageWidth;
            float tscale1 = destHeight / core.pageHeight;
            if (tscale1 < tscale) {
                tscale = tscale1;
            }
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else if (destWidth > 0 && destHeight <= 0) {
            float tscale = destWidth / core.pageWidth;
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else if (destWidth <= 0 && destHeight > 0) {
            float tscale = destHeight / core.pageHeight;
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else {
            if (scale <= 0) {
                return null;
            }
            width = (int) (core.pageWidth * scale);
            height = (int) (core.pageHeight * scale);
        }
        Bitmap pageBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        pageBitmap.setHasAlpha(false);
        pageBitmap.eraseColor(Color.parseColor("#ffffff"));
        core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, width, height);
        core.attachPageBmp(pageBitmap, core.objID);
        core.drawAndroidPage(core.objID);
        core.detachPageBmp(pageBitmap, core.objID);
        return pageBitmap;
    }

    /**
     * 恢复获取页面图片之前的显示状态
     */
    public void recoveryBreakPoint() {
        // Acts only after getBitmapNoReset. It reattaches the screen buffer, lets the worker
        // prepare again, unlocks the screen, resets page info to the screen and returns core to
        // the current page if needed.
        if (isLockScreen() && iswait && transformPicPage >= 0) {
            core.attachPageBmp(bitmap, core.objID);
            this.stopPrepare = false;
            this.unLockScreen();
            core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, screenW,
                    screenH);
            if (getCurrPage() != transformPicPage) {
                core.gotoPageNew(getCurrPage());
            }
            transformPicPage = -1;
            sendClearPageOrderToSoThread();
        }
    }

    /**
     * 获取纯手写区域的图片
     *
     * @param paddingWhite 是否修整到非空白区
     * @param islessen 是否将白色变为透明
     * @return 图片
     */
    public Bitmap getHandWriteBitmap(boolean paddingWhite, boolean islessen) {
        // Copies the screen buffer; busy is raised so disposeResource waits for the copy.
        busy = 1;
        if (bitmap == null || bitmap.isRecycled()) {
            busy = 0;
            return null;
        }
        Bitmap t_bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        t_bitmap.setHasAlpha(true);
        // Crops to the bounding box of non-white pixels (-1 is opaque white). It returns null when
        // the document has no flag-1 notes according to isHasData.
        if (paddingWhite) {
            int width = t_bitmap.getWidth();
            int height = t_bitmap.getHeight();
            if (!isHasData()) {
                busy = 0;
                return null;
            }
            int[] pixels = new int[width * height];
            t_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int x = 0, y = 0, x1 = 0, y1 = 0;
            boolean run = true;
            boolean start = true;

            // 找到第一个非白色像素
            while (run) {
                for (int i = 0; i < pixels.length; i++) {
                    if (pixels[i] != -1) {
                        start = false;
                        x = x1 = i % width;
                        y = y1 = i / width;
                        break;
                    }
                }
                run = false;
            }
            run = true;
            // 求非白色像素的外接矩形
            while (run && !start) {
                for (int i = 0; i < pixels.length; i++) {
                    if (pixels[i] == -1) {
                        continue;
                    }
                    int curX = i % width;
                    int curY = i / width;
                    if (curX < x) {
                        x = curX;
                    } else if (curX > x1) {
                        x1 = curX;
                    }
                    if (curY < y) {
                        y = curY;
                    } else if (curY > y1) {
                        y1 = curY;
                    }
                }
                run = false;
            }
            t_bitmap = Bitmap.createBitmap(t_bitmap, x, y, x1 - x, y1 - y);
            t_bitmap.setHasAlpha(true);
        }
        // White and near-white pixels become transparent white, leaving only the strokes opaque.
        if (islessen) {
            int width = t_bitmap.getWidth();
            int height = t_bitmap.getHeight();
            int[] pixels = new int[width * height];
            t_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    int index = width * j + i;
                    int pixel = pixels[index];
                    if (pixel == Color.WHITE || colorInRange(pixel)) {
                        pixels[index] = Color.WHITE & 0x00ffffff;
                    }
                }
            }
            t_bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        busy = 0;
        return t_bitmap;
    }

    /**
     * 在某个页面插入图片
     *
     * @param picName 图片名称
     * @param page    页面索引
     * @param x       x坐标
     * @param y       y坐标
     * @param scale   缩放比例
     * @return 结果值
     */
    public int insertPicture(String picName, int page, int x, int y, int scale) {
        return core.insertPicture(core.objID, picName, page, x, y, scale);
    }

    /**
     * 指定位置插入图片
     *
     * @param picName 图片名称
     * @param page    页面索引
     * @param x       x坐标
     * @param y       y坐标
     * @param scale   缩放比例
     * @param color   背景颜色 #ffffff
     * @return 结果值
     */
    public int insertPictureArea(String picName, int page, int x, int y,
                                 int scale, String color) {
        return core.insertPictureArea(core.objID, picName, page, x, y, scale, color);
    }

    /**
     * 根据所有 手写笔迹的总个数获取 是否存在笔迹
     *
     * @return false 不存在, true存在
     * @see #getNoteNum(int)
     */
    public boolean isHasData() {
        // An error while copying nodes counts as no data; otherwise flag-1 notes are counted.
        if (getNodes().startsWith("errorcode")) {
            return false;
        } else {
            return getNoteNum(1) > 0;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Records the surface size and marks the view ready (viewend), which releases
        // openFileThread and any deferred open. Inertial scrolling is stopped because it uses the
        // old layout.
        int oldWidth = screenW;
        int oldHeight = screenH;
        screenW = width;
        screenH = height;
        viewend = true;
        if (timer_drag != null) {
            try {
                timer_drag.cancel();
            } catch (Exception e) {
            }
            timer_drag = null;
        }

        // A change in both dimensions while a document is open lays it out again silently. After a
        // 600 ms pause for preparation it returns to the page that was shown. With the width
        // unchanged it only redraws.
        if (isopened && oldWidth != screenW && oldHeight != screenH) {
            int pageNu = currPageNum;
            currPageNum = 0;
            initOpen(true);
            sendPrepareOrder();
            if (pageNu > 0) {
                currPageNum = pageNu;
                sendPrepareOrder();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gotoPage(currPageNum);
            }
        } else if (isopened && oldWidth == screenW) {
            if (core.objID < 1) {
                drawText("文档打开失败", holder);
            } else {
                freshPDF();
            }
        }
        // A synchronous open that came before the surface was ready runs now, on this thread.
        if (isCallbackOpen) {
            isCallbackOpen = false;
            openFileSYN();
            busy = 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Insert-page views show a blank surface instead of the loading prompt.
        if (!insertPageMode) {
            drawText(loadPrompt, holder);
        } else {
            drawText("", holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // viewend false makes openFileThread and the synchronous open methods wait for the next
        // surfaceChanged.
        viewend = false;
        doubleBuffer = 0;
    }

    /**
     * 发送后台预处理页面命令
     */
    private void sendPrepareOrder() {
        // A new worker is started only when none is running. A running worker is woken if it is
        // parked or has set towait on its way to park (under its lock, so the order is not lost);
        // a busy worker keeps its preparepage status and picks up the work on its next pass.
        if (sothread == null || sothread.isInterrupted()) {
            sothread = new SOThread();
            sothread.setPriority(Thread.MAX_PRIORITY);
            sothread.start();
        } else if (iswait || sothread.status == SoThreadStatus.towait) {
            synchronized (sothread) {
                // status is changed under the thread's own monitor, the lock SOThread holds while
                // it checks the status and waits.
                sothread.status = SoThreadStatus.preparepage;
                sothread.notify();
            }
        }
    }

    /**
     * 白色颜色范围
     *
     * @param color 颜色值
     * @return true 是白色范围内 false不是
     */
    private boolean colorInRange(int color) {
        // Near-white test that ignores alpha: every channel must be at least 220. For example,
        // 0xFFDDEEFF passes and 0xFFDDEE00 fails.
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        if (red < 220 || green < 220 || blue < 220) {
            return false;
        }

        return true;
    }

    /**
     * 压力转化为1-1023范围内
     *
     * @param pressure 压力值
     * @return 压力值
     */
    private int getPressure(float pressure) {
        // Maps 0..1 pressure to 1..1023; for example, 0.5 gives 512 and 1.0 is capped at 1023.
        int tmp = (int) (pressure * 1024);
        if (tmp < 1) {
            tmp = 1;
        } else if (tmp > 1023) {
            tmp = 1023;
        }
        return tmp;
    }

    /**
     * 判断是否有手写权限
     *
     * @param author 权限
     * @return true 是有权限 false否
     */
    private boolean handAuthority(int author) {
        // Authority 2 or 3 allows writing; serverLogin stores the server's value, and saveFile
        // resets it to 3.
        if (author == 2 || author == 3) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有盖章权限
     *
     * @param author 权限
     * @return true 是有权限 false否
     */
    private boolean sealAuthority(int author) {
        // Only authority 3 allows seals; the add-seal methods return -999 otherwise.
        if (author == 3) {
            return true;
        }
        return false;
    }

    private static byte toByte(int i) throws Exception {
        // Hex digit for a 4-bit value as an ASCII byte; 10..14 give 'a'..'e', and any other value
        // gives 'f'.
        switch (i) {
            case 0:
                return '0';
            case 1:
                return '1';
            case 2:
                return '2';
            case 3:
                return '3';
            case 4:
                return '4';
            case 5:
                return '5';
            case 6:
                return '6';
            case 7:
                return '7';
            case 8:
                return '8';
            case 9:
                return '9';
            case 10:
                return 'a';
            case 11:
                return 'b';
            case 12:
                return 'c';
            case 13:
                return 'd';
            case 14:
                return 'e';
            default:
                return 'f';
        }
    }

    /**
     * 消息代码
     */
    public class DJCode {
        /**
         * Values of Message.what sent to myhandler: OPEN_FILE (arg1 1 success, 0 failure),
         * PAGE_INTO (arg1 the page), PAGE_SWITCH, DRAW_TOP and DRAW_BOTTOM at the document ends,
         * CHECKBOX_CHANGE (obj the checked texts) and SEAL (arg1 the result).
         */
        public static final int OPEN_FILE = 10001;
        public static final int PAGE_INTO = 10005;
        public static final int PAGE_SWITCH = 10006;
        public static final int DRAW_TOP = 10007;
        public static final int DRAW_BOTTOM = 10008;
        public static final int CHECKBOX_CHANGE = 10009;
        public static final int SEAL = 10010;
    }

    /**
     * 节点(数据域)类型
     */
    public class NodeType {
        public static final int PIC = 2; // 图片
        public static final int VOICE = 2; // 声音
        public static final int COVER = 2; // 覆盖
        public static final int EDIT_TEXT = 4; // 填充字段
        public static final int EDIT_TEXT_EX = 14; // 填充字段EX
        public static final int HAND = 2; // 手写
        public static final int HAND_MULTI = 13;
        public static final int NOTE = 18;

        public class Head {
            public static final String PIC = "pic"; // 图片
            public static final String VOICE = "voice"; // 声音
            public static final String COVER = "cover"; // 覆盖
            public static final String EDIT_TEXT = "edit"; // 填充
            public static final String EDIT_TEXT_EX = "edit";//填充
            public static final String HAND = "hand"; // 手写
            public static final String NOTE = "note";
        }
    }

    public class OperType {
        /**
         * Values of currAction, which onTouchEvent's switches use. NodeMove and NodeSizeChange are
         * package-private and are entered only from inside the view.
         */
        public static final int NONE = 0;// 无操作
        public static final int DRAG = 1;// 拖动
        public static final int ZOOM = 2;// 缩放
        public static final int ERASER = 3;// 擦除
        public static final int WRITE = 4;// 书写
        public static final int SEAL = 5;// 印章
        public static final int TEXT = 6;// 文字
        public static final int EDITTEXT = 7;// 编辑文本
        static final int NodeMove = 8;// 节点移动
        static final int NodeSizeChange = 9;// 节点大小变更
        public static final int POPWRITE = 10;// 弹窗写字区
        public static final int AMPLIFYWRITE = 11; // 放大书写
        public static final int DELETE = 14; // 删除操作

        /**
         * 自动处理操作
         */
        public static final int AUTO_HANDLE = 13;
        public static final int HAND_SEAL = 501; // 手写签章
    }

    /**
     * 后台线程状态
     */
    private enum SoThreadStatus {
        preparepage, towait, die, // 解析页面，等待指令，终结线程
    }

    private class SOThread extends Thread {
        /**
         * Starts at preparepage, so a new worker makes one pass before parking; sendPrepareOrder
         * sets it back to preparepage to wake it.
         */
        private SoThreadStatus status = SoThreadStatus.preparepage;

        @Override
        public void run() {
            super.run();
            // Each pass, under its own monitor, waits while parked, then runs one preparepage
            // pass. It parks again when everything is prepared and no refresh is pending, or when
            // no document is open. cancle 1 ends the loop. iswait tells getBitmap and
            // getNoteNodeNames that the worker is parked.
            while (!this.isInterrupted() && status != SoThreadStatus.die) {
                if (cancle == 1) {
                    break;
                }

                synchronized (this) {
                    if (status == SoThreadStatus.towait) {
                        try {
                            iswait = true;
                            this.wait();
                        } catch (InterruptedException e) {
                            // 生吞中断
                            Log.d("caltemex", "线程退出，生吞中断");
                        }
                    }
                    iswait = false;
                    switch (status) {
                        case preparepage:// 准备页面
                            if (core.objID < 1) {
                                status = SoThreadStatus.towait;
                            } else {
                                preparepage();
                                if (allPrepared && clearPages.size() == 0) {
                                    status = SoThreadStatus.towait;// 没有待处理的页面
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    class ErrorInfo {
        public static final int ERROR_UNDEFINED = -999; // 未定义错误，ErrorInfo中未定义的的错误码。
        public static final int ERROR_NOFILE = -998; // 文件不存在。
        public static final int EXCEPTION_UNDEFINED = -997; // 未预见的异常。
        public static final int ERROR_NULL = -996; // 空引用
    }


	/**
	 * 页面显示模式：单页或纵向连续多页
	 */
	public enum PageMode {
		SinglePage, MultiPage
	}

	/**
	 * 页面尺寸：原始尺寸(pageOriW/H)与按scale缩放后的像素尺寸(pageW/H)
	 */
	static class PageInfo {
		float pageW, pageH, pageOriW, pageOriH;
	}

	/**
	 * 显示在屏幕上的页面区域：页面内起点(orix, oriy)，屏幕位置(x, y)与宽高(w, h)
	 */
	static class ShowPageInfo {
		/**
		 * All values are in scaled pixels: orix/oriy are offsets into the page at the current
		 * scale, and x/y are positions on the screen.
		 */
		int pageIndex;
		float orix, oriy, x, y, w, h;
	}

	/**
	 * 本地授权存储：JAR_PATH下的一个属性文件，键为设备序列号(+":"+用户id)，值为授权码
	 */
	static class InternalUtil {
		/**
		 * Stored under JAR_PATH on external storage, next to the certificate files.
		 */
		private static final File LIC_FILE = new File(JAR_PATH, "lic.properties");

		static boolean existsFile() {
			return LIC_FILE.exists();
		}

		/**
		 * Returns "" when either part is missing, and callers treat "" as an error.
		 */
		static String createKey(String deviceId, String id) {
			if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(id)) {
				return "";
			}
			return deviceId + ":" + id;
		}

		/**
		 * Looks up the license stored under the bare device id, the key verifyLic() uses.
		 */
		static String getLicValueC(String deviceId) throws IOException {
			return getLicValue(deviceId);
		}

		static String getLicValue(String key) throws IOException {
			return load().getProperty(key, "");
		}

		/**
		 * Synchronized read-modify-write that rewrites the whole file, creating its folder if
		 * needed.
		 */
		static synchronized void update(String key, String lic) throws IOException {
			Properties p = load();
			p.setProperty(key, lic);
			LIC_FILE.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(LIC_FILE);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		}

		private static Properties load() throws IOException {
			// A missing file gives empty Properties, so lookups return "".
			Properties p = new Properties();
			if (LIC_FILE.exists()) {
				InputStream in = new FileInputStream(LIC_FILE);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
			return p;
		}
	}
}
