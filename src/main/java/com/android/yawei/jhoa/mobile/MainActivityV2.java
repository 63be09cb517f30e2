/*
 * Builds the home screen: a banner pager at the top, a grouped list of modules fetched from a web
 * service, and pending counts for each module. onCreate reads the saved user and mail-store IDs,
 * builds the banner page, then requests the module list. The callback parses the JSON into
 * moudleData, hands it to the list adapter and only then requests the counts, which UpLoadGrid
 * merges into that same moudleData. Tapping a module branches on its type to a web page, a local
 * HTML page, another installed app or a native screen. A double back press, the logout dialog or
 * one particular VSGService state ends the session.
 */
package com.android.yawei.jhoa.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.yawei.cordova.webview.CordovaWebview;
import com.android.fenlerix.jhoa.Interface.GridItemCilckCallback;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.MainGridAdapter;
import com.android.yawei.jhoa.adapter.MoreFunctionAdapter;
import com.android.yawei.jhoa.adapter.ViewPagerAdapterV2;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.fenlerix.jhoa.bean.EmailCountBean;
import com.android.yawei.jhoa.bean.MainViewPaperBean;
import com.android.yawei.jhoa.bean.MoreGroupBean;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.ui.MyListView;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadHtmlWebview;
import com.vsg.vpn.logic.VSGService;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivityV2 extends BaseActivity implements GridItemCilckCallback, VSGService.StateListener {
    /**
     * Static handle to the running instance, assigned in onCreate and never cleared here.
     */
    public static MainActivityV2 activity;
    private ArrayList<View> pageViews;
    private LinearLayout layout_point;
    private ArrayList<ImageView> pointViews;
    private ViewPagerAdapterV2 viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Holds only the grid adapter built last in InitPicViewpager; every adapter is also kept in
     * listAdapters.
     */
    private MainGridAdapter adapter;
    private List<MainViewPaperBean> listData;
    private List<MainGridAdapter> listAdapters;
    private SwipeRefreshLayout swip;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;

    private MyListView listViewMoudle;
    private List<MoreGroupBean> moudleData;
    private MoreFunctionAdapter moudleAdapter;
    private String userGuid;
    private String exchangID;
    /**
     * Stays true until the first module load succeeds, so onResume does not request counts before
     * moudleData has any modules to attach them to.
     */
    private boolean firstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
        try {
            SysExitUtil.AddActivity(this);
            activity = this;
            firstLoad = true;
            // The activity registers for VSGService state changes so that stateChanged can end the
            // process.
            VSGService.registerListener(this);
            userGuid = SpUtils.getString(getApplicationContext(), "cutoveradGuid", "");//用户id
            exchangID = SpUtils.getString(getApplicationContext(), "cutoverexchangeId", "");//主站邮件数据库id

            // The lists must exist before InitView, because MoreFunctionAdapter is built on
            // moudleData and later refreshes mutate that same list.
            listData = new ArrayList<MainViewPaperBean>();
            listAdapters = new ArrayList<MainGridAdapter>();
            pageViews = new ArrayList<View>();
            pointViews = new ArrayList<ImageView>();

            moudleData = new ArrayList<MoreGroupBean>();

            String[] urls = new String[1];
            // Drops the last two path segments of the user-info service URL and appends the banner
            // path, so "A/B/C/D" becomes "A/B" plus banner_url. The array has one element, so the
            // pager gets exactly one page.
            urls[0] = Constants.WEB_GETUSERINFO_SERVICE.substring(0, Constants.WEB_GETUSERINFO_SERVICE.lastIndexOf("/")).
                    substring(0, Constants.WEB_GETUSERINFO_SERVICE.substring(0, Constants.WEB_GETUSERINFO_SERVICE.lastIndexOf("/")).lastIndexOf("/")) + getString(R.string.banner_url);
            for (int i = 0; i < urls.length; i++) {
                MainViewPaperBean mainViewPaperBean = new MainViewPaperBean();
                mainViewPaperBean.setUrl(urls[i]);
                listData.add(mainViewPaperBean);
            }
            // InitView must run first, because InitPicViewpager reads the viewPager and
            // layout_point fields that it sets.
            InitView();
            InitPicViewpager();

            GetModuleInfoByUserGuid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化通用模块页面组件
     *
     * @throws Exception
     */
    private void InitView() throws Exception {
        swip = (SwipeRefreshLayout) findViewById(R.id.swip);
        swip.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);

        listViewMoudle = (MyListView) findViewById(R.id.moreList);
        moudleAdapter = new MoreFunctionAdapter(moudleData, this, this);
        listViewMoudle.setAdapter(moudleAdapter);

        // The spinner shows until GetModuleInfoByUserGuid's callback turns it off, whether the
        // load succeeds or fails.
        swip.setRefreshing(true);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole module list, and that load then also reloads
                // the counts.
                GetModuleInfoByUserGuid();
            }
        });
    }

    /**
     * 初始化顶部图片轮播图
     *
     * @throws Exception
     */
    private void InitPicViewpager() throws Exception {
        // Each banner entry becomes its own page: a single-column GridView with a one-item
        // adapter, wrapped in a full-size LinearLayout.
        for (int i = 0; i < listData.size(); i++) {
            List<MainViewPaperBean> data = new ArrayList<MainViewPaperBean>();
            data.add(listData.get(i));

            LinearLayout mLinearLayout = new LinearLayout(this);
            mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            GridView gview = new GridView(this);
            adapter = new MainGridAdapter(data, this);
            gview.setAdapter(adapter);
            listAdapters.add(adapter);
            gview.setNumColumns(1);
            gview.setBackgroundColor(Color.TRANSPARENT);
            gview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gview.setCacheColorHint(Color.TRANSPARENT);
            gview.setPadding(0, 0, 0, 0);
            // A transparent selector and cache hint stop the grid from drawing a highlight or a
            // coloured background behind the banner.
            gview.setSelector(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.setMargins(0, 0, 0, 0);
            gview.setLayoutParams(param);

            //添加
            mLinearLayout.addView(gview);

            pageViews.add(mLinearLayout);
        }

        viewPagerAdapter = new ViewPagerAdapterV2(pageViews);
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // Dots exist only when there are two or more pages, matching the guard before
                    // Init_Point below.
                    if (pageViews.size() > 1) {
                        draw_Point(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (pageViews.size() > 1) {
            Init_Point();
        }
    }

    //绘制锚点
    public void draw_Point(int index) throws Exception {

        // Gives logodot2 to the dot at index and logodot1 to all others. An index past the end
        // highlights none.
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.logodot2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.logodot1);
            }
        }
    }

    //初始化锚点
    private void Init_Point() throws Exception {
        // Replaces the empty list made in onCreate, so draw_Point iterates exactly one dot per
        // page.
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView view = new ImageView(this);
            view.setBackgroundResource(R.drawable.logodot1);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // LayoutParams sizes are in pixels, so each dot is 15×15 px with 10 px on each side,
            // regardless of screen density.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 15;
            layoutParams.height = 15;
            layout_point.addView(view, layoutParams);
            // Inside the loop this check always holds; the effect is that only the first dot
            // starts highlighted, matching page 0.
            if (pageViews.size() > 0) {
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.logodot2);
                }
            }

            pointViews.add(view);
        }
    }

    /**
     * 功能：获取通用模块
     */
    private void GetModuleInfoByUserGuid() {
        WebServiceNetworkAccess.GetModuleInfoByUserGuid(userGuid, exchangID, Constants.APPGUID,
                new WebService.Callback() {
                    @Override
                    public void handle(final String result) {
                        // The web-service callback may arrive off the main thread, so all view and
                        // adapter changes are posted to the UI thread.
                        MainActivityV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    swip.setRefreshing(false);
                                    // An empty result or the literal "anyType" counts as failure:
                                    // the current list stays as it is and a toast is shown.
                                    if (result != null && !result.equals("") && !result.equals("anyType")) {
                                        if (moudleData.size() > 0) {
                                            // The list is cleared in place rather than replaced,
                                            // because the adapter holds a reference to this same
                                            // list.
                                            moudleData.clear();
                                        }
                                        // Expects an array of groups, each with "groupname" and a
                                        // "moduleinfo" array. A missing array or a parse error
                                        // throws, which the catch below reports as a data error.
                                        JSONArray jsonArray = JSONArray.parseArray(result);
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String groupname = jsonObject.getString("groupname");
                                            MoreGroupBean bean = new MoreGroupBean();
                                            bean.setGroupName(groupname);

                                            JSONArray optionsArray = jsonObject.getJSONArray("moduleinfo");//二级模块
                                            List<AppOptionBean> listOption = new ArrayList<AppOptionBean>();
                                            for (int j = 0; j < optionsArray.size(); j++) {
                                                JSONObject optObject = optionsArray.getJSONObject(j);
                                                AppOptionBean option = new AppOptionBean();
                                                option.setModulename(optObject.getString("modulename"));
                                                option.setModuletype(optObject.getString("moduletype"));
                                                // moduletype is copied into both moduletype and
                                                // type. OnClickGridItem branches on moduletype.
                                                option.setType(optObject.getString("moduletype"));
                                                option.setModuleurl(optObject.getString("moduleurl"));
                                                option.setImageurl(optObject.getString("imageurl"));
                                                // enName is the key UpLoadGrid uses to match pending
                                                // counts to modules.
                                                option.setEnName(optObject.getString("enName"));
                                                listOption.add(option);
                                            }
                                            bean.setListOption(listOption);
                                            moudleData.add(bean);
                                        }
                                        moudleAdapter.UpData(moudleData);
                                        moudleAdapter.notifyDataSetChanged();

                                        // Counts are requested only after moudleData is filled,
                                        // since UpLoadGrid can only attach them to modules already
                                        // in the list.
                                        firstLoad = false;
                                        GetAllToDealCount();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "数据错误！", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void MoudleAddorDeleteRefresh() {

    }

    @Override
    public void OnClickGridItem(Object obj) {
        // The callback object is assumed to be an AppOptionBean; any other type causes a
        // ClassCastException. A moduletype other than "0" to "3" does nothing.
        AppOptionBean bean = (AppOptionBean) obj;

        if ("0".equals(bean.getModuletype())) {//web
            Intent intent = new Intent(this, LoadHtmlWebview.class);
            // "[|]" is a character class because a bare "|" in a regex is alternation. For
            // "page|tok" the URL is "page" and the sign is "tok".
            final String[] url = bean.getModuleurl().split("[|]");
            if (url.length > 1) {
                intent.putExtra("loadurl", url[0]);
                intent.putExtra("sign", url[1]);
            } else {
                intent.putExtra("loadurl", bean.getModuleurl());
            }
            startActivity(intent);
        } else if ("1".equals(bean.getModuletype())) {//本地html截取部分weburl 获取参数
            String GetLocalHtmlWebURL = "";
            String baserUrl = "";
            GetLocalHtmlWebURL = Constants.WEB_SERVICE_URL;
            // Strips two path segments and keeps the trailing slash, so "A/B/C/D" becomes "A/B/".
            baserUrl = GetLocalHtmlWebURL.substring(0, GetLocalHtmlWebURL.lastIndexOf("/"));
            baserUrl = baserUrl.substring(0, baserUrl.lastIndexOf("/") + 1);
            String htmlUrl = "";
            String[] paramer = bean.getModuleurl().split("[|]");
            String parmerUrl = "";
            if (paramer.length > 1) {
                String[] paramerValue = paramer[1].split(";");
                String paramers = "";
                for (int i = 0; i < paramerValue.length; i++) {
                    String[] param = paramerValue[i].split("=", 2);
                    // split("=", 2) keeps any later '=' in the value. "a=1;b" builds
                    // "\"a\":\"1\",\"b\":\"\",", so a key with no '=' gets an empty value.
                    paramers += "\"" + param[0] + "\":\"" + (param.length > 1 ? param[1] : "") + "\",";
                }
                // Drops the final comma and wraps the result, giving {"a":"1","b":""}. Without a
                // "|" part, parmerUrl stays "".
                parmerUrl = "{" + paramers.substring(0, paramers.lastIndexOf(",")) + "}";
            }
            htmlUrl = FileUtils.GetSDPath() + "jhoamobile/html/" + paramer[0];
            Intent intent = new Intent(this, CordovaWebview.class);
            intent.putExtra("loadurl", "file://" + htmlUrl);
            intent.putExtra("murl", baserUrl);
            intent.putExtra("parameter", parmerUrl);
            intent.putExtra("appfrom", "");
            startActivity(intent);
        } else if ("2".equals(bean.getModuletype())) {//跳转第三方APP
            // moduleurl is used as the package name of the app to launch.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(bean.getModuleurl());
            // 未安装对应应用时没有启动 Intent
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        } else if ("3".equals(bean.getModuletype())) {//原生andirod页面 截取本地代码类名称 传递参数
            try {
                String[] appstr = bean.getModuleurl().split("[|]");

                // The first segment must be a fully qualified Activity class name. If the class is
                // missing, the catch below shows a toast and nothing starts.
                Intent intent = new Intent(MainActivityV2.this, Class.forName(appstr[0]));
                if (appstr.length > 1) {
                    String[] paramerValue = appstr[1].split(";");
                    for (int j = 0; j < paramerValue.length; j++) {
                        String[] param = paramerValue[j].split("=", 2);
                        // Each "key=value" pair becomes a String extra. For "k=a=b;f", k gets
                        // "a=b" and f gets "".
                        intent.putExtra(param[0], param.length > 1 ? param[1] : "");
                    }
                }
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Toast.makeText(MainActivityV2.this, "启动页面错误，请检查配置模块地址是否正确", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes clicks from the personal-centre and logout views by view id. Other ids are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.user_center: {//我的信息
                Intent intent = new Intent(this, MyPersonalCenterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.logout: {//退出
                Exit();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 功能：获取各个模块待办数量
     */
    private void GetAllToDealCount() {
        // The first argument is passed as an empty string. The result is XML, parsed by
        // ResolveXML, unlike the module list, which is JSON.
        WebServiceNetworkAccess.GetAllToDealCount("", userGuid, exchangID, new WebService.Callback() {
            @Override
            public void handle(final String result) {
                MainActivityV2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!TextUtils.isEmpty(result) && !"anyType".equals(result)) {
                                List<EmailCountBean> listEmail = ResolveXML.GetEmailCountSize1(result);
                                // A null or empty parse result leaves the existing counts
                                // unchanged.
                                if (listEmail != null && listEmail.size() > 0) {
                                    UpLoadGrid(listEmail);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 功能：加载各个模块待办数量
     *
     * @param listData
     */
    private void UpLoadGrid(List<EmailCountBean> listData) {
        //更新各个模块待办和未读数量
        if (moudleData != null && moudleData.size() > 0) {
            // For each count, the first option whose enName equals the count's name gets it, and
            // the search stops there, so a name shared by several modules updates only the first.
            // Counts with an empty name are skipped.
            for (EmailCountBean bean : listData) {
                for (MoreGroupBean group : moudleData) {
                    boolean isBreak = false;
                    for (AppOptionBean bean2 : group.getListOption()) {
                        if (!TextUtils.isEmpty(bean.getName())) {
                            if (bean.getName().equals(bean2.getEnName())) {
                                bean2.setEmailSize(bean.getCount());
                                isBreak = true;
                                break;
                            }
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                }
            }
            // The adapter is refreshed once, after all counts have been merged.
            moudleAdapter.UpData(moudleData);
            moudleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能：退出
     */
    private void Exit() {
        LayoutInflater inflater = getLayoutInflater();
        //引入自定义的布局
        View dialog = inflater.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.dialog));
        TextView dialogtitle = (TextView) dialog.findViewById(R.id.dialogtitle);
        dialogtitle.setText("提示");
        TextView text = (TextView) dialog.findViewById(R.id.dialogtip);
        text.setText("您确定要退出程序？");
        AlertDialog builder = new AlertDialog.Builder(this).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the VSGService session before the activity finishes, then deletes
                        // jhoaMobile/temp on external storage only when that storage is mounted.
                        VSGService.logout(MainActivityV2.this, null);
                        MainActivityV2.this.finish();
                        //退出清空幻灯片和文件缓存
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            File dir = new File(dirPath + "/jhoaMobile/temp");
                            FileUtils fileUtils = new FileUtils();
                            fileUtils.deleteFile(dir);
                        }
                        // Clears the global login flag so other code can see the session has
                        // ended.
                        Constants.isLogin = false;
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                create();
        // Uses the custom layout as the dialog body. The four -1 arguments are passed as the view
        // spacing values.
        builder.setView(dialog, -1, -1, -1, -1);
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key other than back keeps its default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // 判断两次按钮时间小于2秒退出程序
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // 安全退出应用
            VSGService.logout(this, null);
            MainActivityV2.this.finish();
            //退出清空幻灯片和文件缓存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File dir = new File(dirPath + "/jhoaMobile/temp");
                FileUtils fileUtils = new FileUtils();
                fileUtils.deleteFile(dir);
            }
            Constants.isLogin = false;
        }
        // Back is always consumed here, so the default handling never finishes the activity on a
        // single press.
        return true;
    }

    @Override
    public void stateChanged(int state, int info) {
        // VPN 登录失效时结束进程
        if (state == -268435450) {
            android.os.Process.killProcess(android.os.Process.myPid());
            // System.exit follows killProcess so the JVM also exits if the kill has not yet taken
            // effect.
            System.exit(0);
        }
    }

    @Override
    public void onResume() {
        // Returning to the screen reloads only the counts, not the module list, and only after the
        // first module load has succeeded.
        if (!firstLoad) {
            GetAllToDealCount();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes the entry SysExitUtil.AddActivity made in onCreate. The static activity field
        // and the VSGService listener stay in place.
        SysExitUtil.RemoveActivity(this);
        super.onDestroy();
    }
}
