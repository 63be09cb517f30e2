package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import srvSeal.SrvSealUtil;

/**
 * This view shows the opened document through the core and routes touches by currAction: 0 browse,
 * 1 drag, 2 pinch zoom, 3 erase, 4 write, 5 seal, 6/7 node hit testing, 8 node drag, 9 node
 * resize, 13 rectangle selection, 14 long press, 501 hand seal.
 */
@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	
	/** 核心接口对象 */
	private SrvSealUtil core;
	/** 标识文档是否已经打开 */
	private boolean isopened = false;
	/** 显示的页面 信息 */
	private List<PageInfo> pagesinfo;
	/**
	 * The pages laid out on screen, with screen position, size and pageIndex. The touch code
	 * requires at least one entry.
	 */
	private List<ShowPageInfo> showpages;
	/** 缩放系数 */
	private float scale = -1;
	/** 当前页号 */
	private int currPageNum = 0;
	/** 当前页在showpages集合中的序号 */
	private int showinfotoken = 0;
	/** 上次触摸位置 */
	private int mLastMotionY, mLastMotionX;
	/**屏幕宽度*/
	private int screenW;
	/** 是否允许缩放 */
	public boolean canZoom = true;
	/** 当前动作标识 */
	private int currAction = 0;
	/** 前次动作标识 */
	private int oldCurrAction = 0;
	/** 速度跟踪对象 */
	private VelocityTracker vt;
	/**触摸位置点*/
	private float x,y,oldx,oldy;	
	/**按下时的位置点*/
	private float downx, downy;
	/**触摸时获取的画笔类型 1:手指 2：手写笔 4：Eraser 默认为下列
	   public static final int TOOL_TYPE_UNKNOWN = 0;
	   public static final int TOOL_TYPE_FINGER = 1;
	   public static final int TOOL_TYPE_STYLUS = 2;
	   public static final int TOOL_TYPE_MOUSE = 3;
	   public static final int TOOL_TYPE_ERASER = 4;
	*/
	private int fingerType;
	/**用于外部监听事件*/
	private Handler myhandler = null;
	
	/** 上次移动的纵向距离 */
	private float distance=0;
	
	/** 是否允许手指操作 */
	private boolean allowGesture = true;
	/** 是否允许横向滑动 */
	private boolean allowHorizontalTrunPage = false;
	/** 总页数 */
	private int pageNum;
	/**抬笔后的延迟通知计时器是否在运行*/
	private boolean b_t_hand = false;
	private Timer t_hand;
	/**
	 * Delay in milliseconds before the end of writing is reported.
	 */
	private int up_time_togethand = 500;
	/**是否使用手指书写*/
	private boolean isUseFingerWrite = true;
	/**框选区域*/
	private Rect luruText = new Rect();
	/**是否绘制背景*/
	private boolean isDrawBackgroud = false;
	/**笔迹XUKUANG节点名称*/
	public String xukuangnode;
	/**选择的节点名称，包括屏幕手写*/
	public String currNodeName="";
	private int viewNo;
	/**笔迹XUKUANG绘制标识*/
	private int xukuangDraw = 0;
	/**拖动计时的计数**/
	private int time_dragCount;
	/**缩放时手指指尖之间的距离*/
	private float touchInitialSpacing;
	/**缩放前的scale值*/
	private float touchInitialScale;
	/**响应拖动的计时器**/
	private Timer timer_drag;
	/*** 选中节点改变大小时的边缘值**/
	private int nodeSizeChange = 30;
	
	/**
	 * 元素框选择控制
	 */
	/**元素的属性信息*/
	private String nodeInfos;
	/**元素类型*/
	private int currNodeType;
	/**
	 * The point where a node drag or resize began.
	 */
	private float touchDragStartX, touchDragStartY;
	/**当前用户名称**/
	private String currUserName="";
	/**是否可以编辑文本*/
	public boolean canEditText = false;
	/**是否可以进行文本插入*/
	public boolean canInsertText = true;
	
	/**页面显示模式*/
	private PageMode pageMode = PageMode.MultiPage;
	
	private int oldPage = 0;
	/*
	 * 点击位置的坐标值
	 */
	private int clickPage = 0;
	/**
	 * The rectangle chosen in state 13, in page coordinates.
	 */
	private int clickNodeX = 0;
	private int clickNodeY = 0;
	private int clickNodeWidth = 0;
	private int clickNodeHeight = 0;
	
	private boolean lockScreen = false;
	
	public boolean allzoom = true;
	
	/**是否自动播放语音*/
	private boolean isAutoPlayVoice = false;
	/**语音播放器*/
	private DJMusicPlayer mediaPlayer;
	private String voiceName;
	private static final String JAR_PATH = Environment.getExternalStorageDirectory()+ File.separator + "caltemex" + File.separator;
	/**需要清除缓存池的页面*/
	private List<Integer> clearPages = new ArrayList<Integer>();
	/**
	 *是否可以使用橡皮擦
	 */
	private boolean canUseErase = true;
	
	/**
	 * 权限
	 */
	private int authority = 3;
	
	/**
	 * 是否显示移动过程的滚动条
	 */
	private boolean showScroll = false;
	/**
	 * 滚动条的状态
	 * 0：未开始移动/移动结束
	 * 1：正在移动
	 * 2：移动停止
	 */
	private int scrollState = 0;
	
	/**长按后以虚框方式2标记当前节点*/
	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			isLongPress = true;
			xukuangDraw = 2;
			xukuangnode = currNodeName;
			freshPDF();
		}
	};
	/**长按后以虚框方式1标记当前节点*/
	private Runnable mLongPressRunnableDrag = new Runnable() {
		@Override
		public void run() {
			isLongPress = true;
			xukuangDraw = 1;
			xukuangnode = currNodeName;
			freshPDF();
		}
	};
	/**是否已触发长按*/
	private boolean isLongPress = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A locked view consumes every event, so nothing underneath reacts.
		if(lockScreen)return true;
		
		//三个及以上触摸点时不处理
		int pointcount = event.getPointerCount();

		// Three or more pointers are passed on unhandled.
		if(pointcount>=3)return false;
		
		/******* 判断是否已经打开文档 *******/
		if (!isopened || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 1)  return false;
		
		int action = event.getAction();
		
		//获取笔类型 1:手指 2：手写笔 4：Eraser
		fingerType = event.getToolType(0);

		/** 不允许手势时忽略手指操作 */
		if (!allowGesture && fingerType == 1) return false;
		//不允许使用橡皮擦时,返回false
		if(fingerType == 4 && !canUseErase)return false;
		
		// The previous point is saved before the new one is read, because the scroll code computes
		// distance = y - oldy from this pair.
		oldx=x;oldy=y;
		x = event.getX();
		y = event.getY();
		
			// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for whichever finger caused them.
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
				 	
				 	if(b_t_hand)//延迟绘制前的处理
				 		t_hand.cancel();
				 	
					//优先进行橡皮擦动作
					if(fingerType == 4){
						oldCurrAction = currAction;
						currAction = 3;
					}
					// A stylus that touches down while the pinch state 2 is left over from writing
					// mode goes straight back to writing.
					if(fingerType == 2 && currAction == 2 && oldCurrAction == 4){
						currAction = 4;
						oldCurrAction = 0;
					}
					switch (currAction) {
						case 0:	//浏览状态,开始记录速度
							{
								 if(vt == null)
									  	vt = VelocityTracker.obtain();
								  else
									  	vt.clear();
								  if(vt != null)
										vt.addMovement(event);
									
							}
							break;
				
						case 3:	//手写擦除动作
							//获取触摸点所在的页
							int showpageindex = currPageNum;
							int j = 0;
							// The page test uses strict bounds, so a touch on a page's edge pixel
							// or in a gap matches nothing. The row index then falls back to the
							// last shown page, while the page number stays currPageNum.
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
							
							// The page is selected before its scale, origin, size and screen
							// position are handed to the core, so the pen point maps onto that
							// page.
							core.gotoPage(showpageindex);
							ShowPageInfo sp = showpages.get(j);//获取当前绘制页
							core.setAndroidPageInfoEx(core.objID, scale, scale,(int) sp.orix, (int) sp.oriy, (int) sp.w,(int) sp.h, (int) sp.x, (int) sp.y);
							// As used here, drawPen mode 0 writes, 2 erases and 1 ends a stroke.
							drawPen(x,y,2,0);	
							break;
				
						case 4:	//手写动作
							oldCurrAction = currAction;
							// A stylus always writes. A finger writes only when isUseFingerWrite
							// is set; otherwise it starts velocity tracking for scrolling.
							if(fingerType == 2 || isUseFingerWrite)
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
								if(showpages.size() > 1){
									core.gotoPage(showpageindex1);
								}
								ShowPageInfo sp1 = showpages.get(i);//获取当前绘制页
								core.setAndroidPageInfoEx(core.objID, scale, scale,(int) sp1.orix, (int) sp1.oriy, (int) sp1.w,(int) sp1.h, (int) sp1.x, (int) sp1.y);
								drawPen(x,y,0,getPressure(event));
							}
							//判断是否支持手指作画
							else if(fingerType == 1)
							{
								if (vt == null)
									vt = VelocityTracker.obtain();
								else
									vt.clear();
								if (vt != null)
									vt.addMovement(event);
							}
							break;
				
						case 6:
						case 7:
							oldCurrAction = currAction;
							//判定是否点中节点
							hasNode((int) x, (int) y);
							break;
				
						case 8:	//拖动节点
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
								boolean isCanZoomNode = true;
								if(currNodeType==3){//类型3的节点不可缩放
									isCanZoomNode = false;
								}
								//3、如果当前点在节点右边缘附近 则是缩放
								if(isCanZoomNode&&x >= right-nodeSizeChange && x <= right+nodeSizeChange && y >= top-nodeSizeChange&& y <= bottom+nodeSizeChange && !isHandWrtieNode(currNodeName)){
									core.setNotePosEx(core.objID, currNodeName,left, top, right, bottom, 1);
									currAction = 9;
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
							
						case 13:
							isDrawBackgroud = true;
							luruText.left = (int)x;
							luruText.top = (int)y;
							break;
						case 14://初始化长按时间
							//获取触摸点所在的页
							int showpageindex2 = currPageNum;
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
								// Page indices from hitTest are zero-based and node names are
								// one-based, so field 3 = 0 gives a name starting "Page1.".
								String nodename = "Page"+(Integer.parseInt(nodeinfo[3])+1)+"."+nodeinfo[0];
								String authorid = core.getValueEx(core.objID, nodename, 21,"",0,"");
									// Only a node whose value 21 equals currUserName arms the
									// long-press runnable. Any other touch drops the selection and
									// returns at once.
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
						
						// Page changes are reported once per change, compared with the page seen
						// on the previous move.
						if(myhandler != null && currPageNum != oldPage){
							oldPage = currPageNum;
							//通知页面改变
							myhandler.sendEmptyMessage(10006);
						}
			
						switch (currAction) {
							case 0:
				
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
							case 1:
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
							case 2://双指缩放
								if (clearPages.size() > 0) {
									clearPages.clear();
								}
								if(pointcount == 2 && pageMode == PageMode.MultiPage){
									zoomPDF(true, event);
									break;
								}
								if(pointcount == 2 && pageMode == PageMode.SinglePage){
									zoomPDFSinglePDF(true, event);
								}
								break;
							case 3://擦除
								drawPen(x, y, 2, getPressure(event));
								break;
							case 4:
								
								if(fingerType == 2)  //手写笔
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
							case 6:
							case 7:
								// Movement matters only for a selected type-10 node after
								// isLongPress is set. Drift of 20 px or less on both axes counts
								// as jitter.
								if(currNodeName.equals("") || currNodeType != 10 || !isLongPress)break;
				
								//x、y偏移都不超过20 不算移动
								if(Math.abs((mLastMotionX - x))<= 20 && Math.abs((mLastMotionY - y)) <=20)
									break;

								//移动超过20像素 取消长按
								removeCallbacks(mLongPressRunnable);
								removeCallbacks(mLongPressRunnableDrag);

								break;
							case 8: //对节点进行拖动
								if(!TextUtils.isEmpty(nodeInfos)){
									dragNode(event, nodeInfos.split(";"));
								}
								break;
							case 9:
								zoomNode(event, nodeInfos.split(";"),currNodeType);
								break;
				
							case 13:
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
						
						case 0:
				
							float deltaX1=x-downx;
							float deltaY1=y-downy;
							
							// A swipe counts as a page turn when it moves more than half the
							// screen width sideways and no more than 200 px vertically; on a 1080
							// px screen that is over 540 px. Moving right goes back a page.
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
											String temp = core.getValueEx(core.objID, voiceinfo[0],54,"",0,"");
											// The extracted file keeps only the last path segment
											// of value 54 and is written under JAR_PATH.
											String[] temps = temp.split(File.separator);
											voiceName = temps[temps.length-1];
											saveTo(getAttachDataByName(voiceinfo[0]), JAR_PATH + voiceName);
											if(mediaPlayer == null){
												initMediaPlayer();
											}
											// Playback failures are only logged; the touch still
											// counts as handled.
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
						case 1:
							if (pageMode == PageMode.SinglePage) {
								dragPDFSinglePageUp();
								freshPDF();
							}
							break;
						// oldCurrAction comes from the last ACTION_DOWN that saved it, not from
						// the start of the zoom. When it is 6, state 2 is kept.
						case 2://缩放结束,恢复前次动作
							if(oldCurrAction != 6){
								currAction = oldCurrAction;
							}
							oldCurrAction = 0;
							break;
						case 3://擦除结束
							drawPen(x, y, 1, 0);
							// Only the eraser tool restores the earlier action; erasing with
							// another tool stays in mode 3.
							if(fingerType == 4){
								currAction = oldCurrAction;
								oldCurrAction = 0;
							}
							break;
						
						case 4:
							if(fingerType == 2 || isUseFingerWrite)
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
							// Each pen-up restarts the notice timer, so the message with what =
							// viewNo is sent only when no new stroke follows within
							// up_time_togethand ms. With the default of 500, two strokes 300 ms
							// apart send one message. ACTION_DOWN also cancels a pending timer
							// through b_t_hand.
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
						// A seal is placed once, and the view then returns to browsing. The result
						// goes out as message 10010 with the value in arg1.
						case 5:// 在点的位置盖章
							int newscale = addSeal(x,y);
							if(myhandler != null){
								Message msg = new Message();
								msg.what = 10010;
								msg.arg1 = newscale;
								//通知盖章结果
								myhandler.sendMessage(msg);
							}
				
							currAction = 0;
							freshPDF();
							break;
						case 6:
						case 7:
							return hasNodeUp();
						// After a node drag or resize, the view returns to 7 if selection began in
						// 6. The node is deselected, and text editing and insertion are switched
						// off.
						case 8:
						case 9:
							xukuangDraw = 0;
							if(oldCurrAction == 6){
								currAction  = 7;
							}else{
								currAction = oldCurrAction;
							}
							oldCurrAction = 0;
							this.canInsertText = false;
							this.canEditText = false;
							this.currNodeName = "";
							freshPDF();
							break;
						case 14:
							//取消长按
							removeCallbacks(mLongPressRunnableDel);
							break;
						case 13:
				
							isDrawBackgroud = false;
							luruText.right = (int) x;
							luruText.bottom = (int) y;
				
							// Both corners are converted to page coordinates, and the page is
							// taken from the start corner. Corners (100,200) and (300,260) give
							// width 200 and height 60. Dragging up or left gives negative sizes.
							int[] pointxy = getPageXY(luruText.left, luruText.top);
							int[] widthheight = getPageXY(luruText.right, luruText.bottom);
				
							clickPage = calculateClickPage(luruText.left, luruText.top);
							clickNodeX = pointxy[0];
							clickNodeY = pointxy[1];
							clickNodeWidth = widthheight[0] - pointxy[0];
							clickNodeHeight = widthheight[1] - pointxy[1];
							freshPDF();
							break;
						// Placing a hand seal then resets the same way as cases 8 and 9.
						case 501:// 在点的位置盖手写章
							int newhandscale = addHandSeal(x,y);
							if(myhandler != null){
								Message msg = new Message();
								msg.what = 10010;
								msg.arg1 = newhandscale;
								//通知盖章结果
								myhandler.sendMessage(msg);
							}
				
							
							currAction = 0;
							freshPDF();
							xukuangDraw = 0;
							if(oldCurrAction == 6){
								currAction  = 7;
							}else{
								currAction = oldCurrAction;
							}
							oldCurrAction = 0;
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
					if(pointcount == 2 && canZoom && currAction != 6 && currAction != 7
							&& currAction != 8 && currAction != 9 && allzoom){
						currAction = 2;
						touchInitialSpacing = spacing(event);
						touchInitialScale = scale;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Cached pages are cleared only when a finger lifts during a zoom.
					if(currAction != 2)break;
					sendClearPageOrderToSoThread();
					break;
				default:
					break;
			}
			return true;
	}
}
