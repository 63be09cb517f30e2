/*
 * Runs the app's home screen, which holds two ViewPagers. A picture banner has one page per
 * drawable and a Timer turns its pages. A module pager shows grid pages of at most 8 tiles, sliced
 * from appOptionBean, which InitData reads from the module database or seeds from a string-array
 * resource. onResume asks a web service for counts, and handler message 1 writes them into the
 * matching tiles and rebuilds the module pages. Tile taps dispatch by enName to built-in screens,
 * or by moduletype to a URL, a local html page, another package or a class name. The back key
 * pressed twice, or the exit dialog, logs out through VSGService, deletes the temp folder and
 * clears Constants.isLogin, while stateChanged turns VSGService state codes into toasts.
 */
package com.android.yawei.jhoa.mobile;
import com.android.fenlerix.jhoa.mobile.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.cordova.webview.CordovaWebview;
import com.android.yawei.jhoa.adapter.MainGridAdapter;
import com.android.yawei.jhoa.adapter.MainGridViewAdapterV2;
import com.android.yawei.jhoa.adapter.ViewPagerAdapterV2;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.fenlerix.jhoa.bean.EmailCountBean;
import com.android.yawei.jhoa.bean.MainViewPaperBean;
import com.android.yawei.jhoa.db.AppModuleDatabase;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.PreferenceHelper;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadHtmlWebview;
import com.vsg.vpn.logic.VSGService;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主框架界面
 * @Package com.android.yawei.jhoa.mobile
 * @ClassName: MainActivityV3
 */
public class MainActivityV3 extends Activity implements View.OnClickListener,VSGService.StateListener {

    /**
     * Banner pager: one page per listData bean, and current holds its selected index.
     */
    private ViewPager viewPager;
    /**
     * Module pager: one page per non-empty 8-tile slice of appOptionBean, and currentlogo holds
     * its selected index.
     */
    private ViewPager viewlogoPager;
    /**
     * Banner page views in page order, built once in InitPicViewpager; their count decides whether
     * banner dots are drawn and how far the handler can advance.
     */
    private ArrayList<View> pageViews;
    /**
     * Module page views, replaced with a new list on each InitViewLogoData call, so the dot count
     * and page count always come from the latest rebuild.
     */
    private ArrayList<View> pageview1;
    /**
     * Banner beans, four of them, filled in onCreate before InitView reads them.
     */
    private List<MainViewPaperBean> listData;
    private ViewPagerAdapterV2 viewPagerAdapter;
    private MyApplication application;
    /**
     * Theme applied at creation; onResume compares it with the stored preference and restarts the
     * screen when the two differ.
     */
    private int mTheme = R.style.AppTheme_Default;
    /**
     * Created in InitPicViewpager and cancelled in onDestroy, so no message 0 is posted after the
     * screen is destroyed.
     */
    private Timer timer = null;
    private MainGridAdapter adapter;
    /**
     * Static handle to the live instance, set in onCreate and set back to null in onDestroy, so
     * holders of it must allow for null.
     */
    public static MainActivityV3 activity;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long exitTime;
    /**
     * Holds the bundle passed on to super.onCreate, and onResume resets it to null.
     */
    private Bundle mbundle=null;
    /**
     * Selected page indexes; the item click listeners use them to pick the adapter of the visible
     * page from listAdapters and listAdapters1.
     */
    private int current,currentlogo;
    private TextView txt_userName;
    /**
     * Banner adapters, added in page order, so index current finds the adapter of the visible
     * banner page.
     */
    private List<MainGridAdapter> listAdapters;
    /**
     * Module page adapters, read at index currentlogo by OptionItemClick; handler message 3
     * replaces the list before it rebuilds the pages.
     */
    private List<MainGridViewAdapterV2> listAdapters1;
    /**
     * Banner indicator dots, one per banner page, created only when there is more than one page.
     */
    private ArrayList<ImageView> pointViews;
    /**
     * Module indicator dots, one per module page, recreated on each rebuild that has more than one
     * page.
     */
    private ArrayList<ImageView> pointlogoViews;
    private LinearLayout layout_point,ivlogo_image,linUserSelf;
    private MainGridViewAdapterV2 gridViewAdapter;
    /**
     * Module list shared by InitData, the paging methods, UpLoadGrid and handler message 3; pages
     * hold copies of slices of it, but the beans themselves are shared.
     */
    private List<AppOptionBean> appOptionBean;
    /**
     * Module database helper, taken from the application in onCreate before InitView runs, because
     * InitData and handler message 3 read it.
     */
    private AppModuleDatabase dbHelper;

