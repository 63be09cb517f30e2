package com.android.yawei.jhoa.parser;

import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DataSet;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 附件列表: one Attachment per Attachment element, in document order. guid, fileName, fileLength,
 * fileExt and url may come as attributes or as child elements; names match in any case.
 */
public class LookAttachmentParse extends DefaultHandler {
    private DataSet<Attachment> dataSet = null;
    private Attachment attachment;
    private String text = null;

    public LookAttachmentParse(DataSet<Attachment> data) {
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
        if (localName.equalsIgnoreCase("Attachment")) {
            attachment = new Attachment();
            for (int i = 0; i < attributes.getLength(); i++) {
                setValue(attachment, attributes.getLocalName(i), attributes.getValue(i));
            }
            dataSet.add(attachment);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equalsIgnoreCase("Attachment")) {
            attachment = null;
        } else if (attachment != null) {
            setValue(attachment, localName, text.trim());
        }
        text = "";
    }

    /**
     * Sets the field of the attachment that the XML name stands for; other names are ignored.
     */
    public static void setValue(Attachment attachment, String name, String value) {
        switch (name.toLowerCase(Locale.US)) {
            case "guid": attachment.setAttGuidString(value); break;
            case "filename": attachment.setAttFileNameString(value); break;
            case "filelength": attachment.setAttFileLengthString(value); break;
            case "fileext": attachment.setAttFileExt(value); break;
            case "url": attachment.setAttUrl(value); break;
        }
    }
}
