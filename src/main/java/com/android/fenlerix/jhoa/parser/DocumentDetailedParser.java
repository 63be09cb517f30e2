/*
 * Fills a caller-supplied DocumentDetailedBean from a SAX document. Leaf elements such as title or
 * filenumber set fields from their trimmed text. Flow and Attachment elements become beans built
 * from their attributes. Those beans gather in two lists created per parser, and each list is
 * handed to the detailed bean only when the closing FlowList or AttachmentList tag is reached.
 * Text is reset on every start and end tag, so the value seen at an end tag is the text since the
 * most recent tag.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.fenlerix.jhoa.bean.DocumentAttachmentBean;
import com.android.fenlerix.jhoa.bean.DocumentDetailedBean;
import com.android.fenlerix.jhoa.bean.DocumentFlowListBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 公文详细
 */
public class DocumentDetailedParser extends DefaultHandler {
    private DocumentDetailedBean dataSet = null;
    private String text = null;

    private DocumentFlowListBean flowBean;
    private DocumentAttachmentBean documentAttachment;
    private List<DocumentFlowListBean> listDocumentFlow;
    private List<DocumentAttachmentBean> listDocumentAttachment;

    /**
     * Both lists start empty here and are never replaced, so a second parse with the same instance
     * appends to the lists of the first.
     */
    public DocumentDetailedParser(DocumentDetailedBean data) {
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
        listDocumentFlow = new ArrayList<DocumentFlowListBean>();
        listDocumentAttachment = new ArrayList<DocumentAttachmentBean>();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text += new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        // Clearing text here means that at a leaf's end tag, text holds only that leaf's content;
        // for example, <title> Notice </title> gives " Notice " before trimming.
        text = "";
        if (localName.equals("root")) {

        } else if (localName.equals("item")) {

        } else if (localName.equals("Flow")) {
            // Each Flow element is one flow entry read wholly from its attributes; it is appended
            // at once, so entries keep document order.
            flowBean = new DocumentFlowListBean();
            flowBean.setGuid(attributes.getValue("guid"));
            flowBean.setEmployeeName(attributes.getValue("employeeName"));
            flowBean.setEndTime(attributes.getValue("endTime"));
            flowBean.setContent(attributes.getValue("content"));
            listDocumentFlow.add(flowBean);
        } else if (localName.equals("Attachment")) {
            documentAttachment = new DocumentAttachmentBean();
            documentAttachment.setGuid(attributes.getValue("guid"));
            documentAttachment.setFileName(attributes.getValue("fileName"));
            documentAttachment.setFileLength(attributes.getValue("fileLength"));
            documentAttachment.setFileExt(attributes.getValue("fileExt"));
            documentAttachment.setUrloffice(attributes.getValue("urloffice"));
            documentAttachment.setUrl(attributes.getValue("url"));
            documentAttachment.setImgurl(attributes.getValue("imgurl"));
            listDocumentAttachment.add(documentAttachment);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // Only non-empty text is trimmed; an element with no content leaves text as the empty
        // string, so the matching setter receives "" rather than null.
        if (null != text && !"".equals(text))
            text = text.trim();
        if (localName.equals("guid")) {
            dataSet.setGuid(text);
        } else if (localName.equals("title")) {
            dataSet.setTitle(text);
        } else if (localName.equals("filetype")) {
            dataSet.setFiletype(text);
        } else if (localName.equals("filefrom")) {
            dataSet.setFilefrom(text);
        } else if (localName.equals("filenumber")) {
            dataSet.setFilenumber(text);
        } else if (localName.equals("keynumber")) {
            dataSet.setKeynumber(text);
        } else if (localName.equals("urgencydegree")) {
            dataSet.setUrgencydegree(text);
        } else if (localName.equals("receivedate")) {
            dataSet.setReceivedate(text);
        } else if (localName.equals("FlowList")) {
            // The list passed is the one the Flow branch appends to; if no FlowList closing tag
            // occurs, setListFlow is never called for this bean.
            dataSet.setListFlow(listDocumentFlow);
        } else if (localName.equals("AttachmentList")) {
            dataSet.setListAttachment(listDocumentAttachment);
        }
        // Resetting after each end tag means a parent's closing tag sees only the text after its
        // last child, not its children's text.
        text = "";
    }
}
