package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import srvSeal.SrvSealUtil;

/**
 * Surface view that shows document pages through the SrvSealUtil core and lets annotation notes be
 * dragged and resized.
 */
@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback{
	
	/**
	 * Directory under external storage from which voice files are deleted after playback.
	 */
	private static final String JAR_PATH = Environment.getExternalStorageDirectory()+File.separator+"caltemex"+File.separator;
	private SrvSealUtil core;           //核心解析
	private List<ShowPageInfo> showpages;    
	private float scale = -1f;
	private float touchDragStartX;
	private float touchDragStartY;
	private int screenW;
	private int screenH;
	private float x;
	private float y;
	/**
	 * Minimum note width that zoomNode applies when drawType is 10.
	 */
	private int defalutNodeW = 200;
	
	private int currAction = 0;
	
	private DJMusicPlayer mediaPlayer;
	private String voiceName;
	
	private List<Integer> clearPages = new ArrayList<Integer>();

	/**
	 * 拖拽批注节点
	 */
	private void dragNode(MotionEvent event, String[] cords){
		float gapX = event.getX() - this.touchDragStartX;
		float gapY = event.getY() - this.touchDragStartY;
		// The note moves by the touch delta since the drag started, cast to whole pixels.
		int newLeft = Integer.parseInt(cords[4]) + (int)gapX;
		int newTop = Integer.parseInt(cords[5]) + (int)gapY;
		
		// 右、下坐标只做解析，移动时宽高传0
		Integer.parseInt(cords[6]);
		Integer.parseInt(cords[7]);
	
		int page = Integer.parseInt(cords[3]);
		// The page's layout is passed to the core before the note is moved. If no shown page has
		// this index, no layout is passed and the move still runs.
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
		
		// The resize keeps left and top fixed and applies only while width and height stay
		// positive. Otherwise the note keeps its size, but the view still refreshes.
		if(newBottom > Top && newRight > Left){
			// For drawType 10 the width is held at no less than defalutNodeW. Left = 100 with
			// newRight = 250 gives width 150, so right becomes 300.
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
	
	
	private void sendClearPageOrderToSoThread(){
		if(clearPages.size()>0){
			clearPages.clear();
		}
		// Rebuilds the list with the index of every shown page before sending the prepare order.
		// With no shown pages the list ends empty.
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
		// Points on the rect's edge count as inside.
		boolean myInnerIsCriPoint = isInnerPoint(rect,point1);      // 第一个点在rect内
		boolean otherInnerIsCriPoint = isInnerPoint(rect, point2);  // 第二个点在rect内

		// Both points inside or both outside gives 0.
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

			// The third value is the mean of the x and y arguments, which shadow the fields; x = 4
			// and y = 6 give 5.
			float baseWidth = (x + y) / 2;

			return new float[] { intersectionPoint.x, intersectionPoint.y,
					baseWidth };
		}else
		{
			return null;
		}
	}
	
	/**
	 * Returns nine floats: four points as x,y pairs in slots 0-7, and slot 8 copied from
	 * pdfIntersectPoints[2]. With lineType 1 the points step from rect_aimLoc toward the
	 * intersection, and the fourth equals it. Otherwise they step from the intersection toward
	 * rect_aimLoc. For aim (0,0), intersection (8,4) and lineType 1, the step is (2,1), giving
	 * (2,1), (4,2), (6,3), (8,4). Returns null when pdfIntersectPoints is null.
	 */
	private float[] getThreePoints(RectF rect,PointF rect_aimLoc,float[] pdfIntersectPoints,int lineType)
	{
		if(pdfIntersectPoints == null)
		{
			return null;
		}
		
		float x,y;
		float[] numList = new float[9]; 
		// Slots left at -999 mark missing points. They stay at -999 when the intersection equals
		// rect_aimLoc.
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
				// b is the y-intercept of segment 2's line. For A(0,1) and B(2,5), k = 2 and b =
				// (2*1 - 0*5)/2 = 1.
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
		double max_x, max_y, min_x, min_y;

		max_x = lineSegmentPoint1.x > lineSegmentPoint2.x ? lineSegmentPoint1.x : lineSegmentPoint2.x;
		min_x = lineSegmentPoint1.x > lineSegmentPoint2.x ? lineSegmentPoint2.x : lineSegmentPoint1.x;
		max_y = lineSegmentPoint1.y > lineSegmentPoint2.y ? lineSegmentPoint1.y : lineSegmentPoint2.y;
		min_y = lineSegmentPoint1.y > lineSegmentPoint2.y ? lineSegmentPoint2.y : lineSegmentPoint1.y;

		// Only the bounding box is checked, so the point is expected to lie on the segment's line
		// already.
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

		// Same inclusive bounding-box test as pointInLinesegments.
		return point.x >= min_x && point.x <= max_x && point.y >= min_y && point.y <= max_y;
	}
	
	/**
	 * 点击屏幕操作，返回屏幕所显示页中序号
	 * @param downX  点击x坐标
	 * @param downY  点击y坐标
	 * @return  该页号为0的话，说明点击的地方不正确
	 */
	private int calculateClickPage(int downX,int downY){
		// 0 is returned only for a null or empty list; otherwise the loop always returns a page
		// index.
		if(showpages == null || showpages.size() <= 0){
			return 0;
		}
		
		for(int i = 0;i<showpages.size();i++){
			
			if(i == showpages.size()-1){
				return showpages.get(i).pageIndex;
			}
			
			// Assumes showpages is ordered by ascending y. A tap above the first page, or exactly
			// on a page top, matches no gap and falls through to the last page.
			if(showpages.get(i).y<downY && downY< showpages.get(i+1).y ){
				return showpages.get(i).pageIndex;
			}
		}
		return 0;
	}

	
	private boolean saveTo(byte[] data,String pathStr){
		try {
			File mfile = new File(pathStr);
			// Any existing file is overwritten. Any exception is logged and reported as false.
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
	 * Creates the directory and file when missing, then appends the data. Returns false if the
	 * file cannot be created or written.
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
	
	
	private void initMediaPlayer(){
		mediaPlayer = new DJMusicPlayer(){
			@Override
			public void operationAfterPlay() {
				super.operationAfterPlay();
				// voiceName is read when playback ends or fails, so the file deleted is whatever
				// name it holds at that moment.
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
		
		// Null or empty names return false without querying the core.
		if(TextUtils.isEmpty(node)){
			return false;
		}
		// The returned string must parse as an int, or NumberFormatException is thrown. Bit 0x1000
		// (4096) alone decides the result.
		String temp = core.getValueEx(core.objID, node,50, "", 0, "");
		int tempValue = Integer.parseInt(temp);
		
		int typevalue = tempValue & 0x1000;
		
		return typevalue == 4096;
	}
	
	public int dateCalculate(String start,String end){
		// Both strings must be eight characters in yyyyMMdd form; any other length yields -1.
		if (start.length() != 8||end.length() != 8) {
			return -1;
		}
		
		// The parser is lenient by default, so out-of-range months or days roll over instead of
		// failing.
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
			// The count includes both ends: the same day gives 1 and the next day gives 2. An end
			// before the start gives -1.
			return (int) (float) (gap / (1000 * 24 * 60 * 60)) + 1;
		}else{
			return -1;
		}
	}
	
	/**
	 * Expects an eight-digit yyyyMMdd string and writes each part in Chinese numerals followed by
	 * 年, 月 and 日.
	 */
	public String dateTransform(String date){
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
			boolean isZere = temp == 0 ? true : false;

			// A zero that follows another zero is dropped, so a run of zeros in the year prints as
			// one 〇.
			if (isZere) {
				if ('0' == yearChars[i - 1]) {

				} else {
					sb.append(initWords[temp]);
				}
			} else {
				sb.append(initWords[temp]);
			}
		}
		sb.append("年");

		for (int i = 0; i < monthChars.length; i++) {
			int temp = Integer.parseInt(monthChars[i] + "");
			boolean isZere = temp == 0 ? true : false;

			// A tens digit of 0 is omitted and 1 prints as 十, so "05" gives 五 and "12" gives 十二.
			if (i == 0) {

				if (isZere) {
					sb.append("");
				} else {
					sb.append(initWords[10]);
				}

			} else {
				sb.append(initWords[temp]);
			}

		}
		sb.append("月");

		for (int i = 0; i < dateChars.length; i++) {
			int temp = Integer.parseInt(dateChars[i] + "");
			boolean isZere = temp == 0 ? true : false;

			// A tens digit of 0 is omitted, 1 prints as 十, and 2 or 3 prints as that numeral plus
			// 十; "25" gives 二十五.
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

			} else {
				sb.append(initWords[temp]);
			}

		}
		sb.append("日");

		return sb.toString();
	}	
}
