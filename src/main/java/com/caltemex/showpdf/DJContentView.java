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

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * 是否使用callback的回调方式打开文件
	 */
	private boolean isCallbackOpen=false;
	private SrvSealUtil core;
	private SOThread sothread=null;
	private int pageNum;  
	private boolean isopened=false;
	
	
	private SurfaceHolder holder;
	private boolean insertPageMode=false;// 用于指示该视图拥有插入页面的模式
	private  List<PageInfo> pagesinfo;
	private  List<ShowPageInfo> showpages;
	private  float  scale=-1; 
	private float pageOriWMax=0;
	private int currPageNum=0;
	private int showinfotoken=0;
	private int oldCurrPage=0;
	private boolean allPrepared=true;
	
	private int  pageSplit=20;// 分隔线的宽度
	private int  pageSplitColor=Color.GRAY;// 分行线的颜色
	
	
	public boolean zsh_changepagetoken=false;
	
	private float initalShowHeight;// 初始显示高度
	
	private float totalHeight;
	private float temphastotalHeight;
	
	private int temphasHeight=0;
	private int temphasWeight=0;
	
	
	private float minzoom;//缩放的下限
	private float maxzoom=4;
	
	
	// 用于多指触屏
	private float oldx;
	private float oldy;
	private float x;
	private float y;
	public boolean canZoom= true;
	private int currAction=0;
	private int oldCurrAction=0;//用于恢复记录前一的操作
	private int mLastMotionX;//拖动最后一次点击的位置
	private int mLastMotionY;
	
	public boolean needDrawPageNum=true;
	private boolean isDrawBackgroud=false;
	private int backgroundColor=Color.GRAY;
	
	 private float touchInitialSpacing;// 多指触屏的用于判断放大的初始距离
	 private float touchInitialScale;// 多指触屏的初始缩放比例
	 private float touchDragStartX;
	 private float touchDragStartY;

	 
	 
	private boolean isUseFingerWrite=true;//是否使用手指写字
	private int fingerType;
	private int doubleBuffer;
	private int viewNo;
	private Bitmap bitmap;
	private EditText editTextNote;

	
	 private boolean allowGesture=true;
	 private boolean allowHorizontalTrunPage=false;//允许手势横向翻页
	
	
	 private VelocityTracker vt;  
	   /** 
	     * 判断为手指滑动的阀值，滑动距离大于这个距离判断为touchMove 
	     */ 
	 private static final int TOUCH_SLOP = 20;  
	
	 
	 
	private int time_dragCountInit=200;
	private int time_dragCount;//连续滑动时，手指未作停顿，滑动计时
	private Timer timer_drag;
	private int drag_flag=1;// 1 向下翻页  -1向上翻页
	private float drag_distance=200;// 翻页距离 (单位100分之1英寸)
	private float distance=0;// 翻页累计距离(单位100分之1英寸)
	private Timer t_hand;// 抬起手后，持续触发的定时器
	private int cancle = 0;
	private int busy = 0;
	private int downres = 0;
	private boolean viewend=false;
	private boolean isdrawing=false;
	private boolean isdragpdf=false;

	private boolean ispreparepage=false;
	
	private boolean iswait=false;
	
	private float downx;
	private float downy;
	// 该标志是否正在超限书写
	private boolean isChaoxie=false;
	
	// 超限书写内容，包括X坐标、Y坐标、及页码
	private String chaoxieContent="";

	private boolean isSetbackGround=false;
	private Bitmap background=null;
	
	// 记录编辑块的信息
	private String nodeInfos;
	
	// 记录校验信息
	private String sealData;
	private String sumData;
	private List<String> signData;
	// 设置印章大小
	private int sealZoom=100;
	
	private static final float NO_INIT = -999;

	private Handler myhandler = null;
	
	
	private int screenW;
	private int screenH;
	
	// 印章布局在区域的大小
	private int defalutNodeW  = 200;
	private int defalutNodeH  = 100;
	private int defalutNodeHMax=280;
	
	// 平铺时长按拖动标志
	private boolean b_t_hand=false;
	/**
	 * Milliseconds; exposed through getCopyModeTime and setCopyModeTime.
	 */
	private int up_time_togethand = 500;

	// 平铺模式，手动签拖动时，笔迹是否是高亮的
	private int seal_handwriting=12;
	
	private Rect luruText = new Rect();
	
	// 当前触碰的块名
	public String currNodeName = "";
	
	// 选块框的绘制状态，0不画
	private int xukuangDraw =0;
	
	// 选块框的颜色
	public int xukuangColor = Color.BLUE;
	
	private int nodeSizeChange=30;
	
	private String currUserName="";
	
	public boolean canEditText =false;
	
	public boolean canInsertText =true;
	
	public boolean canMoveWriteArea =false;
	
	private List editNodes=new ArrayList();
	
	private PageMode pageMode=PageMode.MultiPage;

	public boolean left_rigntPage=true;
	
	// 是否要记录笔迹数据
	private boolean isRecordSignData=false;
	
	// 记录每页的笔迹数据
	private List<List<String>> signDatas=new ArrayList<List<String>>();
	
	private boolean isAlpha=false;

	private Boolean isTransparentPen=true;
	
	private int alpha =75;
	
	private Paint clfPaint =null;
	
	private int oldPage=0;
	
	private boolean isUseDefaultPopView=false;
	
	private int clickPage=0;
	
	private int clickNodeX=0;
	
	private int clickNodeY=0;
	
	private int clickNodeWidth=0;
	
	private int clickNodeHeight=0;
	
	private boolean lockScreen=false;
	
	public boolean allzoom=true;

	private boolean isAutoPlayVoice =false;
	
	private String loadPrompt="加载中...";
	
	private DJMusicPlayer mediaPlayer;
	
	private PointF oldPenPoint=new PointF();
	
	private int oldPenPress=0;
	
	private  List<Integer> clearPages=new ArrayList<Integer>();

	private String voiceName;

	private int viewType=0;
	
	private boolean canUseErase=true;
	
	// 权限常量
	// 允许加批注和签名
	private static final int AUTHORITY_ALL = 3;

	private static final String AUTHORIZATION_FILENAME = "djserial";

	private int authority =AUTHORITY_ALL;
	
	private boolean showScroll=false;
	
	private int scrollState=0;
	
	// 默认笔宽
	private int penWidth=10;
	
	// 默认笔颜色
	private int penColor=Color.BLACK;

	private static final String JAR_PATH = Environment.getExternalStorageDirectory()+File.separator+"caltemex"+File.separator;
	// 证书路径
	private static final String PFX_PATH = JAR_PATH + "djuser.pfx";
	private static final String CER_PATH = JAR_PATH + "djuser.cer";

	// 主机名校验，使用系统默认的校验规则
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String s, SSLSession session) {
			// The name suggests otherwise, but every check is handed to the platform default
			// verifier, so hosts are checked by the same rule as any HttpsURLConnection without a
			// custom verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, session);
		}
	};

	private String pfxPath;
	private String certPath;
	private String pfxPwd;
	private String certPwd;
	
	private String SYN_SIGNAL="SYN_SIGNAL";//同步状态信号

	
	private boolean stopPrepare=false;

	private int transformPicPage=-1;

	private String sealPath;
	private int sealMode;
	
	
	//通过参数设置pdf的显示
	public DJContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.authority =AUTHORITY_ALL;
		init();
	}



	//通过代码,添加本地pdf文件
	public DJContentView(Context context) {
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
		super(context);
		this.insertPageMode = true;
		this.context=context;
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		init();
		// core must be opened before the clear-background value is set and the empty page is
		// inserted; the same order is used in every insert-page constructor.
		core.openFile();

		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = 4;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	
	//设置笔画透明度的插入页面模式
	public DJContentView(Context context, boolean isTempFile, int pageWidth,
			int pageHeight, int pageNum,int alpha) {
		super(context);
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		this.isAlpha= true;
		this.alpha=alpha;
		clfPaint = new Paint();
		clfPaint.setStyle(Paint.Style.STROKE);
		clfPaint.setAlpha(alpha);
		// A transparent surface placed on top lets whatever is behind this view show through the
		// empty page.
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT); // 显示背景透明
		this.insertPageMode = true;
		this.context=context;
		init();
		core.openFile();

		core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = 4;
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
		super(context);
		this.authority =AUTHORITY_ALL;
		// clfPaint is created only for transparent pens; otherwise it stays null although isAlpha
		// is still set.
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
		currAction = 4;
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
		super(context);
		this.authority =AUTHORITY_ALL;
		this.viewType=1;
		this.insertPageMode = true;
		this.context=context;
		this.background=bitmap;
		init();
		core.openFile();
		
		// "0" keeps the background and marks isSetbackGround so the bitmap is used; any other case
		// sends "1". This must be set before insertEmptyPage.
		if(isKeepImage){
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			this.isSetbackGround=true;
		}else{
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		}
		core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = 4;
		needDrawPageNum = false;
		this.pageNum = core.numPages;
		setMemoryInfo();
		openFileThread();
	}
	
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
		currAction = 4;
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
	
	
	public int getCurrNodeType() {
		return currNodeType;
	}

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
		int result=-1;
		this.insertPageMode = true;
		this.background=bitmap;
		// init replaces core with a new SrvSealUtil and adds this view as a holder callback again
		// before the empty page is inserted.
		init();
		core.openFile();
		
		if(isKeepImage){
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
			this.isSetbackGround=true;
		}else{
			core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		}
		result=core.insertEmptyPage(pageWidth, pageHeight, pageNum);
		currAction = 4;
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
		
		
		// Reads the first page, so pagesinfo must not be empty. Both sides are scaled by 1.33 and
		// truncated, e.g. pageOriW 600 gives 798.
		int result=core.insertEmptyPage((int) (pagesinfo.get(0).pageOriW * 1.33 ),
				(int) (pagesinfo.get(0).pageOriH * 1.33), pageNum);
		// Reads the page count back from core after the insert, so pageNum includes the new page
		// before offsets are recomputed.
		core.numPages = core.getPageCount(core.objID);
		this.pageNum = core.numPages;
		currPageNum=0;

		// 重新计算信页的偏移量
		reComput(pageNum, 1) ;
		showpages.clear();

		float sx = 0;
		float sy = 0;

		float ox = 0;

		float oy = 0;
		if (pageMode == PageMode.SinglePage) {
			
			// In single-page mode a page smaller than the screen is centred on that axis only; a
			// larger page keeps offset 0.
			if (pagesinfo.get(0).pageW < screenW) {
				sx = (screenW - pagesinfo.get(0).pageW) / 2.0f;
			}
			if (pagesinfo.get(0).pageH < screenH) {
				sy = (screenH - pagesinfo.get(0).pageH) / 2.0f;
			}
			computeShowPageInfo(ox, oy, sx, sy, 0);
		} else {
			
			// These running totals must be zero before computeShowPageInfo, because
			// computeHasHeight and initalShowHeight are built from them.
			temphastotalHeight=0;
			temphasHeight=0;
			
			
			// A document shorter than the screen is centred vertically, e.g. screenH 1920 and
			// totalHeight 1500 give sy 210; a taller one starts at the top.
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
		// Every call creates a new core and registers this view as the surface callback.
		core =new SrvSealUtil();
		holder = getHolder();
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
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					currPageNum = 0;
					// Polls every 300 ms until viewend is set, so initOpen never runs before the
					// surface is ready; if viewend is never set, this thread keeps looping.
					while(true){
						if (viewend) break;// 等待界面的初始化
						Thread.sleep(300);
					}
						initOpen(false);
						// A cancelled open (cancle == 1) skips sending the cache-clear order.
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
		// Runs initOpen on the caller's thread, unlike openFileThread, so the caller waits until
		// the open finishes.
		currPageNum = 0;
		initOpen(false);
		sendClearPageOrderToSoThread();
		return 0;
	}

	/**
	 * 打开临时文件
	 */
	public int openTempFile(String filename) {
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filename);
		pageNum = core.numPages;
		setMemoryInfo();
		// Only a positive result starts the open thread; pageNum and memory info are updated from
		// core even when the open fails.
		if (ret > 0)
		openFileThread();
		busy = 0;
		return ret;
	}
	
	/**
	 * 同步操作打开临时文件
	 */
	public int openTempFileSYN(String filename) {
		oldPage=0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filename);
		pageNum = core.numPages;
		setMemoryInfo();
		// When the view is not ready yet, nothing is opened here; isCallbackOpen records that the
		// open is still pending.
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
		// Offsets that would leave the range 0..pageNum-1 are ignored, but the view is still
		// refreshed, and an offset of 0 only refreshes.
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
		// Out-of-range page numbers are ignored without refreshing.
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
		if(pageNum>=0 && pageNum<this.pageNum){
			currPageNum=pageNum;
			
			// showpages can still be null when no file has been opened yet.
			if (this.showpages == null) {//确保该全局变量不为null
				showpages = new ArrayList<ShowPageInfo>();
			} else {
				showpages.clear();
			}
			// core is told the current page before the prepare order, so pages are prepared around
			// the new page.
			core.setValue(core.objID, "SET_CURRPDF_PAGE", currPageNum+"");
			sendPrepareOrder() ;//prepare draft page info 
			
			temphasHeight=0;
			temphasWeight=0;
			
			float toDrawRegionLeftX=0;
			float oriy = 0;
			float sy = 0;
			float ox = 0;
			float sx = 0;
				
				PageInfo pageInfo=this.pagesinfo.get(currPageNum);
				// 将y方向的坐标点位置，转换到单页原始图片中
				ox = toDrawRegionLeftX / 50000.0f
						* pageInfo.pageW;
				// Places the view at 20000/50000 = 0.4 of the page height, e.g. pageH 3000 gives
				// 1200; ox is always 0 because toDrawRegionLeftX is fixed at 0.
				oriy = 20000/ 50000.0f
						* pageInfo.pageH;

				
				float locaY =20000/ 50000.0f
						* pageInfo.pageH;
				
				// Clamps so the last screenful of the page is shown, e.g. pageH 3000 and screenH
				// 1920 give a limit of 1080, so 1200 becomes 1080; a page whose 0.4 point is still
				// within one screen starts at the top instead.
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
	 * Calls prepareDraftPage with page -1 instead of a real page number.
	 */
	public void clearMemerty() {
		this.core.prepareDraftPage(core.objID, -1);
	}

	private boolean isLongPress = false;
	
	/**
	 * Long press marks the touched node with frame state 2; the drag variant below uses 1.
	 */
	private Runnable mLongPressRunnable=new Runnable(){
		@Override
		public void run() {
			isLongPress=true;
			xukuangDraw =2;
			xukuangnode=currNodeName;
			freshPDF();
			
		}	
	};
	
	private Runnable mLongPressRunnableDrag=new Runnable(){
		@Override
		public void run() {
			isLongPress=true;
			xukuangDraw =1;
			xukuangnode=currNodeName;
			freshPDF();
		}
	};
	
	/**
	 * Draws the selection frame first, then clears isLongPress before opening the delete view for
	 * the same node.
	 */
	private Runnable mLongPressRunnableDel=new Runnable(){
		@Override
		public void run() {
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
			// Refreshes only while no drag timer is running, so a refresh does not compete with an
			// ongoing drag.
			if (timer_drag == null) {
				freshPDF();
			}
		}
	};
	public String xukuangnode;

}
