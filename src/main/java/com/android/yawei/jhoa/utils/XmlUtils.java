/*
 * Parses an XML string with a namespace-aware SAX parser and passes every parse event to the
 * caller's handler. External general and parameter entities are switched off whenever the parser
 * supports those features.
 */
package com.android.yawei.jhoa.utils;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlUtils {

    private XmlUtils() {

    }

    /**
     * 功能详述：使用SAX方式解析XML数据
     *
     * @param result
     *            xml数据
     * @param handler
     *            org.xml.sax.helpers.DefaultHandler
     * @throws Exception
     */
    public static void saxParse(String result, DefaultHandler handler) throws Exception {
        // Both arguments are required; a null fails fast, before any parser is built.
        if (result == null || handler == null) {
            throw new NullPointerException();
        }
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // 禁止解析外部实体
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // 解析器不支持该特性时沿用默认设置
        }
        // A new factory and parser are created on each call, so calls share no parser state.
        SAXParser sp = spf.newSAXParser();
        InputSource inputSource = new InputSource(new StringReader(result));
        // 解析输入流
        sp.parse(inputSource, handler);
    }
}