    /**
     * 复写onCreate，加入onCreate时不同的判断，单独界面用静态变量赋值
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mbundle starts null on each new instance, so this branch keeps the saved state for
        // super.onCreate and reads the theme from the stored preference.
        if (null == mbundle) {
            mbundle = savedInstanceState;
            this.mTheme = PreferenceHelper.getTheme(this);
        } else {
            this.mTheme = savedInstanceState.getInt("theme");
        }
        // The theme must be set before super.onCreate and setContentView, or the layout would
        // inflate with the default theme.
        this.setTheme(mTheme);
        // Orientation comes from the "portrait" preference, with 1 as the default; onResume
        // applies it again in case it changed meanwhile.
        this.setRequestedOrientation(SpUtils.getInteger(this, "portrait", 1));
        super.onCreate(mbundle);
        setContentView(R.layout.mainactivityv3);
        // Any failure during setup is only printed, which leaves the screen partly built rather
        // than closing it.
        try
        {
            // Registers this activity with SysExitUtil; onDestroy removes it again.
            SysExitUtil.AddActivity(this);
            activity=this;
            application = ((MyApplication) getApplication());
            // The helper has to exist before InitView, because InitData reads modules through it
            // straight away.
            dbHelper=application.GetModuleSQLHepler();//初始化db
            listData = new ArrayList<MainViewPaperBean>();
            listAdapters=new ArrayList<MainGridAdapter>();
            listAdapters1 = new ArrayList<MainGridViewAdapterV2>();
            // Registers this activity for VSGService state changes, which arrive in stateChanged.
            VSGService.registerListener(this);
            // Each drawable becomes one MainViewPaperBean, so four ids give four banner pages.
            int[] imageIds = new int[]{
                    R.drawable.mainpager1,
                    R.drawable.mainpager2,
                    R.drawable.mainpager3,
                    R.drawable.mainpager4
            };
            for (int i = 0; i < imageIds.length; i++) {
                MainViewPaperBean mainViewPaperBean = new MainViewPaperBean();
                mainViewPaperBean.setDrawId(imageIds[i]);
                listData.add(mainViewPaperBean);
            }
            // Runs last, because the views it builds need listData, the adapter lists and dbHelper
            // to be ready.
            InitView();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds the header views and click targets, then runs InitData, InitViewLogoData and
     * InitPicViewpager in that order; the module pages slice appOptionBean, so InitData must fill
     * it first.
     */
    private void InitView()throws Exception
    {
        txt_userName=(TextView)findViewById(R.id.userName);
        // Shows the stored display name, or an empty string when none is saved.
        txt_userName.setText(SpUtils.getString(getApplicationContext(), "cutoverdisplayName", ""));
        (findViewById(R.id.img_exit)).setOnClickListener(this);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        viewlogoPager=(ViewPager)findViewById(R.id.viewlogopager);
        pageViews = new ArrayList<View>();
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        ivlogo_image = (LinearLayout) findViewById(R.id.ivlogo_image);
        linUserSelf=(LinearLayout)findViewById(R.id.linUserSelf);
        linUserSelf.setOnClickListener(this);
        // Created here, before InitData adds to it; every later reader shares this one list.
        appOptionBean = new ArrayList<AppOptionBean>();
        InitData();
        InitViewLogoData();
        InitPicViewpager();
    }

