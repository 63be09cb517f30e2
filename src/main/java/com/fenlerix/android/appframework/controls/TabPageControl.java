/*
 * Builds a vertical layout that pairs a swipeable CustomViewPager with a TabPageIndicator, with
 * the indicator placed above or below the pager. Callers configure it through the setters, add
 * pages with addTabItem, and then call loadFragments. The first loadFragments call creates the
 * adapter, pager and indicator and applies the stored settings; later calls only refresh the
 * indicator. The adapter reads titles, icons and fragments from the shared mTabItems list. The
 * internal page listener triggers lazy loading, forwards each event to the caller's listener when
 * one is set, and records the selected page for GetCurrentFragment.
 */
package com.fenlerix.android.appframework.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenlerix.android.appframework.R;
import com.fenlerix.android.appframework.viewpager.CustomViewPager;
import com.fenlerix.android.appframework.viewpager.IconPagerAdapter;
import com.fenlerix.android.appframework.viewpager.TabPageIndicator;

import java.util.ArrayList;

/**
 * TabPageControl.该类把ViewPager与TabPageIndicator进行了封装，提供给用户进行调用
 *
 */
public class TabPageControl extends LinearLayout{

	//tab页码位置：顶部，底部
	public enum TabPosition{
		TOP, BOTTOM
	}
	//tab图标位置：顶部，底部，左边或者右边
	public enum TabIconPosition{
		TOP, BOTTOM, LEFT, RIGHT
	}
	//是否启用滑动
	boolean mTouchSlidingEnabled = true;
	//tab项宽度
	private int mTabWidth = 0;
	//tab内边距
	int mTabPadding = -1;
	//顶部内边距
	int mTabPaddingTop = -1;
	//底部内边距
	int mTabPaddingBottom = -1;
	//item在选中时的样式
	int mTabItemSelectedResource = -1;
	//是否已经加载fragment
	boolean fragmentLoaded = false;
	//当前tab的index
	private int mCurrentTabIndex = 0;
	//tab的位置
	private TabPosition mTabPosition;
	//tab图标的位置
	private TabIconPosition iconPosition;
	//tab的text文字
	private String[] titles;	
	//tab的icon图标
	private int[] iconSelectors;
	//fragment类加载器
	private OnFragmentLoading mFragmentLoading;
	//标识当前view_pager的tag
	private int pagerTag;
	
	/**
	 * mTabItems包含tab单项的配置信息
	 */
	public class TabItem {
        private String title;
        private int iconResId;
        /**
         * Assigned from the list size when the item is added, and not renumbered by removeTabItem.
         */
        private int index;
        private Fragment fragment;
        private int titleColor = Color.BLACK;
        private int titleSelectedColor = Color.BLACK;
        private int resId;
    }
	private Context mContext;
	/**
	 * The order of this list is the page order; it is read by the adapter, the page listener and
	 * GetCurrentFragment.
	 */
	private ArrayList<TabItem> mTabItems = new ArrayList<TabItem>();
	private boolean mTabFillViewPort = false;
	
