package com.android.fenlerix.jhoa.parser;

import com.android.yawei.jhoa.bean.ClientVersionInfo;
import com.android.yawei.jhoa.bean.DataSet;
import com.android.yawei.jhoa.parser.ItemParser;

import java.util.Locale;

/**
 * 客户端版本: one ClientVersionInfo per item (version, url, length and the same three for the
 * debug build), as attributes of the item or as child elements; names match in any case.
 */
public class VersionParse extends ItemParser<ClientVersionInfo> {
    private DataSet<ClientVersionInfo> dataSet = null;

    public VersionParse(DataSet<ClientVersionInfo> data) {
        super("item");
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
    }

    @Override
    protected ClientVersionInfo newItem() {
        ClientVersionInfo item = new ClientVersionInfo();
        dataSet.add(item);
        return item;
    }

    @Override
    protected void set(ClientVersionInfo info, String name, String value) {
        switch (name.toLowerCase(Locale.US)) {
            case "version": info.setVersion(value); break;
            case "url": info.setUrl(value); break;
            case "length": info.setLength(value); break;
            case "debugversion": info.setDebugversion(value); break;
            case "debugurl": info.setDebugurl(value); break;
            case "debuglength": info.setDebuglength(value); break;
        }
    }
}
