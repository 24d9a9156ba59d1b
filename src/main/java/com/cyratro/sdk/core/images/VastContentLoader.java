package com.cyratro.sdk.core.images;

import android.content.Context;
import android.util.Xml;

import com.cyratro.sdk.core.vast.model.VastContent;
import com.cyratro.sdk.core.vast.model.tracking.VastTracking;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a VAST document into a VastContent: the first media file, the duration, the skip offset,
 * the impressions, the click-through url and trackers, and the tracking events the SDK knows.
 */
public class VastContentLoader {

    /**
     * VideoBanner hands in its context; parsing needs none.
     */
    public VastContentLoader(Context context) {
    }

    /**
     * Throws for a document the parser cannot read (or a time it cannot read).
     */
    public VastContent load(String xml) throws XmlPullParserException, IOException {
        VastContent content = new VastContent();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Linear".equals(name)) {
                String offset = parser.getAttributeValue(null, "skipoffset");
                if (offset != null) {
                    content.skipOffset = parseTime(offset);
                }
            } else if ("Duration".equals(name)) {
                content.duration = parseTime(parser.nextText());
            } else if ("MediaFile".equals(name) && content.mediaFileUrl == null) {
                content.mediaFileUrl = parser.nextText().trim();
            } else if ("Impression".equals(name)) {
                content.impressionUrls.add(parser.nextText().trim());
            } else if ("ClickThrough".equals(name)) {
                content.clickThroughUrl = parser.nextText().trim();
            } else if ("ClickTracking".equals(name)) {
                content.clickTrackers.add(parser.nextText().trim());
            } else if ("Tracking".equals(name)) {
                // Events other than the enum's (pause, mute, ...) are left out.
                VastTracking.Event event = VastTracking.Event.fromVastName(parser.getAttributeValue(null, "event"));
                if (event != null) {
                    content.trackings.add(new VastTracking(event, parser.nextText().trim()));
                }
            }
        }
        return content;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in ms: "00:00:05.500" gives 5,500.
     */
    static int parseTime(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 3600000 + Integer.parseInt(parts[1]) * 60000
                + (int) Math.round(Double.parseDouble(parts[2]) * 1000);
    }
}
