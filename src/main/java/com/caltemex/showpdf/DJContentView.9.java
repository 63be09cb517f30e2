package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import srvSeal.SrvSealUtil;

/**
 * Renders pages into an off-screen bitmap and copies it, fully or by dirty rect, to the surface.
 * Handles pen strokes, inertial scrolling and seal placement.
 */
@SuppressLint({"NewApi"})
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
    private Bitmap bitmap;
    private boolean isopened = false;
    private float scale = -1.0f;
    private int currPageNum = 0;
    private int currAction = 0;
    public boolean needDrawPageNum = true;
    private Timer timer_drag;
    // Number of 10 ms fling ticks, so 200 ticks is 2 s.
    private int time_dragCountInit = 200;
    private int drag_flag = 1;
    private float drag_distance = 200.0f;
    private float distance = 0.0f;
    private int cancle = 0;
    private int busy = 0;
    private boolean isdrawing = false;
    private boolean isChaoxie = false;
    private String chaoxieContent = "";
    private boolean isSetbackGround = false;
    private Bitmap background = null;
    private SurfaceHolder holder;
    private PageMode pageMode = PageMode.MultiPage;
    private boolean isRecordSignData = false;
    private List<List<String>> signDatas = new ArrayList<>();
    private boolean isAlpha = false;
    private Boolean isTransparentPen = true;
    private int alpha = 75;
    private Paint clfPaint = null;
    private PointF oldPenPoint = new PointF();
    private int oldPenPress = 0;
    private boolean showScroll = false;
    private int scrollState = 0;
    private float x;
    private float y;
    private int pageNum;
    private float totalHeight;
    private float temphastotalHeight;
    private int screenW;
    private int screenH;
    private float initalShowHeight;
    private List<ShowPageInfo> showpages;
    private SrvSealUtil core;
    private int time_dragCount;
    // Gap between pages in pixels, also used as the divider stroke width.
    private int pageSplit = 20;
    private VelocityTracker vt;
    private int sealMode;
    private String sealPath;
    private List<String> signData;
    private String pfxPath;
    private String pfxPwd;
    private int sealZoom = 100;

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
                // The surface keeps the previous frame. It is cleared first so that translucent
                // bitmap pixels do not blend over old content.
                if (this.isAlpha) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    if (!this.isTransparentPen.booleanValue()) {
                        canvas.drawColor(getTransparentColor(-1, this.alpha));
                    }
                }
                if (rect == null) {
                    canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.clfPaint);
                } else {
                    // Source and destination are the same rect, so the bitmap and the surface
                    // share one coordinate space.
                    canvas.drawBitmap(this.bitmap, rect, rect, this.clfPaint);
                }
                // The badge is drawn after the bitmap so it stays on top. currPageNum is
                // zero-based, so index 0 of 12 pages shows "1/12".
                if (this.needDrawPageNum) {
                    Paint paint = new Paint();
                    String pageString = String.valueOf(this.currPageNum + 1) + "/" + this.pageNum;
                    paint.setAntiAlias(true);
                    paint.setColor(-12303292);
                    canvas.drawRect(0.0f, 100.0f, paint.measureText(pageString) + 30.0f, 125.0f, paint);
                    paint.setColor(-1);
                    paint.setTextSize(18.0f);
                    canvas.drawText(pageString, 10.0f, 120.0f, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every successful lock must be posted, or the surface stays locked and later
            // lockCanvas calls fail.
            if (canvas != null) {
                this.holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private synchronized void draw_left_right() {
        // isdrawing and busy mark a render in progress. Every exit path resets them.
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
                            // cancle is checked before each page. Stopping here leaves the bitmap
                            // partly drawn and does not post it.
                            if (this.cancle == 1) {
                                this.busy = 0;
                                this.isdrawing = false;
                                return;
                            }
                            ShowPageInfo pageInfo = this.showpages.get(i);
                            if (this.core.getDraftPageState(this.core.objID, pageInfo.pageIndex) > 0) {
                                // When the content is shorter than the screen, the first page
                                // fills the bitmap with gray so no area is left uncovered.
                                if (this.totalHeight < ((float) this.screenH) && i == 0) {
                                    bitmapCanvas.drawColor(-7829368);
                                }
                                // The page is selected first, then its scale and origin are set,
                                // then it is drawn. The draw uses whatever page info was set last.
                                this.core.gotoPage(pageInfo.pageIndex);
                                if (((int) pageInfo.orix) >= 0 && ((int) pageInfo.oriy) >= 0) {
                                    this.core.setAndroidPageInfo(this.core.objID, this.scale, this.scale, (int) pageInfo.orix, (int) pageInfo.oriy, (int) pageInfo.w, (int) pageInfo.h);
                                    Paint gray = new Paint();
                                    gray.setColor(-7829368);
                                    // The gray fill starts pageSplit pixels left of the page to
                                    // cover the gap before it.
                                    bitmapCanvas.drawRect((float) (((int) pageInfo.x) - this.pageSplit), (float) ((int) pageInfo.y), (float) ((int) (pageInfo.x + pageInfo.w)), (float) ((int) (pageInfo.y + pageInfo.h)), gray);
                                    this.core.drawDraftPageEx(this.core.objID, (int) pageInfo.x, (int) pageInfo.y);
                                }
                            } else {
                                // Page not rendered yet: white area with a placeholder text
                                white_line.setColor(-1);
                                bitmapCanvas.drawRect(pageInfo.x, pageInfo.y, (float) this.screenW, (float) this.screenH, white_line);
                                Paint p2 = new Paint();
                                p2.setTextAlign(Paint.Align.CENTER);
                                p2.setAlpha(100);
                                p2.setTextSize(60.0f);
                                bitmapCanvas.drawText("正在渲染", bitmapCanvas.getWidth() / 2, (((float) this.screenH) - pageInfo.y) / 2.0f, p2);
                            }
                            // A divider line, pageSplit wide, is drawn at the right edge of each
                            // page that ends on screen, except the last page.
                            if (pageInfo.x + pageInfo.w < ((float) this.screenW) && pageInfo.pageIndex < this.pageNum - 1) {
                                white_line.setColor(-7829368);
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
                                        // screen gives a scale of 2.0.
                                        float scaleXY = ((float) this.screenW) / ((float) this.background.getWidth());
                                        bgMatrix.setScale(scaleXY, scaleXY);
                                        bgCanvas.drawColor(-1);
                                        bgCanvas.drawBitmap(this.background, bgMatrix, null);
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
                                            String pageString = String.valueOf(this.currPageNum + 1) + "/" + this.pageNum;
                                            white_line.setAntiAlias(true);
                                            white_line.setColor(-12303292);
                                            screenCanvas.drawRect(0.0f, 100.0f, white_line.measureText(pageString) + 30.0f, 125.0f, white_line);
                                            white_line.setColor(-1);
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

    private float spacing(MotionEvent event) {
        // Needs at least two pointers. MotionEvent throws for pointer index 1 otherwise.
        float x2 = event.getX(0) - event.getX(1);
        float y2 = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((x2 * x2) + (y2 * y2)));
    }

    private int getPressure(MotionEvent event) {
        return getPressure(event.getPressure(0));
    }

    private void drawPen(float x2, float y2, int action, int pressure2) {
        float xf = x2;
        float yf = y2;
        if (action == 0) {
            this.oldPenPoint.x = 0.0f;
            this.oldPenPoint.y = 0.0f;
            this.oldPenPress = 0;
            this.core.drawPen(this.core.objID, action, xf, yf, pressure2);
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
        int[] arr = this.core.drawPen(this.core.objID, action, xf, yf, pressure2);
        if (this.isRecordSignData && this.currAction == 4) {
            if (action == 0) {
                if (this.signData == null) {
                    this.signData = new ArrayList<>();
                }
                // Each sample is stored as "x,y,pressure,epochMillis". A pen-up closes the current
                // stroke into signDatas and starts a new list.
                this.signData.add(new StringBuilder(String.valueOf((int) xf)).append(",").append((int) yf).append(",").append(getPressure(pressure2)).append(",").append(System.currentTimeMillis()).toString());
            } else if (action == 1 && this.signData.size() > 0) {
                this.signData.add(new StringBuilder(String.valueOf((int) xf)).append(",").append((int) yf).append(",").append(getPressure(pressure2)).append(",").append(System.currentTimeMillis()).toString());
                this.signDatas.add(this.signData);
                this.signData = new ArrayList<>();
            }
        }
        // A pen-up in currAction 4 repaints the whole surface. A move in currAction 3 refreshes
        // only when the core returns a four-value rect.
        if (action == 1 && this.currAction == 4) {
            draw((Rect) null);
        } else if (action == 2 && this.currAction == 3 && arr != null && arr.length == 4) {
            freshPDF();
        }
    }

    private void startDragTimer() {
        // A fling starts only while the scrolled height lies strictly between initalShowHeight and
        // totalHeight.
        if (this.vt != null && this.temphastotalHeight < this.totalHeight && this.temphastotalHeight > this.initalShowHeight) {
            // Units are pixels per 200 ms, so the 500 threshold below equals 2500 px/s. The sign
            // of vy only selects drag_flag.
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
                        // Stops after 200 ticks (2 s at 10 ms) or once the step drops under 1 px.
                        // Starting from 80 px, the step is shrunk before each use, so the first
                        // step is 78.4 px. The count always ends first: after 200 ticks the step
                        // is about 1.41 px and the fling has moved about 3851 px. It would take
                        // 217 ticks for the step to fall below 1 px.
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
                        DJContentView dJContentView = DJContentView.this;
                        dJContentView.drag_distance = dJContentView.drag_distance * 0.98f;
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

    private void drawPenMove(float x2, float y2, int action, int pressure2) {
        float yf = y2;
        RectF border = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        PointF curr = new PointF(x2, yf);
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        // Only points inside the view, edges included, reach the core. Recorded samples get
        // pressure 0.
        if (x2 >= 0.0f && x2 <= ((float) getWidth()) && yf >= 0.0f && yf <= ((float) getHeight())) {
            int[] rety = this.core.drawPen(this.core.objID, action, x2, yf, 0);
            if (this.isRecordSignData) {
                if (this.signData == null) {
                    this.signData = new ArrayList<>();
                }
                this.signData.add(new StringBuilder(String.valueOf((int) x2)).append(",").append((int) yf).append(",").append(0).append(",").append(System.currentTimeMillis()).toString());
            }
            if (rety != null && rety.length == 4) {
                left = rety[0];
                top = rety[1];
                right = rety[2];
                bottom = rety[3];
            }
        } else if (isCriticalPoint(border, this.oldPenPoint, curr) == 1) {
            // The stroke left the view: end it here
            this.core.drawPen(this.core.objID, 1, x2, yf, 0);
            if (this.isRecordSignData && this.signData.size() > 0) {
                this.signDatas.add(this.signData);
                this.signData = new ArrayList<>();
            }
        }
        // Always updated, even for points outside the view, so the next border-crossing test uses
        // the latest point.
        this.oldPenPoint.x = curr.x;
        this.oldPenPoint.y = curr.y;
        Rect r = new Rect(left, top, right, bottom);
        // All four values left at -1 give an empty Rect, so nothing is drawn when the core
        // reported no change.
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
        int action2 = action;
        int histCount = event.getHistorySize();
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        // Replays the batched samples in order so fast strokes keep every point. The event's
        // current point is not part of the history.
        for (int histIndex = 0; histIndex < histCount; histIndex++) {
            float histX = event.getHistoricalX(histIndex);
            float histY = event.getHistoricalY(histIndex);
            float histPressure = event.getHistoricalPressure(histIndex);
            RectF border = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            PointF curr = new PointF(histX, histY);
            if (isCriticalPoint(border, this.oldPenPoint, curr) == 1) {
                // The stroke crosses the view border: add the points on the border
                float[] firstCP = getIntersection(border, this.oldPenPoint, curr, this.oldPenPress, getPressure(histPressure));
                if (firstCP != null) {
                    // AP holds up to four x,y pairs in slots 0 to 7, ended early by -999, with the
                    // pressure for all of them in slot 8. The read of the next pair is skipped at
                    // slot 3, so no index past 8 is touched.
                    float[] AP = getThreePoints(border, this.oldPenPoint, firstCP, 1);
                    for (int apIndex = 0; apIndex < 4; apIndex++) {
                        float tx = AP[apIndex * 2];
                        float ty = AP[(apIndex * 2) + 1];
                        if (tx == -999.0f) {
                            break;
                        }
                        // This is the last border point in AP, either slot 3 or one followed by
                        // -999. It is sent as action 1 to end the stroke. action2 keeps that value
                        // for the rest of this history batch.
                        if (apIndex == 3 || AP[((apIndex + 1) * 2)] == -999.0f) {
                            action2 = 1;
                        }
                        // Border points are pushed one pixel inside the screen, into [1,
                        // screen-1].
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
                        Log.d("PenTrace", String.valueOf(apIndex) + "补点:tx=" + tx + ";ty=" + ty);
                        int[] arr = this.core.drawPen(this.core.objID, action2, tx, ty, (int) AP[8]);
                        if (arr != null && arr.length == 4) {
                            // Grows the union of the dirty rects, with -1 meaning unset. For
                            // example, (10,20,50,60) and (30,5,80,40) give (10,5,80,60).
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
                            // The ending point closes the recorded stroke without being added to
                            // it.
                            if (action2 == 1) {
                                if (this.signData.size() > 0) {
                                    this.signDatas.add(this.signData);
                                    this.signData = new ArrayList<>();
                                }
                            } else {
                                this.signData.add(new StringBuilder(String.valueOf((int) tx)).append(",").append((int) ty).append(",").append((int) AP[8]).append(",").append(System.currentTimeMillis()).toString());
                            }
                        }
                    }
                }
            }
            // Updated after the crossing test so the next sample is compared with this one.
            this.oldPenPoint.x = histX;
            this.oldPenPoint.y = histY;
            this.oldPenPress = getPressure(histPressure);
            if (histX >= 0.0f && histX <= ((float) getWidth()) && histY >= 0.0f && histY <= ((float) getHeight())) {
                int[] ret = this.core.drawPen(this.core.objID, action2, histX, histY, getPressure(histPressure));
                if (this.isRecordSignData) {
                    if (this.signData == null) {
                        this.signData = new ArrayList<>();
                    }
                    this.signData.add(new StringBuilder(String.valueOf((int) histX)).append(",").append((int) histY).append(",").append(getPressure(histPressure)).append(",").append(System.currentTimeMillis()).toString());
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
        // An empty union means no redraw. Otherwise the rect is clamped to the screen before the
        // partial copy.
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

    private int addHandSeal(float x2, float y2) {
        int[] xy = getPageXY(this.x, this.y);
        int x3 = xy[0];
        int y3 = xy[1];
        int realpage = this.currPageNum;
        int i = 0;
        while (true) {
            if (i >= this.showpages.size()) {
                break;
            }
            ShowPageInfo spi = this.showpages.get(i);
            float y0 = spi.y;
            float y1 = spi.y + spi.h;
            // The first shown page whose vertical span strictly contains y is used. A y that falls
            // on a page edge or in the gap between pages keeps currPageNum.
            if (this.y > y0 && this.y < y1) {
                realpage = spi.pageIndex;
                break;
            }
            i++;
        }
        return addHandSealEx(this.sealPath, this.pfxPath, this.pfxPwd, this.sealMode, realpage, x3, y3, this.sealZoom);
    }

    private int addSeal(float x2, float y2) {
        int[] xy = getPageXY(this.x, this.y);
        int x3 = xy[0];
        int y3 = xy[1];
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
            // Same page lookup as addHandSeal. If no shown page contains y, currPageNum is used.
            if (this.y > y0 && this.y < y1) {
                realpage = spi.pageIndex;
                break;
            }
            i++;
        }
        return this.core.addSealNew(realpage, x3, y3, this.sealPath, this.pfxPath, this.pfxPwd, reason, this.sealMode);
    }
}
