/*
 * Reports soft keyboard visibility by watching the layout's bottom edge. The first layout fires
 * INIT and records the bottom, and later layouts keep the largest bottom seen. A bottom below that
 * maximum fires SHOW once, and returning to it fires HIDE. Listener calls happen inside onLayout.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class djLayout extends RelativeLayout {
	public final static byte KEYBOARD_STATE_INIT = -1;//键盘toobal初始化
	public final static byte KEYBOARD_STATE_HIDE = -2;//键盘toobal隐藏
	public final static byte KEYBOARD_STATE_SHOW = -3;//键盘toobal显示
	private int mHeight;//布局最大高度
	private onKybdsChangeListener mListener;
	private boolean mHasKeybord;//是否有键盘toobal
	private boolean mHasInit;//是否初始化完成
	/**
	 * Last state sent, so SHOW fires once per keyboard appearance.
	 */
	private byte oldState;//工具条状态
	public djLayout(Context context) {
		super(context);
	}

	public djLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public djLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface onKybdsChangeListener {

		public void onKeyBoardStateChange(int state);
	}
	
	/**
	 * 设置键盘toobal监听器
	 * @param listener
	 */
	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * 根据布局高度的变化判断键盘toobal状态
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			// A listener set after this first layout never receives INIT.
			mHeight = b;
			oldState = KEYBOARD_STATE_INIT;
			if(mListener !=null){
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
			}
		}else{
			// The reference height only grows, never shrinks.
			if(mHeight < b){
				mHeight = b;
			}
		}
		
		if(mHasInit && mHeight > b){//最大布局高度大于当前布局高度认为键盘toobal出现
			mHasKeybord = true;
			if(oldState !=KEYBOARD_STATE_SHOW){
				oldState = KEYBOARD_STATE_SHOW;
				if(mListener !=null){
					mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
				}
			}
		}
		
		// HIDE needs a prior SHOW: bottoms 1800, 1000, 1800 give INIT, SHOW, HIDE, while repeated
		// layouts at 1800 send nothing.
		if(mHasInit && mHasKeybord && mHeight == b){
			mHasKeybord = false;
			oldState = KEYBOARD_STATE_HIDE;
			if(mListener !=null){
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
			}
		}
	}
}
