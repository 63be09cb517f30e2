package com.android.yawei.jhoa.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One record per element of the given name, in document order. A field may come as an attribute of
 * the element or as a child element; names match in any case.
 */
public abstract class ItemParser<T> extends DefaultHandler {
    private final String element;
    private T item;
    private String text = "";

    protected ItemParser(String element) {
        this.element = element;
    }

    /** A new record, added to the caller's list. */
    protected abstract T newItem();

    /** Sets the field the XML name stands for; other names are ignored. */
    protected abstract void set(T item, String name, String value);

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        text += new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        text = "";
        if (localName.equalsIgnoreCase(element)) {
            item = newItem();
            for (int i = 0; i < attributes.getLength(); i++) {
                set(item, attributes.getLocalName(i), attributes.getValue(i));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        if (localName.equalsIgnoreCase(element)) {
            item = null;
        } else if (item != null) {
            set(item, localName, text.trim());
        }
        text = "";
    }
}
