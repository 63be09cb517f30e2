package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;
import srvSeal.SrvSealUtil;

/*
 * 显示控件视图，为图综库提供绘图的场所
 */
@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {

	private boolean isopened = false;//标记pdf文档是否被打开
	/**
	 * Starts at -1 until a scale is set.
	 */
	private float scale = -1;//标识显示缩放比率
	private int screenW;//屏幕的宽度，主要用于可视范围对图片缩放参考
	private int screenH;//屏幕的高度，主要用于可视范围对图片缩放参考
	private List<ShowPageInfo> showpages; //保存即将显示在界面上页码信息
	private int currPageNum = 0;//当前页码
	private List<PageInfo> pagesinfo; //保存pdf文档所有页码的宽高信息	
	/**
	 * Used both as the gap and as the stroke width of separator lines.
	 */
	private int pageSplit = 20;//页间距
	private int pageSplitColor = Color.GRAY;//页面分割线颜色
	private float oldy;
	private float downx;//手指按下时的x坐标
	private float x;//手指当前x坐标
	private float y;//手指当前y坐标
	private float totalHeight;//所有页面高的总和
	private float temphastotalHeight;//已滚动过的高度
	private int temphasHeight =0;//中间值 累加高度
	
	/**绘图用的SurfaceHolder*/
	private SurfaceHolder holder;
	
	/**单页缩放比率，供缩放控件使用*/
	private float minzoom;//最小
	private float maxzoom = 4;//最大
	
	/**双指缩放开始时的间距与比率*/
	private float touchInitialSpacing;
	private float touchInitialScale;
	
	/** 记录当前手势操作*/
	private int currAction = MotionEvent.ACTION_DOWN;
	/**是否绘制标识页码控件*/
	public boolean needDrawPageNum = true;
	/**是否绘制录入区域边框*/
	private boolean isDrawBackgroud = false;
	/**缓冲区背景色*/
	private int backgroundColor = Color.GRAY;
	
	/**图综SDK接口*/
	private SrvSealUtil core;
	private Bitmap bitmap; //保存绘制SDK返回图片的缓冲区
	
	/**pdf文档的总页数*/
	private int pageNum;
	
	/**取消绘图标记*/
	private int cancle = 0;
	/**
	 * draw sets this to 1 and clears it when done.
	 */
	private int busy = 0;//标记控件绘图是否在忙
	
	/**标记正在绘图，防止重入*/
	private boolean isdrawing = false;
	/**是否绘制超写提示文字*/
	private boolean isChaoxie = false;
	private String chaoxieContent="";
	
	/**由外部设置背景图*/
	private boolean isSetbackGround = false;
	private Bitmap background = null;
	
	private Handler myhandler = null;
	
	/**控制框批绘图*/
	private Rect luruText = new Rect();//保存手势输入批注区域位置
	private int xukuangDraw = 0;//记录绘制批注类型
	public String xukuangnode;
	public int xukuangColor = Color.BLUE;//框批框的颜色

	private int nodeSizeChange = 30;
	
	private PageMode pageMode = PageMode.MultiPage;//默认显示模式
	
	public boolean left_rigntPage = true;//控制单页时，翻页方向
	
	/**是否透明显示*/
	private boolean isAlpha = false;
	/**定义颜色透明色 提供绘图全局参考*/
	private Boolean isTransparentPen = true;
	private int alpha = 75;
	
	/**绘制缓冲图所用画笔*/
	private Paint clfPaint = null;

	public boolean zsh_changepagetoken = false;//到达首尾页时仍通知外部翻页

	private boolean showScroll=false;//是否显示滚动条
	/**
	 * The scrollbar is drawn only when this is 1.
	 */
	private int scrollState=0;
	
	/**
	 * 单页页面翻页操作
	 */
	private void dragPDFSinglePageUp() {
		if(!this.left_rigntPage)//非左右翻页模式时不处理
			return;
		
		// A third of the screen width, e.g. 360 for a 1080 wide screen.
		float changePage_X = this.screenW/3.0f;
		
		float pageW2CompareW = changePage_X;/**页面比屏幕窄时的比较阈值*/
		
		if(this.pagesinfo.get(this.currPageNum).pageW < this.screenW){
			// For a page narrower than the screen the threshold shrinks by the slack, e.g. screenW
			// 1080 and pageW 900 give 900-1080+360 = 180.
			pageW2CompareW = this.pagesinfo.get(this.currPageNum).pageW - this.screenW + changePage_X;
		}
		
		if(this.downx-this.x>0){/**左滑下翻页*/
			// Turns forward only when the page's left edge sits at screen x 0 and more than a
			// third of a screen of source lies to its left. The free width must also exceed the
			// threshold, and a next page must exist.
			if(this.showpages.get(0).x==0 && this.showpages.get(0).orix > changePage_X &&
					(this.screenW-this.showpages.get(0).w) > pageW2CompareW && (this.currPageNum+1)<=this.pageNum-1){
				changePage(1);//下一页
				if(this.myhandler != null){
					Message msg = myhandler.obtainMessage();
					msg.what = 10005;
					msg.arg1 = this.currPageNum;
					myhandler.sendMessage(msg);
				}
				}else{
					// At the last page this still reports when zsh_changepagetoken is set, with
					// arg1 one past the last index.
					if(this.zsh_changepagetoken && this.showpages.get(0).x==0 && this.showpages.get(0).orix > changePage_X &&
							(this.screenW-this.showpages.get(0).w) > pageW2CompareW && (this.currPageNum+1)>this.pageNum-1 && this.myhandler != null){
						Message msg = myhandler.obtainMessage();
						msg.what = 10005;
						msg.arg1 = this.currPageNum+1;
						myhandler.sendMessage(msg);
					}
					
					// Otherwise snaps to the right end of the current page: orix = pageW -
					// screenW, floored at 0.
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
			// Turns back only when the source left edge is shown and the page's right edge meets
			// the screen's right edge.
			if(this.showpages.get(0).orix==0 && 
					(this.showpages.get(0).x+this.showpages.get(0).w)==this.screenW && 
					(this.screenW-this.showpages.get(0).w) > pageW2CompareW
					&& (this.currPageNum-1)>=0){
					changePage(-1);
					
					if(this.myhandler != null){
						Message msg = myhandler.obtainMessage();
						msg.what = 10005;
						msg.arg1 = this.currPageNum;
						myhandler.sendMessage(msg);
					}
				}else{
					if(this.zsh_changepagetoken && this.showpages.get(0).orix==0 && 
							(this.showpages.get(0).x+this.showpages.get(0).w)==this.screenW && 
							(this.screenW-this.showpages.get(0).w) > pageW2CompareW && (this.currPageNum-1)<0 && this.myhandler != null){
						Message msg = myhandler.obtainMessage();
						msg.what = 10005;
						// At the first page arg1 is -1.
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
						// A page narrower than the screen is placed so its right edge meets the
						// screen's right edge. Wider pages start at x 0.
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
		// A pending cancel clears busy and skips the gesture.
		if(this.cancle==1){
			this.busy = 0;
			return;
		}
		
		// A current scale outside [minzoom, maxzoom] ignores the gesture. The new value itself is
		// clamped below.
		if(this.scale>this.maxzoom)
			return;
		else if(this.scale<this.minzoom)
			return;
		
		/**计算缩放比率*/
		float scaleV = spacing(event) / touchInitialSpacing;
		
		// Example: initial spacing 200, current spacing 300 and initial scale 1.2 give 1.8.
		// touchInitialSpacing must be nonzero.
		float newDist = this.touchInitialScale*scaleV;
		
		if (newDist > this.maxzoom) {
			newDist = this.maxzoom;
		} else if(newDist<this.minzoom){
			newDist = this.minzoom;
		}
		
		PointF tempPointF = new PointF();
		// The midpoint of the first two pointers anchors the zoom, so the event needs at least two
		// pointers.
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
		
		// The scroll accumulators restart from zero before computeShowPageInfo and
		// computeHasHeight rebuild them.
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
		// On null the zoom is dropped and scale stays unchanged.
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
		// Entries 5 and 6 carry the visible width and height. The single entry always shows
		// currPageNum.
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
		// Posts only a canvas that was actually locked.
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * 屏幕输出提示信息
	 */
	private void drawText(String showtext,SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();//锁定画布
		synchronized (holder) {
			// Returns while nothing is locked, so no unlock is owed.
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
				// Reuses the last rendered buffer, shifted by the finger's y travel, so dragging
				// needs no re-render.
				canvas.drawBitmap(bitmap, 0, y-oldy, clfPaint);
															
				Paint p = new Paint();
				p.setStrokeWidth(pageSplit);
				p.setColor(Color.GRAY);
				for(int i=0;i<this.showpages.size();i++){
					ShowPageInfo showpageinfo = this.showpages.get(i);
					// Separators are drawn only for pages ending above the screen bottom.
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
		// Returns without touching busy, so a running draw keeps its busy mark.
		if(this.isdrawing)
			return;

		/**标记绘图忙*/
		this.busy = 1;

		// With nothing to render, busy is cleared and the surface is left as it was.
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
		 
		 if(this.isAlpha && !this.isTransparentPen)
			 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		 else
			 canvas.drawColor(this.backgroundColor);
		// Declared outside the loop. If getDraftPageState throws, the page is judged by the
		// previous page's state, or by 0 for the first.
		int isPage = 0;
		for (int i = 0; i < showpages.size();) {
			
			// Checked per page so a cancel can stop a long render. Both flags must be cleared on
			// every exit.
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
				if(showpageinfo.orix <0)
					showpageinfo.orix = 0;
				
				// Only orix is clamped above. A page with negative oriy is left undrawn in the
				// buffer.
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
			
					core.drawDraftPageEx(core.objID, (int)showpageinfo.x, (int)showpageinfo.y);
				}			
			} else {
				/**页面数据未准备好，通知SDK准备*/
				sendPrepareOrder();
				
				paint.setColor(Color.WHITE);
				// The placeholder fills from the page's top-left corner to the screen's
				// bottom-right corner.
				canvas.drawRect(showpageinfo.x, showpageinfo.y, 
						screenW, screenH, paint);
				
				/**文本显示*/
				Paint textpaint = new Paint();
				textpaint.setTextAlign(Paint.Align.CENTER);//设置文字的对齐方向
				textpaint.setAlpha(100);
				textpaint.setTextSize(60);
				// Example: screenH 1920 and a page top of 400 put the text at y 760.
				canvas.drawText("正在渲染", canvas.getWidth()/2, (this.screenH-showpageinfo.y)/2.0f, textpaint);
			}
			
			/**多页有分割线*/
			if(((showpageinfo.y + showpageinfo.h)<this.screenH) && (showpageinfo.pageIndex<this.pageNum-1)){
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
		
		// Every divisor used by drawScroll is checked positive here.
		if(this.showScroll && this.scrollState==1 && this.screenW>0 && this.screenH>0 && totalHeight>0 && temphastotalHeight>0)
			drawScroll();
		
		// Reused for the surface canvas so that finally unlocks only what was locked.
		canvas = null;
		try {
			canvas = holder.lockCanvas();//锁定画布
			synchronized (holder) {
				if (canvas != null) 
				{		
					// Repaints the whole buffer, over the pages just drawn, with white and the
					// background scaled to screen width. For example, screenW 1080 and a
					// background width of 540 give factor 2.
					if(this.isSetbackGround && this.background != null){
						/**清除背景背景色为透明色 之后由外部背景 底*/
						core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
						
						/**按屏幕宽度缩放背景图*/
						Matrix matrix = new Matrix();
						Canvas cas = new Canvas(bitmap);
						float p = this.screenW * 1.0f / background.getWidth();
						matrix.setScale(p, p);
						cas.drawColor(Color.WHITE);
						cas.drawBitmap(background, matrix, null);
											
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
						// With a transparent pen the surface stays clear. Otherwise translucent
						// white is laid under the buffer.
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
				// busy and isdrawing are reset even when drawing throws.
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
		String dx = core.getValueEx(core.objID,node, 8, "", 0, "");
		String dy = core.getValueEx(core.objID,node, 9, "", 0, "");
		String dw = core.getValueEx(core.objID,node, 6, "", 0, "");
		String dh = core.getValueEx(core.objID,node, 7, "", 0, "");
		String strPageNum = core.getValueEx(core.objID, node, 20, "", 0, "");
		// Each reply must be a decimal integer, or parseInt throws NumberFormatException.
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
		// In single-page mode a page smaller than the screen shifts both corners by half the
		// slack, e.g. (1080-900)/2 = 90. The page size comes from currPageNum, not from pagenum.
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
		// Draws into the buffer. The surface shows it only after draw posts the buffer.
		Canvas canvas = new Canvas(bitmap);
		Paint p;
		p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setAlpha(125);
		// setColor replaces the alpha set just above with that of xukuangColor.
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
			// The end marker is a circle of radius nodeSizeChange around the bottom-right corner,
			// 60 px across with the default of 30.
			rectf.left=r-this.nodeSizeChange;
			rectf.top=b-this.nodeSizeChange;
			rectf.right=r+this.nodeSizeChange;
			rectf.bottom=b+this.nodeSizeChange;
			canvas.drawOval(rectf, p);
		}
		
		if(this.currAction == 11){
			/**在父节点框批右侧画一条线*/
			String xukuangfather=core.getValueEx(core.objID, this.xukuangnode,
					120, "", 0,"");
			// A reply starting with "errorcode" means there is no parent, and nothing is drawn.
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
				// The line runs 10 px right of the parent's right edge.
				canvas.drawLine(fxy[0]+10, fxy[1], (fafterxy[0]+10), fafterxy[1], p);//一条线
			}

		}
	}
	
}
