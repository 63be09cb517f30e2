/*
 * Builds one FileRollBack per item element of a SAX document and appends it to the caller's list,
 * in document order. Each item's PersonName, PersonGuid and ReadStatus attributes fill the bean.
 * The text gathered between tags is trimmed and cleared, and no bean receives it.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.yawei.jhoa.bean.FileRollBack;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AituationParse extends DefaultHandler {
    private List<FileRollBack> dataSet = null;
    private String text = null;

    private FileRollBack bean;

    /**
     * The caller owns the list and it is filled in place; a null list fails at once with
     * NullPointerException rather than on the first item.
     */
    public AituationParse(List<FileRollBack> data) {
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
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
        if (localName.equals("root")) {

        } else if (localName.equals("item")) {
            // A fresh bean is made for each item and added to the list as soon as it is created,
            // so a document with two items yields two entries; an attribute missing from the
            // element comes back null from getValue and is stored as null.
            bean = new FileRollBack();
            bean.setUsername(attributes.getValue("PersonName"));
            bean.setReceivetime(attributes.getValue("PersonGuid"));
            bean.setStatus(attributes.getValue("ReadStatus"));
            dataSet.add(bean);

        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (null != text && !"".equals(text))
            text = text.trim();
        text = "";
    }
}
