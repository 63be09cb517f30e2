/*
 * Shows a locally stored PDF in an annotatable view, lets the user add handwritten notes, and then
 * uploads the signed file and closes the workflow item through web service calls. onCreate reads
 * the item record and extras, builds the menu according to sign, and creates the PDF view on the
 * first pre-draw pass. Every service reply and the background upload thread report back through
 * one Handler keyed by msg.what, which also chains the submit steps: confirm dialog, chunked
 * UpLoadFile (8), UpLoadPdfFile (9), UpdateFinishDeal (10). Pen settings persist in the
 * "qianpishezhe" preferences. A handwriting session runs from the signing-area click through
 * externalEvent and PopWriteActivity to onActivityResult, and isToDialog guards it.
 */
package com.android.yawei.jhoa.mobile;
import com.android.fenlerix.jhoa.mobile.MainActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.caltemex.content.ClfUtil;
import com.android.fenlerix.caltemex.content.PopWriteActivity;
import com.android.yawei.jhoa.adapter.AttachmentAdapter;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.FiltrateAdapter;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.bean.DataSet;
import com.android.yawei.jhoa.bean.FlowOpinion;
import com.android.yawei.jhoa.bean.IdeaInfoBean;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.ReplyActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.fenlerix.jhoa.parser.GetIdeaInfoParse;
import com.android.yawei.jhoa.parser.LookAttachmentParse;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.uploadfile.BigBase64Util;
import com.android.yawei.jhoa.uploadfile.BigRandomAccessFile;
import com.android.yawei.jhoa.uploadfile.UpLoadFileBean;
import com.android.yawei.jhoa.uploadfile.UpLoadFileParse;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.caltemex.showpdf.DJContentView;
import com.fenlerix.jhoa.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 功能列表选择阅读PDF
 *
 */
