package com.android.yawei.jhoa.parser;

import com.android.yawei.jhoa.bean.DBJ;

import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 待办/已办列表: one DBJ per item element, added to the caller's list in document order. A field
 * may come as an attribute of the item or as a child element; names match in any case.
 */
public class EmailListParser extends DefaultHandler {
    private List<DBJ> dataSet = null;
    private DBJ dbj;
    private String text = null;

    public EmailListParser(List<DBJ> data) {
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
        if (localName.equalsIgnoreCase("item")) {
            dbj = new DBJ();
            for (int i = 0; i < attributes.getLength(); i++) {
                setValue(attributes.getLocalName(i), attributes.getValue(i));
            }
            dataSet.add(dbj);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equalsIgnoreCase("item")) {
            dbj = null;
        } else if (dbj != null) {
            setValue(localName, text.trim());
        }
        text = "";
    }

    private void setValue(String name, String value) {
        switch (name.toLowerCase(Locale.US)) {
            case "guid": dbj.setGuid(value); break;
            case "title": dbj.setTitle(value); break;
            case "sendperson": dbj.setSendperson(value); break;
            case "senddate": dbj.setSenddate(value); break;
            case "isnew": dbj.setIsnew(value); break;
            case "isout": dbj.setIsout(value); break;
            case "istop": dbj.setIstop(value); break;
            case "isslow": dbj.setIsSlow(value); break;
            case "isreply": dbj.setIsreply(value); break;
            case "type": dbj.setType(value); break;
            case "fileguid": dbj.setFileguid(value); break;
            case "sign": dbj.setSign(value); break;
        }
    }
}
