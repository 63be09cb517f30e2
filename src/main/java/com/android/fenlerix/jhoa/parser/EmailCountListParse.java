/*
 * Turns each item element of a SAX document into an EmailCountBean holding its name and count
 * attributes, appended to the caller's list in document order. There is no endElement override, so
 * the text gathered in characters never reaches a bean.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.fenlerix.jhoa.bean.EmailCountBean;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmailCountListParse extends DefaultHandler {
    private List<EmailCountBean> data;
    private String text = null;

    /**
     * A null list is rejected up front; new entries are appended after any entries the list
     * already holds.
     */
    public EmailCountListParse(List<EmailCountBean> data) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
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
        if (localName.equals("item")) {
            // The count stays in the attribute's string form; a missing name or count attribute is
            // stored as null.
            EmailCountBean bean = new EmailCountBean();
            bean.setName(attributes.getValue("name"));
            bean.setCount(attributes.getValue("count"));
            data.add(bean);
        }
    }
}
