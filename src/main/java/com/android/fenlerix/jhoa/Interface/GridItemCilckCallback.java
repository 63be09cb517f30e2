package com.android.fenlerix.jhoa.Interface;

/**
 * RecycleGridview Item回调(监听)接口
 */

public interface GridItemCilckCallback {

    // Item Click Listener
    public void OnClickGridItem(Object data);

    //模块添加(管理) 更新
    public void MoudleAddorDeleteRefresh();
}
