package com.android.yawei.jhoa.parser;

import com.android.yawei.jhoa.bean.ProcessBean;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 流程步骤: one ProcessBean per item, in document order. flowid and flowname may come as
 * attributes of the item or as child elements; names match in any case.
 */
public class ProcessParse extends DefaultHandler {
    private List<ProcessBean> dataSet = null;
    private ProcessBean bean;
    private String text = null;

    public ProcessParse(List<ProcessBean> data) {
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
            bean = new ProcessBean();
            for (int i = 0; i < attributes.getLength(); i++) {
                setValue(attributes.getLocalName(i), attributes.getValue(i));
            }
            dataSet.add(bean);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equalsIgnoreCase("item")) {
            bean = null;
        } else if (bean != null) {
            setValue(localName, text.trim());
        }
        text = "";
    }

    private void setValue(String name, String value) {
        if (name.equalsIgnoreCase("flowid")) {
            bean.Setflowid(value);
        } else if (name.equalsIgnoreCase("flowname")) {
            bean.Setflowname(value);
        }
    }
}