    /**
     * Only this constructor sets vertical orientation directly; for the others InternalInit sets
     * it when loadFragments runs.
     */
    public TabPageControl(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @SuppressWarnings("unused")
	public TabPageControl(Context context, FragmentManager fm) {
        super(context);
        mContext = context;
    }
    public TabPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @SuppressWarnings("unused")
	public TabPageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Read only when loadFragments first builds the pager, so a later call does not change an
     * existing pager.
     */
    public void setTouchSlidingEnabled(boolean touchSlidingEnabled){
    	mTouchSlidingEnabled = touchSlidingEnabled;
    }
    
    /**
     * The listener is asked for a page's fragment only when that page's TabItem holds none, and
     * its answer is stored back into the item.
     */
    public void setOnFragmentLoadingListener(OnFragmentLoading fragmentLoading){
    	mFragmentLoading = fragmentLoading;
    }
    
    /**
     * Creates mFragments with the title count if it does not exist yet. It replaces the array with
     * an icon-sized one only when icons were set earlier and outnumber the titles, so 3 titles
     * after 5 icons gives 5 slots. Replacing the array drops whatever it held, and a null argument
     * throws because its length is read.
     */
    public void setTitles(String[] titles){
    	this.titles = titles;
    	if(mFragments == null){
    		mFragments = new Fragment[this.titles.length];
    	}
    	if(iconSelectors!=null && iconSelectors.length>this.titles.length){
    		mFragments = new Fragment[iconSelectors.length];
    	}    	
    }
    
    /**
     * Works the same way with the roles swapped: 2 icons after 4 titles yields a 4-slot array.
     */
    public void setIconSelectors(int[] iconSelectors){
    	this.iconSelectors = iconSelectors;
    	if(mFragments == null){
    		mFragments = new Fragment[this.iconSelectors.length];
    	}
    	
    	if(titles!=null && titles.length>this.iconSelectors.length){
    		mFragments = new Fragment[titles.length];
    	}
    	
    }


    public void setTabPosition(TabPosition position){
    	this.mTabPosition = position;
    }
    
    public void setTabIconPosition(TabIconPosition position){
    	this.iconPosition = position;
    }
    
    public void setTabWidth(int width){
    	this.mTabWidth = width;
    }
    
    /**
     * Takes effect only after loadFragments has created the indicator; a call made earlier is
     * neither applied nor stored.
     */
    public void setTabBackground(int resId){
    	if(mIndicator!=null){
    		mIndicator.setBackgroundResource(resId);
    	}
    }

    /**
     * Follows the same rule as setTabBackground: it is ignored until the indicator exists.
     */
    public void setTabBackgroundColor(int color){
    	if(mIndicator!=null){
    		mIndicator.setBackgroundColor(color);
    	}
    }
    
    public void setTabPadding(int padding){
    	this.mTabPadding = padding;
    }
    
    /**
     * These values are stored for the indicator's tab padding, not applied to this layout's own
     * padding.
     */
    public void setPaddingTop(int paddingTop){
    	this.mTabPaddingTop = paddingTop;
    }
    
    public void setPaddingBottom(int paddingBottom){
    	this.mTabPaddingBottom = paddingBottom;
    }

    public void setTabItemSelectedResource(int selectedResId){
    	this.mTabItemSelectedResource = selectedResId;
    }
    
    public TabPageIndicator getIndicator(){
    	return mIndicator;
    }
    
    /**
     * 设置当前选中的tab
     * @param currentTabIndex
     */
    public void setCurrentTab(int currentTabIndex) {
    	// Counts only if called before the first loadFragments. After that it changes which
    	// fragment GetCurrentFragment returns, but does not move the pager.
    	this.mCurrentTabIndex = currentTabIndex;
    	this.pagerTag = mCurrentTabIndex;
	}
    /**
     * 初始化操作
     * @param context
     * @param fm
     */
	private void InternalInit(Context context, FragmentManager fm) {
        // Called once, from the first loadFragments, so every setting it reads must be set before
        // that call.
        this.setOrientation(LinearLayout.VERTICAL);
        //自定义的viewPager
        mAdapter = new InternalFragmentPageAdapter(fm);
        mPager = new CustomViewPager(context);
        // A fixed id is needed because FragmentPagerAdapter builds its fragment tags from the
        // pager's view id.
        mPager.setId(R.id.framework_ui_control_tabPageControl_viewPager_id);
        mPager.setAdapter(mAdapter);
        // Page 0 is where the pager starts, so only a later starting tab needs an explicit move.
        if(mCurrentTabIndex > 0){
        	mPager.setCurrentItem(mCurrentTabIndex);
        }
        mPager.setTouchSlidingEnabled(mTouchSlidingEnabled);
        mIndicator = new TabPageIndicator(context);
        LayoutParams indicatorParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Zero height with weight 1 lets the pager take all the height the indicator leaves.
        LayoutParams pagerParam = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        mIndicator.setTabTextColor(this.mTextColor, this.mSelectedTextColor);
        // Passed on unconditionally, including the -1 default when no padding was set.
        mIndicator.setTabPadding(this.mTabPadding);
        // Top and bottom padding are applied only when both are above zero, so the -1 defaults or
        // a single value set alone are not applied.
        if(this.mTabPaddingBottom > 0 && this.mTabPaddingTop > 0){
        	mIndicator.setPaddingBottom(this.mTabPaddingBottom);
        	mIndicator.setPaddingTop(this.mTabPaddingTop);
        }
        // Passed on as is; 0 is the value when setTabWidth was never called.
        mIndicator.setTabWidth(this.mTabWidth);
        int ptop = this.mTabPaddingTop;
        int pbottom = this.mTabPaddingBottom;
        // Re-applies the stored fill setting now that the indicator exists, because a call made
        // before this point could only store it.
        setTabFillViewPort(mTabFillViewPort);
        // Sizes of 1.0 or less, including the 0.0 default, are not passed on.
        if(mTabTextFontSize>1.0f){
        	mIndicator.setFontSize(mTabTextFontSize);
        }
        // The -1 default is never forwarded; only a positive resource id is.
        if(mTabItemSelectedResource>0){
        	mIndicator.setTabItemSelectedResource(mTabItemSelectedResource);
        }
        // The indicator gets the internal listener, which in turn forwards events to the listener
        // set through setOnPageChangeListener.
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        // mTabPosition has no default, so setTabPosition must be called first; switching on a null
        // enum throws NullPointerException.
        switch(mTabPosition){
        case TOP:
        	//上部，先添加指示器再添加viewpager
            addView(mIndicator, indicatorParam);
            addView(mPager, pagerParam);
            break;
        case BOTTOM:
        	//底部，先添加viewpager再添加指示器
        	addView(mPager, pagerParam);
        	addView(mIndicator, indicatorParam);
        	break;
        default:break;
        }
	}
	
    /**
     * The internal listener reads this field on every event, so it can be set or replaced at any
     * time.
     */
    private OnPageChangeListener mCustomPageChangeListener;
    /**
     * 设置自定义的page改变监听器
     * @param onPageChangeListener
     */
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener){
    	mCustomPageChangeListener = onPageChangeListener;
    }

