/*
 * Turns the service's XML replies into beans. Each public method builds a fresh SAX handler, runs
 * it through parse and returns what that handler collected, so no state is kept between calls.
 * Most use the generic RecordParse, which maps element and attribute names onto setters through
 * setValue; the others hand a target bean or list to a dedicated parser.
 */
package com.android.yawei.jhoa.factory;

import com.android.fenlerix.jhoa.bean.EmailCountBean;
import com.android.fenlerix.jhoa.bean.FlowDetailBean;
import com.android.fenlerix.jhoa.parser.AituationParse;
import com.android.fenlerix.jhoa.parser.EmailCountParse;
import com.android.fenlerix.jhoa.parser.EmailCountListParse;
import com.android.fenlerix.jhoa.parser.SMSContentParse;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DataSet;
import com.android.yawei.jhoa.bean.FileRollBack;
import com.android.yawei.jhoa.bean.FlowOpinion;
import com.android.yawei.jhoa.bean.IdeaInfoBean;
import com.android.yawei.jhoa.bean.InboxDetail;
import com.android.yawei.jhoa.bean.UserLog;
import com.android.yawei.jhoa.parser.LookAttachmentParse;
import com.android.yawei.jhoa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML replies of the web service. A null, empty or malformed reply gives what was read
 * before the fault (an empty list, or a bean with empty fields), never an exception.
 */
public final class ResolveXML {

    private ResolveXML() {
    }

