/*
 * Reads an XML stream with a pull parser and turns each connectId element into an SdkConfig,
 * returning the records in document order. A single pass walks the parser events. The
 * start-of-document event creates the result list, and a connectId start tag opens a new record.
 * The isUsed, packageName and filterAction start tags copy the text that follows into that record.
 * The matching connectId end tag appends the record and clears the slot. Tag names match ignoring
 * case.
 */
package com.aldero.otgdatainterface;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SdkConfigParserImpl implements ISdkConfigParser {
    private final static String CONNECT_ID = "connectId";
    private final static String IS_USED = "isUsed";
    private final static String PACKAGE_NAME = "packageName";
    private final static String FILTER_ACTION ="filterAction";
    @Override
    public List<SdkConfig> parse(InputStream is) throws Exception {
        List<SdkConfig> mList = null;
        SdkConfig sdkConfig = null;
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(is, "UTF-8");
        int eventType = xpp.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT://文档开始
                    mList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG://标签开始
                    if (CONNECT_ID.equalsIgnoreCase(xpp.getName())) {
                        sdkConfig = new SdkConfig();
                        break;
                    }
                    if (IS_USED.equalsIgnoreCase(xpp.getName())) {
                        // Advancing once moves to the text event right after the tag, so getText
                        // returns its content; an empty element such as <isUsed/> moves straight
                        // to its end tag, whose getText is null.
                        xpp.next();
                        sdkConfig.setUsed(xpp.getText());
                        break;
                    }
                    if (PACKAGE_NAME.equalsIgnoreCase(xpp.getName())) {
                        xpp.next();
                        sdkConfig.setPackageName(xpp.getText());
                        break;
                    }
                    if (FILTER_ACTION.equalsIgnoreCase(xpp.getName())) {
                        xpp.next();
                        sdkConfig.setFilterAction(xpp.getText());
                    }
                    break;
                case XmlPullParser.END_TAG://标签结束
                    if (CONNECT_ID.equalsIgnoreCase(xpp.getName())) {
                        mList.add(sdkConfig);
                        sdkConfig = null;
                    }
                    break;

                default:
                    break;
            }
            eventType = xpp.next();
        }
        return mList;
    }
}
