/*
 * Reads a SAX document of item elements, each naming a counter in its name attribute, and copies
 * the matching count attribute into one field of the caller's EmailCountBean. The name picks the
 * setter: for example, name="daipi" count="3" sets EmailDaipi to "3". Names outside the seven
 * handled ones are ignored, and a repeated name overwrites the earlier count.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.fenlerix.jhoa.bean.EmailCountBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 得到最新邮件数量
 */
public class EmailCountParse extends DefaultHandler {
    private EmailCountBean countData;
    private String text = null;

    /**
     * The bean is updated in place, so any field whose name never appears in the document keeps
     * whatever value it had.
     */
    public EmailCountParse(EmailCountBean data) {
        if (data == null) {
            throw new NullPointerException();
        }
        countData = data;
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
        // Every item must carry a name attribute, because the chain calls equals on
        // getValue("name"), which throws NullPointerException when the attribute is absent.
        if (localName.equals("item")) {
            // 待办
            if (attributes.getValue("name").equals("todeal")) {
                countData.setEmailTodeal(attributes.getValue("count"));
                // 待批
            } else if (attributes.getValue("name").equals("daipi")) {
                countData.setEmailDaipi(attributes.getValue("count"));
                // 待阅
            } else if (attributes.getValue("name").equals("daiyuenew")) {
                countData.setEmailDaiyue(attributes.getValue("count"));
                // 短信
            } else if (attributes.getValue("name").equals("notepaper")) {
                countData.setEmailNotepaper(attributes.getValue("count"));
            }
            //通知告知
            else if (attributes.getValue("name").equals("notice")) {
                countData.setNotice(attributes.getValue("count"));
            }
            //部室收文
            else if (attributes.getValue("name").equals("gongwen")) {
                countData.setBsgwcount(attributes.getValue("count"));
            }
            //请假申请
            else if (attributes.getValue("name").equals("qingjia")) {
                countData.setLeave(attributes.getValue("count"));
            }
        }
    }
}
