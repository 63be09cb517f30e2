/*
 * Builds the editing views for a DJContentView and shows them in an AlertDialog. Each get*View
 * call builds its view and stores in onOk what the OK button will do with that view's value;
 * showView reads onOk, so a get*View call must come just before its showView, and a second
 * get*View replaces the pending action. The choice list has no OK button: tapping a row applies it
 * and closes the stored dialog. Every action ends with freshPDF so the document shows the change.
 */
package com.caltemex.editutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * DJContentView的默认弹出编辑框：文字录入、日期、下拉选择、删除确认。
 * get*View生成视图并记下确定后的操作，showView / showCalendarView以对话框显示
 */
public class DJEditViewUtil {
	private final Context context;
	/**
	 * A single shared slot where the last get*View wins; null gives a dialog with only Cancel.
	 */
	private Runnable onOk;
	/**
	 * Kept so that a click on a choice row can close the dialog.
	 */
	private AlertDialog dialog;

	public DJEditViewUtil(Context context) {
		this.context = context;
	}

	/**
	 * @param action 6 在点击区域插入新批注，7 修改当前节点
	 * @param kind 1 文本，2 小数，3 整数，4 金额
	 */
	public View getEditView(String text, final DJContentView view, final int action, int kind) {
		final EditText edit = new EditText(context);
		edit.setText(text == null ? "" : text);
		// Kinds 2 and 4 allow a decimal point and a minus sign, kind 3 only a minus sign, and kind
		// 1 or any other value keeps the text keyboard; the input type shapes the keyboard only,
		// and the value is not checked again.
		if (kind == 2 || kind == 4) {
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if (kind == 3) {
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		onOk = new Runnable() {
			@Override
			public void run() {
				String value = edit.getText().toString();
				if (action == DJContentView.OperType.TEXT) {
					// An empty text in insert mode creates nothing, while in edit mode the empty
					// string is written and clears the node.
					if (value.length() == 0) {
						return;
					}
					// The note name is the NOTE prefix plus the current time in milliseconds.
					String name = DJContentView.NodeType.Head.NOTE + System.currentTimeMillis();
					// The note takes the page and area of the last click recorded by the view; a
					// result other than 1 means the insert failed and no value is set.
					if (view.insertNote(name, DJContentView.NodeType.NOTE, view.getClickPage(), view.getClickNodeX(),
							view.getClickNodeY(), view.getClickNodeWidth(), view.getClickNodeHeight()) != 1) {
						return;
					}
					view.setValue(name, value);
				} else {
					view.setValue(view.currNodeName, value);
				}
				view.freshPDF();
			}
		};
		return edit;
	}

	public View getCalendarView(String date, final DJContentView view) {
		final DatePicker picker = new DatePicker(context);
		// The same yyyy-MM-dd pattern parses the old value and formats the new one, so the stored
		// text keeps one form.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		try {
			// A null or empty date starts the picker at today.
			if (date != null && date.length() > 0) {
				c.setTime(format.parse(date));
			}
		} catch (ParseException e) {
			// 非日期文本时从今天开始选择
		}
		// Calendar and DatePicker both count months from 0, so no adjustment is needed; with no
		// change listener the picker is only read when OK is pressed.
		picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		onOk = new Runnable() {
			@Override
			public void run() {
				Calendar picked = Calendar.getInstance();
				// The picked Calendar keeps the current time of day, but the format writes only
				// the date.
				picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				view.setValue(view.currNodeName, format.format(picked.getTime()));
				view.freshPDF();
			}
		};
		return picker;
	}

	public View getComboxView(final DJContentView view, List<String> items, int index) {
		ListView list = new ListView(context);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
		// An out-of-range index leaves no row checked.
		if (index >= 0 && index < items.size()) {
			list.setItemChecked(index, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row position is the index into items and is applied at once.
				view.setComboxIndex(view.currNodeName, position);
				view.freshPDF();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// Clears any earlier action so showView offers only Cancel for the list.
		onOk = null;
		return list;
	}

	/**
	 * node is the name the caller passes in, not currNodeName.
	 */
	public View getDelView(final String node, final DJContentView view) {
		TextView text = new TextView(context);
		text.setText("确定删除该批注？");
		text.setPadding(40, 30, 40, 30);
		onOk = new Runnable() {
			@Override
			public void run() {
				view.delNode(node);
				view.freshPDF();
			}
		};
		return text;
	}

	public void showView(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null);
		if (onOk != null) {
			final Runnable ok = onOk;
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					ok.run();
				}
			});
		}
		// Kept so the choice list can dismiss the dialog.
		dialog = builder.show();
	}

	/**
	 * Shows the date picker in the same dialog form as any other view.
	 */
	public void showCalendarView(View view) {
		showView(view);
	}
}
