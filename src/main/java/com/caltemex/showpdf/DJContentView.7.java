package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	private static int[] $SWITCH_TABLE$com$caltemex$showpdf$PageMode;
	private SrvSealUtil core;
	private int screenW;
	private int screenH;
	private int pageNum;
	private List<PageInfo> pagesinfo;
	private List<ShowPageInfo> showpages;
	private float totalHeight;//所有页面的高度
	private float temphastotalHeight;//已经显示的页面的高度
	private float initalShowHeight;
	private boolean isopened = false;
	private float scale = -1;
	private int currPageNum = 0;
	private boolean allPrepared = true;
	private int pageSplit = 20;// 页面之间的间距，20px
	private float oldx;
	private float oldy;
	private float x;
	private float y;
	private int temphasHeight = 0;
	private float distance = 0;
	private int cancle = 0;//0未，1是

	private boolean isdragpdf = false;
	private boolean ispreparepage = false;//preparepage正在执行
	private Handler myhandler = null;
	private Timer timer_drag;
	private PageMode pageMode = PageMode.MultiPage;
	public boolean left_rigntPage = true;
	private List<Integer> clearPages= new ArrayList<Integer>();
	public boolean zsh_changepagetoken = false;
	private int viewType = 0;//0，是正常页面，第一页在顶部，1是调整视图，最后一页在底部
	private boolean showScroll = false;
	private int scrollState = 0;//0、不显示scroll，1、显示scroll,2、显示scroll中，3释放scroll中
	private boolean stopPrepare = false;
	private Runnable freshRunnable = new Runnable() {
		public void run() {
			//拖动计时器运行时不刷新
			if(timer_drag == null){
				freshPDF();	
			}
		}
	};

	/**
	 * Prepares the current page, the next two and the one before, in that order. A page listed in
	 * clearPages is redrawn once its state is positive and then removed from the list. A page
	 * whose state is not positive is prepared and allPrepared becomes false. cancle, stopPrepare
	 * or a changed page or scale end the pass early.
	 */
	private void preparepage() {
		if (cancle == 1) {
			return;
		}
		// stopPrepare drops all pending refresh requests and reports everything as prepared.
		if (stopPrepare) {
			allPrepared = true;
			clearPages.clear();
			return;
		}
		ispreparepage = true;
		allPrepared = true;
		int now_currPageNum = currPageNum;
		// Current page and scale are snapshotted, scale to three decimals, so each later step can
		// stop when either changes mid-run; allPrepared is then left false.
		int now_scale = (int) (scale * 1000);
		int currnum = currPageNum;
		int iiscurrpage = core.getDraftPageState(core.objID, currnum);
		if(cancle == 1){
			return;
		}
		if (stopPrepare) {
			allPrepared = true;
			clearPages.clear();
			return;
		}
		if(iiscurrpage>0){
			if(clearPages.contains(new Integer(currnum))){
				if(iiscurrpage<2){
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
			int iiscurrpage1 = core.getDraftPageState(core.objID, nextnum);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (stopPrepare) {
				allPrepared = true;
				clearPages.clear();
				return;
			}
			if (iiscurrpage1 > 0) {
				if (clearPages.contains(new Integer(nextnum))) {
					if (iiscurrpage1 < 2) {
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
		int nextnum2 = nextnum + 1;
		if (nextnum2 < pageNum) {
			if (now_currPageNum != currPageNum
					|| now_scale != (int) (scale * 1000)) {
				allPrepared = false;
				return;
			}
			int iiscurrpage2 = core.getDraftPageState(core.objID, nextnum2);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (stopPrepare) {
				allPrepared = true;
				clearPages.clear();
				return;
			}
			if (iiscurrpage2 > 0) {
				if (clearPages.contains(new Integer(nextnum2))) {
					if (iiscurrpage2 < 2) {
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
		// nextnum2 - 3 is the page before the current one; it is only prepared when its state is
		// below 1 and is never refreshed here.
		if (nextnum2 - 3 >= 0) {
			if (now_currPageNum != currPageNum
					|| now_scale != (int) (scale * 1000)) {
				allPrepared = false;
				return;
			}
			int iiscurrpage3 = core.getDraftPageState(core.objID, nextnum2 - 3);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (stopPrepare) {
				allPrepared = true;
				clearPages.clear();
				return;
			}
			if (iiscurrpage3 < 1) {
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
		temphastotalHeight = 0;
		for (int i = 0; i < currPageNum; i++) {
			PageInfo pageinfo = pagesinfo.get(i);
			temphastotalHeight += pageinfo.pageH;
		}
		temphastotalHeight += (pageSplit * currPageNum);
		for (int i = 0; i < showpages.size(); i++) {		
			ShowPageInfo showpageinfo = showpages.get(i);
			// oriy is the part of the page scrolled above the top, so h + oriy counts the page
			// from its top to the bottom of its visible part.
			temphastotalHeight += showpageinfo.h + showpageinfo.oriy;
		}
		temphastotalHeight += (pageSplit * (showpages.size()-1));
	}
	//按当前缩放比例计算所有页面的总高度
	private void computeTotalHeight(){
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
		switch ($SWITCH_TABLE$com$caltemex$showpdf$PageMode()[pageMode.ordinal()]) {
		case 1:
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
		case 2:
			// 纵向连续显示多页，直到填满屏幕
			ShowPageInfo showpageinfo = new ShowPageInfo();	
			showpageinfo.pageIndex = pageindex;
			// Width is capped at the screen width, and orix is pulled back so orix + w never
			// passes the page's right edge.
			showpageinfo.w = pagesinfo.get(pageindex).pageW < screenW ? pagesinfo.get(pageindex).pageW:(float)screenW;
			showpageinfo.orix = showpageinfo.w + orix < pagesinfo.get(pageindex).pageW ? orix : pagesinfo.get(pageindex).pageW - showpageinfo.w;
			showpageinfo.oriy = oriy;
			// Height is clipped to the screen space still free; temphasHeight accumulates across
			// the recursion, so callers reset it to 0 first.
			showpageinfo.h = pagesinfo.get(pageindex).pageH - oriy < screenH - temphasHeight? pagesinfo.get(pageindex).pageH - oriy : screenH - temphasHeight;
			// A page narrower than the screen is centered: pageW 600 on a 1080 screen gives x =
			// 240.
			showpageinfo.x = pagesinfo.get(pageindex).pageW < screenW ? (screenW - pagesinfo.get(pageindex).pageW)/2: 0;
			showpageinfo.y = y;
			temphasHeight = (int) (temphasHeight + (showpageinfo.h + pageSplit));
			showpages.add(showpageinfo);
			// Recurses to the next page, starting at its top, until the screen is filled or the
			// last page is shown.
			if(temphasHeight<screenH && pageindex<pageNum-1){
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
		int index = 0;
		// This local pageNum shadows the page count field and holds a page index throughout this
		// method.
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
		// pdfPoint is taken with the field this.scale, the scale currently drawn, and later
		// multiplied by the parameter scale. This keeps the same document point under screenPoint
		// after zooming. Example: screen y 500, oriy 300 and page y 0 at scale 1 give pdf y 800;
		// at scale 2 that is 1600, so the page is scrolled 1100 down.
		pdfPoint.x = (screenPoint.x + showpages.get(index).orix - showpages.get(index).x)/this.scale;//pdf的缩放位移
		pdfPoint.y = (screenPoint.y + showpages.get(index).oriy - showpages.get(index).y)/this.scale;//pdf的缩放位移
		float drag_xdistance;
		float drag_ydistance;
		float drag_xoffset;
		float drag_yoffset;
		if(pdfPoint.y * scale >= screenPoint.y){
			drag_yoffset = pdfPoint.y * scale - screenPoint.y;
			drag_xdistance = 0;
		}else{
			float temp = pdfPoint.y * scale + 0;
			drag_xdistance = screenPoint.y - temp;
			// A gap no wider than one page split is absorbed, so the page is placed flush with the
			// top.
			if(drag_xdistance <= pageSplit){
				drag_yoffset = 0;
				drag_xdistance = 0;
			}else if(pageNum-1>=0){
				int tempindex = pageNum;
				drag_yoffset = 0;
				drag_xdistance = 0;
				// 向前逐页查找屏幕坐标点所在的页面
				while ((screenPoint.y - temp)>pageSplit && pageNum-1>=0) {
					float templore = temp + pageSplit;//加上页面间距
					pageNum = pageNum-1;
					// pageOriH * scale is used instead of pageH because pageH still holds heights
					// at the old scale.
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
		if(pagesinfo.get(pageNum).pageOriW * scale < screenW){
			drag_xoffset = (screenW - pagesinfo.get(pageNum).pageOriW * scale)/2;	
			drag_ydistance = 0;
		}else {
			drag_ydistance = pdfPoint.x * scale - screenPoint.x;
			drag_xoffset = 0;
		}	
		// In view type 1 no gap is left above the page, and the offset is clamped so the page
		// bottom does not rise above the screen bottom.
		if(viewType==1 && drag_xdistance >0){
			drag_xdistance = 0;
		}else if(viewType==1 && drag_yoffset + screenH > pagesinfo.get(pageNum).pageOriH * scale){
			//底部对齐
			drag_yoffset = pagesinfo.get(pageNum).pageOriH * scale - screenH;
		}
		// Despite their names, slot 0 is the horizontal scroll inside the page, slot 1 the
		// vertical scroll inside the page, slot 2 the left margin that centers a narrow page, and
		// slot 3 the empty gap above the page on screen.
		return new float[]{drag_ydistance,drag_yoffset,drag_xoffset,drag_xdistance
				,(float)pageNum};
	}
	/* 反推算，PDF信息
	 * 参数1，屏幕坐标点
	 * 参数2：缩放比例
	 * 返回值：数组，参数1，2是拖动的位移值，参数3，4调整的偏移量，参数5，页面索引，参数6，7显示的宽和高*/
	public float[] inverseComputeSinglePDF(PointF screenPoint,float scale){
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
		// isdragpdf keeps a nested call from rebuilding showpages while a drag update is running.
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
		// When all pages fit on screen only horizontal dragging applies; the vertical offset
		// stays.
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
				// Upper bound: the drag stops at the initial position, the fling timer is
				// cancelled and the handler gets 10007. The lower bound at totalHeight does the
				// same with 10008.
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
						myhandler.sendEmptyMessage(10007);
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
						// Crossing above the first shown page moves to the previous page with the
						// offset set to its full height, that is, its bottom edge.
						tempdistance = pagesinfo.get(pageindex).pageH;
						moffsetY = tempdistance;
						currPageNum = pageindex;
					}
				}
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
						  myhandler.sendEmptyMessage(10008);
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
					  pageindex = pageindex + 1;
					  currPageNum = pageindex;
					  //设置当前显示的是第几页
					  core.setValue(core.objID, "SET_CURRPDF_PAGE", ""+currPageNum);
					  sendPrepareOrder();
					  moffsetY = 0;
				  }
			  }
			} 
		
		// computeShowPageInfo appends, so the list is emptied before rebuilding.
		if (showpages == null) {
			showpages = new ArrayList<ShowPageInfo>();			
		}else {
			showpages.clear();
		}
		temphasHeight = 0;
		// Pages shorter than the screen in total are centered vertically: totalHeight 1000 on an
		// 1800 screen starts at y 400.
		tempdistance = totalHeight<screenH ? (screenH-totalHeight)/2 : 0;
		computeShowPageInfo(mleft,moffsetY,0,tempdistance,pageindex);
		freshPDF();
		isdragpdf = false;
	}
	//单页模式下pdf的拖拉
	private synchronized void dragPDFSinglePage() {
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
		
		// With left_rigntPage false nothing moves; only the busy flag is reset.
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
			
			// Vertical dragging applies only when the page is taller than the screen; otherwise
			// the page is centered with no offset.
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
							// Clamps the offset so the page bottom does not rise past the screen
							// bottom: pageH 2400 on an 1800 screen allows at most 600.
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
			// computeShowPageInfo appends, so the single shown page is removed before it is
			// rebuilt.
			showpages.clear();
			computeShowPageInfo(top_orix,top_oriy,top_x,top_y,pageindex);
			freshPDF();
		}
		isdragpdf = false;
	}

}