public class OpenDJPdfActivity extends BaseActivity implements
        View.OnClickListener {

    // Intent
    private DBJInfo dbjInfo;

    private ByteArrayOutputStream outstream;
    /**
     * Host container for the PDF view, which is added to it inside the first pre-draw callback.
     */
    private LinearLayout contentLayout;

    // File
    private String pdfFileGuid; // 源文件guid
    /**
     * Sent as the blobguid element of the attachment XML built in UpLoadPdfFile.
     */
    private String pdfLoadGuid; // 签批文件guid
    private String pdfType;
    /**
     * "0" selects the pending-item menu, keeps the save button and signing area visible, and
     * triggers the draft-handler check; any other value, or null, gives the read-only menu.
     */
    private String sign; // 区分功能列表与已办或待办窗口 0-待办进来，其余为已办
    /**
     * Passed to every service call that takes an external URL; UpdateFinishDeal sends the extra
     * finish-list update only when this is non-empty.
     */
    private String outUrl;
    private String pdfName; // 获取的文件名称
    /**
     * The same path is opened by the view, overwritten by saveFile before submit, and read in 1
     * MiB chunks by UpLoadFile.
     */
    private String filePath = ""; // pdf文件路径
    /**
     * Cleared before each fresh save, then replaced from every chunk reply so the next chunk and
     * the final attachment XML (attachfolder) carry the server-assigned value.
     */
    private String fileGuid; // 返回的guid

    // UI
    private TextView textopinion;
    private Button closeopinion;
    private LinearLayout lin_write_area;
    private LinearLayout saveupdata;
    private LinearLayout linmore;
    private FiltrateAdapter filtrateAdapter;
    private ListView listviewFile;
    private ListView listmore;
    /**
     * Opinion records from the intent; both menus format them into textopinion.
     */
    private List<FlowOpinion> flowopinion;
    /**
     * One shared field: each operation that starts a spinner replaces it, and the handler
     * dismisses whichever instance is current.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Null until the first pre-draw pass creates it, so the view-dependent click handlers rely on
     * onClick's catch if they fire earlier.
     */
    private DJContentView contentView;
    private LinearLayout back;
    private ImageButton gotop;
    private RelativeLayout reopinion;
    private RelativeLayout reFile;
    private LinearLayout lookfile;
    private RelativeLayout reAddIdea;
    private Button butUpAddIdea;
    private EditText edit_addIdea;

    private String DeviceModel = ""; // 手机型号
    /**
     * Filled by handler case 12; UpdReceiveFileNotep reads its guid, so saving needs a successful
     * fetch first.
     */
    private IdeaInfoBean ideaInfoBean; // 获取参考意见
    /**
     * Empty until UpLoadPdfFile builds it; once set, the confirm dialog skips saving the PDF again
     * and goes straight to the chunk upload.
     */
    private String pdfxml; // 文件xml
    /**
     * Cached parse result from handler case 5; AcquireFile reuses it, so the attachment list is
     * fetched from the server only once.
     */
    private DataSet<Attachment> attachments; // 附件下载

    private AttachmentAdapter adapter;
    private MyApplication application;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static OpenDJPdfActivity activity;
    private Context context;

    /**
     * Static, so the last slider value carries over to later instances; the seek bar listener
     * updates it and the pen dialog's confirm button applies it.
     */
    private static int seekPenWidth = 5; // 画笔宽度
    private SeekBar seekBar4; // 调节画笔宽度的滚动条
    private TextView textPenWidth; // 显示画笔宽度
    private View colorview; // 当前画笔颜色显示区
    /**
     * Static colour components set by the grid click handler; the colour preview and the confirmed
     * pen colour are both built from them.
     */
    private static int red = 0, green = 0, blue = 0; // 画笔颜色
    /**
     * -5 is the marker for no grid colour picked in this process; the pen dialog keeps the stored
     * colour while it holds that value.
     */
    private int selecePenColor = -5; // 选择画笔颜色
    /**
     * Twelve colours in grid order; index 0 to 11 must line up with the branches in
     * GuirdOnItemLineter.
     */
    private List<Integer> listTeget; // 画笔颜色数据源

    /**
     * Cleared on the first pre-draw call so the PDF view is built only once, even though the
     * listener is never removed and runs before every draw.
     */
    private boolean isListener = true; // 控制onpredraw回调函数只调用一次

    /**
     * Loaded from preferences with defaults 6 and 0 and applied to the view right after the
     * license check.
     */
    private int penWidth; // 画笔宽度
    private int penColor; // 画笔颜色

    /**
     * Set when the signing area is tapped and cleared in onActivityResult; while it is true,
     * onClick ignores every button, including back.
     */
    private boolean isToDialog = false;
    /**
     * Chooses the branch externalEvent takes when the view's action is 13; onClick sets it to the
     * handwriting mode.
     */
    private String autoHandleType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before InitView looks up its child views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.djcontentview);
        SysExitUtil.AddActivity(this);
        try {
            // Assigned first so the static reference is valid even if a later step throws.
            activity = this;
            application = (MyApplication) getApplication();
            DeviceModel = application.getAndroidOsSystemProperties("ro.product.model");
            // If the "dbinfo" extra is missing, the next call throws a NullPointerException; the
            // outer catch only logs it, so the screen stays open without views or listeners set
            // up.
            dbjInfo = (DBJInfo) getIntent().getSerializableExtra("dbinfo");
            pdfLoadGuid = dbjInfo.getQianpiguid(); // 已经签批文件的guid
            pdfFileGuid = dbjInfo.getFileGUID(); // 正文的文件guid
            pdfType = dbjInfo.getType(); // type类型

            // The extras read here must be in place before InitView, because InitView picks the
            // menu from sign.
            Bundle bundle = getIntent().getExtras();
            sign = bundle.getString("sign");
            outUrl = bundle.getString("outurl");
            filePath = bundle.getString("filePath"); // 文件路径
            pdfName = bundle.getString("pdfName"); // 文件名称
            flowopinion = (List<FlowOpinion>) getIntent().getSerializableExtra(
                    "flowopinion");

            // The pre-draw listener constructs the PDF view with this context.
            context = activity;
            InitView(); // 初始化视图
            // Only registers the listener; the PDF is opened later, once the layout is about to
            // draw.
            InitContentView(); // 初始化文字视图
            // Only pending items ask the server whether the user may edit the reference opinion;
            // the reply arrives as handler message 11.
            if (sign != null && sign.equals("0")) {
                GetIsNibanTodeal(); // 判断是否是拟办件
            }

            // The attachment entry is shown only when the intent carries more than one attachment;
            // a list of one, an empty list or a missing extra hides it.
            List<Attachment> attachment = (List<Attachment>) getIntent()
                    .getSerializableExtra("attachment");
            if (attachment != null && attachment.size() > 1) {
                lookfile.setVisibility(View.VISIBLE);
            } else {
                lookfile.setVisibility(View.GONE);
            }

        } catch (Exception se) {
            se.printStackTrace();
        }
    }

    /**
     * 初始化各种视图
     */
    private void InitView() {
        // Twelve pen colours; GuirdOnItemLineter maps the same positions to RGB components.
        listTeget = new ArrayList<Integer>();
        listTeget.add(getResources().getColor(R.color.pen1)); // 黑
        listTeget.add(getResources().getColor(R.color.pen2));
        listTeget.add(getResources().getColor(R.color.pen3));
        listTeget.add(getResources().getColor(R.color.pen4)); // 蓝
        listTeget.add(getResources().getColor(R.color.pen5));
        listTeget.add(getResources().getColor(R.color.pen6));
        listTeget.add(getResources().getColor(R.color.pen7)); // 红棕色
        listTeget.add(getResources().getColor(R.color.pen8));
        listTeget.add(getResources().getColor(R.color.pen9));
        listTeget.add(getResources().getColor(R.color.pen10)); // 黄色
        listTeget.add(getResources().getColor(R.color.pen11));
        listTeget.add(getResources().getColor(R.color.pen12));

        back = (LinearLayout) findViewById(R.id.LinTopBack); // 对应的返回按钮
        back.setOnClickListener(this);

        gotop = (ImageButton) findViewById(R.id.gotop);
        gotop.setOnClickListener(this);

        reopinion = (RelativeLayout) findViewById(R.id.reopinion);
        reFile = (RelativeLayout) findViewById(R.id.reFile);
        textopinion = (TextView) findViewById(R.id.textopinion);
        listviewFile = (ListView) findViewById(R.id.listAtt);
        saveupdata = (LinearLayout) findViewById(R.id.saveupdata); // 保存按钮
        saveupdata.setOnClickListener(this);
        lin_write_area = (LinearLayout) findViewById(R.id.qyqp); // 签批区域
        lin_write_area.setOnClickListener(this);
        listmore = (ListView) findViewById(R.id.listsx); // 更多里面的内容
        listmore.setOnItemClickListener(itemMoreClickListener);
        linmore = (LinearLayout) findViewById(R.id.more); // 更多
        linmore.setOnClickListener(this);
        closeopinion = (Button) findViewById(R.id.closeopinion);
        closeopinion.setOnClickListener(this);

        lookfile = (LinearLayout) findViewById(R.id.lookfile);
        lookfile.setOnClickListener(this);

        edit_addIdea = (EditText) findViewById(R.id.eidtAddIdea); // 参考意见
        reAddIdea = (RelativeLayout) findViewById(R.id.reAddIdea); // 拟办件才显示的参考意见区域
        butUpAddIdea = (Button) findViewById(R.id.butUpAddIdea);
        butUpAddIdea.setOnClickListener(this);

        // Pending items (sign "0") get the array whose positions 0 to 3 itemMoreClickListener
        // handles; other items get the array where only position 0 is handled.
        String arrMore[];
        if (sign != null && sign.equals("0")) {
            arrMore = getResources().getStringArray(R.array.moretop_db); // 更多里面的内容(文件列表)
        } else {
            arrMore = getResources().getStringArray(R.array.moretop_yb); // 更多里面的内容(查看意见)
            // Without the save button and signing area, a non-pending item has no path to upload
            // or finish the flow.
            saveupdata.setVisibility(View.GONE); // 隐藏保存按钮
            lin_write_area.setVisibility(View.GONE);// 隐藏签批区
        }

        // Fixed-size list backed by the resource array; the adapter only reads it.
        List<String> strList = Arrays.asList(arrMore);
        filtrateAdapter = new FiltrateAdapter(this, strList);
        listmore.setAdapter(filtrateAdapter); // 更多里面的内容(文件列表)

    }

    /**
     * 设置pdf显示
     */
    private void InitContentView() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // The view is built in a pre-draw callback so that the container has been laid out before
        // the PDF view is added to it.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            if (isListener) {
                                try {
                                    // The flag is cleared before anything can throw, so a failed
                                    // open is not retried on every later frame.
                                    isListener = false;
                                    contentView = new DJContentView(context);
                                    // The view loads its fonts from this directory on external
                                    // storage.
                                    contentView.setValue("SET_FONTFILES_PATH",Environment.getExternalStorageDirectory() + "/jhoaMobile/fonts/");
                                    contentView.openFile(filePath); // 打开本地pdf
                                    // The touch listener feeds each event to the view itself first
                                    // and then to externalEvent; returning true consumes the
                                    // event.
                                    contentView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent event) {
                                            contentView.onTouchEvent(event);
                                            externalEvent(event);
                                            return true;
                                        }
                                    });
                                    contentLayout.addView(contentView);
                                    SharedPreferences sp = getSharedPreferences("qianpishezhe", Context.MODE_PRIVATE);
                                    contentView.setUseFingerWrite(false);// 使用手指操作为false
                                    // The stored registration code goes to an online license
                                    // check; only the reply "ok" enables annotation (action 4).
                                    // Any other reply sets action 0, hides both editing controls,
                                    // shows a toast and appends the reply to a log file.
                                    String registerCode = SpUtils.getString(OpenDJPdfActivity.this, "registercode", "");
                                    String licenseInfo = contentView.getLicOnline(Constants.CalteMex_Verify_Url, registerCode);
                                    if ("ok".equals(licenseInfo)) {
                                        if (contentView != null && contentView.getCurrAction() != 4) {
                                            contentView.setCurrAction(4);
                                        }
                                    } else {
                                        if (contentView != null) {
                                            contentView.setCurrAction(0);
                                        }
                                        lin_write_area.setVisibility(View.GONE);
                                        saveupdata.setVisibility(View.GONE);
                                        Toast.makeText(OpenDJPdfActivity.this, "签批工具失效，目前只能阅读", 0).show();
                                        FileUtils.writeFileData(FileUtils.GetOneFileName(), "手写签批错误信息：" + licenseInfo + "\n");
                                    }
                                    // Pen settings are applied whatever the license result, using
                                    // the same preference keys and defaults as showDialog.
                                    penWidth = sp.getInt("penWidth", 6);// 画笔宽度
                                    penColor = sp.getInt("penColor", 0);
                                    contentView.setPenProp(penWidth, penColor);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true lets every draw pass proceed, including the later ones
                        // where the flag is already cleared.
                        return true;
                    }
                });
    }

    /**
     * 画笔设置的显示
     *
     * @throws Exception
     */
    public void showDialog() throws Exception {
        // Pen settings dialog: the width slider and the twelve-colour grid write to shared fields,
        // and only the positive button applies them to the view and preferences.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.setting,(ViewGroup) findViewById(R.id.customDialog));
        textPenWidth = (TextView) view.findViewById(R.id.penwidth);
        final SharedPreferences sp = getSharedPreferences("qianpishezhe", Context.MODE_PRIVATE);
        // Shows the stored width, not the current slider field, with the same default of 6 as
        // InitContentView.
        textPenWidth.setText(sp.getInt("penWidth", 6) + "px");

        GridView gridView = ((GridView) view.findViewById(R.id.gridview));
        // Six columns lay the twelve colours out as two rows.
        gridView.setNumColumns(6);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        PenColor adapter = new PenColor();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GuirdOnItemLineter());

        // If a grid colour was picked, the width and the colour built from the static components
        // are applied and both are stored. Otherwise the stored colour is kept and only the width
        // changes. For example, a width of 8 and no colour pick gives setPenProp(8, stored colour)
        // and writes penWidth 8.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    if (selecePenColor != -5) {
                                        contentView.setPenProp(
                                                seekPenWidth,
                                                Color.rgb(blue,
                                                        green, red)); // 调用手写方法
                                        SharedPreferences.Editor editor = sp
                                                .edit(); // 负责写sp
                                        editor.putInt("penWidth", seekPenWidth); // 将划笔宽度写入sp中
                                        editor.putInt(
                                                "penColor",
                                                Color.rgb(
                                                        blue,
                                                        green,
                                                        red)); // 将画笔颜色写入sp中
                                        editor.commit(); // 提交
                                    } else {
                                        contentView
                                                .setPenProp(seekPenWidth,
                                                        sp.getInt("penColor",
                                                                0));

                                        SharedPreferences.Editor editor = sp
                                                .edit(); // 负责写sp
                                        editor.putInt("penWidth",
                                                seekPenWidth); // 将划笔宽度写入sp中
                                        editor.putInt("penColor",
                                                sp.getInt("penColor",
                                                        0)); // 将画笔颜色写入sp中
                                        editor.commit(); // 提交
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                .setNegativeButton("取消", null).create();

        // The custom view is set again on the created dialog, with explicit spacing values, before
        // it is shown.
        dialog.setView(view, -1, -1, -1, -1);
        dialog.show();
        // The slider is looked up only after show; its listener is attached after setProgress, so
        // seekPenWidth keeps its previous value until the user moves the bar.
        seekBar4 = (SeekBar) view.findViewById(R.id.seek4);
        colorview = view.findViewById(R.id.view1);
        // The preview shows the colour from the last grid pick, or black (0,0,0) when no pick has
        // been made yet.
        colorview.setBackgroundColor(Color.rgb(red, green, blue));
        seekBar4.setProgress(sp.getInt("penWidth", 6));
        seekBar4.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * 手写签批GirdView颜色点击事件
     */
    private class GuirdOnItemLineter implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Storing the picked colour also moves selecePenColor off its -5 marker, which
            // switches the confirm button to the new-colour branch.
            selecePenColor = listTeget.get(position);
            colorview.setBackgroundColor(selecePenColor);
            // Each grid position sets one fixed RGB triple; a position above 11 would leave the
            // previous components unchanged.
            if (position == 0) {
                red = 0;
                green = 0;
                blue = 0;
            } else if (position == 1) {
                red = 110;
                green = 110;
                blue = 110;
            } else if (position == 2) {
                red = 245;
                green = 245;
                blue = 245;
            } else if (position == 3) {
                red = 24;
                green = 120;
                blue = 217;
            } else if (position == 4) {
                red = 0;
                green = 30;
                blue = 87;
            } else if (position == 5) {
                red = 89;
                green = 38;
                blue = 128;
            } else if (position == 6) {
                red = 153;
                green = 23;
                blue = 0;
            } else if (position == 7) {
                red = 204;
                green = 68;
                blue = 0;
            } else if (position == 8) {
                red = 230;
                green = 161;
                blue = 23;
            } else if (position == 9) {
                red = 255;
                green = 255;
                blue = 0;
            } else if (position == 10) {
                red = 170;
                green = 255;
                blue = 0;
            } else if (position == 11) {
                red = 0;
                green = 153;
                blue = 77;
            }
        }
    }

    /**
     * 手写签批画笔宽度拖动条监听
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Reads from the seek4 field rather than the callback argument; both refer to the same
            // bar while this dialog is open.
            seekPenWidth = seekBar4.getProgress();
            // The label shows the width in px, for example "8px" at progress 8.
            textPenWidth.setText(seekBar4.getProgress() + "px");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };

    /**
     * 功能列表的点击事件,查看意见,签批
     */
    private AdapterView.OnItemClickListener itemMoreClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            try {
                // The menu list is hidden before the chosen action runs, so each pick closes it.
                listmore.setVisibility(View.GONE);

                // 未办件则显示添加意见，查看意见，回复，完结
                if (sign != null && sign.equals("0")) {
                    // Positions follow the pending-item menu array: 0 pen settings, 1 view
                    // opinions, 2 reply, 3 finish.
                    switch (position) {
                        case 0: // 添加意见
                            showDialog();
                            break;
                        case 1: // 查看意见
                            // Each opinion becomes "name:(content)(endTime)" followed by a blank
                            // line; for two records, "A:(x)(t1)\n\nB:(y)(t2)\n\n". A second pick
                            // toggles the panel closed again.
                            if (flowopinion != null
                                    && flowopinion.size() > 0) {
                                String strItem = "";
                                for (int i = 0; i < flowopinion.size(); i++) {
                                    strItem += flowopinion.get(i).getEmployeeName() + ":(";
                                    strItem = strItem
                                            + flowopinion.get(i).getContent() + ")(";
                                    strItem = strItem
                                            + flowopinion.get(i).getEndTime() + ")\n\n";
                                }
                                textopinion.setText(strItem);
                                if (reopinion.isShown()) {
                                    reopinion.setVisibility(View.GONE);
                                } else {
                                    reopinion.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(OpenDJPdfActivity.this,
                                        "暂无添加意见", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 2: // 回复
                            // The reply screen receives the item's identifiers and the external
                            // URL from this record.
                            Intent intent = new Intent(
                                    OpenDJPdfActivity.this,
                                    ReplyActivity.class);
                            intent.putExtra("guid", dbjInfo.getGuid());
                            intent.putExtra("sender",
                                    dbjInfo.getSendPerson());
                            intent.putExtra("flowGuid",
                                    dbjInfo.getFlowGUID());
                            intent.putExtra("docType",
                                    dbjInfo.getType());
                            intent.putExtra("fileguid",
                                    dbjInfo.getFileGUID());
                            intent.putExtra("outsysurl", outUrl);
                            startActivity(intent);
                            break;
                        // Finishes the flow without a signed file, using state "0" and a fixed
                        // opinion text; the result arrives as handler message 10.
                        case 3: // 完结
                            progressDialog = CustomProgressDialog.createDialog(OpenDJPdfActivity.this);
                            progressDialog.setMessage("办结中,请稍后...");
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show(); // 转菊花

                            UpdateFinishDeal("无添加意见。", "0");
                            break;
                    }
                } else { // 非未办件则显示查看意见
                    // Non-pending items only offer the opinion viewer, at position 0, built the
                    // same way as in the pending menu.
                    switch (position) { // 查看意见
                        case 0:
                            if (flowopinion != null && flowopinion.size() > 0) {
                                String strItem = "";
                                for (int i = 0; i < flowopinion.size(); i++) {
                                    strItem += flowopinion.get(i).getEmployeeName() + ":(";
                                    strItem = strItem
                                            + flowopinion.get(i).getContent() + ")(";
                                    strItem = strItem
                                            + flowopinion.get(i).getEndTime() + ")\n\n";
                                }
                                textopinion.setText(strItem);
                                if (reopinion.isShown()) {
                                    reopinion.setVisibility(View.GONE);
                                } else {
                                    reopinion.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(OpenDJPdfActivity.this, "暂无添加意见", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 显示附件或下载附件
     *
     * @throws Exception
     */
    private void AcquireFile() throws Exception {
        // Uses the cached list when one exists: more than one attachment toggles the list panel,
        // exactly one goes straight to download through message 6, and an empty or missing cache
        // fetches the list from the server.
        if (attachments != null && attachments.size() > 0) {
            if (attachments != null
                    && attachments.size() > 1) {
                // 附件监听
                if (reFile.isShown()) {
                    reFile.setVisibility(View.GONE);
                } else {
                    reFile.setVisibility(View.VISIBLE);
                }
            } else {
                Bundle b = new Bundle();
                b.putString("fileurl", attachments.get(0).getAttUrl());
                b.putString("fileguid", attachments.get(0).getAttGuidString());
                Message msg = new Message();
                msg.what = 6;
                msg.setData(b);
                handler.sendMessage(msg);
            }
        } else {
            GetLookfile(); // 下载附件
        }
    }

    /**
     * 判断是否是拟办人
     */
    private void GetIsNibanTodeal() {
        // The current user's guid comes from preferences; the raw reply is posted as message 11 so
        // the view changes happen on the handler's thread.
        String paramsUserGuid = SpUtils.getString(OpenDJPdfActivity.this,
                "cutoveradGuid", "");
        WebServiceNetworkAccess.IsNibanTodeal(dbjInfo.getFileGUID(),
                paramsUserGuid, new WebService.Callback() {
                    @Override
                    public void handle(String param) {
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = param;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 获取参考意见
     */
    private void GetReceiveFileNotep() {
        // Argument order here is user guid first, then file guid, unlike the draft check above;
        // the reply becomes message 12.
        String paramsUserGuid = SpUtils.getString(OpenDJPdfActivity.this,
                "cutoveradGuid", "");
        WebServiceNetworkAccess.GetReceiveFileNotep(paramsUserGuid,
                dbjInfo.getFileGUID(), new WebService.Callback() {
                    @Override
                    public void handle(String param) {
                        Message msg = new Message();
                        msg.what = 12;
                        msg.obj = param;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 参考意见保存
     */
    private void UpdReceiveFileNotep() {
        // A blank or whitespace-only opinion is rejected, but the untrimmed text is what gets
        // sent.
        if (edit_addIdea.getText().toString().trim().equals("")) {
            Toast.makeText(OpenDJPdfActivity.this, "保存内容不能为空",
                    Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = CustomProgressDialog.createDialog(OpenDJPdfActivity.this);
        progressDialog.setMessage("参考意见保存中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show(); // 转菊花
        // Needs ideaInfoBean from handler case 12; the editing area is only made visible after
        // that bean has been parsed.
        WebServiceNetworkAccess.UpdateReceiveFileNotep(ideaInfoBean.getGuid(),
                edit_addIdea.getText().toString(), new WebService.Callback() {
                    @Override
                    public void handle(String param) {
                        Message msg = new Message();
                        msg.what = 13;
                        msg.obj = param;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 上传签批文件
     *
     * @throws Exception
     */
    private void UpLoadPdfFile() throws Exception {
        // Called from handler case 8 after every chunk has been uploaded; it registers the
        // uploaded blob as the item's signed attachment.
        progressDialog = CustomProgressDialog.createDialog(OpenDJPdfActivity.this);
        progressDialog.setMessage("数据处理中,请稍后...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show(); // 转菊花
        String exChangeID = SpUtils.getString(OpenDJPdfActivity.this,
                "cutoverexchangeId", "");
        // Length, data and content type are sent empty; the server links the uploaded chunks
        // through attachfolder, which holds the fileGuid from the last chunk reply. Values are
        // concatenated as they are.
        pdfxml = "<attachment>";
        pdfxml = pdfxml + "<blobguid>" + pdfLoadGuid + "</blobguid>";
        pdfxml = pdfxml + "<filelength></filelength>";
        pdfxml = pdfxml + "<filename>" + pdfName + "</filename>";
        pdfxml = pdfxml + "<filedata></filedata>";
        pdfxml = pdfxml + "<contenttype></contenttype>";
        pdfxml = pdfxml + "<fileguid>" + pdfFileGuid + "</fileguid>";
        pdfxml = pdfxml + "<doctype>" + dbjInfo.getType() + "</doctype>";
        pdfxml = pdfxml + "<dbname>" + exChangeID + "</dbname>";
        pdfxml = pdfxml + "<attachfolder>" + fileGuid + "</attachfolder>";
        pdfxml = pdfxml + "</attachment>";
        WebServiceNetworkAccess.UpdateAttachmentInfoForBigAttach(pdfxml,
                outUrl, new WebService.Callback() {
                    @Override
                    public void handle(String param) {
                        // "1" moves on to finishing the flow (message 9), "-1" reports that the
                        // source file has changed, and an empty reply, "anyType" or any other
                        // value reports an upload failure (message 1).
                        if (param != null && !param.equals("")
                                && !param.equals("anyType")) {
                            if (param.equals("-1")) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "你签批的原文件已发生变更，请更新下载处理";
                                handler.sendMessage(msg);
                            } else if (param.equals("0")) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "文件签批上传失败";
                                handler.sendMessage(msg);
                            } else if (param.equals("1")) {
                                Message msg = new Message();
                                msg.what = 9;
                                msg.obj = "文件签批上传成功";
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "文件签批上传失败";
                                handler.sendMessage(msg);
                            }
                        } else {

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "文件签批上传失败";
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    // 提示对话框
    private void UploadFileDialog() {
        // Confirmation step for the save button; choosing yes starts the save and upload chain.
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_dialog,
                (ViewGroup) findViewById(R.id.dialog));

        TextView dialogtitle = (TextView) view
                .findViewById(R.id.dialogtitle);
        dialogtitle.setText("提示");

        TextView dialogtip = (TextView) view.findViewById(R.id.dialogtip);
        dialogtip.setText("确认提交？");
        dialogtip.setTextSize(18);

        AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A non-empty pdfxml means an earlier attempt got as far as registering
                        // the attachment, so the file on disk is already the annotated one and is
                        // only uploaded again.
                        if (pdfxml != null && !pdfxml.equals("")) {
                            UpLoadFile();
                        } else {
                            // A fresh submit starts without a server folder guid, so the first
                            // chunk asks the server to assign one.
                            fileGuid = "";
                            // The annotated document is written back over filePath and the view's
                            // resources are released; the upload starts only when saveFile returns
                            // 1.
                            int nRet = contentView.saveFile(filePath);
                            contentView.disposeResource();
                            if (nRet == 1) {

                                UpLoadFile();

                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "文件签批保存失败";
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        }).create();
        alertDialog.setView(view, -1, -1, -1, -1);
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
    }

    // 上传文件
    private void UpLoadFile() {
        // The upload runs on a new thread because SaveBlobAttach is called synchronously for each
        // chunk; results come back through the handler.
        progressDialog = CustomProgressDialog.createDialog(OpenDJPdfActivity.this);
        progressDialog.setMessage("签批单提交中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show(); // 转菊花

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BigRandomAccessFile bfile = new BigRandomAccessFile(
                            filePath, 0);
                    Long blen = bfile.getFileLength();
                    String fileGUID = "";
                    String localFileName = new File(filePath).getName();
                    long len = new File(filePath).length();
                    // The chunk size is 1 MiB. The page count is the ceiling of len / length:
                    // 2,500,000 bytes gives 2 full chunks plus a remainder, so 3; exactly
                    // 2,097,152 bytes gives 2.
                    int length = (int) (1024 * 1024L);
                    int currentNum = 0; // 当前页
                    int totalPage = 0; // 总页数

                    long starts = 0;
                    if (len % length == 0) {
                        totalPage = (int) (len / length);
                    } else {
                        int dep = (int) len / length;
                        totalPage = dep + 1;
                    }

                    // The loop bound uses the length reported by BigRandomAccessFile, while the
                    // page count uses File.length; starts advances by the bytes actually read.
                    while (starts < blen) {
                        currentNum++;
                        // Each request states the total chunk count and the 1-based number of this
                        // chunk; the datalen element carries a fixed text, not a number.
                        String strGoal = "<root><total>" + totalPage + "</total><nownum>"
                                + currentNum + "</nownum><datalen>"
                                + "本次传入文件流长度" + "</datalen></root>";

                        BigRandomAccessFile.Detail detail = bfile.getContent(starts,
                                length);
                        long readLen = detail.length;
                        // The buffer is trimmed to readLen, so the last, shorter chunk sends only
                        // its real bytes.
                        byte[] newBt = FileUtils.CopyBytes(detail.b, 0,
                                (int) readLen);
                        starts += readLen;
                        // The first call passes empty guids; each accepted reply supplies the
                        // folder guid and blob guid that the following chunk must send back.
                        String result = WebServiceNetworkAccess.SaveBlobAttach(
                                localFileName, fileGuid, fileGUID,
                                BigBase64Util.getBase64String(newBt), strGoal,
                                outUrl);
                        // An empty reply, "anyType" or "0" aborts the whole upload with one
                        // failure message; a reply that passes this check is never null when it
                        // reaches parseFileUp.
                        if (result != null && !result.equals("")
                                && !result.equals("anyType")
                                && !result.equals("0")) {
                            UpLoadFileBean upLoadFileBean = parseFileUp(result);
                            fileGuid = upLoadFileBean.getFileguid();
                            fileGUID = upLoadFileBean.getBlobguid();
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "附件上传失败";
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                    // Message 8 closes the spinner and triggers UpLoadPdfFile.
                    handler.sendEmptyMessage(8);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "附件上传失败";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    // 下载文件
    private void DownlodFileAttact(String DEfileurl, final String DEfileguid)
            throws Exception {
        // 下载函数
        final String fileurl = DEfileurl;

        // The download runs on a new thread and reports back through the handler: 7 on success, 1
        // with a failure text otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String BasePathFile = Environment
                            .getExternalStorageDirectory().getAbsolutePath();
                    // Each attachment goes to its own folder named after its guid under the
                    // external jhoaMobile/temp directory.
                    BasePathFile += "/jhoaMobile/temp/" + DEfileguid + "/";
                    int blResult = SysExitUtil.download(OpenDJPdfActivity.this,
                            fileurl, BasePathFile);
                    if (blResult == 1) {

                        handler.sendEmptyMessage(7);

                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "文件下载失败！";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "文件下载失败！";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 服务器接口:把文件提交到服务端
     *
     * @throws Exception
     */
    private void UpDataPdfAttachment() throws Exception {
        // Handles message 4: "1" gives message 2 (toast, refresh the detail screen, close), "-1"
        // gives message 3 (toast and refresh), and anything else, an empty reply or an exception
        // gives message 1.
        WebServiceNetworkAccess.UpDataPdfAttachment(pdfxml, new WebService.Callback() {
            @Override
            public void handle(String param) {
                try {
                    if (param != null && !param.equals("anyType")
                            && !param.equals("")) {
                        if (param.equals("1")) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = "文件签批保存成功";
                            handler.sendMessage(msg);
                        } else if (param.equals("-1")) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = "你签批的原文件已发生变更，请更新下载处理";
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "文件签批保存失败";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = "文件签批保存失败";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "文件签批保存失败";
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 获取附件 GetSomeAttachmentByGuid
     *
     * @throws Exception
     */
    private void GetLookfile() throws Exception {
        // Looks up the attachments of the body file under the current exchange id; the raw reply
        // becomes message 5.
        progressDialog = CustomProgressDialog.createDialog(OpenDJPdfActivity.this);
        progressDialog.setMessage("附件获取中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show(); // 转菊花

        WebServiceNetworkAccess.GetSomeAttachmentByGuid(pdfFileGuid,
                SpUtils.getString(OpenDJPdfActivity.this,
                        "cutoverexchangeId", ""), outUrl, new WebService.Callback() {
                    @Override
                    public void handle(String param) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = param;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructed the activity;
     * every background callback funnels its result through here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Generic error and info path; msg.obj must be a non-null string here.
                    case 1: // toast，提示信息，附件
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(OpenDJPdfActivity.this,
                                msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(OpenDJPdfActivity.this,
                                msg.obj.toString(), Toast.LENGTH_SHORT).show(); // 提示信息
                        // 刷新上一个窗口
                        if (DBJDetailActivity.DBJDetailActivity_EntityActivity != null) {
                            DBJDetailActivity.DBJDetailActivity_EntityActivity.handler
                                    .sendEmptyMessage(9);
                        }
                        finish();
                        break;
                    case 3:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(OpenDJPdfActivity.this,
                                msg.obj.toString(), Toast.LENGTH_LONG).show();

                        if (DBJDetailActivity.DBJDetailActivity_EntityActivity != null) {
                            DBJDetailActivity.DBJDetailActivity_EntityActivity.handler
                                    .sendEmptyMessage(9);
                        }
                        break;

                    case 4:
                        UpDataPdfAttachment(); // 保存服务器WebService
                        break;
                    case 5: // 获取附件
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String strAttatchment = (String) msg.obj;
                        if (strAttatchment != null
                                && !strAttatchment.equals("")
                                && !strAttatchment.equals("anyType")) {
                            try {
                                // This handler is passed to the adapter so that list rows can post
                                // messages such as 6 back to it.
                                attachments = Mod_AllDBJMsg(strAttatchment);
                                if (attachments != null
                                        && attachments.size() > 1) {
                                    adapter = new AttachmentAdapter(
                                            attachments,
                                            OpenDJPdfActivity.this, handler);
                                    listviewFile.setAdapter(adapter); // 添加附件
                                    reFile.setVisibility(View.VISIBLE); // 显示附件
                                } else if (attachments != null
                                        && attachments.size() == 1) {
                                    Bundle b = new Bundle();
                                    b.putString("fileurl", attachments.get(0)
                                            .getAttUrl());
                                    b.putString("fileguid", attachments.get(0)
                                            .getAttGuidString());
                                    Message message = new Message();
                                    message.what = 6;
                                    message.setData(b);
                                    handler.sendMessage(message);
                                } else {
                                    Toast.makeText(OpenDJPdfActivity.this,
                                            "未有其他附件!", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(OpenDJPdfActivity.this, "获取数据失败",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 6:
                        // Each download opens its own spinner, which message 7 or 1 later
                        // dismisses.
                        progressDialog = CustomProgressDialog
                                .createDialog(OpenDJPdfActivity.this);
                        progressDialog.setMessage("文件下载中,请稍后...");
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show(); // 转菊花
                        try {
                            Bundle b = msg.getData();
                            DownlodFileAttact(b.getString("fileurl"),
                                    b.getString("fileguid"));
                        } catch (Exception se) {
                            se.printStackTrace();
                        }
                        break;
                    case 7:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 8:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // UpLoadPdfFile opens a new spinner, so the chunk upload's spinner is
                            // dismissed first.
                            UpLoadPdfFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9: // 签批上传成功后办结流程
                        try {
                            // State "5" with a fixed opinion text marks the flow as finished after
                            // a signed upload, unlike the "0" used by the menu's finish entry.
                            UpdateFinishDeal("领导已批阅，具体意见详看处理单。", "5");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10: // 办结流程结果
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String backparam = msg.obj.toString();
                        if (backparam != null && !backparam.equals("")
                                && !backparam.equals("anyType")) {
                            // On "1" the detail screen is closed, the main screen gets message 1,
                            // and this screen finishes; any other reply only shows a toast and
                            // keeps the screen open.
                            if (backparam.equals("1")) {

                                if (DBJDetailActivity.DBJDetailActivity_EntityActivity != null) {
                                    DBJDetailActivity.DBJDetailActivity_EntityActivity.finish();
                                }

                                if (MainActivity.mainAct != null) {
                                    MainActivity.mainAct.handler.sendEmptyMessage(1);
                                }
                                finish();
                            } else {
                                Toast.makeText(OpenDJPdfActivity.this, "办结失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(OpenDJPdfActivity.this, "办结失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 11: // 是拟办件的时候才可以编辑参考意见
                        String param = (String) msg.obj;
                        // An empty reply, "anyType" or "-1" hides the opinion area; "1" loads it
                        // as editable, and any other value loads it read-only with the save button
                        // hidden.
                        if (param == null || param.equals("")
                                || param.equals("anyType")
                                || param.equals("-1")) {
                            reAddIdea.setVisibility(View.GONE); // 隐藏参考意见区域
                        } else {
                            // param 为 1 时显示保存按钮，其他不可编辑且不显示保存按钮
                            if (param.equals("1")) {
                                GetReceiveFileNotep(); // 获取参考意见
                            } else {
                                edit_addIdea.setEnabled(false);
                                butUpAddIdea.setVisibility(View.GONE);
                                GetReceiveFileNotep(); // 获取参考意见
                            }
                        }
                        break;
                    case 12: // 获取参考意见
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String backresult = (String) msg.obj;
                        // An empty reply means there is no opinion yet; a parsed bean fills the
                        // text box and reveals the area.
                        if (backresult != null && !backresult.equals("anyType")) {
                            if (!backresult.equals("")) {
                                ideaInfoBean = Mod_IdeaInfo(backresult);
                                if (ideaInfoBean != null) {
                                    reAddIdea.setVisibility(View.VISIBLE);
                                    edit_addIdea.setText(ideaInfoBean.getCankaocontent());

                                } else {
                                    Toast.makeText(OpenDJPdfActivity.this, "参考意见数据错误", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(OpenDJPdfActivity.this, "暂无参考意见", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(OpenDJPdfActivity.this,
                                    "获取参考意见失败", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 13: // 意见保存
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String backsaveIdea = (String) msg.obj; // 参考意见保存结果
                        // Only "1" counts as saved; an empty reply or "anyType" is reported as a
                        // network problem.
                        if (backsaveIdea == null
                                || backsaveIdea.equals("")
                                || backsaveIdea.equals("anyType")) {
                            Toast.makeText(OpenDJPdfActivity.this, "网络问题保存失败",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (backsaveIdea.equals("1")) {
                                Toast.makeText(OpenDJPdfActivity.this, "保存成功",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OpenDJPdfActivity.this, "保存失败",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every message, including the ones handled above.
            super.handleMessage(msg);
        }
    };

    /**
     * 方法名：getRandName 功能：生成以当前时间结尾的名字 参数：name 名字前缀 返回值：String
     *
     * @return
     */
    String getRandName(String name) {
        // Appends a 14-digit yyyyMMddHHmmss stamp to the prefix, so two names made with the same
        // prefix in the same second are identical.
        Date current = new Date();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowtime = s.format(current);
        return name + nowtime;
    }

    /**
     * Acts only on the touch's ACTION_UP, and only while the view is not locked; lockScreen during
     * a handwriting popup makes every touch return early here.
     */
    void externalEvent(MotionEvent event) {
        if (contentView.isLockScreen()) {
            return;
        }
        // Masking drops the pointer index bits, so a secondary pointer's up event is not treated
        // as ACTION_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_UP) {
            return;
        }
        // The geometry of the last clicked point is read up front and used by the action-13 cover
        // branch.
        int x = contentView.getClickNodeX();
        int y = contentView.getClickNodeY();
        int width = contentView.getClickNodeWidth();
        int height = contentView.getClickNodeHeight();
        // Action 7 with a named current node and a non-default popup runs isDateNode; action 7
        // without those falls back to action 4; action 6 with a non-default popup does nothing.
        if (contentView.getCurrAction() == 7
                && !TextUtils.isEmpty(contentView.currNodeName)
                && !contentView.isUseDefaultPopView()) {
            contentView.isDateNode(contentView.currNodeName); // 点击时间结点
        } else if (contentView.getCurrAction() == 7) {
            contentView.setCurrAction(4);
        } else if (contentView.getCurrAction() == 6
                && !contentView.isUseDefaultPopView()) {

        } else if (contentView.getCurrAction() == 13) {
            if (ClfUtil.AUTO_HANDLE_COVER.equals(autoHandleType)) {
                String randName = getRandName("cover");
                // A cover note is at least 1000 by 500; for example, a 300 by 800 click area
                // becomes 1000 by 800.
                int newWidth = width;
                if (newWidth < 1000) {
                    newWidth = 1000;
                }
                int newHeight = height;
                if (newHeight < 500) {
                    newHeight = 500;
                }

                contentView.insertNoteByWH(randName,
                        3, contentView.getCurrPage(), x,
                        y, newWidth, newHeight);
                contentView.setValue(randName, ":PROP:ZHEDANGMODE:1"); // 设置遮挡模式

                // parseColor returns a negative int because the alpha byte is FF; masking keeps
                // only the 24 RGB bits, giving the positive value 0xE0E5E4 that the view accepts.
                int sysColor = Color.parseColor("#E0E5E4");
                if (sysColor < 0) {
                    sysColor = sysColor & 0xffffff;
                }
                contentView.setValue(randName, ":PROP:BACKCOLOR:" + sysColor);

                contentView.setCurrAction(7);
                contentView.freshPDF();
            } else if (ClfUtil.AUTO_HANDLE_HANDWRITE.equals(autoHandleType)) {
                // Starts the handwriting popup with request 501 and locks the view;
                // onActivityResult unlocks it and clears isToDialog.
                Intent intent = new Intent();
                intent.setClass(this, PopWriteActivity.class);
                intent.putExtra("type", ClfUtil.AUTO_HANDLE_HANDWRITE);
                startActivityForResult(intent, 501);
                contentView.lockScreen();
            }
        }
    }

    /**
     * 办结流程
     *
     * @param content
     * @param state
     * @throws Exception
     */
    private void UpdateFinishDeal(String content, final String state)
            throws Exception {
        // With no connection, only a toast is shown, and any spinner the caller opened stays up
        // until it is cancelled.
        if (NetworkUtils.isConnected(OpenDJPdfActivity.this)) {
            // User XML with the stored guid, display name, the device name constant and a fixed
            // title; it is sent to both finish calls.
            String paramsXml = "<root><userguid>"
                    + SpUtils.getString(OpenDJPdfActivity.this, "cutoveradGuid",
                    "") + "</userguid>";
            paramsXml = paramsXml
                    + "<username>"
                    + SpUtils.getString(OpenDJPdfActivity.this,
                    "cutoverdisplayName", "") + "</username>";
            paramsXml = paramsXml + "<devicename>" + Constants.mobileName
                    + "</devicename>";
            paramsXml = paramsXml + "<title>签批添加意见</title>";
            paramsXml = paramsXml + "</root>";
            final String strUserXMl = paramsXml;
            WebServiceNetworkAccess.EndFlowWithFlowOpinion(
                    dbjInfo.getFlowGUID(), dbjInfo.getType(), content,
                    strUserXMl, state, outUrl, new WebService.Callback() {
                        @Override
                        public void handle(String result) {

                            // The finish-list update is sent only when the flow call returned "1"
                            // and an external URL is present; its result is not checked.
                            if (result != null && !"".equals(result)
                                    && !"anyType".equals(result)
                                    && "1".equals(result)
                                    && outUrl != null && !outUrl.equals("")) {
                                WebServiceNetworkAccess.UpdateFinishDealList(dbjInfo.getGuid(), SpUtils.getString(OpenDJPdfActivity.this.getApplicationContext(), "cutoverexchangeId", ""),
                                        strUserXMl);
                            }

                            // The raw result always goes to message 10, which decides between
                            // success and the failure toast.
                            Message msg = new Message();
                            msg.what = 10;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
        } else {
            Toast.makeText(OpenDJPdfActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    public void onClick(View v) {
        try {
            // While a handwriting session is pending, every button is ignored until
            // onActivityResult clears the flag.
            if(isToDialog){
                return;
            }
            switch (v.getId()) {
                case R.id.LinTopBack: // 返回按钮
                    finish();
                    break;

                case R.id.saveupdata: // 保存提交按钮
                    UploadFileDialog();
                    break;

                case R.id.butUpAddIdea:
                    UpdReceiveFileNotep(); // 参考意见保存
                    break;

                case R.id.closeopinion: // 关闭按钮
                    reopinion.setVisibility(View.GONE);
                    break;

                case R.id.more: // 更多按钮
                    if (listmore.isShown()) {
                        listmore.setVisibility(View.GONE);
                    } else {
                        listmore.setVisibility(View.VISIBLE);
                    }
                    break;
                // Arms the handwriting mode: the next ACTION_UP on the view reaches externalEvent
                // with action 13 and opens the popup.
                case R.id.qyqp: // 手写签批
                    if(isToDialog) return;
                    isToDialog = true;
                    contentView.setCurrAction(13);
                    autoHandleType = ClfUtil.AUTO_HANDLE_HANDWRITE;
                    break;
                case R.id.gotop:
                    // Jumps to the first page; page numbers start at 0.
                    contentView.gotoPage(0);
                    break;
                case R.id.lookfile: // 附件
                    AcquireFile();
                    break;
                default:
                    break;
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
    }

    // 解析--------------------------------------
    // 获取文件
    public static UpLoadFileBean parseFileUp(String param) {
        // Returns null for a null, empty or "anyType" reply; a parse error is only logged, and the
        // partly filled bean is returned.
        if (param == null || "".equals(param)
                || "anyType".equalsIgnoreCase(param)) {
            return null;
        }
        UpLoadFileBean upLoadFileBean = new UpLoadFileBean();
        UpLoadFileParse upLoadFileParse = new UpLoadFileParse(upLoadFileBean);
        try {
            XmlUtils.saxParse(param, upLoadFileParse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upLoadFileBean;
    }

    /**
     * 参考意见解析
     *
     * @param param
     * @return
     */
    private IdeaInfoBean Mod_IdeaInfo(String param) {

        // A null reply throws; a malformed one still returns a bean, with whatever fields the
        // parser filled before failing.
        if (param == null) {
            throw new NullPointerException();
        }
        IdeaInfoBean ideaBean = new IdeaInfoBean();
        GetIdeaInfoParse parse = new GetIdeaInfoParse(ideaBean);
        try {
            XmlUtils.saxParse(param, parse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ideaBean;
    }

    /**
     * 获取单个信息解析
     */
    private DataSet<Attachment> Mod_AllDBJMsg(String param) throws Exception {
        // A null reply throws; a parse error is only logged, so the result may hold fewer
        // attachments than the reply described, or none.
        if (param == null) {
            throw new NullPointerException();
        }
        DataSet<Attachment> dataSet = new DataSet<Attachment>();
        LookAttachmentParse dbParse = new LookAttachmentParse(dataSet);
        try {
            XmlUtils.saxParse(param, dbParse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataSet;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child activity returns no data, which restores action 4, unlocks the view
        // and ends the handwriting session.
        if(data == null){
            contentView.setCurrAction(4);
            contentView.unLockScreen();
            isToDialog = false;
            return;
        }
        switch (requestCode) {
            case 4: // 保存文件
                if (resultCode == 1) {
                    String savePath = data.getStringExtra("savePath");
                    String savename = data.getStringExtra("fileName");
                    if (!TextUtils.isEmpty(savename)) {
                        boolean succ = false;
                        // Names ending in ".aip" copy the view's temp file; other names copy its
                        // regular file; the toast reports the copy result.
                        if (savename.endsWith(".aip")) {
                            succ = ClfUtil.saveTo(contentView.getTempFile(),
                                    savePath + File.separator + savename);
                        } else {
                            succ = ClfUtil.saveTo(contentView.getFile(),
                                    savePath + File.separator + savename);
                        }
                        String tips = succ ? "保存成功！" : "保存失败！";
                        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 501:
                if (resultCode == 1) {
                    String fileName = data.getStringExtra("writeData");
                    data.getStringExtra("getLastpic");
                    String ensealGuid=data.getStringExtra("signDatas");
                    if (!TextUtils.isEmpty(fileName)) {

                        String randName = getRandName("hand");

                        // A click area smaller than 1000 in either direction is replaced by a
                        // default: width 600 becomes 7000 and height 800 becomes 5000, while a
                        // width of 1200 is kept.
                        int newWidth = contentView.getClickNodeWidth();
                        int newHeight = contentView.getClickNodeHeight();
                        if (newWidth < 1000) {
                            newWidth = 7000;
                        }
                        if (newHeight < 1000) {
                            newHeight = 5000;
                        }

                        contentView.insertNoteByWH(randName,
                                2, contentView.getCurrPage(),
                                contentView.getClickNodeX(),
                                contentView.getClickNodeY(), newWidth, newHeight);
                        // The note is inserted with the handwriting data from the popup, set to
                        // free size and the given character format, and tagged with the signDatas
                        // value before the page is redrawn.
                        contentView.setValue(randName, ":PROP:FREESIZE:2"); // 设置自适应模式
                        contentView.setValue(randName,
                                ":PROP:HWCHARFORMAT:100,300,300"); // 设置字型
                        contentView.setValueEx(randName, 44, 1, ensealGuid);
                        contentView.freshPDF();
                    }

                }
                // Whatever the result code, the view is unlocked, action 4 is restored and the
                // session flag is cleared.
                contentView.unLockScreen();
                contentView.setCurrAction(4);
                isToDialog = false;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The view is saved and disposed only if it was ever created.
        super.onDestroy();
        try {
            if (outstream != null) {
                outstream.reset();
                outstream.close();
            }

            if (contentView != null) {
                contentView.saveFile("");
                contentView.disposeResource();
                contentView = null;
            }
            // Clearing the static reference lets other screens see that this instance is gone.
            activity = null;

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter for the pen colours: one item per listTeget entry, and each cell's background
     * is that colour.
     */
    private final class PenColor extends BaseAdapter {

        @Override
        public int getCount() {
            return listTeget.size();
        }

        @Override
        public Object getItem(int position) {
            return listTeget.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the holder stored in the tag, so the image lookup runs only for
            // new cells.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(OpenDJPdfActivity.this,
                        R.layout.pencoloradapter, null);
                holder.imgPenColor = (ImageView) convertView
                        .findViewById(R.id.imgpencolor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imgPenColor.setBackgroundColor(listTeget.get(position));
            return convertView;
        }

        public final class ViewHolder {
            public ImageView imgPenColor;
        }
    }

}