    /**
     * Null or empty input skips parsing; any exception, including a SAXException raised by a
     * handler, is printed and swallowed, leaving the handler's results as they stood at that
     * point.
     */
    private static void parse(String xml, DefaultHandler handler) {
        if (xml == null || xml.length() == 0) {
            return;
        }
        try {
            XmlUtils.saxParse(xml, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 待办详情: one A_DBJ per item, with its flow opinions and attachments. */
    public static List<A_DBJ> parse_A_DBJ(String xml) {
        RecordParse<A_DBJ> parser = new RecordParse<A_DBJ>(A_DBJ.class);
        parse(xml, parser);
        return parser.items;
    }

    /** 流程意见: the Flow elements of the reply. */
    public static List<FlowOpinion> parseFlow(String xml) {
        // With no item type, item elements create nothing, so every Flow element, wherever it
        // sits, lands in flows.
        RecordParse<FlowOpinion> parser = new RecordParse<FlowOpinion>(null);
        parse(xml, parser);
        return parser.flows;
    }

    /** 便笺详情: one InboxDetail per item, with its attachments. */
    public static List<InboxDetail> parseInbox(String xml) {
        RecordParse<InboxDetail> parser = new RecordParse<InboxDetail>(InboxDetail.class);
        parse(xml, parser);
        return parser.items;
    }

    /** 收文详情: the first item, or an empty bean when there is none. */
    public static FlowDetailBean parseFlowfileDetail(String xml) {
        RecordParse<FlowDetailBean> parser = new RecordParse<FlowDetailBean>(FlowDetailBean.class);
        parse(xml, parser);
        // Items after the first are parsed but dropped.
        return parser.items.isEmpty() ? new FlowDetailBean() : parser.items.get(0);
    }

    /** 登录日志 */
    public static DataSet<UserLog> parseLog(String xml) {
        RecordParse<UserLog> parser = new RecordParse<UserLog>(UserLog.class);
        parse(xml, parser);
        DataSet<UserLog> dataSet = new DataSet<UserLog>();
        // Copied one by one into a DataSet because RecordParse collects into a List.
        for (UserLog log : parser.items) {
            dataSet.add(log);
        }
        return dataSet;
    }

    /** 撤回状态: the recipients of a note with their read state and receive time. */
    public static List<FileRollBack> SetInboxItem(String xml) {
        RecordParse<FileRollBack> parser = new RecordParse<FileRollBack>(FileRollBack.class);
        parse(xml, parser);
        return parser.items;
    }

    /** 阅读情况 */
    public static List<FileRollBack> parseAituation(String xml) {
        List<FileRollBack> list = new ArrayList<FileRollBack>();
        // The handler fills the list passed in, so a failed parse still returns a list, possibly
        // partial.
        parse(xml, new AituationParse(list));
        return list;
    }

    public static EmailCountBean GetEmailCountSize(String xml) {
        EmailCountBean bean = new EmailCountBean();
        parse(xml, new EmailCountParse(bean));
        return bean;
    }

    public static List<EmailCountBean> GetEmailCountSize1(String xml) {
        List<EmailCountBean> list = new ArrayList<EmailCountBean>();
        parse(xml, new EmailCountListParse(list));
        return list;
    }

    /** 短信内容 */
    public static IdeaInfoBean parseSMSContent(String xml) {
        IdeaInfoBean bean = new IdeaInfoBean();
        parse(xml, new SMSContentParse(bean));
        return bean;
    }

    /**
     * Reads the item records (fields as attributes of the item or as its child elements, names in
     * any case) with the Flow and Attachment elements inside them. Flow elements outside an item
     * go to flows. With no item type, items stay empty.
     */
    private static class RecordParse<T> extends DefaultHandler {
        /**
         * Null only when called from parseFlow.
         */
        private final Class<T> type;
        final List<T> items = new ArrayList<T>();
        final List<FlowOpinion> flows = new ArrayList<FlowOpinion>();
        /**
         * record is the item being filled (null outside one); current is where field values go:
         * the item itself, or the Flow or Attachment open inside it.
         */
        private Object record;
        private Object current;
        /**
         * Text of the element being read; reset at every start and end tag.
         */
        private String text = null;

        RecordParse(Class<T> type) {
            this.type = type;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one text node in several chunks, so chunks are appended rather than
            // assigned.
            text += new String(ch, start, length);
        }

        @Override
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            // Resetting on every start tag, even for elements ignored below, means a field gets
            // only the text after its last child: in <title>a<b/>c</title>, setValue receives "b"
            // with "" and then "title" with "c".
            text = "";
            if (localName.equalsIgnoreCase("item") && type != null) {
                T item;
                try {
                    // Needs a public no-argument constructor; a failure becomes a SAXException,
                    // which parse catches, so the items read so far are returned.
                    item = type.newInstance();
                } catch (Exception e) {
                    throw new SAXException(e);
                }
                // Gives the bean fresh flow and attachment lists so the Flow and Attachment
                // branches below have lists to add to.
                if (item instanceof FlowDetailBean) {
                    ((FlowDetailBean) item).setFlowinfo(new ArrayList<FlowOpinion>());
                    ((FlowDetailBean) item).setAttachmentList(new ArrayList<Attachment>());
                }
                items.add(item);
                // Setting both makes later field elements fill the new item.
                current = record = item;
            } else if (localName.equalsIgnoreCase("Flow")) {
                FlowOpinion flow = new FlowOpinion();
                // A Flow inside an A_DBJ or FlowDetailBean item joins that item; anywhere else
                // (outside an item, or inside another item type) it goes to flows.
                if (record instanceof A_DBJ) {
                    ((A_DBJ) record).getFlowopinion().add(flow);
                } else if (record instanceof FlowDetailBean) {
                    ((FlowDetailBean) record).getFlowinfo().add(flow);
                } else {
                    flows.add(flow);
                }
                current = flow;
            } else if (localName.equalsIgnoreCase("Attachment")) {
                Attachment attachment = new Attachment();
                // An Attachment outside an A_DBJ, InboxDetail or FlowDetailBean item is still
                // filled, but no list holds it.
                if (record instanceof A_DBJ) {
                    ((A_DBJ) record).getAttachment().add(attachment);
                } else if (record instanceof InboxDetail) {
                    ((InboxDetail) record).getAttachment().add(attachment);
                } else if (record instanceof FlowDetailBean) {
                    ((FlowDetailBean) record).getAttachmentList().add(attachment);
                }
                current = attachment;
            } else {
                // Other elements count only through their text at endElement; their attributes are
                // not read.
                return;
            }
            // Attributes of item, Flow and Attachment set fields of the object just opened.
            for (int i = 0; i < attributes.getLength(); i++) {
                setValue(current, attributes.getLocalName(i), attributes.getValue(i));
            }
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            if (localName.equalsIgnoreCase("item")) {
                // After an item closes, field elements are ignored until the next item or Flow
                // opens.
                current = record = null;
            } else if (localName.equalsIgnoreCase("Flow") || localName.equalsIgnoreCase("Attachment")) {
                // Returns to the enclosing item, so fields after </Flow> fill the item again; for
                // a Flow outside any item this sets current to null.
                current = record;
            } else if (current != null) {
                // Any other closing tag is treated as a field of current, with its text trimmed;
                // names setValue does not know, wrapper elements included, are dropped there.
                setValue(current, localName, text.trim());
            }
            text = "";
        }
    }

    /**
     * Sets the field of the bean that the XML name stands for; other names are ignored.
     */
    private static void setValue(Object bean, String name, String v) {
        // Locale.US keeps lowercasing independent of the device locale, so "GUID" always becomes
        // "guid" and the lowercase case labels below match.
        String key = name.toLowerCase(Locale.US);
        if (bean instanceof Attachment) {
            // Attachment field names are mapped by LookAttachmentParse, not here.
            LookAttachmentParse.setValue((Attachment) bean, key, v);
        } else if (bean instanceof FlowOpinion) {
            FlowOpinion f = (FlowOpinion) bean;
            switch (key) {
                case "guid": f.setGuid(v); break;
                case "employeename": f.setEmployeeName(v); break;
                case "content": f.setContent(v); break;
                case "endtime": f.setEndTime(v); break;
            }
        } else if (bean instanceof A_DBJ) {
            A_DBJ d = (A_DBJ) bean;
            switch (key) {
                case "guid": d.setGuid(v); break;
                case "title": d.setTitle(v); break;
                case "sendperson": d.setSendPerson(v); break;
                case "sendpersonguid": d.setSendpersonGuid(v); break;
                case "senddate": d.setSendDate(v); break;
                case "receiveperson": d.setReceivePerson(v); break;
                case "receivepersonguid": d.setReceivepersonguid(v); break;
                case "type": d.setType(v); break;
                case "fileguid": d.setFileGUID(v); break;
                case "flowguid": d.setFlowGUID(v); break;
                case "sign": d.setSign(v); break;
                case "istop": d.setIstop(v); break;
                case "flowsign": d.setFlowsign(v); break;
                case "sendflag": d.setSendflag(v); break;
                case "sysflag": d.setSysflag(v); break;
                case "parentguid": d.setParentguid(v); break;
                case "isqianpi": d.setIsqianpi(v); break;
                case "qianpiurl": d.setQianpiurl(v); break;
                case "qianpiguid": d.setQianpiguid(v); break;
                case "content": d.setContent(v); break;
            }
        } else if (bean instanceof InboxDetail) {
            InboxDetail d = (InboxDetail) bean;
            switch (key) {
                case "guid": d.setGuid(v); break;
                case "parentguid": d.setParentguid(v); break;
                case "title": d.setTitle(v); break;
                case "content": d.setContent(v); break;
                case "dispatchperson": d.setDispatchperson(v); break;
                case "dispatchpersonguid": d.setDispatchpersonguid(v); break;
                case "dispatchtime": d.setDispatchtime(v); break;
                case "sendsysflag": d.setSendsysflag(v); break;
                case "sendflag": d.setSendflag(v); break;
                case "zsorg": d.setZsorg(v); break;
                case "zsorgadguid": d.setZsorgadguid(v); break;
                case "sysflag": d.setSysflag(v); break;
                case "serverflag": d.setServerflag(v); break;
                case "isrollback": d.setIsrollback(v); break;
            }
        } else if (bean instanceof FlowDetailBean) {
            FlowDetailBean d = (FlowDetailBean) bean;
            switch (key) {
                case "guid": d.setGuid(v); break;
                case "title": d.setTitle(v); break;
                // The XML name filefrom feeds setFileForm and keynumber feeds
                // setFileFormKeynumber; case labels must stay lowercase because key has already
                // been lowercased.
                case "filefrom": d.setFileForm(v); break;
                case "keynumber": d.setFileFormKeynumber(v); break;
                case "filetype": d.setFileTypeWithEn(v); break;
                case "receivedate": d.setReceiveDate(v); break;
                case "flowcenterguid": d.setFlowcenterguid(v); break;
            }
        } else if (bean instanceof UserLog) {
            UserLog d = (UserLog) bean;
            switch (key) {
                case "logintime": d.setLogintime(v); break;
                case "devicename": d.setDevicename(v); break;
                case "imei": d.setImei(v); break;
                case "ip": d.setIp(v); break;
                case "result": d.setResult(v); break;
            }
        } else if (bean instanceof FileRollBack) {
            FileRollBack d = (FileRollBack) bean;
            switch (key) {
                // personname goes to setUsername and readstatus to setStatus; no other name is
                // read for this bean.
                case "personname": d.setUsername(v); break;
                case "receivetime": d.setReceivetime(v); break;
                case "readstatus": d.setStatus(v); break;
            }
        }
    }
}
