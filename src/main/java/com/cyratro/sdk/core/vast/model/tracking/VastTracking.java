package com.cyratro.sdk.core.vast.model.tracking;

import java.io.Serializable;

/**
 * One Tracking element of a VAST document: the event and the url reported for it.
 */
public class VastTracking implements Serializable {

    public final Event event;
    public final String url;

    public VastTracking(Event event, String url) {
        this.event = event;
        this.url = url;
    }

    public enum Event {
        START("start"), FIRST_QUARTILE("firstQuartile"), MID_POINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), SKIP("skip"), CLOSE("close");

        /**
         * The event attribute's value in VAST.
         */
        public final String vastName;

        Event(String vastName) {
            this.vastName = vastName;
        }

        /**
         * The event with this VAST name, or null for an event the SDK does not track.
         */
        public static Event fromVastName(String name) {
            for (Event event : values()) {
                if (event.vastName.equals(name)) {
                    return event;
                }
            }
            return null;
        }
    }
}
