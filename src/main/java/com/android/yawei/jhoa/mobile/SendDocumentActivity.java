/*
 * Shows a tabbed document screen with one SendDocumentFragment per title in R.array.document_swgl,
 * each given its tab index as its list type, and applies the theme stored in PreferenceHelper. The
 * theme is chosen before the layout is inflated. onResume compares the applied theme with the
 * stored preference and, when they differ, finishes the activity and restarts it with the same
 * intent so the new theme takes effect. The activity registers itself with SysExitUtil on create
 * and removes itself on destroy.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.yawei.jhoa.fragment.SendDocumentFragment;
import com.android.yawei.jhoa.utils.PreferenceHelper;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.jhoa.mobile.R;

public class SendDocumentActivity extends FragmentActivity {
	private TabPageControl tabPageControl;
	private Bundle mbundle = null;
	/**
	 * Theme actually applied to this instance; onResume compares it with the stored preference to
	 * decide whether to restart.
	 */
	private int mTheme = R.style.AppTheme_Default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With mbundle unset, the theme comes from preferences; otherwise it is read from the
		// saved state's "theme" key.
		if (mbundle == null) {
			mbundle = savedInstanceState;
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			mTheme = savedInstanceState.getInt("theme");
		}
		// setTheme has to run before super.onCreate and setContentView so the inflated views pick
		// up the theme.
		this.setTheme(mTheme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.senddocumentactivity);
		SysExitUtil.AddActivity(this);
		InitView();
	}

	private void InitView() {
		tabPageControl = (TabPageControl) findViewById(R.id.mainTabControl);
		String[] tabtitles = getResources().getStringArray(R.array.document_swgl);
		// The tab index doubles as the fragment's list type, so three titles give types 0, 1 and 2
		// in title order.
		for (int i = 0; i < tabtitles.length; i++) {
			SendDocumentFragment fragment = new SendDocumentFragment();
			fragment.setListType(i);
			tabPageControl.addTabItem(tabtitles[i], 0, fragment);
		}

		// set style of tab
		tabPageControl.setTabItemSelectedResource(R.drawable.daohangbg1);
		tabPageControl.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		tabPageControl.setTabTextFontSize(17f);
		tabPageControl.setTabFillViewPort(true);
		tabPageControl.setTabPosition(TabPageControl.TabPosition.TOP);
		tabPageControl.setTouchSlidingEnabled(false);
		tabPageControl.setTabTextColor(getResources().getColor(R.color.toplanse), getResources().getColor(R.color.black));
		tabPageControl.loadFragments(this, getSupportFragmentManager());
		tabPageControl.setTabBackgroundColor(getResources().getColor(
				R.color.maintabbackground));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mbundle = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mbundle = null;
			// A theme changed on another screen while this one was paused triggers a restart here.
			if (mTheme != PreferenceHelper.getTheme(this)) {
				reload();
			}

		} catch (Exception e) {

		}
	}

	private void reload() {
		Intent intent = getIntent();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		startActivity(intent);
	}
}
