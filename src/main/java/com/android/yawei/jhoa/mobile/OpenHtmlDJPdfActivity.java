/*
 * Shows an already converted HTML or signable PDF file in an embedded content view and lets the
 * user add handwritten notes to it. onCreate builds the toolbar and menu. The content view is
 * created on the first pre-draw pass, opened on filePath, licence-checked online and given the
 * stored pen settings. Tapping the handwriting button sets the view to action 13; the next
 * finger-up on the document starts PopWriteActivity with request 501, and onActivityResult inserts
 * the returned signature at the tapped spot. Saving writes the document back to filePath and
 * returns that path with result code 1000.
 */
package com.android.yawei.jhoa.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.caltemex.content.ClfUtil;
import com.android.fenlerix.caltemex.content.PopWriteActivity;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.adapter.FiltrateAdapter;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.caltemex.showpdf.DJContentView;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * @Description: 打开HTML或DJPDF(电聚签批), 应用电聚控件进行签批
 */
public class OpenHtmlDJPdfActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the launching intent's "filePath" extra; it is both the file opened and the file
	 * overwritten on save, and it is handed back to the caller afterwards.
	 */
	private String filePath = "";// 要打开的原始文件 已转好（带html或带djpdf）
	private DJContentView contentView;
	private LinearLayout contentLayout,lin_write_area,saveupdata;
	private static CustomProgressDialog progressDialog;
	private ListView listmore;
	private LinearLayout linmore,back;
	private MyApplication application; //MyApplication类，用来获取设备型号等信息
	private String DeviceModel=""; //设备型号
	private FiltrateAdapter filtrateAdapter; //自定义Adapter
	/**
	 * Read by externalEvent while the view is in action 13; onClick only ever sets it to the
	 * handwrite value.
	 */
	private String autoHandleType="";//自动处理类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openhtmldjpdfactivity);
		SysExitUtil.AddActivity(this);
		// Any setup failure is printed and swallowed, leaving the activity open with whatever was
		// initialized before the failure.
		try{
			application = (MyApplication)getApplication();
			DeviceModel = application.getAndroidOsSystemProperties("ro.product.model"); //获取当前设备型号
			filePath = getIntent().getStringExtra("filePath");
			InitView();
			InitContentView();
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * @Description: 初始化界面控件
	 */
	private void InitView(){
		String[] str;
		// Twelve palette colors in grid order; GuirdOnItemLineter relies on this order, mapping
		// grid positions 0 to 11 to a swatch here and to a fixed RGB triple.
		listTeget=new ArrayList<Integer>();
		listTeget.add(getResources().getColor(R.color.pen1));
		listTeget.add(getResources().getColor(R.color.pen2));
		listTeget.add(getResources().getColor(R.color.pen3));
		listTeget.add(getResources().getColor(R.color.pen4));
		listTeget.add(getResources().getColor(R.color.pen5));
		listTeget.add(getResources().getColor(R.color.pen6));
		listTeget.add(getResources().getColor(R.color.pen7));
		listTeget.add(getResources().getColor(R.color.pen8));
		listTeget.add(getResources().getColor(R.color.pen9));
		listTeget.add(getResources().getColor(R.color.pen10));
		listTeget.add(getResources().getColor(R.color.pen11));
		listTeget.add(getResources().getColor(R.color.pen12));
		back = (LinearLayout)findViewById(R.id.LinTopBack); 
		back.setOnClickListener(this);
		saveupdata=(LinearLayout)findViewById(R.id.saveupdata);
		saveupdata.setOnClickListener(this);
		lin_write_area=(LinearLayout)findViewById(R.id.qyqp);
		lin_write_area.setOnClickListener(this);
		listmore=(ListView)findViewById(R.id.listsx);
		listmore.setOnItemClickListener(itemMoreClickListener); //加载监听事件
		linmore=(LinearLayout)findViewById(R.id.more);
		linmore.setOnClickListener(this);
		// Menu entries for the "more" list; only position 0, pen settings, has an action in
		// itemMoreClickListener.
		str=getResources().getStringArray(R.array.htmlwirte);
		List<String> listStr=Arrays.asList(str);
		filtrateAdapter=new FiltrateAdapter(OpenHtmlDJPdfActivity.this, listStr);
		listmore.setAdapter(filtrateAdapter);
	}
	/**
	 * Ensures the pre-draw callback builds the content view only once; the listener stays
	 * registered and simply returns true on later frames.
	 */
	private boolean isListener=true;
	/**
	 * 加载界面
	 */
	private void InitContentView(){
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		// Runs after layout and before the first frame is drawn, so the content view is created
		// once the container exists on screen.
		contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				try{
					if(isListener){
						try {
							isListener=false;
							contentView = new DJContentView(OpenHtmlDJPdfActivity.this);
							contentView.setValue("SET_FONTFILES_PATH", Environment.getExternalStorageDirectory() + "/jhoaMobile/fonts/");
							contentView.openFile(filePath);
							// Every touch goes to the content view first and then to
							// externalEvent, which acts only on finger-up; returning true consumes
							// the event.
							contentView.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									contentView.onTouchEvent(event);
									externalEvent(event);
									return true;
								}
							});
							contentLayout.addView(contentView);
							SharedPreferences prefs=getSharedPreferences("qianpishezhe", MODE_PRIVATE);
							//设置是否启用手指签名，如果设为false，则提供相应接口，当点击相应区域能够弹出签名界面
							contentView.setUseFingerWrite(false);
							//在线校验签批授权
							String reg = SpUtils.getString(OpenHtmlDJPdfActivity.this, "registercode", "");
							// The licence result picks the mode. "ok" puts the view in action 4.
							// Anything else sets action 0, hides the handwriting and save buttons,
							// and appends the returned text to a log file. A null result throws
							// here and is caught below, skipping the pen setup.
							String verfyCode = contentView.getLicOnline(Constants.CalteMex_Verify_Url,reg);
							if(verfyCode.equals("ok")){
								if (contentView != null && contentView.getCurrAction() != 4)
									contentView.setCurrAction(4);
							}else{
								if (contentView != null)
									contentView.setCurrAction(0);
								lin_write_area.setVisibility(View.GONE);
								saveupdata.setVisibility(View.GONE);
								Toast.makeText(OpenHtmlDJPdfActivity.this,"签批工具失效，目前只能阅读",Toast.LENGTH_SHORT).show();
								FileUtils.writeFileData(FileUtils.GetOneFileName(),"手写签批错误信息："+verfyCode+"\n");//将历史日志存入
							}
							// Defaults when nothing is stored: width 6 and color 0, which as an
							// ARGB int is fully transparent black.
							penWidth=prefs.getInt("penWidth",6);
							penColor=prefs.getInt("penColor",0);
							contentView.setPenProp(penWidth, penColor);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return true;
			}});
	}
	private static SeekBar seekBar4;
	private static View colorview;
	private static int red=0;
	private static int green=0;
	private static int blue=0;
	/**
	 * Only the seek bar listener writes this, and that listener is attached after the bar's
	 * initial progress is set. Pressing OK without moving the bar therefore saves this field's
	 * value (5 at first), not the stored width.
	 */
	private static int selectedPenWidth=5;
	private List<Integer> listTeget;
	private int penWidth,penColor;
	private TextView textPenWidth;
	/**
	 * @Description: 设置笔画粗细当
	 */
	public void showDialog() throws Exception {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.setting,
				(ViewGroup) findViewById(R.id.customDialog));
		textPenWidth=(TextView) layout.findViewById(R.id.penwidth);
		// Same preferences file that InitContentView reads, so what is saved here is applied the
		// next time the document is opened.
		final SharedPreferences sp=getSharedPreferences("qianpishezhe", MODE_PRIVATE);
		textPenWidth.setText(sp.getInt("penWidth",6)+"px");
		GridView gird=(GridView) layout.findViewById(R.id.gridview);
		gird.setNumColumns(6);
		gird.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		gird.setAdapter(new PenColor());
		gird.setOnItemClickListener(new GuirdOnItemLineter());
		AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					// -5 means no swatch has been picked: the stored color is kept and only the
					// width changes. Otherwise the color comes from the blue, green and red fields
					// set by the picker.
					if(selecePenColor!=-5){
						contentView.setPenProp(selectedPenWidth,Color.rgb(blue,green, red));
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("penWidth", selectedPenWidth);
						edit.putInt("penColor", Color.rgb(blue,green, red));
						edit.commit();
					}else{
						contentView.setPenProp(selectedPenWidth, sp.getInt("penColor",0));
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("penWidth", selectedPenWidth);
						edit.putInt("penColor", sp.getInt("penColor",0));
						edit.commit();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).setNegativeButton("取消", null).create();
		dialog.setView(layout,-1,-1,-1,-1);
		dialog.show();
		// Kept in static fields so the picker and the seek bar listener, which get no reference to
		// this layout, can reach the bar and the preview.
		seekBar4=(SeekBar) layout.findViewById(R.id.seek4);
		colorview=layout.findViewById(R.id.view1);
		colorview.setBackgroundColor(Color.rgb(red, green, blue));
		seekBar4.setProgress(sp.getInt("penWidth",6));
		seekBar4.setOnSeekBarChangeListener(seekBarChangeListener);
	}
	/**
	 * @Description: 笔画颜色
	 */
	private int selecePenColor=-5;
	/**
	 * Grid adapter showing one colored swatch per entry in listTeget, reusing row views through
	 * the ViewHolder tag.
	 */
	private class PenColor extends BaseAdapter{
		@Override
		public int getCount() {
			return listTeget.size();
		}

		@Override
		public Object getItem(int position) {
			return listTeget.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;
			if(null==convertview){
				holder=new ViewHolder();
				convertview=View.inflate(OpenHtmlDJPdfActivity.this, R.layout.pencoloradapter, null);
				holder.imgPenColor=(ImageView) convertview.findViewById(R.id.imgpencolor);
				convertview.setTag(holder);
			}else{
				holder=(ViewHolder) convertview.getTag();
			}
			holder.imgPenColor.setBackgroundColor(listTeget.get(position));
			return convertview;
		}
		public final class ViewHolder{
			public ImageView imgPenColor;
		}
	}
	/**
	 * @Description: 选择颜色
	 */
	private class GuirdOnItemLineter implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The preview shows the listTeget swatch, while the pen color saved on OK comes from
			// the RGB triple set below. For example, position 3 shows pen3 and sets red 24, green
			// 120, blue 217.
			selecePenColor=listTeget.get(position);
			colorview.setBackgroundColor(selecePenColor);
			if(position==0){
				red=0;
				green=0;
				blue=0;
			}else if(position==1){
				red=110;
				green=110;
				blue=110;
			}else if(position==2){
				red=245;
				green=245;
				blue=245;
			}else if(position==3){
				red=24;
				green=120;
				blue=217;
			}else if(position==4){
				red=0;
				green=30;
				blue=87;
			}else if(position==5){
				red=89;
				green=38;
				blue=128;
			}else if(position==6){
				red=153;
				green=23;
				blue=0;
			}else if(position==7){
				red=204;
				green=68;
				blue=0;
			}else if(position==8){
				red=230;
				green=161;
				blue=23;
			}else if(position==9){
				red=255;
				green=255;
				blue=0;
			}else if(position==10){
				red=170;
				green=255;
				blue=0;
			}else if(position==11){
				red=0;
				green=153;
				blue=77;
			}
		}
	}
	/**
	 * Only progress changes matter: the bar's value goes to selectedPenWidth and to the label, so
	 * a bar at 8 reads "8px".
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			selectedPenWidth=seekBar4.getProgress();
			textPenWidth.setText(seekBar4.getProgress()+"px");
		}
	};
	/**
	 * @Description: 生成带时间串的节点名称
	 */
	String getRandName(String strPre) {
		// Prefix followed by 14 digits in yyyyMMddHHmmss form, with one-second resolution, so two
		// nodes with the same prefix made in the same second get the same name.
		Date today = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return strPre + formatter.format(today);
	}
	private boolean isToDialog=false; //弹出手写版，避免点击事件一直触发
	/**
	 * @Description: 手势事件处理
	 */
	void externalEvent(MotionEvent event) {
		// The screen is locked while the signing activity is open, so taps are ignored until
		// onActivityResult unlocks it.
		if (!contentView.isLockScreen()) {
			// 下面对点击事件进行处理，弹出相应的对话框
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {	
				final int x = contentView.getClickNodeX();
				final int y = contentView.getClickNodeY();
				final int width = contentView.getClickNodeWidth();
				final int height = contentView.getClickNodeHeight();
				// In action 7, if a node is current and custom pop views are in use, the view is
				// asked whether that node is a date node; otherwise the mode falls back to 4.
				if(contentView.getCurrAction() == 7) {
					if (!TextUtils.isEmpty(contentView.currNodeName) && !contentView.isUseDefaultPopView()){
						contentView.isDateNode(contentView.currNodeName);
					}
					else
						contentView.setCurrAction(4);
				}else if(contentView.getCurrAction()==6 && !contentView.isUseDefaultPopView()){
					//此状态下不做处理
				}else if(contentView.getCurrAction()==13){
					if(ClfUtil.AUTO_HANDLE_COVER.equals(autoHandleType)){
						String nodename = getRandName("cover");
						// Each side is raised to a minimum separately, so a 300×200 tap area
						// becomes 1000×500 at the same x, y, while 1200×200 becomes 1200×500.
						int newWidth = width < (1000) ? 1000 : width;// 插入区域不能太小
						int newHeight = height < (500) ? 500 : height;
						contentView.insertNoteByWH(nodename, 3, contentView.getCurrPage(), x, y, newWidth, newHeight);
						contentView.setValue(nodename, ":PROP:ZHEDANGMODE:1");
						String strColor="#E0E5E4";
						int backColor = Color.parseColor(strColor);
						// parseColor returns an ARGB int that is negative when opaque; the mask
						// keeps the 24-bit RGB so the property gets a positive number.
						if (backColor < 0)
							backColor = backColor & 0xFFFFFF;// 去掉透明度高位
						contentView.setValue(nodename, ":PROP:BACKCOLOR:" + backColor);//设置遮挡背景色
						contentView.setCurrAction(7);
						contentView.freshPDF();
					}else if(ClfUtil.AUTO_HANDLE_HANDWRITE.equals(autoHandleType)){
						Intent intent=new Intent();
						intent.setClass(this, PopWriteActivity.class);
						intent.putExtra("type", ClfUtil.AUTO_HANDLE_HANDWRITE);//空白签名
						// The result arrives in onActivityResult under request 501, which inserts
						// the signature and undoes the lock applied on the next line.
						startActivityForResult(intent, 501);
						contentView.lockScreen();
						//在返回数据的时候进行处理
					}else if("AUTO_PHOTO".equals(autoHandleType)){
						//拍照类型暂不处理
						
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		try{
			// While the handwriting flow is pending, every button is ignored until
			// onActivityResult clears isToDialog.
			if(isToDialog)
				return;
			switch (v.getId()) {
			case R.id.LinTopBack:// 返回
				finish();
				break;
			case R.id.saveupdata:
				// With no connection, tapping save does nothing and shows no message.
				if(NetworkUtils.isConnected(this)){ //判断网路连接
					UploadFileDialog();	
				}
				break;
			case R.id.qyqp://手写签批
				if(isToDialog)
					return;
				//点击手写弹出手写签批框
				isToDialog=true;
				// This only arms the mode; the signing screen opens on the next finger-up on the
				// document, through externalEvent.
				contentView.setCurrAction(13);
				autoHandleType=ClfUtil.AUTO_HANDLE_HANDWRITE;
				break;
			case R.id.more:
				if(listmore.isShown())
					listmore.setVisibility(View.GONE);
				else
					listmore.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * @Description: 提交文件
	 */
	private void UploadFileDialog(){
		LayoutInflater inflater=getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_dialog,(ViewGroup) findViewById(R.id.dialog));
		TextView title=(TextView) layout.findViewById(R.id.dialogtitle);
		title.setText("提示");
		TextView tip=(TextView) layout.findViewById(R.id.dialogtip);
		tip.setText("确认保存，保存之后无法在进行修改？");
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Overwrites the opened file, releases the view, then returns the same path to the
				// caller with result code 1000.
				contentView.saveFile(filePath);
				contentView.disposeResource();
				//传递被批阅的文件路径
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();		
				bundle.putString("filePath", filePath);
			    intent.putExtras(bundle);  
			    setResult(1000, intent); 
			    finish();  
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setView(layout,-1,-1,-1,-1);
		dialog.show();
	}
	/**
	 * 弹出界面监听事件
	 */
	private AdapterView.OnItemClickListener itemMoreClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try{
				listmore.setVisibility(View.GONE);
				// Only the first entry, pen settings, has an action; other positions just hide the
				// list.
				switch(position){
				case 0:
					showDialog();
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// A result with no data still restores action 4, unlocks the screen and clears isToDialog,
		// so the document and buttons work again.
		if(data==null){
			contentView.setCurrAction(4);
			contentView.unLockScreen();
			isToDialog=false;
			return;
		}
		switch(requestCode){
			// For a name ending in ".aip" the view's temp file is copied, otherwise its main file,
			// to savePath/fileName, and a toast reports the outcome.
			case 4: //选择保存路径
				if(resultCode == 1){
					String savePath = data.getStringExtra("savePath"); //获取保存路径
					String fileName = data.getStringExtra("fileName");
					if(!TextUtils.isEmpty(fileName)){
						boolean bOK;
						if (fileName.endsWith(".aip")) {
							bOK = ClfUtil.saveTo(contentView.getTempFile(), savePath + File.separator + fileName);
						} else {
							bOK = ClfUtil.saveTo(contentView.getFile(), savePath + File.separator + fileName);
						}
						if(bOK){
							Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 501: //调用手写
		        if(resultCode==1){
		        	String writePath=data.getStringExtra("writeData");
		        	String picPath=data.getStringExtra("getLastpic");
		        	String signDatas = data.getStringExtra("signDatas");
		    		if(!TextUtils.isEmpty(writePath)){
						String nodename = getRandName("hand");
						//根据点击区域宽高计算插入手写签批宽高
						int width = contentView.getClickNodeWidth();
						int height = contentView.getClickNodeHeight();
						// Small sides get a fixed larger size rather than a minimum: a 300×200 tap
						// gives 7000×5000, 1200×1100 is kept, and 1200×200 becomes 1200×5000.
						int newWidth = width < 1000 ? 7000 : width;// 因为要插入一个手写签批不能太小
						int newHeight = height < 1000 ? 5000 : height;
						contentView.insertNoteByWH(nodename, 2,contentView.getCurrPage(), contentView.getClickNodeX(),contentView.getClickNodeY(), newWidth, newHeight);
						contentView.setValue(nodename, ":PROP:FREESIZE:"+2);
						contentView.setValue(nodename, ":PROP:HWCHARFORMAT:100,300,300");
						contentView.setValueEx(nodename,44,1,signDatas);
						contentView.freshPDF();
				    }			
		        }
				// Runs for any result code with data, so a non-1 result also unlocks the screen,
				// restores action 4 and re-enables the buttons.
				contentView.unLockScreen();
				contentView.setCurrAction(4);
				isToDialog=false;
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Saves with an empty path and releases the view; the null check skips this when setup
			// never created it.
			if(contentView!=null){
				contentView.saveFile("");
				contentView.disposeResource();
				contentView = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
