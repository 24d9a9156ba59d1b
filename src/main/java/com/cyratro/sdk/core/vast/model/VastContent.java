package com.cyratro.sdk.core.vast.model;

import com.cyratro.sdk.core.vast.model.tracking.VastTracking;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the video presenter needs from a VAST document; passed to AdActivity as an extra.
 */
public class VastContent implements Serializable {

    public String mediaFileUrl;
    /**
     * In ms.
     */
    public int duration;
    /**
     * In ms; -1 when the document has none, so the video is not skippable before its end.
     */
    public int skipOffset = -1;
    public ArrayList<String> impressionUrls = new ArrayList<String>();
    public String clickThroughUrl;
    public ArrayList<String> clickTrackers = new ArrayList<String>();
    public ArrayList<VastTracking> trackings = new ArrayList<VastTracking>();
}
