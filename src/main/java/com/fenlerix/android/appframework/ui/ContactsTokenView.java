/*
 * Shows each contact as a chip beside free text and limits what can be typed to phone-style
 * characters. getViewForObject inflates a chip layout for a UserInfo and labels it with the
 * display name. It applies the optional background and text appearance ids held in the fields,
 * which the setters can change before chips are built. defaultObject turns unmatched typed text
 * into a UserInfo, and Init sets the click style and an input filter in every constructor.
 */
package com.fenlerix.android.appframework.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.appframework.R;
import com.fenlerix.android.appframework.model.UserInfo;

/**
 * 联系人输入框
 * 
 */
public class ContactsTokenView extends TokenCompleteTextView {
	/**
	 * Kept because setTextAppearance in getViewForObject takes a Context.
	 */
	private Context context; // 设置上下文

	/**
	 * token view 的背景资源id
	 */
	private int backgroundResId;
	/**
	 * Style resource for the chip text; it is read each time a chip is built, so changing it
	 * affects later chips only.
	 */
	private int textAppearanceResId;

	public ContactsTokenView(Context context) {
		super(context);
		this.context = context;
		Init();
	}

	public ContactsTokenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	public ContactsTokenView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		Init();
	}

	/**
	 * All three constructors call this, so every instance gets the same click style and filter;
	 * setFilters replaces any filters the superclass constructor set, for example from XML
	 * attributes.
	 */
	private void Init() {
		setTokenClickStyle(TokenClickStyle.Select);
		setFilters(new InputFilter[] { new InputFilter() {

			// 重写过滤器，使其符合输入多人的需求；
			// 该滤镜的过滤规则是：允许输入数字、","、"+"和" "
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				String ss = source.toString();
				// A source longer than one character that starts with '+' passes whole, without
				// the character check below, so pasted text such as "+12 ab" is accepted.
				if (ss.length() > 1 && ss.charAt(0) == '+') {
					return source;
				}
				// The exact three-character source ",, " also passes without the character check.
				if (source.toString().length() == 3
						&& source.toString().equalsIgnoreCase(",, ")) {
					return source;
				}
				// Any other source, such as a single typed character, passes only if every
				// character is a digit, comma, space or '+'.
				// One other character drops the whole source.
				if (source.length() > 0) {
					for (int i = 0; i < source.length(); i++)
					{
						char c = source.charAt(i);
						if (c != ',' && c != ' ' && c != '+' && !Character.isDigit(c)) {
							return "";
						}
					}
				}
				return source;
			}
		} });
	}

	@Override
	protected View getViewForObject(Object object) {

		// Only UserInfo objects are expected here; any other type throws ClassCastException.
		UserInfo userInfo = (UserInfo) object;

		LayoutInflater l = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against the parent gives the layout its params, while attachToRoot false keeps
		// the chip detached; the layout's root must be a LinearLayout for this cast.
		LinearLayout view = (LinearLayout) l.inflate(R.layout.framework_ui_contact_token,
				(ViewGroup) getParent(), false);
		TextView text = (TextView) view.findViewById(R.id.framework_ui_contact_tokenid);

		text.setText(userInfo.getDisplayName());

		// Ids of 0 or less, including the unset default, skip the call and keep the layout's own
		// background.
		if (this.backgroundResId > 0) {
			text.setBackgroundResource(this.backgroundResId);
		}
		if (this.textAppearanceResId > 0)
			text.setTextAppearance(this.context, this.textAppearanceResId);

		return view;
	}

	@Override
	protected Object defaultObject(String completionText) {
		// Free text becomes a contact with the same string in both arguments, e.g. "555" gives new
		// UserInfo("555", "555").
		return new UserInfo(completionText, completionText);
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public int getTextAppearanceResId() {
		return textAppearanceResId;
	}

	public void setTextAppearanceResId(int textAppearanceResId) {
		this.textAppearanceResId = textAppearanceResId;
	}

}
