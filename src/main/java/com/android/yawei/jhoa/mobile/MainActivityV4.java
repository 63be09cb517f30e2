/*
 * Main menu screen: a paged grid of module shortcuts sits above a two-tab fragment pager, with
 * pull-to-refresh. onCreate applies the saved theme and orientation, builds the tabs, loads the
 * module list from the app database (seeding it from a string-array resource when the table is
 * empty), then splits that list into grid pages of eight. A tap on a grid item goes by the
 * module's type or name to a web view, a Cordova page, another app, a class named in the entry, or
 * a built-in screen. onResume asks the web service for a pending count and, when it changes, posts
 * message 1 to the handler, which rebuilds the grid pages. The static activity field holds the
 * live instance from onCreate until onDestroy.
 */
package com.android.yawei.jhoa.mobile;
import com.android.fenlerix.jhoa.mobile.MainActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.yawei.cordova.webview.CordovaWebview;
import com.android.fenlerix.jhoa.Interface.RefreshCallback;
import com.android.yawei.jhoa.adapter.MainGridViewAdapterV2;
import com.android.yawei.jhoa.adapter.ViewPagerAdapterV2;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.yawei.jhoa.db.AppModuleDatabase;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.fragment.BaseFragment;
import com.android.yawei.jhoa.fragment.MainTabFragment;
import com.android.yawei.jhoa.ui.FragmentsViewPagerAdapter;
import com.android.yawei.jhoa.ui.StickyNavLayout;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.PreferenceHelper;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadHtmlWebview;
import com.gxz.PagerSlidingTabStrip;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivityV4 extends AppCompatActivity implements View.OnClickListener, RefreshCallback {
	/**
	 * Set to this instance in onCreate and cleared in onDestroy, so it is null outside that
	 * window.
	 */
	public static MainActivityV4 activity;
	private MyApplication application;

	/**
	 * Every menu entry in display order; paging, the click listener (through the page adapters)
	 * and the pending-count update in onResume all read this same list.
	 */
	private List<AppOptionBean> appOptionBean;
	private ViewPager viewlogoPager, viewPager;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	private StickyNavLayout stickyNavLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout ivlogo_image,linUserSelf;
	private ArrayList<View> pageviewlogo;// 滚动图片组件LIST
	private ArrayList<ImageView> pointlogoViews;// 滚动点
	//模块菜单fragment
	private ArrayList<BaseFragment> fragments;
	/**
	 * Adapter of the most recently built grid page; each adapter is also kept in listlogoAdapters.
	 */
	private MainGridViewAdapterV2 gridViewAdapter;
	/**
	 * One adapter per non-empty grid page, appended in page order; the click listener picks one by
	 * currentlogo.
	 */
	private List<MainGridViewAdapterV2> listlogoAdapters;
	/**
	 * Module table helper from the application object; the menu list is read from it and seeded
	 * into it on first run.
	 */
	private AppModuleDatabase dbHelper;
	private Bundle mbundle = null;
	/**
	 * Theme applied at creation; onResume compares it with the stored preference and recreates the
	 * screen when they differ.
	 */
	private int mTheme = R.style.AppTheme_Default;
	/**
	 * Index of the grid page shown in viewlogoPager, updated on page selection and reset to 0 on
	 * each rebuild.
	 */
	private int currentlogo;
	/**
	 * False until the first onResume has run, so that pass skips refreshing the tab list.
	 */
	private boolean isfirst;
	/**
	 * Index of the selected tab, written only by mPageChangeListener; MainRefreshList refreshes
	 * only 0 or 1.
	 */
	private int mPostion;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 at start, so the
	 * first press never exits.
	 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (mbundle == null) {
			mbundle = savedInstanceState;
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			mTheme = savedInstanceState.getInt("theme");
		}
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(mTheme);
		// Orientation comes from the "portrait" preference, defaulting to 1, which is
		// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
		setRequestedOrientation(SpUtils.getInteger(this, "portrait", 1));
		super.onCreate(mbundle);
		setContentView(R.layout.mainactivityv4);
		// Any exception in setup is only printed, so a failure here leaves the screen partly built
		// instead of crashing.
		try {
			// 添加Activity到堆栈
			SysExitUtil.AddActivity(this);
			isfirst = false;
			listlogoAdapters = new ArrayList<MainGridViewAdapterV2>();
			application = (MyApplication) this.getApplication();
			dbHelper = application.GetModuleSQLHepler();
			// Published before the view and data setup so other code can reach this instance while
			// it lives.
			activity = this;
			// Order matters: InitViewLogoData needs the pager from InitView and the list filled by
			// InitDatas.
			InitView();
			InitDatas();
			InitViewLogoData();

		} catch (Exception e) {e.printStackTrace();}
	}

	private void InitView() throws Exception {
		pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_stickynavlayout_indicator);
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);
		swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		// Message 0 is handled later on the main looper and shows the refresh spinner; it stays on
		// until SwipeRefreshLayoutCallBack turns it off.
		handler.sendEmptyMessage(0);
		viewlogoPager = (ViewPager) findViewById(R.id.viewlogopager);
		ivlogo_image = (LinearLayout) findViewById(R.id.ivlogo_image);
		linUserSelf = (LinearLayout) findViewById(R.id.linUserSelf);
		linUserSelf.setOnClickListener(this);
		fragments = new ArrayList<BaseFragment>();
		// Two tab fragments built with the arguments "0" and "1", both receiving this activity.
		fragments.add(MainTabFragment.newInstance("0", this));
		fragments.add(MainTabFragment.newInstance("1", this));

		FragmentsViewPagerAdapter adapter = new FragmentsViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		pagerSlidingTabStrip.setViewPager(viewPager);
		// The listener records the selected tab in mPostion for MainRefreshList.
		pagerSlidingTabStrip.setOnPageChangeListener(mPageChangeListener);
		swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_color_1);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		// Pull-to-refresh is switched on and off by the sticky layout's scroll percent.
		stickyNavLayout.setOnStickStateChangeListener(onStickStateChangeListener);

	}

	private void InitDatas() throws Exception {
		appOptionBean = new ArrayList<AppOptionBean>();
		// A non-empty table wins; only when the table returns null or nothing is the list built
		// from R.array.mainoption and written back, so later starts read the database.
		List<AppOptionBean> appbean = dbHelper.GetAppByTable();
		if (appbean != null && appbean.size() > 0) {
			appOptionBean.addAll(appbean);
		} else {

			String[] array = getResources().getStringArray(R.array.mainoption);
			for (int i = 0; i < array.length; i++) {
				String options = array[i];
				// split takes a regex and a bare | would match empty strings, so the character
				// class [|] splits on a literal pipe; "note|X" gives enName "note", label "X" and
				// icon ic_jishiben.
				String[] s = options.split("[|]");

				// A known key with no '|' part makes s[1] throw, which ends the seeding and is
				// caught in onCreate.
				if (s[0].equals("daiban")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_daiban);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("yiban")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_yiban);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("caogao")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_caogao);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("yifa")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_yifa);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("contact")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_tongxunlu);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("chart")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_goutong);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("note")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_jishiben);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else if (s[0].equals("more")) {
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(R.drawable.ic_moremoudle);
					optionBean.setName(s[1]);
					optionBean.setEnName(s[0]);
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				} else {
					// An unknown key still adds a blank entry with image 0, so grid positions
					// follow the array order.
					AppOptionBean optionBean = new AppOptionBean();
					optionBean.setImageId(0);
					optionBean.setName("");
					optionBean.setEnName("");
					optionBean.setEmailSize("");
					appOptionBean.add(optionBean);
				}
			}
			// Stores the seeded list so the next launch takes the database branch.
			dbHelper.InsertIntoAppModule(appOptionBean);
		}

	}

	private void InitViewLogoData() throws Exception {
		// Each page becomes a GridView; for 10 entries that means two views holding 8 and 2 items.
		List<List<AppOptionBean>> pagerlist = GetPagerPaging();
		pageviewlogo = new ArrayList<View>();
		for (int j = 0; j < pagerlist.size(); j++) {
			// Empty pages are skipped: 16 entries give three pages from GetPagerPaging, and the
			// third, empty one produces no view.
			if (pagerlist.get(j).size() > 0) {
				View mView = View.inflate(this,
						R.layout.item_gridview, null);
				GridView gridview = (GridView) mView.findViewById(R.id.gridview);
				// Every page shares OptionItemClick, which resolves the tapped item through
				// currentlogo and the page adapter.
				gridview.setOnItemClickListener(OptionItemClick);
				gridview.setBackgroundColor(Color.TRANSPARENT);
				gridview.setCacheColorHint(Color.TRANSPARENT);
				gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉无底色
				gridViewAdapter = new MainGridViewAdapterV2(pagerlist.get(j), this);
				gridview.setAdapter(gridViewAdapter);
				listlogoAdapters.add(gridViewAdapter);
				pageviewlogo.add(mView);
			}
		}

		viewlogoPager.setAdapter(new ViewPagerAdapterV2(pageviewlogo));
		currentlogo = 0;// a new adapter shows its first page
		viewlogoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {try {currentlogo = position;
				// Dots exist only when there is more than one page, so the redraw is guarded the
				// same way as their creation.
				if (pageviewlogo.size() > 1)drawlogo_Point(position);} catch (Exception e) {e.printStackTrace();}}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}});
			// A single page gets no indicator dots.
			if (pageviewlogo.size() > 1)Init_Pointlogo();
	}

	private void Init_Pointlogo() throws Exception {
		pointlogoViews = new ArrayList<ImageView>();
		// Clears dots left from an earlier build before adding one per page.
		ivlogo_image.removeAllViews();
		for (int i = 0; i < pageviewlogo.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.logodot2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			// Each dot is 15 by 15 pixels with 10-pixel margins on both sides.
			layoutParams.width = 15;
			layoutParams.height = 15;
			ivlogo_image.addView(imageView, layoutParams);
			if (pageviewlogo.size() > 0 && i == 0) {
				// The first dot starts highlighted because a freshly set adapter shows page 0.
				imageView.setBackgroundResource(R.drawable.logodot1);
			}
			pointlogoViews.add(imageView);

		}
	}
	public void drawlogo_Point(int index) throws Exception {
		// Highlights the dot at index and dims the rest; an index outside the list leaves every
		// dot dimmed.
		for (int i = 0; i < pointlogoViews.size(); i++) {
			if (index == i) {
				pointlogoViews.get(i).setBackgroundResource(R.drawable.logodot1);
			} else {
				pointlogoViews.get(i).setBackgroundResource(R.drawable.logodot2);
			}
		}
	}
	private List<List<AppOptionBean>> GetPagerPaging()throws Exception {
		List<List<AppOptionBean>> pagerdata = new ArrayList<List<AppOptionBean>>();
		// Always yields size/8 plus one pages, since ceil adds one to the integer quotient: 10
		// entries give 1 + 1 = 2, 16 give 3 (the last empty), and 0 give one empty page.
		int CountSize = appOptionBean.size()/8;
		int PageCount=(int) Math.ceil(CountSize+0.1);
			for (int i=0;i<PageCount;i++){
				pagerdata.add(getData(i));
			}
		return pagerdata;
	}
	private List<AppOptionBean> getData(int type) {
		// Page type covers entries type*8 up to type*8+8, clipped to the list size; page 2 of 16
		// entries is subList(16,16), an empty list.
		int Start = type*8;
		int End = Start+8;
		if(End>appOptionBean.size()){
			End = appOptionBean.size();
		}
		List<AppOptionBean> list = new ArrayList<AppOptionBean>();
		// Copies the range so each page list is separate from appOptionBean's subList view.
		list.addAll(appOptionBean.subList(Start,End));
		return list;
	}
	/*****************************************************************以上是菜单方法体，以下是模块方法****************************************************************************/

	public void MainRefreshList() {
		// mPostion is only updated on tab selection, so it starts at 0, the first tab. The pager
		// hands the tab's fragment in use, which after a recreation is a restored one, not fragments'.
		if(mPostion<2)((MainTabFragment) viewPager.getAdapter().instantiateItem(viewPager, mPostion)).RefreshList();
	}


	// ViewPager.SimpleOnPageChangeListener设置滚动监听滑动的状态
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		@Override
		public void onPageSelected(int position) {
			// Saves the tab index used by MainRefreshList.
			mPostion=position;
			super.onPageSelected(position);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
		}};
	private StickyNavLayout.onStickStateChangeListener onStickStateChangeListener = new StickyNavLayout.onStickStateChangeListener() {
		@Override
		public void isStick(boolean stick) {

		}

		@Override
		public void scrollPercent(float y) {

			// Refresh is enabled only when the reported scroll percent is exactly zero; any other
			// value turns it off and removes the listener so a pull cannot start a refresh.
			if (y == 0.0f) {
				swipeRefreshLayout.setEnabled(true);
				swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

			} else{
				swipeRefreshLayout.setEnabled(false);
				swipeRefreshLayout.setOnRefreshListener(null);
			}
		}};
	private AdapterView.OnItemClickListener OptionItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is relative to the page, so on page 1 position 2 maps to overall entry 10.
			AppOptionBean optionBean = (AppOptionBean) listlogoAdapters.get(currentlogo).getItem(position);
			// Entries with a module URL are dispatched by module type; entries without one are
			// dispatched by enName below.
			if (optionBean.getModuleurl() != null && !optionBean.getModuleurl().isEmpty()) {
				if (optionBean.getModuletype().equals("0")) { //*************************************************************************访问URL
					Intent intent = new Intent(MainActivityV4.this, LoadHtmlWebview.class);
					// Type "0" URLs may carry a sign after a '|'; "addr|s" sends loadurl "addr"
					// and sign "s", while a URL with no pipe is sent whole.
					String[] array = optionBean.getModuleurl().split("[|]");
					if (array.length>1) {
						intent.putExtra("loadurl",array[0]);
						intent.putExtra("sign", array[1]);
					}else{
						intent.putExtra("loadurl", optionBean.getModuleurl());
					}
					startActivity(intent);
				} else if (optionBean.getModuletype().equals("1")) {//*************************************************************************访问HTML5模块
					String murl = Constants.WEB_SERVICE_URL;
					murl = murl.substring(0, murl.lastIndexOf("/"));
					murl = murl.substring(0, murl.lastIndexOf("/") + 1);
					String jsondata = "";
					// The module URL has the form "page.html|k1=v1;k2=v2", which becomes
					// {"k1":"v1","k2":"v2"}. Keys and values are inserted without escaping.
					String[] array = optionBean.getModuleurl().split("[|]");
					if (array.length > 1) {
						String[] par = array[1].split(";");
						String parameter = "";
						// The limit of 2 keeps any further '=' inside the value, so "a=1=2" gives
						// key "a" and value "1=2"; a pair without '=' gets an empty value.
						for (int i = 0; i < par.length; i++) {String[] pararray = par[i].split("=", 2);parameter += "\"" + pararray[0] + "\":\"" + (pararray.length > 1 ? pararray[1] : "") + "\",";}
						// Drops the trailing comma left by the loop before closing the brace.
						jsondata = "{" + parameter.substring(0, parameter.lastIndexOf(",")) + "}";
					}
					Intent intent = new Intent(MainActivityV4.this, CordovaWebview.class);
					// The page is loaded from the html folder under the SD card path given by
					// FileUtils.
					intent.putExtra("loadurl", "file://" + FileUtils.GetSDPath() + "jhoamobile/html/" + array[0]);
					intent.putExtra("murl", murl);
					intent.putExtra("parameter", jsondata);
					intent.putExtra("appfrom", "");
					startActivity(intent);
				} else if (optionBean.getModuletype().equals("2")) {
					//*************************************************************************启动其他应用程序
					Intent intent = getPackageManager().getLaunchIntentForPackage(optionBean.getModuleurl());
					if (intent != null) startActivity(intent);// 未安装对应应用时没有启动 Intent
				} else if (optionBean.getModuletype().equals("3")) {
					//*************************************************************************按类名启动页面
					try {
						String[] array = optionBean.getModuleurl().split("[|]");
						// Type "3" holds a fully qualified activity class name, optionally
						// followed by "|k=v;k2=v2" extras, all passed as strings.
						Intent intent =  new Intent(MainActivityV4.this, Class.forName(array[0]));
						if (array.length > 1) {
							String[] par = array[1].split(";");
							for (int i = 0; i < par.length; i++) {
								String[] pararray = par[i].split("=", 2);
								intent.putExtra(pararray[0], pararray.length > 1 ? pararray[1] : "");
							}
						}
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						// Only an unknown class name is reported to the user; the toast asks them
						// to check the configured module address.
						Toast.makeText(MainActivityV4.this,"启动页面错误，请检查配置模块地址是否正确",Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}else{
						// Built-in screens: daiban, daipi and youjian open the list with sign "0",
						// yiban "1", yifa "2" and caogao "3"; daipi and youjian also send typecode
						// "1" or "3".
						if (optionBean.getEnName().equals("daiban")) {
							Intent gotoDealInIntent = new Intent(MainActivityV4.this, MainActivity.class);
							gotoDealInIntent.putExtra("title", optionBean.getName());
							gotoDealInIntent.putExtra("sign", "0");
							startActivity(gotoDealInIntent);
						} else if (optionBean.getEnName().equals("daipi") || optionBean.getEnName().equals("youjian")) {
							Intent gotoDealInIntent = new Intent(MainActivityV4.this, MainActivity.class);
							gotoDealInIntent.putExtra("title", optionBean.getName());
							gotoDealInIntent.putExtra("sign", "0");
							gotoDealInIntent.putExtra("typecode", optionBean.getEnName().equals("daipi") ? "1" : "3");
							startActivity(gotoDealInIntent);
						} else if (optionBean.getEnName().equals("yiban")) {
							Intent gotoDealedIntent = new Intent(MainActivityV4.this, MainActivity.class);
							gotoDealedIntent.putExtra("title", optionBean.getName());
							gotoDealedIntent.putExtra("sign", "1");
							startActivity(gotoDealedIntent);
						} else if (optionBean.getEnName().equals("yifa")) {
							Intent gotoDealedIntent = new Intent(MainActivityV4.this, MainActivity.class);
							gotoDealedIntent.putExtra("title", optionBean.getName());
							gotoDealedIntent.putExtra("sign", "2");
							startActivity(gotoDealedIntent);
						} else if (optionBean.getEnName().equals("caogao")) {
							Intent gotoDealedIntent = new Intent(MainActivityV4.this, MainActivity.class);
							gotoDealedIntent.putExtra("title", optionBean.getName());
							gotoDealedIntent.putExtra("sign", "3");
							startActivity(gotoDealedIntent);
						} else if (optionBean.getEnName().equals("contact")) {
							Intent groupListIntent = new Intent(MainActivityV4.this, GroupPersonListActivity.class);
							startActivity(groupListIntent);
						} else if (optionBean.getEnName().equals("more")) {
							Intent groupListIntent = new Intent(MainActivityV4.this, MoreFunctionActivity.class);
							startActivity(groupListIntent);
						} else if (optionBean.getEnName().equals("note")) {
							Intent noteperIntent = new Intent(MainActivityV4.this, NotepadActivity.class);
							startActivity(noteperIntent);
						} else if (optionBean.getEnName().equals("self")) {
							Intent userSelfIntent = new Intent(MainActivityV4.this,MyPersonalCenterActivity.class);
							// An enName with no branch here, such as the seeded "chart" or a blank
							// entry, does nothing on tap.
							startActivity(userSelfIntent);
						}

					}
					}
	};
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {MainRefreshList();}};
	@Override
	public void onClick(View v) {
		// Only the personal-center row is registered with this listener.
		try {if (v.getId() == R.id.linUserSelf) {
			Intent userSelfIntent = new Intent(MainActivityV4.this,MyPersonalCenterActivity.class);
			startActivity(userSelfIntent);
		}} catch (Exception e){e.printStackTrace();}}
	@Override
	public void SwipeRefreshLayoutCallBack() {
		// Turns off the spinner started by message 0 or by a pull; it runs whenever this callback
		// is invoked.
		swipeRefreshLayout.setRefreshing(false);
	}
	/**
	 * Created with the main looper while the activity is constructed, so posted messages run on
	 * the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 0:
					swipeRefreshLayout.setRefreshing(true);
					break;
				case 1:
					try {
						// Rebuilds the grid pages from the current list, for example after the
						// pending count on the daiban entry has changed.
						InitViewLogoData();
					} catch (Exception e) {e.printStackTrace();}
					break;
					case 2:
						try {
							// Resets the adapter list so its indices match the rebuilt pages, then
							// reloads the entries from the database.
							listlogoAdapters = new ArrayList<MainGridViewAdapterV2>();
							List<AppOptionBean> appbean = dbHelper.GetAppByTable();
							// The list is cleared even when the database returns nothing, which
							// leaves the menu empty.
							appOptionBean.clear();
							if (appbean != null && appbean.size() > 0) {
							appOptionBean.addAll(appbean);
							}
							InitViewLogoData();
					} catch (Exception e) {e.printStackTrace();}break;
				default:
					break;
			}

			super.handleMessage(message);
		}};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK，同时没有重复
			long nowTime = System.currentTimeMillis();
			// The first press shows the toast and records the time; a second press within 2000 ms
			// exits the app.
			if ((nowTime - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f",Toast.LENGTH_SHORT).show();// 时限为两秒
				exitTime = System.currentTimeMillis();
			} else {this.finish();
				// Temporary files under jhoaMobile/temp are deleted only when external storage is
				// mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String SDpath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File tempDir = new File(SDpath + "/jhoaMobile/temp");
					new FileUtils().deleteFile(tempDir);
				}  android.os.Process.killProcess(android.os.Process.myPid());
				Constants.isLogin=false;
				System.exit(0);
				Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Clears the saved state reference once the activity is in front again.
			mbundle = null;
			// A theme changed elsewhere takes effect by recreating this screen.
			if (mTheme != PreferenceHelper.getTheme(this)) {reload();}
			// Reapplied because the orientation preference may have changed while another screen
			// was in front.
			setRequestedOrientation(SpUtils.getInteger(this, "portrait", 1));
			// Asks for the pending count using the guid and exchange id stored in preferences.
			WebServiceNetworkAccess.GetToDealCountByStatus("1", "0", SpUtils.getString(this, "cutoveradGuid", ""), SpUtils.getString(this, "cutoverexchangeId", ""),
							new WebService.Callback() {
								@Override
							public void handle(String result) {
							try {
								// Empty results and the literal "anyType" are ignored.
								if (result!=null&&!result.equals("")&&!result.equals("anyType")) {
									for (AppOptionBean anAppOptionBean : appOptionBean) {
										// Only the first daiban entry is checked; the loop stops
										// there whether or not the count changed.
										if (anAppOptionBean.getEnName().equals("daiban")) {
											if (anAppOptionBean.getEmailSize() != null && anAppOptionBean.getEmailSize().equals(result)) {
												break;
											} else {
												// A new count, for example "5" replacing "3", is
												// stored on the entry and the rebuild is posted to
												// the handler, so the grid is redrawn on the main
												// thread.
												anAppOptionBean.setEmailSize(result);
												Message message = new Message();
												message.obj = result;
												message.what = 1;
												handler.sendMessage(message);
												break;
											}
										}
									}
								}

							}catch (Exception e) {e.printStackTrace();}}});
			// The first resume after onCreate only sets isfirst; every later resume refreshes the
			// selected tab.
			if(isfirst)MainRefreshList();isfirst=true;} catch (Exception e) {e.printStackTrace();}
	}


	private void reload() {
		// Finishes this screen and starts the same intent without animation, so the new instance
		// reads the changed theme in onCreate.
		try {Intent intent = getIntent();overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);finish();overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);startActivity(intent);} catch (Exception e) {e.printStackTrace();}}
	@Override
	protected void onDestroy() {super.onDestroy();activity=null;SysExitUtil.RemoveActivity(this);}
}
