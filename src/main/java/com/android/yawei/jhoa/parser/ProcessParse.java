package com.android.yawei.jhoa.parser;

import com.android.yawei.jhoa.bean.ProcessBean;

import java.util.List;

/**
 * 流程步骤: one ProcessBean per item, in document order. flowid and flowname may come as
 * attributes of the item or as child elements; names match in any case.
 */
public class ProcessParse extends ItemParser<ProcessBean> {
    private List<ProcessBean> dataSet = null;

    public ProcessParse(List<ProcessBean> data) {
        super("item");
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
    }

    @Override
    protected ProcessBean newItem() {
        ProcessBean item = new ProcessBean();
        dataSet.add(item);
        return item;
    }

    @Override
    protected void set(ProcessBean bean, String name, String value) {
        if (name.equalsIgnoreCase("flowid")) {
            bean.Setflowid(value);
        } else if (name.equalsIgnoreCase("flowname")) {
            bean.Setflowname(value);
        }
    }
}
