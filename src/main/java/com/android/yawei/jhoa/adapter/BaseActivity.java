/*
 * Applies the stored theme and screen orientation before super.onCreate, so subclass layouts are
 * built with them. reload finishes the screen and starts it again with the same intent.
 */
package com.android.yawei.jhoa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.yawei.jhoa.utils.PreferenceHelper;
import com.android.yawei.jhoa.utils.SpUtils;

/**
 * 界面基类：在子类 setContentView 之前应用保存的主题和横竖屏设置（portrait：1 竖屏，0 横屏）
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is inflated, or the theme has no effect on it.
        setTheme(PreferenceHelper.getTheme(this));
        // 1 is portrait and 0 is landscape; the default when nothing is stored is portrait.
        setRequestedOrientation(SpUtils.getInteger(this, "portrait", 1));
        super.onCreate(savedInstanceState);
    }

    /** 重新打开本界面，使新的主题或横竖屏设置生效 */
    public void reload() {
        // The same intent is reused, so the screen reopens with its original extras.
        Intent intent = getIntent();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
    }
}
