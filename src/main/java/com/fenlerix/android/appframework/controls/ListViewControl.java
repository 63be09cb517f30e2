/*
 * A pull-to-refresh list that fills itself from a SOAP web service through a caller-supplied
 * WebServiceInteractionListener. initLoadData wires an internal listener to pull-down, bottom-load
 * and item-click events and starts the first load. Each load asks the interaction listener to
 * describe the call and sends it through WebServiceHelper. It then reads the property named after
 * the method plus Result and hands it back to the listener to turn into rows, which join the
 * shared mListData. The internal adapter draws rows from that same list by calling the listener
 * again with the request code of the latest load.
 */
package com.fenlerix.android.appframework.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 自定义数据列表控件
 */
public class ListViewControl extends PullToLoadDataListView {
	
	/**
	 * Request codes the control uses itself: 1 marks a refresh and 2 a load of more rows;
	 * completion handling compares codes against REFRESH's value.
	 */
	public enum ListViewControlOperation {
		REFRESH(1),
		LOADMORE(2);
		
		private final int val;
		
		private ListViewControlOperation(int value) {
			val = value;
		}
		
		public int getValue() {
			return val;
		}
		
		/**
		 * Maps a code back to its constant and returns null for any code other than 1 or 2.
		 */
		public static ListViewControlOperation valueOf(int value) {
			switch(value) {
				case 1:
					return REFRESH;
				case 2:
					return LOADMORE;
			}
			return null;
		}
	}
	
	private Context mContext;
	private List<Serializable> mListData;
	private InternalListItemAdapter mListViewAdapter;
	private Class<?> mClickItemTargetActivity;
	private boolean mUseDefaultSettings;
	/**
	 * Request code of the most recent load, set before each call goes out and passed to
	 * renderListViewItem when rows are drawn.
	 */
	private int currentRequestCode;
	private WebServiceInteractionListener mWebServiceInteractionListener;
	private String mLoadingString = "正在获取数据...";
	private AdapterView.OnItemClickListener mItemClickListener;
	public static final String ListViewControl_IntentTransferDataName = "listViewClickItemData";
	/**
	 * When true, a click with no custom listener starts the target activity for a result, with the
	 * clicked position as the request code.
	 */
	private boolean mBackFromTargetForResult = false;
	/**
	 * Set only by initLoadData; loadServerData relies on it.
	 */
	private InternalListViewOperationListener mOperationListener;
	
	public ListViewControl(Context context) {
		super(context);
		mContext = context;
		mListData = new ArrayList<Serializable>();
	}

	public ListViewControl(Context context, boolean useDefaultSettings) {
		super(context);
		mContext = context;
		mUseDefaultSettings = useDefaultSettings;
		mListData = new ArrayList<Serializable>();
		
		if(mUseDefaultSettings) {
			setDefaultSetting();
		}
	}
	
