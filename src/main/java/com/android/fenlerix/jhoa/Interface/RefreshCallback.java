/*
 * Single callback that a pull-to-refresh container invokes so the implementer can reload its data.
 */
package com.android.fenlerix.jhoa.Interface;

/**
 * 下拉刷新回调函数
 */

public interface RefreshCallback {

    public void SwipeRefreshLayoutCallBack();
}
