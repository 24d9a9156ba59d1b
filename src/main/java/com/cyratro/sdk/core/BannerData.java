/*
 * Holds the data of one ad and moves it between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order and the private Parcel constructor reads them back in exactly
 * that order through CREATOR. The two enums travel by name() and the string lists are read back
 * into lists created with the object.
 */
package com.cyratro.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratro.sdk.intent.IntentLauncher;

import java.util.ArrayList;
import java.util.List;

public class BannerData implements Parcelable {

    /**
     * Null means the format is unset; it survives parceling as null.
     */
    public AdTypes.AdFormat adFormat = null;

    public IntentLauncher.OpenMode openMode = null;
    public int bannerId;
    public String title;
    public int priority;
    public String imageUrl;
    public int width;
    public int height;
    public String clickUrl;
    public String url;

    public String buttonText;

    public String html;

    public boolean openUrlsFromHtml = false;

    public int contentWidth;
    public int contentHeight;

    /**
     * The lists start empty and non-null because the Parcel constructor appends into them with
     * readList.
     */
    public List<String> externalUrls = new ArrayList<String>();
    public String landingPage;
    public String trackingId;
    public String campaignId;
    public String extra;
    public String appPackage;
    public List<String> trackingPixelsUrls = new ArrayList<String>();
    public List<String> clickTrackers = new ArrayList<String>();
    public List<String> closeUrls = new ArrayList<String>();
    public int ttl;
    public String vast;

    public BannerData() {

    }

    /**
     * Must read the same types in the same order as writeToParcel; a change to one without the
     * other shifts every later field.
     */
    private BannerData(Parcel in) {
        String format = in.readString();
        // valueOf uses enum names, so the text is "SQUARE", not its label, and an unknown name
        // throws IllegalArgumentException.
        adFormat = format == null ? null : AdTypes.AdFormat.valueOf(format);
        String mode = in.readString();
        openMode = mode == null ? null : IntentLauncher.OpenMode.valueOf(mode);
        bannerId = in.readInt();
        title = in.readString();
        priority = in.readInt();
        imageUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        clickUrl = in.readString();
        url = in.readString();
        buttonText = in.readString();
        html = in.readString();
        // Written as one byte, 1 for true and 0 for false.
        openUrlsFromHtml = in.readByte() != 0;
        // The lists hold only strings, which the parcel reads without needing the given class
        // loader.
        in.readList(externalUrls, List.class.getClassLoader());
        contentWidth = in.readInt();
        contentHeight = in.readInt();

        landingPage = in.readString();

        trackingId = in.readString();
        campaignId = in.readString();
        extra = in.readString();
        appPackage = in.readString();
        in.readList(trackingPixelsUrls, List.class.getClassLoader());
        in.readList(clickTrackers, List.class.getClassLoader());
        in.readList(closeUrls, List.class.getClassLoader());
        ttl = in.readInt();
        vast = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null adFormat or openMode (no or an unknown value from the server) is written as null.
        dest.writeString(adFormat == null ? null : adFormat.name());
        dest.writeString(openMode == null ? null : openMode.name());
        dest.writeInt(bannerId);
        dest.writeString(title);
        dest.writeInt(priority);
        dest.writeString(imageUrl);
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeString(clickUrl);
        dest.writeString(url);

        dest.writeString(buttonText);

        dest.writeString(html);

        dest.writeByte((byte) (openUrlsFromHtml ? 1 : 0));
        dest.writeList(externalUrls);
        dest.writeInt(contentWidth);
        dest.writeInt(contentHeight);

        dest.writeString(landingPage);

        dest.writeString(trackingId);
        dest.writeString(campaignId);
        dest.writeString(extra);
        dest.writeString(appPackage);
        dest.writeList(trackingPixelsUrls);
        dest.writeList(clickTrackers);
        dest.writeList(closeUrls);
        dest.writeInt(ttl);
        dest.writeString(vast);
    }

    /**
     * Android finds this field by name to rebuild a BannerData from a parcel; newArray serves
     * typed arrays.
     */
    public static final Parcelable.Creator<BannerData> CREATOR = new Parcelable.Creator<BannerData>() {

        @Override
        public BannerData createFromParcel(Parcel in) {
            return new BannerData(in);
        }

        @Override
        public BannerData[] newArray(int size) {
            return new BannerData[size];
        }
    };
}
