/*
 * Keeps the chosen theme in SpUtils under "theme" as a full resource name and turns it back into a
 * style id on read.
 */
package com.android.yawei.jhoa.utils;

import android.content.Context;

import com.fenlerix.jhoa.mobile.R;

/**
 * 主题设置：保存所选主题的资源名（资源 id 会随构建变化），读取时换回 style id，找不到时用默认主题
 */
public final class PreferenceHelper {

    private static final String KEY_THEME = "theme";

    private PreferenceHelper() {
    }

    public static int getTheme(Context context) {
        String name = SpUtils.getString(context, KEY_THEME, "");
        // getIdentifier with null type and package needs the full "package:type/name" form that
        // getResourceName writes in setTheme; an unknown name gives 0, and 0 or an unset value
        // selects AppTheme_Default.
        int id = name.equals("") ? 0 : context.getResources().getIdentifier(name, null, null);
        return id != 0 ? id : R.style.AppTheme_Default;
    }

    public static void setTheme(Context context, int themeId) {
        SpUtils.setString(context, KEY_THEME, context.getResources().getResourceName(themeId));
    }
}