    /**
     * Fills appOptionBean from the database; when the table is null or empty, it builds default
     * tiles from the mainoption array and stores them, so later starts read them back from the
     * database.
     */
    private void InitData()throws Exception
    {
        List<AppOptionBean> list=dbHelper.GetAppByTable();
        // A null result and an empty result both fall back to the resource defaults.
        if(list!=null&&list.size()>0)
        {
            appOptionBean.addAll(list);
        }else {
            // Each entry has the form "key|name". For example "daiban|name" splits into key daiban
            // and the display name, and the key selects the icon.
            String[] appModule = getResources().getStringArray(R.array.mainoption);
            for (int i = 0; i < appModule.length; i++) {
                // The regex "[|]" matches a literal '|', because a bare '|' is a regex operator; a
                // recognised key with no '|' after it makes module[1] throw out of InitData.
                String[] module = appModule[i].split("[|]");
                // The branches differ only in icon; each sets the name and key from the entry and
                // starts the badge as an empty string, and keys outside this chain add no tile.
                if (module[0].equals("daiban")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_daiban);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("daipi")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_daipi);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("yiban")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_yiban);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("youjian")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_youjian);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("caogao")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_caogao);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("yifa")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_yifa);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("contact")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_tongxunlu);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("chart")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_goutong);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("note")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_jishiben);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                } else if (module[0].equals("more")) {
                    AppOptionBean bean = new AppOptionBean();
                    bean.setImageId(R.drawable.ic_moremoudle);
                    bean.setName(module[1]);
                    bean.setEnName(module[0]);
                    bean.setEmailSize("");
                    appOptionBean.add(bean);
                }
            }
            // Stores the seeded defaults, so the database branch is taken on every later start.
            dbHelper.InsertIntoAppModule(appOptionBean);
        }
    }

    /**
     * Rebuilds the module pager from appOptionBean: one grid per non-empty 8-item slice, a new
     * pager adapter, a page listener, and dots when there is more than one page. It runs at
     * startup, from UpLoadGrid and from handler message 3.
     */
    private void InitViewLogoData()throws Exception
    {
        List<List<AppOptionBean>> data=GetPagerPaging();
        pageview1 = new ArrayList<View>();
        for (int i = 0; i < data.size(); i++) {
            // Skips empty slices. With exactly 8 modules GetPagerPaging returns an empty second
            // slice, so only one page is built and no dots appear.
            if(data.get(i).size()>0) {
                View view= View.inflate(this, R.layout.item_gridview, null);
                GridView gridView = (GridView)view.findViewById(R.id.gridview);
                // Every module grid shares OptionItemClick, which finds the tapped bean through
                // currentlogo rather than through the grid that was clicked.
                gridView.setOnItemClickListener(OptionItemClick);
                gridView.setBackgroundColor(Color.TRANSPARENT);//透明背景
                gridView.setCacheColorHint(Color.TRANSPARENT);// 这句是跳转的时候就是没有黑色背景了
                // A transparent selector removes the pressed highlight on tiles.
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // Each page's adapter is also appended to listAdapters1, so with a fresh list,
                // index i matches module page i.
                gridViewAdapter = new MainGridViewAdapterV2(data.get(i),this);
                gridView.setAdapter(gridViewAdapter);
                listAdapters1.add(gridViewAdapter);
                pageview1.add(view);
            }
        }
        // A new adapter replaces all earlier pages, so tiles show the latest badge values from
        // appOptionBean.
        viewlogoPager.setAdapter(new ViewPagerAdapterV2(pageview1));
        currentlogo=0;// a new adapter shows its first page
        viewlogoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try
                {
                    currentlogo=position;
                    // Dots exist only when there are at least two pages, so the guard keeps
                    // drawlogo_Point away from a dot list that was never built.
                    if(pageview1.size()>1)
                    {
                        drawlogo_Point(position);
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Init_Pointlogo empties ivlogo_image before adding dots, so repeated rebuilds do not pile
        // up duplicates.
        if(pageview1.size()>1)
        {
            Init_Pointlogo();
        }
    }

    /**
     * Builds one banner page per listData bean, each a single-column GridView inside a full-size
     * LinearLayout, then sets the adapter, the dots and the auto-advance timer. Dividing by 1
     * leaves the size as it is, so four beans give four pages.
     */
    private void InitPicViewpager()throws Exception
    {

        for(int i=0;i<listData.size()/1;i++)
        {
            List<MainViewPaperBean> data=new ArrayList<MainViewPaperBean>();
            // Each page's adapter gets a one-element list, so on each banner page the tapped
            // position is 0.
            data.add(listData.get(i));
            LinearLayout linearLayout=new LinearLayout(this);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            GridView gridView = new GridView(this);
            adapter=new MainGridAdapter(data,this);
            gridView.setAdapter(adapter);
            listAdapters.add(adapter);
            // Banner taps go to onItemClick, which picks the adapter through current.
            gridView.setOnItemClickListener(onItemClick);
            gridView.setNumColumns(1);
            gridView.setBackgroundColor(Color.TRANSPARENT);//透明背景
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(Color.TRANSPARENT);// 这句是跳转的时候就是没有黑色背景了
            gridView.setPadding(0,0,0,0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            params.setMargins(0, 0, 0, 0);
            gridView.setLayoutParams(params);
            linearLayout.addView(gridView);
            pageViews.add(linearLayout);
        }
        // Adapter over the page views; handler message 0 checks its getCount before it advances a
        // page.
        viewPagerAdapter = new ViewPagerAdapterV2(pageViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try
                {
                    current=position;
                    if(pageViews.size()>1)
                    {
                        // Keeps the dot for the selected page highlighted while the user swipes.
                        draw_Point(position);
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if(pageViews.size()>1)
        {
            // Dots are drawn only when there are two or more banner pages.
            Init_Point();
        }
        // Timer tasks run on a background thread, so MyTimerTask only posts message 0 and the page
        // change itself happens in handler; the first tick comes after 5000 ms and then every 5000
        // ms.
        timer = new Timer();
        timer.schedule(new MyTimerTask(), 5000, 5000);
    }

    /**
     * Handles the header taps: the exit icon opens the confirmation dialog, and the user row opens
     * MyPersonalCenterActivity; any failure is only printed.
     */
    @Override
    public void onClick(View v) {
        try
        {
            switch (v.getId()) {
                case R.id.img_exit://退出
                    Exit();
                    break;
                case R.id.linUserSelf:
                    startActivity(new Intent(this,MyPersonalCenterActivity.class));
                    break;
                default:
                    break;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取分页数据
     * @return
     * @throws Exception
     */
    private List<List<AppOptionBean>> GetPagerPaging()throws Exception
    {
        List<List<AppOptionBean>> list = new ArrayList<List<AppOptionBean>>();
        int maxPaging=8;
        // Integer division runs before the double conversion, so fullPages is a whole number and the page
        // count is always floor(size/8)+1. For example, 10 items give 10/8=1 and ceil(1.1)=2 pages
        // holding 8 and 2 items. 8 items also give 2 pages, and the second page is empty. 0 items
        // give 1 empty page.
        double fullPages=appOptionBean.size()/maxPaging;
        int allPaging=(int)Math.ceil(fullPages + 0.1);
        for (int i = 0; i < allPaging; i++) {
            // Each slice is a separate list from getData, so later changes to appOptionBean do not
            // reshape pages already built.
            list.add(getData(i));
        }
        return list;
    }

    /**
     * Returns page p as the indices from p*8 up to min(p*8+8, size). For example, with 10 modules
     * page 1 covers 8 to 10, which is two items.
     */
    private List<AppOptionBean> getData(int p) {
        int maxPaging=8;
        int beginIndex = p * maxPaging;
        int endIndex = beginIndex + maxPaging;
        // Clamps the end to the list size. When beginIndex equals the size, as with 8 modules and
        // p=1, the slice is empty rather than out of range.
        endIndex = endIndex > appOptionBean.size() ? appOptionBean.size() : endIndex;
        List<AppOptionBean> items = new ArrayList<AppOptionBean>();
        // Copies the subList view into a new list, so a later structural change such as clear() in
        // handler message 3 cannot invalidate a page's data; the beans themselves are still
        // shared.
        items.addAll(appOptionBean.subList(beginIndex,endIndex));
        return items;
    }

    /**
     * Adds one 15x15 dot per banner page with 10-pixel side margins; the first dot uses logodot2
     * to mark page 0 and the rest use logodot1, the same pairing draw_Point uses.
     */
    private void Init_Point()throws Exception
    {
        pointViews = new ArrayList<ImageView>();
        int i=0;
        while(i<pageViews.size())
        {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.logodot1);
            LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageLayoutParam.leftMargin = 10;
            imageLayoutParam.rightMargin = 10;
            imageLayoutParam.width = 15;
            imageLayoutParam.height = 15;
            layout_point.addView(imageView, imageLayoutParam);
            if (pageViews.size()>0&&i == 0) {
                imageView.setBackgroundResource(R.drawable.logodot2);
            }
            pointViews.add(imageView);
            i++;
        }
    }

    /**
     * Draws the module dots with the drawables the other way round from the banner: logodot1 marks
     * the selected page and logodot2 the others, as in drawlogo_Point.
     */
    private void Init_Pointlogo()throws Exception
    {
        pointlogoViews = new ArrayList<ImageView>();
        // Clears old dots first, because this runs again on each module rebuild.
        ivlogo_image.removeAllViews();
        int i=0;
        while(i<pageview1.size())
        {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.logodot2);
            LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageLayoutParam.leftMargin = 10;
            imageLayoutParam.rightMargin = 10;
            imageLayoutParam.width = 15;
            imageLayoutParam.height = 15;
            ivlogo_image.addView(imageView, imageLayoutParam);
            if (pageview1.size()>0&&i == 0) {
                imageView.setBackgroundResource(R.drawable.logodot1);
            }
            pointlogoViews.add(imageView);
            i++;
        }
    }

    /**
     * Restarts the screen if the stored theme changed, applies the orientation again, and, when
     * online, requests counts with the stored guid and exchange id; a usable result is posted to
     * handler as message 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Clears the bundle kept from creation.
            mbundle = null;
            if (this.mTheme != PreferenceHelper.getTheme(this)) {
                // reload finishes this instance and starts a new one, whose onCreate applies the
                // new theme.
                reload();
            }
            this.setRequestedOrientation(SpUtils.getInteger(this, "portrait", 1));
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Without a connection no request is made and the tiles keep their previous badge values.
        if(!NetworkUtils.isConnected(this))
        {
            return;
        }

        WebServiceNetworkAccess.GetAllToDealCount("",SpUtils.getString(this,"cutoveradGuid",""),
                SpUtils.getString(this, "cutoverexchangeId", ""), new WebService.Callback() {
                    @Override
                    public void handle(String result) {

                        try {
                            // Drops null, empty, "anyType" and "0" results, so for these the
                            // badges stay as they are.
                            if (result != null && !result.equals("") && !result.equals("anyType") && !result.equals("0")) {
                                Message msg = new Message();
                                msg.obj = result;
                                msg.what = 1;
                                // The handler was created on the main thread with its looper, so
                                // parsing and the tile rebuild for message 1 run there.
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 更新待办、待批、邮件的数量
     */
    private void UpLoadGrid(EmailCountBean emailCountBean)
    {
        // Writes the counts into the daiban, daipi and youjian tiles by key, then rebuilds the
        // module pager so the new values are shown; other tiles keep their badges.
        if(listData!=null)
        {
            for (int i = 0; i < appOptionBean.size(); i++) {
                if (appOptionBean.get(i).getEnName().equals("daiban")) {
                    // The to-do count goes to daiban, the pending-approval count to daipi and the
                    // note count to youjian.
                    appOptionBean.get(i).setEmailSize(emailCountBean.getEmailTodeal());
                } else if (appOptionBean.get(i).getEnName().equals("daipi")) {
                    appOptionBean.get(i).setEmailSize(emailCountBean.getEmailDaipi());
                } else if (appOptionBean.get(i).getEnName().equals("youjian")) {
                    appOptionBean.get(i).setEmailSize(emailCountBean.getEmailNotepaper());
                }
            }
            try
            {
                // Building again is what makes the adapters show the updated beans, because each
                // page's adapter is created from the current slices.
                InitViewLogoData();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread and dispatches by message code: 0 advances the banner (sent by
     * MyTimerTask), 1 parses counts (from onResume), 2 closes the screen, and 3 reloads the
     * modules from the database.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                switch (msg.what) {
                    case 0:
                        // Advances only when there are more than two banner pages; pages below 3
                        // move forward by one and any other page wraps to 0, so four pages cycle
                        // 0, 1, 2, 3, 0.
                        if(viewPagerAdapter.getCount()>2) {
                            int curx = viewPager.getCurrentItem();
                            if(curx<3){
                                viewPager.setCurrentItem(curx+1,true);
                            } else {
                                viewPager.setCurrentItem(0,true);
                            }
                        }
                        break;
                    case 1:
                        // ResolveXML turns the raw result string into an EmailCountBean before the
                        // tiles are updated.
                        EmailCountBean emailCountBean= ResolveXML.GetEmailCountSize((String) msg.obj);
                        UpLoadGrid(emailCountBean);
                        break;
                    case 2:
                        // Message 2 closes this screen.
                        MainActivityV3.this.finish();
                        break;
                    case 3:
                        try
                        {
                            // A fresh adapter list lets the rebuild below append adapters from
                            // index 0, so currentlogo points at the right page again.
                            listAdapters1=new ArrayList<MainGridViewAdapterV2>();
                            List<AppOptionBean> appOptionBeans=dbHelper.GetAppByTable();
                            // Clears the shared list before refilling it; if the database returns
                            // nothing, no module pages are built.
                            appOptionBean.clear();
                            if(appOptionBeans!=null&&appOptionBeans.size()>0)
                            {
                                appOptionBean.addAll(appOptionBeans);
                            }
                            InitViewLogoData();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }catch(Exception e)
            {

            }
        }
    };

    /**
     * Finds the tapped bean through the adapter of page currentlogo. A bean without moduleurl is a
     * built-in module opened by its key; any other bean is opened by moduletype 0 to 3.
     */
    private AdapterView.OnItemClickListener OptionItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses currentlogo, not parent, so the lookup depends on currentlogo matching the
            // visible page.
            MainGridViewAdapterV2 mainGridViewAdapter=listAdapters1.get(currentlogo);
            AppOptionBean bean=(AppOptionBean)mainGridViewAdapter.getItem(position);
            if(bean.getModuleurl()==null||bean.getModuleurl().isEmpty()) {
                // MainActivity takes title, sign and typecode: daiban sends 0 and 0, daipi 0 and
                // 1, yiban 1 and 0, youjian 0 and 3, yifa sign 2 and caogao sign 3; a key not
                // listed here opens nothing.
                if (bean.getEnName().equals("daiban")) {
                    Intent intent = new Intent(MainActivityV3.this, MainActivity.class);
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("sign", "0");//待办
                    intent.putExtra("typecode", "0");
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("daipi")) {
                    Intent intent = new Intent(MainActivityV3.this, MainActivity.class);
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("sign", "0");
                    intent.putExtra("typecode", "1");
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("yiban")) {
                    Intent intent = new Intent(MainActivityV3.this, MainActivity.class);
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("sign", "1");//已办
                    intent.putExtra("typecode", "0");
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("youjian")) {
                    Intent intent = new Intent(MainActivityV3.this, MainActivity.class);
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("sign", "0");
                    intent.putExtra("typecode", "3");
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("yifa")) {
                    Intent intent = new Intent(MainActivityV3.this, MainActivity.class);
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("sign", "2");//已发
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("caogao")) {
                    Intent intent = new Intent(MainActivityV3.this, MainActivity.class);
                    intent.putExtra("title", bean.getName());
                    intent.putExtra("sign", "3");//草稿
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("contact")) {
                    Intent intent = new Intent(MainActivityV3.this, GroupPersonListActivity.class);
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("more")) {
                    Intent intent = new Intent(MainActivityV3.this, MoreFunctionActivity.class);
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("note")) {
                    Intent intent = new Intent(MainActivityV3.this, NotepadActivity.class);
                    MainActivityV3.this.startActivity(intent);
                } else if (bean.getEnName().equals("self")) {
                    Intent intent = new Intent(MainActivityV3.this, MyPersonalCenterActivity.class);
                    MainActivityV3.this.startActivity(intent);
                }
            }else //应用模块，引入
            {
               // moduletype must be non-null here, because equals is called on it; a type other
               // than 0 to 3 opens nothing.
               if(bean.getModuletype().equals("0"))//URL
               {
                   Intent intent = new Intent(MainActivityV3.this,LoadHtmlWebview.class);
                   // The module url may carry a sign after '|' as "url|sign". Without '|', the
                   // whole string is passed as the load url.
                   String[] str_moudle=bean.getModuleurl().split("[|]");
                   // For example "page|2" loads page with sign 2, while a plain "page" loads the
                   // whole string.
                   if(str_moudle.length>1)
                   {
                       intent.putExtra("loadurl",str_moudle[0]);//地址
                       intent.putExtra("sign",str_moudle[1]);
                   }else {
                       intent.putExtra("loadurl",bean.getModuleurl());//地址
                   }
                   MainActivityV3.this.startActivity(intent);
               }else if(bean.getModuletype().equals("1"))//本地html页面
               {
                   // Removes the last two path segments and keeps the slash: for a service url
                   // ending /app/svc/Service.asmx, filterurl ends at /svc and murl ends at /app/.
                   String url= Constants.WEB_SERVICE_URL;
                   String filterurl=url.substring(0, url.lastIndexOf("/"));//截取最后一个斜杠之前的字符串
                   String murl=filterurl.substring(0,filterurl.lastIndexOf("/")+1);
                   // The module url has the form "page.html|k1=v1;k2", so parameter[0] is the page
                   // path and any part after '|' holds parameters.
                   String[] parameter=bean.getModuleurl().split("[|]");
                   String methodparam="";
                   if(parameter.length>1)
                   {
                       // Each pair is split at its first '='. For example "k1=v1;k2" becomes
                       // "k1":"v1" and "k2":"", because a key without '=' gets an empty value.
                       String[] parm=parameter[1].split(";");
                       String str_parm="";
                       for(int i=0;i<parm.length;i++)
                       {
                           String[] str_paramn=parm[i].split("=",2);
                           str_parm+="\""+str_paramn[0]+ "\":"+"\""+(str_paramn.length>1?str_paramn[1]:"")+"\",";
                       }
                       // Removes the trailing comma and wraps the pairs in braces, giving
                       // {"k1":"v1","k2":""}; with no parameters, methodparam stays empty.
                       methodparam="{"+ str_parm.substring(0,str_parm.lastIndexOf(","))+"}";
                   }
                   Intent intent = new Intent(MainActivityV3.this,CordovaWebview.class);
                   // The page is loaded from the html folder under FileUtils.GetSDPath(), with
                   // parameter[0] as its relative path.
                   intent.putExtra("loadurl","file://"+FileUtils.GetSDPath()+"jhoamobile/html/"+parameter[0]);//地址
                   intent.putExtra("murl",murl);
                   intent.putExtra("parameter",methodparam);
                   intent.putExtra("appfrom","");
                   MainActivityV3.this.startActivity(intent);
               }else if(bean.getModuletype().equals("2"))//外部应用
               {
                   // The module url is a package name. getLaunchIntentForPackage returns null when
                   // that package has no launchable activity: then nothing opens.
                   Intent intent =getPackageManager().getLaunchIntentForPackage(bean.getModuleurl());
                   if(intent!=null)
                   MainActivityV3.this.startActivity(intent);
               }else if(bean.getModuletype().equals("3"))//按类名启动页面
               {
                   try
                   {
                       // The module url has the form "full.class.Name|key=value;key2", where the
                       // part before '|' must name a class that can be loaded by name.
                       String[] str_external=bean.getModuleurl().split("[|]");
                       Intent intent = new Intent(MainActivityV3.this,Class.forName(str_external[0]));
                       if(str_external.length>1)
                       {
                           String[] str_bd=str_external[1].split(";");
                           for(int i=0;i<str_bd.length;i++)
                           {
                               String[] str_key=str_bd[i].split("=",2);
                               // Every extra is a string, and a key without '=' gets an empty
                               // value.
                               intent.putExtra(str_key[0],str_key.length>1?str_key[1]:"");
                           }
                       }
                       MainActivityV3.this.startActivity(intent);
                   }catch(ClassNotFoundException e)
                   {
                       // An unknown class name shows a long toast asking the user to check the
                       // module address, so no screen opens.
                       Toast.makeText(MainActivityV3.this,"启动页面错误，请检查配置模块地址是否正确",Toast.LENGTH_LONG).show();
                       e.printStackTrace();
                   }
               }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try
            {
                // current selects the adapter of the visible banner page; each page holds one
                // bean, at position 0.
                MainGridAdapter mainGridAdapter=listAdapters.get(current);
                MainViewPaperBean bean=(MainViewPaperBean)mainGridAdapter.getItem(position);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Gives the dot at index the logodot2 drawable and every other dot logodot1; an index past the
     * end leaves no dot highlighted.
     */
    public void draw_Point(int index)throws Exception {
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.logodot2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.logodot1);
            }
        }
    }
    /**
     * The same loop for module dots with the drawables swapped, matching Init_Pointlogo: logodot1
     * marks the selected page.
     */
    public void drawlogo_Point(int index)throws Exception {
        for (int i = 0; i < pointlogoViews.size(); i++) {
            if (index == i) {
                pointlogoViews.get(i).setBackgroundResource(R.drawable.logodot1);
            } else {
                pointlogoViews.get(i).setBackgroundResource(R.drawable.logodot2);
            }
        }
    }

    /**
     * 弹出退出对话框
     */
    private void Exit()
    {
        // The dialog body is inflated from activity_dialog and then filled with the title and
        // question text.
        LayoutInflater inflater = getLayoutInflater();
        View layoutDialog = inflater.inflate(R.layout.activity_dialog,
                (ViewGroup)findViewById(R.id.dialog));
        TextView dialogtitle=(TextView)layoutDialog.findViewById(R.id.dialogtitle);
        dialogtitle.setText("提示");
        TextView dialogtip=(TextView)layoutDialog.findViewById(R.id.dialogtip);
        dialogtip.setText("您确定要退出程序？");
        AlertDialog dialogTips = new AlertDialog.Builder(this)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming logs out through VSGService and finishes this screen, then
                        // deletes the temp folder and clears Constants.isLogin; onKeyDown repeats
                        // the same steps.
                        VSGService.logout(MainActivityV3.this,null);
                        MainActivityV3.this.finish();
                        String SDCardRoot;
                        // The temp folder is deleted only when external storage is mounted;
                        // otherwise that step is skipped.
                        if (android.os.Environment.getExternalStorageState().equals(
                                android.os.Environment.MEDIA_MOUNTED)) {
                            SDCardRoot = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
                            File tempfile = new File(SDCardRoot +"/jhoaMobile/temp");
                            FileUtils fileUtils=new FileUtils();
                            fileUtils.deleteFile(tempfile);
                        }
                        // Clears the shared login flag whether or not the folder was deleted.
                        Constants.isLogin=false;
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialogTips.setView(layoutDialog,-1,-1,-1,-1);
        dialogTips.show();
    }

    /**
     * A first back press, or one more than 2000 ms after the last toast, only shows a toast and
     * records the time; a second press within 2000 ms runs the same teardown as the exit dialog.
     * Because exitTime starts at 0, the first press always shows the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                VSGService.logout(this,null);
                MainActivityV3.this.finish();
                String SDCardRoot;
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    SDCardRoot = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                    File tempfile = new File(SDCardRoot +"/jhoaMobile/temp");
                    FileUtils fileUtils=new FileUtils();
                    fileUtils.deleteFile(tempfile);
                }
                Constants.isLogin=false;
            }
            // Returning true consumes the back key, so the default back action never runs; other
            // keys go to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the Timer's thread and only posts message 0, leaving all view changes to handler on
     * the main thread.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            MainActivityV3.this.handler.sendEmptyMessage(0);
        }

    }

    /**
     * 界面刷新
     */
    private void reload() {
        // Restarts with the intent that launched this screen: it finishes, then starts a new
        // instance, whose onCreate reads the current theme; the fade transitions and
        // FLAG_ACTIVITY_NO_ANIMATION govern how the swap looks.
        try
        {
            Intent intent = getIntent();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps VSGService state codes to toast messages; one code ends the process, three codes show
     * nothing, and an unlisted code is shown in hex.
     */
    @Override
    public void stateChanged(int state, int info) {
        switch (state) {
            case -2147483647: // 用户不存在
                Toast.makeText(getApplicationContext(), "用户不存在", Toast.LENGTH_SHORT).show();
                break;
            case -2147483646: // 密码错误
                Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
                break;
            case -2147483645:
                Toast.makeText(getApplicationContext(), "证书认证失败", Toast.LENGTH_SHORT).show();
                break;
            case -2147483641:
                Toast.makeText(getApplicationContext(), "动态令牌认证失败", Toast.LENGTH_SHORT).show();
                break;
            case -2147483640:
                Toast.makeText(getApplicationContext(), "短信认证失败", Toast.LENGTH_SHORT).show();
                break;
            case -2147483626:
                Toast.makeText(getApplicationContext(), "多因素请求不合法", Toast.LENGTH_SHORT).show();
                break;
            case -2147483625:
                Toast.makeText(getApplicationContext(), "用户已锁定", Toast.LENGTH_SHORT).show();
                break;
            case -2147483623:
                Toast.makeText(getApplicationContext(), "该用户当前不在登录有效期内", Toast.LENGTH_SHORT).show();
                break;
            case -2147483622:
                Toast.makeText(getApplicationContext(), "用户及用户组不存在", Toast.LENGTH_SHORT).show();
                break;
            case -2147483618:
                Toast.makeText(getApplicationContext(), "该用户没有任何访问权限", Toast.LENGTH_SHORT).show();
                break;
            case -2147483615:
                Toast.makeText(getApplicationContext(), "系统在线用户数已达最大,请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case -2147483614:
                Toast.makeText(getApplicationContext(), "暴力破解锁定用户名或ip", Toast.LENGTH_SHORT).show();
                break;
            case -2147483581:
                Toast.makeText(getApplicationContext(), "修改口令失败", Toast.LENGTH_SHORT).show();
                break;
            case -2147483567:
                Toast.makeText(getApplicationContext(), "当前认证用户与前一认证用户不是同一用户", Toast.LENGTH_SHORT).show();
                break;
            case -2147483566:
                Toast.makeText(getApplicationContext(), "短信认证用户手机号码未找到", Toast.LENGTH_SHORT).show();
                break;
            case -2147483565:
                Toast.makeText(getApplicationContext(), "短信验证码发送失败", Toast.LENGTH_SHORT).show();
                break;
            case -2147483560:
                Toast.makeText(getApplicationContext(), "终端个数达到限制", Toast.LENGTH_SHORT).show();
                break;
            case -2147483557:
                Toast.makeText(getApplicationContext(), "需要收集终端信息", Toast.LENGTH_SHORT).show();
                break;
            case -2147483554:
                Toast.makeText(getApplicationContext(), "终端信息已经提交，但未审核", Toast.LENGTH_SHORT).show();
                break;
            case -2147483553:
                Toast.makeText(getApplicationContext(), "终端信息正在审核", Toast.LENGTH_SHORT).show();
                break;
            case -2147483547:
                Toast.makeText(getApplicationContext(), "终端信息已经提交，请勿重复提交", Toast.LENGTH_SHORT).show();
                break;
            case -268435455:
                Toast.makeText(getApplicationContext(), "获取资源失败", Toast.LENGTH_SHORT).show();
                break;
            case -268435454:
                Toast.makeText(getApplicationContext(), "没有可访问的资源", Toast.LENGTH_SHORT).show();
                break;
            case -268435453:
                Toast.makeText(getApplicationContext(), "网关不可达", Toast.LENGTH_SHORT).show();
                break;
            case -268435451:
                Toast.makeText(getApplicationContext(), "单点登录，信息不存在", Toast.LENGTH_SHORT).show();
                break;
            case -268435450: // 结束进程
                // Kills this process and then calls System.exit, so no code after this runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            // These three codes are handled quietly, with no toast.
            case -251658240:
            case -251658239:
            case -251658237:
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "多因素需要口令认证", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(), "多因素需要证书认证", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getApplicationContext(), "需要动态令牌认证", Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(getApplicationContext(), "需要短信认证", Toast.LENGTH_SHORT).show();
                break;
            case 16:
                Toast.makeText(getApplicationContext(), "需要终端认证", Toast.LENGTH_SHORT).show();
                break;
            case 128:
                Toast.makeText(getApplicationContext(), "首次登录修改密码", Toast.LENGTH_SHORT).show();
                break;
            case 256:
                Toast.makeText(getApplicationContext(), "口令过期，需修改密码", Toast.LENGTH_SHORT).show();
                break;
            default:
                // An unlisted code is shown in hex; for example state 32 shows "20", and a
                // negative state shows its eight-digit two's-complement form.
                Toast.makeText(getApplicationContext(), "未定义的错误,错误码：" + Integer.toHexString(state),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Cancels the timer so no further message 0 is posted, clears the static handle and removes
     * this activity from SysExitUtil; failures in these steps are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            if(timer!=null)
            {
                timer.cancel();
            }
            activity=null;
            SysExitUtil.RemoveActivity(this);
        }catch(Exception e)
        {

        }
    }

}
