/*
 * Shows entries as tokens in the text. Each token is the text ",, " with a TokenSpan over its
 * first two characters, and the span draws the object's View in their place. A picked suggestion
 * reaches the field in two steps: convertSelectionToString stores the object in mSelectedObject,
 * and replaceText then consumes it. Enter, or a completion without a picked row, passes the typed
 * text to defaultObject instead. getObjects reads the objects back from the spans in text order,
 * and onTouchEvent selects or deletes tokens according to the click style.
 */
package com.fenlerix.android.appframework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text field whose entries are tokens: each object is shown by the view from getViewForObject,
 * drawn in place of the text ",, " (the split character and the tokenizer's ", "). A token comes
 * from a picked suggestion, from addObject, or, for typed text, from defaultObject.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

	/** What a click on a token does: nothing, delete it, or select it (a second click deletes). */
	public enum TokenClickStyle {
		None, Delete, Select
	}

	/**
	 * This one tokenizer is used both by the framework and by this class, to find where the text
	 * being typed begins, which is just after the last ", ".
	 */
	private final CommaTokenizer mTokenizer = new CommaTokenizer();
	private TokenClickStyle mTokenClickStyle = TokenClickStyle.None;
	/**
	 * Set by convertSelectionToString and cleared by replaceText, so it lives only between those
	 * two calls of a single completion.
	 */
	private Object mSelectedObject;

	public TokenCompleteTextView(Context context) {
		super(context);
		setTokenizer(mTokenizer);
	}

	public TokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTokenizer(mTokenizer);
	}

	public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTokenizer(mTokenizer);
	}

	protected abstract View getViewForObject(Object object);

	protected abstract Object defaultObject(String completionText);

	public void setTokenClickStyle(TokenClickStyle style) {
		mTokenClickStyle = style;
	}

	/** Appends a token for the object. */
	public void addObject(Object object) {
		Editable text = getText();
		// Inserting at the end leaves existing tokens and their spans untouched.
		text.replace(text.length(), text.length(), buildToken(object));
	}

	/** The objects of the tokens, in text order. */
	public List<Object> getObjects() {
		TokenSpan[] spans = sortedSpans();
		List<Object> objects = new ArrayList<Object>();
		for (TokenSpan span : spans) {
			objects.add(span.object);
		}
		return objects;
	}

	private TokenSpan[] sortedSpans() {
		final Editable text = getText();
		TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
		// getSpans gives no promise of text order, so the spans are sorted by their start offsets.
		// The offsets are never negative, so subtracting them cannot overflow.
		Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
		return spans;
	}

	private CharSequence buildToken(Object object) {
		// terminateToken("") yields ", ", so the token text is ",, ", three characters long.
		SpannableString token = new SpannableString("," + mTokenizer.terminateToken(""));
		// The span ends one character early, so the trailing space stays plain text.
		// findTokenStart skips past that space, so text typed after a token starts its own token.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed beside the token from growing the span.
		token.setSpan(new TokenSpan(object, getViewForObject(object)), 0, token.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return token;
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		mSelectedObject = selectedItem;
		// Returning "" means no suggestion text is ever inserted. The framework passes this value
		// to replaceText, and the override below ignores it in favour of mSelectedObject.
		return "";
	}

	/** Replaces the text being typed by the token of the picked suggestion. */
	@Override
	protected void replaceText(CharSequence text) {
		Object object = mSelectedObject;
		// Cleared before use, so a later replaceText that has no new selection inserts nothing.
		mSelectedObject = null;
		replaceCurrentText(object);
	}

	/** Enter or a completion without a picked suggestion turns the typed text into a token. */
	@Override
	public void performCompletion() {
		// When a popup row is selected, the framework's completion runs and reaches replaceText
		// through convertSelectionToString.
		if (getAdapter() != null && isPopupShowing() && getListSelection() != ListView.INVALID_POSITION) {
			super.performCompletion();
			return;
		}
		int end = getSelectionEnd();
		// Example: with ",, 138" and the cursor at 6, findTokenStart passes the comma and the
		// space and returns 3, so typed is "138". trim drops any spaces around it, and whitespace
		// alone creates no token.
		String typed = getText().subSequence(mTokenizer.findTokenStart(getText(), end), end).toString().trim();
		if (typed.length() > 0) {
			replaceCurrentText(defaultObject(typed));
		}
		dismissDropDown();
	}

	private void replaceCurrentText(Object object) {
		Editable text = getText();
		int end = getSelectionEnd();
		// The replaced range is the untrimmed one, so stray spaces before the cursor are swallowed
		// by the token. A null object leaves the text as it is.
		int start = mTokenizer.findTokenStart(text, end);
		if (object != null) {
			text.replace(start, end, buildToken(object));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only while no popup shows, so Enter in an open list keeps its normal meaning. Returning
		// true consumes the key, and no newline is inserted.
		if (keyCode == KeyEvent.KEYCODE_ENTER && !isPopupShowing()) {
			performCompletion();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mTokenClickStyle != TokenClickStyle.None) {
			int offset = getOffsetForPosition(event.getX(), event.getY());
			Editable text = getText();
			// A negative offset means no text position was hit. getSpans(offset, offset) returns
			// the spans that touch that point, and the first one found is used.
			TokenSpan[] spans = offset < 0 ? new TokenSpan[0] : text.getSpans(offset, offset, TokenSpan.class);
			if (spans.length > 0) {
				TokenSpan span = spans[0];
				// In Select style the first click on an unselected token selects only it, and
				// invalidate redraws so that every view's new state is shown. A click on the
				// selected token, or any click in Delete style, deletes the token.
				if (mTokenClickStyle == TokenClickStyle.Select && !span.view.isSelected()) {
					for (TokenSpan other : sortedSpans()) {
						other.view.setSelected(false);
					}
					span.view.setSelected(true);
					invalidate();
				} else {
					int start = text.getSpanStart(span);
					// The end is extended by one to remove the trailing space as well. It is
					// clamped for a token whose space is no longer there. Example: span 4..6 in a
					// text of length 7 deletes 4..7.
					int end = Math.min(text.getSpanEnd(span) + 1, text.length());
					text.removeSpan(span);
					text.delete(start, end);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** Draws a token's view in place of its text. */
	private class TokenSpan extends ReplacementSpan {
		final Object object;
		final View view;

		TokenSpan(Object object, View view) {
			this.object = object;
			this.view = view;
		}

		private void prepView() {
			// Before the first layout the width is 0 or less, so the view is measured without a
			// width limit.
			int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int widthSpec = maxWidth > 0 ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Laying the view out at the origin makes getRight equal to its measured width, and
			// getSize returns that value.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			prepView();
			if (fm != null) {
				// Grows the line to fit the view, half above the text and half below. Example:
				// view height 60, ascent -40 and descent 10 give extra 10, so ascent becomes -45
				// and descent 15. An odd extra of 7 goes 3 above and 4 below.
				int extra = view.getMeasuredHeight() - (fm.descent - fm.ascent);
				if (extra > 0) {
					fm.ascent -= extra / 2;
					fm.descent += extra - extra / 2;
					fm.top = fm.ascent;
					fm.bottom = fm.descent;
				}
			}
			return view.getRight();
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
				int bottom, Paint paint) {
			prepView();
			canvas.save();
			// Moves the drawing origin to the span's x and puts the view's bottom on the line's
			// bottom. save and restore keep this shift from affecting later drawing.
			canvas.translate(x, bottom - view.getBottom());
			view.draw(canvas);
			canvas.restore();
		}
	}
}
