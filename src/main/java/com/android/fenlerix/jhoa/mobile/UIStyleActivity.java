/*
 * Shows a grid of selectable UI styles, each tile pairing a name from a string array with a
 * preview image path under the external storage picture folder. Tapping a tile saves its position
 * in shared preferences under "jiemian" and redraws the grid, while the top back bar closes the
 * screen.
 */
package com.android.fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.fenlerix.jhoa.adapter.UIStyleAdapter;
import com.android.fenlerix.jhoa.bean.MoreAppBean;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class UIStyleActivity extends BaseActivity implements View.OnClickListener{
	
	
	private LinearLayout linBack;
	private GridView gird;
	private UIStyleAdapter adapter;
	/**
	 * One bean per style name; the adapter is built over this same list.
	 */
	private List<MoreAppBean> listData;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uistyleactivity);
        try {
        	// The list must exist before InitView, whose loop fills it; any setup exception is
        	// only printed.
        	listData=new ArrayList<MoreAppBean>();
        	InitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void InitView() throws Exception{
    	linBack=(LinearLayout)findViewById(R.id.LinTopBack);
    	linBack.setOnClickListener(this);
		gird=(GridView)findViewById(R.id.gird);
		
		String[] style = getResources().getStringArray(R.array.uistylename);
		String baseUrl=FileUtils.GetSDPath()+"jhoaMobile/Picture/";
		// Paired with names by index, so the uistylename array needs at most three entries.
		String[] imgurl = {
				baseUrl+"uistyle1.png",
				baseUrl+"uistyle3.png",
				baseUrl+"uistyle2.png"
				};

		for (int i = 0; i < style.length; i++) {
			MoreAppBean bean = new MoreAppBean();
			bean.setImgUrl(imgurl[i]);
			bean.setAppName(style[i]);
			listData.add(bean);
		}
		adapter=new UIStyleAdapter(UIStyleActivity.this,listData);
		gird.setAdapter(adapter);
		gird.setOnItemClickListener(onItemClickListener);
    }
    
    // Stores the chosen UI style position and refreshes the grid
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is stored as text, so the third tile saves "2".
			SpUtils.setString(UIStyleActivity.this, "jiemian", String.valueOf(position));
			adapter.notifyDataSetChanged();
		}
    };

	public void onClick(View v) {
		try {
			// Only the back bar is handled here.
			if(v.getId()==R.id.LinTopBack){
				finish();
			}
		} catch (Exception e) {
		}
	}
    
}
