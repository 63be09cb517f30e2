/*
 * Hosts the app's main tabbed screen. onCreate applies the theme and screen orientation stored in
 * preferences before calling super, then reads the title, sign and typecode extras and lets
 * InitView build one fragment per tab name. A non-null sign turns the screen into a sub-page: the
 * logo and personal-center button are hidden, a back button shows, a tab is preselected and the
 * tab strip is hidden unless sign is "-1". onResume restarts the activity when the stored theme
 * has changed, and the public handler relays numbered messages to the current tab fragment's
 * handler.
 */
package com.android.fenlerix.jhoa.mobile;
import com.android.yawei.jhoa.mobile.WriteEmailActivity;
import com.android.yawei.jhoa.mobile.GroupPersonListActivity;
import com.android.yawei.jhoa.mobile.MyPersonalCenterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.fenlerix.jhoa.fragment.InboxFragment;
import com.android.fenlerix.jhoa.fragment.LXRFragment;
import com.android.fenlerix.jhoa.fragment.MoreAppFragment;
import com.android.yawei.jhoa.fragment.ReceiptEmail;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.PreferenceHelper;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.controls.OnFragmentLoading;
import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.appframework.viewpager.TabPageIndicator;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		OnFragmentLoading {

	private TabPageControl tabPageControl;
	private LinearLayout topCreateFile;
	private Bundle mbundle = null;
	/**
	 * Time of the last back press in milliseconds. Because it starts at zero, the first press
	 * always falls outside the 2000 ms window in onKeyDown.
	 */
	private long exitTime = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static MainActivity mainAct;
	private ImageView topimg;
	/**
	 * Theme applied in onCreate. onResume compares it with the stored preference to detect a
	 * change.
	 */
	private int mTheme = R.style.AppTheme_Default;
	private LinearLayout linCreateEmail;
	private LinearLayout linUserSelf;
	private LinearLayout linshare;
	private ImageView newImg;
	/**
	 * Mail type code from the intent, defaulting to "0". Only the first two ReceiptEmail tabs
	 * receive it.
	 */
	private String typecode = "0";
	private LinearLayout LinTopBack;
	private TextView textTitle;
	private String strTitle;
	/**
	 * Null for the top-level screen. Otherwise it names the tab to open as a string and enables
	 * the sub-page header.
	 */
	private String sign;
	/**
	 * Read from the "portrait" preference with a default of 1, and passed unchanged to
	 * setRequestedOrientation.
	 */
	private int portrait;// 竖屏1，横屏0

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// On a fresh instance mbundle is null, so the saved state is kept for super and the theme
		// comes from preferences.
		if (this.mbundle == null) {
			this.mbundle = savedInstanceState;
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			mTheme = savedInstanceState.getInt("theme");
		}
		// The theme and orientation are set before super.onCreate and setContentView so the
		// inflated layout uses them.
		this.setTheme(mTheme);
		portrait=SpUtils.getInteger(this, "portrait", 1);
		this.setRequestedOrientation(portrait);
		
		super.onCreate(mbundle);
		setContentView(R.layout.mainactivity);
		// Any exception while reading extras or building views is printed and swallowed, so the
		// activity stays open even if InitView stopped part way.
		try {
			mainAct = this;
			SysExitUtil.AddActivity(this);
			strTitle = this.getIntent().getStringExtra("title");
			sign = this.getIntent().getStringExtra("sign");
			// 进一步获取邮件类型，初始化进行跳转
			typecode = this.getIntent().getStringExtra("typecode");
			if (typecode == null) {
				typecode = "0";
			}
			InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void InitView() throws Exception {

		topimg = (ImageView) this.findViewById(R.id.imgLogin);
		linCreateEmail = (LinearLayout) this.findViewById(R.id.linCreateFile);
		linCreateEmail.setOnClickListener(this);
		tabPageControl = (TabPageControl) this.findViewById(R.id.mainTabControl);
		// This is the same view id as linCreateEmail, so both fields refer to one view that opens
		// the compose screen.
		topCreateFile = (LinearLayout) this.findViewById(R.id.linCreateFile);
		topCreateFile.setOnClickListener(this);
		newImg = (ImageView) this.findViewById(R.id.newImg);
		linUserSelf = (LinearLayout) this.findViewById(R.id.linUserSelf);
		linUserSelf.setOnClickListener(this);

		linshare = (LinearLayout) this.findViewById(R.id.linshare);
		linshare.setOnClickListener(this);

		LinTopBack = (LinearLayout) this.findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(this);

		textTitle = (TextView) this.findViewById(com.gxz.R.id.title);
		// The layout's own title text stays unless the extra is present and non-empty.
		if (strTitle != null && !strTitle.equals(""))
			textTitle.setText(strTitle);

		// Any sign value, including "-1", swaps the logo and personal-center button for the back
		// button.
		if (sign != null) {
			topimg.setVisibility(View.GONE);
			LinTopBack.setVisibility(View.VISIBLE);
			linUserSelf.setVisibility(View.GONE);
		}
		if (Constants.IsVerSion)
			newImg.setVisibility(View.GONE);

		// Tab index decides the fragment type. Indices 0 and 1 get ReceiptEmail with list type
		// equal to the index plus typecode, 2 and 3 get InboxFragment, 4 gets LXRFragment and 5
		// gets MoreAppFragment. Any names past index 5 add no tab.
		String[] names = this.getResources().getStringArray(R.array.tabname);
		for (int i = 0; i < names.length; i++) {
			if (i == 0 || i == 1) {
				ReceiptEmail re = new ReceiptEmail();
				re.setListType(i);
				re.setTypeCode(typecode);
				tabPageControl.addTabItem(names[i], 0, re);
			} else if (i == 2 || i == 3) {
				InboxFragment inb = new InboxFragment();
				inb.setListType(i);
				tabPageControl.addTabItem(names[i], 0, inb);
			} else if (i == 4) {
				LXRFragment lxr = new LXRFragment();
				tabPageControl.addTabItem(names[i], 0, lxr);
			} else if (i == 5) {

				MoreAppFragment mapf = new MoreAppFragment();
				tabPageControl.addTabItem(names[i], 0, mapf);
			}
		}

		// Signs "0" to "3" and "5" open that tab. "4", "-1" and any other value leave the
		// control's default selection.
		if (sign != null) {
			if (sign.equals("0"))
				tabPageControl.setCurrentTab(0);
			else if (sign.equals("1"))
				tabPageControl.setCurrentTab(1);
			else if (sign.equals("2"))
				tabPageControl.setCurrentTab(2);
			else if (sign.equals("3"))
				tabPageControl.setCurrentTab(3);
			else if (sign.equals("5"))
				tabPageControl.setCurrentTab(5);
		}

		tabPageControl.setTabItemSelectedResource(R.drawable.daohangbg1);
		tabPageControl.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		tabPageControl.setTabTextFontSize(17.0F);
		tabPageControl.setOnFragmentLoadingListener(this);
		tabPageControl.setTabFillViewPort(true);
		tabPageControl.setTabPosition(TabPageControl.TabPosition.TOP);
		// Swiping is off, so pages change only through tab taps or setCurrentTab.
		tabPageControl.setTouchSlidingEnabled(false);
		tabPageControl.setTabTextColor(this.getResources().getColor(R.color.toplanse), this.getResources().getColor(R.color.black));
		tabPageControl.loadFragments(this, this.getSupportFragmentManager());
		tabPageControl.setTabBackgroundColor(this.getResources().getColor(R.color.maintabbackground));

		tabPageControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each selection of position 4 also starts the group contact list activity on top
				// of this screen.
				if (position == 4) {
					try {
						Intent intentContactList = new Intent(MainActivity.this, GroupPersonListActivity.class);
						startActivity(intentContactList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		// For example, sign "2" opens the inbox tab with no tab strip, while sign "-1" keeps the
		// sub-page header but still shows the tabs.
		if (sign != null && !sign.equals("-1")) {
			tabPageControl.getIndicator().setVisibility(View.GONE);
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	@Override
	public void onClick(View v) {
		try {
			Intent intentActivty = null;
			switch (v.getId()) {
			case R.id.linCreateFile:
				intentActivty = new Intent(this, WriteEmailActivity.class);
				this.startActivity(intentActivty);
				break;
			case R.id.linUserSelf:
				intentActivty = new Intent(this, MyPersonalCenterActivity.class);// 进入个人中心
				this.startActivity(intentActivty);
				break;
			case R.id.linshare:
			// The share and back buttons both close this activity.
			case R.id.LinTopBack:
				this.finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mbundle = null;
			// A theme change made on another screen is picked up here by restarting the activity.
			if (mTheme != PreferenceHelper.getTheme(this)) {
				reload();
			}
			//接着更新屏幕是竖屏还是横屏的判断
			if(portrait!=SpUtils.getInteger(this, "portrait", 1)){
				portrait=SpUtils.getInteger(this, "portrait", 1);
				this.setRequestedOrientation(SpUtils.getInteger(this, "portrait", 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 删除推送信息
		WebServiceNetworkAccess.DeletePushInfo(SysExitUtil.getIMEI(this), SpUtils.getString(this, "cutoveradGuid", ""),
				new WebService.Callback() {
					@Override
					public void handle(String result) {
					}
				});
	}

	private void reload() {
		try {
			// The activity restarts with its own intent, so the title, sign and typecode extras
			// carry over to the new instance.
			Intent intent = getIntent();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the top-level screen intercepts back. Sub-pages fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && sign == null) {
			// For example, presses at t=0 and t=1500 ms exit the app. Presses at t=0 and t=2500 ms
			// each show the toast and reset the timer.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// The temp folder under external storage is deleted only when that storage is
				// mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String filePath = Environment
							.getExternalStorageDirectory().getAbsolutePath();
					File file = new File(filePath + "/jhoaMobile/temp");
					FileUtils fu = new FileUtils();
					fu.deleteFile(file);
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				Constants.isLogin = false;
				System.exit(0);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the exit list and clears the static reference set in onCreate.
		SysExitUtil.RemoveActivity(this);
		mainAct = null;
	}

	/**
	 * Code 0 reselects the first tab on the indicator and refreshes it. Codes 1 and 2 send what=4
	 * to the current ReceiptEmail, with obj "0" or the incoming obj. Code 3 sends what=2 with obj
	 * to the current InboxFragment. Senders must post 1 or 2 only while tab 0 or 1 is current, and
	 * 3 only while tab 2 or 3 is current. Otherwise the cast exception is caught and printed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					TabPageIndicator indicator = tabPageControl.GetTabPageIndicator();
					indicator.onPageSelected(0);
					indicator.notifyDataSetChanged();
					break;
				case 1:
					Message msgT = new Message();
					msgT.what = 4;
					msgT.obj = "0";
					ReceiptEmail re = (ReceiptEmail) tabPageControl.GetCurrentFragment();
					re.handler.sendMessage(msgT);
					break;
				case 2:
					Message msgE = new Message();
					msgE.what = 4;
					msgE.obj = (String) msg.obj;
					re = (ReceiptEmail) tabPageControl.GetCurrentFragment();
					re.handler.sendMessage(msgE);
					break;
				case 3:
					Message msgI = new Message();
					msgI.what = 2;
					msgI.obj = (String) msg.obj;
					InboxFragment insb = (InboxFragment) tabPageControl.GetCurrentFragment();
					insb.handler.sendMessage(msgI);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public Fragment getFragment(int position) {
		// Returns null for every position. The fragments are registered through addTabItem in
		// InitView.
		return null;
	}

}