    /**
     * viewpager默认的page changge lisener
     */
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        // Looks up mTabItems by pager position, so the list must still match the adapter's pages.
        // A LazyLoad fragment gets loadData on every selection, not only the first.
        @Override
        public void onPageSelected(int position) {
        	//页面被选中时，执行懒加载
        	Fragment f = mTabItems.get(position).fragment;        	
            
            if(f instanceof LazyLoad){            	
            	((LazyLoad)f).loadData();
           	 }           
            if(mCustomPageChangeListener != null){
            	mCustomPageChangeListener.onPageSelected(position);
            }
            // Updated last, after the lazy load and the caller's listener have run;
            // GetCurrentFragment reads it.
            pagerTag = position;
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset,  int positionOffsetPixels) {
            if(mCustomPageChangeListener != null){
            	mCustomPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(mCustomPageChangeListener != null){
            	mCustomPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * 加载指示器中每一项的配置
     * @param fm 
     */
    public void loadFragments(Context context, FragmentManager fm){
    	// The flag is set at the end of the first run, so views are built only once. Later calls
    	// ignore fm and only call the indicator's notifyDataSetChanged.
    	if(!fragmentLoaded){
    		InternalInit(mContext, fm);
        	mIndicator.setTabIconPosition(iconPosition);
        	// For a starting tab above zero, the indicator's selection is set before it is bound
        	// to the pager; both branches bind the pager.
        	if(mCurrentTabIndex > 0){
        		mIndicator.setSelectedTabIndex(mCurrentTabIndex);
        		mIndicator.setViewPager(mPager);
        	}else{
        		mIndicator.setViewPager(mPager);
        	}
        	fragmentLoaded = true;
    	}else{
    		mIndicator.notifyDataSetChanged();
    	}
    }
    InternalFragmentPageAdapter mAdapter;
    CustomViewPager mPager;
    TabPageIndicator mIndicator;
    public Fragment[] mFragments;
    public TabPageIndicator GetTabPageIndicator(){
    	return mIndicator;
    }
    public CustomViewPager GetmPager(){
    	return mPager;
    }
    public OnPageChangeListener GetmCustomPageChangeListener(){
    	return mCustomPageChangeListener;
    }
    /**
     * Returns the fragment of the last selected page, which can still be null if the adapter has
     * not requested it yet. Throws IndexOutOfBoundsException when pagerTag is outside mTabItems.
     */
    public Object GetCurrentFragment(){     	
    	return mTabItems.get(pagerTag).fragment;  
    }
    private int mTextColor = Color.BLACK;
    private int mSelectedTextColor = Color.BLACK;
    /**
	 * 设置文本的颜色
	 * @param textColor
	 * @param selectedTextColor
	 */
	public void setTabTextColor(int textColor, int selectedTextColor){
		mTextColor = textColor;
		mSelectedTextColor = selectedTextColor;
	}
	private float mTabTextFontSize = 0.0f;
	/**
	 * 设置Tab的字体大小
	 * @param fontSize fontSize
	 */
	public void setTabTextFontSize(float fontSize){
		mTabTextFontSize = fontSize;
	}
	/**
	 * 向指示器中添加项
	 * @param title 标题
	 * @param iconResId 图标资源id
	 * @param fragment Fragment对象
	 * @return 新项的index
	 */
	public int addTabItem(String title, int iconResId, Fragment fragment){
        // Appends the item; the returned index is the list size before the add, for example 0 for
        // the first item. A null fragment is allowed and is filled later by the OnFragmentLoading
        // listener.
        TabItem item = new TabItem();
        item.title = title;
        item.iconResId = iconResId;
        item.fragment = fragment;
        item.index = mTabItems.size();
        item.resId = 0;
        mTabItems.add(item);
        return item.index;
	}
	
	public void removeTabItem(int index){
		// Later items shift down by one, so each following page position now maps to the next
		// item.
		mTabItems.remove(index);
	}
	
	public int getTabItemCount(){
		return mTabItems.size();
	}
	/**
	 * 设置tab是否填充view port
	 * @param tabFillViewPort 
	 */
	public void setTabFillViewPort(boolean tabFillViewPort){
		// Stored so that InternalInit can apply it if the indicator does not exist yet.
		mTabFillViewPort = tabFillViewPort;
		if(mIndicator != null){
			mIndicator.setFillViewport(mTabFillViewPort);
		}
	}

    /**
     * 内部的FragmentPageAdapter
     */
    private class InternalFragmentPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    	public InternalFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }
    	
    	/**
    	 * 得到每个page的fragment对象
    	 */
        @Override
        public Fragment getItem(int position) {
        	// Fetches the fragment on demand only when the item has none and a loader is set;
        	// otherwise it returns the stored fragment, which may be null.
        	if(mTabItems.get(position).fragment== null && mFragmentLoading!= null){
        		Fragment fragment = mFragmentLoading.getFragment(position);
        		mTabItems.get(position).fragment = fragment;
        	}
        	return mTabItems.get(position).fragment;
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabItems.get(position).title;
        }
        
        @Override
        public int getIconResId(int index) {
            return mTabItems.get(index).iconResId;
        }
        
        @Override
        public int getItemPosition(Object object) {
           // POSITION_NONE tells the pager that no existing page keeps its position, so all pages
           // are removed and instantiated again after a data change.
           return POSITION_NONE;
        }

    }
}
