/*
 * Copies the MesContent attribute of item elements into the cankaocontent field of the given
 * IdeaInfoBean, while element text is collected and trimmed but not stored. When several items
 * occur, each overwrites the previous value, so the bean ends with the last item's content.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.yawei.jhoa.bean.IdeaInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SMSContentParse extends DefaultHandler {
    private IdeaInfoBean infoBean = null;
    private String text = null;


    public SMSContentParse(IdeaInfoBean infoBean) {
        this.infoBean = infoBean;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        text += new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        text = "";
        if (localName == null) {

        } else if (localName.equals("root")) {
        } else if (localName.equals("item")) {
            // Only the attribute is read; an item without MesContent sets the field to null.
            infoBean.setCankaocontent(attributes.getValue("MesContent"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (null != text && !"".equals(text)) {
            text = text.trim();
        }
        if (localName == null) {
        } else if (localName.equals("root")) {
        }
        text = "";
    }
}
