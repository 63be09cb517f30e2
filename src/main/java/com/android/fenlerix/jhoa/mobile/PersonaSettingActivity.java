/*
 * Shows a grid of twelve theme choices and saves the one the user taps. onCreate registers the
 * activity with SysExitUtil, creates the list and then calls InitView. InitView fills the list,
 * binds the back row and builds the grid's adapter on that list. A grid tap takes the tapped
 * entry's style resource id, stores it through PreferenceHelper.setTheme and then calls the
 * inherited reload(). onDestroy unregisters the activity from SysExitUtil.
 */
package com.android.fenlerix.jhoa.mobile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.fenlerix.jhoa.adapter.PersonaSettingAdapter;
import com.android.fenlerix.jhoa.bean.PersonSettingBean;
import com.android.yawei.jhoa.utils.PreferenceHelper;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：  PersonaSettingActivity  个性化设置
 */
public class PersonaSettingActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Holds the twelve choices in the order they are added in InitView, and the adapter is built
     * on this same list.
     */
    private List<PersonSettingBean> listData;
    private GridView gridView;
    private PersonaSettingAdapter adapter;
    private LinearLayout linBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personasetting);
        SysExitUtil.AddActivity(this);
        // The list must exist before InitView runs, because InitView adds every entry to it.
        listData=new ArrayList<PersonSettingBean>();
        InitView();

    }
    private void InitView(){
        // Each entry pairs a color resource, a theme style resource and a display label. Only the
        // style id is passed on when the entry is tapped.
        PersonSettingBean bean1=new PersonSettingBean();
        bean1.setColorId(R.color.toplanse);
        bean1.setColorStype(R.style.AppTheme_Default);
        bean1.setColorName("默认");
        listData.add(bean1);
        PersonSettingBean bean2=new PersonSettingBean();
        bean2.setColorId(R.color.blue);
        bean2.setColorStype(R.style.AppTheme_one);
        bean2.setColorName("蓝色");
        listData.add(bean2);
        PersonSettingBean bean3=new PersonSettingBean();
        bean3.setColorId(R.color.firebrick);
        bean3.setColorStype(R.style.AppTheme_two);
        bean3.setColorName("红色");
        listData.add(bean3);
        PersonSettingBean bean4=new PersonSettingBean();
        bean4.setColorId(R.color.green);
        bean4.setColorName("绿色");
        bean4.setColorStype(R.style.AppTheme_third);
        listData.add(bean4);
        PersonSettingBean bean5=new PersonSettingBean();
        bean5.setColorId(R.color.sandybrown);
        bean5.setColorStype(R.style.AppTheme_four);
        bean5.setColorName("褐色");
        listData.add(bean5);
        PersonSettingBean bean6=new PersonSettingBean();
        bean6.setColorId(R.color.grey);
        bean6.setColorName("灰色");
        bean6.setColorStype(R.style.AppTheme_five);
        listData.add(bean6);

        PersonSettingBean bean7=new PersonSettingBean();
        bean7.setColorId(R.color.deepskyblue);
        bean7.setColorStype(R.style.AppTheme_six);
        bean7.setColorName("天蓝");
        listData.add(bean7);
        PersonSettingBean bean8=new PersonSettingBean();
        bean8.setColorId(R.color.spgreen);
        bean8.setColorName("春绿");
        bean8.setColorStype(R.style.AppTheme_seven);
        listData.add(bean8);

        PersonSettingBean bean9=new PersonSettingBean();
        bean9.setColorId(R.color.mediumvioletred);
        bean9.setColorStype(R.style.AppTheme_eight);
        bean9.setColorName("紫罗兰");
        listData.add(bean9);

        PersonSettingBean bean10=new PersonSettingBean();
        bean10.setColorId(R.color.deeppink);
        bean10.setColorStype(R.style.AppTheme_nine);
        bean10.setColorName("深粉红");
        listData.add(bean10);

        PersonSettingBean bean11=new PersonSettingBean();
        bean11.setColorId(R.color.fuchsia);
        bean11.setColorStype(R.style.AppTheme_ten);
        bean11.setColorName("紫红");
        listData.add(bean11);


        PersonSettingBean bean12=new PersonSettingBean();
        bean12.setColorId(R.color.oldlace);
        bean12.setColorStype(R.style.AppTheme_eleven);
        bean12.setColorName("花白");
        listData.add(bean12);

        // The back row is the only view that uses this activity as its click listener, which is
        // what onClick relies on.
        linBack=(LinearLayout) findViewById(R.id.linback);
        linBack.setOnClickListener(this);
        gridView=(GridView) findViewById(R.id.gridview);
        // 消除点击时的默认底色
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter is created only after all twelve entries are in the list, so it receives the
        // full set.
        adapter=new PersonaSettingAdapter(listData,PersonaSettingActivity.this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClick);
    }
    /**
     * Maps a grid position to its entry through the adapter and hands that entry's style id to
     * Rload.
     */
    private AdapterView.OnItemClickListener onItemClick= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                // The entry from getItem is cast back to PersonSettingBean. Any exception in this
                // block, for example from the cast, is swallowed, so a failing tap simply does
                // nothing.
                PersonSettingBean settingBean=(PersonSettingBean) adapter.getItem(position);
                Rload(settingBean.getColorStype());
            }catch (Exception e){}
        }
    };

    @Override
    public void onClick(View view) {
        // Compares the view id rather than assuming the caller, so only clicks on linback finish
        // the activity.
        if (view.getId()==R.id.linback)
            finish();
    }
    /**
     * Saves the style id first and calls reload() second, so the new value is already stored when
     * reload() runs. Exceptions from either call are printed and otherwise ignored.
     */
    private void Rload(int ct){
        try{
            PreferenceHelper.setTheme(this, ct);
            reload();
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Undoes the SysExitUtil.AddActivity call from onCreate, so SysExitUtil stops tracking
        // this activity once it is destroyed.
        SysExitUtil.RemoveActivity(this);
    }
}
