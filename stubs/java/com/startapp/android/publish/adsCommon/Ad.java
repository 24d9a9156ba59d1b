// Stand-in for the StartApp SDK (an ad service), not its real code: only what StartAppAdapter calls.
package com.startapp.android.publish.adsCommon;

public class Ad {
    public enum NotDisplayedReason { AD_NOT_READY }

    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public NotDisplayedReason getNotDisplayedReason() {
        return NotDisplayedReason.AD_NOT_READY;
    }
}
