/*
 * Builds one User per item element of a SAX document and appends it to the caller's list.
 * Attributes are read by position, not by name. The first six attributes of each item must
 * therefore come in the order AdGuid, DisplayName, Path, Sysflag, ExchangeID, FulldisplayName.
 */
package com.android.fenlerix.jhoa.parser;

import com.android.yawei.jhoa.bean.User;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GPersonParser extends DefaultHandler {
    private List<User> dataSet = null;
    private User user = null;
    private String text = null;

    public GPersonParser(List<User> data) {
        if (data == null) {
            throw new NullPointerException();
        }
        dataSet = data;
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        text += new String(ch, start, length);

    }

    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        text = "";
        // A null local name ends handling of that tag early; text has already been reset above.
        if (localName == null)
            return;
        else if ("root".equals(localName)) {
        } else if (localName.equals("item")) {
            user = null;
            user = new User();
            // Indexes 0 to 5 follow the attribute order in the element. Under the SAX Attributes
            // contract, an index beyond the attribute count returns null, so an item with four
            // attributes leaves ExchangeID and FulldisplayName null.
            user.setAdGuid(attributes.getValue(0));
            user.setDisplayName(attributes.getValue(1));
            user.setPath(attributes.getValue(2));
            user.setSysflag(attributes.getValue(3));
            user.setExchangeID(attributes.getValue(4));
            user.setFulldisplayName(attributes.getValue(5));
            dataSet.add(user);
        }
    }

    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (null != text && !"".equals(text))
            text = text.trim();
        text = "";
    }

}
