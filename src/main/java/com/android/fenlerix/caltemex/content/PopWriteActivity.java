/*
 * Shows a pop-up handwriting pad in a window with no title and no focus, then returns what was
 * written to the calling activity. A DJContentView is sized to popLayout and given pen settings
 * from shared preferences. The OK button sends its node string and sign data back with result code
 * 1. Cancel just closes the pad. Clean-all and undo call undoAll with true or false. onDestroy
 * saves and releases the view.
 */
package com.android.fenlerix.caltemex.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.caltemex.showpdf.DJContentView;
import com.fenlerix.jhoa.mobile.R;

public class PopWriteActivity extends Activity {
	private Context context;
	private LinearLayout btnCancel;
	private LinearLayout btnOK;
	private LinearLayout popLayout;
	private LinearLayout linCleanAll;
	private LinearLayout linUndo;
	private DJContentView popContentView;
	private boolean isListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isListener = true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setFinishOnTouchOutside(false);
		// FLAG_NOT_FOCUSABLE keeps this window from taking input focus, so key input can still
		// reach the window behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		setContentView(R.layout.popwrite);

		btnCancel = (LinearLayout) findViewById(R.id.linTopBack);
		btnOK = (LinearLayout) findViewById(R.id.saveupdata);
		popLayout = (LinearLayout) findViewById(R.id.popLayout);
		linCleanAll = (LinearLayout) findViewById(R.id.cleanAll);
		linUndo = (LinearLayout) findViewById(R.id.Undo);
		// The writing view is created once, on the first pre-draw, when the layout size is known
		popLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// onPreDraw runs before every frame, so this flag limits the view's creation to
				// the first pass, when popLayout has its real width and height.
				if(isListener){
					isListener = false;
					popContentView = new DJContentView(context, true,popLayout.getWidth(), popLayout.getHeight(), 0);
					popContentView.setRecordSignData(true);
					popContentView.setCanUseErase(false);
					SharedPreferences shared = getSharedPreferences("qianpishezhe", MODE_PRIVATE);
					// Stored pen settings are used if present; otherwise the width defaults to 6
					// and the color to 0.
					int penWidth = shared.getInt("penWidth", 6);
					int color = shared.getInt("penColor", 0);
					popContentView.setPenProp(penWidth,color);
					popContentView.setUseFingerWrite(false);
					popLayout.addView(popContentView);
				}
				// Returning true lets every frame, this one included, go on to draw.
				return true;
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String writeData = popContentView.getNodes();
				Intent intent = new Intent();
				intent.putExtra("writeData", writeData);
				intent.putExtra("signDatas", popContentView.getHandleSignData());
				// The caller gets result code 1, not RESULT_OK, so it must check for 1.
				setResult(1, intent);
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linCleanAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popContentView != null) {
					popContentView.undoAll(true);
				}
			}
		});

		linUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popContentView != null) {
					popContentView.undoAll(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The view is null if the activity closes before its first pre-draw, so cleanup is skipped
		// then.
		if (popContentView != null) {
			popContentView.saveFile("");
			popContentView.disposeResource();
			popContentView = null;
		}
		super.onDestroy();
	}

}
