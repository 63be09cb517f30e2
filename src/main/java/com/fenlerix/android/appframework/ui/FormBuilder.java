/*
 * Parses an XML string with SAX and builds nested Android views, one tree for each top-level
 * element. buildViewsFromXml resets mViews, wires a fresh XmlHandler to the parser, and returns
 * the list that the handler fills. startElement creates a view for each element and adds it to the
 * current parent; endElement moves back up to that view's parent. The handler tracks the current
 * view, parent and tree root in fields between calls. When a root closes, its tree is added to
 * mViews. Element names with no built-in view go to the OnBuildCustomView callback, which must be
 * set before parsing.
 */
package com.fenlerix.android.appframework.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenlerix.android.appframework.utils.DensityUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FormBuilder {

	private Context mContext;
	private OnBuildCustomView mOnBuildCustomView;

	/** Builds the views of elements that no built-in type matches. */
	public void setOnBuildCustomView(OnBuildCustomView onBuildCustomView) {
		mOnBuildCustomView = onBuildCustomView;
	}

	/**
	 * The context is stored in a field because the handler creates every view with it; the
	 * callback is copied into the handler, so setting it during a parse has no effect on that
	 * parse.
	 */
	public List<View> buildViewsFromXml(Context context, String xmlStr) {
		mContext = context;
		mViews = new ArrayList<View>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which startElement matches against
		// view types.
		factory.setNamespaceAware(true);
		XmlHandler xmlHandler = new XmlHandler();
		xmlHandler.setOnBuildCustomView(mOnBuildCustomView);

		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				// External general and parameter entities are not loaded; a parser that rejects
				// either feature throws here and parsing continues with its own defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			reader.setContentHandler(xmlHandler);
			reader.parse(new InputSource(new StringReader(xmlStr)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each call returns only the views of its own XML.
		return mViews;
	}

	/**
	 * Replaced with a new list at each call, so a list returned earlier is not cleared by a later
	 * build.
	 */
	private List<View> mViews = new ArrayList<View>();

	class XmlHandler extends DefaultHandler {

		private int chageParentID;
		private int ischageLine;
		private View view;
		/**
		 * The container that the next started element is added to; it is null for the first root.
		 */
		private ViewGroup parentView;
		/**
		 * Root of the tree being built; it is set by the first element of each top-level tree and
		 * cleared when that element ends.
		 */
		private ViewGroup totalView;
		private View previousView;
		/**
		 * True after a start tag and false after an end tag; it tells startElement whether the
		 * previous view is the new element's parent or a closed sibling.
		 */
		boolean previousAssignToParent = true;
		private int width;
		private int height;
		private int id;
		private String text;
		private OnBuildCustomView mOnBuildCustomView;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		public void setOnBuildCustomView(OnBuildCustomView onBuildCustomView) {
			this.mOnBuildCustomView = onBuildCustomView;
		}

		@Override
		public void startElement(String uri, String localName, String type,
				Attributes attributes) throws SAXException {
			if (previousAssignToParent) {
				// An element nested directly inside another becomes its child; the enclosing
				// element's view must be a ViewGroup, or this cast throws ClassCastException.
				parentView = (ViewGroup) previousView;
			}

			System.out.println("type-->" + localName);
			if (localName.equals("TextView")) {
				view = new TextView(mContext);
			} else if (localName.equals("EditText")) {
				view = new EditText(mContext);
			} else if (localName.equals("Button")) {
				view = new Button(mContext);
			} else if (localName.equals("TableLayout")) {
				view = new TableLayout(mContext);
			} else if (localName.equals("TableRow")) {
				view = new TableRow(mContext);
			} else if (localName.equals("Spinner")) {
				view = new Spinner(mContext);
			} else if (localName.equals("CheckBox")) {
				view = new CheckBox(mContext);
			} else if (localName.equals("RadioButton")) {
				view = new RadioButton(mContext);
			} else if (localName.equals("RadioGroup")) {
				view = new RadioGroup(mContext);
			} else if (localName.equalsIgnoreCase("splitLine")) {
				// The split line is attached at once so that getLayoutParams is not null and its
				// height can be set to 1 pixel; because it already has a parent, it is not added
				// again below.
				view = new View(mContext);
				parentView.addView(view);
				view.getLayoutParams().height = 1;
			} else if (mOnBuildCustomView != null) {
				// The callback receives the raw SAX arguments, and its view is then nested exactly
				// like a built-in one.
				view = mOnBuildCustomView.buildView(uri, localName, type,
						attributes);
			} else {
				// Without a view for this element the tree cannot be built as written.
				throw new SAXException("No view for element " + localName);
			}

			// Width and height change only when the attribute is present, so an element without
			// them keeps the previous element's values; a non-integer such as "wrap_content"
			// throws NumberFormatException.
			String value = attributes.getValue("width");
			if (value!=null) {
				width = Integer.parseInt(value);
			} 
			System.out.println("width-->" + value);
			value = attributes.getValue("height");
			if (value!=null) {
				height = Integer.parseInt(value);
			}
			System.out.println("height-->" + height);
			// Text is always overwritten and becomes null when the attribute is absent.
			value = attributes.getValue("text");
			text = value;
			System.out.println("text-->" + value);

			// The first view of a tree becomes its root and is not added to any parent, so it must
			// be a ViewGroup to pass this cast.
			if (totalView == null) {

				totalView = (ViewGroup) view;

			} else if (view.getParent() == null) {
				parentView.addView(view);
			}
			previousAssignToParent = true;
			previousView = view;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void endElement(String uri, String localName, String type)
				throws SAXException {
			// Cleared so that a following sibling keeps the parent found below instead of nesting
			// inside the closed view.
			previousAssignToParent = false;
			View closedView = view;
			// Moves up one level. For <TableLayout><TableRow><TextView/></TableRow></TableLayout>,
			// closing TextView makes TableRow the parent and current view again, and closing
			// TableRow makes it TableLayout.
			parentView = (ViewGroup) view.getParent();
			view = parentView;

			// A closed view with no parent is the root, so its tree is finished; it is collected
			// and totalView is cleared so that the next top-level element starts a new tree.
			if (this.parentView == null) {
				this.parentView = this.totalView;
				mViews.add(this.totalView);
				this.totalView = null;
			}

			// Only elements whose qualified name is "Item" get layout params and text, using the
			// width, height and text last read; they go to the element just closed.
			if (type.equalsIgnoreCase("Item")) {
				// Sizes are raw pixels from the attributes, e.g. width="120" height="40" gives a
				// 120 by 40 pixel view.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
				closedView.setLayoutParams(p);
				// A null text, from an element without a text attribute, leaves the view showing
				// no text.
				if (closedView instanceof TextView) {
					((TextView) closedView).setText(text);
				} else if (closedView instanceof EditText) {
					((EditText) closedView).setText(text);
				} else if (closedView instanceof Button) {
					((Button) closedView).setText(text);
				}

			}
		}

		@SuppressWarnings("unused")
		private int getViewSize(Attributes attributes, String name) {
			int viewsize = 0;
			String sizestr = attributes.getValue(name);
			if (sizestr != null) {
				if (sizestr.equalsIgnoreCase("fill_parent")
						|| sizestr.equalsIgnoreCase("match_parent")) {
					viewsize = ViewGroup.LayoutParams.MATCH_PARENT;
				} else if (sizestr.equalsIgnoreCase("wrap_content")) {
					viewsize = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					int size = Integer.parseInt(sizestr);
					viewsize = DensityUtil.dip2px(mContext, size);
				}
			}
			return viewsize;
		}

		@SuppressWarnings("unused")
		private View crateView(String type, Attributes attributes) {
			// 基础控件属性
			int width = getViewSize(attributes, "layout_width");
			// A 0 result, whether the attribute is missing or explicitly 0, falls back to the
			// plain "width" attribute; the height below works the same way.
			if (width == 0) {
				width = getViewSize(attributes, "width");
			}
			int height = getViewSize(attributes, "layout_height");
			if (height == 0) {
				height = getViewSize(attributes, "height");
			}

			return null;
		}

		@SuppressWarnings("unused")
		ViewGroup.LayoutParams buildLayoutParams(int width, int height) {
			ViewGroup.LayoutParams params = null;
			if (parentView instanceof TableLayout) {
				params = new TableLayout.LayoutParams(width, height);
			} else if (parentView instanceof TableRow) {
				params = new TableRow.LayoutParams(width, height);
			} else if (parentView instanceof LinearLayout) {
				params = new LinearLayout.LayoutParams(width, height);
			} else if (parentView instanceof RelativeLayout) {
				params = new RelativeLayout.LayoutParams(width, height);
			} else if (parentView instanceof FrameLayout) {
				params = new FrameLayout.LayoutParams(width, height);
			}
			return params;
		}

		@SuppressLint("DefaultLocale")
		@SuppressWarnings("unused")
		TextView buildTextView(Attributes attributes, int width, int height) {
			TextView textView = new TextView(mContext);

			String weight = attributes.getValue("weight");

			ViewGroup.LayoutParams params = buildLayoutParams(width, height);

			if (weight != null) {
				// The weight cast needs params from a LinearLayout-family parent; any other parent
				// makes it fail.
				int w = Integer.parseInt(weight);
				((LinearLayout.LayoutParams) params).weight = w;
			}

			String value = attributes.getValue("text");
			if (value != null) {
				textView.setText(value);
			}

			value = attributes.getValue("gravity");
			if (value != null) {
				// The gravity attribute is a plain integer; it sets the text gravity here and the
				// layout gravity below, where the params type allows it.
				int gravity = Integer.parseInt(value);
				textView.setGravity(gravity);
			}

			value = attributes.getValue("gravity");
			if (value != null) {
				int gravity = Integer.parseInt(value);
				if (params instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) params).gravity = gravity;
				} else if (params instanceof FrameLayout.LayoutParams) {
					((FrameLayout.LayoutParams) params).gravity = gravity;
				}
			}

			textView.setLayoutParams(params);

			return textView;
		}

		@SuppressWarnings({ "unused", "deprecation" })
		@SuppressLint("DefaultLocale")
		Button buildButton(Attributes attributes, int width, int height) {
			Button button = new Button(mContext);

			String weight = attributes.getValue("weight");

			ViewGroup.LayoutParams params = buildLayoutParams(width, height);

			if (weight != null) {
				int w = Integer.parseInt(weight);
				((LinearLayout.LayoutParams) params).weight = w;
			}

			String value = attributes.getValue("text");
			if (value != null) {
				button.setText(value);
			}

			value = attributes.getValue("drawableTop");
			// A drawable name that does not resolve gives id 0, which leaves that side without a
			// drawable.
			int drawableTop = mContext.getResources().getIdentifier(value,
					"drawable", mContext.getPackageName());
			value = attributes.getValue("drawableBottom");
			int drawableBottom = mContext.getResources().getIdentifier(value,
					"drawable", mContext.getPackageName());
			value = attributes.getValue("drawableLeft");
			int drawableLeft = mContext.getResources().getIdentifier(value,
					"drawable", mContext.getPackageName());
			value = attributes.getValue("drawableRight");
			int drawableRight = mContext.getResources().getIdentifier(value,
					"drawable", mContext.getPackageName());
			button.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,
					drawableTop, drawableRight, drawableBottom);

			value = attributes.getValue("bgResImage");
			if (value != null) {
				int resId = mContext.getResources().getIdentifier(value,
						"drawable", mContext.getPackageName());
				button.setBackgroundResource(resId);
			}

			value = attributes.getValue("bgColor");
			if (value != null) {
				// The colour is parsed as a decimal int, so a "#"-prefixed string throws
				// NumberFormatException.
				int color = Integer.parseInt(value);
				button.setBackgroundColor(color);
			}

			value = attributes.getValue("gravity");
			if (value != null) {
				int gravity = Integer.parseInt(value);
				button.setGravity(gravity);
			}

			value = attributes.getValue("gravity");
			if (value != null) {
				int gravity = Integer.parseInt(value);
				if (params instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) params).gravity = gravity;
				} else if (params instanceof FrameLayout.LayoutParams) {
					((FrameLayout.LayoutParams) params).gravity = gravity;
				}
			}

			button.setLayoutParams(params);

			return button;
		}

		@SuppressWarnings("unused")
		EditText buildEditText(Attributes attributes, int width, int height) {
			// Returns a plain EditText; the attributes and sizes are not applied.
			return new EditText(mContext);
		}

	}

	/**
	 * Builds the view for an element name with no built-in match; it gets the namespace URI, local
	 * name, qualified name and attributes, and must return a non-null view, which is then nested
	 * like a built-in one.
	 */
	public interface OnBuildCustomView {
		public View buildView(String uri, String localName, String qName,
				Attributes attributes);
	}

}
