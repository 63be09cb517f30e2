package com.android.fenlerix.jhoa.parser;

import com.android.yawei.jhoa.bean.ClientVersionInfo;
import com.android.yawei.jhoa.bean.DataSet;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 客户端版本: one ClientVersionInfo per item (version, url, length and the same three for the
 * debug build), as attributes of the item or as child elements; names match in any case.
 */
public class VersionParse extends DefaultHandler {
    private DataSet<ClientVersionInfo> dataSet = null;
    private ClientVersionInfo info;
    private String text = null;

    public VersionParse(DataSet<ClientVersionInfo> data) {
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
            info = new ClientVersionInfo();
            for (int i = 0; i < attributes.getLength(); i++) {
                setValue(attributes.getLocalName(i), attributes.getValue(i));
            }
            dataSet.add(info);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equalsIgnoreCase("item")) {
            info = null;
        } else if (info != null) {
            setValue(localName, text.trim());
        }
        text = "";
    }

    private void setValue(String name, String value) {
        switch (name.toLowerCase(Locale.US)) {
            case "version": info.setVersion(value); break;
            case "url": info.setUrl(value); break;
            case "length": info.setLength(value); break;
            case "debugversion": info.setDebugversion(value); break;
            case "debugurl": info.setDebugurl(value); break;
            case "debuglength": info.setDebuglength(value); break;
        }
    }
}
