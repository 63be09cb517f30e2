package com.android.yawei.jhoa.parser;

import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DataSet;

import java.util.Locale;

/**
 * 附件列表: one Attachment per Attachment element, in document order. guid, fileName, fileLength,
 * fileExt and url may come as attributes or as child elements; names match in any case.
 */
public class LookAttachmentParse extends ItemParser<Attachment> {
    private DataSet<Attachment> dataSet = null;

    public LookAttachmentParse(DataSet<Attachment> data) {
        super("Attachment");
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
    }

    @Override
    protected Attachment newItem() {
        Attachment item = new Attachment();
        dataSet.add(item);
        return item;
    }

    @Override
    protected void set(Attachment attachment, String name, String value) {
        setValue(attachment, name, value);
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
