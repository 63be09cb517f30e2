/*
 * Copies the trimmed text of the fileguid and blobguid elements, matched in any case, into the
 * given bean. Other elements are ignored.
 */
package com.android.yawei.jhoa.uploadfile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 SaveBlobAttach 应答 &lt;root&gt;&lt;fileguid&gt;F&lt;/fileguid&gt;&lt;blobguid&gt;B&lt;/blobguid&gt;&lt;/root&gt;
 */
public class UpLoadFileParse extends DefaultHandler {

    private final UpLoadFileBean bean;
    private final StringBuilder text = new StringBuilder();

    public UpLoadFileParse(UpLoadFileBean bean) {
        this.bean = bean;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing at each start tag keeps only the text after the last opening tag. An element's
        // text is then collected whole even when characters delivers it in pieces.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // localName is empty when the parser is not namespace-aware, so the qualified name is used
        // in that case.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if ("fileguid".equalsIgnoreCase(name)) {
            bean.setFileguid(text.toString().trim());
        } else if ("blobguid".equalsIgnoreCase(name)) {
            bean.setBlobguid(text.toString().trim());
        }
    }
}
