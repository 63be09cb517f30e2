/*
 * Fills a caller-supplied IdeaInfoBean from the text of guid and cankaocontent elements in a SAX
 * document. Start tags only reset the collected text. Each end tag hands the trimmed text gathered
 * since the latest tag to the matching setter, then clears it.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.yawei.jhoa.bean.IdeaInfoBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetIdeaInfoParse extends DefaultHandler {
    String totalCount;
    private IdeaInfoBean dataSet = null;
    private String text = null;

    public GetIdeaInfoParse(IdeaInfoBean data) {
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
        if (localName == null) {

        } else if (localName.equals("root")) {
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (null != text && !"".equals(text))
            text = text.trim();

        // A null local name, or root, matches no field and only clears text; for example,
        // <cankaocontent> ok </cankaocontent> stores "ok".
        if (localName == null) {
        } else if (localName.equals("root")) {
        } else if (localName.equals("guid")) {
            dataSet.setGuid(text);
        } else if (localName.equals("cankaocontent")) {
            dataSet.setCankaocontent(text);
        }
        text = "";
    }
}
