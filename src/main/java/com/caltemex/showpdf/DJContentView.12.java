package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView
        implements android.view.SurfaceHolder.Callback {
    /**
     * 核心操作,也就是一个管理器,让View加载Pdf文件或者xml文件时候.
     * 也同时处理手写板中的笔迹的生成,清除...以及管理页面的引用
     */
    private SrvSealUtil core;
    /**
     * surface就绪后是否需要打开文件
     */
    private boolean isCallbackOpen = false;
    /**
     * 后台线程,主要用于准备页面
     */
    private SOThread sothread = null;
    /**
     * 定时器
     */
    private Timer timer_drag;
    /**
     * 用于标识是否打开了pdf文件
     */
    private boolean isopened = false;
    /**
     * 是否为插入页模式
     */
    private boolean insertPageMode = false;
    /**
     * 逻辑页面到物理页面的缩放因子,具体可以参考 {@link SrvSealUtil}的setAndroidPageInfo方法
     */
    private float scale = -1;
    /**
     * currPageNum 记录 当前pdf页面的索引
     */
    private int currPageNum = 0;
    /**
     * 是否所有页面都已准备完成
     */
    private boolean allPrepared = true;
    /**
     * 判断是否取消线程 0 不取消,1是取消
     */
    private int cancle = 0;
    /**
     * 是否在处理文件,0否,1是
     */
    private int busy = 0;
    /**
     * surface是否可用
     */
    private boolean viewend = false;
    /**
     * 后台线程是否处于等待状态
     */
    private boolean iswait = false;
    /**
     * 当前节点的名称
     */
    public String currNodeName = "";
    /**
     * 是否锁屏
     */
    private boolean lockScreen = false;
    /**
     * 屏窗大小
     */
    private int screenW, screenH;
    /**
     * View的绘制缓冲
     */
    private Bitmap bitmap;
    private int doubleBuffer;
    /**
     * 加载调用提示
     */
    private String loadPrompt = "加载中...";
    /**
     * 需要清空笔迹的页面集合
     */
    private List<Integer> clearPages = new ArrayList<Integer>();
    /**
     * 是否暂停页面准备
     */
    private boolean stopPrepare = false;
    /**
     * 中转图片生成页码
     */
    private int transformPicPage = -1;

    /**
     * return 阿拉伯金额字符串转化为大写金额字符串
     *
     * @param numStr 阿拉伯型数字字符串
     * @return 对应的大写金额
     */
    public String amountInWord(String numStr) {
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

        // The check uses the formatted value, not numStr. The default NumberFormat keeps at most
        // three fraction digits, so a tiny positive amount that formats to "0" also returns 零元整.
        if ("0".equals(tmp)) {
            return "零元整";
        }

        // 数字大写定义
        final char[] ChineseNumber = {'零', '壹', '贰', '叁', '肆', '伍', '陆',
                '柒', '捌', '玖'};
        // num2 holds all integer digits followed by exactly three decimal digits. The 19 units
        // cover 16 integer digits plus 角分厘.
        String num2 = "";// 转换后的数字
        // 小数部分统一为三位
        if (numStr.contains(".")) {
            String[] tmpArray = numStr.split("\\.");
            for (int i = 0; i < tmpArray.length; i++) {
                // The fraction is scaled to thousandths and left-padded. Example: "5" gives
                // 5*1000/10 = 500, "05" gives 50, which pads to "050", and longer fractions are
                // cut to three digits without rounding. After the first pass tmpArray[1] has three
                // characters, so later passes leave it unchanged.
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
        // flagIndex is the unit count minus the digit count, so the last digit always lands on 厘.
        // Example: "12.5" becomes "12500", flagIndex starts at 14, and the digits take 拾, 元, 角, 分,
        // 厘, giving "壹拾贰元伍角".
        int flagIndex = ChineseUnit.length - num2.length();
        for (int i = 0; i < ChineseUnit.length; i++) {
            if (i < num2.length()) {
                char num1 = num2.charAt(i);
                int indexNum = num1 - '0';
                // A run of zeros is held back as a single pending 零 that is written only before
                // the next non-zero digit. The group units 兆, 亿, 万 and 元 are still written on a
                // zero digit, and they clear the pending 零. Example: "100" becomes "100000", which
                // gives "壹佰元" and then "壹佰元整".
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

        // Only nodes whose type code is "10" carry a format tag. Any other node, or an empty name,
        // gives -1, which matches none of the is...Node checks.
        String noteTyp = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        if (!"10".equals(noteTyp)) {
            return -1;
        }

        String typeStr = core.getValueEx(core.objID, nodeName, 51, "", 0, "");
        // typeStr must parse as an int, otherwise parseInt throws NumberFormatException.
        int tmpType = Integer.parseInt(typeStr);
        // Only bits 28 to 30 are kept, so the result is one of the listed tags or another multiple
        // of 0x10000000.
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

        String lattice = core.getValueEx(core.objID, nodeName, 25, "", 0, "");
        int tmpFormat = Integer.parseInt(lattice);
        int format = tmpFormat & 0x00800000;
        // The node must have bit 0x00800000 set and must not be one of the specially formatted
        // kinds checked below.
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
        int tmpFormat = Integer.parseInt(lattice);


        // A "10" node counts as handwriting only when neither bit 0x00800000 nor bit 0x00008000 is
        // set.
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
        if (TextUtils.isEmpty(nodeName) || nodeName.startsWith("errorcode")) {
            return false;
        }
        String typeNo = core.getValueEx(core.objID, nodeName, 12, "", 0, "");
        if ("4".equals(typeNo)) {
            String mediaPath = core.getValueEx(core.objID, nodeName, 54, "", 0, "");
            if (TextUtils.isEmpty(mediaPath)) {
                return false;
            } else {
                // Only the last path segment is examined, and a name without a dot is rejected.
                String[] tmp = mediaPath.split(File.separator);
                String endFilePath = tmp[tmp.length - 1];
                tmp = endFilePath.split("\\.");
                if (tmp.length <= 1) {
                    return false;
                }
                String suffix = tmp[tmp.length - 1];

                // The suffix is matched as a substring of ".amr.mp3", so both "amr" and "mp3"
                // pass.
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
        if (core.objID <= 0) {
            return null;
        }
        // Valid page indexes run from 0 to numPages - 1.
        if ((pagenum < 0) || (pagenum > core.numPages - 1)) {
            return null;
        }
        this.lockScreen();
        this.stopPrepare = true;
        // This blocks, polling every 300 ms, until the background thread parks. stopPrepare is set
        // first, and the wait never ends if the worker never reaches its wait.
        while (!iswait) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (getCurrPage() != pagenum) {
            core.gotoPageNew(pagenum);
        } else {
            core.pageWidth = core.getPageWidth(core.objID);
            core.pageHeight = core.getPageHeight(core.objID);
        }
        int width = 0, height = 0;
        // When both sizes are given, the smaller ratio is used so the page fits inside both.
        // Example: a 600x800 page with a 300x300 target gives 0.5 and 0.375, so 0.375 and a
        // 225x300 bitmap.
        if (destWidth > 0 && destHeight > 0) {
            float tscale = (float) (destWidth / core.pageWidth);
            float tscale1 = (float) (destHeight / core.pageHeight);
            if (tscale1 < tscale) {
                tscale = tscale1;
            }
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            // The scale parameter is overwritten with the scale actually used. The later
            // comparison with this.scale depends on that.
            scale = tscale;
        } else if (destWidth > 0 && destHeight <= 0) {
            float tscale = (float) (destWidth / core.pageWidth);
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else if (destWidth <= 0 && destHeight > 0) {
            float tscale = (float) (destHeight / core.pageHeight);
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
        Bitmap bitmap2 = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The bitmap is filled with opaque white before drawing, so areas the page does not paint
        // stay white.
        bitmap2.setHasAlpha(false);
        bitmap2.eraseColor(Color.parseColor("#ffffff"));
        core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, width, height);
        core.attachPageBmp(bitmap2, core.objID);
        core.drawAndroidPage(core.objID);
        // The temporary bitmap is detached before the view buffer is re-attached, so later drawing
        // goes back into the view's own buffer.
        core.detachPageBmp(bitmap2, core.objID);
        core.attachPageBmp(bitmap, core.objID);
        this.stopPrepare = false;
        this.unLockScreen();
        // Screen page info is reset only when a different scale was used. The page is reloaded
        // only if rendering moved core off the current page.
        if (this.scale != scale) {
            core.setAndroidPageInfo(core.objID, this.scale, this.scale, 0, 0, screenW,
                    screenH);
        }
        if (getCurrPage() != pagenum) {
            core.gotoPageNew(getCurrPage());
        }
        sendClearPageOrderToSoThread();
        return bitmap2;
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
        if (core.objID <= 0) {
            return null;
        }
        if ((pagenum < 0) || (pagenum > core.numPages - 1)) {
            return null;
        }
        // Only the first call of a series locks the screen and records the displayed page. Later
        // calls reuse the lock until recoveryBreakPoint is called.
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
        // transformPicPage tracks the page now loaded in core, so a repeat request for the same
        // page skips gotoPageNew.
        transformPicPage = pagenum;
        int width = 0, height = 0;
        if (destWidth > 0 && destHeight > 0) {
            float tscale = (float) (destWidth / core.pageWidth);
            float tscale1 = (float) (destHeight / core.pageHeight);
            if (tscale1 < tscale) {
                tscale = tscale1;
            }
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else if (destWidth > 0 && destHeight <= 0) {
            float tscale = (float) (destWidth / core.pageWidth);
            width = (int) (core.pageWidth * tscale);
            height = (int) (core.pageHeight * tscale);
            scale = tscale;
        } else if (destWidth <= 0 && destHeight > 0) {
            float tscale = (float) (destHeight / core.pageHeight);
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
        Bitmap bitmap2 = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap2.setHasAlpha(false);
        bitmap2.eraseColor(Color.parseColor("#ffffff"));
        core.setAndroidPageInfo(core.objID, scale, scale, 0, 0, width, height);
        core.attachPageBmp(bitmap2, core.objID);
        core.drawAndroidPage(core.objID);
        core.detachPageBmp(bitmap2, core.objID);
        return bitmap2;
    }

    /**
     * 恢复获取页面图片之前的显示状态
     */
    public void recoveryBreakPoint() {
        // This acts only while a getBitmapNoReset series is open: the screen is locked, the worker
        // is parked and transformPicPage is at least 0.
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
        // busy stays 1 for the whole call and is reset on every return path shown.
        busy = 1;
        if (bitmap == null || bitmap.isRecycled()) {
            busy = 0;
            return null;
        }
        // The copy is processed so that the view's drawing buffer is never modified.
        Bitmap t_bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        t_bitmap.setHasAlpha(true);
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
                    // -1 is opaque white (0xFFFFFFFF), so any other value, including a transparent
                    // pixel, counts as ink.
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
                        // White and near-white pixels become white with zero alpha, which makes
                        // them fully transparent.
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
        // A node list beginning with "errorcode" means no data; otherwise only handwritten notes
        // are counted.
        if (getNodes().startsWith("errorcode")) {
            return false;
        } else {
            return getNoteNum(1) > 0;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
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

        // A full reopen happens only when both width and height changed. The saved page is
        // restored after a second prepare order and a 600 ms pause.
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
        // An open that was requested before the surface existed runs here, once the surface has a
        // size.
        if (isCallbackOpen) {
            isCallbackOpen = false;
            openFileSYN();
            busy = 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!insertPageMode) {
            drawText(loadPrompt, holder);
        } else {
            drawText("", holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        viewend = false;
        // The surface is gone, so the buffer flag is reset along with viewend.
        doubleBuffer = 0;
    }

    /**
     * 发送后台预处理页面命令
     */
    private void sendPrepareOrder() {
        // A new worker is started only when none is running. A running worker is woken only if it
        // is parked; a busy worker keeps its preparepage status and picks up the work on its next
        // pass.
        if (sothread == null || sothread.isInterrupted()) {
            sothread = new SOThread();
            sothread.setPriority(Thread.MAX_PRIORITY);
            sothread.start();
        } else if (iswait) {
            sothread.status = SoThreadStatus.preparepage;
            synchronized (sothread) {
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
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        // Alpha is ignored. A colour counts as white only if all three channels are at least 220.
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
        // This maps a pressure in the range 0 to 1 onto 1 to 1023. Example: 0.5 gives 512, 0 gives
        // 1, and anything of 1 or more gives 1023.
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
        // Levels 2 and 3 may write by hand. Only 3 may also seal, see sealAuthority.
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
        if (author == 3) {
            return true;
        }
        return false;
    }

    private static byte toByte(int i) throws Exception {
        // Values 0 to 14 map to lowercase hex digits. Every other value, including negatives,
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
        /**
         * PIC, VOICE, COVER and HAND share the value 2, so this code alone cannot tell them apart;
         * the Head prefixes can. EDIT_TEXT and EDIT_TEXT_EX share the prefix "edit".
         */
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
        private SoThreadStatus status = SoThreadStatus.preparepage;

        @Override
        public void run() {
            super.run();
            // The loop ends only when cancle is 1, when status is die, or on an interrupt seen at
            // the top of the loop. Catching InterruptedException clears the interrupt flag, so an
            // interrupt during wait() only wakes the thread and it runs another pass.
            while (!this.isInterrupted() && status != SoThreadStatus.die) {
                if (cancle == 1) {
                    break;
                }

                synchronized (this) {
                    if (status == SoThreadStatus.towait) {
                        try {
                            // iswait is set just before parking and cleared on every wake-up.
                            // getBitmap, getBitmapNoReset and sendPrepareOrder rely on this flag
                            // to know that the worker is idle.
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
                                // The worker parks only when it has no open document, or when
                                // every page is prepared and clearPages is empty. Otherwise it
                                // keeps looping on preparepage.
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

}