	public ListViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mListData = new ArrayList<Serializable>();
	}
	
	public ListViewControl(Context context, AttributeSet attrs, boolean useDefaultSettings) {
		super(context, attrs);
		mContext = context;
		mUseDefaultSettings = useDefaultSettings;
		mListData = new ArrayList<Serializable>();
		
		if(mUseDefaultSettings) {
			setDefaultSetting();
		}
	}
	
	public ListViewControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mListData = new ArrayList<Serializable>();
	}
	
	public ListViewControl(Context context, AttributeSet attrs, int defStyle, boolean useDefaultSettings) {
		super(context, attrs, defStyle);
		mContext = context;
		mUseDefaultSettings = useDefaultSettings;
		mListData = new ArrayList<Serializable>();
		
		if(mUseDefaultSettings) {
			setDefaultSetting();
		}
	}
	
	/**
	 * 重写设置列表项点击事件监听器，这样可以覆盖组件内部的默认事件，之后会回调用户自定义的方法
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Does not call the superclass, so the list's real click listener stays the internal one
		// that initLoadData installs, and it forwards clicks here.
		this.mItemClickListener = listener;
	}

	public Class<?> getClickItemTargetActivity() {
		return mClickItemTargetActivity;
	}

	public void setClickItemTargetActivity(Class<?> mClickItemTargetActivity) {
		this.mClickItemTargetActivity = mClickItemTargetActivity;
	}
	
	public boolean getBackFromTargetForResult() {
		return mBackFromTargetForResult;
	}

	public void setBackFromTargetForResult(boolean mBackFromTargetForResult) {
		this.mBackFromTargetForResult = mBackFromTargetForResult;
	}
	
	/**
	 * 设置默认的列表控件属性
	 */
	public void setDefaultSetting() {	
		setScrollbarFadingEnabled(true);
		setAutoLoadOnBottom(true);
		setDropDownStyle(true);	
		setOnBottomStyle(true);
		setHeaderDefaultText("下拉刷新");
		setHeaderLoadingText("正在刷新...");
		setHeaderPullText("下拉刷新");
		setHeaderReleaseText("释放刷新");
		setFooterDefaultText("加载更多数据");
		setFooterLoadingText("正在加载更多数据...");
		setFooterNoMoreText("没有更多数据了");
	}
	
	/**
	 * 初始化加载数据
	 */
	public void initLoadData() {	
		// Must run before loadServerData. A WebServiceInteractionListener must already be set,
		// because the first load uses it straight away.
		InternalListViewOperationListener listener = new InternalListViewOperationListener();
		setOnDropDownListener(listener);
		setOnBottomListener(listener);
		super.setOnItemClickListener(listener);
		
		this.mOperationListener = listener;
		// First load: clears local rows, shows the progress dialog and installs the adapter
		// instead of notifying it.
		listener.ServerLoadData(true, true, false, true, ListViewControlOperation.REFRESH.getValue(), null);
	}
	
	public void loadServerData(boolean fClearLocal, int fRequestCode, Object param) {
		currentRequestCode = fRequestCode;
		// Caller-driven load that shows the dialog and notifies the existing adapter without
		// setting it again. fRequestCode also picks how completion is reported: 1 ends a
		// pull-down, any other value ends a bottom load.
		mOperationListener.ServerLoadData(fClearLocal, true, true, false, fRequestCode, param);
	}

	public String getLoadingString() {
		return mLoadingString;
	}

	public void setLoadingString(String mLoadingString) {
		this.mLoadingString = mLoadingString;
	}

	public WebServiceInteractionListener getWebServiceInteractionListener() {
		return this.mWebServiceInteractionListener;
	}
	
	public void setWebServiceInteractionListener(WebServiceInteractionListener webServiceInteractionListener) {
		this.mWebServiceInteractionListener = webServiceInteractionListener;
	}
	
	public List<Serializable> getListData() {
		return mListData;
	}

	/**
	 * Marker row type; the adapter draws any element of this type as a blank view.
	 */
	private class EmptyData implements Serializable{
		
	}
	
	private class EmptyView extends View {

		public EmptyView(Context context) {
			super(context);
		}

		public EmptyView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
	
	/**
	 * Item列表数据适配器
	 */
	private class InternalListItemAdapter extends BaseAdapter {		
		private Context mContext;
		
		public InternalListItemAdapter(Context context) {
			this.mContext = context;
		}
		
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Blank rows are built fresh and fill the parent; every other row is drawn by the
			// interaction listener with the latest request code.
			if(mListData.get(position) instanceof EmptyData) {
				EmptyView emptyView = new EmptyView(mContext);
				emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				return emptyView;
			} else {
				return mWebServiceInteractionListener.renderListViewItem(mListData, position, convertView, parent, currentRequestCode);
			}
		}
	}
	
	private class InternalListViewOperationListener implements OnDropDownListener, OnClickListener, OnItemClickListener{

		@Override
		public void onDropDown() {
			// Pull-down refresh: clears rows and notifies the adapter, without the progress
			// dialog.
			ServerLoadData(true, false, true, false, ListViewControlOperation.REFRESH.getValue(), null);
		}
		
		@Override
		public void onClick(View v) {
			// A bottom click loads more: existing rows are kept, so new rows are appended.
			ServerLoadData(false, false, true, false, ListViewControlOperation.LOADMORE.getValue(), null);	
		}
		
		/**
		 * 列表项点击事件
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mItemClickListener != null) { 
				mItemClickListener.onItemClick(parent, view, position, id);
			} else {
				Intent intent = new Intent(mContext, mClickItemTargetActivity);
				// The clicked position is lowered by one to index the data, so position 1 passes
				// element 0 as the extra.
				intent.putExtra(ListViewControl_IntentTransferDataName, mListData.get(position - 1));
				
				// This path needs the control's context to be an Activity for the cast below.
				if(mBackFromTargetForResult) {
					((Activity)mContext).startActivityForResult(intent, position);
				} else {
					mContext.startActivity(intent);
				}	
			}
		}
		
		/**
		 * The flags say whether to clear rows, show the progress dialog, notify the adapter and
		 * set the adapter. The interaction listener fills the description's url, method name and
		 * parameters, and may replace the namespace.
		 */
		private void ServerLoadData(final boolean fClearLocal, final boolean showLoad, final boolean notify,
				final boolean setAda, final int fRequestCode, Object param) {
			if (showLoad) {
				ProgressDialogUtils.showProgressDialog(mContext, mLoadingString);
			}	
			
			WebServiceInvokeDescription invokeDescription = new WebServiceInvokeDescription();
			invokeDescription.requestCode = fRequestCode;
			invokeDescription.param = param;
			
			currentRequestCode = fRequestCode;
			
			mWebServiceInteractionListener.prepareWebServiceMethod(invokeDescription);		
			// Copied into a final local so the callback can build the property name; for example,
			// method GetList reads GetListResult.
			final String methodName = invokeDescription.methodName;
			
			WebServiceHelper.callWebService(invokeDescription.namespace, 
					invokeDescription.url, 
					methodName, 
					invokeDescription.parameters,
					new WebServiceHelper.WebServiceCallBack() {
						
						@Override
						public void callBack(SoapObject response) {
							String result = null;
							if(response != null) {
								try {
									result = response.getProperty(methodName + "Result").toString();
								} catch (RuntimeException e) {
									// No such property, or a null value: the load failed.
									e.printStackTrace();
								}
							}
							if(result != null) {
								ShowServerData(response, result, fClearLocal, setAda, notify, fRequestCode);
							} else {
								Toast.makeText(mContext, "获取数据失败！", Toast.LENGTH_SHORT).show();
								// A failed load ends its pull-down or bottom load too, so the user can try again.
								if(fRequestCode == ListViewControlOperation.REFRESH.getValue()) {
									onDropDownComplete();
								} else {
									onBottomComplete();
								}
							}
							// The dialog is dismissed after both success and failure, but only
							// when this load showed it.
							if(showLoad) {
								ProgressDialogUtils.dismissProgressDialog();
							}
						}
			});
		}
		
		/**
		 * 展示从服务器获取的数据
		 * @param response 服务器返回的对象
		 * @param result 方法返回结果
		 * @param clearLocal 是否清空本地数据
		 * @param setAdapter 是否设置Adapter
		 * @param notify 是否通知刷新页面
		 * @param requestCode 请求码
		 */
		private void ShowServerData(SoapObject response, String result, boolean clearLocal, boolean setAdapter, boolean notify, int requestCode) {
			try {
				// Clearing happens before conversion, so a refresh replaces the rows rather than
				// appending to them.
				if(clearLocal) {
					mListData.clear();
				}

				// The listener turns the raw result into rows; a null return adds nothing but the
				// load still completes.
				List<Serializable> serverData = mWebServiceInteractionListener.afterInvokeWebService(response, result, requestCode);
				
				if(serverData != null) {
					mListData.addAll(serverData);
				}
				
				if(mListViewAdapter == null) {
					mListViewAdapter = new InternalListItemAdapter(mContext);
				}
				
				// Also set when the first load failed, so a later load shows its rows.
				if(setAdapter || getAdapter() == null) {
					setAdapter(mListViewAdapter);
				}
				
				if(notify) {
					mListViewAdapter.notifyDataSetChanged();
				}
				
				if(requestCode == ListViewControlOperation.REFRESH.getValue()) {
					onDropDownComplete("加载完成！");
			        // Time.month counts from zero, hence the +1; 9:05 on July 3 shows as 7-3 9:5.
			        Time t=new Time();
			        t.setToNow();
			        setHeaderSecondText("最后更新于 " + (t.month+1) + "-" + t.monthDay + " " + t.hour + ":" + t.minute);
			        
			        // After a refresh, the bottom load is also ended when the list reports no more
			        // data.
			        if(!isHasMore()) {
			        	onBottomComplete();
			        }
				} else {
					// Any request code other than 1 counts as a bottom load.
					onBottomComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callbacks the caller supplies: describe the call before it is sent, turn the returned result
	 * into rows, and draw one row.
	 */
	public static interface WebServiceInteractionListener {
		public void prepareWebServiceMethod(WebServiceInvokeDescription invokeDescription);
		public List<Serializable> afterInvokeWebService(SoapObject soapObj, String soapObjResult, int requestCode);
		public View renderListViewItem(List<Serializable> listData, int position, View convertView, ViewGroup parent, int requestCode);
	}
	
	/**
	 * Inner, non-static class, so instances need an enclosing control. The control presets
	 * requestCode and param before prepareWebServiceMethod runs, and parameters is a
	 * LinkedHashMap, so entries keep their insertion order.
	 */
	public class WebServiceInvokeDescription {
		public String namespace = "http://tempuri.org/";
		public String url;
		public String methodName;
		public HashMap<String, String> parameters = new LinkedHashMap<String, String>();
		public int requestCode;
		public Object param;
	}
}
