/*
 * Holds one flow item's details as seven string properties and two lists, one of Attachment
 * entries and one of FlowOpinion entries. Both element types are imported from a different bean
 * package. Each property is read and written through a plain getter/setter pair with no checks.
 */
package com.android.fenlerix.jhoa.bean;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.FlowOpinion;

import java.util.List;

public class FlowDetailBean {

    private String guid;
    private String title;
    private String fileForm;
    private String fileFormKeynumber;
    private String fileTypeWithEn;
    private String receiveDate;
    private String flowcenterguid;

    private List<Attachment> AttachmentList;
    /**
     * Both lists start as null and are stored and returned by reference, with no copy, so callers
     * share the same list instance with this object.
     */
    private List<FlowOpinion> flowinfo;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileForm() {
        return fileForm;
    }

    public void setFileForm(String fileForm) {
        this.fileForm = fileForm;
    }

    public String getFileFormKeynumber() {
        return fileFormKeynumber;
    }

    public void setFileFormKeynumber(String fileFormKeynumber) {
        this.fileFormKeynumber = fileFormKeynumber;
    }

    public String getFileTypeWithEn() {
        return fileTypeWithEn;
    }

    public void setFileTypeWithEn(String fileTypeWithEn) {
        this.fileTypeWithEn = fileTypeWithEn;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public List<Attachment> getAttachmentList() {
        return AttachmentList;
    }

    /**
     * The parameter has the same name as the field, so the this. qualifier is what makes the
     * assignment reach the field; without it the parameter would only be assigned to itself and
     * the field would stay null.
     */
    public void setAttachmentList(List<Attachment> AttachmentList) {
        this.AttachmentList = AttachmentList;
    }

    public List<FlowOpinion> getFlowinfo() {
        return flowinfo;
    }

    public void setFlowinfo(List<FlowOpinion> flowinfo) {
        this.flowinfo = flowinfo;
    }

    public String getFlowcenterguid() {
        return flowcenterguid;
    }

    public void setFlowcenterguid(String flowcenterguid) {
        this.flowcenterguid = flowcenterguid;
    }
}
