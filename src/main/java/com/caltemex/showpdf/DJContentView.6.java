package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.caltemex.editutil.DJEditViewUtil;
import java.util.ArrayList;
import java.util.List;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback
{
	private Bitmap bitmap;
	private SrvSealUtil core;
	private int currNodeType;
	private EditText editTextNote;
	private SurfaceHolder holder;
	private float initalShowHeight;
	private int mLastMotionX;
	private int mLastMotionY;
	private float minzoom;
	private String nodeInfos;
	private List<PageInfo> pagesinfo;
	private int screenH;
	private int screenW;
	private List<ShowPageInfo> showpages;
	private float temphastotalHeight;
	private float totalHeight;
	private float x;
	public String xukuangnode;
	private float y;
	private boolean isopened = false;
	private float scale = -1.0f;
	private float pageOriWMax = 0f;
	private int currPageNum = 0;
	private int showinfotoken = 0;
	private int temphasHeight = 0;
	private int currAction = 0;
	private int oldCurrAction = 0;
	private int cancle = 0;
	private int busy = 0;
	private Handler myhandler = null;
	private Rect luruText = new Rect();
	public String currNodeName = "";
	private int xukuangDraw = 0;
	private String currUserName = "";
	public boolean canEditText = false;
	public boolean canInsertText = true;
	public boolean canMoveWriteArea = false;
	private List<String> editNodes = new ArrayList<String>();
	private PageMode pageMode = PageMode.MultiPage;
	private boolean isAlpha = false;
	private boolean isUseDefaultPopView = false;
	private int clickPage = 0;
	private int clickNodeX = 0;
	private int clickNodeY = 0;
	private int clickNodeWidth = 0;
	private int clickNodeHeight = 0;
	// 长按节点：显示虚框
	private Runnable mLongPressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// xukuangDraw 2 marks a selection frame, and 1 marks a handwriting node being dragged.
			DJContentView.this.isLongPress = true;
			DJContentView.this.xukuangDraw = 2;
			DJContentView.this.xukuangnode = DJContentView.this.currNodeName;
			DJContentView.this.freshPDF();
		}
	};
	// 长按手写节点：拖动
	private Runnable mLongPressRunnableDrag = new Runnable()
	{
		@Override
		public void run()
		{
			DJContentView.this.isLongPress = true;
			DJContentView.this.xukuangDraw = 1;
			DJContentView.this.xukuangnode = DJContentView.this.currNodeName;
			DJContentView.this.freshPDF();
		}
	};
	private boolean isLongPress = false;
	private Context context;
	private int pageNum;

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
		int key;
		// In action 6, a plain tap cancels any pending long press and allows text insertion.
		if (6 == currAction && !isLongPress)
		{
			this.removeCallbacks(mLongPressRunnable);
			this.removeCallbacks(mLongPressRunnableDrag);
			isLongPress = false;
			canEditText = false;
			canInsertText = true;
			if (isUseDefaultPopView)
			{
				DJEditViewUtil util = new DJEditViewUtil(context);
				util.showView(util.getEditView(null, this, 6,0));
			}
			return false;
		}
		else if (currNodeName.equals(""))
		{
			isLongPress = false;
			canEditText = false;
			if (currAction == 6)
			{
				canInsertText = true;
				if (isUseDefaultPopView)
				{
					DJEditViewUtil util = new DJEditViewUtil(context);
					util.showView(util.getEditView(null, this, 6,0));
				}
			}else{
				canInsertText = false;
			}
			return false;
		}
		else
		{
			// Pending long-press callbacks are cancelled on release. If one has already run,
			// isLongPress is true and the long-press branch below handles it.
			this.removeCallbacks(mLongPressRunnable);
			this.removeCallbacks(mLongPressRunnableDrag);
			if (!isLongPress)
			{
				String[] info = nodeInfos.split(";");
				String name = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
				if (name.equals(this.currUserName)
						|| (name.equals("sys_admin") && isContain(editNodes, this.currNodeName)))
				{
					// A node whose value 25 has bit 0x8000 set is deselected, the same as
					// cover-less voice or handwriting nodes.
					key = Integer.parseInt(core.getValueEx(core.objID, currNodeName, 25, "", 0, ""));
					if (this.currNodeType == 10 && isCoverNode(this.currNodeName))
					{
						currAction = 8;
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

						int page = Integer.parseInt(info[3]);
						int nodeX = Integer.parseInt(info[4]);
						int nodeY = Integer.parseInt(info[5]);
						int nodeRight = Integer.parseInt(info[6]);
						int nodeBottom = Integer.parseInt(info[7]);
						this.clickPage = page;
						this.clickNodeX = nodeX;
						// The node rectangle is clamped to a non-negative origin, and the width
						// and height are cut at the screen edge. For example, nodeX -10 and
						// nodeRight 200 give x 0 and width 200.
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
							// Error replies start with "errorcode", so they are shown as empty
							// text instead of being put into the editor.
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
					if (currAction == 6)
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
				// The default popup depends on the node type: date and text fields, combo boxes,
				// and type 2 nodes each get their own editor view.
				if(isUseDefaultPopView && !isLongPress && currAction == 7 && !TextUtils.isEmpty(currNodeName))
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
							util.showView(util.getEditView(text, this, 7,1));
						}else if(isFloatingNode(currNodeName)){
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, 7,2));
						}else if(isIntegerNode(currNodeName)){
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, 7,3));
						}else if(isAmountNode(currNodeName)){
							String text = getValueEx(currNodeName, 2, currUserName, 1, "");
							DJEditViewUtil util = new DJEditViewUtil(context);
							util.showView(util.getEditView(text, this, 7,4));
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
						util.showView(util.getEditView(text, this, 7,1));
					}
				}
				return false;
			}// 正常点击
			else
			{
				if (this.isLongPress)
				{
					String name = core.getValueEx(core.objID, currNodeName, 21, "", 0, "");
					if (name.equals(this.currUserName))
					{
						// A long press by the owner switches to action 8, and the previous action
						// is kept in oldCurrAction.
						if(oldCurrAction != currAction)
						{
							oldCurrAction = currAction;
						}
						currAction = 8;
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
			// Page-qualified list entries must match the node name exactly. Plain entries match
			// the part after the first dot of a page-qualified node, so "A" matches "Page3.A". A
			// null or empty list, or an empty node, never matches.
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
		// If no shown page contains the touch, the loop ends with i equal to the size. The last
		// shown page is used, and currPage keeps currPageNum.
		if (i >= showpages.size())
			i = showpages.size() - 1;
		showinfotoken = i;
		// The touched page and its screen geometry are set and drawn before hitTest, which
		// receives screen coordinates.
		core.gotoPage(currPage);
		spi = showpages.get(i);
		core.setAndroidPageInfo(core.objID, scale, scale, (int) (spi.orix),
				(int) (spi.oriy), (int) (spi.w), (int) (spi.h));
		core.drawDraftPageEx(core.objID, (int) (spi.x), (int) (spi.y));
		// The touch point opens the selection rectangle, and hasNodeUp closes it at the release
		// point.
		luruText.left = 0;
		luruText.top = 0;
		luruText.right = 0;
		luruText.bottom = 0;
		luruText.left = x;
		luruText.top = y;
		canEditText = false;
		canInsertText = true;
		nodeInfos = core.hitTest(core.objID, x, y);
		if (!nodeInfos.startsWith("errorcode"))
		{
			canInsertText = false;
			mLastMotionX = x;
			mLastMotionY = y;
			String[] info = nodeInfos.split(";");
			// hitTest reports a zero-based page in info[3], while node names use one-based pages.
			// For example, page 0 and node "A" give "Page1.A".
			currNodeName = "Page" + (Integer.parseInt(info[3]) + 1) + "."
					+ info[0];
			this.currNodeType = Integer.parseInt(info[1]);
			if (this.currNodeType == 5)
			{
				String fun = getValueEx(currNodeName,12,"",0,"");
				// Checkboxes with function 240 or 241 are toggled at once with "TAG" and redrawn.
				// The texts of the selected options are then sent, joined by two spaces, as
				// message 10009. The selection is cleared so the release does not open an editor.
				if (currAction == 7 && isContain(editNodes, this.currNodeName) && ("240".equals(fun) || "241".equals(fun)))
				{
					core.setValue(core.objID, this.currNodeName, "TAG");
					this.freshPDF();
					List<String> list = getCheckboxInfo(currNodeName);
					String temp = "";
					for (int j = 0; j < list.size(); j++)
					{
						String str = list.get(j);
						temp += str + "  ";
					}
					if (myhandler != null)
					{
						Message msg = myhandler.obtainMessage();
						msg.what = 10009;
						msg.obj = temp;
						myhandler.sendMessage(msg);
					}
					currNodeName = "";
					currNodeType = -1;
				}else if(currAction == 7 && isContain(editNodes, this.currNodeName) && "242".equals(fun))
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
				String name = core.getValueEx(core.objID, currNodeName, 21,
						"", 0, "");
				// A long press is armed only for nodes owned by the current user and not by
				// sys_admin. Handwriting nodes get the drag variant, and only when
				// canMoveWriteArea is set.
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

	public List<String> getCheckboxInfo(String name)
	{
		List<String> list = new ArrayList<String>();
		String info = core.getValueEx(core.objID, name,3,"",0,"");
		if(info.startsWith("errorcode"))
			return null;
		int selectIndex = Integer.valueOf(info);
		String binary = Integer.toBinaryString(selectIndex);
		// Each set bit of the selection value marks a chosen option, with bit i-1 standing for
		// option index i. For example, "5" is binary 101, so the texts of options 1 and 3 are
		// collected.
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

	public String getRadioBtnInfo(String name)
	{
		String info = core.getValueEx(core.objID, name,3,"",0,"");
		if(info.startsWith("errorcode"))
			return "";
		int flag = Integer.valueOf(info);
		String value = core.getValueEx(core.objID, name, 2, "", flag, "");
		return value;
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
		// Alpha is padded to two hex digits, so it must lie in 0..255. For example, 8 becomes
		// "#08ffffff".
		String temp = Integer.toHexString(alpha);
		if (temp.length() == 1)
			temp = "0" + temp;
		int color = Color.parseColor("#" + temp + "ffffff");
		return color;
	}

	private int getTransparentColor(String color, int alpha)
	{
		if (TextUtils.isEmpty(color))
			return Color.WHITE;
		// Accepts either "#RRGGBB" or six bare characters. Anything else gives white.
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
		int colorf = Color.parseColor("#" + temp + color);
		return colorf;
	}

	private int getTransparentColor(int color, int alpha)
	{
		// Alpha outside 0..255 returns the color unchanged. Each channel is padded to two hex
		// digits before reuse.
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
	private void initOpen(boolean isSilentMode)
	{
		// busy stays 1 until every exit path resets it.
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
			// Cancelling while pages are measured is acknowledged by setting cancle to 2.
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
		// The widest page is fitted to the screen width, and every page uses this one scale. For
		// example, screenW 1080 and a widest page of 595 give a scale of about 1.815.
		scale = (float) (screenW / pageOriWMax);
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
			computeShowPageInfo((float) ( 0),
					(float) 0, x, y,
					0);
        }
        else
        {
        	temphastotalHeight = 0;
        	temphasHeight = 0;
        	// In multi-page mode, a document shorter than the screen is centered vertically.
        	if(totalHeight < screenH)
        	{
        		float y = (screenH - totalHeight)/2f;
        		computeShowPageInfo((float)(0),
            			(float)(0), 0, y, 0);
        	}else
        	{
        		computeShowPageInfo((float)(0),
            			(float)(0), 0, 0, 0);
        	}
        	computeHasHeight();
        	initalShowHeight = temphastotalHeight;
        }
        // The bitmap is rebuilt only when the screen size has changed. It is detached from the
        // core before recycling so the core never keeps a recycled bitmap.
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
		// Only the state of page 0 decides success. On failure the document is saved empty,
		// resources are released, and 10001 with arg1 0 is sent unless silent.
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
				msg.what = 10001;
				msg.arg1 = 0;
				myhandler.sendMessage(msg);
			}
			return;
		}
		// isopened is set before freshPDF so the first draw sees an opened document.
		isopened = true;
		busy = 0;
		freshPDF();
		if (myhandler != null && !isSilentMode)
		{
			android.os.Message msg = myhandler.obtainMessage();
			msg.what = 10001;
			msg.arg1 = 1;
			myhandler.sendMessage(msg);
		}
	}
}
