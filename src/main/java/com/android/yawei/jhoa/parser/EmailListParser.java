package com.android.yawei.jhoa.parser;

import com.android.yawei.jhoa.bean.DBJ;

import java.util.List;
import java.util.Locale;

/**
 * 待办/已办列表: one DBJ per item element, added to the caller's list in document order. A field
 * may come as an attribute of the item or as a child element; names match in any case.
 */
public class EmailListParser extends ItemParser<DBJ> {
    private List<DBJ> dataSet = null;

    public EmailListParser(List<DBJ> data) {
        super("item");
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
    }

    @Override
    protected DBJ newItem() {
        DBJ item = new DBJ();
        dataSet.add(item);
        return item;
    }

    @Override
    protected void set(DBJ dbj, String name, String value) {
        switch (name.toLowerCase(Locale.US)) {
            case "guid": dbj.setGuid(value); break;
            case "title": dbj.setTitle(value); break;
            case "sendperson": dbj.setSendperson(value); break;
            case "senddate": dbj.setSenddate(value); break;
            case "isnew": dbj.setIsnew(value); break;
            case "isout": dbj.setIsout(value); break;
            case "istop": dbj.setIstop(value); break;
            case "isslow": dbj.setIsSlow(value); break;
            case "isreply": dbj.setIsreply(value); break;
            case "type": dbj.setType(value); break;
            case "fileguid": dbj.setFileguid(value); break;
            case "sign": dbj.setSign(value); break;
        }
    }
}
