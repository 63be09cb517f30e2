package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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
import java.util.List;
import java.util.Map;
import java.util.UUID;

import srvSeal.Base64;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback{
	 
	private SrvSealUtil core;
	
	private SurfaceHolder holder = null;
	private Bitmap bitmap;
	
	private float minzoom;
	private float scale = -1;
	private float maxzoom = 4;
	
	private boolean allowGesture = true;
	private int viewNo;

	private int currAction = 0;
	private int oldCurrAction = 0;
	
	private int busy = 0;// 为1时说明有异步操作动作还没完成，此时不允许再执行有异步操作的动作
	private boolean iswait = false;
	
	private boolean isChaoxie = false;
	private String chaoxieContent = "";
	private int defalutNodeW = 200, defalutNodeH=100, defalutNodeHMax = 280;// 插入批注时默认的宽度，高度文，默认的高度最大值
	
	// 当前选中节点
	public String xukuangnode;
	public String currNodeName = "";
	private int xukuangDraw = 0;// 节点选中绘制状态，0为未选中
	private boolean lockScreen = false;
	private boolean stopPrepare = false;
	
	/**
	 * 插入批注，宽高不足默认值时按默认值处理（默认值按793x1123的页面换算到50000的坐标）
	 */
	public int insertNote(String nodeName, int nodeType, int pageIndex, int x, int y, int w, int h){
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
		int left = x <= 10 ? 10 : x;
		int top = y - 700;
		int noteWidth = w == 0 ? 8000 : width;
		int noteHeight = h == 0 ? 1500 : (y + height >= 49990 ? 49990 - y : height);
		return core.insertNote(core.objID, nodeName, nodeType, pageIndex, left, top, noteWidth, noteHeight);
	}
	
	/** 按指定宽高插入批注 */
	public int insertNoteByWH(String nodeName, int nodeType, int pageIndex, int x, int y, int w, int h){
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
	
	public int setCurrAction(int currAction){
		this.currAction = currAction;
		this.oldCurrAction = 0;
		// 除6、7外的动作都解除锁屏
		if(currAction != 6 && currAction != 7){
			this.lockScreen = false;
		}
		if(currAction == 0 && (xukuangDraw == 1 || xukuangDraw == 2)){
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
		int ret = core.setValue(core.objID,xpath,value);
		return ret;
	}
	
	/**
	 * 对多个元素的属性赋值
	 * @param data：元素的xpath与属性值的对应表
	 */
	public int setModelData(Map<String,String> data){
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
		int ret = core.setValueEx(core.objID,xpath, type, pos, value);
		return ret;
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
		String retStr=getValueEx(xpath, 3, "", 0, "");
		int res = Integer.parseInt(retStr);
		return res;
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
		String retStr=getValueEx(xpath, 2, "", 0, "");
		return retStr;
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
		int res = setValueEx(xpath, 3, index, "");
		return res;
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
	
	private void writeWord(FileOutputStream stream,int value) throws IOException {
		stream.write(new byte[] {});
	}

	private void writeDword(FileOutputStream stream,long value) throws IOException {
		stream.write(new byte[] {});
	}

	private void writeLong(FileOutputStream stream,long value) throws IOException {
		stream.write(new byte[] {});
	}
	
	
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
			
			writeWord(stream,0x4D42);
			writeDword(stream,size);
			writeWord(stream,0);
			writeWord(stream,0);
			writeDword(stream,54);
			writeDword(stream,40);
			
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
				if(color == Color.WHITE ||colorInRange(color)){
					map.setPixel(i, j, 0x00FFFFFF);
				}
			}
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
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
				xright-xleft, ybottom-ytop);
		
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        activite.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] bitmapBytes = baos.toByteArray();
        this.busy = 0;// 复位异步状态
        return Base64.encodeToString(bitmapBytes);
	}
	//并且移除空白
	public String getNoPicPngBase64(boolean isC) {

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
			Bitmap map = bitmap.copy(Bitmap.Config.ARGB_8888, true);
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
	
	public Bitmap getcurrSmallBitmap(int showwidth, int showheight) {
		this.core.setValue(this.core.objID, "SET_DRAWPAGE_CLEARBK", "1");
		this.core.drawAndroidPage(this.core.objID);
		return zoomBitmap(bitmap, showwidth,showheight);
	}
	
	//并且移除空白
	private Bitmap zoomBitmap(Bitmap tempMap, int showwidth, int showheight) {
		// 这里是裁剪 同时 去除白色的区域
		int xleft = 0, xright = 0, yleft = 0, yright = 0;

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
		return this.core.getNoteNum(this.core.objID, -1, flag);
	}
	
	/** @param index：索引，从0开始
	 *  @param flag：节点类型标志
	 */
	public String getNoteByIndex(int index, int flag) {
		return this.core.getNoteByIndex(this.core.objID, index, flag);
	}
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
		String users = "NOT_INIT";
		List<String> list = new ArrayList<String>();
		
		while(!TextUtils.isEmpty(users) && !users.startsWith("errorcode")){
			users = getNoteByIndex(currIndex++, 2);// 获取所有节点
			if(!TextUtils.isEmpty(users) && !users.startsWith("errorcode")){
				String belong = this.core.getValueEx(this.core.objID, users, 21, "", 0, "");
				if(TextUtils.isEmpty(owner)){
					// 不允许添加系统自动节点
					if(!"sys_admin".equals(belong)){// 这个地方要过滤掉系统自动添加的节点
						String value = this.core.getValueEx(this.core.objID, users, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(users);
						}
					}
				}else{
					if(owner.equals(belong)){	
						String value = this.core.getValueEx(this.core.objID, users, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(users);
						}
					}
				}
			}	
		}
		return list;
	}
	
	public List<String> getHandNodeNames(String owner){
		if(!TextUtils.isEmpty(owner)){
			if("sys_admin".equals(owner)){// 系统自动，不添加任何节点
				return null;
			}
		}
		int currIndex = 0;
		String users = "NOT_INIT";
		List<String> list = new ArrayList<String>();
		while(!TextUtils.isEmpty(users) && !users.startsWith("errorcode")){
			users = getNoteByIndex(currIndex++, 10);// 获取所有节点
			if(!TextUtils.isEmpty(users) && !users.startsWith("errorcode")){
				String belong = this.core.getValueEx(this.core.objID, users, 21, "", 0, "");
				if(TextUtils.isEmpty(owner)){
					// 不允许添加系统自动节点
					if(!"sys_admin".equals(belong)){// 这个地方要过滤掉系统自动添加的节点
						String value = this.core.getValueEx(this.core.objID, users, 2, "", 0, "");
						if(value.startsWith("errorcode")){
							list.add(users);
						}
					}
				}else{
					if(owner.equals(belong)){	
						String value = this.core.getValueEx(this.core.objID, users, 2, "", 0, "");
						if(value.startsWith("errorcode")){
							list.add(users);
						}
					}
				}
			}	
		}
		return list;
	}
	
	public List<String> getEditNodeNames(String owner){
		int currIndex = 0;
		String users = "NOT_INIT";
		List<String> list = new ArrayList<String>();
		while(!TextUtils.isEmpty(users) && !users.startsWith("errorcode")){
			users = getNoteByIndex(currIndex++, 10);// 获取所有节点
			if(!TextUtils.isEmpty(users) && !users.startsWith("errorcode")){
				String belong = this.core.getValueEx(this.core.objID, users, 21, "", 0, "");
				if(TextUtils.isEmpty(owner)){
					// 不允许添加系统自动节点
					if(!"sys_admin".equals(belong)){// 这个地方要过滤掉系统自动添加的节点
						String value = this.core.getValueEx(this.core.objID, users, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(users);
						}
					}
				}else{
					if(owner.equals(belong)){	
						String value = this.core.getValueEx(this.core.objID, users, 2, "", 0, "");
						if(!value.startsWith("errorcode")){
							list.add(users);
						}
					}
				}
			}	
		}
		return list;
	}
}
