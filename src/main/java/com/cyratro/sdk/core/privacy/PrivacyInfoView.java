/*
 * A horizontal strip made of a 20dp icon and a single-line label reading "Manage your privacy
 * settings", with the label hidden at first. Tapping the icon toggles the label, and tapping the
 * label reports to the InfoListener and hides the label again. applyLayout records the ad format;
 * only for ANDROID_STANDARD does it resize the view and scale the label text. In that mode,
 * showing and hiding the label also switches the strip background between black and transparent.
 */
package com.cyratro.sdk.core.privacy;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratro.sdk.core.AdTypes;
import com.cyratro.sdk.core.BannerSettings;
import com.cyratro.sdk.intent.ResourceDecoder;
import com.cyratro.sdk.intent.ScreenUtils;

/**
 * <p/>
 * Privacy info icon that expands into a clickable privacy settings label.
 */

public final class PrivacyInfoView extends LinearLayout {

    private static final String INFO_TEXT = "Manage your privacy settings";

    private static final int TEXT_COLOR_WHITE = 0xFFFFFFFF;
    private static final int BACKGROUND_BLACK = 0xFF000000;

    private ImageView infoIcon;
    private TextView infoText;
    /**
     * The label's click handler calls this without a null check, so it must be set before the
     * label is shown and tapped.
     */
    public InfoListener infoListener;
    private int panelWidth;
    /**
     * Starts as ANY, so the black and transparent background switch in showInfo and hideInfo stays
     * off until applyLayout sets ANDROID_STANDARD.
     */
    private AdTypes.AdFormat displayMode = AdTypes.AdFormat.ANY;

    public PrivacyInfoView(Context context) {
        super(context);
        buildLayout(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public PrivacyInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public PrivacyInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrivacyInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildLayout(context);
    }

    public final void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    /**
     * All constructors call this. The icon bitmap comes from decoding BannerSettings' secondary
     * icon data through ResourceDecoder. BitmapFactory returns null for bytes it cannot read,
     * which leaves the icon blank.
     */
    private void buildLayout(Context context) {
        LinearLayout.LayoutParams iconParams;
        iconParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 20), ScreenUtils.dpToPx(context, 20));

        infoIcon = new ImageView(context);
        byte[] iconPngData = ResourceDecoder.decode(BannerSettings.getSecondaryIconData());
        infoIcon.setImageBitmap(
                BitmapFactory.decodeByteArray(iconPngData, 0, iconPngData.length));

        // Toggle the info text on icon press
        infoIcon.setLayoutParams(iconParams);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The label's visibility is the only toggle state, so the icon and the label
                // always stay in step.
                if (infoText.getVisibility() == View.VISIBLE) {
                    hideInfo();
                }
                else {
                    showInfo();
                }
            }
        });
        addView(infoIcon);

        infoText = new TextView(context);
        infoText.setText(INFO_TEXT);

        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        infoText.setLayoutParams(params);
        infoText.setBackgroundColor(BACKGROUND_BLACK);
        infoText.setTextColor(TEXT_COLOR_WHITE);
        // GONE rather than INVISIBLE, so the hidden label takes no width and the strip shrinks to
        // just the icon.
        infoText.setVisibility(View.GONE);
        infoText.setGravity(Gravity.FILL_VERTICAL);
        infoText.setClickable(true);
        infoText.setSingleLine(true);
        infoText.setPadding(
                ScreenUtils.dpToPx(context, 5), 0, ScreenUtils.dpToPx(context, 5), 0);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener runs before the label hides, so it sees the strip still expanded.
                infoListener.onInfoClick();
                hideInfo();
            }
        });
        addView(infoText);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public final void applyLayout(
            Context context, AdTypes.AdFormat type,
            int usableWidth, int usableHeight, int nativeUnitWidth) {

        panelWidth = usableWidth;
        displayMode = type;

        // Only ANDROID_STANDARD resizes; other formats just record the width and the mode.
        if (type == AdTypes.AdFormat.ANDROID_STANDARD) {
            invalidate();

            // getWidth is 0 until the icon has been laid out, in which case the full
            // nativeUnitWidth is used. Example: a nativeUnitWidth of 320 and an icon width of 60
            // give 260, and 260 / 15 is 17 px by integer division before pxToSp converts it.
            int headerTextWidth = nativeUnitWidth - infoIcon.getWidth();

            // Expects the view to already have layout params, as it does once it has been added to
            // a parent; getLayoutParams returns null before then.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = usableWidth;
            params.height = usableHeight;

            infoText.setTextSize(ScreenUtils.pxToSp(context, headerTextWidth / 15));
        }
    }

    private void hideInfo() {
        infoText.setVisibility(GONE);
        // Pairs with setClickable(true) in showInfo, so the strip itself only takes taps while
        // expanded.
        setClickable(false);
        if (displayMode == AdTypes.AdFormat.ANDROID_STANDARD) {
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    private void showInfo() {
        setClickable(true);
        infoText.setVisibility(VISIBLE);
        if (displayMode == AdTypes.AdFormat.ANDROID_STANDARD)
            setBackgroundColor(BACKGROUND_BLACK);
    }

    public interface InfoListener {

        void onInfoClick();
    }



}
