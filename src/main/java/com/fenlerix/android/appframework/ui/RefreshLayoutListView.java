/*
 * Extends a ListView with load-on-scroll paging: scroll callbacks record how far the visible
 * window reaches, and when scrolling goes idle with the last row showing, a loading footer appears
 * and the registered OnLoadMore runs. The isLoading flag blocks repeat requests until
 * onLoadComplete resets it, and that call also drops or restores the footer depending on whether
 * data remains. A second, clickable footer is added or removed through onLoadCompleteClick.
 */
package com.fenlerix.android.appframework.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.appframework.R;

public class RefreshLayoutListView extends ListView implements AbsListView.OnScrollListener {

    private LayoutInflater inflater;

    private int totalItem;
    private int lastItem;

    private boolean isLoading;

    public View footer;
    public View footerText;

    private OnLoadMore onLoadMore;
    private View.OnClickListener onTextOnclick;

    private boolean isfooterTextShow = false;
    /**
     * True while the loading footer is detached after a no-data completion; both completion
     * methods check it before adding or removing footers.
     */
    private boolean isshow = false;

    public interface OnLoadMore {
        void loadMore();
    }

    public RefreshLayoutListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshLayoutListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        footer = inflater.inflate(R.layout.listview_footer, null,
                false);
        footer.setVisibility(View.GONE);
        addFooterView(footer);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // One past the last visible position; e.g. first 40 plus 10 visible gives 50, which equals
        // a 50-row total that includes the footer row.
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more once scrolling stops at the end of the list
        if (totalItem == lastItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Prevents a second request while one is pending; the listener is called without a
            // check, so setLoadMoreListen should run before the list can reach its end.
            if (!isLoading) {
                isLoading = true;
                footer.setVisibility(View.VISIBLE);
                onLoadMore.loadMore();
            }
        }
    }

    public void setLoadMoreListen(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    public void SetTextOnClickListener(View.OnClickListener clickListener) {
        onTextOnclick = clickListener;
    }

    public void onLoadComplete(boolean nodata) {
        if (nodata && !isshow) {
            isshow = true;
            removeFooterView(footer);
        } else if (!nodata && isshow) {
            isshow = false;
            addFooterView(footer);
        }

        // The load has ended, so its loading footer is hidden again.
        footer.setVisibility(View.GONE);
        // Stays true after a no-data load, so later scrolls to the end no longer trigger loading.
        isLoading = nodata;
    }

    public void onLoadCompleteClick(boolean status) {

        try {
            // 设置是否显示点击加载更多
            if (status && !isfooterTextShow){
                isfooterTextShow = true;
                // Inflated anew each time it is shown, and its text gets whatever listener
                // SetTextOnClickListener stored before this call.
                footerText = inflater.inflate(R.layout.listview_footer_click, null, false);
                addFooterView(footerText);
                TextView textView = (TextView) footerText.findViewById(R.id.pull_to_refresh_loadmore_text);
                textView.setOnClickListener(onTextOnclick);
            }else if (!status && isfooterTextShow && !isshow){
                isfooterTextShow = false;
                removeFooterView(footerText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
